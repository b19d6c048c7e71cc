/*
 * A JTextField with its own TextUndoManager, which TextManager installs in each constructor so
 * Ctrl+Z and Ctrl+Y undo and redo.
 */
package jp.telvonix.swing.text;

import javax.swing.JTextField;

import jp.telvonix.swing.undo.TextUndoManager;

/**
 * undo・redoが出来るテキストフィールドです。
 */
public class ExTextField extends JTextField {
	private static final long serialVersionUID = 4937802291606528730L;

	protected TextUndoManager undoManager = new TextUndoManager();

	public ExTextField() {
		new TextManager(undoManager).installTo(this);
	}

	public ExTextField(String text) {
		super(text);
		// Installed after super(text), so the initial text is already set before recording starts
		// and cannot be undone.
		new TextManager(undoManager).installTo(this);
	}

	/** undoの履歴を消去します。 */
	public void clearUndoEdit() {
		undoManager.discardAllEdits();
	}
}
