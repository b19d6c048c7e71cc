/*
 * Connects an UndoManager to a text component. The component's document reports its edits to the
 * manager. Two actions, mapped in the component's focused input map to Ctrl+Z and Ctrl+Y, call
 * undo and redo on that manager.
 */
package jp.telvonix.swing.text;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;

import jp.telvonix.swing.action.ExAction;

/**
 * テキストコンポーネントの編集をUndoManagerに記録し、Ctrl+Z・Ctrl+Yを割り当てます。
 */
public class TextManager {
	protected UndoManager undoManager;

	public TextManager(UndoManager undoManager) {
		this.undoManager = undoManager;
	}

	public void installTo(JTextComponent c) {
		// Only the document present now is listened to; edits to a document set later are not
		// recorded.
		c.getDocument().addUndoableEditListener(undoManager);

		ExAction undo = new ExAction("undo") {
			private static final long serialVersionUID = 8311716208361874312L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// A plain UndoManager throws CannotUndoException when there is nothing to undo;
				// TextUndoManager, used by the Ex text classes, does nothing instead.
				undoManager.undo();
			}
		};
		ExAction redo = new ExAction("redo") {
			private static final long serialVersionUID = -1867530862457140153L;

			@Override
			public void actionPerformed(ActionEvent e) {
				undoManager.redo();
			}
		};
		c.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK), undo);
		c.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK), redo);
		// The action object itself is the key that links each input map entry to its action map
		// entry.
		c.getActionMap().put(undo, undo);
		c.getActionMap().put(redo, redo);
	}
}
