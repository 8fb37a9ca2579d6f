/*
 * Implements a Cucumber formatter that turns run events into an Extent HTML report and a rerun
 * list. Source-read events store the feature text, and each case start lazily builds the report,
 * opens a feature node whenever the case's URI changes, and opens a scenario node. Each step start
 * replaces the static sub-step list that test code fills through addSubStep; step finish renders
 * that list under a step node. Case finish prints collected soft-assert errors, and run finish
 * writes the HTML and rerun.txt. Most state is static so step code can reach it without an
 * instance, and sub-steps can only be added after a step has started.
 */
package qa.autolib.report;

import com.aventstack.extentreports.ExtentReporter;
import com.aventstack.extentreports.ExtentReports;
import com.aventstack.extentreports.ExtentTest;
import com.aventstack.extentreports.MediaEntityBuilder;
import com.aventstack.extentreports.MediaEntityModelProvider;
import com.aventstack.extentreports.markuputils.MarkupHelper;
import com.aventstack.extentreports.reporter.ExtentHtmlReporter;
import com.google.common.io.Files;

import cucumber.api.Result;
import cucumber.api.TestStep;
import cucumber.api.event.EventHandler;
import cucumber.api.event.EventPublisher;
import cucumber.api.event.TestCaseFinished;
import cucumber.api.event.TestCaseStarted;
import cucumber.api.event.TestRunFinished;
import cucumber.api.event.TestSourceRead;
import cucumber.api.event.TestStepFinished;
import cucumber.api.event.TestStepStarted;
import cucumber.api.formatter.Formatter;
import cucumber.api.formatter.NiceAppendable;
import cucumber.runtime.formatter.TestSourcesModel;

import gherkin.ast.Feature;
import gherkin.ast.Tag;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;

import qa.autolib.settings.Settings;
import qa.autolib.structure.TestContext;

public class AutolibCucumberReport implements Formatter {
	/**
	 * Guards initializeReport so folders are cleaned and the report is created once per JVM,
	 * whether Cucumber or a caller triggers it first.
	 */
	private static boolean initialized = false;
	/**
	 * Instance field compared with each case's URI; a feature node is made whenever the URI
	 * differs from the previous case's, so cases of one feature that are not consecutive would
	 * produce repeated feature nodes.
	 */
	private String featurePath = null;
	private static String currentFeature = null;
	private static String currentScenario = null;
	private static String currentStepExpression = null;
	private static ExtentReports extent;
	private static ExtentHtmlReporter htmlReporter;
	private ExtentTest featureTest;
	private ExtentTest scenarioTest;
	private static String htmlReportDir;
	/**
	 * Null until the first step starts, so addSubStep called earlier throws a
	 * NullPointerException.
	 */
	private static ArrayList<CustomStep> subSteps = null;
	/**
	 * Null until the first test case starts; replaced at every case start and after every case
	 * finish.
	 */
	private static CustomStep softAssertErrors;
	/**
	 * Shared by all screenshots in the process and never reset, which keeps file names distinct
	 * within one millisecond.
	 */
	private static int screenshotCount = 0;
	/**
	 * Last sub-step added by addSubStep, exposed so callers can set its status, comments or
	 * screenshot before the step finishes.
	 */
	public static CustomStep currentStep = null;

	private final TestSourcesModel testSources = new TestSourcesModel();
	private final NiceAppendable out;

	/**
	 * Holds "path:line" entries in first-failure order; duplicates are filtered in
	 * addCurrentTestToRerun.
	 */
	private static ArrayList<String> rerunScenarios = new ArrayList<String>();
	private static String currentFeaturePath = null;
	/**
	 * Starts at -1 so that failures before any case has started add no rerun entry.
	 */
	private static int currentTestRow = -1;

	/**
	 * The appendable is never written to in this class; it is only closed when the run finishes.
	 */
	public AutolibCucumberReport(Appendable out) {
		this.out = new NiceAppendable(out);
	}

	/**
	 * The handler fields are initialised before the constructor body runs, so all six are non-null
	 * by the time Cucumber calls this.
	 */
	public void setEventPublisher(EventPublisher publisher) {
		publisher.registerHandlerFor(TestSourceRead.class, testSourceReadHandler);
		publisher.registerHandlerFor(TestCaseStarted.class, caseStartedHandler);
		publisher.registerHandlerFor(TestStepStarted.class, stepStartedHandler);
		publisher.registerHandlerFor(TestStepFinished.class, stepFinishedHandler);
		publisher.registerHandlerFor(TestRunFinished.class, runFinishedHandler);
		publisher.registerHandlerFor(TestCaseFinished.class, caseFinishedHandler);
	}

	private EventHandler<TestSourceRead> testSourceReadHandler = new EventHandler<TestSourceRead>() {
		public void receive(TestSourceRead event) {
			handleTestSourceRead(event);
		}
	};

	private EventHandler<TestCaseStarted> caseStartedHandler = new EventHandler<TestCaseStarted>() {
		public void receive(TestCaseStarted event) {
			handleTestCaseStarted(event);
		}
	};

	private EventHandler<TestStepStarted> stepStartedHandler = new EventHandler<TestStepStarted>() {
		public void receive(TestStepStarted event) {
			handleTestStepStarted(event);
		}
	};

	private EventHandler<TestStepFinished> stepFinishedHandler = new EventHandler<TestStepFinished>() {
		public void receive(TestStepFinished event) {
			handleTestStepFinished(event);
		}
	};

	private EventHandler<TestRunFinished> runFinishedHandler = new EventHandler<TestRunFinished>() {
		public void receive(TestRunFinished event) {
			try {
				finishReport();
			} catch (IOException e) {
			}
		}
	};

	private EventHandler<TestCaseFinished> caseFinishedHandler = new EventHandler<TestCaseFinished>() {
		public void receive(TestCaseFinished event) {
			testCaseFinished(event);
		}
	};

	private void handleTestSourceRead(TestSourceRead event) {
		// Stored by URI so getFeature and getKeywordFromSource can later find the feature name,
		// tags and step keywords.
		testSources.addTestSourceReadEvent(event.uri, event);
	}

	private void handleTestCaseStarted(TestCaseStarted event) {

		if (!initialized) {
			initializeReport();
		}

		// A new feature node is only created when the URI changes; the feature's tags become
		// Extent categories for filtering.
		if (featurePath == null || !featurePath.equals(event.testCase.getUri())) {
			featurePath = event.testCase.getUri();
			Feature f = testSources.getFeature(featurePath);
			currentFeature = f.getName();
			featureTest = extent.createTest("Feature: " + currentFeature);
			for (Tag tag : f.getTags()) {
				featureTest.assignCategory(tag.getName());
			}
		}

		currentScenario = event.testCase.getName();
		scenarioTest = featureTest.createNode("Scenario: " + currentScenario);
		System.out.println("Will run now: \n" + currentScenario);
		// URI and scenario line together form the rerun entry written if any step of this case
		// fails.
		currentFeaturePath = event.testCase.getUri();
		currentTestRow = event.testCase.getLine();

		// Fresh container per case so soft-assert errors from one scenario never appear under
		// another.
		softAssertErrors = new CustomStep("Soft Assert Validations");

	}

	private void testCaseFinished(TestCaseFinished event) {
		// Errors gathered through addSoftAssertError are reported here, at case end, and do not
		// add the scenario to the rerun list.
		if (softAssertErrors.subSteps.size() > 0) {
			ExtentTest steps = scenarioTest.createNode(softAssertErrors.description);
			for (CustomStep step : softAssertErrors.subSteps) {
				// The explanatory info line is written once for each stored error, not once per
				// case.
				steps.info(
						"<b>Soft assert information:</b><br>Some of the steps might have failed during the execution due to soft asserts. The test has moved on but an error has happened and has been evaluated by the end of the test execution.");
				String error = step.error.toString();
				// The header text is stripped, and the rest is split on a blank line followed by a
				// comma, so each failed assert becomes its own fail entry.
				error = error.replace("java.lang.AssertionError: The following asserts failed:", "");
				String[] splitError = error.split("\n\n,");
				for (String row : splitError) {
					steps.fail(row);
				}
			}
		}
		softAssertErrors = new CustomStep("Soft Assert Validations");

	}

	private void handleTestStepStarted(TestStepStarted event) {

		// The list is replaced for hooks too, and hook finishes return early, so sub-steps logged
		// inside a hook are discarded when the next step starts.
		subSteps = new ArrayList<CustomStep>();

		if (!event.testStep.isHook()) {
			// The keyword such as Given or When is read from the feature source at the step's line
			// and prefixed to the step text.
			currentStepExpression = testSources.getKeywordFromSource(featurePath, event.testStep.getStepLine())
					+ event.testStep.getStepText();
			System.out.print("Step: " + currentStepExpression + " -> ");
		} else {
			currentStepExpression = "hook";
			System.out.println("Executing hook...");
		}

	}

	private void handleTestStepFinished(TestStepFinished event) {

		TestStep step = event.testStep;


		// Hooks get no report node, whatever their result.
		if (event.testStep.isHook()) {
			return;
		}

		String stepText = testSources.getKeywordFromSource(featurePath, step.getStepLine()) + step.getStepText();

		ExtentTest steps = scenarioTest.createNode(stepText);
		System.out.println(event.result.getStatus());

		// Ambiguous and undefined steps are reported from Cucumber's message alone; any sub-steps
		// are ignored and the scenario is queued for rerun.
		if (event.result.getStatus() == Result.Type.AMBIGUOUS) {
			steps.fail("Ambiguous step definition. Please verify the code.");
			steps.info(MarkupHelper.createCodeBlock(event.result.getErrorMessage()));
			addCurrentTestToRerun();
			return;
		}

		if (event.result.getStatus() == Result.Type.UNDEFINED) {
			steps.fail("Step has not been mapped. Please verify the code.");
			steps.info(MarkupHelper.createCodeBlock(event.result.getErrorMessage()));
			addCurrentTestToRerun();
			return;
		}

		// With no sub-steps the Cucumber status alone is reported; a step that did not pass sends
		// the scenario to rerun.
		if (subSteps.size() == 0) {
			if (event.result.getStatus() == Result.Type.FAILED) {
				steps.fail(
						"Step execution has failed but no steps were provided. Please review the code to add proper logging.");

			} else if (event.result.getStatus() == Result.Type.PASSED) {
				steps.warning(
						"No steps provided but Cucumber returns as PASSED. Please review the code to add proper logging.");
			} else if (event.result.getStatus() == Result.Type.PENDING
					|| event.result.getStatus() == Result.Type.SKIPPED) {
				steps.skip("Step has not been executed.");
			}
			if (event.result.getStatus() != Result.Type.PASSED) {
				addCurrentTestToRerun();
			}
			return;
		}

		// Each status maps to an Extent level: passed, failed and skipped to their own levels, and
		// anything else, including "info" and the default "unknown", to info.
		for (CustomStep storedStep : subSteps) {
			// Omitted steps are still shown when they failed.
			if (storedStep.omitFromReport && !"failed".equals(storedStep.status)) {
				continue;
			}

			switch (storedStep.status) {
			case ("passed"):
				if (storedStep.screenshot != null) {
					try {
						// The bytes are written under report_data and linked by a relative path;
						// if writing fails the entry is still logged, without the image, followed
						// by the error message.
						MediaEntityModelProvider screenshot = MediaEntityBuilder
								.createScreenCaptureFromPath(saveScreenshot(storedStep.screenshot)).build();
						steps.pass(storedStep.description, screenshot);
					} catch (IOException e) {
						steps.pass(storedStep.description);
						steps.info("Couldn't add screenshot due to an error when generating the report.");
						steps.info(MarkupHelper.createCodeBlock(e.getMessage()));
					}
				} else {
					steps.pass(storedStep.description);
				}
				break;
			case ("failed"):
				if (storedStep.screenshot != null) {
					try {
						MediaEntityModelProvider screenshot = MediaEntityBuilder
								.createScreenCaptureFromPath(saveScreenshot(storedStep.screenshot)).build();
						steps.fail(storedStep.description, screenshot);
					} catch (IOException e) {
						steps.fail(storedStep.description);
						steps.info("Couldn't add screenshot due to an error when generating the report.");
						steps.info(MarkupHelper.createCodeBlock(e.getMessage()));
					}
				} else {
					steps.fail(storedStep.description);
				}

				// The exception is added as a second fail entry so its stack trace appears under
				// the description.
				if (storedStep.exception != null) {
					steps.fail(storedStep.exception);
				}
				// A failed sub-step queues a rerun even when Cucumber itself reports the step as
				// passed.
				addCurrentTestToRerun();
				break;
			case ("skipped"):
				if (storedStep.screenshot != null) {
					try {
						MediaEntityModelProvider screenshot = MediaEntityBuilder
								.createScreenCaptureFromPath(saveScreenshot(storedStep.screenshot)).build();
						steps.skip(storedStep.description, screenshot);
					} catch (IOException e) {
						steps.skip(storedStep.description);
						steps.info("Couldn't add screenshot due to an error when generating the report.");
						steps.info(MarkupHelper.createCodeBlock(e.getMessage()));
					}
				} else {
					steps.skip(storedStep.description);
				}
				break;
			default:
				if (storedStep.screenshot != null) {
					try {
						MediaEntityModelProvider screenshot = MediaEntityBuilder
								.createScreenCaptureFromPath(saveScreenshot(storedStep.screenshot)).build();
						steps.info(storedStep.description, screenshot);
					} catch (IOException e) {
						steps.info(storedStep.description);
						steps.info("Couldn't add screenshot due to an error when generating the report.");
						steps.info(MarkupHelper.createCodeBlock(e.getMessage()));
					}
				} else {
					steps.info(storedStep.description);
				}
				break;
			}

			// Comments come from passStep, failStep or skipStep and appear as a separate info line
			// when not blank.
			if (storedStep.comments != null && !storedStep.comments.trim().isEmpty()) {
				steps.info(storedStep.comments);
			}
		}

		// Runs after the sub-steps, so a Cucumber failure is shown below whatever the step code
		// logged.
		if (event.result.getStatus() == Result.Type.FAILED) {
			steps.fail("Something wrong has happened while executing the test.");
			if (event.result.getError() != null) {
				steps.fail(event.result.getError());
			} else {
				steps.info("Couldn't capture an exception.");
			}
			addCurrentTestToRerun();
		}
	}

	public static void addSubStep(String description) {
		addSubStep(description, null);
	}

	/**
	 * Without a status the sub-step keeps CustomStep's default "unknown" and is rendered as info.
	 */
	public static void addSubStep(String description, String status) {
		currentStep = new CustomStep(description);
		subSteps.add(currentStep);

		if (status != null) {
			currentStep.status = status;
		}

	}

	public String saveScreenshot(byte[] bytes) throws IOException {
		String timestamp = Long.toString(System.currentTimeMillis());
		// The timestamp and counter are concatenated without a separator, e.g. 1700000000000 and
		// 12 give "screenshot-170000000000012.png". The counter is incremented here and reused
		// unchanged for the returned path.
		String fileName = htmlReportDir + "/report/report_data/screenshot-" + timestamp + ++screenshotCount + ".png";
		saveFile(bytes, fileName);
		// The returned path is relative to report.html, which sits in htmlReportDir.
		return "./report/report_data/screenshot-" + timestamp + screenshotCount + ".png";
	}

	private void saveFile(byte[] bytes, String filename) throws IOException {
		Files.write(bytes, new File(filename));
	}

	/**
	 * Flushing writes report.html before the rerun file; if flush or close throws, rerun.txt is
	 * not written.
	 */
	private void finishReport() throws IOException {
		System.out.print("Finishing report...");
		flush();
		out.close();
		generateRerunFile();
		System.out.println("finished.");
	}

	/**
	 * Public so callers can build the report before Cucumber's first case; prepareFolders runs
	 * first so report_data is emptied before any screenshot is saved.
	 */
	public static void initializeReport() {
		if (initialized) {
			return;
		}

		prepareFolders();

		htmlReportDir = Settings.getProperty("report_output_path");
		htmlReporter = new ExtentHtmlReporter(Settings.getProperty("report_output_path") + "/report.html");

		extent = new ExtentReports();
		extent.attachReporter(htmlReporter);

		initialized = true;
	}

	/**
	 * Only report_data is emptied, clearing old screenshots; database_comparisons and attachments
	 * keep their contents, and mkdirs also creates missing parent folders.
	 */
	private static void prepareFolders() {
		File directory = new File(Settings.getProperty("report_output_path") + "/report/report_data/");
		if (directory.exists()) {
			try {
				FileUtils.cleanDirectory(directory);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		new File(Settings.getProperty("report_output_path") + "/report/report_data").mkdirs();
		new File(Settings.getProperty("report_output_path") + "/report/database_comparisons").mkdirs();
		new File(Settings.getProperty("report_output_path") + "/report/attachments").mkdirs();

	}

	public static String getCurrentFeature() {
		return currentFeature;
	}

	public static String getCurrentScenario() {
		return currentScenario;
	}

	public static String getCurrentStepExpression() {
		return currentStepExpression;
	}

	public static void flush() {
		// Does nothing before initializeReport has run.
		if (extent != null) {
			extent.flush();
		}
	}

	/**
	 * Adds a blank-description info sub-step carrying the image, rendered under the current step
	 * when that step finishes.
	 */
	public static void addScreenshot(TestContext context) {
		if (context.driver != null) {
			addSubStep("", "info");
			currentStep.addScreenshot(((TakesScreenshot) context.driver).getScreenshotAs(OutputType.BYTES));
		}
	}

	/**
	 * These setters overwrite values the event handlers set; the next case or step start
	 * overwrites them again.
	 */
	public static void setCurrentFeature(String featureName) {
		currentFeature = featureName;
	}

	public static void setCurrentScenario(String scenarioName) {
		currentScenario = scenarioName;
	}

	public static void setCurrentStepExpression(String stepExpression) {
		currentStepExpression = stepExpression;
	}

	public static void addSoftAssertError(Error exception) {
		// Stored as a failed child of the per-case container and printed when the case finishes.
		softAssertErrors.addStep("", exception);
	}

	private static void addCurrentTestToRerun() {
		if (currentFeaturePath == null || currentTestRow <= 0) {
			return;
		}

		String testPath = String.format("%s:%s", currentFeaturePath, currentTestRow);

		if (!rerunScenarios.contains(testPath)) {
			rerunScenarios.add(testPath);
		}
	}

	private static void generateRerunFile() throws IOException {
		System.out.println("Generating rerun file...");
		String contents = "";
		// One entry per line; with no failures an empty file is still written, replacing any
		// earlier rerun.txt.
		for (String test : rerunScenarios) {
			contents += String.format("%s\n", test);
		}

		String targetFilePath = String.format("%s/%s", Settings.getProperty("report_output_path"), "rerun.txt");
		Files.write(contents.getBytes(), new File(targetFilePath));
		System.out.println("Rerun file generated.");
	}
}
