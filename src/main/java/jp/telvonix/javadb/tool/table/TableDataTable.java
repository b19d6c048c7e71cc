/*
 * A sortable, editable grid of one database table's rows, backed by a TableDataModel built from
 * the frame's table name and the column-definition model. The constructor sets up sorting with a
 * DataComparator, drag-and-copy through DataTransferHandler, and a popup menu that holds the
 * add-row and delete-row actions created in initializeKeyAction. Rendering and editing each use
 * one shared component that is reconfigured per cell. getCellEditor titles the editor with the
 * column's name and type from TableDefModel. editCellAt moves focus into the editor's text field
 * when typing starts an edit.
 */
package jp.telvonix.javadb.tool.table;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.EventObject;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableRowSorter;

import jp.telvonix.javadb.tool.data.Data;
import jp.telvonix.javadb.tool.data.DataComparator;
import jp.telvonix.javadb.tool.data.DataTransferHandler;
import jp.telvonix.swing.action.ExAction;
import jp.telvonix.swing.popup.ExPopupMenu;
import jp.telvonix.swing.table.FitHeader;
import jp.telvonix.swing.table.LazyTable;

/**
 * Dataタブのテーブル。
 */
class TableDataTable extends LazyTable {
	private static final long serialVersionUID = -3005534409001275634L;

	private final DerbyTableFrame derbyTableFrame;

	public TableDataTable(DerbyTableFrame derbyTableFrame, TableDefModel defModel) {
		// The model is built before derbyTableFrame is stored, so it gets the table name straight
		// from the frame argument.
		super(new TableDataModel(derbyTableFrame.tableName, defModel));
		this.derbyTableFrame = derbyTableFrame;
		setAutoResizeMode(AUTO_RESIZE_OFF);
		setAutoCreateRowSorter(true);
		// When a key starts an edit, the editor component receives focus; editCellAt below narrows
		// that to the text field.
		setSurrendersFocusOnKeystroke(true);

		setColumnSelectionAllowed(true);
		setRowSelectionAllowed(true);

		// One comparator instance serves every column; the loop covers only the columns present at
		// construction time.
		DataComparator comparator = new DataComparator();
		// The cast holds because setAutoCreateRowSorter(true) installs a TableRowSorter.
		TableRowSorter<?> sorter = (TableRowSorter<?>) getRowSorter();
		for (int i = 0; i < getColumnCount(); i++) {
			sorter.setComparator(i, comparator);
		}

		setTransferHandler(new DataTransferHandler());
		setDragEnabled(true);

		initPopupMenu();
	}

	@Override
	protected JTableHeader createDefaultTableHeader() {
		return new FitHeader(columnModel);
	}

	protected void initPopupMenu() {
		JPopupMenu pmenu = new ExPopupMenu(this) {
			private static final long serialVersionUID = -2109227206743742944L;

			@Override
			protected void addMenus() {
				addCopy();
				addPaste();
				addSeparator();
				addMenuUndo(this);
				addSeparator();
				add(actionAddRow);
				add(actionDelRow);
			}
		};
		setComponentPopupMenu(pmenu);
	}

	@Override
	public TableDataModel getModel() {
		return (TableDataModel) super.getModel();
	}

	/**
	 * A single renderer serves every cell, so changeCellRenderer is given the row and column
	 * before it is returned.
	 */
	private TableCellRenderer renderer = new DerbyGenericRenderer();

	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		changeCellRenderer(row, column, renderer);
		return renderer;
	}

	/**
	 * One editor is reused for every cell; init reloads it with the frame, title and value on each
	 * call.
	 */
	private DerbyGenericEditor editor = new DerbyGenericEditor();

	@Override
	public TableCellEditor getCellEditor(int row, int column) {
		TableDefModel defModel = getModel().defModel;
		// Rows of the definition model are in column-number order, so the model column index
		// selects the matching definition row even after the user reorders columns; for example,
		// if model column 2 is dragged to view position 0, view 0 maps to 2 and row 2's name and
		// type are used.
		int mc = this.convertColumnIndexToModel(column);
		Object colName = defModel.getValueAt(mc, TableDefModel.COLUMN_NAME_POS);
		Object typeName = defModel.getValueAt(mc, TableDefModel.DATA_TYPE_POS);
		// The title is the column name, two spaces, then the data type value.
		String title = colName + "  " + typeName;
		Data data = getValueAt(row, column);
		editor.init(derbyTableFrame, title, data);
		return editor;
	}

	//------------------------------

	/** 行追加 */
	AddRowAction actionAddRow;

	class AddRowAction extends LazyTable.LazyAddAction {
		private static final long serialVersionUID = 5043488366038456901L;

		public AddRowAction() {
			super("レコード追加");
			putAcceleratorKey(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0));
		}
	}

	/** 行削除 */
	DelRowAction actionDelRow;

	class DelRowAction extends LazyTable.LazyDelAction {
		private static final long serialVersionUID = 4302282547895785431L;

		public DelRowAction() {
			super("レコード削除");
			putAcceleratorKey(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
		}
	}

	/** 更新SQL確定 */
	CommitAction actionCommit;

	class CommitAction extends LazyTable.LazyCommitAction {
		private static final long serialVersionUID = -7383171549061127915L;

		public CommitAction() {
			super("更新SQL実行（+コミット）");
			putAcceleratorKey(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK));
		}
	}

	/** 更新キャンセル */
	RollbackAction actionRollback;

	class RollbackAction extends LazyTable.LazyRollbackAction {
		private static final long serialVersionUID = 144586106558152343L;

		public RollbackAction() {
			super("更新キャンセル");
			putAcceleratorKey(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK));
		}
	}

	/** 最新データ再読込 */
	RefreshAction actionRefresh;

	class RefreshAction extends ExAction {
		private static final long serialVersionUID = -6250964767044824777L;

		public RefreshAction() {
			super("データ再読込");
			putAcceleratorKey(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			getModel().refreshData(false);
		}
	}

	/**
	 * Add and delete are only created here and appear in the popup menu; commit, rollback and
	 * refresh are also passed to setKeyAction.
	 */
	@Override
	protected void initializeKeyAction() {
		super.initializeKeyAction();
		this.actionAddRow = new AddRowAction();
		this.actionDelRow = new DelRowAction();
		setKeyAction(this.actionCommit = new CommitAction());
		setKeyAction(this.actionRollback = new RollbackAction());
		setKeyAction(this.actionRefresh = new RefreshAction());
	}

	//------------------------------

	@Override
	public Data getValueAt(int row, int column) {
		// Every cell value is expected to be a Data; any other value fails this cast.
		return (Data) super.getValueAt(row, column);
	}

	/**
	 * Only an edit that actually started and was triggered by a printable key is handled; control
	 * characters such as Enter or Tab leave focus as it is.
	 */
	@Override
	public boolean editCellAt(int row, int column, EventObject e) {
		boolean r = super.editCellAt(row, column, e);
		if (r && e instanceof KeyEvent) {
			KeyEvent ke = (KeyEvent) e;
			char ch = ke.getKeyChar();
			if (!Character.isISOControl(ch)) {
				Component ec = this.getEditorComponent();
				// For a panel editor, only its direct children are searched, and the first
				// JTextField found is used.
				if (ec instanceof JPanel) {
					JPanel p = (JPanel) ec;
					for (int i = 0; i < p.getComponentCount(); i++) {
						Component c = p.getComponent(i);
						if (c instanceof JTextField) {
							ec = c;
							break;
						}
					}
				}
				if (ec instanceof JTextField) {
					JTextField tf = (JTextField) ec;
					// Selecting all the text means further typing replaces the shown value instead
					// of being appended to it.
					tf.selectAll();
					tf.requestFocusInWindow();
				}
			}
		}
		return r;
	}
}
