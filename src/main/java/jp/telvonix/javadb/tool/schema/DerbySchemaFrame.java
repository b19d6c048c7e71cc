/*
 * Main window: the user types or picks a JDBC URL, and ConnectAction connects through ConnManager,
 * remembers the URL in DBLIST_FILE and fills the table list from SYS.SYSTABLES joined with
 * SYS.SYSSCHEMAS. Enter or a double-click opens a DerbyTableFrame for the selected row. The static
 * log methods append colored text to one shared StyledDocument that the lower pane shows, so other
 * classes can log whether or not the window exists. The menu's free-SQL action is disabled while
 * connecting and enabled again only after a connection succeeds.
 */
package jp.telvonix.javadb.tool.schema;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import jp.telvonix.javadb.tool.conn.ConnManager;
import jp.telvonix.javadb.tool.conn.ExecuteQuery;
import jp.telvonix.javadb.tool.free.FreeSqlFrame;
import jp.telvonix.javadb.tool.table.DerbyTableFrame;
import jp.telvonix.javadb.tool.table.TableName;
import jp.telvonix.swing.action.ExAction;
import jp.telvonix.swing.table.ExTable;

/**
 * メインウィンドウです。DBに接続し、テーブルの一覧とログを表示します。
 */
public class DerbySchemaFrame extends JFrame {
	private static final long serialVersionUID = 3417802637045938710L;

	/** 設定ファイルのフォルダ */
	static File SETTING_DIR = new File(System.getProperty("user.home"), ".javadb-tool");
	/** 設定ファイル */
	public static File PROPERTY_FILE = new File(SETTING_DIR, "tool.properties");
	/** DB一覧ファイル（1行に1つのURL） */
	public static File DBLIST_FILE = new File(SETTING_DIR, "dblist.txt");

	/** ログ。ウィンドウを作る前から溜めておく */
	protected static StyledDocument logDocument = new DefaultStyledDocument();

	/**
	 * Builds and shows the window on the Swing event thread; init() must run before setVisible so
	 * that the components exist.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				DerbySchemaFrame frame = new DerbySchemaFrame();
				frame.init();
				frame.setVisible(true);
			}
		});
	}

	/** ログに文字列を色付きで追加します。 */
	public static void log(String s, Color c) {
		// Inserting at getLength() appends to the end; that offset is always valid, so a
		// BadLocationException is rethrown unchecked.
		SimpleAttributeSet attr = new SimpleAttributeSet();
		StyleConstants.setForeground(attr, c);
		try {
			logDocument.insertString(logDocument.getLength(), s, attr);
		} catch (BadLocationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** ログに1行追加します。 */
	public static void logln(String s) {
		log(s + "\n", Color.BLACK);
	}

	/** ログに例外を赤で追加します。SQLExceptionは連鎖している例外も追加します。 */
	public static void log(Exception e) {
		// Follows the SQLException chain through getNextException(); for any other exception type
		// the loop stops after the first entry, and getCause() is not followed. Each entry is
		// written as its toString() on its own red line.
		for (Throwable t = e; t != null; t = (t instanceof SQLException) ? ((SQLException) t).getNextException() : null) {
			log(t + "\n", Color.RED);
		}
	}

	protected JComboBox<String> urlBox = new JComboBox<String>();
	/**
	 * Model with schema name, table name and TABLEID for each row; isCellEditable returns false,
	 * so cells cannot be edited in place.
	 */
	protected DefaultTableModel tableModel = new DefaultTableModel(new Object[] { "SCHEMANAME", "TABLENAME", "TABLEID" }, 0) {
		private static final long serialVersionUID = -6370442391006416155L;

		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};
	protected ExTable table = new ExTable(tableModel);
	protected ConnectAction actionConnect = new ConnectAction();
	protected OpenTableAction actionOpenTable = new OpenTableAction();

	public void init() {
		setTitle("Back end");
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setSize(640, 480);
		setLocationByPlatform(true);

		// The box is editable so that a new URL can be typed; the saved list is read in UTF-8, one
		// item per line, and blank lines are added too.
		urlBox.setEditable(true);
		try {
			if (DBLIST_FILE.exists()) {
				for (String url : Files.readAllLines(DBLIST_FILE.toPath(), StandardCharsets.UTF_8)) {
					urlBox.addItem(url);
				}
			}
		} catch (IOException e) {
			log(e);
		}
		JPanel north = new JPanel(new BorderLayout());
		north.add(urlBox);
		north.add(new JButton(actionConnect), BorderLayout.EAST);

		// TABLEIDはテーブルを開く時にだけ使う
		table.removeColumn(table.getColumnModel().getColumn(2));
		// The removal above hides the column only in the view, and the model keeps index 2 for
		// OpenTableAction. Enter, the open action's accelerator, is bound while focus is in the
		// table, alongside ExTable's own undo and redo keys.
		table.setKeyAction(actionOpenTable);
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					// Passes a null event; OpenTableAction ignores the event and uses the current
					// selection, which the first click of the double-click has already set.
					actionOpenTable.actionPerformed(null);
				}
			}
		});

		JTextPane logPane = new JTextPane(logDocument);
		logPane.setEditable(false);
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(table), new JScrollPane(logPane));
		// Gives the table list the upper 240 pixels, and the log pane takes the rest.
		split.setDividerLocation(240);

		Container container = getContentPane();
		container.add(north, BorderLayout.NORTH);
		container.add(split);
		initMenuBar();
	}

	protected void initMenuBar() {
		JMenu menu = new JMenu("ツール(T)");
		menu.setMnemonic('T');
		menu.add(FreeSqlFrame.actionOpen);
		menu.add(SettingDialog.action);

		JMenuBar bar = new JMenuBar();
		bar.add(menu);
		setJMenuBar(bar);
	}

	/** URLがDB一覧に無ければ追加します。 */
	protected void addDbList(String url) {
		// The cast holds because a JComboBox created without arguments uses a
		// DefaultComboBoxModel. The duplicate check compares text with equals, so a URL already in
		// the list is neither added nor written again.
		if (((DefaultComboBoxModel<String>) urlBox.getModel()).getIndexOf(url) >= 0) {
			return;
		}
		urlBox.addItem(url);
		try {
			DBLIST_FILE.getParentFile().mkdirs();
			// CREATE with APPEND adds the URL as one line at the end and creates the file if
			// needed; existing lines are never rewritten.
			Files.write(DBLIST_FILE.toPath(), Collections.singletonList(url), StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			log(e);
		}
	}

	class ConnectAction extends ExAction {
		private static final long serialVersionUID = 5268062401658330290L;

		public ConnectAction() {
			super("接続(C)");
			putMnemonicKey(KeyEvent.VK_C);
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			// Reads the editor text rather than the selected item, so a URL that was typed but not
			// yet committed is used, with surrounding spaces removed.
			String url = ((String) urlBox.getEditor().getItem()).trim();
			// 一覧に追加した時に、エディタが前に選択していたURLに戻らないようにする
			urlBox.setSelectedItem(url);
			FreeSqlFrame.actionOpen.setEnabled(false);
			// The old list is cleared before connecting, so after a failed connect it stays empty
			// and free SQL stays disabled.
			tableModel.setRowCount(0);
			try {
				ConnManager.connect(url);
			} catch (Exception e) {
				log(e);
				return;
			}
			logln("接続: " + url);
			addDbList(url);

			// Lists only rows whose TABLETYPE is T or V, sorted by schema and then by table name;
			// each row's three strings fill the three model columns in order.
			new ExecuteQuery() {
				@Override
				protected void setResultSet(ResultSet rs) throws SQLException {
					tableModel.addRow(new Object[] { rs.getString(1), rs.getString(2), rs.getString(3) });
				}
			}.start("select s.SCHEMANAME, t.TABLENAME, t.TABLEID from SYS.SYSTABLES t join SYS.SYSSCHEMAS s on t.SCHEMAID = s.SCHEMAID where t.TABLETYPE in ('T', 'V') order by s.SCHEMANAME, t.TABLENAME");
			FreeSqlFrame.actionOpen.setEnabled(true);
		}
	}

	class OpenTableAction extends ExAction {
		private static final long serialVersionUID = -8114862541300949620L;

		public OpenTableAction() {
			super("開く");
			putAcceleratorKey(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			int row = table.getSelectedRow();
			if (row < 0) {
				return;
			}
			// The selected view row is used directly as the model row, and TABLEID is read from
			// model column 2, which is hidden in the view.
			TableName name = new TableName((String) tableModel.getValueAt(row, 0), (String) tableModel.getValueAt(row, 1), (String) tableModel.getValueAt(row, 2));
			// Each open creates a separate window, even for a table that is already open.
			DerbyTableFrame frame = new DerbyTableFrame(name);
			frame.init();
			frame.setVisible(true);
		}
	}
}
