/*
 * Wraps the rows of a database query result as QueryResultsRow objects and keeps the test context,
 * query text, parameters and schema that produced them. Rows are read by 1-based index or by a
 * for-each loop, or exported as a header-plus-data array or an HTML table. The object is its own
 * iterator, so every loop over it shares one cursor. compareAgainstFile hands the whole result and
 * the saved query details to DatabaseCheckpoint for a baseline comparison.
 */
package qa.autolib.helpers.database;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import qa.autolib.exceptions.AutolibPathException;
import qa.autolib.helpers.filters.FilterOptions;
import qa.autolib.structure.TestContext;

public class QueryResults implements Iterable<QueryResultsRow>, Iterator<QueryResultsRow>
{
	/**
	 * Cursor for the self-iteration; next() returns allRows.get(count) and then advances it.
	 */
	private int count = 0;
	
	public ArrayList<QueryResultsRow> allRows = new ArrayList<QueryResultsRow>();
	private String query;
	private String[] parameters;
	private String schema;
	private TestContext context;
	
	/**
	 * Each map in resultsHash becomes one row, in list order; the row constructor casts the map to
	 * HashMap, so any other Map type fails with ClassCastException.
	 */
	public QueryResults(TestContext context, ArrayList<Map<String, String>> resultsHash, String query, String[] parameters, String schema) throws SQLException
	{
		// Build all the rows
		Iterator<Map<String, String>> i = resultsHash.iterator();
		
		while ( i.hasNext() )
		{
			allRows.add(new QueryResultsRow (i.next())); 
		}
		
		// Save query details
		this.context = context;		
		this.query = query;
		this.parameters = parameters;
		this.schema = schema;
	}

	public int size()
	{
		return allRows.size();
	}
	
	/**
	 * Row numbers are 1-based: row(1) is allRows.get(0). A zero, negative or past-size number
	 * surfaces as a RuntimeException.
	 */
	public QueryResultsRow row(int rowNum)
	{
		try
		{
			return allRows.get(rowNum - 1);
		}
		catch (Throwable e)
		{
			throw (new RuntimeException ("Trying to access row " + rowNum + " that does not exist in the results."));
		}
	}

	@Override
	public Iterator<QueryResultsRow> iterator()
	{
		// Resetting here restarts any loop already under way, because every iterator handed out is
		// this same object.
		this.count = 0;
		return this;
	}

	@Override
	public boolean hasNext()
	{
		if ( count < allRows.size() )
			return true;
		
		return false;
	}

	@Override
	public QueryResultsRow next()
	{
		if ( count == allRows.size() )
		{
			return null;				
		}
			
		return allRows.get(count++);
	}

	public String[][] toArray()
	{
		if (size() == 0)
		{
			return new String[0][0];
		}
		else
		{
			int i = 0;
			String[] header = allRows.get(0).getHeader();
			// One extra slot at index 0 holds the header, so three rows give a four-row array.
			String[][] data = new String[allRows.size() + 1][header.length];
			data[i++] = header;
			
			for (QueryResultsRow row : allRows)
				data[i++] = row.getRow(); 
			
			return data;
		}
	}
	
	public String getHtml()
	{
		String html = "<table>";
		
		// Add the header
		html += "<tr style='font-weight:bold;'>";
		
		// Column names come from the first row, so an empty result makes row(1) throw before any
		// HTML is built.
		for ( String column : row(1).allColumns() )
			html += "<td>" + column + "</td>";
		
		html += "</tr>";
		
		for (QueryResultsRow row : allRows)
		{
			html += "<tr>";
			
			for (String column : row.allColumns())
			{
				String value;
				
				if ( row.column(column) != null)
					value = row.column(column);
				else
					value = "(null)";
				
				html += "<td>" + value + "</td>";
			}
			
			html += "</tr>";
		}
		
		html += "</table>";
		return html;
	}

	
	public void compareAgainstFile (String baselineFile) throws IOException, AutolibPathException
	{
		DatabaseCheckpoint validator = new DatabaseCheckpoint(this.context);
		
		validator.compareQueryAgainstBaseline(this, baselineFile, false, true, query, parameters, schema, null);
	}
	
	public void compareAgainstFile (String baselineFile, FilterOptions filters) throws IOException, AutolibPathException
	{
		DatabaseCheckpoint validator = new DatabaseCheckpoint(this.context);
		
		validator.compareQueryAgainstBaseline(this, baselineFile, false, true, query, parameters, schema, filters);
	}
}
