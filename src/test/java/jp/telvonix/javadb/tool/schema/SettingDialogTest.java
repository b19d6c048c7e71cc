/*
 * Tests the settings dialog. The dialog is opened, its format and driver fields are edited, and OK
 * or Cancel is pressed. ToolProperties, the saved property file and the way Data parses and prints
 * dates are then checked. After each test, restore puts the driver and the three formats back to
 * their defaults on the event dispatch thread.
 */
package jp.telvonix.javadb.tool.schema;

import static jp.telvonix.javadb.tool.schema.TestUtil.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import jp.telvonix.javadb.tool.ToolProperties;
import jp.telvonix.javadb.tool.conn.ConnManager;
import jp.telvonix.javadb.tool.data.Data;

public class SettingDialogTest {

	@After
	public void restore() {
		edt(new Runnable() {
			public void run() {
				ToolProperties p = ToolProperties.instance;
				p.setDriverIndex(0);
				p.setDriverJarPath("");
				p.setDateFormat("yyyy-MM-dd", new SimpleDateFormat("yyyy-MM-dd"));
				p.setTimeFormat("HH:mm:ss", new SimpleDateFormat("HH:mm:ss"));
				p.setTimestampFormat("yyyy-MM-dd HH:mm:ss.SSS", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"));
			}
		});
	}

	static SettingDialog open() throws Exception {
		// invokeLater does not wait for the action, so the dialog is found by polling the window
		// list below.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				SettingDialog.action.actionPerformed(null);
			}
		});
		// Polls up to 200 times at 50 ms, about 10 seconds, before failing.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof SettingDialog && w.isShowing()) {
					return (SettingDialog) w;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog");
	}

	/** Fires the action of the dialog's button of that class. */
	static void press(final Container c, final Class<?> action) {
		edt(new Runnable() {
			public void run() {
				fire(c, action);
			}
		});
	}

	/**
	 * Searches nested containers depth-first and fires every match; a matching button's own
	 * children are not searched.
	 */
	static void fire(Container c, Class<?> action) {
		for (Component b : c.getComponents()) {
			if (b instanceof AbstractButton && action.isInstance(((AbstractButton) b).getAction())) {
				((AbstractButton) b).getAction().actionPerformed(null);
			} else if (b instanceof Container) {
				fire((Container) b, action);
			}
		}
	}

	@Test
	public void okSavesDateFormat() throws Exception {
		final SettingDialog d = open();
		edt(new Runnable() {
			public void run() {
				d.formatDate.setText("yyyy/MM/dd");
			}
		});
		press(d, SettingDialog.OkAction.class);
		assertFalse(d.isShowing());
		// A new Data of class Date prints with the new pattern, so OK applied it to the shared
		// format.
		Data data = new Data(Date.class);
		data.setValue(Date.valueOf("2024-03-05"));
		assertEquals("2024/03/05", data.toString());
		// false marks the text as a value rather than a keyword, so it is parsed with the same
		// pattern.
		data.setValue("2024/03/05", false);
		assertEquals(Date.valueOf("2024-03-05"), data.getValue());
		Properties p = new Properties();
		p.load(new FileInputStream(DerbySchemaFrame.PROPERTY_FILE));
		// Checks the value only, so the test does not depend on the property key's name.
		assertTrue(p.containsValue("yyyy/MM/dd"));
		// A newly built ToolProperties reports the saved pattern too.
		assertEquals("yyyy/MM/dd", new ToolProperties().getDateFormat());
	}

	@Test
	public void badFormatIsRedAndCancelDropsEdits() throws Exception {
		final SettingDialog d = open();
		edt(new Runnable() {
			public void run() {
				// The unmatched quote makes the date pattern invalid; HH-mm is a valid pattern,
				// yet must not be applied either.
				d.formatDate.setText("yyyy-MM-dd'");
				d.formatTime.setText("HH-mm");
			}
		});
		press(d, SettingDialog.OkAction.class);
		// Only the invalid field turns red, the dialog stays open, and neither format is applied.
		assertEquals(Color.RED, d.formatDate.getBackground());
		assertTrue(d.isShowing());
		assertEquals("yyyy-MM-dd", ToolProperties.instance.getDateFormat());
		assertEquals("HH:mm:ss", ToolProperties.instance.getTimeFormat());
		press(d, SettingDialog.CancelAction.class);
		assertFalse(d.isShowing());

		// The test keeps using d, relying on the action showing the same dialog instance again;
		// its fields show the saved values, not the cancelled edits.
		open();
		assertEquals("HH:mm:ss", d.formatTime.getText());
		assertFalse(Color.RED.equals(d.formatDate.getBackground()));
		press(d, SettingDialog.CancelAction.class);
	}

	@Test
	public void driverMethodLoadsJar() throws Exception {
		File dir = new File("target/driver");
		dir.mkdirs();
		// The driver class is taken from the test classpath, and the jar it came from is copied
		// into target/driver, along with the jar holding Derby's shared classes.
		Class<?> driver = Class.forName("org.apache.derby.iapi.jdbc.AutoloadedDriver");
		copy(driver, new File(dir, "derby.jar"));
		copy(org.apache.derby.shared.common.error.StandardException.class, new File(dir, "derbyshared.jar"));
		final String jar = new File(dir, "derby.jar").getAbsolutePath();
		final SettingDialog d = open();
		edt(new Runnable() {
			public void run() {
				// Index 1 is the driver choice that uses the jar path set next.
				d.driverGroup.setSelectedIndex(1);
				d.jarPath.setText(jar);
			}
		});
		press(d, SettingDialog.OkAction.class);
		assertEquals(1, ToolProperties.instance.getDriverIndex());
		assertEquals(jar, ToolProperties.instance.getDriverJarPath());

		ConnManager.connect("jdbc:derby:memory:settingDb;create=true");
		Connection c = ConnManager.getConnection();
		// The connection's class comes from a class loader other than the classpath driver's, so
		// the jar in target/driver was used.
		assertNotSame(driver.getClassLoader(), c.getClass().getClassLoader());
		assertEquals("[1]", rows("values 1").toString());
	}

	static void copy(Class<?> c, File to) throws Exception {
		// Copies the location the class was loaded from, its jar, to the target file, replacing
		// any earlier copy.
		Files.copy(Paths.get(c.getProtectionDomain().getCodeSource().getLocation().toURI()), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
