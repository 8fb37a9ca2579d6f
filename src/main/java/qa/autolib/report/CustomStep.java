/*
 * Holds one report entry: description, status, comments, screenshot bytes, exception or error, and
 * nested child entries. AutolibCucumberReport reads status, description, screenshot, exception,
 * comments and omitFromReport when rendering, while the per-case soft-assert container keeps its
 * errors as failed children. The status setters replace comments with the given text, or with
 * null.
 */
package qa.autolib.report;

import cucumber.api.TestStep;

import java.util.ArrayList;

import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;

public class CustomStep {
	public String description = "";
	/**
	 * Only "passed", "failed" and "skipped" get their own report level; any other value is shown
	 * as info.
	 */
	public String status = "unknown";
	public String comments = null;
	public byte[] screenshot = null;
	public TestStep step = null;
	public Throwable exception = null;
	public Error error = null;
	public boolean omitFromReport = false;
	public boolean html = false;
	public boolean table = false;
	public String[][] tableData;
	public ArrayList<CustomStep> subSteps = null;
	public CustomStep currentSubStep = null;

	public CustomStep(String description) {
		initializeStep(description);
	}

	private void initializeStep(String description) {
		subSteps = new ArrayList<CustomStep>();

		// The step field is still null here, so the description is always stored.
		if (step == null) {
			this.description = description;
		}
	}

	public void addStep(String description) {
		currentSubStep = new CustomStep(description);
		subSteps.add(currentSubStep);
	}

	/**
	 * Used for soft asserts: the child is marked failed and keeps the error for the end-of-case
	 * report.
	 */
	public void addStep(String description, Error error) {
		currentSubStep = new CustomStep(description);
		currentSubStep.error = error;
		currentSubStep.status = "failed";
		subSteps.add(currentSubStep);
	}

	public String getStatus() {
		return status;
	}

	public void passStep() {
		passStep(null);
	}

	public void passStep(String comments) {
		status = "passed";
		this.comments = comments;
	}

	public void failStep() {
		failStep(null);
	}

	public void failStep(String comments) {
		status = "failed";
		this.comments = comments;
	}

	public void skipStep() {
		skipStep(null);
	}

	public void skipStep(String comments) {
		status = "skipped";
		this.comments = comments;
	}

	public void takeScreenshot(WebDriver driver) {
		if (driver == null || !(driver instanceof TakesScreenshot)) {
			return;
		}
		try {
			// Any failure while capturing is ignored, leaving the previous screenshot in place.
			addScreenshot(((TakesScreenshot) driver).getScreenshotAs(OutputType.BYTES));
		} catch (Throwable e) {
		}
	}

	public void addScreenshot(byte[] bytes) {
		screenshot = bytes;
	}

}
