/*
 * Read-only grid model of a table's primary-key columns, each row holding the column name, its
 * position in the key and the key name. The constructor only defines the columns; rows come from
 * load, which reads DatabaseMetaData.getPrimaryKeys.
 */
package jp.telvonix.javadb.tool.table;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;

import javax.swing.table.DefaultTableModel;

import jp.telvonix.javadb.tool.conn.ConnManager;
import jp.telvonix.javadb.tool.schema.DerbySchemaFrame;

class TableKeyModel extends DefaultTableModel {
	private static final long serialVersionUID = 4558808669360878693L;

	protected TableName tableName;

	public TableKeyModel(TableName tableName) {
		this.tableName = tableName;

		addColumn("COLUMN_NAME");
		addColumn("KEY_SEQ"); // SHORT
		addColumn("PK_NAME"); // 結合キーの場合は同じ値。
	}

	public void load() {
		try {
			Connection conn = ConnManager.getConnection();
			DatabaseMetaData dmd = conn.getMetaData();

			// A null catalog means the catalog does not narrow the search; schema and table name
			// select the key.
			ResultSet rs = dmd.getPrimaryKeys(null, tableName.getSchemaName(), tableName.getTableName());
			try {
				while (rs.next()) {
					String kname = rs.getString("PK_NAME");
					String cname = rs.getString("COLUMN_NAME");
					// getShort returns 0 if KEY_SEQ is SQL NULL.
					short seq = rs.getShort("KEY_SEQ");

					addRow(new Object[] {
							cname, seq, kname });
				}
			} finally {
				// The result set is closed even if reading a row fails.
				rs.close();
			}
		} catch (Exception e) {
			DerbySchemaFrame.log(e);
		}
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}
}
