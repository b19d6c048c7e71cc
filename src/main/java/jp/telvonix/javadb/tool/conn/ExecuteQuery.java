/*
 * Runs one query on ConnManager's connection and hands each row to the subclass's setResultSet
 * while the cursor is on it. The result set and statement are closed in finally blocks, and any
 * SQLException, including one thrown by setResultSet, ends the loop and is logged instead of
 * thrown.
 */
package jp.telvonix.javadb.tool.conn;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import jp.telvonix.javadb.tool.schema.DerbySchemaFrame;

/**
 * 検索を実行し、1行ごとにsetResultSet()を呼び出します。
 */
public abstract class ExecuteQuery {

	public void start(String sql) {
		try {
			// Requires a prior successful ConnManager.connect(), because getConnection() returns
			// null until then.
			Statement stat = ConnManager.getConnection().createStatement();
			try {
				ResultSet rs = stat.executeQuery(sql);
				try {
					while (rs.next()) {
						setResultSet(rs);
					}
				} finally {
					rs.close();
				}
			} finally {
				stat.close();
			}
		} catch (SQLException e) {
			DerbySchemaFrame.log(e);
		}
	}

	/** 1行分の処理を行います。 */
	protected abstract void setResultSet(ResultSet rs) throws SQLException;
}
