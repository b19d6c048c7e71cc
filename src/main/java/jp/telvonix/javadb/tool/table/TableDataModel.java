/*
 * Holds a table's rows as Data cells and keeps edits pending until commit(). refreshData reads
 * every row and remembers each row vector by identity, together with a copy of its original cells.
 * Rows missing from that map are new, and removed loaded rows move to deletedRows. commit() takes
 * key columns from getBestRowIdentifier and, in one transaction, runs deletes, updates of changed
 * cells only and inserts of new rows, finding old rows by the values read. On success it reloads;
 * on failure it rolls back and keeps the pending edits.
 */
package jp.telvonix.javadb.tool.table;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jp.telvonix.javadb.tool.conn.ConnManager;
import jp.telvonix.javadb.tool.data.Data;
import jp.telvonix.javadb.tool.free.FreeDataModel;
import jp.telvonix.javadb.tool.schema.DerbySchemaFrame;
import jp.telvonix.swing.table.LazyTableModel;

/**
 * Dataタブのモデル。追加・変更・削除はコミットまで保留する。
 */
class TableDataModel extends FreeDataModel implements LazyTableModel {
	private static final long serialVersionUID = -5604185263036150004L;

	protected TableName tableName;
	protected TableDefModel defModel;

	/** 読み込んだ行→読み込んだ時のセル。ここに無い行は追加された行 */
	protected Map<Vector<?>, Object[]> readRows = new IdentityHashMap<Vector<?>, Object[]>();
	/** 削除された行の、読み込んだ時のセル */
	protected List<Object[]> deletedRows = new ArrayList<Object[]>();

	public TableDataModel(TableName tableName, TableDefModel defModel) {
		this.tableName = tableName;
		this.defModel = defModel;
		// The first load also builds the columns from the result metadata.
		refreshData(true);
	}

	/**
	 * データを読み直します。保留している変更は破棄されます。
	 */
	public void refreshData(boolean init) {
		// Clearing both collections first means a reload drops every pending edit.
		readRows.clear();
		deletedRows.clear();
		setRowCount(0);
		try {
			Statement stat = ConnManager.getConnection().createStatement();
			try {
				ResultSet rs = stat.executeQuery("select * from " + tableName.getFullTableName());
				try {
					// Only the first load builds columns; later loads keep them and read that many
					// values from each row by position.
					if (init) {
						initColumns(rs.getMetaData());
					}
					int size = getColumnCount();
					while (rs.next()) {
						Vector<Object> row = new Vector<Object>(size);
						for (int i = 0; i < size; i++) {
							// Each cell gets a fresh Data of its column's class; a SQL NULL skips
							// setValue and leaves that Data unset.
							Data data = new Data(getColumnClass(i));
							Object v = rs.getObject(i + 1);
							if (v != null) {
								data.setValue(v);
							}
							row.add(data);
						}
						addRow(row);
						// The map is keyed by the row vector itself in an IdentityHashMap, so rows
						// with equal contents stay separate. The array is a snapshot of the Data
						// references, which isChanged and commit compare with ==.
						readRows.put(row, row.toArray());
					}
				} finally {
					rs.close();
				}
			} finally {
				stat.close();
			}
		} catch (Exception e) {
			DerbySchemaFrame.log(e);
		}
	}

	@Override
	public void addNewRow(int row) {
		// The new row is not put into readRows, so commit treats it as an insert and writes all of
		// its cells.
		Vector<Object> v = new Vector<Object>(getColumnCount());
		for (int i = 0; i < getColumnCount(); i++) {
			v.add(new Data(getColumnClass(i)));
		}
		insertRow(row, v);
	}

	@Override
	public void deleteRows(int[] rows) {
		// Removing in descending order keeps the lower indexes valid; for example, rows {2, 5}
		// remove 5 and then 2. Only loaded rows go to deletedRows, and a new row is simply
		// discarded.
		int[] sorted = rows.clone();
		Arrays.sort(sorted);
		for (int i = sorted.length - 1; i >= 0; i--) {
			Object[] read = readRows.remove(dataVector.get(sorted[i]));
			if (read != null) {
				deletedRows.add(read);
			}
			removeRow(sorted[i]);
		}
	}

	@Override
	public boolean isChanged(int row, int column) {
		// セルは編集の度に新しいDataに置き換わるので、読み込んだ時のDataと同じかどうかで判定する
		Object[] read = readRows.get(dataVector.get(row));
		// A new row counts as changed in every column.
		return read == null || read[column] != getValueAt(row, column);
	}

	/**
	 * 削除・更新・追加を1つのトランザクションで実行し、コミットして読み直します。失敗した場合はロールバックし、変更は保留したままにします。
	 */
	@Override
	public void commit() {
		Connection conn = ConnManager.getConnection();
		try {
			List<String> keys = new ArrayList<String>();
			// The key columns come from the best row identifier; with no key columns, where()
			// returns an empty string.
			ResultSet rs = conn.getMetaData().getBestRowIdentifier(null, tableName.getSchemaName(), tableName.getTableName(), DatabaseMetaData.bestRowSession, true);
			try {
				while (rs.next()) {
					keys.add(rs.getString("COLUMN_NAME"));
				}
			} finally {
				rs.close();
			}

			String table = tableName.getFullTableName();
			for (Object[] read : deletedRows) {
				List<Data> params = new ArrayList<Data>();
				execute(conn, "delete from " + table + where(keys, read, params), params);
			}
			// 削除・更新・追加の順に実行する
			for (boolean insert : new boolean[] { false, true }) {
				for (Object row : dataVector) {
					Vector<?> v = (Vector<?>) row;
					Object[] read = readRows.get(v);
					if ((read == null) != insert) {
						continue;
					}
					List<Data> params = new ArrayList<Data>();
					List<String> names = new ArrayList<String>();
					List<String> values = new ArrayList<String>();
					for (int i = 0; i < getColumnCount(); i++) {
						Data data = (Data) v.get(i);
						// 読み込んだ行は変更されたセルだけ、追加された行は全てのセルを書く
						if (insert || read[i] != data) {
							// Column names are double-quoted so that they are used exactly as
							// stored.
							names.add("\"" + getColumnName(i) + "\"");
							values.add(sql(data, params));
						}
					}
					if (insert) {
						execute(conn, "insert into " + table + " (" + String.join(", ", names) + ") values (" + String.join(", ", values) + ")", params);
					} else if (!names.isEmpty()) {
						StringBuilder set = new StringBuilder();
						for (int i = 0; i < names.size(); i++) {
							set.append(i == 0 ? "" : ", ").append(names.get(i)).append(" = ").append(values.get(i));
						}
						// params receives the SET values first and then the key values that
						// where() appends, matching the order of the ? marks. For example,
						// changing NAME in a row keyed by ID gives set "NAME" = ? where "ID" = ?,
						// with params [new NAME, old ID].
						execute(conn, "update " + table + " set " + set + where(keys, read, params), params);
					}
				}
			}
			// Commits only after every statement has succeeded.
			conn.commit();
		} catch (SQLException e) {
			try {
				// The rollback undoes the statements already run; readRows and deletedRows are
				// untouched, so the same changes can be committed again.
				conn.rollback();
			} catch (SQLException e2) {
				DerbySchemaFrame.log(e2);
			}
			DerbySchemaFrame.log(e);
			return;
		}
		// Reloads after success so that new rows get snapshots and the stored state matches the
		// database.
		refreshData(false);
	}

	/**
	 * 値なら「?」を返してparamsに追加し、キーワードならその文字列を返します。
	 */
	protected String sql(Data data, List<Data> params) {
		// A keyword's text goes into the SQL literally instead of as a bound parameter.
		if (data.isKeyword()) {
			return data.toString();
		}
		params.add(data);
		return "?";
	}

	/**
	 * 読み込んだ時の値で行を特定するwhere句を作ります。
	 */
	protected String where(List<String> keys, Object[] read, List<Data> params) {
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			// findColumn locates the key column by name, and read holds the values as loaded, so a
			// key cell edited in this session still matches the stored row.
			Data data = (Data) read[findColumn(key)];
			sb.append(sb.length() == 0 ? " where " : " and ").append('"').append(key).append('"');
			// 読み込んだ時のキーワードはSQLのNULLだけ
			sb.append(data.isKeyword() ? " is null" : " = " + sql(data, params));
		}
		return sb.toString();
	}

	protected void execute(Connection conn, String sql, List<Data> params) throws SQLException {
		// Each statement is logged before it runs, including statements that are later rolled
		// back.
		DerbySchemaFrame.logln(sql);
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.size(); i++) {
				// JDBC parameters start at 1, so Data i is bound to parameter i+1.
				ps.setObject(i + 1, params.get(i).getValue());
			}
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	@Override
	public void rollback() {
		// Discards pending edits by reloading from the database; no SQL rollback is sent.
		refreshData(false);
	}
}
