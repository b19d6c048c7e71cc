/*
 * Window for one table: column definitions, data and primary key are shown in three tabs. The Data
 * tab's model is built from the definition table's model, so TableDefTable is created first. When
 * the selected tab changes, a tab component that implements BeforeVisible gets beforeVisible() so
 * it can prepare itself.
 */
package jp.telvonix.javadb.tool.table;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jp.telvonix.swing.table.RowHeaderTable;

/**
 * 1つのテーブルの定義・データ・キーを表示するウィンドウ。
 */
public class DerbyTableFrame extends JFrame {
	private static final long serialVersionUID = -1913780452733474405L;

	protected TableName tableName;

	public DerbyTableFrame(TableName tableName) {
		this.tableName = tableName;
		// Closing disposes only this window, while the main window uses EXIT_ON_CLOSE.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	}

	public void init() {
		setTitle(tableName.getFullTableName());
		setSize(756, 512);
		setLocationByPlatform(true);

		TableDefTable defTable = new TableDefTable(tableName);
		final JTabbedPane tab = new JTabbedPane();
		tab.addTab("ColumnDef", createScrollPane(defTable));
		tab.addTab("Data", createScrollPane(new TableDataTable(this, defTable.getModel())));
		tab.addTab("主キー", new TableKeyPane(tableName));
		tab.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// The first two tabs hold plain JScrollPanes, so only the key pane can match this
				// check; the first tab shown at startup gets no call because no change event
				// fires.
				Component c = tab.getSelectedComponent();
				if (c instanceof BeforeVisible) {
					((BeforeVisible) c).beforeVisible();
				}
			}
		});
		getContentPane().add(tab);
	}

	protected JScrollPane createScrollPane(JTable table) {
		// 行の無い所でもポップアップメニューを出せるようにする
		table.setFillsViewportHeight(true);
		JScrollPane jsp = new JScrollPane(table);
		new RowHeaderTable(table, "", 48).installTo(jsp);
		return jsp;
	}

	/**
	 * タブが表示される前に呼ばれる処理。
	 */
	interface BeforeVisible {
		/**
		 * Called on the event thread each time the component's tab becomes the selected one.
		 */
		void beforeVisible();
	}
}
