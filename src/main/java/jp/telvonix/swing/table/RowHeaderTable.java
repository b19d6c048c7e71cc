/*
 * Shows a one-column header of row numbers beside another JTable. Its private model takes its row
 * count from the watched table and returns row + 1 as each value. A listener on the watched
 * table's model refires a full data change whenever that model changes, so the count stays in
 * step. installTo places the header and a title label in a scroll pane.
 */
package jp.telvonix.swing.table;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * テーブルの横に行番号(1, 2, ...)を表示する、1列のテーブルです。
 */
public class RowHeaderTable extends JTable {
	private static final long serialVersionUID = 6185062108945346463L;

	protected JTable table;
	protected String title;

	public RowHeaderTable(JTable table, String title, int width) {
		this.table = table;
		this.title = title;
		final AbstractTableModel model = new AbstractTableModel() {
			private static final long serialVersionUID = -1405914335919549587L;

			@Override
			public int getRowCount() {
				// Uses the watched table's view row count, so rows hidden by a filter are not
				// numbered.
				return RowHeaderTable.this.table.getRowCount();
			}

			@Override
			public int getColumnCount() {
				return 1;
			}

			@Override
			public Object getValueAt(int row, int column) {
				// Numbers follow position, not content: the third row always shows 3, whatever the
				// sort.
				return row + 1;
			}
		};
		setModel(model);
		// 行数は対象テーブルのモデルが変わる度に読み直す
		table.getModel().addTableModelListener(new TableModelListener() {
			@Override
			public void tableChanged(TableModelEvent e) {
				// A full data change makes the header reread both its row count and every number.
				model.fireTableDataChanged();
			}
		});
		// The row height is copied once, here, so the numbers line up with the watched rows.
		setRowHeight(table.getRowHeight());
		// Keeps keyboard focus off the header and on the main table.
		setFocusable(false);
		setPreferredScrollableViewportSize(new Dimension(width, 0));
	}

	/** スクロールペインの行ヘッダーに設定し、左上にタイトルを表示します。 */
	public void installTo(JScrollPane jsp) {
		jsp.setRowHeaderView(this);
		jsp.setCorner(JScrollPane.UPPER_LEFT_CORNER, new JLabel(title));
	}
}
