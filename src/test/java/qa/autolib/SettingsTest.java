/*
 * Checks that a new TestContext takes the browser and default timeout from settings.properties,
 * and that the system properties autolib.browser and autolib.defaultTimeout override them when set
 * before it is built, with the browser name lowercased.
 */
package qa.autolib;

import static org.testng.Assert.assertEquals;

import org.testng.annotations.Test;

import qa.autolib.settings.Settings;
import qa.autolib.structure.TestContext;

/**
 * Settings from settings.properties, and the command line overrides.
 */
public class SettingsTest {

	@Test
	public void settingsFileAndCommandLineOverrides() {
		TestContext context = new TestContext();
		assertEquals(context.browserName, "chrome");
		assertEquals(context.getDefaultTimeout(), 60);
		assertEquals(Settings.getProperty("report_output_path"), "target/autolib");
		System.setProperty("autolib.browser", "FireFox");
		System.setProperty("autolib.defaultTimeout", "7");
		try {
			context = new TestContext();
			assertEquals(context.browserName, "firefox");
			assertEquals(context.getDefaultTimeout(), 7);
		} finally {
			System.clearProperty("autolib.browser");
			System.clearProperty("autolib.defaultTimeout");
		}
	}
}
