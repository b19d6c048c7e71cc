/*
 * Holds a table's schema, name and catalog id. The id is used in TableDefModel's catalog query;
 * the schema and table name are used for the primary-key lookup.
 */
package jp.telvonix.javadb.tool.table;

public class TableName {

	protected String schema;

	protected String table;

	protected String tableId;

	public TableName(String schema, String table, String tableId) {
		this.schema = schema;
		this.table = table;
		this.tableId = tableId;
	}

	/** "(schema_name.)?table_name"の形式。schemaが無い場合はtable_nameのみ */
	public String getFullTableName() {
		// For example, schema "APP" and table "T1" give "APP.T1"; a null schema gives just "T1".
		if (schema != null) {
			return new StringBuilder(schema)
					.append('.')
					.append(table)
					.toString();
		}
		return table;
	}

	/** @return schema名 */
	public String getSchemaName() {
		return schema;
	}

	/** @return テーブル名 */
	public String getTableName() {
		return table;
	}

	/** @return テーブルID */
	public String getTableId() {
		return tableId;
	}
}
