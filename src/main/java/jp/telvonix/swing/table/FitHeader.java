/*
 * Table header that can widen every column to fit both its header and its widest rendered cell,
 * plus the intercell spacing and 4 pixels.
 */
package jp.telvonix.swing.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * 列幅を見出しと内容に合わせられるテーブルヘッダーです。
 */
public class FitHeader extends JTableHeader {
	private static final long serialVersionUID = -7460807521096931155L;

	public FitHeader(TableColumnModel cm) {
		super(cm);
	}

	/** 全ての列を、見出しと一番幅の広いセルが収まる幅にします。 */
	public void sizeWidthToFitDataAll() {
		JTable table = getTable();
		for (int c = 0; c < table.getColumnCount(); c++) {
			// c is a view index, used for both the column model and the table's cell renderers.
			TableColumn column = columnModel.getColumn(c);
			TableCellRenderer hr = column.getHeaderRenderer();
			// A column without its own header renderer uses the header's default renderer.
			if (hr == null) {
				hr = getDefaultRenderer();
			}
			Component hc = hr.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, c);
			int w = hc.getPreferredSize().width;
			// Each cell is rendered through the table's renderer, so the work grows with rows
			// times columns; with no rows, only the header sets the width.
			for (int r = 0; r < table.getRowCount(); r++) {
				Component rc = table.prepareRenderer(table.getCellRenderer(r, c), r, c);
				w = Math.max(w, rc.getPreferredSize().width);
			}
			// For example, a header 60 wide, a widest cell of 110 and a spacing of 1 give a
			// preferred width of 115.
			column.setPreferredWidth(w + table.getIntercellSpacing().width + 4);
		}
	}
}
