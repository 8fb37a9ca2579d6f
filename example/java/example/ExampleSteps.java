/*
 * Cucumber steps of the example suite for three targets: a local catalogue page in the browser,
 * the example H2 database and a host sign-on screen. The @web hook calls initialize with the
 * scenario, the @mainframe hook starts the context's mainframe session, and the untagged after
 * hook ends both. The database steps share the field accounts: readAccounts starts and fills the
 * database and stores the query results, and the later Then steps check that field, so
 * readAccounts must run first in the same scenario.
 */
package example;

import java.nio.file.Paths;

import cucumber.api.Scenario;
import cucumber.api.java.After;
import cucumber.api.java.Before;
import cucumber.api.java.en.Given;
import cucumber.api.java.en.Then;
import cucumber.api.java.en.When;

import qa.autolib.helpers.database.QueryResults;
import qa.autolib.report.Report;
import qa.autolib.structure.StepDefinition;
import qa.autolib.structure.TestContext;

/**
 * The example's steps. Cucumber hands each scenario one TestContext.
 */
public class ExampleSteps extends StepDefinition {
	/**
	 * Null until readAccounts runs; checkAccounts and matchBaseline read it.
	 */
	private QueryResults accounts;

	public ExampleSteps(TestContext context) {
		super(context);
	}

	@Before("@web")
	public void before(Scenario scenario) {
		initialize(scenario);
	}

	@Before("@mainframe")
	public void beforeMainframe() {
		context.initializeMainframe();
	}

	@After
	public void after(Scenario scenario) {
		// Untagged, so it runs after every scenario, web ones too, and finalizeMainframe is called
		// even when no mainframe session was started.
		context.finalizeMainframe();
		finalize(scenario);
	}

	@Given("^the catalogue page is open$")
	public void openCatalogue() {
		// The relative path is resolved against the working directory when turned into a file URI,
		// so the suite must run from the project root.
		context.driver.get(Paths.get("example/pages/catalogue.html").toUri().toString());
	}

	@When("^the user searches for \"([^\"]*)\"$")
	public void search(String text) {
		new CataloguePage(context).searchFor(text);
	}

	@Then("^the first result is \"([^\"]*)\"$")
	public void firstResult(String product) {
		CataloguePage page = new CataloguePage(context);
		// Waits for the first result, with a limit of 5, before its text is compared.
		page.waitForElement(page.elementBy("result", "1"), 5, true, true);
		page.assertEquals(product, page.element("result", "1"));
	}

	@When("^the accounts in \"([^\"]*)\" are read$")
	public void readAccounts(String city) throws Exception {
		// start returns at once after its first call, so every read can call it.
		ExampleDatabase.start();
		accounts = new AccountsData(context).accountsIn(city);
		Report.addQueryResults(accounts);
	}

	@Then("^there are (\\d+) accounts and the first belongs to \"([^\"]*)\"$")
	public void checkAccounts(int count, String owner) {
		AccountsData data = new AccountsData(context);
		data.assertRowCount(accounts, count);
		// Rows count from 1, so row(1) is the first account returned.
		data.validateColumnEquals(accounts.row(1), "OWNER", owner);
	}

	@Then("^they match the baseline \"([^\"]*)\"$")
	public void matchBaseline(String baseline) throws Exception {
		accounts.compareAgainstFile(baseline);
	}

	@When("^the user \"([^\"]*)\" signs on$")
	public void signOn(String user) {
		new SignOnScreen(context).element("user").sendKeys(user);
	}

	@Then("^the screen shows \"([^\"]*)\"$")
	public void screenShows(String text) {
		new SignOnScreen(context).assertTextOnScreen(text, 5);
	}
}
