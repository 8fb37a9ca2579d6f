/*
 * Turns WebDriver events into report sub-steps. Each before-hook adds a described sub-step through
 * AutolibCucumberReport, and the matching after-hook marks currentStep as passed, so each pair
 * relies on currentStep still being the sub-step just added. Find actions are added but hidden
 * from the report and never passed. On a Selenium exception the current step is failed, a
 * screenshot is attached when possible, the context's Selenium session is finalized and the error
 * is rethrown. This is skipped when the exception came from a PageObject verification method or
 * when capture is turned off.
 */
package qa.autolib.listeners;

import java.util.ArrayList;

import org.openqa.selenium.By;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.events.AbstractWebDriverEventListener;

import qa.autolib.exceptions.AutolibRuntimeException;
import qa.autolib.report.AutolibCucumberReport;
import qa.autolib.structure.TestContext;

/**
 * Generates step text for the Selenium driver
 */
// TODO: Make sure all actions here are thread safe
public class SeleniumListener extends AbstractWebDriverEventListener
{
	/**
	 * Used only in onException, to finalize Selenium after a failure.
	 */
	public TestContext context;
	
	// When false, Selenium generated exceptions are ignored
	public boolean captureExceptions = true;
	
	public SeleniumListener(TestContext context)
	{
		this.context = context;
	}

	public String buildElementDescription(WebElement element)
	{
		ArrayList<String> attributes = new ArrayList<String>();
		String tag = element.getTagName();
				
		String name = element.getAttribute("name");
		String id = element.getAttribute("id");
		String _class = element.getAttribute("class");
		String value = element.getAttribute("value");
		String text = element.getText();

		if ( name != null && !name.isEmpty())
			attributes.add("@name='" + name + "'");
		
		if ( id != null && !id.isEmpty() )
			attributes.add("@id='" + id + "'");
		
		if ( _class != null && !_class.isEmpty() )
			attributes.add("@class='" + _class + "'");
		
		if ( value != null && !value.isEmpty() )
			attributes.add("@value='" + value + "'");
		
		if ( !text.isEmpty() )
			attributes.add("@text='" + text + "'");
		
		return tag + attributes.toString();
	}

	@Override
	public void beforeChangeValueOf(WebElement element, WebDriver driver, CharSequence[] keysToSend)
	{
		String keys = "[";
		
		// clear() sends no keys (null).
		if ( keysToSend != null )
		{
			for ( CharSequence seq : keysToSend )
			{
				// Example: keys abc and def build "[abc, def, ", which the trim below turns into
				// "[abc, def]".
				keys += seq.toString() + ", ";
			}
		}
		
		// Removes the final ", "; with no keys there is none, giving "[]".
		if ( keys.length() > 1 )
			keys = keys.substring(0, keys.length() - 2);
		keys += "]";
		
		// The element description is read here, before the keys are sent, so its @value shows what
		// the element held beforehand.
		AutolibCucumberReport.addSubStep(String.format("[Selenium] Send keys %s to element described '%s' .", keys, buildElementDescription(element)));
	}
	
	@Override
	public void afterChangeValueOf(WebElement element, WebDriver driver, CharSequence[] keysToSend)
	{
		AutolibCucumberReport.currentStep.passStep();
	}

	@Override
	public void beforeClickOn(WebElement element, WebDriver driver)
	{
		AutolibCucumberReport.addSubStep(String.format("[Selenium] Click on element %s .", buildElementDescription(element)));
	}

	@Override
	public void afterClickOn(WebElement element, WebDriver driver)
	{
		AutolibCucumberReport.currentStep.passStep();
	}

	@Override
	public void beforeNavigateTo(String url, WebDriver driver)
	{
		AutolibCucumberReport.addSubStep(String.format("[Selenium] Navigate to %s .", url));
	}

	@Override
	public void afterNavigateTo(String url, WebDriver driver)
	{
		AutolibCucumberReport.currentStep.passStep();
	}

	@Override
	public void beforeFindBy(By by, WebElement element, WebDriver driver)
	{
		AutolibCucumberReport.addSubStep("[Selenium] Find element " + by.toString());
		// omitFromReport is set on the step that addSubStep just made current.
		AutolibCucumberReport.currentStep.omitFromReport = true;
	}

	@Override
	public void afterFindBy(By by, WebElement element, WebDriver driver)
	{
	}

	@Override
	public void afterNavigateBack(WebDriver driver)
	{
		AutolibCucumberReport.currentStep.passStep();
	}

	@Override
	public void beforeNavigateBack(WebDriver driver)
	{
		AutolibCucumberReport.addSubStep("[Selenium] Navigate back.");
	}

	@Override
	public void afterNavigateForward(WebDriver driver)
	{
		AutolibCucumberReport.currentStep.passStep();
	}

	@Override
	public void afterNavigateRefresh(WebDriver driver)
	{
		AutolibCucumberReport.currentStep.passStep();
	}

	@Override
	public void beforeNavigateRefresh(WebDriver driver)
	{
		AutolibCucumberReport.addSubStep("[Selenium] Refresh the page.");
	}

	@Override
	public void afterScript(String script, WebDriver driver)
	{
		AutolibCucumberReport.currentStep.passStep();
	}

	@Override
	public void beforeScript(String script, WebDriver driver)
	{
		AutolibCucumberReport.addSubStep("[Selenium] Inject script.");
	}

	@Override
	public void beforeNavigateForward(WebDriver driver)
	{
		AutolibCucumberReport.addSubStep("[Selenium] Navigate Forward.");
	}

	@Override
	public void onException(Throwable exception, WebDriver driver)
	{
		StackTraceElement[] callStack = exception.getStackTrace();
		
		// The whole call stack is scanned, so a PageObject verification method anywhere below the
		// failing call stops the handling.
		for (StackTraceElement element: callStack)
		{
			// Exceptions thrown inside PageObject assert, check, validate or waitFor methods are left to
			// those methods, so verification failures are neither failed here nor rethrown.
			if ("qa.autolib.structure.PageObject".equals(element.getClassName()) && (element.getMethodName().contains("assert") || element.getMethodName().contains("check") || element.getMethodName().contains("validate") || element.getMethodName().contains("waitFor") ) )
					return;
		}
		
		if ( !captureExceptions )
			return;

		String message = "[Selenium] Something happened while trying the execute the action.";
		// The step is failed before the screenshot is taken, so the image lands on the failed
		// step.
		AutolibCucumberReport.currentStep.failStep(message);
		
		// To provide a more friendly result, we will take a screenshot here
		try
		{
			if ( driver != null )
			{
				// A driver that does not implement TakesScreenshot throws ClassCastException here,
				// and the catch below swallows it like any other screenshot error.
				byte[] screenshot = ((TakesScreenshot) driver).getScreenshotAs(OutputType.BYTES);
				AutolibCucumberReport.currentStep.addScreenshot(screenshot);
			}
		}
		catch ( Exception e )
		{
			// Do nothing
		}
		
		// We may be able to make this more defensive if we only kill this context
		context.finalizeSelenium();
		
		// The original exception is wrapped, so callers see an AutolibRuntimeException with the
		// Selenium cause attached.
		throw (new AutolibRuntimeException(exception, "Something happened while trying the execute an action using Selenium."));
	}
}
