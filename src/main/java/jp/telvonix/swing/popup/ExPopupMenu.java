/*
 * Base for a popup menu bound to one component. The constructor stores the component and then
 * calls addMenus(), which subclasses implement using the helpers for copy, paste and undo/redo
 * items. Copy and paste run the TransferHandler's shared actions with the component as the event
 * source.
 */
package jp.telvonix.swing.popup;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.TransferHandler;

import jp.telvonix.swing.action.ExAction;
import jp.telvonix.swing.table.ExTable;

/**
 * コンポーネント用のポップアップメニューです。メニューの中身はaddMenus()で作ります。
 */
public abstract class ExPopupMenu extends JPopupMenu {
	private static final long serialVersionUID = -6843513506451006139L;

	protected JComponent component;

	public ExPopupMenu(JComponent c) {
		// component is set before addMenus() runs, so subclasses can use it there; fields that a
		// subclass initializes in their declarations are not yet set at that point.
		this.component = c;
		addMenus();
	}

	/** メニューを追加します。 */
	protected abstract void addMenus();

	/** コピーを追加します。 */
	public void addCopy() {
		add(new TransferAction("コピー", TransferHandler.getCopyAction()));
	}

	/** 貼り付けを追加します。 */
	public void addPaste() {
		add(new TransferAction("貼り付け", TransferHandler.getPasteAction()));
	}

	/** テーブルのundo・redoを追加します。 */
	public void addMenuUndo(JComponent menu) {
		// The component must be an ExTable, or this throws ClassCastException; the items go into
		// the given menu, which need not be this popup.
		ExTable table = (ExTable) component;
		menu.add(new JMenuItem(table.getUndoAction()));
		menu.add(new JMenuItem(table.getRedoAction()));
	}

	/**
	 * コンポーネントのTransferHandlerの処理を、コンポーネントを発生元として実行します。
	 */
	class TransferAction extends ExAction {
		private static final long serialVersionUID = 4130612925476553839L;

		private Action action;

		public TransferAction(String name, Action action) {
			super(name);
			this.action = action;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// TransferHandler's copy and paste actions act on the event's source, so passing
			// component makes them work on it whichever menu item fired them.
			action.actionPerformed(new ActionEvent(component, ActionEvent.ACTION_PERFORMED, (String) action.getValue(Action.NAME)));
		}
	}
}
