/*
 * Supplies one table's column definitions as a read-only grid with six fixed columns. The
 * constructor adds the columns, then queries the system column catalog for the table's id, and the
 * query callback appends one row per column in column-number order. getColumnClass reports String,
 * Object or BigDecimal for each column, so sorting and rendering treat the three auto-increment
 * columns as numbers.
 */
package jp.telvonix.javadb.tool.table;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.table.DefaultTableModel;

import jp.telvonix.javadb.tool.conn.ExecuteQuery;

/**
 * ColumnDef用のモデル。
 */
class TableDefModel extends DefaultTableModel {
	private static final long serialVersionUID = 639532346515653002L;

	/**
	 * These positions match the addColumn order in the constructor; TableDataTable reads the name
	 * and type through them.
	 */
	static final int COLUMN_NAME_POS = 0;
	static final int DATA_TYPE_POS = 1;

	static final int DEFAULT_POS = 2;

	static final int AUTO_VALUE_POS = 3; // 次回セット値
	static final int AUTO_START_POS = 4; // 開始値
	static final int AUTO_INC_POS = 5; // 増分値

	protected TableName tableName;

	public TableDefModel(TableName tableName) {
		this.tableName = tableName;

		addColumn("COLUMN_NAME");
		addColumn("DATA_TYPE");
		addColumn("DEFAULT");

		addColumn("AUTO_VALUE");
		addColumn("AUTO_START");
		addColumn("AUTO_INC");

		// Ordering by column number lines up row i with the table's i-th column, which
		// TableDataTable relies on when it maps a data column to its definition.
		String sql = new StringBuilder()
				.append("select * from SYS.SYSCOLUMNS where REFERENCEID='")
				.append(tableName.getTableId())
				.append("' order by COLUMNNUMBER")
				.toString();
		new ExecuteQuery() {
			@Override
			protected void setResultSet(ResultSet rs) throws SQLException {
				String name = rs.getString("COLUMNNAME");

				Object type = rs.getObject("COLUMNDATATYPE");

				Object defv = rs.getObject("COLUMNDEFAULT");

				// getBigDecimal returns null for SQL NULL, so columns without auto-increment get
				// null in these three cells.
				BigDecimal avalue = rs.getBigDecimal("AUTOINCREMENTVALUE");
				BigDecimal astart = rs.getBigDecimal("AUTOINCREMENTSTART");
				BigDecimal ainc = rs.getBigDecimal("AUTOINCREMENTINC");

				TableDefModel.this.addRow(new Object[] {
						name, type, defv,
						avalue, astart, ainc });
			}
		}.start(sql);
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		switch (columnIndex) {
		case COLUMN_NAME_POS:
			return String.class;
		case DATA_TYPE_POS:
		case DEFAULT_POS:
			return Object.class;
		case AUTO_VALUE_POS:
		case AUTO_START_POS:
		case AUTO_INC_POS:
			return BigDecimal.class;
		default:
			return super.getColumnClass(columnIndex);
		}
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}
}
