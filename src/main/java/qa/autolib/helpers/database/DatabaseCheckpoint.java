package qa.autolib.helpers.database;

import com.opencsv.CSVReader;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import qa.autolib.exceptions.AutolibPathException;
import qa.autolib.helpers.ComparisonResults;
import qa.autolib.helpers.filters.FilterOptions;
import qa.autolib.helpers.filters.FilterTypes;
import qa.autolib.helpers.filters.ValidationFilter;
import qa.autolib.report.AutolibCucumberReport;
import qa.autolib.report.Report;
import qa.autolib.settings.Settings;
import qa.autolib.structure.TestContext;

/**
 * Compares query results with a CSV baseline and writes a numbered HTML report page for each
 * comparison. The template and page counter are static, so every instance in the process shares
 * them.
 */
public class DatabaseCheckpoint
{		
	/**
	 * Holds the count of the row amount in both the results coming from the database and the baseline.
	 */
	private ComparisonResults rowCountComparison;
	
	/**
	 * Holds the count of the column amount in both the results coming from the database and the baseline.
	 */
	private ComparisonResults columnCountComparison;
	
	/**
	 * Used to compare every cell on the results with every cell in the baseline.
	 */
	private ComparisonResults[][] cellComparison;
	
	/**
	 * Used to compare every column name (header) on the results with every column name in the baseline.
	 */
	private ColumnComparisonResults columnComparison;
	
	/**
	 * Contains all the columns both from the results and the baseline.
	 */
	private String[] header;
	
	/**
	 * Contains the overall result of the checkpoint (pass or fail).
	 */
	private boolean result;
	
	/**
	 * Contains a list of comments related to the underlying tests.
	 */
	private String comments;
	
	/**
	 * Holds the file path of the baseline.
	 */
	private String baselineFilePath;
	
	/**
	 * Holds the HTML template.
	 */
	private static String template = null;
	
	/**
	 * Holds how many pages have been generated.
	 */
	private static int count = 0;
	
	/**
	 * Set of filters to use in this comparison. These are linked to column labels.
	 */
	private FilterOptions filters;
	
	/**
	 * This Database checkpoint's context.
	 */
	private TestContext context;
	
	/**
	 * Flag meant to signal that there was a failure in an assertion. 
	 * Tests that use an asserter can fail but we still want to know in the overall execution there was an error.
	 */
	public static boolean hasErrors = false;
	
	/**
	 * Compares two header rows as sets. Order and duplicate names are ignored. Each name present
	 * on either side lands in exactly one of the three lists.
	 */
	private class ColumnComparisonResults
	{
		/**
		 * Holds all the columns that exist both in the expected and in the actual.
		 */
		public ArrayList<String> columnsThatMatch;
		
		/**
		 * Holds all the columns that exist only in the expected.
		 */
		public ArrayList<String> columnsInExpectedButNotInActual;
		
		/**
		 * Holds all the columns that exist only in the actual.
		 */
		public ArrayList<String> columnsInActualButNotInExpected;
		
		/**
		 * Holds the evaluation result (true for match, otherwise false).
		 */
		public boolean result;
		
		/**
		 * Holds all the comments resulting from the evaluation.
		 */
		public String comments;
		
		/**
		 * Evaluates both arrays of columns and reports on their relationships.
		 * @param expected The columns that are expected.
		 * @param actual The columns that are returned by the test.
		 */
		private void evaluate(String[] expected, String[] actual)
		{
			// Lists and the flag are rebuilt on each call, so evaluating again leaves nothing from
			// an earlier run.
			columnsThatMatch = new ArrayList<String>();
			columnsInExpectedButNotInActual = new ArrayList<String>();
			columnsInActualButNotInExpected = new ArrayList<String>();
			result = true;
			
			// Check if every column expected is in the actual.
			HashSet<String> hashSet = new HashSet<String>(Arrays.asList(actual));
			for(String column: expected)
			{
				if(hashSet.contains(column))
					columnsThatMatch.add(column);
				else
				{
					result = false;
					columnsInExpectedButNotInActual.add(column);
				}
			}
			
			// Check if there is any column in the actual that's not expected.
			hashSet = new HashSet<String>(Arrays.asList(expected));
			// The second pass only records extra columns. Shared columns were already added to
			// columnsThatMatch by the first pass, so adding them here would list them twice.
			for(String column: actual)
			{
				if(!hashSet.contains(column))
				{
					result = false;
					columnsInActualButNotInExpected.add(column);
				}
			}
			
			if(result == true)
				this.comments = "All columns match. There are the same amount of columns both in the baseline "
						+ "and in the database query results.";
			else
				this.comments = "There is a column mismatch. The expected is to have " + expected.length + 
								"columns. The actual results have " + actual.length + "columns.\n" +
								"The following columns have been found in both: " + columnsThatMatch.toString() + "\n" +
								"The following columns have been found only in the baseline: " 
								+ columnsInExpectedButNotInActual.toString() + "\n" +
								"The following columns have been found only in the actual results: " 
								+ columnsInActualButNotInExpected.toString();
		}
	}

	/**
	 * The template is read from disk only on the first construction. Later instances reuse the
	 * static copy, so changes to the template file are not seen until the process restarts.
	 */
	public DatabaseCheckpoint(TestContext context)
			throws IOException
	{
		if(template == null)
			loadTemplate();
		this.context = context;
	}
	
	/**
	 * Validates the QueryResults returned by a call to {@link Query#runIn}.
	 * <p>{@code dbCheckpoint} will compare the results against an existing baselined results in a file. 
	 * It will check for the row and column count; then it will check if the header has the same values. 
	 * Lastly, it will compare each cell.
	 * <p>During the comparison, it can find filters so that at times the data coming from the results
	 * does not match exactly what is in the baseline. These filters can be a:
	 * <p><b>Regex</b>: will match the cell's pattern using a regular expression. 
	 * <p><b>Float overrides</b>: will match the first "justLength" digits of the cell. If justLength is smaller than 
	 * the length of the baseline number's first section, then the validation will not match.
	 * <p><b>Ignores</b>: will ignore the whole contents of that cell.
	 * <p><b>Custom filters</b>: creates a filter and applies a custom method to test the comparison against the baseline.
	 * <p>Every validation is tracked and a report is generated. If the validation fails, {@code dbCheckpoint}
	 * will also produce a soft assert failure.
	 * @param results The results of running a query. These are coming from Query.runIn.
	 * @param baselineFile The name of the file where the baseline results are located.
	 * @param matchCase Passed to every cell comparison to control how capitalization is taken into account.
	 * @param trim If true, the validation will ignore all spaces placed before and after contents of any cell. If false,
	 * a cell with the value "100" will not match a baseline cell with the value " 100".
	 * @param query The query to run. This is a template (string with parameter placeholders). Example:<br>
	 * <blockquote>
	 * QUERY = "SELECT p.name,\n" +<br>
	 * "		  p.Age,\n" +<br>
	 * "		  p.Location\n" +<br>
	 * "FROM users u\n" +<br>
	 * "INNER JOIN people p ON u.FullName = p.Name\n" +<br>
	 * "WHERE u.DisplayName = ? AND p.Age > ?;";<br>
	 * </blockquote>
	 * @param parameters The parameters that will be used when running the query. Example:
	 * <blockquote>
	 * new String[] { "Alice", "18" }
	 * </blockquote>
	 * @param schema The database schema to query. If you are using SQL Server, this is ignored.
	 * <p>Pass null or "" if you are not using a schema-based database like Oracle.
	 * @param filters A structure containing all the filters to use for this validation. This allows you
	 * to ignore cells, interpret wildcards, allow custom methods, etc.
	 * @throws IOException Thrown when the report HTML page cannot be written.
	 * @throws AutolibPathException
	 */
	public void compareQueryAgainstBaseline(QueryResults results, String baselineFile, boolean matchCase, boolean trim, String query, String[] parameters, String schema, FilterOptions filters)
			throws AutolibPathException, IOException
	{
		Iterator<String> iterator;
		ValidationFilter customMethod = null;
		boolean filtered = false;
		// Result and comments are reset on each call, so one instance can run several comparisons.
		result = true;
		comments = "";
		FilterTypes currentFilter;
		String currentOverride, currentFloatingFilter, columnName;
		ArrayList<String[]> baseline = new ArrayList<String[]>();
		HashMap<String, String[]> resultValues = new HashMap<String, String[]>(),
								  baselineValues = new HashMap<String, String[]>();
		ArrayList<String> columnValues;
		int rows, columns;
		this.filters = filters;
		
		// Is there filters?
		if(filters != null)
			filtered = true;
		
		// Load the baseline.
		baselineFilePath = Settings.getProperty("baseline_input_path") + "/" + baselineFile;
		Report.addInfo("Compare query results against file '" + baselineFilePath + "'.");
		try (CSVReader reader = new CSVReader(new FileReader(baselineFilePath)))
		{
			// Row 0 of the file is taken as the header and every later row as data. The column
			// count comes from the header row, so each data row must have at least that many
			// fields. A file without a header fails like an unreadable one.
			String[] nextRow;
			while ((nextRow = reader.readNext()) != null)
				baseline.add(nextRow);
			if (baseline.isEmpty())
				throw new IOException();
		}
		catch (FileNotFoundException ex)
		{
			// The message shows the file name as passed in, not the full path built from
			// baseline_input_path.
			String message = "Could not find baseline file at " + baselineFile + ".";
			result = false;
			AutolibCucumberReport.addSubStep(message, "failed");
			context.softAssert.fail(formatSoftAssertText(AutolibCucumberReport.getCurrentStepExpression(), message));
			return;
		}
		catch(IOException ex)
		{
			String message = "Something happened while trying to read the CSV file at " + baselineFile;
			result = false;
			AutolibCucumberReport.addSubStep(message, "failed");
			context.softAssert.fail(formatSoftAssertText(AutolibCucumberReport.getCurrentStepExpression(), message));
			return;
		}
		
		// Pre-parse the baseline and save it into values.
		for(int baselineColumn = 0; baselineColumn < baseline.get(0).length; ++baselineColumn)
		{
			columnValues = new ArrayList<String>();
			for(int baselineRow = 1; baselineRow < baseline.size(); ++baselineRow)
			{
				columnValues.add(baseline.get(baselineRow)[baselineColumn]);
			}
			baselineValues.put(baseline.get(0)[baselineColumn], columnValues.toArray(new String[0]));
		}
		
		// Pre-parse the results and save it into values.
		String[][] array = results.toArray();
		// toArray is expected to put column names in row 0. An empty array means not even a header
		// came back.
		if(array.length == 0)
		{
			String message = "The lengh of results is 0 (no results returned). "
					+ "You need to provide a query that has returned results.";
			result = false;
			AutolibCucumberReport.addSubStep(message, "failed");
			context.softAssert.fail(formatSoftAssertText(AutolibCucumberReport.getCurrentStepExpression(), message));
			return;
		}
		for(int resultsColumn = 0; resultsColumn < array[0].length; ++resultsColumn)
		{
			columnValues = new ArrayList<String>();
			for(int resultsRow = 1; resultsRow < array.length; ++resultsRow)
			{
				columnValues.add(array[resultsRow][resultsColumn]);
			}
			resultValues.put(array[0][resultsColumn], columnValues.toArray(new String[0]));
		}
		
		// Compare row count.
		rowCountComparison = new ComparisonResults(Integer.toString(baseline.size() - 1),
										     	   Integer.toString(array.length - 1), null);
		rowCountComparison.evaluate(false, true, true);
		
		// Compare column count.
		columnCountComparison = new ComparisonResults(Integer.toString(baselineValues.size()),
											     	  Integer.toString(resultValues.size()), null);
		columnCountComparison.evaluate(false, true, true);
		
		// Compare columns.
		this.columnComparison = new ColumnComparisonResults();
		// The raw header rows are passed here, not the map keys, so a duplicated name still takes
		// part in the set comparison.
		this.columnComparison.evaluate(baseline.get(0), array[0]);
		
		// If there's a count or column mismatch error, stop the process.
		if(rowCountComparison.getResults() == false ||
		   columnCountComparison.getResults() == false ||
		   this.columnComparison.result == false)
		{
			result = false;
			comments = 
				"There were errors in the database checkpoint validation:\n" +
				"Row count comparison: " + rowCountComparison + "\n" +
				"Column count comparison: " + columnCountComparison + "\n" +
				"Column comparison: " + columnComparison.comments;
			// Report the failure.
			Report.addFail(comments);
			context.softAssert.fail(formatSoftAssertText(AutolibCucumberReport.getCurrentStepExpression(), comments));
			return;
		}
		
		// Compare column by column.
		rows = baseline.size() - 1;
		columns = baselineValues.size();
		cellComparison = new ComparisonResults[columns][rows];
		header = new String[columns];
		int currentColumn = 0, currentRow = 0;
		String resultString, baselineString;
		// Columns are visited in HashMap iteration order, not file order. header and the first
		// index of cellComparison follow that same order, which keeps getComparisonHtml labels
		// aligned with the cells.
		iterator = baselineValues.keySet().iterator();
		while(iterator.hasNext())
		{
			columnName = iterator.next();
			header[currentColumn] = columnName;
			// Filter state is reset for each column so one column's filter does not carry over to
			// the next.
			currentFilter = null;
			currentOverride = null;
			currentFloatingFilter = null;
			
			if(filtered && filters.hasFilter(columnName))
				currentFilter = filters.getFilter(columnName);
			if(filtered && filters.hasOverride(columnName))
				currentOverride = filters.getOverride(columnName);
			if(filtered && filters.hasFloatOverride(columnName))
			{
				currentFloatingFilter = filters.getFloatOverride(columnName);
				// A float override takes priority over any other filter type for the column.
				currentFilter = FilterTypes.FLOATING;
				// The FLOATING type is written back into the caller's FilterOptions.
				// getComparisonHtml reads the type from there to label the column, and the change
				// stays on that object after this call.
				filters.addFilter(columnName, FilterTypes.FLOATING);
			}
			// customMethod is not cleared per column, so a column keeps the last custom method
			// that was set.
			if(currentFilter == FilterTypes.CUSTOM && filters.hasCustomFilter(columnName))
				customMethod = filters.getCustomFilter(columnName);
			
			// Go through each row.
			for(currentRow = 0; currentRow < rows; ++currentRow)
			{
				baselineString = baselineValues.get(columnName)[currentRow];
				resultString = resultValues.get(columnName)[currentRow];
				
				// A SQL NULL is shown as the literal text "(null)". A baseline cell must contain
				// that text to match it.
				if(resultString == null)
					resultString = "(null)";
				
				// Apply override.
				if(currentOverride != null)
					baselineString = currentOverride;
				
				// Apply float override.
				if(currentFloatingFilter != null)
					baselineString = baselineString + currentFloatingFilter;
				
				// currentRow + 1 skips the header row, so the custom filter gets the full result
				// row for the cell being compared.
				cellComparison[currentColumn][currentRow] = new ComparisonResults(baselineString, resultString, currentFilter, results.row(currentRow + 1), results, customMethod);
				// Case and trim settings come from the caller. The third argument is always true
				// for cell comparisons.
				cellComparison[currentColumn][currentRow].evaluate(matchCase, trim, true);
				
				if(cellComparison[currentColumn][currentRow].getResults() == false)
					result = false;
			}
			currentColumn++;
		}
		
		// Check the final comparison.
		if(result == true)
		{
			comments = "All validations passed. Data matches betwen the baseline and the query results.";
			Report.addPass(comments);
		}
		else
		{
			comments = "Some (or all) validations failed. There is a data mismatch betwen the baseline "
					+ "and the query results.";
			Report.addFail(comments);
		}
		
		// Generate HTML page.
		String fileName = buildHTMLReport(this.header, baselineValues, query, parameters, schema);
		Report.addInfo("Validation details can be found <a href='" + fileName + "' target='_blank'>here</a>");
		
		// Check result.
		if(result == false)
		{
			// A soft assert records the failure without stopping the test, so the remaining steps
			// still run.
			context.softAssert.fail(formatSoftAssertText(AutolibCucumberReport.getCurrentStepExpression(), comments));
		}
	}
	
	/**
	 * Returns the comparison between the row count of the results of a query and the baseline.
	 * 
	 * @return A ComparisonResults object.
	 */
	public ComparisonResults getRowCountComparison()
	{
		return rowCountComparison;
	}

	/**
	 * Returns the comparison between the column count of the results of a query and the baseline.
	 * 
	 * @return A ComparisonResults object.
	 */
	public ComparisonResults getColumnCountComparison()
	{
		return columnCountComparison;
	}

	/**
	 * Returns the header of the results and the baseline. The header is the set of column names.
	 * 
	 * @return An array of strings that represents the header.
	 */
	public String[] getHeader()
	{
		return header;
	}

	/**
	 * Returns the in-depth comparison after performing a validation. Use this method to see detailed
	 * data from the checkpoint validation.
	 * <p>This method returns a 2D array where the first dimension is the column and the second
	 * dimension is every row from the results; each element contains all
	 * the details for that cell comparison.
	 * 
	 * @return A 2D array of ComparisonResults that contain in-depth information regarding how the
	 * comparisons were done and how the filters were applied.
	 */
	public ComparisonResults[][] getCellComparison()
	{
		return cellComparison;
	}

	/**
	 * Returns the comparison between the names of the columns of the results of a query and the baseline.
	 * <p>Details regarding the comparison can be seen inside the returned object.
	 * 
	 * @return A ColumnComparisonResults object.
	 */
	public ColumnComparisonResults getColumnComparison()
	{
		return columnComparison;
	}

	/**
	 * Returns the result of the comparison between the results of the query and the baseline. If any validation
	 * in the checkpoint fails, this method will return false; otherwise it will return true.
	 * @return True if every validation on the checkpoint has passed. False if any validation failed.
	 */
	public boolean getResult()
	{
		return result;
	}

	/**
	 * Returns a general list of all the comments tracked during the validation of the checkpoint.
	 * These comments are strings that contain information related to the error (if any) found
	 * during the checkpoint validation. These strings could contain rich text (bold, italics, html tags,
	 * etc) based on the specific error.
	 * @return A string containing new line separated comments related to errors (or lack thereof)
	 * during a checkpoint validation.
	 */
	public String getComments()
	{
		return comments;
	}
	
	/**
	 * Returns the path where the baseline is located.
	 * @return The path of the baseline csv file.
	 */
	public String getBaselinePath()
	{
		return baselineFilePath;
	}
	
	/**
	 * Returns a string representing the baseline data table in HTML.
	 * @param baselineData The data to display for the baseline table.
	 * @return A string that represents the HTML source code for the baseline table.
	 */
	public String getBaselineDataHtml(HashMap<String, String[]> baselineData)
	{
		String mainTemplate = "<table><tr class='subtable-header'>%HEADERS%</tr>%VALUELIST%</table>",
			   headerTemplate = "<th>%VALUE%</th>",
			   valueTemplate = "<td>%VALUE%</td>",
			   rowTemplate = "<tr>%VALUES%</tr>",
			   currentRow, value, headers = "", allRows = "";
		String firstKey;
		
		// Header cells and value cells both follow keySet order, which keeps each value under its
		// own header.
		for(String header: baselineData.keySet())
		{
			headers += headerTemplate.replace("%VALUE%", header);
		}
		
		// Every column is assumed to have the same number of rows, so the first key's length is
		// used for all of them.
		firstKey = (String) baselineData.keySet().toArray()[0];
		
		for(int row = 0; row < baselineData.get(firstKey).length; ++row)
		{
			currentRow = rowTemplate;
			
			for(String header: baselineData.keySet())
			{			
				value = baselineData.get(header)[row];
				value = valueTemplate.replace("%VALUE%", value);
				
				// The placeholder is put back after each cell so the next cell is appended after
				// it. For example, two cells give "<tr><td>a</td><td>b</td>%VALUES%</tr>", and the
				// leftover is removed next.
				currentRow = currentRow.replace("%VALUES%", value + "%VALUES%");
			}
			
			// replaceAll treats "%VALUES%" as a regex, which has no special characters here, so it
			// matches literally.
			currentRow = currentRow.replaceAll("%VALUES%", "");
			
			allRows += currentRow;
		}
		
		// Display result.
		return mainTemplate.replace("%HEADERS%", headers).replace("%VALUELIST%", allRows);
	}
	
	/**
	 * Builds one block per column of cellComparison, using the filter label registered for that
	 * column. allColumns must be in the same order as the first index of cellComparison.
	 */
	public String getComparisonHtml(String[] allColumns)
	{
		String subtableTemplate = "<table class='results-subtable'>"
								+ "<tbody><tr class='subtable-header'><th>Expected</th><th>Actual</th>"
								+ "<th>Result</th></tr>%RESULTS%</tbody></table>",
			   resultTemplate = "<div class='result'><div class='main-header'>%COLUMNNAME%<br>"
					   		  + "<span class='filter-label %FILTERCLASS%'>%FILTER%</span></div>"
			   		  		  + "<div class='column-contents'>%SUBTABLE%</div></div>",
			   subtableColumn, currentResult, results = "";
		
		int columnIndex = 0;
		for(ComparisonResults[] columnResults: cellComparison)
		{
			subtableColumn = "";
			
			for(int row = 0; row < columnResults.length; ++row)
			{
				subtableColumn += columnResults[row].getHTML();
			}
			
			subtableColumn = subtableTemplate.replace("%RESULTS%", subtableColumn);
			currentResult = resultTemplate.replace("%SUBTABLE%", subtableColumn);
			currentResult = currentResult.replace("%COLUMNNAME%", allColumns[columnIndex]);
			
			// Check if the current column is filtered.
			if(filters != null)
			{
				if(filters.hasFilter(allColumns[columnIndex]))
				{
					// A filter type other than these four leaves the %FILTER% placeholders in the
					// output unchanged.
					if(filters.getFilter(allColumns[columnIndex]) == FilterTypes.REGEX)
					{
						currentResult = currentResult.replace("%FILTERCLASS%", "regex-filter");
						currentResult = currentResult.replace("%FILTER%", "regex");
					}
					else if(filters.getFilter(allColumns[columnIndex]) == FilterTypes.FLOATING)
					{
						currentResult = currentResult.replace("%FILTERCLASS%", "floating-filter");
						currentResult = currentResult.replace("%FILTER%", "floating");
					}
					else if(filters.getFilter(allColumns[columnIndex]) == FilterTypes.IGNORE)
					{
						currentResult = currentResult.replace("%FILTERCLASS%", "ignored-filter");
						currentResult = currentResult.replace("%FILTER%", "ignored");
					}
					else if(filters.getFilter(allColumns[columnIndex]) == FilterTypes.CUSTOM)
					{
						currentResult = currentResult.replace("%FILTERCLASS%", "custom-filter");
						currentResult = currentResult.replace("%FILTER%", "custom method");
					}
				}
				else
				{
					currentResult = currentResult.replace("%FILTERCLASS%", "no-filter");
					currentResult = currentResult.replace("%FILTER%", "no filter");
				}
			}
			else
			{
				currentResult = currentResult.replace("%FILTERCLASS%", "no-filter");
				currentResult = currentResult.replace("%FILTER%", "no filter");
			}
			
			results += currentResult;
			columnIndex++;
		}
		
		return results;
	}
	
	/**
	 * Tabs become four non-breaking spaces and newlines become <br>, so the query keeps its layout
	 * in HTML. Angle brackets are escaped so SQL such as "a < b" is shown as text.
	 */
	public String getQueryHtml(String query)
	{
		return query.replaceAll("\t", "&nbsp;&nbsp;&nbsp;&nbsp;")
				    .replaceAll("<", "&lt;")
				    .replaceAll(">", "&gt;")
				    .replaceAll("\n", "<br>");
	}
	
	public String getParameterHtml(String[] parameters, String schema)
	{
		String template = "<table>%PARAMETERS%</table>";
		
		// The "no parameters" text appears only when both values are null. Otherwise a schema row
		// is always emitted, showing "null" when only the schema is missing.
		if(parameters == null & schema == null)
			return "No parameters provided.";
		
		template = template.replace("%PARAMETERS%", 
				   "<tr><td>&lt;schema&gt;</td><td>" + schema + "</td></tr>%PARAMETERS%");
		
		if(parameters == null)
		{
			template = template.replaceAll("%PARAMETERS%", "");

			return template;
		}
		
		// Parameters are numbered from zero, in the same order as the placeholders in the query.
		for(int i = 0; i < parameters.length; ++i)
			template = template.replace("%PARAMETERS%", 
										   "<tr><td>#" + i + "</td><td>" + parameters[i] + 
										   "</td></tr>%PARAMETERS%");
		
		template = template.replaceAll("%PARAMETERS%", "");
		
		return template;
	}
	
	public void loadTemplate()
			throws IOException
	{
		// The template file must be named database.html.
		String path = Settings.getProperty("report_template_path") + "/database.html";
		template = new String(Files.readAllBytes(Paths.get(path)));
	}
	
	/**
	 * Builds the HTML version of the report and also generates an HTML file for viewing.
	 * @param allColumns All the columns involved in the database checkpoint (from results and baseline).
	 * @param baselineData The baseline values for the checkpointed results.
	 * @param query The query that was run.
	 * @param parameters The parameters that were passed in to run the query.
	 * @param schema The schema used (if any).
	 * @return The path of the newly created HTML report file.
	 * @throws IOException Thrown when trying to write the output file.
	 */
	public String buildHTMLReport(String[] allColumns, HashMap<String, String[]> baselineData, String query, String[] parameters, String schema)
			throws IOException 
	{
		// template is the shared static copy. Strings are immutable, so filling it in does not
		// affect later reports.
		String newFile = template, 
			   filePath, targetFilePath;
		
		// ++count makes the page number unique within the process, starting at 1. The counter is
		// not synchronized, and numbering restarts with each run, so earlier pages are
		// overwritten.
		filePath = "./report/database_comparisons/comparison_results_" + (++count) + ".html";
		// The file is written under the "report" folder, while filePath, relative to report.html,
		// is returned for the link in the report.
		targetFilePath = Settings.getProperty("report_output_path") + "/report/database_comparisons/comparison_results_" + count + ".html";
		
		newFile = newFile.replace("%BASELINE%", getBaselineDataHtml(baselineData));
		newFile = newFile.replace("%RESULTS%", getComparisonHtml(allColumns));
		newFile = newFile.replace("%QUERY%", getQueryHtml(query));
		newFile = newFile.replace("%PARAMETERS%", getParameterHtml(parameters, schema));
		
		Files.write(Paths.get(targetFilePath), newFile.getBytes());
		
		return filePath;
	}
	
	/**
	 * Creates a standard text.
     */
    protected String formatSoftAssertText(String subStepExpression, String text)
    {
    	// Wraps the step expression and message in the HTML layout used by every soft-assert
    	// failure in this class.
    	return "<b>Step</b> :" + subStepExpression + ":<br>" + text + "\n\n";
    }
}
