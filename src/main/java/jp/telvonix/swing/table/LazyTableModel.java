package jp.telvonix.swing.table;

import javax.swing.table.TableModel;

/**
 * 行の追加・削除・変更を保留しておき、commit()でまとめて反映するテーブルモデルです。行・列はモデルの位置です。
 */
public interface LazyTableModel extends TableModel {
	/** 指定位置に新しい行を追加します。 */
	void addNewRow(int row);

	/** 指定された行を削除します。 */
	void deleteRows(int[] rows);

	/** 保留している変更を反映します。 */
	void commit();

	/** 保留している変更を破棄します。 */
	void rollback();

	/** @return true=追加された行か、変更されたセル */
	boolean isChanged(int row, int column);
}
