/*
 * Runs the example suite under example/ through Cucumber with the report plugin, then checks that
 * the exit code is 0 and that the report holds the feature title and the passed baseline
 * comparison.
 */
package qa.autolib;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import org.testng.annotations.Test;

/**
 * The library's example, example/, run through Cucumber as its README command runs it.
 */
public class ExampleTest {

	@Test
	public void exampleRunsToTheEnd() throws Exception {
		// Only the example package is glue, so only its hooks and steps run.
		String[] args = { "--glue", "example", "--plugin", "qa.autolib.report.AutolibCucumberReport:target/cucumber-out.txt", "example/features" };
		assertEquals(cucumber.api.cli.Main.run(args, Thread.currentThread().getContextClassLoader()), 0);
		String report = Cucumber.report();
		assertTrue(report.contains("Feature: Example suite"));
		assertTrue(report.contains("All validations passed. Data matches betwen the baseline and the query results."));
	}
}
