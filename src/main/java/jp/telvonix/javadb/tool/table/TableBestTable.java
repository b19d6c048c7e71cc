/*
 * Table that lists the columns identifying a row, as reported by
 * DatabaseMetaData.getBestRowIdentifier for the given schema and table. The anonymous model's
 * load() adds one row per identifying column with its name, type name and scope.
 */
package jp.telvonix.javadb.tool.table;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;

import jp.telvonix.javadb.tool.conn.ConnManager;
import jp.telvonix.javadb.tool.schema.DerbySchemaFrame;

/**
 * レコードを特定できる項目(DatabaseMetaData#getBestRowIdentifier())のテーブル。
 */
class TableBestTable extends TableKeyTable {
	private static final long serialVersionUID = -2203564580569734373L;

	public TableBestTable(final TableName tableName) {
		super(tableName);
		setModel(new TableKeyModel(tableName) {
			private static final long serialVersionUID = 2818127493108623390L;

			{
				setColumnIdentifiers(new Object[] { "COLUMN_NAME", "TYPE_NAME", "SCOPE" });
			}

			@Override
			public void load() {
				try {
					DatabaseMetaData dmd = ConnManager.getConnection().getMetaData();
					// A null catalog means the catalog does not narrow the search; bestRowSession
					// asks for an identifier valid for the whole session, and true allows nullable
					// columns.
					ResultSet rs = dmd.getBestRowIdentifier(null, tableName.getSchemaName(), tableName.getTableName(), DatabaseMetaData.bestRowSession, true);
					try {
						while (rs.next()) {
							addRow(new Object[] { rs.getString("COLUMN_NAME"), rs.getString("TYPE_NAME"), rs.getShort("SCOPE") });
						}
					} finally {
						rs.close();
					}
				} catch (Exception e) {
					DerbySchemaFrame.log(e);
				}
			}
		});
	}
}
