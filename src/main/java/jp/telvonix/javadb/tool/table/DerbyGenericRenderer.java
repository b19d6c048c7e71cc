/*
 * Cell renderer for Data values. The default renderer first sets the text and background; this one
 * then chooses the foreground and alignment from the Data, showing keyword cells in keywordColor
 * and right-aligning non-keyword numeric values.
 */
package jp.telvonix.javadb.tool.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import jp.telvonix.javadb.tool.data.Data;

/**
 * Dataを表示するレンダラー。キーワード(null・default・式)は値と別の色で、数値は右寄せで表示する。
 */
public class DerbyGenericRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 7921348012839562108L;

	/** キーワードの色 */
	protected Color keywordColor = Color.BLUE;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// Every cell value must be a Data; any other type fails this cast.
		Data data = (Data) value;
		// setForegroundは選択されていない時の色も変えるので、毎回設定し直す
		if (data.isKeyword()) {
			setForeground(keywordColor);
		} else {
			setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		}
		// LEFT is set in the other branch because this single renderer instance is reused for
		// every cell. For example, after an Integer cell is drawn right-aligned, the next text
		// cell must be reset.
		if (!data.isKeyword() && Number.class.isAssignableFrom(data.getValueClass())) {
			setHorizontalAlignment(SwingConstants.RIGHT);
		} else {
			setHorizontalAlignment(SwingConstants.LEFT);
		}
		return this;
	}
}
