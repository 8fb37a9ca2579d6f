package qa.autolib.structure;

import qa.autolib.exceptions.AutolibAssertException;
import qa.autolib.exceptions.AutolibException;
import qa.autolib.helpers.database.QueryResults;
import qa.autolib.helpers.database.QueryResultsRow;
import qa.autolib.report.AutolibCucumberReport;

/**
 * <p>		
 * 	DataObject is used as super-class of POJO classes to compare data from database or other sources.
 *	DataObject is derived from CoreObject, which is required by POJO classes.
 * </p>
 */
public class DataObject extends CoreObject {
	
	/**
	 * <p>		
	 * 	DataObject constructor to be called from the subclasses.
	 *	DataObject requires CoreObject, which in turn requires TestContext as parameter. See example: 
	 * </p>
	 *	public MyDataObject(TestContext context){
	 *		super(context);
	 *	}
	 * 
	 * @param context TestContext from autolib instance
	 */
	public DataObject(TestContext context) {
		super(context);
	}
	
	/**
	 * <p>		
	 * 	checkRowCount does not report anything to the report files. 		
	 * </p>
	 * 
	 * @param qr Object of class QueryResults being compared with reference value
	 * @param expectedCount Expected Row count value
	 */
	public boolean checkRowCount(QueryResults qr, int expectedCount) {
		// True only on an exact size match; qr must not be null, since size() is called on it
		// directly.
		if (qr.size()==expectedCount) {
			return true;
		}	
		
		return false;
	}

	/**
	 * <p>		
	 * 	validateRowCount is a soft assertion to validate Row count.
	 * </p>
	 * 
	 * @param qr Object of class QueryResults being compared with reference value
	 * @param expectedCount Expected Row count value
	 */
	public void validateRowCount(QueryResults qr, int expectedCount) throws AutolibAssertException {
		// The message is built once so both branches log the same sub-step text, with a "passed"
		// status or the default one.
		String message = new StringBuilder("[assertRowCount] Validate that the query results have ").append(expectedCount).append(" row(s)").toString();
		if (this.checkRowCount(qr, expectedCount)) {
			AutolibCucumberReport.addSubStep(message, "passed");
			AutolibCucumberReport.currentStep.passStep(new StringBuilder("Row count is ").append(qr.size()).append(" as expected.").toString());
		}
		else {
			AutolibCucumberReport.addSubStep(message);
			AutolibCucumberReport.currentStep.failStep(new StringBuilder("Row count is ").append(qr.size()).append(" while the expected was ").append(expectedCount).append(".").toString());
			// The screenshot is attached before the soft failure is recorded. The step goes on
			// running, and the failure is only raised when StepDefinition.finalize calls
			// assertAll.
			AutolibCucumberReport.currentStep.takeScreenshot(driver);
			context.softAssert.fail(formatSoftAssertText(AutolibCucumberReport.getCurrentStepExpression(), new StringBuilder("[assertRowCount] Row count is ").append(qr.size()).append(" while the expected was ").append(expectedCount).append(".").toString()));
		}
	}	

	/**
	 * <p>		
	 * 	assertRowCount is a hard assertion to validate Row count.
	 * </p>
	 * 
	 * @param qr Object of class QueryResults being compared with reference value
	 * @param expectedCount Expected Row count value
	 */
	public void assertRowCount(QueryResults qr, int expectedCount) throws AutolibAssertException {
		String message = new StringBuilder("[assertRowCount] Validate that the query results have ").append(expectedCount).append(" row(s)").toString();
		if (this.checkRowCount(qr, expectedCount)) {
			AutolibCucumberReport.addSubStep(message, "passed");
			AutolibCucumberReport.currentStep.passStep(new StringBuilder("Row count is ").append(qr.size()).append(" as expected.").toString());
		}
		else {
			AutolibCucumberReport.addSubStep(message);
			AutolibCucumberReport.currentStep.failStep(new StringBuilder("Row count is ").append(qr.size()).append(" while the expected was ").append(expectedCount).append(".").toString());
			AutolibCucumberReport.currentStep.takeScreenshot(driver);
			// Unlike validateRowCount, this throws at once. The report entries are written first,
			// so the failure still shows in the report.
			throw new AutolibAssertException(new StringBuilder("[assertRowCount] Row count is ").append(qr.size()).append(" while the expected was ").append(expectedCount).append(".").toString());
		}
	}	
	
	/**
	 * <p>		
	 * 	checkColumnEquals does not report anything to the report files. 		
	 * </p>
	 * 
	 * @param qrr Object of class QueryResultsRow used as source to pick column value
	 * @param columnName Column name in QueryResultsRow to be compared to reference value
	 * @param expectedValue String that represents the expected value 
	 */
	public boolean checkColumnEquals(QueryResultsRow qrr, String columnName, String expectedValue) {
		// A null row counts as a mismatch instead of raising an exception. The column value and
		// expectedValue must not be null, because trim() is called on both.
		if (qrr == null) return false;
		
		// Leading and trailing spaces and letter case are ignored, so a column value of " abc "
		// matches an expected value of "ABC".
		if (qrr.column(columnName).trim().toUpperCase().compareTo(expectedValue.trim().toUpperCase())==0) {
				return true;
		}
		
		return false;
	}
	
	/**
	 * <p>		
	 * 	validateColumnEquals is a soft assertion to validate a column value.
	 * </p>
	 * 
	 * @param qrr Object of class QueryResultsRow used as source to pick column value
	 * @param columnName Column name in QueryResultsRow to be compared to reference value
	 * @param expectedValue String that represents the expected value 
	 */
	public void validateColumnEquals(QueryResultsRow qrr, String columnName, String expectedValue) {
		String message = new StringBuilder("[assertColumnEquals] Validate that the column ").append(columnName).append(" value is ").append(expectedValue).append(".").toString();
		// A null row is handled before checkColumnEquals so that the report says the row is null
		// instead of trying to print a column value.
		if (qrr == null) {
			AutolibCucumberReport.addSubStep(message);
			AutolibCucumberReport.currentStep.failStep("Row is null.");
			AutolibCucumberReport.currentStep.takeScreenshot(driver);
			context.softAssert.fail(formatSoftAssertText(AutolibCucumberReport.getCurrentStepExpression(), "[assertColumnEquals] Row value is null"));
			return;
		}
		
		if (checkColumnEquals(qrr, columnName, expectedValue)) {
			AutolibCucumberReport.addSubStep(message, "passed");
			AutolibCucumberReport.currentStep.passStep(new StringBuilder("Row value is ").append(expectedValue).append(" as expected.").toString());
		}
		else {
			AutolibCucumberReport.addSubStep(message);
			// The failure text shows the raw column value, untrimmed and in its original case, not
			// the normalized form used for the comparison.
			AutolibCucumberReport.currentStep.failStep(new StringBuilder("Row value is ").append(qrr.column(columnName)).append(" while the expected was ").append(expectedValue).append(".").toString());
			AutolibCucumberReport.currentStep.takeScreenshot(driver);
			context.softAssert.fail(formatSoftAssertText(AutolibCucumberReport.getCurrentStepExpression(), new StringBuilder("[assertColumnEquals] Row value is ").append(qrr.column(columnName)).append(" while the expected was ").append(expectedValue).append(".").toString()));
		}
	}
	
	/**
	 * <p>		
	 * 	assertColumnEquals is a hard assertion to validate a column value.
	 * </p>
	 * 
	 * @param qrr Object of class QueryResultsRow used as source to pick column value
	 * @param columnName Column name in QueryResultsRow to be compared to reference value
	 * @param expectedValue String that represents the expected value 
	 */
	public void assertColumnEquals(QueryResultsRow qrr, String columnName, String expectedValue) throws AutolibAssertException {
		String message = new StringBuilder("[assertColumnEquals] Validate that the column ").append(columnName).append(" value is ").append(expectedValue).append(".").toString();
		if (qrr == null) {
			AutolibCucumberReport.addSubStep(message);
			AutolibCucumberReport.currentStep.failStep("Row is null.");
			AutolibCucumberReport.currentStep.takeScreenshot(driver);
			throw new AutolibAssertException("[assertColumnEquals] Row value is null");
		}
		
		if (checkColumnEquals(qrr, columnName, expectedValue)) {
			AutolibCucumberReport.addSubStep(message, "passed");
			AutolibCucumberReport.currentStep.passStep(new StringBuilder("Row value is ").append(expectedValue).append(" as expected.").toString());
		}
		else {
			AutolibCucumberReport.addSubStep(message);
			AutolibCucumberReport.currentStep.failStep(new StringBuilder("Row value is ").append(qrr.column(columnName)).append(" while the expected was ").append(expectedValue).append(".").toString());
			AutolibCucumberReport.currentStep.takeScreenshot(driver);
			// The column value is read again here for the message; the step has already been
			// marked failed and screenshotted before the throw.
			throw new AutolibAssertException(new StringBuilder("[assertColumnEquals] Row value is ").append(qrr.column(columnName)).append(" while the expected was ").append(expectedValue).append(".").toString());
		}
	}
	
	/**
	 * <p>		
	 * 	checkRowsAreEqual compares two rows and reports the comparison to the report files.
	 * </p>
	 * 
	 * @param qrr1 Object of class QueryResultsRow
	 * @param qrr2 Object of class QueryResultsRow
	 */
	public boolean checkRowsAreEqual(QueryResultsRow qrr1, QueryResultsRow qrr2) {
		// Despite the "check" name, this writes sub-steps and a pass or fail result to the report
		// through compareRows.
		return compareRows(qrr1, qrr2, false);
	}
	
	/**
	 * <p>		
	 * 	checkRowsAreDifferent compares two rows and reports the comparison to the report files.
	 * </p>
	 * 
	 * @param qrr1 Object of class QueryResultsRow
	 * @param qrr2 Object of class QueryResultsRow
	 */
	public boolean checkRowsAreDifferent(QueryResultsRow qrr1, QueryResultsRow qrr2) {
		return compareRows(qrr1, qrr2, true);
	}

	/**
	 * <p>		
	 * 	validateRowsAreEqual is a soft assertion to validate if rows are equal.
	 * </p>
	 * 
	 * @param qrr1 Object of class QueryResultsRow used as first source to column value
	 * @param qrr2 Object of class QueryResultsRow used as second source to column value
	 */
	public void validateRowsAreEqual(QueryResultsRow qrr1, QueryResultsRow qrr2) {
		// compareRows has already marked the step passed or failed; this only adds the soft
		// assertion that finalize collects later.
		if (!checkRowsAreEqual(qrr1, qrr2)) {
			context.softAssert.fail(formatSoftAssertText(AutolibCucumberReport.getCurrentStepExpression(), "[validateRowsAreEqual] Rows are different."));
		}
	}
	
	/**
	 * <p>		
	 * 	validateRowsAreDifferent is a soft assertion to validate if rows are different.
	 * </p>
	 * 
	 * @param qrr1 Object of class QueryResultsRow used as first source to column value
	 * @param qrr2 Object of class QueryResultsRow used as second source to column value
	 */
	public void validateRowsAreDifferent(QueryResultsRow qrr1, QueryResultsRow qrr2) {
		if (!checkRowsAreDifferent(qrr1, qrr2)) {
			context.softAssert.fail(formatSoftAssertText(AutolibCucumberReport.getCurrentStepExpression(), "[validateRowsAreDifferent] Rows are equal."));
		}
	}
	
	/**
	 * <p>		
	 * 	assertRowsAreEqual is a hard assertion to validate if rows are equal.
	 * </p>
	 * 
	 * @param qrr1 Object of class QueryResultsRow used as first source to column value
	 * @param qrr2 Object of class QueryResultsRow used as second source to column value
	 */
	public void assertRowsAreEqual(QueryResultsRow qrr1, QueryResultsRow qrr2) throws AutolibException {
		// This throws AutolibException, while the column and row-count assertions throw
		// AutolibAssertException.
		if (!checkRowsAreEqual(qrr1, qrr2)) {
			throw new AutolibException("[validateRowsAreEqual] Rows are different.");
		}
	}
	
	/**
	 * <p>		
	 * 	assertRowsAreDifferent is a hard assertion to validate if rows are different.
	 * </p>
	 * 
	 * @param qrr1 Object of class QueryResultsRow used as first source to column value
	 * @param qrr2 Object of class QueryResultsRow used as second source to column value
	 */
	public void assertRowsAreDifferent(QueryResultsRow qrr1, QueryResultsRow qrr2) throws AutolibException {
		if (!checkRowsAreDifferent(qrr1, qrr2)) {
			throw new AutolibException("[validateRowsAreDifferent] Rows are equal.");
		}
	}
	
	/**
	 * areEqual always tracks real equality. inverseResult only swaps which outcome is reported as
	 * passed and flips the returned value.
	 */
	private boolean compareRows(QueryResultsRow qrr1, QueryResultsRow qrr2, boolean inverseResult) {
		boolean areEqual = true;
		AutolibCucumberReport.addSubStep("[compareRows] Compare two database rows.");
		
		// First we validate that both rows have the same columns
		for (String column1 : qrr1.allColumns()) {
			// Columns are checked in both directions so that a column missing from either row is
			// reported. Every missing column gets its own sub-step, not just the first one found.
			if (!qrr2.hasColumn(column1)) {
				AutolibCucumberReport.addSubStep(new StringBuilder("Validate that row 2 has ").append(column1).append(" column(s).").toString());
				AutolibCucumberReport.currentStep.failStep(new StringBuilder("Could not find column '").append(column1).append("' in row 2.").toString());
				areEqual = false;
			}
		}
		
		for (String column2 : qrr2.allColumns()) {
			if (!qrr1.hasColumn(column2)) {
				AutolibCucumberReport.addSubStep(new StringBuilder("Validate that row 1 has ").append(column2).append(" column(s).").toString());
				AutolibCucumberReport.currentStep.failStep(new StringBuilder("Could not find column '").append(column2).append("' in row 1.").toString());
				areEqual = false;
			}
		}
		
		// Then we compare the values
		if (areEqual) {
			// The value table is built only when both rows have the same column set, so every
			// column taken from qrr1 exists in qrr2.
			String html = "<td>Row</td>";
			String htmlRow1 = "<td>Row 1</td>";
			String htmlRow2 = "<td>Row 2</td>";
			
			for (String column1 : qrr1.allColumns()) {
				html += "<td>" + column1 + "</td>";
				
				// This comparison is exact and case-sensitive, unlike checkColumnEquals. compareTo
				// is called on qrr1's value, so that value must not be null.
				if (qrr1.column(column1).compareTo(qrr2.column(column1))==0) {
					htmlRow1 += "<td>";
					htmlRow2 += "<td>";
				}
				else {
					// Differing cells are shown in red in both rows, and any single difference
					// makes the rows unequal.
					htmlRow1 += "<td style='color:red;'>";
					htmlRow2 += "<td style='color:red;'>";
					areEqual = false;
				}
				
				htmlRow1 += qrr1.column(column1) + "</td>";
				htmlRow2 += qrr2.column(column1) + "</td>";
			}
			
			String table = "<table class='table'>";
			table += "<tr>" + html + "</tr>";
			table += "<tr>" + htmlRow1 + "</tr>";
			table += "<tr>" + htmlRow2 + "</tr>";
			table += "</table>";
			
			
			AutolibCucumberReport.addSubStep("Data validation results:<br>" + table);
			// This marks the current step's content as HTML so the table markup is rendered in the
			// report.
			AutolibCucumberReport.currentStep.html = true;
		}
		else {
			if (!inverseResult) AutolibCucumberReport.addSubStep("Row sizes do not match and/or the columns are not the same.", "failed");
			else AutolibCucumberReport.addSubStep("Row sizes do not match and/or the columns are not the same.", "passed");
		}
		
		// With inverseResult set, equal rows are reported as a failure and different rows as a
		// pass.
		if (areEqual) {
			if (!inverseResult) AutolibCucumberReport.currentStep.passStep("Validation passed. Rows are equal.");
			else AutolibCucumberReport.currentStep.failStep("Validation failed. Rows are equal.");
		}
		else {
			if (!inverseResult) AutolibCucumberReport.currentStep.failStep("Validation failed. Rows are different.");
			else AutolibCucumberReport.currentStep.passStep("Validation passed. Rows are different.");
		}

		// The XOR gives true when the outcome matches the request: equal rows with inverseResult
		// false, or different rows with inverseResult true. For example, areEqual false with
		// inverseResult true returns true.
		return areEqual ^ inverseResult;
	}
	
}
