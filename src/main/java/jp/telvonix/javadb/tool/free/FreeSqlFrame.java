/*
 * Window that runs SQL typed in an editor against the ConnManager connection and shows the results
 * in a table above it. getSqlString picks the text to run; executeQuery and execute rebuild the
 * model's columns from result metadata and fill rows through refreshData(ResultSet), while
 * executeUpdate only logs a count. A successful query is kept in querySql and shown in the label,
 * which enables the refresh action to rerun it with the existing columns. Commit and rollback act
 * on the connection, and every failure goes to DerbySchemaFrame's log.
 */
package jp.telvonix.javadb.tool.free;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.table.TableRowSorter;

import jp.telvonix.javadb.tool.conn.ConnManager;
import jp.telvonix.javadb.tool.data.Data;
import jp.telvonix.javadb.tool.data.DataComparator;
import jp.telvonix.javadb.tool.schema.DerbySchemaFrame;
import jp.telvonix.swing.action.ExAction;
import jp.telvonix.swing.table.RowHeaderTable;
import jp.telvonix.swing.text.TextManager;
import jp.telvonix.swing.undo.TextUndoManager;

public class FreeSqlFrame extends JFrame {
	private static final long serialVersionUID = 1L;

	/**
	 * Closing disposes only this window; OpenAction creates a new frame each time, so several can
	 * be open.
	 */
	public FreeSqlFrame() {
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	}

	/**
	 * Must run before any action fires, because the FreePanel it adds assigns the table, model,
	 * editor and split fields that the actions use.
	 */
	public void init() {
		setTitle("Free SQL");
		setSize(756, 512);
		setLocationByPlatform(true);

		Container container = getContentPane();
		container.add(new FreePanel());
		initMenuBar();
	}

	protected void initMenuBar() {
		JMenu menu = new JMenu("実行(E)");
		menu.setMnemonic('E');
		menu.add(new ExecuteQueryAction());
		menu.add(new ExecuteUpdateAction());
		menu.add(new ExecuteAction());
		menu.addSeparator();
		// This action is a field rather than a new instance so that setQueryString can enable it
		// later.
		menu.add(actionRefresh);
		menu.addSeparator();
		menu.add(new CommitAction());
		menu.add(new RollbackAction());

		JMenuBar bar = new JMenuBar();
		bar.add(menu);
		setJMenuBar(bar);
	}

	protected JLabel sqlLabel = new JLabel();
	protected FreeDataTable table;
	protected FreeDataModel dataModel;
	protected JEditorPane editor;
	protected JSplitPane split;

	class FreePanel extends JSplitPane implements WindowFocusListener {
		private static final long serialVersionUID = -217199428449872262L;
		private boolean firstFocus;

		public FreePanel() {
			super(JSplitPane.VERTICAL_SPLIT);

			dataModel = new FreeDataModel();
			table = new FreeDataTable(dataModel);
			JScrollPane jsp = new JScrollPane(table);

			// とりあえず行ヘッダーを追加
			new RowHeaderTable(table, "", 48/* width */).installTo(jsp);

			JPanel up = new JPanel(new BorderLayout());
			up.add(sqlLabel, BorderLayout.NORTH);
			up.add(jsp);
			super.add(up);

			editor = new JEditorPane();
			new TextManager(new TextUndoManager()).installTo(editor);
			super.add(editor);
			Font f = editor.getFont();
			editor.setFont(new Font(Font.MONOSPACED, f.getStyle(), f.getSize()));
			// A divider at 0 hides the result area so the editor fills the window until
			// setQueryString opens it.
			super.setDividerLocation(0);

			FreeSqlFrame.this.addWindowFocusListener(this);
			firstFocus = true;
			// Storing this split in the outer field lets setQueryString move the divider.
			split = this;
		}

		@Override
		public void windowGainedFocus(WindowEvent e) {
			// Only the first focus gain moves the caret into the editor; later ones leave focus
			// where the user put it.
			if (firstFocus) {
				editor.requestFocusInWindow();
				firstFocus = false;
			}
		}

		@Override
		public void windowLostFocus(WindowEvent e) {
		}
	}

	public static OpenAction actionOpen = new OpenAction();

	public static class OpenAction extends ExAction {
		private static final long serialVersionUID = -2286603770191616135L;

		public OpenAction() {
			super("FreeSQL");
			putMnemonicKey(KeyEvent.VK_F);
			// Starts disabled, and nothing in this class enables it.
			setEnabled(false);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			FreeSqlFrame frame = new FreeSqlFrame();
			frame.init();
			frame.setVisible(true);
		}
	}

	class ExecuteAction extends ExAction {
		private static final long serialVersionUID = -326222428691622107L;

		public ExecuteAction() {
			super("execute");
			putMnemonicKey(KeyEvent.VK_E);
			putAcceleratorKey(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			String sql = getSqlString();
			try {
				Connection conn = ConnManager.getConnection();
				Statement stat = conn.createStatement();
				try {
					boolean b = stat.execute(sql);
					DerbySchemaFrame.logln("execute: " + b);

					ResultSet rs = stat.getResultSet();
					// The result set is null when the statement produced an update count, and then
					// the table and label are left as they were.
					if (rs != null) {
						try {
							ResultSetMetaData md = rs.getMetaData();
							dataModel.initColumns(md);
							int r = refreshData(rs);
							DerbySchemaFrame.logln("execute: 件数: " + r);
						} finally {
							rs.close();
						}

						// Recording the SQL lets refresh rerun it, which it does through
						// executeQuery.
						setQueryString(sql);
					}
				} finally {
					stat.close();
				}
			} catch (Exception e) {
				DerbySchemaFrame.log(e);
			}
		}
	}

	class ExecuteUpdateAction extends ExAction {
		private static final long serialVersionUID = -258974595594471062L;

		public ExecuteUpdateAction() {
			super("executeUpdate");
			putMnemonicKey(KeyEvent.VK_U);
			// Index 7 of "executeUpdate" is the capital U, so that letter is underlined rather
			// than the lowercase u at index 4.
			putMnemonicIndexKey(7);
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			String sql = getSqlString();
			try {
				Connection conn = ConnManager.getConnection();
				Statement stat = conn.createStatement();
				try {
					// The table is not touched, so rows shown from an earlier query may no longer
					// match the database.
					int r = stat.executeUpdate(sql);
					DerbySchemaFrame.logln("executeUpdate: " + r);
				} finally {
					stat.close();
				}
			} catch (Exception e) {
				DerbySchemaFrame.log(e);
			}
		}
	}

	/**
	 * Whitespace runs collapse for the one-line label, e.g. "SELECT *\n  FROM T" becomes "SELECT *
	 * FROM T"; sql must not be null.
	 */
	public void setQueryString(String sql) {
		this.querySql = sql;
		actionRefresh.setEnabled(true);

		String s = sql.replaceAll("[ \t\r\n]+", " ");
		this.sqlLabel.setText(s);

		// A divider at or below 48 pixels means the results are still mostly hidden, so it moves
		// to the middle.
		if (split.getDividerLocation() <= 48) {
			split.setDividerLocation(0.5);
		}
	}

	class ExecuteQueryAction extends ExAction {
		private static final long serialVersionUID = -4468087586134320957L;

		public ExecuteQueryAction() {
			super("executeQuery");
			putMnemonicKey(KeyEvent.VK_Q);
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			String sql = getSqlString();
			// The label and querySql change only when the query succeeded.
			if (refreshData(sql, true)) {
				setQueryString(sql);
			}
		}
	}

	/**
	 * A non-empty selection wins over the whole text; after trimming, one trailing semicolon is
	 * dropped, so "select 1 ;  " gives "select 1" but "a;;" gives "a;".
	 */
	public String getSqlString() {
		String sql = editor.getSelectedText();
		if (sql == null || sql.isEmpty()) {
			sql = editor.getText();
		}
		if (sql == null) {
			return "";
		}

		sql = sql.trim();
		if (sql.endsWith(";")) {
			sql = sql.substring(0, sql.length() - 1).trim();
		}
		return sql;
	}

	/**
	 * Null until a query succeeds; refresh stays disabled until then.
	 */
	String querySql;

	RefreshQueryAction actionRefresh = new RefreshQueryAction();

	class RefreshQueryAction extends ExAction {
		private static final long serialVersionUID = -4271085597442121983L;

		public RefreshQueryAction() {
			super("データ再読込(R)");
			putMnemonicKey(KeyEvent.VK_R);
			setEnabled(false);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Rows are cleared first because refreshData(ResultSet) appends, and the columns stay
			// since init is false.
			dataModel.setRowCount(0);
			refreshData(querySql, false);
		}
	}

	/**
	 * With init true the columns are rebuilt from the result metadata; with false the existing
	 * ones are kept. Returns true only if the query and row loading completed, false after logging
	 * an error.
	 */
	protected boolean refreshData(String sql, boolean init) {
		try {
			Connection conn = ConnManager.getConnection();
			Statement stat = conn.createStatement();
			try {
				ResultSet rs = stat.executeQuery(sql);
				try {
					if (init) {
						ResultSetMetaData md = rs.getMetaData();
						dataModel.initColumns(md);
					}

					int r = refreshData(rs);
					DerbySchemaFrame.logln("executeQuery: 件数: " + r);
				} finally {
					rs.close();
				}
			} finally {
				stat.close();
			}
			return true;
		} catch (Exception e) {
			DerbySchemaFrame.log(e);
			return false;
		}
	}

	/**
	 * The model's column count is used, so columns must already match this result set. Rows are
	 * appended without clearing, and the return is the model's total row count.
	 */
	protected int refreshData(ResultSet rs) throws SQLException, ClassNotFoundException {
		int size = dataModel.getColumnCount();
		while (rs.next()) {
			Vector<Object> row = new Vector<Object>(size);
			// JDBC columns count from 1 and model columns from 0, so result column i fills model
			// column i-1.
			for (int i = 1; i <= size; i++) {
				Object v = rs.getObject(i);
				Data data = newData(i - 1, v);
				row.add(data);
			}
			dataModel.addRow(row);
		}

		DataComparator comparator = new DataComparator();
		@SuppressWarnings("rawtypes")
		TableRowSorter sorter = (TableRowSorter) table.getRowSorter();
		for (int i = 0; i < size; i++) {
			sorter.setComparator(i, comparator);
		}

		return dataModel.getRowCount();
	}

	public Data newData(int mc, Object value) {
		Class<?> clz = dataModel.getColumnClass(mc);
		Data data = new Data(clz);
		// A SQL NULL leaves the Data with only its column class and no value set.
		if (value != null) {
			data.setValue(value);
		}
		return data;
	}

	/**
	 * Static because it touches no frame state, only the ConnManager connection.
	 */
	static class CommitAction extends ExAction {
		private static final long serialVersionUID = -1057634961809054639L;

		CommitAction() {
			super("コミット");
			putAcceleratorKey(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK));
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			try {
				ConnManager.getConnection().commit();
			} catch (SQLException e) {
				DerbySchemaFrame.log(e);
			}
		}
	}

	static class RollbackAction extends ExAction {
		private static final long serialVersionUID = -1920306741852339652L;

		RollbackAction() {
			super("ロールバック");
			putAcceleratorKey(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK));
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			try {
				ConnManager.getConnection().rollback();
			} catch (SQLException e) {
				DerbySchemaFrame.log(e);
			}
		}
	}
}
