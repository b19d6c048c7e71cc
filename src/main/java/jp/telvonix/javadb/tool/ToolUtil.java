/*
 * Prepares a DefaultTableModel for a query result: for each result column in order it records the
 * Java class the driver reports and adds a model column with the column's name, so classList entry
 * i matches model column i, which is metadata column i+1.
 */
package jp.telvonix.javadb.tool;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

import javax.swing.table.DefaultTableModel;

/**
 * ツールの共通処理です。
 */
public class ToolUtil {

	/**
	 * 検索結果の列ごとに、列名でモデルに列を追加し、その型をclassListに追加します。
	 */
	public static void addTableModelColumn(DefaultTableModel m, ResultSetMetaData md, List<Class<?>> classList) throws SQLException, ClassNotFoundException {
		for (int i = 1; i <= md.getColumnCount(); i++) {
			String name = md.getColumnClassName(i);
			// バイナリ型は"byte[]"と返され、Class.forNameでは読めない
			classList.add("byte[]".equals(name) ? byte[].class : Class.forName(name));
			m.addColumn(md.getColumnName(i));
		}
	}
}
