/*
 * Runs web.feature through Cucumber, checks that exactly the @fails scenarios failed, then looks
 * in the report for logged navigation, clicks, typing, a missing element, a failed action and soft
 * assertions, and checks that screenshots were saved to disk.
 */
package qa.autolib;

import static org.testng.Assert.assertTrue;

import java.io.File;

import org.testng.annotations.Test;

/**
 * Web pages in Chrome, run through Cucumber: src/test/resources/features/web.feature.
 */
public class WebTest {

	@Test
	public void webJobsRunInChrome() throws Exception {
		Cucumber.runAndCheck("web");
		String report = Cucumber.report();
		assertTrue(report.contains("[Selenium] Navigate to file:"));
		// The quote may be written as &#39; or as is, so either form passes.
		assertTrue(report.contains("[Selenium] Click on element a[@id=&#39;popup&#39;") || report.contains("[Selenium] Click on element a[@id='popup'"));
		assertTrue(report.contains("[Selenium] Send keys [new value]"));
		assertTrue(report.contains("validateExists: Element selected by By.id: missing could not be found on screen."));
		assertTrue(report.contains("[Selenium] Something happened while trying the execute the action."));
		assertTrue(report.contains("Soft Assert Validations"));
		assertTrue(report.contains("./report/report_data/screenshot-"));
		// File.list returns null when the folder does not exist, so this line then throws instead
		// of failing the assertion.
		assertTrue(new File("target/autolib/report/report_data").list().length > 0);
	}
}
