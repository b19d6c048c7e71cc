/*
 * Button group that reports and sets the selection by position, where a position is the order in
 * which the buttons were added.
 */
package jp.telvonix.swing.radio;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;

/**
 * 選択位置で扱えるボタングループです。
 */
public class ExButtonGroup extends ButtonGroup {
	private static final long serialVersionUID = -1204694873581830921L;

	public ExButtonGroup(AbstractButton... bs) {
		for (AbstractButton b : bs) {
			add(b);
		}
	}

	/**
	 * @return 選択されているボタンの位置。無い場合は-1
	 */
	public int getSelectedIndex() {
		for (int i = 0; i < buttons.size(); i++) {
			if (buttons.get(i).isSelected()) {
				return i;
			}
		}
		return -1;
	}

	/** 指定位置のボタンを選択します。 */
	public void setSelectedIndex(int n) {
		// An out-of-range n throws from the button list; selecting a button through the group
		// deselects the others.
		buttons.get(n).setSelected(true);
	}
}
