/*
 * Collects per-column comparison settings keyed by column name: a filter type, a literal override
 * value, a float override value and a custom ValidationFilter. Each kind lives in its own map, so
 * one column can carry several of them at once. Adding again for a column replaces the earlier
 * entry of that kind, and every getter returns null for a column that was never set.
 */
package qa.autolib.helpers.filters;

import java.util.HashMap;

public class FilterOptions
{
	private HashMap<String, FilterTypes> filterList = new HashMap<String, FilterTypes>();
	private HashMap<String, String> overrideList = new HashMap<String, String>();
	private HashMap<String, String> overrideFloat = new HashMap<String, String>();	
	private HashMap<String, ValidationFilter> customFilter = new HashMap<String, ValidationFilter> ();
	
	public void addFilter(String columnName, FilterTypes filterType)
	{
		filterList.put(columnName, filterType);
	}
	
	public void addFilter(String columnName, ValidationFilter customFilter)
	{
		// A custom filter is recorded twice, as CUSTOM in filterList and as the callback in
		// customFilter; a later addFilter with a plain type replaces only the type.
		filterList.put(columnName, FilterTypes.CUSTOM);
		this.customFilter.put(columnName, customFilter);
	}
	
	public boolean hasFilter(String columnName)
	{
		return filterList.containsKey(columnName);
	}
	
	public FilterTypes getFilter(String columnName)
	{
		return filterList.get(columnName);
	}
	
	public void addOverride(String columnName, String value)
	{
		overrideList.put(columnName, value);
	}
	
	public boolean hasOverride(String columnName)
	{
		return overrideList.containsKey(columnName);
	}
	
	public String getOverride(String columnName)
	{
		return overrideList.get(columnName);
	}	
	
	public void addFloatOverride(String columnName, String value)
	{
		overrideFloat.put(columnName, value);
	}
	
	public boolean hasFloatOverride(String columnName)
	{
		return overrideFloat.containsKey(columnName);
	}
	
	public String getFloatOverride(String columnName)
	{
		return overrideFloat.get(columnName);
	}	
	
	public boolean hasCustomFilter(String columnName)
	{
		return customFilter.containsKey(columnName);
	}
	
	public ValidationFilter getCustomFilter(String columnName)
	{
		return customFilter.get(columnName);
	}	
}
