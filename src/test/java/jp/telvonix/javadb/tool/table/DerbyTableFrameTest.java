/*
 * Tests the table window's definition and keys tabs on two tables created once: T, with an
 * identity primary key, a default and a date column, and N, with no key. open builds and shows the
 * frame for a table and returns its tab pane. keys selects the third tab, then reads the first
 * column of the primary-key table above and of the best-row table below.
 */
package jp.telvonix.javadb.tool.table;

import static jp.telvonix.javadb.tool.schema.TestUtil.*;
import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class DerbyTableFrameTest {
	DerbyTableFrame frame;

	@BeforeClass
	public static void connectDb() throws Exception {
		connect("tableDefDb", "create table T(ID int generated always as identity primary key, NAME varchar(20) default 'x', D date)", "create table N(A int, B varchar(3))");
	}

	@After
	public void tearDown() {
		frame.dispose();
	}

	/** Opens the table's window and returns its tabs. */
	JTabbedPane open(String table) throws Exception {
		// tableId looks up Derby's id for the table in SYS.SYSTABLES.
		final TableName name = new TableName("APP", table, tableId(table));
		edt(new Runnable() {
			public void run() {
				frame = new DerbyTableFrame(name);
				frame.init();
				frame.setVisible(true);
			}
		});
		assertEquals("APP." + table, frame.getTitle());
		// The tab pane is taken to be the content pane's first component.
		return (JTabbedPane) frame.getContentPane().getComponent(0);
	}

	/** Selects the keys tab and returns the first column of its primary-key and best-row tables. */
	List<List<String>> keys(final JTabbedPane tab) {
		edt(new Runnable() {
			public void run() {
				tab.setSelectedIndex(2);
			}
		});
		JSplitPane pane = (JSplitPane) tab.getComponentAt(2);
		// Read after edt returns, so the tab selection has already been handled.
		return Arrays.asList(column(view(pane.getTopComponent()).getModel(), 0), column(view(pane.getBottomComponent()).getModel(), 0));
	}

	static JTable view(Object scroll) {
		return (JTable) ((JScrollPane) scroll).getViewport().getView();
	}

	@Test
	public void definitionsAndKeys() throws Exception {
		JTabbedPane tab = open("T");
		TableDefModel m = (TableDefModel) view(tab.getComponentAt(0)).getModel();
		assertEquals(Arrays.asList("ID", "NAME", "D"), column(m, TableDefModel.COLUMN_NAME_POS));
		// The type text of the identity key column includes NOT NULL.
		assertEquals("INTEGER NOT NULL", m.getValueAt(0, TableDefModel.DATA_TYPE_POS).toString());
		assertEquals("'x'", m.getValueAt(1, TableDefModel.DEFAULT_POS).toString());
		// ID's identity start and increment are both BigDecimal 1.
		assertEquals(BigDecimal.ONE, m.getValueAt(0, TableDefModel.AUTO_START_POS));
		assertEquals(BigDecimal.ONE, m.getValueAt(0, TableDefModel.AUTO_INC_POS));
		// NAME is not an identity column, so its increment is null.
		assertNull(m.getValueAt(1, TableDefModel.AUTO_INC_POS));

		// read only when the tab shows
		assertEquals(0, view(((JSplitPane) tab.getComponentAt(2)).getTopComponent()).getRowCount());
		// For T, the primary key and the best-row identifier are both ID.
		assertEquals(Arrays.asList(Arrays.asList("ID"), Arrays.asList("ID")), keys(tab));
	}

	@Test
	public void tableWithoutKey() throws Exception {
		// Without a key, the primary-key table is empty and the best-row table lists every column,
		// A and B.
		assertEquals(Arrays.asList(Arrays.<String> asList(), Arrays.asList("A", "B")), keys(open("N")));
	}
}
