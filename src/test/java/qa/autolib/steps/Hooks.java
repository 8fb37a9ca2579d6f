/*
 * Before hooks run only for scenarios that carry their tag. The single After hook runs for every
 * scenario.
 */
package qa.autolib.steps;

import cucumber.api.Scenario;
import cucumber.api.java.After;
import cucumber.api.java.Before;

import qa.autolib.settings.Settings;
import qa.autolib.structure.StepDefinition;
import qa.autolib.structure.TestContext;

/**
 * Scenario hooks of the tests: the browser for @web, the terminal for @mainframe, H2 for
 * @database.
 */
public class Hooks extends StepDefinition {

	public Hooks(TestContext context) {
		super(context);
	}

	@Before("@web")
	public void startBrowser(Scenario scenario) {
		initialize(scenario);
	}

	@Before("@mainframe")
	public void startMainframe() {
		context.initializeMainframe();
	}

	@Before("@database")
	public void startDatabase() throws Exception {
		example.ExampleDatabase.start();
		Settings.properties.setProperty("baseline_input_path", "src/test/resources/baselines");
	}

	/**
	 * Has no tag, so it runs after every scenario, including those that never initialized a
	 * mainframe. The mainframe is finalized before the scenario itself.
	 */
	@After
	public void end(Scenario scenario) {
		context.finalizeMainframe();
		finalize(scenario);
	}
}
