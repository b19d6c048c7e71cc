/*
 * Copies and pastes JTable cells. Export always offers COPY and wraps the table in a
 * DataTransferable. Import accepts that transferable's flavor, which is a list of rows of Data, or
 * plain text split into rows by newline and into columns by tab. Both paths feed Transfer.exec. It
 * maps the source grid onto destination cells starting at the drop location or the selected cell,
 * following later selected rows and columns. For each cell it builds a new Data from the
 * destination column class and stores it with setValueAt.
 */
package jp.telvonix.javadb.tool.data;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

import jp.telvonix.javadb.tool.schema.DerbySchemaFrame;
import jp.telvonix.swing.table.ExTable;

/**
 * データのDND処理を行うクラスです。
 */
public class DataTransferHandler extends TransferHandler {
	private static final long serialVersionUID = -8602677489317185200L;

	/** {@inheritDoc} */
	@Override
	public int getSourceActions(JComponent c) {
		// Only COPY is offered, so dragging out of the table never removes source cells.
		return COPY;
	}

	/** {@inheritDoc} */
	@Override
	protected Transferable createTransferable(JComponent c) {
		JTable table = (JTable) c;
		return new DataTransferable(table);
	}

	/** {@inheritDoc} */
	@Override
	public boolean canImport(TransferSupport support) {
		// The Data flavor is checked first so that internal transfers keep keyword flags instead
		// of flattening them to text.
		if (support.isDataFlavorSupported(DataTransferable.dataFlavor)) {
			return true;
		}
		if (support.isDataFlavorSupported(DataFlavor.stringFlavor)) {
			return true;
		}
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public boolean importData(TransferSupport support) {
		Transferable tdata = support.getTransferable();
		if (tdata.isDataFlavorSupported(DataTransferable.dataFlavor)) {
			List<List<Data>> rlist;
			try {
				@SuppressWarnings("unchecked")
				List<List<Data>> list = (List<List<Data>>) tdata.getTransferData(DataTransferable.dataFlavor);
				rlist = list;
			} catch (UnsupportedFlavorException e) {
				return false;
			} catch (IOException e) {
				return false;
			}

			new Transfer<Data>() {
				@Override
				protected Data initData(Data data, Data src) {
					try {
						// The source is re-parsed into the destination column's type. An Integer
						// 12 dropped on a String column becomes "12". "300" dropped on a Byte
						// column fails, is logged, and that cell is skipped.
						data.setValue(src.toString(), src.isKeyword());
					} catch (Exception e) {
						DerbySchemaFrame.log(e);
						data = null;
					}
					return data;
				}
			}.exec(support, rlist);

			// Returns true even when some or all cells were skipped.
			return true;
		}
		if (tdata.isDataFlavorSupported(DataFlavor.stringFlavor)) {
			String str;
			try {
				str = (String) tdata.getTransferData(DataFlavor.stringFlavor);
			} catch (UnsupportedFlavorException e) {
				return false;
			} catch (IOException e) {
				return false;
			}

			// split drops trailing empty strings. For example, "a\tb\n1\t2\n" gives [[a,b],[1,2]]
			// with no empty last row, and trailing tabs add no empty cells.
			String[] strr = str.split("\n");
			int max = 0;
			List<List<String>> rlist = new ArrayList<List<String>>(strr.length);
			for (int i = 0; i < strr.length; i++) {
				String[] strc = strr[i].split("\t");
				max = Math.max(max, strc.length);
				List<String> list = new ArrayList<String>(max);
				for (int j = 0; j < strc.length; j++) {
					list.add(strc[j]);
				}
				rlist.add(list);
			}

			new Transfer<String>() {
				@Override
				protected Data initData(Data data, String src) {
					try {
						// Text is always parsed as a value, never as a keyword. So "null" pasted
						// into an Integer column fails and is skipped, while in a String column it
						// becomes the literal string.
						data.setValue(src, false);
					} catch (Exception e) {
						DerbySchemaFrame.log(e);
						data = null;
					}
					return data;
				}
			}.exec(support, rlist);

			return true;
		}
		return false;
	}

	/**
	 * D&D処理を行います。
	 */
	static abstract class Transfer<C> {
		public void exec(TransferSupport support, List<List<C>> rlist) {
			// cmax is the widest row, so the column index list covers every row.
			int cmax = 0;
			for (int i = 0; i < rlist.size(); i++) {
				List<C> list = rlist.get(i);
				cmax = Math.max(cmax, list.size());
			}
			JTable table = (JTable) support.getComponent();
			ExTable extable = null;
			if (table instanceof ExTable) {
				extable = (ExTable) table;
			}

			// Every setValueAt call is bracketed by beginUndoUpdate and endUndoUpdate. The finally
			// block pairs the end call with the begin call, even on the early return or an
			// exception.
			if (extable != null) {
				extable.beginUndoUpdate();
			}
			try {
				int vr;
				int vc;
				if (support.isDrop()) {
					JTable.DropLocation loc = (JTable.DropLocation) support.getDropLocation();
					vr = loc.getRow();
					vc = loc.getColumn();
				} else {
					// getSelectedRow and getSelectedColumn return the first selected index, or -1
					// when nothing is selected.
					vr = table.getSelectedRow();
					vc = table.getSelectedColumn();
				}
				if (vr < 0 || vc < 0) {
					// No target cell: nothing is pasted.
					return;
				}
				int[] rows = table.getSelectedRows();
				int[] cols = table.getSelectedColumns();

				// For example, a drop on row 2 with rows 2 and 5 selected and three source rows
				// targets rows 2, 5 and 6.
				List<Integer> tor = getDestIndex(vr, rows, rlist.size());
				List<Integer> toc = getDestIndex(vc, cols, cmax);

				for (int i = 0; i < rlist.size(); i++) {
					int r = tor.get(i);
					// Rows past the end of the table stop the paste, and no new rows are added.
					if (r >= table.getRowCount()) {
						break;
					}
					List<C> list = rlist.get(i);
					for (int j = 0; j < list.size(); j++) {
						int c = toc.get(j);
						if (c >= table.getColumnCount()) {
							break;
						}
						C d = list.get(j);
						Class<?> cls = table.getColumnClass(c);
						// Each cell gets a fresh Data typed by the destination column, so
						// conversion follows the target rather than the source.
						Data data = new Data(cls);

						data = initData(data, d);
						if (data != null) {
							// A failed conversion leaves the existing cell unchanged.
							table.setValueAt(data, r, c);
						}
					}
				}
			} finally {
				if (extable != null) {
					extable.endUndoUpdate();
				}
			}
		}

		/**
		 * 転送元の値をデータに設定します。
		 * 
		 * @param data
		 *            設定先のデータ
		 * @param src
		 *            転送元の値
		 * @return 設定したデータ。変換に失敗した場合はnull
		 */
		protected abstract Data initData(Data data, C src);

		/**
		 * 貼り付け先の位置一覧を作成します。開始位置より後ろの選択位置を順に使い、足りない分は最後の位置の続きを使います。
		 * 
		 * @param start
		 *            開始位置
		 * @param sels
		 *            選択されている位置
		 * @param size
		 *            必要な個数
		 * @return 貼り付け先の位置一覧
		 */
		protected List<Integer> getDestIndex(int start, int[] sels, int size) {
			// Trace: start 2, sels [1,2,5], size 4. Indexes 1 and 2 are not greater than last, so
			// they are skipped. 5 is added, then 6 and 7 fill the gap, giving [2,5,6,7]. sels must
			// be ascending for this filter. If more selected positions follow start than are
			// needed, the list is longer than size and the extra entries go unused.
			List<Integer> list = new ArrayList<Integer>(size);

			int last = start;
			list.add(last);
			int i = 1;
			for (int j = 0; j < sels.length; j++) {
				int s = sels[j];
				if (s > last) {
					last = s;
					list.add(last);
					i++;
				}
			}
			// Once the selected positions are used up, the positions continue one by one after the
			// last one used.
			for (; i < size; i++) {
				last++;
				list.add(last);
			}

			return list;
		}
	}
}
