package example;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.h2.tools.Server;

/**
 * Starts the example's database: H2 in server mode on localhost, as database/specs/autolib.cfg
 * describes it, with the table ACCOUNTS. It stays up until the JVM ends.
 */
public class ExampleDatabase {
	private static Server server;
	private static Connection connection;

	/**
	 * Guarded by server and synchronized so the server starts and the table is created only once
	 * per JVM; a second CREATE TABLE would fail.
	 */
	public static synchronized void start() throws SQLException {
		if (server != null)
			return;
		// Port 9123 has to match database/specs/autolib.cfg.
		server = Server.createTcpServer("-tcpPort", "9123", "-ifNotExists").start();
		// This connection keeps the in-memory database alive between scenarios.
		connection = DriverManager.getConnection("jdbc:h2:tcp://localhost:9123/mem:autolib", "sa", "autolib");
		connection.createStatement().execute("CREATE TABLE ACCOUNTS (ID INT PRIMARY KEY, OWNER VARCHAR(40), CITY VARCHAR(40), BALANCE DECIMAL(10,2), NOTE VARCHAR(40))");
		PreparedStatement insert = connection.prepareStatement("INSERT INTO ACCOUNTS VALUES (?, ?, ?, ?, ?)");
		// Boston gets two accounts and Denver one, which the feature checks count on.
		Object[][] rows = { { 1, "Alice", "Boston", "1200.50", null }, { 2, "Bob", "Denver", "310.00", "vip" }, { 3, "Carol", "Boston", "87.25", null } };
		for (Object[] row : rows) {
			for (int i = 0; i < row.length; i++)
				insert.setObject(i + 1, row[i]);
			insert.executeUpdate();
		}
	}
}
