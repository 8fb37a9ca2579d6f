/*
 * Holds one result row as a map from column name to value. It exposes the row as single values, as
 * a list of column names, or as parallel header and value arrays.
 */
package qa.autolib.helpers.database;

import java.util.HashMap;
import java.util.Map;

public class QueryResultsRow
{
	private HashMap<String, String> contents = new HashMap<String, String>();
	
	public QueryResultsRow(Map<String, String> map)
	{
		// The row keeps the caller's map itself, so later changes to that map show through.
		contents = (HashMap<String, String>) map;
	}
	
	public String column(String fieldName)
	{
		try
		{
			// An unknown column yields null from the map.
			return contents.get(fieldName);
		}
		catch (Throwable e)
		{
			throw (new RuntimeException ("Could not find a column named " + fieldName + " in the query results."));
		}
	}
	
	public String[] allColumns()
	{
		int i = 0;
		String[] keys = new String[contents.size()];
		
		for (String column : this.contents.keySet())
		{
			keys[i++] = column;
		}
		
		return keys;
	}
	
	public boolean hasColumn(String columnName)
	{
		return contents.containsKey(columnName);
	}	
	
	public String[][] toArray()
	{
		String[][] data = new String[2][];
		data[0] = getHeader();
		data[1] = getRow();
		
		return data;
	}
	
	public String[] getHeader()
	{
		int i = 0;
		String[] header = new String[contents.size()];
		
		if ( contents.size() == 0 )
			return null;
		
		for (String column: allColumns())
		{
			header[i++] = column;
		}
		
		return header;
	}
	
	public String[] getRow()
	{
		int i = 0;
		String[] row = new String[contents.size()];
		
		if ( contents.size() == 0 )
			return null;
		
		// Values follow the same allColumns order as getHeader, so header[i] names row[i].
		for (String column: allColumns())
		{
			row[i++] = contents.get(column);
		}
		
		return row;
	}
}
