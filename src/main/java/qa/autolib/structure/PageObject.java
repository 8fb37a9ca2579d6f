/*
 * Page-object base that keeps a per-page table of named locators and builds Selenium waits, checks
 * and reporting on top of it. Subclasses register locators in setupElements through defineElement,
 * and element, elements and elementBy then look names up in element_map, optionally filling '?'
 * placeholders. Locator methods come in four families that share the same explicit waits. Check
 * methods return a boolean and write nothing to the report; validate methods log a sub-step and
 * record a soft-assert failure; assert methods log and throw AutolibAssertException. WaitFor
 * methods log failures and either return false or throw AutolibWaitException when asked. The
 * remaining helpers handle windows, regex extraction, select boxes, field input and scrolling.
 */
package qa.autolib.structure;

import java.time.Duration;
import java.time.Instant;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.Keys;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedCondition;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.Select;
import org.openqa.selenium.support.ui.WebDriverWait;

import qa.autolib.exceptions.AutolibAssertException;
import qa.autolib.exceptions.AutolibWaitException;
import qa.autolib.report.AutolibCucumberReport;

public class PageObject extends CoreObject {
	
	/**
	 * Maps a logical element name to its Element. defineElement overwrites an earlier entry with
	 * the same name, and looking up an unknown name fails in getElement.
	 */
	public Map <String, Element> element_map = new HashMap <String, Element>();
	/**
	 * Handle of the window treated as the main one. switchToNewWindow compares every handle
	 * against it, so it has to be non-null before that call.
	 */
	public String topWindow = null;
	
	public PageObject(TestContext context)  {
		super(context);
		// setupElements runs after element_map is initialized but before this constructor assigns
		// driver and topWindow, and before any subclass field initializers. An override therefore
		// only sees what the super constructor has set, though registering locators through
		// defineElement works.
		setupElements();
		driver = context.driver;
		topWindow = context.parentWindow;
	}
	
	public By elementBy(String name) {
		return getElement(name).getBy();
	}
	
	public By elementBy(String name, String... parameters) {
		// Each '?' in the stored xpath is replaced in order by the given parameters
		String by = getElement(name).getBy().toString().split(":", 2)[1].trim();
		// Each parameter fills the next '?' and quoteReplacement keeps '$' and '\' literal.
		// Example: '//tr[?]/td[?]' with '2','3' gives '//tr[2]/td[3]'. Surplus parameters change
		// nothing, and unused '?' stay in the XPath.
		for(String parameter : parameters) {
			by = by.replaceFirst("\\?", Matcher.quoteReplacement(parameter));
		}
		return By.xpath(by);
	}
	
	/**
	 * No explicit wait is applied here; findElement throws NoSuchElementException if nothing
	 * matches.
	 */
	public WebElement element(String name) {
		return driver.findElement(getElement(name).getBy());
	}
	
	public WebElement element(String name, String... parameters) {
		return driver.findElement(elementBy(name, parameters));
	}
	
	/**
	 * findElements returns an empty list rather than throwing when nothing matches.
	 */
	public List<WebElement> elements(String name) {
		return driver.findElements(elementBy(name));
	}
	
	public List<WebElement> elements(String name, String... parameters) {
		return driver.findElements(elementBy(name, parameters));
	}
	
	public void defineElement(String name, By by) {
		element_map.put(name, new Element(name, by));
	}
	
	/**
	 * An unregistered name raises a RuntimeException naming the missing element instead of
	 * returning null.
	 */
	private Element getElement(String name) {
		try {
			Element element = element_map.get(name);
			if (element == null) {
				throw new RuntimeException("Could not find the element '" + name + "' in the repository. Make sure you have defined this element before using it.");
			}
			return element;
		}
		catch(NullPointerException e) {
			throw new RuntimeException("Could not find the element '" + name + "' in the repository. Make sure you have defined this element before using it.");
		}
	}
		
	/**
	 * Hook for subclasses to register their locators via defineElement; the base version registers
	 * nothing.
	 */
	protected void setupElements() {}
	
	/**
	 * Text-based checks delegate to the inherited String overloads, passing the element's visible
	 * text from getText.
	 */
	public boolean checkEquals(String expected, WebElement element) {
		return checkEquals(expected, element.getText());
	}
	
	public boolean checkNotEquals(String expected, WebElement element) {
		return checkNotEquals(expected, element.getText());
	}
	
	public boolean checkContains(String expected, WebElement element) {
		return checkContains(expected, element.getText());
	}
	
	public boolean checkNotContains(String expected, WebElement element) {
		return checkNotContains(expected, element.getText());
	}
	
	/**
	 * Check methods turn any Throwable from the wait into a boolean and write nothing to the
	 * report. This overload uses defaultTimeout, while the other single-argument check overloads
	 * below use fixed 5 or 10 seconds.
	 */
	public boolean checkExists(By by) throws AutolibAssertException {
		return checkExists(by, this.defaultTimeout);
	}
	
	public boolean checkExists(By by, int timeout) {
		try {
			// The int argument of WebDriverWait is in seconds. Presence in the DOM is enough here;
			// visibility is not required.
			new WebDriverWait(driver, timeout).until(ExpectedConditions.presenceOfElementLocated(by));
			return true;
		} catch (Throwable t) {
			return false;
		}
	}
	
	public boolean checkNotExists(By by) throws AutolibAssertException {
		return checkNotExists(by, 5);
	}
	
	/**
	 * Returns false as soon as the element appears and true only after the whole timeout passes
	 * without it. A passing call therefore always costs the full timeout.
	 */
	public boolean checkNotExists(By by, int timeout) {
		try {
			new WebDriverWait(driver, timeout).until(ExpectedConditions.presenceOfElementLocated(by));
			return false;
		} catch (Throwable t) {
			return true;
		}
	}
	
	public boolean checkVisible(By by) throws AutolibAssertException {
		return checkVisible(by, 10);
	}
	
	public boolean checkVisible(By by, int timeout) {
		try {
			new WebDriverWait(driver, timeout).until(ExpectedConditions.visibilityOfElementLocated(by));
			return true;
		} catch (Throwable t) {
			return false;
		}
	}
	
	public boolean checkNotVisible(By by) throws AutolibAssertException {
		return checkNotVisible(by, 5);
	}
	
	/**
	 * invisibilityOfElementLocated also succeeds when the element is absent from the DOM, so true
	 * covers both hidden and missing elements.
	 */
	public boolean checkNotVisible(By by, int timeout) {
		try {
			new WebDriverWait(driver, timeout).until(ExpectedConditions.invisibilityOfElementLocated(by));
			return true;
		} catch (Throwable t) {
			return false;
		}
	}
	
	public boolean checkEnabled(By by) throws AutolibAssertException {
		return checkEnabled(by, 5);
	}
	
	/**
	 * elementToBeClickable requires the element to be both visible and enabled, so a hidden
	 * enabled element counts as not enabled.
	 */
	public boolean checkEnabled(By by, int timeout) {
		try {
			new WebDriverWait(driver, timeout).until(ExpectedConditions.elementToBeClickable(by));
			return true;
		} catch (Throwable t) {
			return false;
		}
	}
	
	public boolean checkNotEnabled(By by) throws AutolibAssertException {
		return checkNotEnabled(by, 5);
	}

	/**
	 * True whenever the element stays not clickable for the whole timeout, which includes missing
	 * or hidden elements.
	 */
	public boolean checkNotEnabled(By by, int timeout) {
		try {
			new WebDriverWait(driver, timeout).until(ExpectedConditions.elementToBeClickable(by));
			return false;
		} catch (Throwable t) {
			return true;
		}
	}
		
	public boolean checkMatches(String expression, WebElement target) {
		return checkMatches(expression, target.getText());
	}
	
	/**
	 * Validate methods record failures without stopping the scenario. They add a sub-step, fail
	 * the current report step with a screenshot and push the message into context.softAssert.
	 */
	public void validateContains(String expected, WebElement element) {
		validateContains(expected, element.getText());
	}
	
	public void validateNotContains(String expected, WebElement element) {
		validateNotContains(expected, element.getText());
	}
	
	public void validateEquals(String expected, WebElement element) {
		validateEquals(expected, element.getText());
	}
	
	public void validateNotEquals(String expected, WebElement element) {
		validateNotEquals(expected, element.getText());
	}
	
	public void validateExists(By by) {
		validateExists(by, this.defaultTimeout);
	}
	
	/**
	 * Only a TimeoutException counts as a failure here; any other exception from the wait
	 * propagates to the caller.
	 */
	public void validateExists(By by, int timeout) {
		String message = "[validateExists] Validate that the element selected by '" + by.toString() + "' exists on screen";
		try 
		{
			new WebDriverWait(driver, timeout).until(ExpectedConditions.presenceOfElementLocated(by));
		} catch (TimeoutException t) {
			String error = "validateExists: Element selected by " + by.toString() + " could not be found on screen.";
			AutolibCucumberReport.addSubStep(message);
			AutolibCucumberReport.currentStep.failStep(error);
			AutolibCucumberReport.currentStep.takeScreenshot(driver);
			// The soft-assert text combines the current step's expression with the message, which
			// ties the collected failure to that step.
			context.softAssert.fail(formatSoftAssertText(AutolibCucumberReport.getCurrentStepExpression(), message));
			return;
		}
		AutolibCucumberReport.addSubStep(message, "passed");
	}
	
	public void validateNotExists(By by) {
		validateNotExists(by, this.defaultTimeout);
	}
	
	public void validateNotExists(By by, int timeout) {
		String message = "[validateNotExists] Validate that the element selected by " + by.toString() + " does NOT exists on screen";
		// The deadline is now plus timeout seconds. Example: timeout 10 allows up to about ten
		// one-second presence waits before failing.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.SECOND, timeout);
		Instant endTime = cal.toInstant();
		// A zero or negative timeout skips the loop and fails at once. The deadline is checked
		// only before each wait, so the last wait may run up to a second past it.
		while(Duration.between(Calendar.getInstance().getTime().toInstant(), endTime).toMillis() > 0) {
			try {										
				new WebDriverWait(driver, 1).until(ExpectedConditions.presenceOfElementLocated(by));								
			}
			catch(Throwable t) {		
				AutolibCucumberReport.addSubStep(message, "passed");
				return;		
			}										
		}	
		// Reached only when the element was present at every poll until the deadline.
		String error = "validateNotExists: Element selected by '" + by.toString() + "' could be found on screen.";
		AutolibCucumberReport.addSubStep(message);
		AutolibCucumberReport.currentStep.failStep(error);
		AutolibCucumberReport.currentStep.takeScreenshot(driver);
		context.softAssert.fail(formatSoftAssertText(AutolibCucumberReport.getCurrentStepExpression(), message));
	}
	
	public void validateVisible(By by) {
		validateVisible(by, this.defaultTimeout);
	}
	
	/**
	 * Reuses checkVisible with the caller's timeout, and the passed sub-step is written only when
	 * that check succeeds.
	 */
	public void validateVisible(By by, int timeout) {
		String message = "[validateVisible] Assert that the element selected " + by.toString() + " is visible in the current page.";
		if(!checkVisible(by, timeout)) {
			String error = "validateVisible: Element selected by " + by.toString() + " could not be found on screen.";
			AutolibCucumberReport.addSubStep(message);
			AutolibCucumberReport.currentStep.failStep(error);
			AutolibCucumberReport.currentStep.takeScreenshot(driver);
			context.softAssert.fail(formatSoftAssertText(AutolibCucumberReport.getCurrentStepExpression(), message));
			return;
		}
		AutolibCucumberReport.addSubStep(message, "passed");
	}
	
	public void validateNotVisible(By by) {
		validateNotVisible(by, this.defaultTimeout);
	}

	/**
	 * Passes when the element is hidden or absent, matching checkNotVisible.
	 */
	public void validateNotVisible(By by, int timeout) {
		String message = "[validateNotVisible] Assert that the element selected " + by.toString() + " is not visible in the current page.";
		if(!checkNotVisible(by, timeout)) {
			String error = "validateNotVisible: Element selected by " + by.toString() + " could be found on screen.";
			AutolibCucumberReport.addSubStep(message);
			AutolibCucumberReport.currentStep.failStep(error);
			AutolibCucumberReport.currentStep.takeScreenshot(driver);
			context.softAssert.fail(formatSoftAssertText(AutolibCucumberReport.getCurrentStepExpression(), message));
			return;
		}
		AutolibCucumberReport.addSubStep(message, "passed");
	}

	public void validateEnabled(By by) {
		validateEnabled(by, this.defaultTimeout);
	}
	
	public void validateEnabled(By by, int timeout) {
		String message = "[validateEnabled] Assert that the element selected " + by.toString() + " is enabled in the current page.";
		if(!checkEnabled(by, timeout)) {
			String error = "validateEnabled: Element selected by " + by.toString() + " is not enabled.";
			AutolibCucumberReport.addSubStep(message);
			AutolibCucumberReport.currentStep.failStep(error);
			AutolibCucumberReport.currentStep.takeScreenshot(driver);
			context.softAssert.fail(formatSoftAssertText(AutolibCucumberReport.getCurrentStepExpression(), message));
			return;
		}
		AutolibCucumberReport.addSubStep(message, "passed");
	}
	
	public void validateNotEnabled(By by) {
		validateNotEnabled(by, this.defaultTimeout);
	}
	
	public void validateNotEnabled(By by, int timeout) {
		String message = "[assertEnabled] Validate that the element selected " + by.toString() + " is not enabled in the current page.";
		// Passes only after the element stays non-clickable for the whole timeout.
		if(!checkNotEnabled(by, timeout)) {
			String error = "assertNotEnabled: Element selected by " + by.toString() + " is enabled.";
			AutolibCucumberReport.addSubStep(message);
			AutolibCucumberReport.currentStep.failStep(error);
			AutolibCucumberReport.currentStep.takeScreenshot(driver);
			context.softAssert.fail(formatSoftAssertText(AutolibCucumberReport.getCurrentStepExpression(), message));
			return;
		}
		AutolibCucumberReport.addSubStep(message, "passed");
	}
	
	public void validateMatches(String expression, WebElement element) {
		validateMatches(expression, element.getText());
	}
	
	/**
	 * Assert methods report the same way as validate methods but throw AutolibAssertException,
	 * stopping the step instead of collecting a soft failure.
	 */
	public void assertContains(String expected, WebElement element) throws AutolibAssertException {
		assertContains(expected, element.getText());
	}
	
	public void assertNotContains(String expected, WebElement element) throws AutolibAssertException {
		assertNotContains(expected, element.getText());
	}
	
	public void assertEquals(String expected, WebElement element) throws AutolibAssertException {
		assertEquals(expected, element.getText());
	}
	
	public void assertNotEquals(String expected, WebElement element) throws AutolibAssertException {
		assertNotEquals(expected, element.getText());
	}
	
	public void assertExists(By by) throws AutolibAssertException {
		assertExists(by, defaultTimeout);
	}
	
	public void assertExists(By by, int timeout) throws AutolibAssertException {
		String message = "[assertExists] Assert that the element selected by '" + by.toString() + "' exists on screen";
		try 
		{										
			new WebDriverWait(driver, timeout).until(ExpectedConditions.presenceOfElementLocated(by));										
		} catch (TimeoutException t) {
			String error = "assertExists: Element selected by " + by.toString() + " could not be found on screen.";
			AutolibCucumberReport.addSubStep(message);
			AutolibCucumberReport.currentStep.failStep(error);
			AutolibCucumberReport.currentStep.takeScreenshot(driver);
			// The TimeoutException is kept as the cause of the thrown exception.
			throw new AutolibAssertException(t, message);
		}
		AutolibCucumberReport.addSubStep(message, "passed");
	}

	public void assertNotExists(By by) throws AutolibAssertException {
		assertNotExists(by, defaultTimeout);
	}
	
	/**
	 * Uses the same polling loop as validateNotExists. It passes at the first one-second wait that
	 * throws, and throws only if the element was present at every poll until the deadline.
	 */
	public void assertNotExists(By by, int timeout) throws AutolibAssertException {
		String message = "[assertNotExists] Assert that the element selected by " + by.toString() + " does NOT exists on screen";
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.SECOND, timeout);
		Instant endTime = cal.toInstant();
		while(Duration.between(Calendar.getInstance().getTime().toInstant(), endTime).toMillis() > 0) {
			try {										
				new WebDriverWait(driver, 1).until(ExpectedConditions.presenceOfElementLocated(by));								
			}
			catch(Throwable t) {		
				AutolibCucumberReport.addSubStep(message, "passed");
				return;		
			}										
		}	
		String error = "assertNotExists: Element selected by '" + by.toString() + "' could be found on screen.";
		AutolibCucumberReport.addSubStep(message);
		AutolibCucumberReport.currentStep.failStep(error);
		AutolibCucumberReport.currentStep.takeScreenshot(driver);
		throw new AutolibAssertException(message);
	}

	public void assertVisible(By by) throws AutolibAssertException {
		assertVisible(by, this.defaultTimeout);
	}

	/**
	 * Reuses checkVisible, and throws only after the failure sub-step, step failure and screenshot
	 * have been recorded.
	 */
	public void assertVisible(By by, int timeout) throws AutolibAssertException {
		String message = "[assertVisible] Assert that the element selected " + by.toString() + " is visible in the current page.";
		if(!checkVisible(by, timeout)) {
			String error = "assertVisible: Element selected by " + by.toString() + " could not be found on screen.";
			AutolibCucumberReport.addSubStep(message);
			AutolibCucumberReport.currentStep.failStep(error);
			AutolibCucumberReport.currentStep.takeScreenshot(driver);
			throw new AutolibAssertException(message);
		}
		AutolibCucumberReport.addSubStep(message, "passed");
	}

	public void assertNotVisible(By by) throws AutolibAssertException {
		assertNotVisible(by, this.defaultTimeout);
	}
	
	public void assertNotVisible(By by, int timeout) throws AutolibAssertException {
		String message = "[assertNotVisible] Assert that the element selected " + by.toString() + " is not visible in the current page.";
		if(!checkNotVisible(by, timeout)) {
			String error = "assertNotVisible: Element selected by " + by.toString() + " could be found on screen.";
			AutolibCucumberReport.addSubStep(message);
			AutolibCucumberReport.currentStep.failStep(error);
			AutolibCucumberReport.currentStep.takeScreenshot(driver);
			throw new AutolibAssertException(message);
		}
		AutolibCucumberReport.addSubStep(message, "passed");
	}

	public void assertEnabled(By by) throws AutolibAssertException {
		assertEnabled(by, this.defaultTimeout);
	}
	
	public void assertEnabled(By by, int timeout) throws AutolibAssertException {
		String message = "[assertEnabled] Assert that the element selected " + by.toString() + " is enabled in the current page.";
		if(!checkEnabled(by, timeout)) {
			String error = "assertEnabled: Element selected by " + by.toString() + " is not enabled.";
			AutolibCucumberReport.addSubStep(message);
			AutolibCucumberReport.currentStep.failStep(error);
			AutolibCucumberReport.currentStep.takeScreenshot(driver);
			throw new AutolibAssertException(message);
		}
		AutolibCucumberReport.addSubStep(message, "passed");
	}
	
	public void assertNotEnabled(By by) throws AutolibAssertException {
		assertNotEnabled(by, this.defaultTimeout);
	}

	public void assertNotEnabled(By by, int timeout) throws AutolibAssertException {
		String message = "[assertEnabled] Validate that the element selected " + by.toString() + " is not enabled in the current page.";
		if(!checkNotEnabled(by, timeout)) {
			String error = "assertNotEnabled: Element selected by " + by.toString() + " is enabled.";
			AutolibCucumberReport.addSubStep(message);
			AutolibCucumberReport.currentStep.failStep(error);
			AutolibCucumberReport.currentStep.takeScreenshot(driver);
			throw new AutolibAssertException(message);
		}
		AutolibCucumberReport.addSubStep(message, "passed");
	}
	
	public void assertMatches(String expression, WebElement element) throws AutolibAssertException {
		assertMatches(expression, element.getText());
	}
	
	/**
	 * These overloads fill in defaultTimeout and turn both reporting and exception off, so by
	 * default only failures are reported and false is returned.
	 */
	public boolean waitForClickable(By by) throws AutolibWaitException {
		return waitForClickable(by, defaultTimeout, false, false);
	}
	
	public boolean waitForClickable(By by, int timeout) throws AutolibWaitException {
		return waitForClickable(by, timeout, false, false);
	}
	
	public boolean waitForClickable(By by, boolean reporting) throws AutolibWaitException {
		return waitForClickable(by, defaultTimeout, reporting, false);
	}
	
	public boolean waitForClickable(By by, boolean reporting, boolean exception) throws AutolibWaitException {
		return waitForClickable(by, defaultTimeout, reporting, exception);
	}

	/**
	 * reporting controls only the passed sub-step, and a failure is always written to the report
	 * with a screenshot. exception decides between throwing AutolibWaitException and returning
	 * false.
	 */
	public boolean waitForClickable(By by, int timeout, boolean reporting, boolean exception) throws AutolibWaitException {
		String message = "[waitForClickable] Wait for element selected " + by.toString() + " to be clickable.";
		try
		{
			new WebDriverWait(driver, timeout).until(ExpectedConditions.elementToBeClickable(by));
			if (reporting)
				AutolibCucumberReport.addSubStep(message, "passed");
			return true;
		}
		catch(Throwable t)
		{
			// Any Throwable lands here, so a failure for a reason other than a timeout is reported
			// with this same timeout text.
			String error = "waitForClickable: Element selected by " + by.toString() + " is not clickable after " + Integer.toString(timeout) + " second(s).";
			AutolibCucumberReport.addSubStep(message);
			AutolibCucumberReport.currentStep.failStep(error);
			AutolibCucumberReport.currentStep.takeScreenshot(driver);
			if (exception)
				throw new AutolibWaitException(message);
			return false;
		}
	}
	
	public boolean waitForVisible(By by) throws AutolibWaitException {
		return waitForVisible(by, defaultTimeout, false, false);
	}
	
	public boolean waitForVisible(By by, int timeout) throws AutolibWaitException {
		return waitForVisible(by, timeout, false, false);
	}

	public boolean waitForVisible(By by, boolean reporting) throws AutolibWaitException {
		return waitForVisible(by, defaultTimeout, reporting, false);
	}


	public boolean waitForVisible(By by, boolean reporting, boolean exception) throws AutolibWaitException {
		return waitForVisible(by, defaultTimeout, reporting, exception);
	}
	
	/**
	 * Same reporting and exception rules as waitForClickable, but it waits for visibility instead
	 * of clickability.
	 */
	public boolean waitForVisible(By by, int timeout, boolean reporting, boolean exception) throws AutolibWaitException {
		String message = "[waitForVisible] Wait for element selected " + by.toString() + " to be visible.";
		try {			
			new WebDriverWait(driver, timeout).until(ExpectedConditions.visibilityOfElementLocated(by));
			if (reporting)
				AutolibCucumberReport.addSubStep(message, "passed");
			return true;
		}
		catch(Throwable t) {
			String error = "waitForVisible: Element selected by " + by.toString() + " is not visible after " + Integer.toString(timeout) + " second(s).";
			AutolibCucumberReport.addSubStep(message);
			AutolibCucumberReport.currentStep.failStep(error);
			AutolibCucumberReport.currentStep.takeScreenshot(driver);
			if (exception)
				throw new AutolibWaitException(message);
			return false;
		}
	}

	public boolean waitForElement(By by) throws AutolibWaitException {
		return waitForElement(by, defaultTimeout, false, false);
	}
	
	public boolean waitForElement(By by, int timeout) throws AutolibWaitException {
		return waitForElement(by, timeout, false, false);
	}
	
	public boolean waitForElement(By by, boolean reporting) throws AutolibWaitException {
		return waitForElement(by, defaultTimeout, reporting, false);
	}
	
	public boolean waitForElement(By by, boolean reporting, boolean exception) throws AutolibWaitException {
		return waitForElement(by, defaultTimeout, reporting, exception);
	}
	
	/**
	 * Waits for DOM presence only, with the same reporting and exception rules as
	 * waitForClickable.
	 */
	public boolean waitForElement(By by, int timeout, boolean reporting, boolean exception) throws AutolibWaitException {
		String message = "[waitForElement] Wait for element " + by.toString() + " to exist on the current page.";
		try {
			new WebDriverWait(driver, timeout).until(ExpectedConditions.presenceOfElementLocated(by));
			if (reporting)
				AutolibCucumberReport.addSubStep(message, "passed");
			return true;
		}
		catch(Throwable t) {
			String error = "waitForElement: Element selected by " + by.toString() + " couldn't be found after " + Integer.toString(timeout) + " second(s).";
			AutolibCucumberReport.addSubStep(message);
			AutolibCucumberReport.currentStep.failStep(error);
			AutolibCucumberReport.currentStep.takeScreenshot(driver);
			if (exception)
				throw new AutolibWaitException(message);
			return false;
		}
	}
	
	/**
	 * Unlike the other waitFor families, these overloads default reporting to true, and in this
	 * family that also means a timeout throws.
	 */
	public boolean waitForAnyValue(By by) throws AutolibWaitException {
		return waitForAnyValue(by, defaultTimeout, true);
	}
	
	public boolean waitForAnyValue(By by, int timeout) throws AutolibWaitException {
		return waitForAnyValue(by, timeout, true);
	}
	
	public boolean waitForAnyValue(By by, boolean reporting) throws AutolibWaitException {
		return waitForAnyValue(by, defaultTimeout, reporting);
	}
	
	public boolean waitForAnyValue (By by, int timeout, boolean reporting) throws AutolibWaitException{		
		String message = "[waitForAnyValue] Wait for the element selected " + by.toString() + " to contain any text.";
		String error = "waitForAnyValue: Element selected by " + by.toString() + " didn't had a value after " + Integer.toString(timeout) + " second(s).";
		try {			
			new WebDriverWait(driver, timeout).until(new ExpectedCondition<Boolean>() { 
				@Override
				public Boolean apply(WebDriver d)
				{
					// findElement inside the condition throws while the element is missing.
					// WebDriverWait ignores NotFoundException by default, so polling continues
					// until the timeout.
					String value = d.findElement(by).getAttribute("value");
					String text = d.findElement(by).getText();
					// Either a non-empty value attribute, as on inputs, or non-empty visible text
					// satisfies the wait. An element with both empty keeps the wait polling.
					return (value != null && value.length() > 0) || (text != null && text.length() > 0);
				}
			});
			if (reporting)
				AutolibCucumberReport.addSubStep(message, "passed");
			return true;
		}
		catch(Throwable t) {
			// With reporting off, a timeout returns false and writes nothing. With it on, the
			// failure is reported and AutolibWaitException is thrown, since this method has no
			// separate exception flag.
			if (reporting)
			{
				AutolibCucumberReport.addSubStep(message);
				AutolibCucumberReport.currentStep.failStep(error);
				AutolibCucumberReport.currentStep.takeScreenshot(driver);
				throw new AutolibWaitException(message);
			}
			return false;
		}
	}
	
	
	/**
	 * waitBefore is a fixed pause in seconds before polling starts.
	 */
	public boolean waitForLoading(By by, int waitBefore) throws AutolibWaitException {
		return waitForLoading(by, waitBefore, defaultTimeout, false, false);
	}
	
	public boolean waitForLoading(By by, int waitBefore, int timeout) throws AutolibWaitException {
		return waitForLoading(by, waitBefore, timeout, false, false);
	}
	
	public boolean waitForLoading(By by, int waitBefore, boolean reporting) throws AutolibWaitException {
		return waitForLoading(by, waitBefore, defaultTimeout, reporting, false);
	}
	
	public boolean waitForLoading(By by, int waitBefore, boolean reporting, boolean exception) throws AutolibWaitException {
		return waitForLoading(by, waitBefore, defaultTimeout, reporting, exception);
	}
	
	public boolean waitForLoading(By by, int waitBefore, int timeout, boolean reporting, boolean exception) throws AutolibWaitException {
		String message = "Wait for loading element " + by.toString() + " to fade away.";
		try {
			// The pause gives the loading element time to appear before its disappearance is
			// awaited; seconds become milliseconds, so 3 becomes 3000. An interrupt during the
			// sleep goes to the generic failure branch below.
			Thread.sleep(waitBefore * 1000);
			new WebDriverWait(driver, timeout).until(ExpectedConditions.invisibilityOfElementLocated(by));
			if (reporting)
				AutolibCucumberReport.addSubStep(message, "passed");
			return true;
		}
		catch (NoSuchElementException t) {
			return true;	
		}
		catch(Throwable t) {
			String error = "waitForLoading: Loading element selected by " + by.toString() + " is still visible after " + Integer.toString(timeout) + " second(s).";
			AutolibCucumberReport.addSubStep(message);
			AutolibCucumberReport.currentStep.failStep(error);
			AutolibCucumberReport.currentStep.takeScreenshot(driver);
			if (exception)
				throw new AutolibWaitException(message);
			return false;
		}
	}
	
	
	public boolean waitForEnabled(By by) throws AutolibWaitException {
		return waitForEnabled(by, defaultTimeout, false, false);
	}
	
	public boolean waitForEnabled(By by, int timeout) throws AutolibWaitException {
		return waitForEnabled(by, timeout, false, false);
	}
	
	public boolean waitForEnabled(By by, boolean reporting) throws AutolibWaitException {
		return waitForEnabled(by, defaultTimeout, reporting, false);
	}
	
	public boolean waitForEnabled(By by, boolean reporting, boolean exception) throws AutolibWaitException {
		return waitForEnabled(by, defaultTimeout, reporting, exception);
	}
	
	/**
	 * Uses the same clickability condition as waitForClickable, so enabled here also means
	 * visible.
	 */
	public boolean waitForEnabled(By by, int timeout, boolean reporting, boolean exception) throws AutolibWaitException {
		String message = "Wait for element selected " + by.toString() + " to be enabled.";
		try {				
			new WebDriverWait(driver, timeout).until(ExpectedConditions.elementToBeClickable(by));
			if (reporting)
				AutolibCucumberReport.addSubStep(message, "passed");
			return true;
		}
		catch(Throwable t) {
			String error = "waitForClickable: Element selected by " + by.toString() + " is not enabled after " + Integer.toString(timeout) + " second(s).";
			AutolibCucumberReport.addSubStep(message);
			AutolibCucumberReport.currentStep.failStep(error);
			AutolibCucumberReport.currentStep.takeScreenshot(driver);
			if (exception)
				throw new AutolibWaitException(message);
			return false;
		}
	}
	
	/**
	 * Polls the number of open window handles about every millisecond until it equals count
	 * exactly. timeout is in seconds, so 5 puts the deadline 5000 ms ahead. Returns false if the
	 * count never matches, and nothing is reported.
	 */
	public boolean waitForWindowCount(int count, int timeout) {
		long endTime = System.currentTimeMillis() + (timeout * 1000);
		while(System.currentTimeMillis() < endTime) {
			 if(driver.getWindowHandles().toArray().length == count){
				 return true;
			 }
			 try {
				// An interrupt only cuts this short pause, and polling continues until the
				// deadline.
				Thread.sleep(1);
			} catch (InterruptedException e) {
				// do nothing
			} 
		 } 
		 return false;
	}
	
	public boolean waitForWindowCount(int count) {
		return waitForWindowCount(count, defaultTimeout);
	}
	
	/**
	 * Returns the first substring matching regex, not a whole-string match, or null if there is
	 * none. Example: '\d+' on 'Order 123 of 456' gives '123'. find(0) searches from the start, and
	 * the pattern is compiled on each call.
	 */
	public String getMatch(String regex, String value) {
		Matcher m = Pattern.compile(regex).matcher(value);
		if(m.find(0)) {
			return m.group(0);
		}
		return null;
	}
	
	/**
	 * Returns the visible text of the first selected option, not its value attribute. Select
	 * rejects elements that are not select tags.
	 */
	public String getSelectedValue(WebElement element) {
		return new Select(element).getFirstSelectedOption().getText();
	}
	
	/**
	 * Clearing relies on keyboard selection. Click focuses the field, END moves the caret to the
	 * end, SHIFT+HOME selects back to the start of that line and DELETE removes the selection
	 * before the new value is typed. In a multi-line field only the last line is cleared this way.
	 */
	public void cleanAndFillField(WebElement element, String value) {
		element.click();
		element.sendKeys(Keys.END, Keys.chord(Keys.SHIFT, Keys.HOME), Keys.DELETE);
		element.sendKeys(value);
	}
	
	/**
	 * Walks the handles from last to first in the driver's order and switches to the first one
	 * that differs from topWindow. If only topWindow is open, no switch happens and the driver
	 * stays where it was.
	 */
	public void switchToNewWindow() {
		Object[] allWindows = driver.getWindowHandles().toArray();
		for(int i=allWindows.length-1; i>=0; i--) {
			if(topWindow.compareTo((String)allWindows[i]) != 0) {
				driver.switchTo().window((String)allWindows[i]);
				return;
			}
		}
	}
	
	/**
	 * Scrolls the element to the top of the viewport, then replaces its whole inline style with
	 * red text and a red border. The previous style is not restored.
	 */
	public void highlight(WebElement element) {
		JavascriptExecutor js = (JavascriptExecutor)driver;
		js.executeScript("arguments[0].scrollIntoView(true);", element);
	    js.executeScript("arguments[0].setAttribute('style', arguments[1]);", element, "color: red; border: 3px solid red;");
	}
	
	/**
	 * Only scrolls the element into view, aligned to its top, leaving its style untouched.
	 */
	public void show(WebElement element) {
		JavascriptExecutor js = (JavascriptExecutor)driver;
		js.executeScript("arguments[0].scrollIntoView(true);", element);
	}
}
