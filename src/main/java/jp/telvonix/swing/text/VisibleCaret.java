/*
 * A caret that also becomes visible on focus in an enabled but read-only text component, so text
 * can be selected and copied.
 */
package jp.telvonix.swing.text;

import java.awt.event.FocusEvent;

import javax.swing.text.DefaultCaret;

/**
 * 編集不可のテキストでも表示されるキャレットです。文字列を選択してコピーできます。
 */
public class VisibleCaret extends DefaultCaret {
	private static final long serialVersionUID = -5528405101657616426L;

	public VisibleCaret(int blinkRate) {
		setBlinkRate(blinkRate);
	}

	@Override
	public void focusGained(FocusEvent e) {
		super.focusGained(e);
		// DefaultCaret shows itself on focus only in an editable component; a disabled component
		// still gets no caret here.
		if (getComponent().isEnabled()) {
			setVisible(true);
		}
	}
}
