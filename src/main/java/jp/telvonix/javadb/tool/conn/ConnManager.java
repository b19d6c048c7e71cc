/*
 * Keeps the single JDBC connection in static fields. connect() rolls back and closes any previous
 * connection, then opens a new one either through DriverManager or through a Driver that
 * ServiceLoader finds in the jar set in ToolProperties. Auto-commit is turned off, so changes wait
 * for an explicit commit.
 */
package jp.telvonix.javadb.tool.conn;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.ServiceLoader;

import jp.telvonix.javadb.tool.ToolProperties;

/**
 * DBへの接続を管理します。接続は1つで、自動コミットはしません。
 */
public class ConnManager {

	protected static Connection conn;
	/** Driverで接続する時のクラスローダーと、そのjarファイル */
	protected static ClassLoader loader;
	protected static String loaderPath;

	public static Connection getConnection() {
		return conn;
	}

	/**
	 * 前の接続を閉じてから、設定の接続方法で接続します。
	 */
	public static void connect(String url) throws SQLException, MalformedURLException {
		if (conn != null) {
			Connection c = conn;
			// conn is cleared before the rollback and close, so if either throws, getConnection()
			// returns null rather than the old connection.
			conn = null;
			// 自動コミットしないので、実行中のトランザクションを終わらせてから閉じる
			c.rollback();
			c.close();
		}

		ToolProperties prop = ToolProperties.instance;
		Connection c;
		if (prop.getDriverIndex() == 0) {
			c = DriverManager.getConnection(url);
		} else {
			// jarファイルが変わった時だけ読み込み直す
			String path = prop.getDriverJarPath();
			if (!path.equals(loaderPath)) {
				// The parent is the platform class loader, so the Driver search sees the jar and
				// platform classes but not the application classpath.
				loader = new URLClassLoader(new URL[] { new File(path).toURI().toURL() }, ClassLoader.getPlatformClassLoader());
				loaderPath = path;
			}
			c = null;
			// The first driver whose acceptsURL returns true is used; if none matches, c stays
			// null and the exception below is thrown.
			for (Driver driver : ServiceLoader.load(Driver.class, loader)) {
				if (driver.acceptsURL(url)) {
					c = driver.connect(url, new Properties());
					break;
				}
			}
			if (c == null) {
				throw new SQLException("No suitable driver found in " + path + " for " + url);
			}
		}
		// If opening fails, conn stays null, because the old connection was already dropped above.
		c.setAutoCommit(false);
		conn = c;
	}
}
