/*
 * An UndoManager whose undo and redo first check canUndo or canRedo, so Ctrl+Z on an empty history
 * does nothing instead of throwing.
 */
package jp.telvonix.swing.undo;

import javax.swing.undo.UndoManager;

/**
 * 戻せる編集が無い時のundo・redoでは何もしないUndoManagerです。
 */
public class TextUndoManager extends UndoManager {
	private static final long serialVersionUID = -6102356925818640175L;

	@Override
	public synchronized void undo() {
		if (canUndo()) {
			super.undo();
		}
	}

	@Override
	public synchronized void redo() {
		if (canRedo()) {
			super.redo();
		}
	}
}
