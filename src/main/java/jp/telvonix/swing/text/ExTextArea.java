/*
 * A JTextArea whose edits go to its own TextUndoManager, which TextManager wires up at
 * construction for Ctrl+Z and Ctrl+Y; clearUndoEdit empties that history.
 */
package jp.telvonix.swing.text;

import javax.swing.JTextArea;

import jp.telvonix.swing.undo.TextUndoManager;

/**
 * undo・redoが出来るテキストエリアです。
 */
public class ExTextArea extends JTextArea {
	private static final long serialVersionUID = -3154620983170574402L;

	protected TextUndoManager undoManager = new TextUndoManager();

	public ExTextArea() {
		new TextManager(undoManager).installTo(this);
	}

	/** undoの履歴を消去します。 */
	public void clearUndoEdit() {
		undoManager.discardAllEdits();
	}
}
