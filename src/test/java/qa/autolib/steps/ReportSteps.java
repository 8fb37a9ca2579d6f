/*
 * Cucumber steps that exercise the report, the value checks of CoreObject, data stored in
 * TestContext and the helpers in HelperLib. Checks return a boolean. Validations mark the current
 * step failed without stopping it. Asserts throw AutolibAssertException. Data stored by one step
 * is read by a later step and by a context derived from this one.
 */
package qa.autolib.steps;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertNotEquals;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.expectThrows;

import java.io.File;
import java.util.Calendar;
import java.util.TimeZone;

import cucumber.api.DataTable;
import cucumber.api.java.en.Then;
import cucumber.api.java.en.When;

import qa.autolib.exceptions.AutolibApplicationContextException;
import qa.autolib.exceptions.AutolibAssertException;
import qa.autolib.exceptions.AutolibPageContextException;
import qa.autolib.helpers.HelperLib;
import qa.autolib.report.AutolibCucumberReport;
import qa.autolib.report.Report;
import qa.autolib.structure.CoreObject;
import qa.autolib.structure.StepDefinition;
import qa.autolib.structure.TestContext;

public class ReportSteps extends StepDefinition {

	public ReportSteps(TestContext context) {
		super(context);
	}

	@When("^the step logs information, passes, failures and a screen$")
	public void subSteps() {
		Report.addInfo("An information sub-step");
		Report.addPass("A passed sub-step");
		Report.addFail("A failed sub-step");
		// A sub-step with a status the Report helpers don't cover, here skipped, goes through
		// AutolibCucumberReport directly.
		AutolibCucumberReport.addSubStep("A skipped sub-step", "skipped");
		AutolibCucumberReport.currentStep.passStep("A comment on the sub-step");
		AutolibCucumberReport.currentStep.skipStep("A comment on the skipped sub-step");
		Report.addScreenshot("SCREEN LINE 1\nSCREEN LINE 2");
	}

	@When("^the step adds a data table$")
	public void dataTable(DataTable table) {
		Report.addCucumberDataTable(table);
	}

	/**
	 * Counts the files in a folder under the report attachments whose names end with the suffix.
	 * File.list returns null when the folder does not exist yet, which counts as 0.
	 */
	private static int attached(String folder, String suffix) {
		String[] files = new File("target/autolib/report/attachments/" + folder).list((dir, name) -> name.endsWith(suffix));
		return files == null ? 0 : files.length;
	}

	@When("^the step attaches files$")
	public void attach() {
		// Counts are taken before attaching, so files from earlier runs don't matter. Each attach
		// must add exactly one file, stored under a name ending in '_' plus the given name and
		// kept in its logs/run subfolder.
		int bare = attached("", "_bare.txt"), nested = attached("logs/run", "_nested.txt");
		Report.attachFile("bare.txt", "bare".getBytes());
		Report.attachFile("logs/run/nested.txt", "nested".getBytes());
		assertEquals(attached("", "_bare.txt"), bare + 1);
		assertEquals(attached("logs/run", "_nested.txt"), nested + 1);
	}

	@Then("^the report names the feature, scenario and step$")
	public void names() {
		assertEquals(Report.getFeatureName(), "Report and helpers");
		assertEquals(Report.getScenarioName(), "Sub-steps of every kind");
		// The step expression includes its keyword, Then.
		assertEquals(Report.getStepExpression(), "Then the report names the feature, scenario and step");
		Report.addPass("Names read.");
	}

	@When("^the step logs nothing$")
	public void nothing() {
	}

	@When("^the step is ambiguous$")
	public void ambiguous() {
	}

	@Then("^the value checks tell equal, contained and matching values apart$")
	public void checks() {
		CoreObject core = new CoreObject(context);
		// String checks trim and ignore case: ' abc ' equals 'ABC', and checkContains finds 'B' in
		// 'abc'.
		assertTrue(core.checkEquals(" abc ", "ABC"));
		assertFalse(core.checkEquals("abc", "abd"));
		assertTrue(core.checkEquals(1.5, 1.5));
		assertFalse(core.checkEquals(1.5, 2.5));
		assertTrue(core.checkEquals(1.5f, 1.5f));
		// A null Float checks as not equal rather than throwing.
		assertFalse(core.checkEquals((Float) null, 1.5f));
		assertTrue(core.checkEquals(3, 3));
		assertFalse(core.checkEquals(3, 4));
		assertTrue(core.checkNotEquals("abc", "abd"));
		assertTrue(core.checkContains("B", "abc"));
		assertFalse(core.checkContains("x", "abc"));
		assertTrue(core.checkNotContains("x", "abc"));
		// checkMatches finds the pattern anywhere in the value, so \d+ matches 'ab12' while the
		// anchored ^\d+$ does not.
		assertTrue(core.checkMatches("\\d+", "ab12"));
		assertFalse(core.checkMatches("^\\d+$", "ab12"));
		assertTrue(core.isTrue("yes") && core.isTrue("Sure"));
		// isTrue accepts 'Sure' in mixed case, but a leading space makes ' yes' count as false.
		// Any word that is not a true word, such as 'maybe', is false.
		assertTrue(core.isFalse(" yes") && core.isFalse("maybe"));
		core.validateEquals("a", "A");
		core.validateEquals(1, 1);
		core.validateEquals(1.5f, 1.5f);
		core.validateEquals(1.5, 1.5);
		core.validateNotEquals("a", "b");
		core.validateContains("a", "abc");
		core.validateNotContains("x", "abc");
		core.validateMatches("b", "abc");
		context.softAssert.assertAll();
	}

	@Then("^the asserts pass and throw$")
	public void asserts() {
		CoreObject core = new CoreObject(context);
		core.assertEquals("a", "A");
		// asserEquals is the name of the int and float overloads; the String and double forms are
		// assertEquals.
		core.asserEquals(1, 1);
		core.asserEquals(1.5f, 1.5f);
		core.assertEquals(1.5, 1.5);
		core.assertNotEquals("a", "b");
		core.assertContains("a", "abc");
		core.assertNotContains("x", "abc");
		core.assertMatches("b", "abc");
		expectThrows(AutolibAssertException.class, () -> core.assertEquals("a", "b"));
		expectThrows(AutolibAssertException.class, () -> core.asserEquals(1, 2));
		expectThrows(AutolibAssertException.class, () -> core.asserEquals(1.5f, 2.5f));
		expectThrows(AutolibAssertException.class, () -> core.assertEquals(1.5, 2.5));
		expectThrows(AutolibAssertException.class, () -> core.assertNotEquals("a", "A"));
		expectThrows(AutolibAssertException.class, () -> core.assertContains("x", "abc"));
		expectThrows(AutolibAssertException.class, () -> core.assertNotContains("a", "abc"));
		AutolibAssertException matches = expectThrows(AutolibAssertException.class, () -> core.assertMatches("^x", "abc"));
		// The message is the method name, then the same description with the name in brackets.
		assertEquals(matches.getMessage(), "assertMatches: [assertMatches] Assert that the value 'abc' matches the regular expression '^x'.");
	}

	@When("^values are validated against wrong values$")
	public void failedValidations() {
		CoreObject core = new CoreObject(context);
		core.validateEquals("a", "b");
		// A failed validation marks the step failed but returns, so the later validations still
		// run.
		assertEquals(AutolibCucumberReport.currentStep.status, "failed");
		core.validateEquals(1, 2);
		core.validateEquals(1.5f, 2.5f);
		core.validateEquals(1.5, 2.5);
		core.validateNotEquals("a", "A");
		core.validateContains("x", "abc");
		core.validateNotContains("a", "abc");
		core.validateMatches("^x", "abc");
		assertEquals(AutolibCucumberReport.currentStep.status, "failed");
	}

	@When("^data is stored in the context$")
	public void store() {
		context.storeData("name", "Alice");
		context.storeData("count", 3);
		HelperLib.storeTimestampInContext(context);
		HelperLib.storeTransactionIdInContext(context, "TX-1");
		Report.addInfo("Data stored.");
	}

	@Then("^a later step reads it$")
	public void read() {
		assertEquals(context.getData("name"), "Alice");
		assertEquals(context.getDataAsInt("count"), 3);
		assertTrue(HelperLib.getTimestampFromContext(context) <= System.currentTimeMillis());
		assertEquals(HelperLib.getTransactionIdFromContext(context), "TX-1");
		assertFalse(context.hasData("other"));
		Report.addPass("Data read.");
	}

	@Then("^a dependent context shares it and is finalized with its parent$")
	public void dependent() {
		// A context derived from this one shares its data store in both directions and its
		// database, but gets its own download folder. Finalizing the parent deletes both folders.
		TestContext dependent = context.newContextFromThis(context, "chrome");
		assertEquals(dependent.getData("name"), "Alice");
		dependent.storeData("city", "Boston");
		assertEquals(context.getData("city"), "Boston");
		assertEquals(dependent.database, context.database);
		assertNotEquals(dependent.getDownloadPath(), context.getDownloadPath());
		context.finalizeSelenium();
		assertFalse(new File(context.getDownloadPath()).exists());
		assertFalse(new File(dependent.getDownloadPath()).exists());
		Report.addPass("Dependent context finalized.");
	}

	/** A time zone where the hour of the day is within the given range. */
	private static TimeZone zoneAt(int fromHour, int toHour) {
		// Tries whole-hour offsets from GMT-12:00 to GMT+14:00, formatted with a sign and two
		// digits, such as GMT-05:00. These 27 offsets cover every hour of the day, so any range
		// within 0 to 23 is found. The exception is reached only for ranges outside that span or
		// reversed.
		for (int offset = -12; offset <= 14; offset++) {
			TimeZone zone = TimeZone.getTimeZone(String.format("GMT%+03d:00", offset));
			int hour = Calendar.getInstance(zone).get(Calendar.HOUR_OF_DAY);
			if (hour >= fromHour && hour <= toHour)
				return zone;
		}
		throw new IllegalStateException("No time zone between " + fromHour + " and " + toHour + " hours.");
	}

	@Then("^the time is checked against 4PM where it is past and where it is not$")
	public void past4() {
		TimeZone past = zoneAt(17, 23), before = zoneAt(0, 14), original = TimeZone.getDefault();
		assertTrue(HelperLib.checkIsPast4(past));
		assertFalse(HelperLib.checkIsPast4(before));
		// TimeZone.setDefault changes the zone for the whole JVM, so the finally block restores it
		// even when an assert fails.
		try {
			TimeZone.setDefault(past);
			HelperLib.assertIsPast4();
			TimeZone.setDefault(before);
			// assertIsPast4 reads the default zone, so the same call passes under past and throws
			// under before.
			expectThrows(AutolibAssertException.class, HelperLib::assertIsPast4);
		} finally {
			TimeZone.setDefault(original);
		}
	}

	@When("^the step is on the wrong page$")
	public void wrongPage() {
		context.setCurrentPage("login");
		Report.addInfo("On the page " + context.getCurrentPage());
		// Fails the step on purpose after logging. The exception is built from the context, which
		// holds the page just set.
		throw new AutolibPageContextException(context);
	}

	@When("^the step is in the wrong application$")
	public void wrongApplication() {
		context.setCurrentApplication("billing");
		Report.addInfo("In the application " + context.getCurrentApplication());
		throw new AutolibApplicationContextException(context);
	}
}
