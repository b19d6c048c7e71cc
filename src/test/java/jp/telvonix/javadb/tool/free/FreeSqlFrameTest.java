/*
 * JUnit tests that drive the free SQL window through its first menu. Each test puts SQL in the
 * editor and fires the matching menu action on the event dispatch thread. It then checks the
 * result table, the shown SQL label, the database or the log. A memory Derby database is connected
 * once for the class, and each test gets a new visible frame that is disposed afterwards.
 */
package jp.telvonix.javadb.tool.free;

import static jp.telvonix.javadb.tool.schema.TestUtil.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.util.Arrays;

import javax.swing.JMenuItem;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import jp.telvonix.javadb.tool.data.Data;

public class FreeSqlFrameTest {
	FreeSqlFrame frame;

	@BeforeClass
	public static void connectDb() throws Exception {
		connect("freeDb");
	}

	@Before
	public void setUp() {
		edt(new Runnable() {
			public void run() {
				frame = new FreeSqlFrame();
				frame.init();
				frame.setVisible(true);
			}
		});
	}

	@After
	public void tearDown() {
		frame.dispose();
	}

	/** Puts text in the editor, selects part of it (if not null) and fires the menu's action of that class. */
	void run(final String text, final String part, final Class<?> action) {
		edt(new Runnable() {
			public void run() {
				frame.editor.setText(text);
				if (part != null) {
					// part must occur in text; only its first occurrence is selected.
					frame.editor.select(text.indexOf(part), text.indexOf(part) + part.length());
				}
				// Every item of menu 0 whose action is an instance of the class is fired, with a
				// null event, so a class matching two items runs twice.
				for (Component c : frame.getJMenuBar().getMenu(0).getMenuComponents()) {
					if (c instanceof JMenuItem && action.isInstance(((JMenuItem) c).getAction())) {
						((JMenuItem) c).getAction().actionPerformed(null);
					}
				}
			}
		});
	}

	Data cell(int row, int col) {
		return (Data) frame.table.getValueAt(row, col);
	}

	@Test
	public void updateQueryCommitRollback() throws Exception {
		// The table and rows are committed before the query, so the later rollback can only undo
		// the third insert.
		run("create table F(A int, B varchar(5))", null, FreeSqlFrame.ExecuteUpdateAction.class);
		run("insert into F values (1, 'x'), (2, null)", null, FreeSqlFrame.ExecuteUpdateAction.class);
		run("", null, FreeSqlFrame.CommitAction.class);
		run("select * from F order by A;", null, FreeSqlFrame.ExecuteQueryAction.class);
		// The label shows the statement without its trailing semicolon.
		assertEquals("select * from F order by A", frame.sqlLabel.getText());
		assertEquals(2, frame.table.getRowCount());
		assertEquals(Integer.valueOf(2), cell(1, 0).getValue());
		assertEquals("x", cell(0, 1).toString());
		// A SQL null is held as a keyword Data that prints as null.
		assertTrue(cell(1, 1).isKeyword());
		assertEquals("null", cell(1, 1).toString());

		run("insert into F values (3, 'z')", null, FreeSqlFrame.ExecuteUpdateAction.class);
		run("", null, FreeSqlFrame.RefreshQueryAction.class);
		assertEquals(3, frame.table.getRowCount());
		// Rolls back the uncommitted (3, 'z'), and the refreshed query shows two rows again.
		run("", null, FreeSqlFrame.RollbackAction.class);
		run("", null, FreeSqlFrame.RefreshQueryAction.class);
		assertEquals(2, frame.table.getRowCount());
		// Checked through a separate query as well, so the database itself, not just the table,
		// lost the row.
		assertEquals(Arrays.asList("1,x", "2,null"), rows("select * from F order by A"));
	}

	@Test
	public void selectionOnlyRuns() {
		// Only the selected second statement runs: one row with two columns, where values 1 would
		// give a single column.
		run("values 1\nvalues (7, 8);", "values (7, 8)", FreeSqlFrame.ExecuteAction.class);
		assertEquals(1, frame.table.getRowCount());
		assertEquals(2, frame.table.getColumnCount());
		assertEquals("8", cell(0, 1).toString());
	}

	@Test
	public void failureIsLoggedAndRowsKept() {
		run("values 1, 2", null, FreeSqlFrame.ExecuteQueryAction.class);
		// The log length is recorded first, so only text logged by the failing query is checked
		// for red.
		int pos = logLength();
		run("select * from NOSUCH", null, FreeSqlFrame.ExecuteQueryAction.class);
		assertTrue(redSince(pos));
		// A failed query leaves the previous result and its SQL label in place.
		assertEquals(2, frame.table.getRowCount());
		assertEquals("values 1, 2", frame.sqlLabel.getText());
	}
}
