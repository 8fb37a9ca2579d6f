/*
 * Holds one database's connection details as plain strings: URL, port, database name, driver,
 * username and password. Every field starts null, and each getter returns what its setter last
 * stored, with no checks or defaults.
 */
package qa.autolib.helpers.database;

/**
 * Connection details of a database, as read from a spec file.
 */
public class DatabaseSpec {
	private String url;
	/**
	 * The port is kept as text and is never parsed as a number here.
	 */
	private String port;
	private String database;
	private String driver;
	private String username;
	private String password;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getDatabase() {
		return database;
	}

	public void setDatabase(String database) {
		this.database = database;
	}

	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
