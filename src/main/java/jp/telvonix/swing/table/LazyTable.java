/*
 * Sends the user's row and cell changes in a table to a LazyTableModel, which holds them until
 * commit or rollback. Each of the four inner actions first deals with any open cell editor, then
 * converts view rows to model rows where needed, then calls one model method. Add, delete and
 * rollback cancel the editor so its typed text is dropped. Commit tries to stop the editor so its
 * text is included. changeCellRenderer asks the model whether a cell is pending and paints it pale
 * yellow.
 */
package jp.telvonix.swing.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.table.TableCellRenderer;

import jp.telvonix.swing.action.ExAction;

/**
 * 変更をLazyTableModelに保留し、コミットでまとめて反映するテーブルです。
 */
public class LazyTable extends ExTable {
	private static final long serialVersionUID = 4429203767776728335L;

	/** 追加された行・変更されたセルの背景色 */
	protected Color changedBackground = new Color(255, 255, 176);

	public LazyTable(LazyTableModel model) {
		super(model);
	}

	/**
	 * The cast only holds while the table's model is the LazyTableModel given to the constructor
	 * or another LazyTableModel.
	 */
	private LazyTableModel getLazyModel() {
		return (LazyTableModel) getModel();
	}

	/**
	 * セルが追加された行か変更されたセルなら強調色を、そうでなければ通常の色をレンダラーに設定します。
	 */
	public void changeCellRenderer(int row, int column, TableCellRenderer r) {
		// Row and column indices are converted because the model's order differs from the view's
		// once rows are sorted or columns moved; a null background makes the renderer fall back to
		// its inherited colour.
		boolean changed = getLazyModel().isChanged(convertRowIndexToModel(row), convertColumnIndexToModel(column));
		((Component) r).setBackground(changed ? changedBackground : null);
	}

	/** 選択位置（無ければ末尾）に行を追加します。 */
	public class LazyAddAction extends ExAction {
		private static final long serialVersionUID = -1553930916290390416L;

		public LazyAddAction(String name) {
			super(name);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The editor is cancelled, and its text discarded, before rows shift, so it is not
			// left open on a row index the model is about to change.
			if (isEditing()) {
				getCellEditor().cancelCellEditing();
			}
			int row = getSelectedRow();
			// getSelectedRow is -1 with no selection, and the new row then goes after the last
			// model row, e.g. index 3 in a 3-row model.
			getLazyModel().addNewRow(row < 0 ? getModel().getRowCount() : convertRowIndexToModel(row));
		}
	}

	/** 選択されている行を削除します。 */
	public class LazyDelAction extends ExAction {
		private static final long serialVersionUID = 7342291570163412208L;

		public LazyDelAction(String name) {
			super(name);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (isEditing()) {
				getCellEditor().cancelCellEditing();
			}
			int[] rows = getSelectedRows();
			for (int i = 0; i < rows.length; i++) {
				// The indices are converted in place and keep view order, so with a sorted view
				// the model indices passed on may not be ascending.
				rows[i] = convertRowIndexToModel(rows[i]);
			}
			getLazyModel().deleteRows(rows);
		}
	}

	/** 保留している変更を反映します。 */
	public class LazyCommitAction extends ExAction {
		private static final long serialVersionUID = 1932260432040617290L;

		public LazyCommitAction(String name) {
			super(name);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// 編集中の値も含めて反映する。値が不正なら編集を続ける
			if (isEditing() && !getCellEditor().stopCellEditing()) {
				return;
			}
			getLazyModel().commit();
		}
	}

	/** 保留している変更を破棄します。 */
	public class LazyRollbackAction extends ExAction {
		private static final long serialVersionUID = -5084117385512920346L;

		public LazyRollbackAction(String name) {
			super(name);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (isEditing()) {
				getCellEditor().cancelCellEditing();
			}
			// The editor is cancelled rather than stopped, because its value would otherwise be
			// written just before the pending changes are thrown away.
			getLazyModel().rollback();
		}
	}
}
