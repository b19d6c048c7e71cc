/*
 * JTable that records each setValueAt as an undoable CellEdit in a TextUndoManager, with Ctrl+Z
 * and Ctrl+Y actions bound at construction. Between beginUndoUpdate() and endUndoUpdate(), edits
 * are collected into one CompoundEdit so that a multi-cell change undoes in one step. Undo and
 * redo write straight to the model, and structural model changes clear the history.
 */
package jp.telvonix.swing.table;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CompoundEdit;

import jp.telvonix.swing.action.ExAction;
import jp.telvonix.swing.undo.TextUndoManager;

/**
 * セルへの値の設定をundo・redoできるテーブルです。
 */
public class ExTable extends JTable {
	private static final long serialVersionUID = -2370669418937624185L;

	protected TextUndoManager undoManager = new TextUndoManager();
	/** beginUndoUpdate()～endUndoUpdate()の間の編集 */
	protected CompoundEdit undoGroup;
	protected ExAction actionUndo;
	protected ExAction actionRedo;

	public ExTable(TableModel dm) {
		super(dm);
		// Runs after super(dm) and after the field initializers; model events fired while JTable
		// builds itself arrive while undoManager is still null.
		initializeKeyAction();
	}

	/** キーに割り当てるアクションを作成します。 */
	protected void initializeKeyAction() {
		actionUndo = new ExAction("元に戻す") {
			private static final long serialVersionUID = -4719531590284567716L;

			@Override
			public void actionPerformed(ActionEvent e) {
				undoManager.undo();
			}
		};
		actionUndo.putAcceleratorKey(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK));
		setKeyAction(actionUndo);
		actionRedo = new ExAction("やり直し") {
			private static final long serialVersionUID = 2930126416786000527L;

			@Override
			public void actionPerformed(ActionEvent e) {
				undoManager.redo();
			}
		};
		actionRedo.putAcceleratorKey(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK));
		setKeyAction(actionRedo);
	}

	/** アクションをそのアクセラレータキーに割り当てます。 */
	public void setKeyAction(ExAction action) {
		// The action itself is the ActionMap key. WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the key
		// work while focus is on the table or on an editor inside it.
		getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put((KeyStroke) action.getValue(Action.ACCELERATOR_KEY), action);
		getActionMap().put(action, action);
	}

	public Action getUndoAction() {
		return actionUndo;
	}

	public Action getRedoAction() {
		return actionRedo;
	}

	/** 以降endUndoUpdate()までに設定した値を、1回のundoで戻せるようにします。 */
	public void beginUndoUpdate() {
		undoGroup = new CompoundEdit();
	}

	public void endUndoUpdate() {
		// Must follow beginUndoUpdate(); otherwise undoGroup is null and this throws
		// NullPointerException.
		undoGroup.end();
		undoManager.addEdit(undoGroup);
		undoGroup = null;
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		// The edit is created before super.setValueAt so that it captures the old model value.
		// View indexes are converted because undo and redo write to the model directly.
		CellEdit edit = new CellEdit(convertRowIndexToModel(row), convertColumnIndexToModel(column), value);
		super.setValueAt(value, row, column);
		if (undoGroup != null) {
			undoGroup.addEdit(edit);
		} else {
			undoManager.addEdit(edit);
		}
	}

	@Override
	public void tableChanged(TableModelEvent e) {
		super.tableChanged(e);
		// 行の追加・削除や再読込の後は、記録した位置が別の行を指すので履歴を消す（JTableの構築中はまだnull）
		if (undoManager != null && (e.getType() != TableModelEvent.UPDATE || e.getLastRow() == Integer.MAX_VALUE)) {
			// For example, fireTableDataChanged sends an UPDATE whose last row is
			// Integer.MAX_VALUE, which also clears the history.
			undoManager.discardAllEdits();
		}
	}

	/**
	 * 1セルの値の変更です。
	 */
	class CellEdit extends AbstractUndoableEdit {
		private static final long serialVersionUID = 6307391066616480431L;

		private int row;
		private int column;
		private Object before;
		private Object after;

		CellEdit(int row, int column, Object after) {
			this.row = row;
			this.column = column;
			// before is read from the model when the edit is created.
			this.before = getModel().getValueAt(row, column);
			this.after = after;
		}

		@Override
		public void undo() {
			super.undo();
			// super.undo() throws CannotUndoException if the edit cannot be undone. Writing to the
			// model bypasses ExTable.setValueAt, so the undo is not recorded as a new edit, and
			// its single-row UPDATE event does not clear the history.
			getModel().setValueAt(before, row, column);
		}

		@Override
		public void redo() {
			super.redo();
			getModel().setValueAt(after, row, column);
		}
	}
}
