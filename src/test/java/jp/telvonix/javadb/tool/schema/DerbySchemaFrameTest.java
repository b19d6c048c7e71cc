/*
 * Tests the schema window's connect action against a named in-memory Derby database, created once
 * with one table T1. Before each test the saved URL list file is deleted and a new frame is
 * started. The tests check the listed schemas and tables, whether the free SQL open action is
 * enabled, the saved URL list, and red log text on failure.
 */
package jp.telvonix.javadb.tool.schema;

import static jp.telvonix.javadb.tool.schema.TestUtil.*;
import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import jp.telvonix.javadb.tool.free.FreeSqlFrame;

public class DerbySchemaFrameTest {
	static final String URL = "jdbc:derby:memory:schemaDb";
	DerbySchemaFrame frame;

	@BeforeClass
	public static void createDb() throws Exception {
		// create=true creates the memory database, and T1 lands in the default APP schema.
		Connection c = DriverManager.getConnection(URL + ";create=true");
		c.createStatement().execute("create table T1(A int)");
		c.close();
	}

	@Before
	public void setUp() {
		DerbySchemaFrame.DBLIST_FILE.delete();
		frame = start();
	}

	@After
	public void tearDown() {
		frame.dispose();
	}

	static DerbySchemaFrame start() {
		// The one-element array lets the Runnable hand the frame back; invokeAndWait inside edt
		// ensures it is set before the return.
		final DerbySchemaFrame[] f = new DerbySchemaFrame[1];
		edt(new Runnable() {
			public void run() {
				f[0] = new DerbySchemaFrame();
				f[0].init();
				f[0].setVisible(true);
			}
		});
		return f[0];
	}

	static void connect(final DerbySchemaFrame f, final String url) {
		edt(new Runnable() {
			public void run() {
				// The URL is typed into the combo box editor, as a user would type it, instead of
				// choosing a list item.
				f.urlBox.getEditor().setItem(url);
				f.actionConnect.actionPerformed(null);
			}
		});
	}

	@Test
	public void connectListsTablesAndKeepsUrl() throws Exception {
		connect(frame, URL);
		assertEquals(Arrays.asList("APP"), column(frame.tableModel, 0));
		assertEquals(Arrays.asList("T1"), column(frame.tableModel, 1));
		assertTrue(FreeSqlFrame.actionOpen.isEnabled());
		assertEquals(Arrays.asList(URL), Files.readAllLines(DerbySchemaFrame.DBLIST_FILE.toPath(), StandardCharsets.UTF_8));

		// the next start offers the URL, and connecting to it again works and adds no line
		DerbySchemaFrame next = start();
		try {
			assertEquals(URL, next.urlBox.getItemAt(0));
			int pos = logLength();
			connect(next, URL);
			// logSince is the failure message, so any red error text is shown if the reconnect
			// fails.
			assertFalse(logSince(pos), redSince(pos));
			assertEquals(Arrays.asList("T1"), column(next.tableModel, 1));
			assertEquals(1, Files.readAllLines(DerbySchemaFrame.DBLIST_FILE.toPath()).size());
		} finally {
			next.dispose();
		}
	}

	@Test
	public void failedConnectIsLoggedInRed() throws Exception {
		int pos = logLength();
		// Without create=true, a memory database that does not exist cannot be opened.
		connect(frame, "jdbc:derby:memory:nosuch");
		assertTrue(redSince(pos));
		assertTrue(logSince(pos), logSince(pos).contains("nosuch"));
		assertEquals(0, frame.tableModel.getRowCount());
		assertFalse(FreeSqlFrame.actionOpen.isEnabled());
		// A URL that failed to connect is not written to the list file.
		assertFalse(DerbySchemaFrame.DBLIST_FILE.exists());

		// The same frame can still connect after a failure.
		connect(frame, URL);
		assertEquals(1, frame.tableModel.getRowCount());
	}
}
