/*
 * Snapshots the selected cells of a JTable into a list of Data rows when it is constructed. It
 * offers them for transfer either as that list, for transfers within the same JVM, or as text with
 * tab-separated cells and newline-separated rows.
 */
package jp.telvonix.javadb.tool.data;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

/**
 * テーブルで選択されているセルを転送するクラスです。
 */
public class DataTransferable implements Transferable {
	/** 同じJVM内でDataのまま転送する形式(List&lt;List&lt;Data&gt;&gt;) */
	public static DataFlavor dataFlavor = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=java.util.List", "Data");

	protected List<List<Data>> rlist = new ArrayList<List<Data>>();

	public DataTransferable(JTable table) {
		int[] rows = table.getSelectedRows();
		int[] cols = table.getSelectedColumns();
		// Rows and columns are view indexes, and the snapshot is every selected row crossed with
		// every selected column. Each cell value is cast to Data, so the table must hold only Data
		// values.
		for (int r : rows) {
			List<Data> list = new ArrayList<Data>(cols.length);
			for (int c : cols) {
				list.add((Data) table.getValueAt(r, c));
			}
			rlist.add(list);
		}
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { dataFlavor, DataFlavor.stringFlavor };
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return dataFlavor.equals(flavor) || DataFlavor.stringFlavor.equals(flavor);
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (dataFlavor.equals(flavor)) {
			// Returns the snapshot list itself, not a copy.
			return rlist;
		}
		if (!DataFlavor.stringFlavor.equals(flavor)) {
			throw new UnsupportedFlavorException(flavor);
		}
		// セルはタブ、行は改行で区切る(DataTransferHandlerの貼り付けと同じ)
		StringBuilder sb = new StringBuilder();
		for (List<Data> list : rlist) {
			for (int i = 0; i < list.size(); i++) {
				if (i > 0) {
					sb.append('\t');
				}
				// Each cell's text comes from Data.toString(). For example, two rows with cells a,
				// b and c, d give "a\tb\nc\td\n", and the last row also ends in a newline.
				sb.append(list.get(i));
			}
			sb.append('\n');
		}
		return sb.toString();
	}
}
