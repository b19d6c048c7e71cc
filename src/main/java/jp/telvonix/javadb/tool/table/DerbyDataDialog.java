/*
 * Modal dialog opened from DerbyGenericEditor's "…" button that chooses how a cell value is given:
 * a literal value, null, default or a free expression. Each call to init copies the editor's text,
 * checkbox and keyword state into the controls and rebuilds the layout. OK writes the choice back
 * into the editor's fields and has the editor swap its visible component. One dialog instance is
 * reused across edits.
 */
package jp.telvonix.javadb.tool.table;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

import jp.telvonix.swing.radio.ExButtonGroup;
import jp.telvonix.swing.text.ExTextArea;

public class DerbyDataDialog extends JDialog {
	private static final long serialVersionUID = -6722320800593179381L;

	/**
	 * r1 means a literal value, r2 and r3 stand for the fixed keywords, and r4 takes an expression
	 * typed into t4.
	 */
	private JRadioButton r1 = new JRadioButton("値");
	private JRadioButton r2 = new JRadioButton("null");
	private JRadioButton r3 = new JRadioButton("default");
	private JRadioButton r4 = new JRadioButton("組込関数");
	/**
	 * t1 holds literal text and t4 the expression; h1 takes t1's place for Boolean columns.
	 */
	private ExTextArea t1 = new ExTextArea();
	private ExTextArea t4 = new ExTextArea();
	private JCheckBox h1 = new JCheckBox();
	private JScrollPane st1;
	private JScrollPane st4;
	/**
	 * Created once with the dialog and re-added to a fresh panel on each init.
	 */
	private JButton b1 = new JButton(new OkAction());
	private JButton b2 = new JButton(new CancelAction());
	private boolean minimumInited = false;
	private DerbyGenericEditor editor;

	public DerbyDataDialog(JFrame owner) {
		super(owner, true);

		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

		r1.setToolTipText("<html>テーブルに入れる値を直接指定する<br>JDBCにおいてはPreparedStatementの「?」を使って入れられる。</html>");
		r2.setToolTipText("null（組込関数で「null」と入力するのと同じ）");
		r3.setToolTipText("default（組込関数で「default」と入力するのと同じ）");
		r4.setToolTipText("<html>テーブルに入れる式を指定する<br>例：current_date()<br>JDBCにおいて直接その式をSQL上に入れる。</html>");
		// The group is not stored; it exists only to keep the four choices mutually exclusive.
		new ExButtonGroup(r1, r2, r3, r4);

		// Starting size only; init later sets a minimum size from the laid-out content.
		setSize(240, 176);
		setLocationRelativeTo(owner);

		t1.setLineWrap(true);
		st1 = new JScrollPane(t1);

		t4.setLineWrap(true);
		st4 = new JScrollPane(t4);
	}

	public void init(String title, DerbyGenericEditor editor) {
		setTitle(title);
		this.editor = editor;

		// The content is rebuilt on every init, because the second column holds either the
		// checkbox or the text area depending on the current editor's dataClass.
		Container c = getContentPane();
		c.removeAll();

		JPanel p1 = new JPanel();
		GroupLayout layout = new GroupLayout(p1);
		p1.setLayout(layout);
		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(true);

		// 2列目設定
		JComponent c1;
		if (Boolean.class.isAssignableFrom(editor.dataClass)) {
			c1 = h1;
		} else {
			c1 = st1;
		}

		// データの同期
		String text = editor.text.getText();
		t1.setText(text);
		t4.setText(text);
		h1.setSelected(editor.check.isSelected());
		// A keyword cell maps text "null" (or null) to r2, "default" to r3 and anything else to
		// r4, e.g. "current_date()" selects r4. A non-keyword cell selects r1.
		if (editor.keyword) {
			if (text == null || "null".equals(text)) {
				r2.setSelected(true);
			} else if ("default".equals(text)) {
				r3.setSelected(true);
			} else {
				r4.setSelected(true);
			}
		} else {
			r1.setSelected(true);
		}

		// setHorizontalGroup
		GroupLayout.SequentialGroup hg = layout.createSequentialGroup();
		// Two columns: the radio buttons, and the inputs, where c1 and st4 share a width.
		GroupLayout.ParallelGroup pg = layout.createParallelGroup().addComponent(r1).addComponent(r2).addComponent(r3).addComponent(r4);
		hg.addGroup(pg);
		pg = layout.createParallelGroup().addComponent(c1).addComponent(st4);
		hg.addGroup(pg);

		layout.setHorizontalGroup(hg);

		// setVerticalGroup
		GroupLayout.SequentialGroup vg = layout.createSequentialGroup();
		// Rows: r1 with c1, then r2 and r3 alone, then r4 with st4.
		GroupLayout.ParallelGroup pg1 = layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(r1).addComponent(c1);
		vg.addGroup(pg1);
		pg1 = layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(r2);
		vg.addGroup(pg1);
		pg1 = layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(r3);
		vg.addGroup(pg1);
		pg1 = layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(r4).addComponent(st4);
		vg.addGroup(pg1);
		layout.setVerticalGroup(vg);

		// 下段
		JPanel p2 = new JPanel(new FlowLayout());
		p2.add(b1);
		p2.add(b2);

		c.add(p1, BorderLayout.CENTER);
		c.add(p2, BorderLayout.PAGE_END);

		// The minimum size is set only on the first init, from the preferred size plus a 32x24
		// margin, and is not changed by later inits.
		if (minimumInited == false) {
			Dimension sz = c.getPreferredSize();
			sz.width += 32;
			sz.height += 24;
			setMinimumSize(sz);
			minimumInited = true;
		}
	}

	/**
	 * this.keywordとtext.getText()の関係が変わるので、これを実行する。
	 */
	public void clearUndoEdit() {
		// Emptying both areas before clearing the undo history keeps undo from restoring text from
		// a previous cell; the editor calls this each time editing starts.
		t1.setText("");
		t4.setText("");

		t1.clearUndoEdit();
		t4.clearUndoEdit();
	}

	class OkAction extends AbstractAction {
		private static final long serialVersionUID = -6277088356532374065L;

		public OkAction() {
			super("OK");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			setVisible(false);

			// Only the value choice copies the checkbox and clears keyword. The other choices
			// store "null", "default" or the expression text and set keyword.
			if (r1.isSelected()) {
				editor.text.setText(t1.getText());
				editor.check.setSelected(h1.isSelected());
				editor.keyword = false;
			} else {
				String text;
				if (r2.isSelected()) {
					text = "null";
				} else if (r3.isSelected()) {
					text = "default";
				} else {
					text = t4.getText();
				}
				editor.text.setText(text);
				editor.keyword = true;
			}
			// Setting dialoged stops stopCellEditing from reinterpreting the text. changePanel may
			// swap the child component, so the panel is revalidated and repainted.
			editor.dialoged = true;
			editor.changePanel();
			editor.panel.revalidate();
			editor.panel.repaint();
		}
	}

	class CancelAction extends AbstractAction {
		private static final long serialVersionUID = 1413924099161740759L;

		public CancelAction() {
			super("cancel");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			setVisible(false);
		}
	}
}
