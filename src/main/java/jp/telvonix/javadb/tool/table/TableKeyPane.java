/*
 * Stacks the primary-key table above the best-row-identifier table in a vertical split, each in
 * its own scroll pane with a row header and a tooltip. Loading is deferred: beforeVisible forwards
 * to both tables.
 */
package jp.telvonix.javadb.tool.table;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import jp.telvonix.swing.table.RowHeaderTable;

/**
 * テーブル情報の「主キー」ペイン。
 */
class TableKeyPane extends JSplitPane implements DerbyTableFrame.BeforeVisible {
	private static final long serialVersionUID = -378389006879746909L;

	private TableKeyTable keyTable;
	private TableBestTable bestTable;

	public TableKeyPane(TableName tableName) {
		super(JSplitPane.VERTICAL_SPLIT);

		keyTable = new TableKeyTable(tableName);
		JScrollPane keyScroll = new JScrollPane(keyTable);
		new RowHeaderTable(keyTable, "", 48).installTo(keyScroll);
		keyScroll.setToolTipText("<html>プライマリキー<br>DatabaseMetaData#getPrimaryKeys()参照</html>");

		bestTable = new TableBestTable(tableName);
		JScrollPane bestScroll = new JScrollPane(bestTable);
		new RowHeaderTable(bestTable, "", 48).installTo(bestScroll);
		bestScroll.setToolTipText("<html>レコードを特定できる項目。<br>ただし、ユニークキーが無い場合は必ずしもレコードが特定できるとは限らない。<br>DatabaseMetaData#getBestRowIdentifier()参照</html>");

		add(keyScroll);
		add(bestScroll);
		setDividerSize(4);
		// The divider is placed 256 pixels from the top, giving the key table that height.
		setDividerLocation(256);
	}

	@Override
	public void beforeVisible() {
		keyTable.beforeVisible();
		bestTable.beforeVisible();
	}
}
