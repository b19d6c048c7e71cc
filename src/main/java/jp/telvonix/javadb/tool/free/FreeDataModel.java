/*
 * Table model for free query results: its columns and a per-column class list are rebuilt from
 * JDBC metadata, and getColumnClass reports those classes.
 */
package jp.telvonix.javadb.tool.free;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.DefaultTableModel;

import jp.telvonix.javadb.tool.ToolUtil;

public class FreeDataModel extends DefaultTableModel {
	private static final long serialVersionUID = 1L;

	List<Class<?>> classList = new ArrayList<Class<?>>();

	public void initColumns(ResultSetMetaData md) throws SQLException, ClassNotFoundException {
		// カラム定義
		removeAllColumns();
		ToolUtil.addTableModelColumn(this, md, classList);
	}

	/**
	 * 行・列を全部削除する.
	 */
	protected void removeAllColumns() {
		setRowCount(0);
		setColumnCount(0);
		classList.clear();
	}

	@Override
	public Class<?> getColumnClass(int mc) {
		// Indexes outside the recorded class list, such as before any query has defined columns,
		// fall back to Object.
		if (mc >= 0 && mc < classList.size()) {
			return classList.get(mc);
		}
		return Object.class;
	}
}
