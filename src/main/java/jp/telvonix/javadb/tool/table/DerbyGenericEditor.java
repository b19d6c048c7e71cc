/*
 * Table cell editor for Data values that shows a panel holding either a text field or, for a
 * non-keyword Boolean, a checkbox, followed by a "…" button. getTableCellEditorComponent loads the
 * Data into the keyword, dataClass and check fields, then changePanel places the matching
 * component. The button opens a shared DerbyDataDialog, which writes back into these same fields
 * and calls changePanel. stopCellEditing builds a new Data from the input; if the conversion
 * fails, it logs the error, gives the component a red border and keeps editing.
 */
package jp.telvonix.javadb.tool.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

import jp.telvonix.javadb.tool.data.Data;
import jp.telvonix.javadb.tool.schema.DerbySchemaFrame;
import jp.telvonix.swing.text.ExTextField;

/**
 * カスタムエディタ
 * <p>
 * boolean値(keyword=false)ならチェックボックス、それ以外はテキストで編集する。いずれも横に「…」ボタンが出る。
 * <p>
 * 「…」ボタンを押すとカスタムダイアログを開く。
 * 
 */
public class DerbyGenericEditor extends DefaultCellEditor {
	private static final long serialVersionUID = 1L;

	/**
	 * The panel is what the table displays; text is the text field created by the superclass
	 * constructor.
	 */
	protected JPanel panel;
	protected ExTextField text;
	protected JCheckBox check = new JCheckBox();
	protected Data data;
	protected boolean keyword;
	protected Class<?> dataClass;
	protected JFrame owner;
	protected String title;
	/**
	 * Set only by the dialog's OK and reset at the start of each edit.
	 */
	protected boolean dialoged;
	private DerbyDataDialog dialog;

	public DerbyGenericEditor() {
		super(new ExTextField());

		panel = new JPanel() {
			private static final long serialVersionUID = 1965725150120993841L;

			// JTableのsurrendersFocusOnKeystrokeとrequestFocus
			@Override
			public void requestFocus() {
				// JTable calls requestFocus on the editor component it receives (the panel), so
				// focus is passed to the text field or checkbox.
				DerbyGenericEditor.this.getComponent().requestFocus();
			}

			@Override
			protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
				// Handles a key typed on the table that starts editing. The text field's contents
				// are replaced by that single character, while the checkbox toggles only on a
				// space; the key is consumed in every case.
				if (e.getID() == KeyEvent.KEY_TYPED && JTable.class.isInstance(e.getSource())) {
					JComponent c = DerbyGenericEditor.this.getComponent();
					if (c == text) {
						// 入力された文字をテキストに設定する
						text.setText(Character.toString(e.getKeyChar()));
					} else if (e.getKeyChar() == ' ') {
						check.setSelected(!check.isSelected());
					}
					return true;
				}
				return super.processKeyBinding(ks, e, condition, pressed);
			}
		};
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

		text = (ExTextField) super.getComponent();
		JButton button = new JButton(new ButtonAction());
		// Zero side margins keep the button narrow. The maximum width Short.MAX_VALUE lets the
		// text field or checkbox take the remaining BoxLayout width, capped at the button's
		// height.
		Insets is = button.getMargin();
		is.right = 0;
		is.left = 0;
		button.setMargin(is);
		Dimension sz = button.getMaximumSize();
		sz.width = Short.MAX_VALUE;
		text.setMaximumSize(sz);
		check.setMaximumSize(sz);
		check.setHorizontalAlignment(SwingConstants.CENTER);
		panel.add(text);
		panel.add(button);
	}

	@Override
	public JComponent getComponent() {
		// Before any cell has been loaded, the superclass's text field is returned; afterwards
		// this follows the same rule as getEditComponent.
		if (data == null) {
			return (JComponent) super.getComponent();
		}
		if (keyword == false && Boolean.class.isAssignableFrom(dataClass)) {
			return check;
		} else {
			return text;
		}
	}

	/**
	 * Stores the owner and title for the dialog. Keyword or non-Boolean cells need a double click
	 * to start editing, while a plain Boolean cell starts on a single click.
	 */
	public void init(JFrame owner, String title, Data data) {
		this.owner = owner;
		this.title = title;

		Class<?> cls = data.getValueClass();
		if (data.isKeyword() || !Boolean.class.isAssignableFrom(cls)) {
			// キーワードやboolean以外はダブルクリックで編集開始
			setClickCountToStart(2);
		} else {
			// クリックで編集開始
			setClickCountToStart(1);
		}
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		// value must be a Data instance, otherwise the cast throws ClassCastException.
		this.data = (Data) value;
		this.dataClass = data.getValueClass();
		this.keyword = data.isKeyword();
		dialoged = false;
		check.setBackground(table.getBackground());
		if (Boolean.class.isAssignableFrom(dataClass)) {
			// A keyword cell in a Boolean column starts with the box cleared; otherwise the box
			// shows the stored Boolean.
			if (keyword) {
				check.setSelected(false);
			} else {
				Boolean b = (Boolean) data.getValue();
				check.setSelected(b);
			}
		}
		// Resetting the borders to black removes any red border left by a failed stopCellEditing.
		text.setBorder(new LineBorder(Color.black));
		check.setBorder(new LineBorder(Color.black));
		// The superclass sets the text field from the value's toString. The undo history is
		// cleared afterwards, so undo cannot go back to the previous cell's text.
		super.getTableCellEditorComponent(table, data, isSelected, row, column);
		changePanel();
		text.clearUndoEdit();
		if (dialog != null) {
			dialog.clearUndoEdit();
		}
		return panel;
	}

	public void changePanel() {
		JComponent c = getEditComponent(text, check);
		// Removes both candidates and inserts the chosen one at index 0, so it stays to the left
		// of the "…" button.
		panel.remove(text);
		panel.remove(check);
		panel.add(c, 0);
	}

	public JComponent getEditComponent(JTextField text, JCheckBox check) {
		// Number columns are right-aligned; all others are left-aligned.
		if (Number.class.isAssignableFrom(dataClass)) {
			text.setHorizontalAlignment(SwingConstants.RIGHT);
		} else {
			text.setHorizontalAlignment(SwingConstants.LEFT);
		}
		JComponent c;
		if (keyword == false && Boolean.class.isAssignableFrom(dataClass)) {
			c = check;
		} else {
			c = text;
		}
		return c;
	}

	@Override
	public boolean stopCellEditing() {
		Data n = new Data(data.getValueClass());
		JComponent c = getComponent();
		// The text path is used for keywords and non-Boolean cells; a plain Boolean cell reads the
		// checkbox instead.
		if (keyword || c == text) {
			String str = text.getText();
			// Text typed directly into a cell that held the keyword null counts as a literal
			// unless it is null or default, ignoring case. For example, typing 42 gives keyword
			// false with value "42", while typing DEFAULT keeps the keyword.
			if (data.isKeyword() && "null".equals(data.getValue()) && !dialoged) {
				// 元がnullで、null・default以外が直接入力された場合は値として扱う
				if (!"null".equalsIgnoreCase(str) && !"default".equalsIgnoreCase(str)) {
					keyword = false;
				}
			}

			try {
				n.setValue(str, keyword);
			} catch (Exception e) {
				DerbySchemaFrame.log("DerbyGenericEditor#stopCellEditing(): " + dataClass + "\n", Color.RED);
				DerbySchemaFrame.log(e);
				c.setBorder(new LineBorder(Color.red));
				// Returning false keeps the editor open so the user can correct the red-bordered
				// input.
				return false;
			}
		} else {
			n.setValue(Boolean.valueOf(check.isSelected()));
		}
		// Replacing data makes getCellEditorValue return the new value once the superclass ends
		// editing.
		this.data = n;
		return super.stopCellEditing();
	}

	@Override
	public Object getCellEditorValue() {
		return data;
	}

	class ButtonAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public ButtonAction() {
			super("…");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// One dialog per editor, created lazily; init refreshes it from the current fields
			// before each showing.
			if (dialog == null) {
				dialog = new DerbyDataDialog(owner);
			}
			dialog.init(title, DerbyGenericEditor.this);
			dialog.setVisible(true);
		}
	}
}
