/*
 * Loads connection specs from .cfg files under the configured repository's specs folder, opens
 * JDBC connections by spec name on demand and runs query files against them. Specs and connections
 * live in two maps keyed by lowercased name. getQuery, and the first runQuery or runUpdate for a
 * name, load the specs lazily, so no setup call is needed first. A query returns its rows as
 * column-label-to-string maps wrapped in QueryResults, an update returns its row count, and any
 * SQL failure closes every open connection before rethrowing.
 */
package qa.autolib.helpers.database;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import qa.autolib.settings.Settings;
import qa.autolib.structure.TestContext;

public class Database {
	/**
	 * Keyed by the spec file name without its extension, lowercased, so lookups by any letter case
	 * of that name match.
	 */
	private Map<String, DatabaseSpec> databaseSpecs = new HashMap<String, DatabaseSpec>();
	/**
	 * Open connections keyed by the lowercased database name given to runQuery or runUpdate; each
	 * is reused until finalizeDatabase clears the map.
	 */
	private Map<String, Connection> connections = new HashMap<String, Connection>();
	private String repositoryFolder = Settings.getProperty("database_repository_path");
	/**
	 * Guards finalizeDatabase and the lazy loading in getQuery and connectToDb; it is never set
	 * back to false, so those lazy paths load specs only once.
	 */
	private boolean initialized = false;
	TestContext    context;

	public Database(TestContext context) {
		this.context = context;
	}

	public void intializeDatabase() {
		loadAllDatabaseSpecs();
		this.initialized = true;
	}
	
	public void finalizeDatabase() {
		if(!initialized) {
			return;
		}
		// Closed connections leave the map, so later calls connect again.
		for (String connName : connections.keySet()) {
			Connection conn = connections.get(connName);
			try {
				// Any SQLException is swallowed so the remaining connections still get closed.
				conn.close();
			} catch (SQLException e) {
				
			}
		}
		connections.clear();
	}
	
	private void loadAllDatabaseSpecs() {
		File directory = new File(repositoryFolder + "/specs");
		File[] files = directory.listFiles();

		if (files != null) {
			for (File file : files) {
				String filename = file.getName();
				// Only regular files whose name ends in ".cfg", in any letter case, are loaded.
				if (file.isFile() && filename.toLowerCase().endsWith(".cfg")){
					loadDatabaseSpec(file.getAbsoluteFile());
				}
			}
		}
	}

	private void loadDatabaseSpec(File file) {
		// Each line is split on its first "=", so a value may itself contain "=". A line with no
		// "=" and a known key throws ArrayIndexOutOfBoundsException.
		try (BufferedReader reader = new BufferedReader(new FileReader(file)) ; ) {
			DatabaseSpec spec = new DatabaseSpec();
			String sRow;
			while((sRow = reader.readLine()) != null){
				// NAME: column 0
				// VALUE: column 1
				String[] sRowArray = sRow.split("=", 2);
				// Keys match in any letter case; lines with other keys, including blank lines, are
				// skipped.
				switch(sRowArray[0].toUpperCase()){
					case "PORT": 	spec.setPort(sRowArray[1]);			break;
					case "DATABASE":spec.setDatabase(sRowArray[1]); 	break;
					case "USERNAME":spec.setUsername(sRowArray[1]); 	break;
					case "DRIVER": 	spec.setDriver(sRowArray[1]); 		break;
					case "URL": 	spec.setUrl(sRowArray[1]); 			break;
					case "PASSWORD":spec.setPassword(sRowArray[1]); 	break;
				}
			}
			// Drops the four-character extension, e.g. "Orders.CFG" gives the key "orders".
			String fileName = file.getName().substring(0,file.getName().length()-4);
			databaseSpecs.put(fileName.toLowerCase(),spec);
		} catch (FileNotFoundException e) {
			throw new RuntimeException("Couldn't find query file '"+file.getAbsolutePath()+".");
		} catch (IOException e) {
			throw new RuntimeException("Error reading query file '"+file.getAbsolutePath()+".");
		}
	}
	
	private Query loadQuery(String path) {
		
		try {
			// The path is relative to the "queries" folder under database_repository_path.
			path = Settings.getProperty("database_repository_path")+"/queries/"+path;
			// The file is read fresh on every call, with no caching, and decoded as UTF-8.
			String data = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
			return new Query(context, data);
		} catch (IOException e) {
			throw new RuntimeException("Error reading query file '"+path+".");
		}
	}

	public Query getQuery(String path) {
		// Initialization happens lazily on first query lookup or first connection.
		if(!initialized) {
			this.intializeDatabase();
		}
		return loadQuery(path);
	}
	
	private DatabaseSpec getSpec(String name) {
		return databaseSpecs.get(name);
	}
	
	private void connectToDb(String databaseName) {
		if(!initialized) {
			this.intializeDatabase();
		}
		try {
			// The spec is found by the lowercased name, matching the keys built from spec file
			// names.
			DatabaseSpec spec = getSpec(databaseName.toLowerCase());
			String connectionString = String.format("%s:%s/%s",spec.getUrl(),spec.getPort(),spec.getDatabase());
			// Loads the driver class named in the spec so it can register with DriverManager
			// before getConnection runs.
			Class.forName(spec.getDriver());
			Connection connection = DriverManager.getConnection(connectionString,
										spec.getUsername(),
										spec.getPassword());
			connections.put(databaseName.toLowerCase(), connection);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException("Couldn't find the database class defined in the Spec file.");
		} catch (SQLException e) {
			throw new RuntimeException("Error connecting to database error: \n"+e.getMessage());
		}
	}
	
	private String prepareSqlStatement(String query, String schema) {
		String sql=query;
		if(schema != null){
			// E.g. "select * from <schema>.users" with schema "qa" becomes "select * from
			// qa.users"; a null schema leaves the text unchanged.
			sql = query.replaceAll("<schema>", schema);
		}
		return sql;
	}
	
	public QueryResults runQuery(String databaseName, Query query,String schema, String...parameters){

		int index = 1;
		// A connection is opened only the first time a name is used and is then reused from the
		// map.
		if(!connections.containsKey(databaseName.toLowerCase())) {
			connectToDb(databaseName);
		}

		try {
			Connection conn = connections.get(databaseName.toLowerCase());
			Statement statement;
			ResultSet results;
			String sql = prepareSqlStatement(query.getQueryText(), schema);
			// Without parameters the query text runs through a plain Statement.
			if(parameters.length != 0){
				statement = conn.prepareStatement(sql);
				// Parameters bind in order as strings to placeholders 1, 2, and so on, because
				// JDBC parameter indexes start at 1.
				for (String parameter : parameters) {
					((PreparedStatement) statement).setString(index++,parameter);
				}
				results = ((PreparedStatement) statement).executeQuery();
			}else{
				statement = conn.createStatement();
				results = statement.executeQuery(sql);

			}

			ResultSetMetaData rsMeta = results.getMetaData();
			ArrayList<Map<String, String>> resultsRows = new ArrayList<Map<String, String>>();
			while(results.next()) {
				Map<String, String> tempRow = new HashMap<String,String>();
				// Every value is read with getString, so each column arrives as text or null; two
				// columns sharing a label leave only the later one in the row map.
				for (int i=1;i<=rsMeta.getColumnCount();++i) {
					String columnName = rsMeta.getColumnLabel(i);
					tempRow.put(columnName, results.getString(i));
				}
				resultsRows.add(tempRow);
			}
			// QueryResults gets the raw query text from before <schema> substitution, along with
			// the schema and parameters.
			QueryResults queryResults = new QueryResults(context, resultsRows, query.getQueryText(), parameters, schema);
			if (!results.isClosed()){
				results.close();
			}
			if (!statement.isClosed()){
				statement.close();
			}
			return queryResults;
		} catch (SQLException e) {
			// Closes and forgets every connection, not only this one, so the next call for any
			// name reconnects.
			finalizeDatabase();
			throw new RuntimeException("Couldn't run the query. Error:\n"+e.getMessage());
		}
	}
	public int runUpdate(String databaseName, Query query,String schema, String...parameters){

		PreparedStatement statement ;
		int results = 0;
		int index = 1;
		if(!connections.containsKey(databaseName.toLowerCase())) {
			connectToDb(databaseName);
		}

		try {
			Connection conn = connections.get(databaseName.toLowerCase());
			String sql = prepareSqlStatement(query.getQueryText(), schema);
			// Updates always go through a PreparedStatement, even when no parameters are given.
			statement = conn.prepareStatement(sql);
			for (String parameter : parameters) {
				statement.setString(index++,parameter);
			}
			// executeUpdate returns the number of affected rows, which is returned as is.
			results = statement.executeUpdate();
			statement.close();
			return results;
		} catch (SQLException e) {
			finalizeDatabase();
			throw new RuntimeException("Couldn't run the query. Error:\n"+e.getMessage());
		}
	}
}
