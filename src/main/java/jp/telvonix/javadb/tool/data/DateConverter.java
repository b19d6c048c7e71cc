/*
 * Shared Converter for date and time types. Subclasses supply the format and a factory from epoch
 * milliseconds. Parsing goes through both, and comparison uses java.util.Date ordering.
 */
package jp.telvonix.javadb.tool.data;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日時型を変換するクラスです。
 */
abstract class DateConverter implements Data.Converter {
	abstract SimpleDateFormat getFormat();

	public String toString(Object obj) {
		SimpleDateFormat f = getFormat();
		Date d = (Date) obj;
		return f.format(d);
	}

	public Object valueOf(String s) throws Exception {
		SimpleDateFormat f = getFormat();
		// Text the format cannot read throws ParseException.
		Date d = f.parse(s);
		return create(d.getTime());
	}

	protected abstract Object create(long date);

	public int compare(Object value1, Object value2) {
		Date v1 = (Date) value1;
		Date v2 = (Date) value2;
		return v1.compareTo(v2);
	}
}
