/*
 * Base for Swing actions created from a display name, with helpers that store a mnemonic, an
 * accelerator or a displayed mnemonic index under the standard Action keys; subclasses provide
 * actionPerformed.
 */
package jp.telvonix.swing.action;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

/**
 * 名前・ニーモニック・アクセラレータを設定しやすくしたアクションです。
 */
public abstract class ExAction extends AbstractAction {
	private static final long serialVersionUID = 2745903164250862331L;

	public ExAction(String name) {
		super(name);
	}

	/** ニーモニックを設定します。 */
	public void putMnemonicKey(int key) {
		// The int is autoboxed to the Integer that Swing reads for MNEMONIC_KEY.
		putValue(MNEMONIC_KEY, key);
	}

	/** アクセラレータを設定します。 */
	public void putAcceleratorKey(KeyStroke ks) {
		putValue(ACCELERATOR_KEY, ks);
	}

	/** ニーモニックを表示する文字の位置を設定します。 */
	public void putMnemonicIndexKey(int index) {
		putValue(DISPLAYED_MNEMONIC_INDEX_KEY, index);
	}
}
