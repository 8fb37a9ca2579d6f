package qa.autolib.helpers.database;

import qa.autolib.exceptions.AutolibPathException;
import qa.autolib.report.AutolibCucumberReport;
import qa.autolib.report.Report;
import qa.autolib.settings.Settings;
import qa.autolib.structure.TestContext;

/**
 * Holds a query template, runs it against the test context's database, and logs the text and
 * arguments to the reports.
 */
public class Query
{
	private String query;
	private TestContext context;
	
	public Query (TestContext context, String queryText)
	{
		this.query = queryText;
		this.context = context;
	}
	
	public String getQueryText()
	{
		return query;
	}

	public void setQueryText(String query)
	{
		this.query = query;
	}
	
	/**
	 * Executes this query using the parameters passed in. This is a query
	 * that will attempt to read data from the database and return a data
	 * structure containing said data.
	 * <p>If you want to update instead, see <code>runUpdate</code>.
     * @param databaseName The name of the database where the query is being run.
     * @param schema The schema of the database (if any).
     * @param queryArguments Any parameter required by the query as an string array. If no parameters are given, just pass nothing.
     * @return A QueryResults structure containing the data read from the database.
     * <p>If the results are null, the current step is failed.
	 */
	public QueryResults runIn(String databaseName, String schema, String... queryArguments)
	{
		// Baseline mode is on only when the property reads "yes" in any case, after trimming
		// spaces. In that mode non-null results are also saved as the new baseline.
		boolean baseline = Settings.getProperty("baseline_mode").trim().toUpperCase().equals("YES");
		String message, parameters = getListOfParameters(queryArguments);
		
		// The database name is lowercased before lookup, so names are matched case-insensitively.
		QueryResults results = context.getDatabase().runQuery(databaseName.toLowerCase(), this, schema, queryArguments);
		
		if(!baseline)
			message = "Execute query in database " + databaseName + " and schema " + schema + ":<br>" 
					+ this.query + "<br><br> Arguments:<br>" + parameters;
		else
			message = "Baseline query results. Database " + databaseName + " and schema " + schema + ":<br>" 
					+ this.query + "<br><br> Arguments:<br>" + parameters;
	
	    // A null result fails the current step, but null is still returned, so callers must check
	    // for it.
	    if (results == null)
            if (!baseline)
            {
            	Report.addInfo(message);
            	AutolibCucumberReport.addSubStep(message);
            	AutolibCucumberReport.currentStep.failStep("Query results returned null.");
            }
            else
            {
            	Report.addInfo(message);
            	AutolibCucumberReport.addSubStep(message);
            	AutolibCucumberReport.currentStep.failStep("Couldn't create baseline. Query results returned null.");
            }
	    else
	    {
	    	Report.addInfo(message);
	    	// Baseline the results.
	    	if(baseline)
				try
				{
					DatabaseBaseliner.baselineQueryResults(results);
				}
				catch (AutolibPathException e)
				{
					// A baselining error is only logged; the results are still returned to the
					// caller.
					Report.addInfo("Error baselining: " + e.getMessage());
				}
	    }
	
		return results;
	}
	
	/**
	 * Executes this query using the parameters passed in. This is a query
	 * that will attempt to update data in the database and return the row count
	 * of updated rows.
	 * <p>If you want to read, see <code>runIn</code>.
     * @param databaseName The name of the database where the query is being run.
     * @param schema The schema of the database (if any).
     * @param updateArguments Any parameter required by the query as an string array. If no parameters are given, just pass nothing.
     * @return The row count of updated rows.
	 */
	public int runUpdate(String databaseName, String schema, String... updateArguments)
	{
		// Reporting is on by default.
		return runUpdate(databaseName, schema, true, updateArguments);
	}
	
	/**
	 * Executes this query using the parameters passed in. This is a query
	 * that will attempt to update data in the database and return the row count
	 * of updated rows.
	 * <p>If you want to read, see <code>runIn</code>.
     * @param databaseName The name of the database where the query is being run.
     * @param schema The schema of the database (if any).
     * @param report True to add this query call to the report. False to disable reporting.
     * @param updateArguments Any parameter required by the query as an string array. If no parameters are given, just pass nothing.
     * @return The row count of updated rows.
	 */
	public int runUpdate(String databaseName, String schema, boolean report, String... updateArguments)
	{
		String message, parameters = getListOfParameters(updateArguments);
		
		if(report)
		{
			message = "Execute update in database " + databaseName + " and schema " + schema + ":<br>" 
					+ this.query + "<br> Arguments:<br>" + parameters;
			AutolibCucumberReport.addSubStep(message);
			AutolibCucumberReport.currentStep.status = "Info";
		}
		
		int results = context.getDatabase().runUpdate(databaseName.toLowerCase(), this, schema, updateArguments);
		
		// The sign of the count decides the wording: a negative value is reported as deleted rows,
		// with its sign kept in the message.
		if (results > 0)
			message = String.format("Updated %d rows.", results);
		else if (results < 0)
			message = String.format("Deleted %d rows.", results);
		else
			message = "No rows updated";
		
		if(report)
		{
			AutolibCucumberReport.addSubStep(message);
			AutolibCucumberReport.currentStep.status = "Info";
		}
	
		return results;
	}
	
	/**
	 * Joins the arguments with ", " for display. For example, {"Alice", "18"} gives "Alice, 18",
	 * and no arguments gives "None.".
	 */
	public String getListOfParameters(String[] queryArguments)
	{
		String parameters = "";
		
		if(queryArguments.length > 0)
		{
			for(String value : queryArguments)
			{
				parameters += value + ", ";
			}
			// Removes the two-character separator added after the last value.
			parameters = parameters.substring(0, parameters.length() - 2);
		}
		else
			parameters = "None.";
		
		return parameters;
	}
}
