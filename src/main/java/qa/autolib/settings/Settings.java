package qa.autolib.settings;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import qa.autolib.exceptions.AutolibRuntimeException;

/**
 * Settings of the framework, read from the file settings.properties in the working directory.
 */
public class Settings {

	/**
	 * Replaced whole by loadSettings; steps may set values on it directly, but only after a load,
	 * or that throws.
	 */
	public static Properties properties = null;

	/**
	 * Loads (or reloads) settings.properties from the working directory.
	 */
	public static void loadSettings() {
		Properties loaded = new Properties();
		try (FileInputStream input = new FileInputStream("settings.properties")) {
			loaded.load(input);
		} catch (IOException e) {
			throw new AutolibRuntimeException(e, "Couldn't read the settings file 'settings.properties'.");
		}
		// Assigned only after a full read, so a failed load keeps the previous settings.
		properties = loaded;
	}

	/**
	 * Gets a setting, loading the settings file first when nothing has been loaded yet.
	 * 
	 * @param name setting name
	 * @return the setting value, or null when it is not defined
	 */
	public static String getProperty(String name) {
		if (properties == null)
			loadSettings();
		return properties.getProperty(name);
	}
}
