/*
 * Runs report.feature with the extra glue package qa.autolib.ambiguous. It then checks that the
 * report shows every kind of sub-step, attachment links, undefined and ambiguous steps and the
 * page and application context errors, and that rerun.txt lists exactly the failing scenarios
 * checked. The other two tests call HelperLib directly for business days, holidays, checksums,
 * money formats and float tolerance.
 */
package qa.autolib;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.testng.annotations.Test;

import qa.autolib.helpers.HelperLib;

/**
 * The report plugin, value checks, test data and exceptions, run through Cucumber:
 * src/test/resources/features/report.feature; and HelperLib's rules.
 */
public class ReportTest {

	private static int lineOf(String scenario) throws Exception {
		List<String> lines = Files.readAllLines(Paths.get(Cucumber.FEATURES + "report.feature"));
		return lines.indexOf("  Scenario: " + scenario) + 1;
	}

	@Test
	public void reportPluginWritesReportAndRerun() throws Exception {
		// The extra glue holds a second definition of one step, which makes the scenario using it
		// ambiguous.
		Cucumber.runAndCheck("report", "qa.autolib.ambiguous");
		String report = Cucumber.report();
		for (String text : new String[] { "Feature: Report and helpers", "Scenario: Sub-steps of every kind", "An information sub-step",
				"A failed sub-step", "A comment on the skipped sub-step", "SCREEN&nbspLINE&nbsp1<br>", "<td>Alice</td><td>Boston</td>",
				"href='./report/attachments//", "_bare.txt", "href='./report/attachments/logs/run//", "Step has not been mapped.",
				"Ambiguous step definition.", "No steps provided but Cucumber returns as PASSED.", "Soft Assert Validations",
				"qa.autolib.exceptions.AutolibPageContextException: Page 'LOGIN' has not been found at the step code.",
				"qa.autolib.exceptions.AutolibApplicationContextException: No context defined for the application BILLING. Please implement it." }) {
			assertTrue(report.contains(text), text);
		}
		String rerun = Cucumber.rerun();
		for (String scenario : new String[] { "Sub-steps of every kind", "An ambiguous step", "An undefined step",
				"A step on the wrong page", "A step in the wrong application" })
			assertTrue(rerun.contains("report.feature:" + lineOf(scenario) + "\n"), scenario);
		// Scenarios that passed, including one whose steps log nothing, must not appear in
		// rerun.txt.
		for (String scenario : new String[] { "A step that logs nothing", "Test data in the context" })
			assertFalse(rerun.contains("report.feature:" + lineOf(scenario) + "\n"), scenario);
	}

	@Test
	public void businessDaysSkipWeekendsAndHolidays() {
		// The next business day after a Friday is the following Monday, and the previous one of
		// that Monday is the Friday.
		Calendar friday = new GregorianCalendar(2027, Calendar.JANUARY, 8);
		assertEquals(HelperLib.getNextBusinessDay(friday), new GregorianCalendar(2027, Calendar.JANUARY, 11));
		assertEquals(HelperLib.getPreviousBusinessDay(new GregorianCalendar(2027, Calendar.JANUARY, 11)), new GregorianCalendar(2027, Calendar.JANUARY, 8));
		// From the Thursday before a Friday holiday, the next business day skips the holiday and
		// the weekend and lands on Monday; going back from that Monday gives the Thursday again.
		assertEquals(HelperLib.getNextBusinessDay(new GregorianCalendar(2026, Calendar.DECEMBER, 24)), new GregorianCalendar(2026, Calendar.DECEMBER, 28));
		assertEquals(HelperLib.getPreviousBusinessDay(new GregorianCalendar(2026, Calendar.DECEMBER, 28)), new GregorianCalendar(2026, Calendar.DECEMBER, 24));
		assertTrue(HelperLib.isHoliday(new GregorianCalendar(2031, Calendar.JULY, 4)));
		assertFalse(HelperLib.isHoliday(new GregorianCalendar(2026, Calendar.JULY, 5)));
		// A Thursday is a business day, while a holiday Friday and a Saturday are not.
		assertTrue(HelperLib.isBusinessDay(new GregorianCalendar(2026, Calendar.DECEMBER, 24)));
		assertFalse(HelperLib.isBusinessDay(new GregorianCalendar(2026, Calendar.DECEMBER, 25)));
		assertFalse(HelperLib.isBusinessDay(new GregorianCalendar(2026, Calendar.DECEMBER, 26)));
	}

	@Test
	public void formatsAndChecksums() throws Exception {
		// The checksum of the bytes of "abc" comes back as uppercase hex.
		assertEquals(HelperLib.getChecksum("abc".getBytes()), "900150983CD24FB0D6963F7D28E17F72");
		// Accepted amounts have a dollar sign, at least one digit before the point, and commas
		// between groups of thousands.
		assertTrue(HelperLib.isMoneyFormat("$1,234.56"));
		assertTrue(HelperLib.isMoneyFormat("$0.50"));
		assertFalse(HelperLib.isMoneyFormat("$1234.56"));
		assertFalse(HelperLib.isMoneyFormat("$.50"));
		// Uses the same tolerance form as validateFloating: 11 is within 10(+-2), 13 is not.
		assertTrue(HelperLib.checkFloatingValue("10(+-2)", "11"));
		assertFalse(HelperLib.checkFloatingValue("10(+-2)", "13"));
	}
}
