/*
 * Tests the database helpers two ways. databaseJobsRunOnH2 runs database.feature through Cucumber,
 * checks that exactly the @fails scenarios failed, and looks in the report for an update count,
 * logged query results, a failed row count and a link to a comparison page. The other two tests
 * call the float tolerance, regex and cell comparison rules directly.
 */
package qa.autolib;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;

import org.testng.annotations.Test;

import qa.autolib.helpers.ComparisonResults;
import qa.autolib.helpers.filters.FilterTypes;
import qa.autolib.helpers.filters.ValidationFilters;

/**
 * Database jobs on H2, run through Cucumber: src/test/resources/features/database.feature; and the
 * comparison rules that checkpoints rest on.
 */
public class DatabaseTest {

	@Test
	public void databaseJobsRunOnH2() throws Exception {
		Cucumber.runAndCheck("database");
		String report = Cucumber.report();
		assertTrue(report.contains("Updated 1 rows."));
		assertTrue(report.contains("Query Results:"));
		// Comes from the soft row count check against 5 on the two Boston accounts.
		assertTrue(report.contains("Row count is 2 while the expected was 5."));
		assertTrue(report.contains("href='./report/database_comparisons/comparison_results_"));
	}

	@Test
	public void floatingToleranceRules() {
		// 10(+-2) and 10(~2) both allow 2 on either side: 8 and 12 pass, while 12.5 is out of
		// range.
		assertTrue(ValidationFilters.validateFloating("10(+-2)", "8"));
		assertTrue(ValidationFilters.validateFloating("10(~2)", "12"));
		assertFalse(ValidationFilters.validateFloating("10(+-2)", "12.5"));
		assertTrue(ValidationFilters.validateFloating("10(+2)", "5"));
		assertFalse(ValidationFilters.validateFloating("10(-2)", "7"));
		assertTrue(ValidationFilters.validateFloating("10(+5%)", "10.5"));
		assertFalse(ValidationFilters.validateFloating("10(+5%)", "9.9"));
		assertTrue(ValidationFilters.validateFloating("-10(-5%)", "-10.4"));
		// A comma works as decimal point: 10(+-1,5) allows 11.5.
		assertTrue(ValidationFilters.validateFloating("10(+-1,5)", "11.5"));
		// (null) matches only (null); a number with a tolerance rejects it.
		assertTrue(ValidationFilters.validateFloating("(null)(+-1)", "(null)"));
		assertFalse(ValidationFilters.validateFloating("10(+-1)", "(null)"));
		// Without a tolerance in parentheses even an equal value fails.
		assertFalse(ValidationFilters.validateFloating("10", "10"));
		// A bare tolerance acts on both sides: 10(2) takes 8, while 10(15) rejects 30, which is 20
		// away.
		assertTrue(ValidationFilters.validateFloating("10(2)", "8"));
		assertFalse(ValidationFilters.validateFloating("10(15)", "30"));
		// The pattern is applied to the value, so ^A matches Alice and ^B does not.
		assertTrue(ValidationFilters.validateRegex("^A", "Alice"));
		assertFalse(ValidationFilters.validateRegex("^B", "Alice"));
	}

	@Test
	public void cellComparisonRules() {
		// The values differ only in case and surrounding spaces: they pass with flags false, true,
		// true, fail when the first flag is set, and fail when the second is cleared.
		ComparisonResults plain = new ComparisonResults(" alice", "ALICE ", null);
		plain.evaluate(false, true, true);
		assertTrue(plain.getResults());
		assertTrue(plain.getHTML().contains("passed-label"));
		plain.evaluate(true, true, true);
		assertFalse(plain.getResults());
		assertEquals(plain.getComments(), "Values are different.");
		assertTrue(plain.getHTML().contains("failed-label"));
		plain.evaluate(false, false, true);
		assertFalse(plain.getResults());
		// An IGNORE filter lets differing values pass and marks the cell ignored.
		ComparisonResults ignored = new ComparisonResults("a", "b", FilterTypes.IGNORE);
		ignored.evaluate(false, true, true);
		assertTrue(ignored.getResults() && ignored.isIgnored());
		assertTrue(ignored.getHTML().contains("ignored-label"));
		// Before evaluate is called, toString reports the expression as not yet evaluated.
		ComparisonResults pending = new ComparisonResults("a", "b", "", null);
		assertTrue(pending.toString().startsWith("Expression has not been evaluated yet."));
	}
}
