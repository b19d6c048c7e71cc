/*
 * Read-only grid of TableDefModel's column definitions. The constructor sizes every column to its
 * data right after the model is built, and adds a copy popup and drag support.
 */
package jp.telvonix.javadb.tool.table;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

import jp.telvonix.swing.table.FitHeader;

class TableDefTable extends JTable {
	private static final long serialVersionUID = -5313811194027832920L;

	public TableDefTable(TableName tableName) {
		super(new TableDefModel(tableName));
		setAutoResizeMode(AUTO_RESIZE_OFF);
		setAutoCreateRowSorter(true);
		setColumnSelectionAllowed(true);
		setRowSelectionAllowed(true);
		// The cast inside getTableHeader holds because createDefaultTableHeader returns a
		// FitHeader.
		FitHeader header = getTableHeader();
		header.sizeWidthToFitDataAll();

		setComponentPopupMenu(new CopyPopupMenu(this));

		setDragEnabled(true);
	}

	@Override
	public TableDefModel getModel() {
		return (TableDefModel) super.getModel();
	}

	@Override
	protected JTableHeader createDefaultTableHeader() {
		return new FitHeader(columnModel);
	}

	@Override
	public FitHeader getTableHeader() {
		return (FitHeader) super.getTableHeader();
	}
}
