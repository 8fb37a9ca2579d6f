/*
 * Runs mainframe.feature through Cucumber, checks that exactly the @fails scenarios failed, then
 * looks in the report for the logged keys sent and the screen text.
 */
package qa.autolib;

import static org.testng.Assert.assertTrue;

import org.testng.annotations.Test;

/**
 * Mainframe screens on the terminal stand-in, run through Cucumber:
 * src/test/resources/features/mainframe.feature.
 */
public class MainframeTest {

	@Test
	public void mainframeJobsRunOnTheTerminal() throws Exception {
		Cucumber.runAndCheck("mainframe");
		String report = Cucumber.report();
		assertTrue(report.contains("[Reflection] Send keys 'JDOE' to the screen."));
		assertTrue(report.contains("[Reflection] Send key 'Enter' to the element 'user'."));
		// Spaces of the screen appear in the report as &nbsp entities.
		assertTrue(report.contains("USER&nbspID&nbsp.&nbsp.&nbsp.&nbsp&nbspJDOE"));
	}
}
