/*
 * Holds the tool's settings in one Properties object, loaded from DerbySchemaFrame.PROPERTY_FILE
 * when an instance is created, and builds date, time and timestamp formatters from the stored
 * patterns. Each setter writes its key and then rewrites the whole file through save(), so the
 * file matches the last set call. Getters fall back to built-in defaults when a key is absent.
 */
package jp.telvonix.javadb.tool;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Properties;

import jp.telvonix.javadb.tool.schema.DerbySchemaFrame;

/**
 * ツールの設定です。DerbySchemaFrame.PROPERTY_FILEに保存します。
 */
public class ToolProperties {

	/**
	 * Shared instance that ConnManager reads; it is created when the class is first used, and the
	 * settings file is read at that point.
	 */
	public static ToolProperties instance = new ToolProperties();

	protected Properties prop = new Properties();
	protected SimpleDateFormat dateDF;
	protected SimpleDateFormat timeDF;
	protected SimpleDateFormat timestampDF;

	public ToolProperties() {
		// ファイルが無い場合はデフォルト値のまま
		if (DerbySchemaFrame.PROPERTY_FILE.exists()) {
			// A missing file or a failed read leaves prop empty, so every getter returns its
			// default; the error is only logged.
			try {
				InputStream is = new FileInputStream(DerbySchemaFrame.PROPERTY_FILE);
				try {
					prop.load(is);
				} finally {
					is.close();
				}
			} catch (IOException e) {
				DerbySchemaFrame.log(e);
			}
		}
		// The formatters are built after loading so that they use the stored patterns; an invalid
		// stored pattern makes the SimpleDateFormat constructor throw IllegalArgumentException
		// here.
		dateDF = new SimpleDateFormat(getDateFormat());
		timeDF = new SimpleDateFormat(getTimeFormat());
		timestampDF = new SimpleDateFormat(getTimestampFormat());
	}

	protected void save() {
		try {
			// mkdirs creates the settings folder on the first save, and store then replaces the
			// file contents with all current keys.
			DerbySchemaFrame.PROPERTY_FILE.getParentFile().mkdirs();
			OutputStream os = new FileOutputStream(DerbySchemaFrame.PROPERTY_FILE);
			try {
				prop.store(os, null);
			} finally {
				os.close();
			}
		} catch (IOException e) {
			DerbySchemaFrame.log(e);
		}
	}

	/** @return 接続方法(0=DriverManager, 1=Driver) */
	public int getDriverIndex() {
		// A stored value that is not numeric makes parseInt throw NumberFormatException.
		return Integer.parseInt(prop.getProperty("driver.index", "0"));
	}

	public void setDriverIndex(int n) {
		prop.setProperty("driver.index", Integer.toString(n));
		save();
	}

	/** @return Driverで接続する時のjarファイル */
	public String getDriverJarPath() {
		return prop.getProperty("driver.jar", "");
	}

	public void setDriverJarPath(String path) {
		prop.setProperty("driver.jar", path);
		save();
	}

	public String getDateFormat() {
		return prop.getProperty("format.date", "yyyy-MM-dd");
	}

	public String getTimeFormat() {
		return prop.getProperty("format.time", "HH:mm:ss");
	}

	public String getTimestampFormat() {
		return prop.getProperty("format.timestamp", "yyyy-MM-dd HH:mm:ss.SSS");
	}

	/**
	 * The caller passes both the pattern and a formatter built from it. Only the pattern is
	 * written to the file, and the constructor rebuilds the formatter from it on the next start.
	 */
	public void setDateFormat(String format, SimpleDateFormat df) {
		prop.setProperty("format.date", format);
		dateDF = df;
		save();
	}

	public void setTimeFormat(String format, SimpleDateFormat df) {
		prop.setProperty("format.time", format);
		timeDF = df;
		save();
	}

	public void setTimestampFormat(String format, SimpleDateFormat df) {
		prop.setProperty("format.timestamp", format);
		timestampDF = df;
		save();
	}

	public SimpleDateFormat getDateDF() {
		return dateDF;
	}

	public SimpleDateFormat getTimeDF() {
		return timeDF;
	}

	public SimpleDateFormat getTimestampDF() {
		return timestampDF;
	}
}
