/*
 * Provides a modal settings dialog for the driver connection method, the driver jar path and the
 * Date, Time and Timestamp display patterns. The static DialogAction creates a single shared
 * instance on first use, then on every open calls initData to reload the controls from
 * ToolProperties.instance before showing it. OK checks all three patterns by formatting and
 * re-parsing the current time, marks failing fields red, and writes every setting back only when
 * all three pass. OK and Cancel hide the dialog through the static dialog field.
 */
package jp.telvonix.javadb.tool.schema;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;

import jp.telvonix.javadb.tool.ToolProperties;
import jp.telvonix.swing.radio.ExButtonGroup;
import jp.telvonix.swing.text.ExTextField;
import jp.telvonix.swing.text.VisibleCaret;

/**
 * 設定ダイアログです。
 *
 */
public class SettingDialog extends JDialog {
	private static final long serialVersionUID = 1449448198031081580L;

	public SettingDialog() {
		// Casting null to Dialog selects the owner-Dialog constructor, and true makes the dialog
		// modal, so setVisible(true) in DialogAction blocks until OK or Cancel hides it.
		super((Dialog) null, true);
	}

	/**
	 * Must run once before the dialog is first shown; pack fixes the preferred height, then only
	 * the width is forced to 480.
	 */
	public void init() {
		setTitle("設定");

		initPane(getContentPane());
		pack();

		Dimension sz = getSize();
		sz.width = 480;
		setSize(sz);

		setLocationRelativeTo(null);
	}

	protected ExTextField jarPath = new ExTextField();
	ExButtonGroup driverGroup;
	protected ExTextField formatDate = new ExTextField();
	protected ExTextField formatTime = new ExTextField();
	protected ExTextField formatTimestamp = new ExTextField();
	/**
	 * Captured from a fresh field at construction so backgrounds turned red by a failed check can
	 * be reset later.
	 */
	protected Color defaultBackground = formatDate.getBackground();

	private void initPane(Container container) {
		JPanel p1 = new JPanel();
		container.add(p1);

		GroupLayout layout = new GroupLayout(p1);
		p1.setLayout(layout);
		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(true);

		JTextField file1 = new ExTextField(DerbySchemaFrame.PROPERTY_FILE.toString());
		JTextField file2 = new ExTextField(DerbySchemaFrame.DBLIST_FILE.toString());
		file1.setEditable(false);
		file2.setEditable(false);
		file1.setCaret(new VisibleCaret(file1.getCaret().getBlinkRate()));
		file2.setCaret(new VisibleCaret(file2.getCaret().getBlinkRate()));

		JRadioButton r1 = new JRadioButton("DriverManager");
		JRadioButton r2 = new JRadioButton("Driver");
		driverGroup = new ExButtonGroup(r1, r2);
		jarPath.setToolTipText("<html>このパスを変えた場合、当ツールを再起動しないと、<br>既に開いていたDBの再接続は出来ない。<br>URLClassLoaderを使ってjarファイルを読み込み直しているのだが、<br>closeしていても、何故か接続中扱いになってしまう。</html>");
		JTextField classPath = new ExTextField(System.getProperty("java.class.path"));
		classPath.setEditable(false);
		classPath.setCaret(new VisibleCaret(classPath.getCaret().getBlinkRate()));

		// Each row is a label/field pair and null leaves an empty cell; every row must be as long
		// as row 0, because the column count is read from it.
		JComponent[][] compos = {//
				{ new JLabel("設定ファイルの場所"), file1 }, //
				{ null, file2 }, //
				{ new JLabel("接続方法"), null }, //
				{ r1, classPath }, //
				{ r2, jarPath }, //
				{ new JLabel("Dateの書式"), formatDate }, //
				{ new JLabel("Timeの書式"), formatTime }, //
				{ new JLabel("Timestampの書式"), formatTimestamp }, //
		};
		int ny = compos.length;
		int nx = compos[0].length;

		// setHorizontalGroup
		GroupLayout.SequentialGroup hg = layout.createSequentialGroup();
		// One parallel group per column, so each column is as wide as its widest component; null
		// cells are skipped.
		for (int x = 0; x < nx; x++) {
			GroupLayout.ParallelGroup pg = layout.createParallelGroup();
			for (int y = 0; y < ny; y++) {
				JComponent c = compos[y][x];
				if (c != null) {
					pg.addComponent(c);
				}
			}
			hg.addGroup(pg);
		}
		layout.setHorizontalGroup(hg);

		// setVerticalGroup
		GroupLayout.SequentialGroup vg = layout.createSequentialGroup();
		// One baseline-aligned group per row, so each label lines up with the text in its field.
		for (int y = 0; y < ny; y++) {
			GroupLayout.ParallelGroup pg = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
			for (int x = 0; x < nx; x++) {
				JComponent c = compos[y][x];
				if (c != null) {
					pg.addComponent(c);
				}
			}
			vg.addGroup(pg);
		}
		layout.setVerticalGroup(vg);

		// 下段
		JPanel p2 = new JPanel(new FlowLayout());
		JButton b1 = new JButton(new OkAction());
		JButton b2 = new JButton(new CancelAction());
		// Gives both buttons the wider preferred width, e.g. widths of 60 and 80 both become 80.
		Dimension sz1 = b1.getPreferredSize();
		Dimension sz2 = b2.getPreferredSize();
		int w = Math.max(sz1.width, sz2.width);
		sz1.width = w;
		sz2.width = w;
		b1.setPreferredSize(sz1);
		b2.setPreferredSize(sz2);
		p2.add(b1);
		p2.add(b2);
		container.add(p2, BorderLayout.SOUTH);
	}

	/**
	 * Runs on every open, so unsaved edits and red marks left by a cancelled session are
	 * discarded. The undo history is cleared after setting the text, so undo cannot bring back
	 * that earlier text.
	 */
	private void initData() {
		ToolProperties prop = ToolProperties.instance;

		int n = prop.getDriverIndex();
		driverGroup.setSelectedIndex(n);

		jarPath.setText(prop.getDriverJarPath());

		formatDate.setText(prop.getDateFormat());
		formatTime.setText(prop.getTimeFormat());
		formatTimestamp.setText(prop.getTimestampFormat());
		formatDate.setBackground(defaultBackground);
		formatTime.setBackground(defaultBackground);
		formatTimestamp.setBackground(defaultBackground);

		formatDate.clearUndoEdit();
		formatTime.clearUndoEdit();
		formatTimestamp.clearUndoEdit();
	}

	/**
	 * Shared action for menus or buttons that open the dialog, with S as its mnemonic.
	 */
	public static DialogAction action = new DialogAction();

	static class DialogAction extends AbstractAction {
		private static final long serialVersionUID = -4420256854766151906L;

		public DialogAction() {
			super("設定(S)");
			putValue(MNEMONIC_KEY, KeyEvent.VK_S);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The dialog is built and laid out only once; later opens reuse it and only refresh
			// its data.
			if (dialog == null) {
				dialog = new SettingDialog();
				dialog.init();
			}
			dialog.initData();
			dialog.setVisible(true);
		}
	}

	/**
	 * OkAction and CancelAction hide the dialog through this field, which refers to the instance
	 * created by DialogAction.
	 */
	private static SettingDialog dialog = null;

	class OkAction extends AbstractAction {
		private static final long serialVersionUID = -6534404016447652655L;

		public OkAction() {
			initAction(this, "ok");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// All three patterns are checked before returning, so every invalid field turns red at
			// once, not just the first.
			boolean err = false;
			SimpleDateFormat dateDF = checkFormat(formatDate, new Date(System.currentTimeMillis()));
			if (dateDF == null) {
				err = true;
			}
			SimpleDateFormat timeDF = checkFormat(formatTime, new Time(System.currentTimeMillis()));
			if (timeDF == null) {
				err = true;
			}
			SimpleDateFormat tstampDF = checkFormat(formatTimestamp, new Timestamp(System.currentTimeMillis()));
			if (tstampDF == null) {
				err = true;
			}

			if (err) {
				return;
			}

			// Reached only when all three formatters are non-null; the parsed formatters are
			// stored together with their pattern text.
			ToolProperties prop = ToolProperties.instance;
			prop.setDriverIndex(driverGroup.getSelectedIndex());
			prop.setDriverJarPath(jarPath.getText());
			prop.setDateFormat(formatDate.getText(), dateDF);
			prop.setTimeFormat(formatTime.getText(), timeDF);
			prop.setTimestampFormat(formatTimestamp.getText(), tstampDF);

			dialog.setVisible(false);
		}

		/**
		 * Builds a formatter from the field text, formats the given value and parses the result
		 * back. Any exception marks the field red and yields null; otherwise the background is
		 * restored. For example, "yyyy/MM/dd" passes, while "yyyy-qq" makes the SimpleDateFormat
		 * constructor throw IllegalArgumentException because q is not a pattern letter.
		 */
		SimpleDateFormat checkFormat(JTextField field, java.util.Date date) {
			String format = field.getText();
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(format);
				String s = sdf.format(date);
				sdf.parse(s);
				field.setBackground(defaultBackground);
				return sdf;
			} catch (Exception e) {
				field.setBackground(Color.RED);
				return null;
			}
		}
	}

	class CancelAction extends AbstractAction {
		private static final long serialVersionUID = -1548494778189717715L;

		public CancelAction() {
			initAction(this, "cancel");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			dialog.setVisible(false);
		}
	}

	/**
	 * Reads the button label and mnemonic from the look-and-feel's OptionPane keys, e.g. key "ok"
	 * reads "OptionPane.okButtonText". The mnemonic is stored as a numeric string; a missing value
	 * or 0 leaves no mnemonic set.
	 */
	public static void initAction(Action action, String key) {
		String text = UIManager.getString("OptionPane." + key + "ButtonText");
		action.putValue(Action.NAME, text);

		String num = UIManager.getString("OptionPane." + key + "ButtonMnemonic");
		if (num != null) {
			int n = Integer.parseInt(num);
			if (n != 0) {
				action.putValue(Action.MNEMONIC_KEY, n);
			}
		}
	}

}
