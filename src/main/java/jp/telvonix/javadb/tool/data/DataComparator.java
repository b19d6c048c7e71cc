/*
 * Sorts Data by delegating to compareTo, so values come before keywords and nulls first.
 */
package jp.telvonix.javadb.tool.data;

import java.util.Comparator;

/**
 * データの比較を行うクラスです。
 */
public class DataComparator implements Comparator<Data> {
	/** {@inheritDoc} */
	@Override
	public int compare(Data o1, Data o2) {
		return o1.compareTo(o2);
	}
}
