/*
 * Read-only grid of TableKeyModel's primary-key rows with a copy popup and drag support. Loading
 * is deferred until beforeVisible first runs.
 */
package jp.telvonix.javadb.tool.table;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

import jp.telvonix.swing.table.FitHeader;

class TableKeyTable extends JTable implements DerbyTableFrame.BeforeVisible {
	private static final long serialVersionUID = 8178863081269704669L;

	/**
	 * Set after the first beforeVisible; later calls skip loading, even if that load logged an
	 * error.
	 */
	boolean loaded = false;

	public TableKeyTable(TableName tableName) {
		super(new TableKeyModel(tableName));
		setAutoResizeMode(AUTO_RESIZE_OFF);
		setAutoCreateRowSorter(true);
		setColumnSelectionAllowed(true);
		setRowSelectionAllowed(true);

		setComponentPopupMenu(new CopyPopupMenu(this));

		setDragEnabled(true);
	}

	@Override
	public TableKeyModel getModel() {
		return (TableKeyModel) super.getModel();
	}

	@Override
	protected JTableHeader createDefaultTableHeader() {
		return new FitHeader(columnModel);
	}

	@Override
	public FitHeader getTableHeader() {
		return (FitHeader) super.getTableHeader();
	}

	@Override
	public void beforeVisible() {
		if (!loaded) {
			getModel().load();
			FitHeader header = getTableHeader();
			// Sizing happens after load, so widths fit the rows just read.
			header.sizeWidthToFitDataAll();
			loaded = true;
		}
	}
}
