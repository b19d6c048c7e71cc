/*
 * Holds one table cell as either a typed value or keyword text, together with the column's
 * declared class. The constructor picks a Converter from the static map by that class.
 * setValue(String, boolean) parses text through the converter unless the text is a keyword, and
 * toString formats it back. compareTo sorts values before keywords, puts null values first, and
 * otherwise defers to the converter. The static block registers converters for String, the numeric
 * wrappers, BigDecimal, the SQL date and time types and Boolean, with Object as the fallback.
 */
package jp.telvonix.javadb.tool.data;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.telvonix.javadb.tool.ToolProperties;

/**
 * テーブルに表示するデータを表すクラスです。
 */
public class Data implements Comparable<Data>, Cloneable {
	/** データのクラス */
	protected Class<?> clazz;
	/** コンバータ */
	protected Converter conv;
	/** データの値 */
	protected Object value;
	/** キーワードかどうか(valueがnullの場合無視する) */
	protected boolean keyword;

	/**
	 * データを作成します。
	 * 
	 * @param clazz
	 *            データの型
	 */
	public Data(Class<?> clazz) {
		this.clazz = clazz;
		// Walks up from the declared class until the map has a converter. For example,
		// java.util.Date is not registered, so the lookup reaches Object and uses the fallback
		// converter.
		for (Class<?> cls = clazz;;) {
			Converter c = map.get(cls);
			if (c != null) {
				this.conv = c;
				break;
			}
			cls = cls.getSuperclass();
			if (cls == null) {
				// Interfaces and primitive classes such as int.class return null from
				// getSuperclass on the first step, so they also get the Object converter.
				this.conv = map.get(Object.class);
				break;
			}
		}
		// Reached only if no Object entry exists in the map.
		if (conv == null) {
			throw new IllegalArgumentException("class=" + clazz);
		}

		// A new instance starts as the keyword text "null", so it displays and sorts as that word
		// rather than as a null value.
		this.value = "null";
		this.keyword = true;
	}

	/**
	 * データを設定します。
	 * 
	 * @param value
	 *            データ
	 */
	public void setValue(Object value) {
		// There is no type check here: a value the converter cannot cast fails later with
		// ClassCastException in toString or compareTo.
		this.value = value;
		keyword = false;
	}

	/**
	 * データを取得します。
	 * 
	 * @return データ。未入力の場合はnull
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * キーワードかどうかを設定します。
	 * 
	 * @param b
	 *            true=キーワード
	 */
	public void setKeyword(boolean b) {
		keyword = b;
	}

	/**
	 * キーワードかどうかを返します。
	 * 
	 * @return true=キーワード
	 */
	public boolean isKeyword() {
		return keyword;
	}

	/**
	 * データを設定します。
	 * 
	 * @param str
	 *            設定する文字列
	 * @param k
	 *            true=キーワードとして
	 * @exception Exception
	 *                変換失敗
	 */
	public void setValue(String str, boolean k) throws Exception {
		// A null string stores a null value whatever k is, and toString then yields an empty
		// string.
		if (str == null) {
			value = null;
		} else {
			if (k) {
				value = str;
			} else {
				// Parsing may throw, for example NumberFormatException for "abc" in an Integer
				// column, or UnsupportedOperationException from the Object converter. Because the
				// throw comes before any assignment, value and keyword keep their old state.
				value = conv.valueOf(str);
			}
		}
		keyword = k;
	}

	/**
	 * データを文字列で返します。
	 * 
	 * @return 文字列
	 */
	@Override
	public String toString() {
		if (value == null) {
			return "";
		}

		// Keyword text is returned as stored and never goes through the converter.
		if (keyword) {
			return (String) value;
		}

		return conv.toString(value);
	}

	/**
	 * データの型を取得します。
	 * 
	 * @return データの型
	 */
	public Class<?> getValueClass() {
		return clazz;
	}

	/** {@inheritDoc} */
	@Override
	public boolean equals(Object obj) {
		// Equality is exactly compareTo == 0, so two keywords with the same text are equal even
		// when their column classes differ.
		if (obj instanceof Data) {
			if (compareTo((Data) obj) == 0) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode() {
		// Mixes the class hash with the value hash, and inverts every bit for keywords.
		int hash = clazz.hashCode();

		if (value != null) {
			hash ^= value.hashCode();
		}
		if (keyword) {
			hash ^= 0xffffffff;
		}

		return hash;
	}

	/**
	 * 比較します。値&lt;キーワードの順で並び、値の中ではnullが先頭になります。
	 * 
	 * @return 負の整数、0、正の整数
	 */
	@Override
	public int compareTo(Data o) {
		// 「値:キーワード」という大小関係

		// 両方とも「キーワード」の場合
		if (keyword && o.keyword) {
			// Keywords order by their text. A keyword with a null value compares as "".
			return toString().compareTo(o.toString());
		}

		// ここまで来た時点で、少なくとも一方が「値」となっている

		// o1が「値」でo2が「キーワード」の場合
		if (!keyword && o.keyword) {
			return -1;
		}

		// o1が「キーワード」でo2が「値」の場合
		if (keyword && !o.keyword) {
			return 1;
		}

		// ここまで来た時点で、o1とo2の両方ともが「値」となっている
		Object v1 = value;
		Object v2 = o.value;
		if (v1 == null) {
			if (v2 == null) {
				return 0;
			} else {
				return -1;
			}
		} else {
			if (v2 == null) {
				return 1;
			} else {
				// For example, Integer 3 against Integer 10 gives a negative result, while the
				// Strings "3" and "10" give a positive one.
				return conv.compare(v1, v2);
			}
		}
	}

	/** JDBCの型→変換クラスのMap */
	static Map<Class<?>, Converter> map = new LinkedHashMap<Class<?>, Converter>();

	static {
		// Lookup is by exact class in the constructor's walk. The Object entry must stay
		// registered because it ends every walk.
		map.put(String.class, new Converter() {
			public String toString(Object obj) {
				return (String) obj;
			}

			public Object valueOf(String s) {
				return s;
			}

			public int compare(Object value1, Object value2) {
				String v1 = (String) value1;
				String v2 = (String) value2;
				return v1.compareTo(v2);
			}
		});
		map.put(Byte.class, new Converter() {
			public String toString(Object obj) {
				Byte i = (Byte) obj;
				return i.toString();
			}

			public Object valueOf(String s) {
				// Byte.valueOf rejects out-of-range text such as "200" with NumberFormatException.
				return Byte.valueOf(s);
			}

			public int compare(Object value1, Object value2) {
				Byte v1 = (Byte) value1;
				Byte v2 = (Byte) value2;
				return v1.compareTo(v2);
			}
		});
		map.put(Short.class, new Converter() {
			public String toString(Object obj) {
				Short i = (Short) obj;
				return i.toString();
			}

			public Object valueOf(String s) {
				return Short.valueOf(s);
			}

			public int compare(Object value1, Object value2) {
				Short v1 = (Short) value1;
				Short v2 = (Short) value2;
				return v1.compareTo(v2);
			}
		});
		map.put(Integer.class, new Converter() {
			public String toString(Object obj) {
				Integer i = (Integer) obj;
				return i.toString();
			}

			public Object valueOf(String s) {
				return Integer.valueOf(s);
			}

			public int compare(Object value1, Object value2) {
				Integer v1 = (Integer) value1;
				Integer v2 = (Integer) value2;
				return v1.compareTo(v2);
			}
		});
		map.put(Long.class, new Converter() {
			public String toString(Object obj) {
				Long i = (Long) obj;
				return i.toString();
			}

			public Object valueOf(String s) {
				return Long.valueOf(s);
			}

			public int compare(Object value1, Object value2) {
				Long v1 = (Long) value1;
				Long v2 = (Long) value2;
				return v1.compareTo(v2);
			}
		});
		map.put(Float.class, new Converter() {
			public String toString(Object obj) {
				Float i = (Float) obj;
				return i.toString();
			}

			public Object valueOf(String s) {
				return Float.valueOf(s);
			}

			public int compare(Object value1, Object value2) {
				Float v1 = (Float) value1;
				Float v2 = (Float) value2;
				return v1.compareTo(v2);
			}
		});
		map.put(Double.class, new Converter() {
			public String toString(Object obj) {
				Double i = (Double) obj;
				return i.toString();
			}

			public Object valueOf(String s) {
				return Double.valueOf(s);
			}

			public int compare(Object value1, Object value2) {
				Double v1 = (Double) value1;
				Double v2 = (Double) value2;
				return v1.compareTo(v2);
			}
		});
		map.put(BigDecimal.class, new Converter() {
			public String toString(Object obj) {
				BigDecimal i = (BigDecimal) obj;
				return i.toString();
			}

			public Object valueOf(String s) {
				// BigDecimal keeps the parsed scale for display, but compareTo ignores scale, so
				// "1.0" and "1.00" compare as 0.
				return new BigDecimal(s);
			}

			public int compare(Object value1, Object value2) {
				BigDecimal v1 = (BigDecimal) value1;
				BigDecimal v2 = (BigDecimal) value2;
				return v1.compareTo(v2);
			}
		});
		// The three SQL date and time types share DateConverter and differ only in the format they
		// fetch on each call and in the type they create from the parsed milliseconds.
		map.put(Date.class, new DateConverter() {
			@Override
			SimpleDateFormat getFormat() {
				return ToolProperties.instance.getDateDF();
			}

			@Override
			protected Object create(long date) {
				return new Date(date);
			}
		});
		map.put(Time.class, new DateConverter() {
			@Override
			SimpleDateFormat getFormat() {
				return ToolProperties.instance.getTimeDF();
			}

			@Override
			protected Object create(long date) {
				return new Time(date);
			}
		});
		map.put(Timestamp.class, new DateConverter() {
			@Override
			SimpleDateFormat getFormat() {
				return ToolProperties.instance.getTimestampDF();
			}

			@Override
			protected Object create(long date) {
				return new Timestamp(date);
			}
		});
		map.put(Boolean.class, new Converter() {
			public String toString(Object obj) {
				Boolean b = (Boolean) obj;
				return b.toString();
			}

			public Object valueOf(String s) throws Exception {
				// Never fails: any text other than "true" in any case becomes false.
				return Boolean.valueOf(s);
			}

			public int compare(Object value1, Object value2) {
				Boolean v1 = (Boolean) value1;
				Boolean v2 = (Boolean) value2;
				return v1.compareTo(v2);
			}
		});
		// The fallback can display any object but can neither parse text nor compare, so
		// unregistered column types accept only keyword strings.
		map.put(Object.class, new Converter() {
			public String toString(Object obj) {
				return obj.toString();
			}

			public Object valueOf(String s) throws Exception {
				throw new UnsupportedOperationException("valueOf(\"" + s + "\")");
			}

			public int compare(Object value1, Object value2) {
				throw new UnsupportedOperationException("compare(" + value1 + ", " + value2 + ")");
			}
		});
	}

	@Override
	protected Data clone() throws CloneNotSupportedException {
		// Shallow copy: the clone shares the value object and the converter with the original.
		return (Data) super.clone();
	}

	/**
	 * データの変換に使用するインターフェイスです。
	 */
	interface Converter {
		/**
		 * この型のオブジェクトを、SQLで使用する文字列に変換します。
		 * 
		 * @return 文字列
		 */
		public String toString(Object obj);

		/**
		 * 文字列からこの型のオブジェクトを作成します。
		 * 
		 * @param s
		 *            文字列
		 * @return この型のオブジェクト
		 * @exception Exception
		 *                変換失敗
		 */
		public Object valueOf(String s) throws Exception;

		/**
		 * この型の比較を行います。
		 * 
		 * @return この型で比較して、大小関係にある場合は負の整数、正の整数。同じ場合は0。
		 */
		public int compare(Object value1, Object value2);
	}
}
