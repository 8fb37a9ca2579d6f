/*
 * Cucumber steps that drive a local test page through TestPage and the browser held in
 * TestContext. Lookups go by the names TestPage defines. Checks return booleans, validations
 * record failures on context.softAssert, and asserts throw AutolibAssertException. Waits return
 * false or throw AutolibWaitException when time runs out. The page field is set by openPage and
 * downloadFolder by finalizeBrowser, so later steps of a scenario depend on those running first;
 * the missing-element step closes the browser.
 */
package qa.autolib.steps;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertNotNull;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertSame;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.expectThrows;

import java.io.File;
import java.nio.file.Paths;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.support.events.EventFiringWebDriver;

import cucumber.api.java.en.Given;
import cucumber.api.java.en.Then;
import cucumber.api.java.en.When;

import qa.autolib.exceptions.AutolibAssertException;
import qa.autolib.exceptions.AutolibException;
import qa.autolib.exceptions.AutolibRuntimeException;
import qa.autolib.exceptions.AutolibWaitException;
import qa.autolib.helpers.HelperLib;
import qa.autolib.report.Report;
import qa.autolib.structure.StepDefinition;
import qa.autolib.structure.TestContext;

public class WebSteps extends StepDefinition {
	private TestPage page;
	private String downloadFolder;

	public WebSteps(TestContext context) {
		super(context);
	}

	/**
	 * Unwraps the event-firing driver to the remote driver; a null session id means the browser
	 * has quit. The casts fail if context.driver is not wrapped this way.
	 */
	private boolean sessionClosed() {
		return ((RemoteWebDriver) ((EventFiringWebDriver) context.driver).getWrappedDriver()).getSessionId() == null;
	}

	@Then("^the browser is open on its parent window$")
	public void browserOpen() {
		assertTrue(context.isSeleniumInitialized);
		assertEquals(context.driver.getWindowHandle(), context.parentWindow);
		assertTrue(new File(context.getDownloadPath()).isDirectory());
		// A fresh context with no browser name still starts a browser. A second initializeSelenium
		// keeps the first driver instead of opening another.
		TestContext noBrowser = new TestContext();
		noBrowser.browserName = null;
		noBrowser.initializeSelenium();
		WebDriver first = noBrowser.driver;
		noBrowser.initializeSelenium();
		assertSame(noBrowser.driver, first);
		assertEquals(noBrowser.driver.getWindowHandle(), noBrowser.parentWindow);
		// Closes the extra browser so it does not outlive the step.
		noBrowser.finalizeSelenium();
		Report.addPass("Chrome is open.");
	}

	@When("^the browser is finalized$")
	public void finalizeBrowser() {
		// The path is kept in the field before finalizing, so browserClosed can check that this
		// folder was deleted.
		downloadFolder = context.getDownloadPath();
		context.finalizeSelenium();
		Report.addInfo("Browser finalized.");
	}

	@Then("^the browser is closed and the download folder deleted$")
	public void browserClosed() {
		assertTrue(sessionClosed());
		assertFalse(new File(downloadFolder).exists());
		Report.addPass("Chrome is closed.");
	}

	@Given("^the test page is open$")
	public void openPage() {
		page = new TestPage(context);
		// The page is loaded as a file URI built from a path relative to the working directory.
		context.driver.get(Paths.get("src/test/resources/pages/web.html").toUri().toString());
	}

	@When("^a validation fails$")
	public void validationFails() {
		// The element is absent, so this validation fails and records the failure without
		// throwing.
		page.validateExists(By.id("missing"), 1);
	}

	@Then("^the elements are found by name$")
	public void elements() {
		assertEquals(page.element("title").getText(), "Autolib test page");
		assertEquals(page.elements("items").size(), 3);
		// The second argument fills the ? of 'item', giving //li[2].
		assertEquals(page.element("item", "2").getText(), "Second");
		assertEquals(page.elementBy("item", "3"), By.xpath("//li[3]"));
		// '$' and '\' in the argument reach the XPath unchanged, as they would not if the value
		// were used as a regex replacement.
		assertEquals(page.elementBy("item", "$6\\1"), By.xpath("//li[$6\\1]"));
		// An undefined name throws here, unlike a defined name whose element is absent, which
		// missingElement shows throwing AutolibRuntimeException and closing the browser.
		RuntimeException undefined = expectThrows(RuntimeException.class, () -> page.element("nothing"));
		assertTrue(undefined.getMessage().startsWith("Could not find the element 'nothing'"));
		Report.addPass("Elements found.");
	}

	@Then("^the checks tell present, visible and enabled elements apart$")
	public void checks() {
		// hidden is in the page but not visible, and disabled is present but not enabled.
		assertTrue(page.checkExists(By.id("hidden"), 1));
		assertFalse(page.checkExists(By.id("missing"), 1));
		assertTrue(page.checkNotExists(By.id("missing"), 1));
		assertFalse(page.checkNotExists(By.id("title"), 1));
		assertTrue(page.checkVisible(By.id("title"), 1));
		assertFalse(page.checkVisible(By.id("hidden"), 1));
		assertTrue(page.checkNotVisible(By.id("hidden"), 1));
		assertFalse(page.checkNotVisible(By.id("title"), 1));
		assertTrue(page.checkEnabled(By.id("name"), 1));
		assertFalse(page.checkEnabled(By.id("disabled"), 1));
		assertTrue(page.checkNotEnabled(By.id("disabled"), 1));
		assertFalse(page.checkNotEnabled(By.id("name"), 1));
		// Text checks ignore case, so 'autolib TEST page' equals the title.
		assertTrue(page.checkEquals("autolib TEST page", page.element("title")));
		assertFalse(page.checkNotEquals("Autolib test page", page.element("title")));
		assertTrue(page.checkContains("test", page.element("title")));
		assertFalse(page.checkNotContains("test", page.element("title")));
		assertTrue(page.checkMatches("^Autolib .* page$", page.element("title")));
		Report.addPass("Checks done.");
	}

	@Then("^the validations and asserts pass and fail$")
	public void validationsAndAsserts() {
		page.validateExists(By.id("title"), 1);
		page.validateNotExists(By.id("missing"), 2);
		page.validateVisible(By.id("title"), 1);
		page.validateNotVisible(By.id("hidden"), 1);
		page.validateEnabled(By.id("name"), 1);
		page.validateNotEnabled(By.id("disabled"), 1);
		page.validateEquals("Autolib test page", page.element("title"));
		page.validateNotEquals("Other", page.element("title"));
		page.validateContains("test", page.element("title"));
		page.validateNotContains("other", page.element("title"));
		page.validateMatches("test", page.element("title"));
		page.assertExists(By.id("title"), 1);
		page.assertNotExists(By.id("missing"), 2);
		page.assertVisible(By.id("title"), 1);
		page.assertNotVisible(By.id("hidden"), 1);
		page.assertEnabled(By.id("name"), 1);
		page.assertNotEnabled(By.id("disabled"), 1);
		page.assertEquals("Autolib test page", page.element("title"));
		page.assertNotEquals("Other", page.element("title"));
		page.assertContains("test", page.element("title"));
		page.assertNotContains("other", page.element("title"));
		page.assertMatches("test", page.element("title"));
		// These two validations fail, so the soft assert now holds failures and assertAll throws
		// AssertionError.
		page.validateVisible(By.id("hidden"), 1);
		page.validateNotEquals("Autolib test page", page.element("title"));
		expectThrows(AssertionError.class, () -> context.softAssert.assertAll());
		// A fresh SoftAssert drops the two recorded failures, so a later assertAll on the context
		// does not report them again.
		context.softAssert = new org.testng.asserts.SoftAssert();
		expectThrows(AutolibAssertException.class, () -> page.assertExists(By.id("missing"), 1));
		expectThrows(AutolibAssertException.class, () -> page.assertNotExists(By.id("title"), 1));
		expectThrows(AutolibAssertException.class, () -> page.assertVisible(By.id("hidden"), 1));
		expectThrows(AutolibAssertException.class, () -> page.assertNotVisible(By.id("title"), 1));
		expectThrows(AutolibAssertException.class, () -> page.assertEnabled(By.id("disabled"), 1));
		expectThrows(AutolibAssertException.class, () -> page.assertNotEnabled(By.id("name"), 1));
		expectThrows(AutolibAssertException.class, () -> page.assertEquals("Other", page.element("title")));
		expectThrows(AutolibAssertException.class, () -> page.assertNotEquals("Autolib test page", page.element("title")));
		expectThrows(AutolibAssertException.class, () -> page.assertContains("other", page.element("title")));
		expectThrows(AutolibAssertException.class, () -> page.assertNotContains("test", page.element("title")));
		expectThrows(AutolibAssertException.class, () -> page.assertMatches("^other$", page.element("title")));
	}

	@Then("^each wait sees the late changes$")
	public void waitsSucceed() {
		assertTrue(page.waitForElement(By.id("late"), 5));
		assertTrue(page.waitForVisible(By.id("lateVisible"), 5));
		assertTrue(page.waitForClickable(By.id("lateEnabled"), 5));
		assertTrue(page.waitForEnabled(By.id("lateEnabled"), 5));
		assertTrue(page.waitForLoading(By.id("loading"), 0, 5));
		assertTrue(page.waitForAnyValue(By.id("lateValue"), 5));
		assertTrue(page.waitForElement(By.id("late"), 1, true, true));
	}

	@Then("^each wait gives up on what never happens$")
	public void waitsFail() {
		assertFalse(page.waitForElement(By.id("missing"), 1));
		assertFalse(page.waitForVisible(By.id("hidden"), 1));
		assertFalse(page.waitForClickable(By.id("disabled"), 1));
		assertFalse(page.waitForEnabled(By.id("disabled"), 1));
		assertFalse(page.waitForLoading(By.id("title"), 0, 1));
		// With false as the third argument, an absent element gives false. The two-argument form
		// throws AutolibWaitException instead.
		assertFalse(page.waitForAnyValue(By.id("missing"), 1, false));
		// With the third argument false and the fourth true, a timeout throws instead of returning
		// false.
		expectThrows(AutolibWaitException.class, () -> page.waitForElement(By.id("missing"), 1, false, true));
		expectThrows(AutolibWaitException.class, () -> page.waitForAnyValue(By.id("missing"), 1));
		// Failed waits leave the browser open and its session alive.
		assertTrue(context.isSeleniumInitialized && !sessionClosed());
	}

	@Then("^a link opens a new window$")
	public void newWindow() {
		page.element("popup").click();
		assertTrue(page.waitForWindowCount(2, 5));
		page.switchToNewWindow();
		assertEquals(context.driver.getTitle(), "Popup window");
		// Only one extra window opened, so waiting for three gives false once the limit passes.
		assertFalse(page.waitForWindowCount(3, 1));
		context.driver.close();
		// close ends the popup but leaves the driver on it, so the driver switches back to the
		// saved parent handle before further use.
		context.driver.switchTo().window(context.parentWindow);
	}

	@Then("^the fields are read and filled$")
	public void fields() {
		page.cleanAndFillField(page.element("name"), "new value");
		assertEquals(page.element("name").getAttribute("value"), "new value");
		page.element("name").clear();
		assertEquals(page.element("name").getAttribute("value"), "");
		assertEquals(page.getSelectedValue(page.element("color")), "Green");
		// getMatch returns the first match of the pattern in the text, or null when there is none.
		assertEquals(page.getMatch("\\d+", "Order 12345 sent"), "12345");
		assertNull(page.getMatch("\\d+", "no number"));
		page.highlight(page.element("title"));
		// highlight sets an inline style that includes red.
		assertTrue(page.element("title").getAttribute("style").contains("red"));
		page.show(page.element("download"));
	}

	@When("^the download link is clicked$")
	public void download() {
		page.element("download").click();
		// Waits for the download to finish before the next step looks for the file.
		HelperLib.waitAllDownloadsToFinish(context);
	}

	@Then("^the file is in the download folder$")
	public void downloaded() {
		assertTrue(HelperLib.isFileDownloaded(context));
		assertFalse(HelperLib.isFileBeingDownloaded(context));
		assertTrue(new File(context.getDownloadPath(), "data.csv").isFile());
		// The download helpers throw AutolibException for firefox, so the name is switched only
		// around these calls and set back to chrome for later steps.
		context.browserName = "firefox";
		expectThrows(AutolibException.class, () -> HelperLib.isFileDownloaded(context));
		expectThrows(AutolibException.class, () -> HelperLib.isFileBeingDownloaded(context));
		context.browserName = "chrome";
		Report.addPass("File downloaded.");
	}

	@Then("^a screenshot is added to the report$")
	public void screenshot() {
		Report.addScreenshot(context);
		// Taking the screenshot leaves the driver in place.
		assertNotNull(context.driver);
	}

	@Then("^a missing element throws and closes the browser$")
	public void missingElement() {
		// A defined element absent from the page throws and quits the browser, so no browser step
		// can follow this one in the scenario.
		expectThrows(AutolibRuntimeException.class, () -> page.element("missing"));
		assertTrue(sessionClosed());
	}
}
