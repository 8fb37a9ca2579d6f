/*
 * Holds one expected and actual string pair and compares them on demand. The constructors store
 * the values and a filter type. evaluate then normalises a copy of both values, chooses the
 * comparison from the filter, and records the result, the ignored flag and, if asked, a comment.
 * toString and getHTML render that stored outcome. The CUSTOM filter checks row data rather than
 * the strings, so it needs the six-argument constructor.
 */
package qa.autolib.helpers;

import java.util.Objects;

import qa.autolib.helpers.database.QueryResults;
import qa.autolib.helpers.database.QueryResultsRow;
import qa.autolib.helpers.filters.FilterTypes;
import qa.autolib.helpers.filters.ValidationFilter;
import qa.autolib.helpers.filters.ValidationFilters;

/**
 * Class that compares Strings by using a filter
 *
 */
public class ComparisonResults {
	private String expected, actual;
	private boolean results;
	private String comments;
	/**
	 * Stays false until evaluate runs. setExpected and setActual reset it but keep results and
	 * ignored from the previous run.
	 */
	private boolean evaluated;
	private FilterTypes filter;
	private boolean ignored;
	/**
	 * row and allRows are only passed to customFilter for the CUSTOM filter. Only the six-argument
	 * constructor sets them; otherwise they are null.
	 */
	private QueryResultsRow row;
	private QueryResults allRows;
	private ValidationFilter customFilter;

	public ComparisonResults(String expected, String actual, FilterTypes filter) {
		this.expected = expected;
		this.actual = actual;
		this.filter = filter;
		this.ignored = false;
	}

	public ComparisonResults(String expected, String actual, FilterTypes filter, QueryResultsRow row,
			QueryResults allRows, ValidationFilter customFilter) {
		this.expected = expected;
		this.actual = actual;
		this.filter = filter;
		this.ignored = false;
		this.row = row;
		this.allRows = allRows;
		this.customFilter = customFilter;
	}

	public ComparisonResults(String expected, String actual, String comments, FilterTypes filter) {
		this.expected = expected;
		this.actual = actual;
		this.comments = comments;
		this.filter = filter;
		this.evaluated = false;
		this.ignored = false;
	}

	/**
	 * Evaluates the expected and actual values by using the filter, or by equality when there is no filter
	 * 
	 * @param matchCase Whether to compare strings case-sensitively (case is ignored when matchCase is false)
	 * @param trim Whether to ignore left/right empty spaces
	 * @param comments Whether to add comments
	 */
	public void evaluate(boolean matchCase, boolean trim, boolean comments) {
		// Only these locals are normalised, so the fields keep their original text for toString
		// and getHTML.
		String expected = this.expected;
		String actual = this.actual;
		boolean result = false;
		boolean ignore = false;

		// With matchCase false and trim true, " Abc" and "abc " both become "ABC" and compare
		// equal. A null value throws NullPointerException when either flag is set.
		if (!matchCase) {
			expected = expected.toUpperCase();
			actual = actual.toUpperCase();
		}
		if (trim) {
			expected = expected.trim();
			actual = actual.trim();
		}

		// A filter type not matched by any branch leaves result false. CUSTOM ignores the strings
		// and throws NullPointerException if no customFilter was given.
		if (filter == null)
			result = Objects.equals(actual, expected);
		else if (filter == FilterTypes.REGEX)
			result = ValidationFilters.validateRegex(expected, actual);
		else if (filter == FilterTypes.FLOATING)
			result = ValidationFilters.validateFloating(expected, actual);
		else if (filter == FilterTypes.CUSTOM)
			result = customFilter.validate(row, allRows);
		else if (filter == FilterTypes.IGNORE) {
			ignore = true;
			result = true;
		}

		// When comments is false, any comment set by the constructor or by setComments is kept.
		if (comments) {
			if (ignore)
				this.comments = "Validation has been ignored.";
			else if (result)
				this.comments = "Values are the same.";
			else
				this.comments = "Values are different.";
		}

		this.evaluated = true;
		this.results = result;
		this.ignored = ignore;
	}

	public String getExpected() {
		return expected;
	}

	public void setExpected(String expected) {
		this.expected = expected;
		this.evaluated = false;
	}

	public String getActual() {
		return actual;
	}

	public void setActual(String actual) {
		this.actual = actual;
		this.evaluated = false;
	}

	public boolean getResults() {
		return results;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public boolean isIgnored() {
		return ignored;
	}

	@Override
	public String toString() {
		if (this.evaluated)
			if (results)
				return new StringBuilder("Values are the same. Expected is '").append(expected)
						.append("' and actual is '").append(actual).append("'.").toString();
			else
				return new StringBuilder("Values are NOT the same. Expected is '").append(expected)
						.append("' and actual is '").append(actual).append("'.").toString();
		else
			return new StringBuilder("Expression has not been evaluated yet. Expected is '").append(expected)
					.append("' and actual is '").append(actual).append("'.").toString();
	}

	/**
	 * evaluated is not checked here, so before evaluate the row shows FAILED because results
	 * defaults to false.
	 */
	public String getHTML() {
		String template = "<tr><td><div class='cell-contents'>%EXPECTED%</div></td><td><div class='cell-contents'>%ACTUAL%</div></td><td><span class='%LABELCLASS%'>%RESULT%</span></td></tr>";

		template = template.replace("%EXPECTED%", expected);
		template = template.replace("%ACTUAL%", actual);
		if (ignored)
			template = template.replace("%LABELCLASS%", "ignored-label").replace("%RESULT%", "IGNORED");
		else if (results)
			template = template.replace("%LABELCLASS%", "passed-label").replace("%RESULT%", "PASSED");
		else
			template = template.replace("%LABELCLASS%", "failed-label").replace("%RESULT%", "FAILED");
		return template;
	}
}
