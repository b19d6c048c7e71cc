/*
 * Static helpers shared by the tool's GUI tests. edt runs code on the event dispatch thread, waits
 * for it, and rethrows its failure. connect, sql, rows and tableId all work through ConnManager's
 * connection. logLength, logSince and redSince read the schema frame's shared log document, so a
 * test can note a position and inspect only what was logged after it.
 */
package jp.telvonix.javadb.tool.schema;

import java.awt.Color;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import jp.telvonix.javadb.tool.conn.ConnManager;

/**
 * Shared test helpers: the EDT, the connection, SQL and the log pane.
 */
public class TestUtil {

	public static void edt(Runnable r) {
		try {
			SwingUtilities.invokeAndWait(r);
		} catch (Exception e) {
			// invokeAndWait wraps a failure in InvocationTargetException. The cause is unwrapped
			// so that assertion errors raised on the event dispatch thread reach JUnit as they
			// are. Other failures are wrapped in RuntimeException.
			Throwable t = e.getCause() != null ? e.getCause() : e;
			if (t instanceof Error) {
				throw (Error) t;
			}
			throw new RuntimeException(t);
		}
	}

	/** Connects to a new memory DB and runs sqls. */
	public static void connect(String name, String... sqls) throws Exception {
		ConnManager.connect("jdbc:derby:memory:" + name + ";create=true");
		sql(sqls);
	}

	/** Runs the statements on ConnManager's connection and commits. */
	public static void sql(String... sqls) throws SQLException {
		Connection c = ConnManager.getConnection();
		Statement s = c.createStatement();
		try {
			for (String q : sqls) {
				s.execute(q);
			}
		} finally {
			s.close();
		}
		// The commit comes after all statements, so a failing statement throws before it and
		// leaves the earlier ones uncommitted.
		c.commit();
	}

	/** The rows of a query, cells joined by ",". */
	public static List<String> rows(String query) throws SQLException {
		List<String> list = new ArrayList<String>();
		Statement s = ConnManager.getConnection().createStatement();
		try {
			ResultSet rs = s.executeQuery(query);
			while (rs.next()) {
				StringBuilder sb = new StringBuilder();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					// getString returns null for SQL null, which the builder appends as null, e.g.
					// (2, null) becomes 2,null.
					sb.append(i > 1 ? "," : "").append(rs.getString(i));
				}
				list.add(sb.toString());
			}
		} finally {
			s.close();
		}
		return list;
	}

	public static String tableId(String table) throws SQLException {
		// Derby stores unquoted names in upper case, so callers pass names like T; get(0) throws
		// IndexOutOfBoundsException when no table matches.
		return rows("select TABLEID from SYS.SYSTABLES where TABLENAME = '" + table + "'").get(0);
	}

	public static List<String> column(TableModel m, int c) {
		List<String> list = new ArrayList<String>();
		for (int r = 0; r < m.getRowCount(); r++) {
			// String.valueOf turns a null cell into the text null.
			list.add(String.valueOf(m.getValueAt(r, c)));
		}
		return list;
	}

	public static int logLength() {
		return DerbySchemaFrame.logDocument.getLength();
	}

	public static String logSince(int pos) throws Exception {
		return DerbySchemaFrame.logDocument.getText(pos, logLength() - pos);
	}

	/** Whether any character logged since pos is red. */
	public static boolean redSince(int pos) {
		StyledDocument d = DerbySchemaFrame.logDocument;
		for (int i = pos; i < d.getLength(); i++) {
			// Checks the foreground colour of each character from pos to the end; an empty range
			// gives false.
			if (Color.RED.equals(StyleConstants.getForeground(d.getCharacterElement(i).getAttributes()))) {
				return true;
			}
		}
		return false;
	}
}
