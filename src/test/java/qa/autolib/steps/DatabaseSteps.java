/*
 * Step definitions for database.feature, which drive the query, row check, checkpoint and baseline
 * helpers against the example's H2 database. The field results links the steps: queryBoston or
 * baseline fills it, and later steps check it, compare it against baseline files or validate it
 * against wrong values, so a query step must run first in the same scenario. Hard checks use
 * TestNG assertions and the assert methods throw, while validate and compare calls record soft
 * failures in context.softAssert; softFailed checks those and resets them, so a step can go on
 * after expected mismatches.
 */
package qa.autolib.steps;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertEqualsNoOrder;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.expectThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.testng.asserts.SoftAssert;

import cucumber.api.java.en.Then;
import cucumber.api.java.en.When;

import qa.autolib.exceptions.AutolibAssertException;
import qa.autolib.exceptions.AutolibException;
import qa.autolib.helpers.database.DatabaseCheckpoint;
import qa.autolib.helpers.database.Query;
import qa.autolib.helpers.database.QueryResults;
import qa.autolib.helpers.database.QueryResultsRow;
import qa.autolib.helpers.filters.FilterOptions;
import qa.autolib.helpers.filters.FilterTypes;
import qa.autolib.report.Report;
import qa.autolib.settings.Settings;
import qa.autolib.structure.DataObject;
import qa.autolib.structure.StepDefinition;
import qa.autolib.structure.TestContext;

public class DatabaseSteps extends StepDefinition {
	/**
	 * Queries with the <schema> marker are run with PUBLIC and those without it with null; ORDER
	 * BY ID makes Boston's row 1 Alice and row 2 Carol.
	 */
	private static final String ACCOUNTS = "SELECT ID, OWNER, CITY, BALANCE, NOTE FROM <schema>.ACCOUNTS WHERE CITY = ? ORDER BY ID";
	/**
	 * Set by queryBoston or baseline and read by the Then steps that follow.
	 */
	private QueryResults results;

	public DatabaseSteps(TestContext context) {
		super(context);
	}

	/**
	 * Binds the city to the query's one parameter.
	 */
	private QueryResults accounts(String city) {
		return new Query(context, ACCOUNTS).runIn("autolib", "PUBLIC", city);
	}

	/** Rows without null values, which the row comparison needs. */
	private QueryResults owners(String city) {
		// No <schema> marker, so no schema is passed.
		return new Query(context, "SELECT ID, OWNER, CITY FROM ACCOUNTS WHERE CITY = ? ORDER BY ID").runIn("autolib", null, city);
	}

	/** The soft assertions collected so far fail, and are cleared for the rest of the scenario. */
	private void softFailed(String message) {
		// assertAll throws only when a soft failure was recorded, so expectThrows proves there was
		// one, and its message must hold the expected text.
		AssertionError error = expectThrows(AssertionError.class, () -> context.softAssert.assertAll());
		assertTrue(error.getMessage().contains(message), error.getMessage());
		// A fresh SoftAssert drops the failures just checked, so later assertAll calls don't
		// report them again.
		context.softAssert = new SoftAssert();
	}

	@When("^the accounts of Boston are queried$")
	public void queryBoston() {
		results = accounts("Boston");
		Report.addQueryResults(results);
	}

	@Then("^the results hold the Boston accounts$")
	public void bostonAccounts() {
		// Boston has two accounts, IDs 1 and 3; rows count from 1, so row(2) is Carol.
		assertEquals(results.size(), 2);
		assertEquals(results.row(2).column("OWNER"), "Carol");
		// Alice's NOTE is SQL NULL and comes back as Java null, while getHtml shows it as (null).
		assertNull(results.row(1).column("NOTE"));
		// row(3) is past the two rows, so it throws with this exact message.
		RuntimeException outOfRange = expectThrows(RuntimeException.class, () -> results.row(3));
		assertEquals(outOfRange.getMessage(), "Trying to access row 3 that does not exist in the results.");
		int count = 0;
		for (QueryResultsRow row : results)
			count += row.hasColumn("BALANCE") ? 1 : 0;
		assertEquals(count, 2);
		// toArray puts a header row of column names first, so two accounts give 3 rows of 5
		// columns.
		String[][] table = results.toArray();
		assertEquals(table.length, 3);
		assertEquals(table[0].length, 5);
		assertTrue(results.getHtml().contains("<td>(null)</td>"));
		// With no rows, toArray is empty, without even a header row.
		assertEquals(accounts("Nowhere").toArray().length, 0);
	}

	@Then("^a query without parameters and a query from the repository run$")
	public void otherQueries() {
		// The database is named AUTOLIB here and autolib elsewhere, and both reach the same data;
		// COUNT(*) comes back as the string "3".
		QueryResults total = new Query(context, "SELECT COUNT(*) AS TOTAL FROM ACCOUNTS").runIn("AUTOLIB", null);
		assertEquals(total.row(1).column("TOTAL"), "3");
		assertEquals(new Query(context, "SELECT COUNT(*) AS TOTAL FROM <schema>.ACCOUNTS").runIn("autolib", "PUBLIC").row(1).column("TOTAL"), "3");
		// A query naming an unknown column throws instead of returning empty results.
		expectThrows(RuntimeException.class, () -> new Query(context, "SELECT NOTHING FROM ACCOUNTS").runIn("autolib", null));
		// Reads accounts_by_city.sql from the query repository, the same file that AccountsData
		// uses.
		QueryResults denver = new DataObject(context).query("accounts_by_city.sql").runIn("autolib", "PUBLIC", "Denver");
		assertEquals(denver.row(1).column("OWNER"), "Bob");
		QueryResults aliased = new Query(context, "SELECT ID AS ACCOUNT_ID, OWNER AS HOLDER FROM ACCOUNTS WHERE CITY = ?").runIn("autolib", null, "Denver");
		// The header row holds the aliases, not the table's column names.
		assertEqualsNoOrder(aliased.toArray()[0], new String[] { "ACCOUNT_ID", "HOLDER" });
		assertEquals(aliased.row(1).column("HOLDER"), "Bob");
	}

	@Then("^rows are inserted, updated and deleted$")
	public void updates() {
		// runUpdate returns the number of rows affected; every parameter is passed as a string,
		// "9" for ID and "5.00" for BALANCE.
		assertEquals(new Query(context, "INSERT INTO <schema>.ACCOUNTS (ID, OWNER, CITY, BALANCE) VALUES (?, ?, ?, ?)").runUpdate("autolib", "PUBLIC", "9", "Dan", "Austin", "5.00"), 1);
		assertEquals(new Query(context, "UPDATE ACCOUNTS SET NOTE = ? WHERE ID = ?").runUpdate("autolib", null, "new", "9"), 1);
		// Reading Austin back shows the updated NOTE, so each update is visible to the next query.
		assertEquals(accounts("Austin").row(1).column("NOTE"), "new");
		assertEquals(new Query(context, "DELETE FROM ACCOUNTS WHERE ID = ?").runUpdate("autolib", null, false, "9"), 1);
		// The row is already gone, so the same delete affects 0 rows; the table ends as it
		// started.
		assertEquals(new Query(context, "DELETE FROM ACCOUNTS WHERE ID = ?").runUpdate("autolib", null, "9"), 0);
	}

	@Then("^the row count, column and row checks pass and fail$")
	public void resultChecks() {
		// check methods return booleans, assert methods throw, and validate methods record soft
		// failures; here every validate call gets matching values, so the final assertAll passes.
		DataObject data = new DataObject(context);
		QueryResults boston = owners("Boston");
		// A second query for Boston gives equal values in distinct row objects, so rows are
		// compared by value.
		QueryResults again = owners("Boston");
		QueryResults denver = owners("Denver");
		assertTrue(data.checkRowCount(results, 2));
		assertFalse(data.checkRowCount(results, 3));
		data.validateRowCount(results, 2);
		data.assertRowCount(results, 2);
		expectThrows(AutolibAssertException.class, () -> data.assertRowCount(results, 1));
		// The column check ignores case and surrounding spaces: " alice " matches Alice.
		assertTrue(data.checkColumnEquals(results.row(1), "OWNER", " alice "));
		assertFalse(data.checkColumnEquals(results.row(1), "OWNER", "Carol"));
		// A null row makes check return false and assert throw AutolibAssertException.
		assertFalse(data.checkColumnEquals(null, "OWNER", "Alice"));
		data.validateColumnEquals(results.row(1), "CITY", "Boston");
		data.assertColumnEquals(results.row(1), "CITY", "Boston");
		expectThrows(AutolibAssertException.class, () -> data.assertColumnEquals(results.row(1), "CITY", "Denver"));
		expectThrows(AutolibAssertException.class, () -> data.assertColumnEquals(null, "CITY", "Denver"));
		assertTrue(data.checkRowsAreEqual(again.row(2), boston.row(2)));
		assertFalse(data.checkRowsAreEqual(denver.row(1), boston.row(2)));
		assertTrue(data.checkRowsAreDifferent(denver.row(1), boston.row(2)));
		assertFalse(data.checkRowsAreDifferent(again.row(2), boston.row(2)));
		// Account 2 is Bob, the same as denver.row(1), but with only the ID column the rows are
		// not equal, so the column sets must match too.
		QueryResultsRow fewerColumns = new Query(context, "SELECT ID FROM ACCOUNTS WHERE ID = 2").runIn("autolib", null).row(1);
		assertFalse(data.checkRowsAreEqual(fewerColumns, denver.row(1)));
		data.validateRowsAreEqual(again.row(2), boston.row(2));
		data.validateRowsAreDifferent(denver.row(1), boston.row(2));
		data.assertRowsAreEqual(again.row(2), boston.row(2));
		data.assertRowsAreDifferent(denver.row(1), boston.row(2));
		expectThrows(AutolibException.class, () -> data.assertRowsAreEqual(denver.row(1), boston.row(2)));
		expectThrows(AutolibException.class, () -> data.assertRowsAreDifferent(again.row(2), boston.row(2)));
		// Passes only if none of the validate calls above recorded a failure.
		context.softAssert.assertAll();
	}

	@Then("^the results are validated against wrong values$")
	public void failedValidations() {
		DataObject data = new DataObject(context);
		// Every call here gets wrong values; Boston has 2 rows, so 5 yields the report line "Row
		// count is 2 while the expected was 5." that DatabaseTest looks for. No assertAll follows,
		// so the failures stay recorded.
		data.validateRowCount(results, 5);
		data.validateColumnEquals(results.row(1), "OWNER", "Zoe");
		data.validateColumnEquals(null, "OWNER", "Zoe");
		data.validateRowsAreEqual(owners("Denver").row(1), owners("Boston").row(2));
		data.validateRowsAreDifferent(owners("Boston").row(2), owners("Boston").row(2));
	}

	@When("^the accounts are baselined$")
	public void baseline() {
		// Settings.properties is used directly, so it must already be loaded; the change lasts for
		// the rest of the JVM, and later queries write baselines too.
		Settings.properties.setProperty("baseline_mode", "yes");
		results = new Query(context, ACCOUNTS).runIn("autolib", "PUBLIC", "Boston");
	}

	@Then("^the baseline CSV holds the results$")
	public void baselineWritten() throws Exception {
		// The first baseline run writes into folder 0, and a repeated run into folder 1.
		File folder = new File("target/baselines/DatabaseResults/BaselineMode/0");
		// The file name is the step text in camel case, WhenTheAccountsAreBaselined, then an
		// underscore and digits.
		File[] files = folder.listFiles((dir, name) -> name.matches("WhenTheAccountsAreBaselined_\\d+\\.csv"));
		assertEquals(files.length, 1, folder + " holds the baseline");
		String csv = new String(Files.readAllBytes(files[0].toPath()));
		assertTrue(csv.contains("\"Alice\""), csv);
		// A null NOTE is written as the quoted text (null).
		assertTrue(csv.contains("\"(null)\""), csv);
		// The header line plus the two Boston rows gives 3 lines.
		assertEquals(csv.trim().split("\n").length, 3);
		// Still in baseline mode, so running the query again writes into the next folder.
		new Query(context, ACCOUNTS).runIn("autolib", "PUBLIC", "Boston");
		assertEquals(new File(folder.getParentFile(), "1").list().length, 1, "a repeated run has its own folder");
		Report.addPass("Baseline written to " + files[0]);
	}

	@Then("^the results match the baseline$")
	public void matchBaseline() throws Exception {
		// Comparison failures are soft, so assertAll right after makes a mismatch fail this step.
		results.compareAgainstFile("boston.csv");
		context.softAssert.assertAll();
	}

	@Then("^mismatches in cells, row count and columns are soft failures$")
	public void mismatches() throws Exception {
		// Each baseline file differs from the results in one way: a cell, the row count (1 against
		// 2) or a column, STATE, found only in the baseline; softFailed after each keeps the
		// messages apart.
		results.compareAgainstFile("boston_cell.csv");
		softFailed("There is a data mismatch");
		results.compareAgainstFile("boston_rows.csv");
		softFailed("Row count comparison: Values are NOT the same. Expected is '1' and actual is '2'.");
		results.compareAgainstFile("boston_columns.csv");
		softFailed("The following columns have been found only in the baseline: [STATE]");
	}

	@Then("^a missing baseline fails the checkpoint$")
	public void missingBaseline() throws Exception {
		DatabaseCheckpoint checkpoint = new DatabaseCheckpoint(context);
		// A baseline file that does not exist leaves getResult false and records a soft failure
		// naming the path.
		checkpoint.compareQueryAgainstBaseline(results, "nothing.csv", false, true, ACCOUNTS, new String[] { "Boston" }, "PUBLIC", null);
		assertFalse(checkpoint.getResult());
		softFailed("Could not find baseline file at nothing.csv.");
		// Empty results, here for Nowhere, also fail, even against a baseline that exists.
		checkpoint.compareQueryAgainstBaseline(accounts("Nowhere"), "boston.csv", false, true, ACCOUNTS, new String[] { "Nowhere" }, "PUBLIC", null);
		assertFalse(checkpoint.getResult());
		softFailed("no results returned");
	}

	@Then("^filters and overrides let differing values pass$")
	public void filters() throws Exception {
		FilterOptions filters = new FilterOptions();
		// A custom filter decides by code, given the row and all results: here it passes positive
		// IDs when there are exactly two rows.
		filters.addFilter("ID", (row, all) -> Integer.parseInt(row.column("ID")) > 0 && all.size() == 2);
		filters.addFilter("OWNER", FilterTypes.REGEX);
		filters.addFilter("CITY", FilterTypes.IGNORE);
		// Adding a float override also sets the column's filter to FLOATING, as checked below.
		filters.addFloatOverride("BALANCE", "(+-2)");
		filters.addOverride("NOTE", "(null)");
		DatabaseCheckpoint checkpoint = new DatabaseCheckpoint(context);
		checkpoint.compareQueryAgainstBaseline(results, "boston_filters.csv", false, true, ACCOUNTS, new String[] { "Boston" }, "PUBLIC", filters);
		assertTrue(checkpoint.getResult(), checkpoint.getComments());
		assertEquals(filters.getFilter("BALANCE"), FilterTypes.FLOATING);
		FilterOptions percent = new FilterOptions();
		percent.addFloatOverride("BALANCE", "(+5%)");
		results.compareAgainstFile("boston.csv", percent);
		// A second float override on BALANCE comes before the comparison against
		// boston_filters.csv, which must record a data mismatch.
		percent.addFloatOverride("BALANCE", "(-5%)");
		results.compareAgainstFile("boston_filters.csv", percent);
		softFailed("There is a data mismatch");
		// Only the comparison page made with the custom filter, found by the text "custom method",
		// is checked for the BALANCE value 1199.50, the ignored CITY and the query text.
		for (File page : new File("target/autolib/report/database_comparisons").listFiles()) {
			String html = new String(Files.readAllBytes(Paths.get(page.getPath())));
			if (html.contains("custom method"))
				assertTrue(html.contains("1199.50") && html.contains("IGNORED") && html.contains("<td>Boston</td>") && html.contains("ACCOUNTS WHERE CITY = ?"), html);
		}
	}
}
