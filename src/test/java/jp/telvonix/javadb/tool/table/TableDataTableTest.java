/*
 * Tests the table window's editable data table, which holds edits, added rows and deleted rows
 * until commit. open creates a table, builds the frame without showing it, and takes the table
 * from the second tab. set stores a new Data parsed from text, as the cell editor does, and fire
 * runs an action on the event dispatch thread. The tests cover a commit of mixed changes, a table
 * without a key that holds nulls, SQL keywords as values, a failing commit, and one-step undo of a
 * paste.
 */
package jp.telvonix.javadb.tool.table;

import static jp.telvonix.javadb.tool.schema.TestUtil.*;
import static org.junit.Assert.*;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.util.Arrays;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import jp.telvonix.javadb.tool.data.Data;
import jp.telvonix.javadb.tool.data.DataTransferable;

public class TableDataTableTest {
	DerbyTableFrame frame;
	TableDataTable t;

	@BeforeClass
	public static void connectDb() throws Exception {
		connect("tableDataDb");
	}

	@After
	public void tearDown() {
		frame.dispose();
	}

	/** Creates the table, opens its window and takes the table of its Data tab. */
	void open(final String table, String... sqls) throws Exception {
		// The statements run and commit first, so tableId can find the new table.
		sql(sqls);
		final TableName name = new TableName("APP", table, tableId(table));
		edt(new Runnable() {
			public void run() {
				frame = new DerbyTableFrame(name);
				frame.init();
				JTabbedPane tab = (JTabbedPane) frame.getContentPane().getComponent(0);
				t = (TableDataTable) ((JScrollPane) tab.getComponentAt(1)).getViewport().getView();
			}
		});
	}

	/** Sets a cell to a new Data of its column's class from text, as the cell editor does. */
	void set(final int row, final int col, final String text, final boolean keyword) {
		edt(new Runnable() {
			public void run() {
				// The Data is typed by the column's class, so 4 in an int column becomes an
				// Integer.
				Data d = new Data(t.getColumnClass(col));
				try {
					d.setValue(text, keyword);
				} catch (Exception e) {
					// A parse failure escapes edt wrapped in RuntimeException and fails the test.
					throw new IllegalArgumentException(e);
				}
				t.setValueAt(d, row, col);
			}
		});
	}

	void fire(final Action a) {
		edt(new Runnable() {
			public void run() {
				a.actionPerformed(null);
			}
		});
	}

	@Test
	public void editAddDeleteCommit() throws Exception {
		open("P", "create table P(ID int primary key, NAME varchar(9))", "insert into P values (1, 'a'), (2, 'b'), (3, 'c')");
		assertEquals(3, t.getRowCount());
		set(0, 1, "z", false);
		edt(new Runnable() {
			public void run() {
				t.setRowSelectionInterval(1, 1);
				// Deleting view row 1 removes ID 2, leaving two rows.
				t.actionDelRow.actionPerformed(null);
				t.clearSelection();
				// With no selection, the new row goes after the last row, at index 2.
				t.actionAddRow.actionPerformed(null);
			}
		});
		set(2, 0, "4", false);
		set(2, 1, "d", false);
		// Only edited cells are marked: NAME of row 0, not its ID.
		assertTrue(t.getModel().isChanged(0, 1));
		assertFalse(t.getModel().isChanged(0, 0));
		fire(t.actionCommit);
		// Commit applies the update, the delete and the insert together.
		assertEquals(Arrays.asList("1,z", "3,c", "4,d"), rows("select * from P order by ID"));
		assertEquals(3, t.getRowCount());
		// Once committed, the added row is no longer marked.
		assertFalse(t.getModel().isChanged(2, 0));
	}

	@Test
	public void withoutKeyNullIsMatched() throws Exception {
		// Both rows have A = 1, so only the null in B tells them apart; the commit must match that
		// null so only the first row changes to 5.
		open("Q", "create table Q(A int, B varchar(5))", "insert into Q values (1, null), (1, 'y')");
		set(0, 0, "5", false);
		fire(t.actionCommit);
		assertEquals(Arrays.asList("1,y", "5,null"), rows("select * from Q order by A"));
	}

	@Test
	public void keywordIsWrittenAsSql() throws Exception {
		open("K", "create table K(ID int primary key, NAME varchar(5) default 'dflt', D date)", "insert into K values (1, 'a', null)");
		set(0, 1, "default", true);
		set(0, 2, "current_date", true);
		// The added row is row 1 and its D is never set.
		fire(t.actionAddRow);
		set(1, 0, "2", false);
		set(1, 1, "default", true);
		fire(t.actionCommit);
		// Keyword cells are written as SQL, so DEFAULT gives dflt and CURRENT_DATE gives today,
		// not the literal words.
		assertEquals(Arrays.asList("1"), rows("select ID from K where NAME = 'dflt' and D = current_date"));
		// DEFAULT in an inserted row also takes the column default, and the unset D stays null.
		assertEquals(Arrays.asList("dflt,null"), rows("select NAME, D from K where ID = 2"));
	}

	@Test
	public void failedCommitKeepsPendingRows() throws Exception {
		open("E", "create table E(ID int primary key, NAME varchar(5))", "insert into E values (1, 'a')");
		fire(t.actionAddRow);
		set(1, 0, "1", false);
		int pos = logLength();
		fire(t.actionCommit);
		assertTrue(redSince(pos));
		// Inserting ID 1 again breaks the primary key, and the logged error contains duplicate
		// key.
		assertTrue(logSince(pos).contains("duplicate key"));
		// After the failed commit, the added row is still pending and still marked, and the
		// database is unchanged.
		assertEquals(2, t.getRowCount());
		assertTrue(t.getModel().isChanged(1, 0));
		assertEquals(Arrays.asList("1,a"), rows("select * from E"));

		// Rollback drops the pending row, leaving the one stored row.
		fire(t.actionRollback);
		assertEquals(1, t.getRowCount());
	}

	@Test
	public void pasteIsOneUndo() throws Exception {
		open("U", "create table U(A int, B varchar(5))", "insert into U values (1, 'a')");
		final Object[] copied = new Object[1];
		edt(new Runnable() {
			public void run() {
				t.changeSelection(0, 0, false, false);
				// Pasting the tab-separated text 7 and q at cell (0,0) fills both cells of the
				// row.
				t.getTransferHandler().importData(new TransferHandler.TransferSupport(t, new StringSelection("7\tq")));
				// Extends the selection to (0,1) so the copy covers both cells.
				t.changeSelection(0, 1, false, true);
				try {
					copied[0] = new DataTransferable(t).getTransferData(DataFlavor.stringFlavor);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});
		// Copying gives the cells separated by a tab, with a newline ending each row.
		assertEquals("7\tq\n", copied[0]);
		assertEquals(Integer.valueOf(7), t.getValueAt(0, 0).getValue());
		// Ctrl+Z as the table binds it
		fire(t.getActionMap().get(t.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(KeyStroke.getKeyStroke("ctrl Z"))));
		// One undo restores both pasted cells, back to 1 and a.
		assertEquals("1,a", t.getValueAt(0, 0) + "," + t.getValueAt(0, 1));
		// A cell whose edit was undone is no longer marked as changed.
		assertFalse(t.getModel().isChanged(0, 1));
	}
}
