package qa.autolib.structure;

import cucumber.api.Scenario;

import qa.autolib.exceptions.AutolibAssertException;
import qa.autolib.report.AutolibCucumberReport;

/**
 * <p>
 * StepDefinition is used as the glue class between the runner class (i.e. TestRunner) and the StepDefinitions method (i.e. DevelopmentSteps) 
 * In order to properly execute the test runner methods, a TestContext instance is needed.
 * </p>
 */
public class StepDefinition {
	
	public TestContext context;

		/**
		 * Constructor of StepDefinition class
		 * @param context - TestContext instance from the test run
		 */
		public StepDefinition(TestContext context) {
		this.context = context;
	}
	/**
	 * To be used before the very beginning of the execution of a set of steps.
	 * <p>initializeSelenium is called.
	 * @param scenario
	 */
	public void initialize(Scenario scenario) {
		// Must run before any step that uses Selenium.
		context.initializeSelenium();
    }
	
	/** To be used at the very end after the steps execution has been completed. 
		 * <p> There are two (2) different actions upon call:
		 * <p> a) Finalize the selenium instance
		 * <p> b) Collect and fail the soft assertions if applicable 
	 * @param scenario
	 */
	public void finalize(Scenario scenario) {
		// Selenium is finalized before the soft assertions are checked, so it is closed even when
		// soft assertions fail.
		context.finalizeSelenium();
		try {
			context.softAssert.assertAll();
		}
		catch (Error error){
			AutolibCucumberReport.addSoftAssertError(error);
			throw new AutolibAssertException("Soft assertions have failed during the test.");
		}
    	
    }
	
}
