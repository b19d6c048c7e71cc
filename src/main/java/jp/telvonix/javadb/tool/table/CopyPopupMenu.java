/*
 * Popup menu for a component that offers only a copy entry.
 */
package jp.telvonix.javadb.tool.table;

import javax.swing.JComponent;

import jp.telvonix.swing.popup.ExPopupMenu;

public class CopyPopupMenu extends ExPopupMenu {
	private static final long serialVersionUID = -2597642816255100554L;

	public CopyPopupMenu(JComponent c) {
		super(c);
	}

	@Override
	protected void addMenus() {
		addCopy();
	}
}
