/*
 * Shared base for page and component objects in a Cucumber-driven test suite. It holds the
 * per-scenario TestContext and a WebDriver, and offers comparison helpers plus two tiers of
 * reporting checks built on them. The check methods only compute a boolean. Each validate method
 * calls one and logs a sub-step to AutolibCucumberReport; on failure it marks the current step
 * failed, takes a screenshot and records a soft-assert failure in context.softAssert, so the
 * scenario keeps running. Each assert method follows the same reporting path but throws
 * AutolibAssertException instead, which stops the caller.
 */
package qa.autolib.structure;

import java.util.Arrays;
import java.util.Objects;
import java.util.regex.Pattern;

import org.openqa.selenium.WebDriver;

import qa.autolib.exceptions.AutolibAssertException;
import qa.autolib.helpers.database.Query;
import qa.autolib.report.AutolibCucumberReport;

/**
 * Core methods to use as a base for a page or an object methods
 *
 */
public class CoreObject {
    /**
     * Per-scenario state shared with callers: validate methods write failures into its softAssert
     * and query reads its database, so it must be non-null before any of those run.
     */
    public TestContext context = null;
    /**
     * Passed to takeScreenshot on every failure; the constructor never assigns it, so it stays
     * null until a subclass or caller sets it.
     */
    public WebDriver driver = null;
    /**
     * The value 60 only lasts until the constructor overwrites it with the context's timeout.
     */
    public int defaultTimeout = 60;

    /**
     * Dereferences context at once, so a null context throws NullPointerException here rather than
     * later.
     */
    public CoreObject(TestContext context) {
        this.context = context;
        this.defaultTimeout = context.getDefaultTimeout();
    }

    /**
     * Builds the soft-assert entry from the step text and the check message, e.g. "Login" and
     * "ok?" give "<b>Step</b> :Login:<br>ok?" followed by two newlines.
     */
    protected String formatSoftAssertText(String stepDescription, String message) {
        return new StringBuilder().append("<b>Step</b> :").append(stepDescription).append(":<br>").append(message).append("\n\n").toString();
    }

    /**
     * Comparison that ignores case and outer padding: both sides are trimmed and upper-cased, so "
     * abc " and "ABC" are equal while "a b" and "ab" are not. A null argument throws
     * NullPointerException.
     */
    public boolean checkEquals(String expected, String valueToValidate) {
        if (expected.trim().toUpperCase().compareTo(valueToValidate.trim().toUpperCase()) == 0) {
            return true;
        }
        return false;
    }

    /**
     * Exact boxed equality via Objects.equals, with no tolerance, so 0.1 + 0.2 compared to 0.3 is
     * false. Two nulls count as equal and one null as unequal. By Double.equals, NaN equals NaN
     * while 0.0 and -0.0 differ.
     */
    public boolean checkEquals(Double expected, Double valueToValidate) {
        if (Objects.equals(expected, valueToValidate)) {
            return true;
        }
        return false;
    }

    /**
     * Same exact boxed rule as the Double overload, applied to Float values; no rounding or
     * epsilon is used.
     */
    public boolean checkEquals(Float expected, Float valueToValidate) {
        if (Objects.equals(expected, valueToValidate)) {
            return true;
        }
        return false;
    }

    public boolean checkEquals(int expected, int valueToValidate) {
        if (expected == valueToValidate) {
            return true;
        }
        return false;
    }

    /**
     * Exact negation of the string checkEquals rule, so trimming and case are ignored here too.
     */
    public boolean checkNotEquals(String expected, String valueToValidate) {
        return (expected.trim().toUpperCase().compareTo(valueToValidate.trim().toUpperCase()) != 0);
    }

    /**
     * The second argument must contain the first. Both are trimmed and upper-cased first, so "wor"
     * is found in "Hello World". An expected value that is empty or only spaces trims to "" and is
     * contained in every string.
     */
    public boolean checkContains(String expected, String valueToValidate) {
        return (valueToValidate.trim().toUpperCase().contains(expected.trim().toUpperCase()));
    }

    /**
     * Negation of checkContains, so an empty or blank expected value always makes this false.
     */
    public boolean checkNotContains(String expected, String valueToValidate) {
        return !(valueToValidate.trim().toUpperCase().contains(expected.trim().toUpperCase()));
    }

    /**
     * Uses find from index 0, not a whole-string match, so the pattern may hit anywhere in the
     * target: "\\d+" on "order 42" is true. The expression is compiled on every call, and a
     * malformed one throws PatternSyntaxException.
     */
    public boolean checkMatches(String expression, String target) {
        return Pattern.compile(expression).matcher(target).find(0);
    }

    /*
     * Soft Assertions
     */

      /**
     *
     * Validate that the second string contains the first. (case insensitive)
     *
     * @param expected
     * @param valueToValidate
     */
    public void validateContains(String expected, String valueToValidate) {
        // The message describes the check itself and is logged whether it passes or fails; the
        // error built below only reaches the failed step.
        String message = new StringBuilder()
                .append("[validateContains] Validate '").append(valueToValidate).append("' contains '").append(expected).append("'.").toString();

        if (!checkContains(expected, valueToValidate)) {
            String error = new StringBuilder()
                    .append("'").append(expected).append("' is not contained into '").append(valueToValidate).append("'.").toString();
            // On failure the sub-step is logged first, then the current step is failed with the
            // error detail and a screenshot is captured from driver, so the report shows what was
            // checked ahead of why it failed.
            AutolibCucumberReport.addSubStep(message);
            AutolibCucumberReport.currentStep.failStep(error);
            AutolibCucumberReport.currentStep.takeScreenshot(driver);
            // Records the failure without throwing, so the scenario continues. The entry carries
            // the current step expression and the check message, not the error detail.
            context.softAssert.fail(formatSoftAssertText(AutolibCucumberReport.getCurrentStepExpression(), message));
            // Returning here keeps the passed sub-step below from also being logged for a failed
            // check.
            return;
        }
        // Only reached when the check held; the second argument sets the sub-step's status in the
        // report.
        AutolibCucumberReport.addSubStep(message, "passed");
    }

    /**
     *
     * Validate that the second string does not contain the first. (case insensitive)
     *
     * @param expected
     * @param valueToValidate
     */
    public void validateNotContains(String expected, String valueToValidate) {
        // Same soft pattern as validateContains with the condition inverted. A blank expected
        // value always fails here because the empty string is contained in everything.
        String message = new StringBuilder()
                .append("[validateContains] Validate '").append(valueToValidate).append("' does not contains '").append(expected).append("'.").toString();

        if (!checkNotContains(expected, valueToValidate)) {
            String error = new StringBuilder()
                    .append("'").append(expected).append("' is contained into '").append(valueToValidate).append("'.").toString();
            AutolibCucumberReport.addSubStep(message);            
            AutolibCucumberReport.currentStep.failStep(error);
            AutolibCucumberReport.currentStep.takeScreenshot(driver);
            context.softAssert.fail(formatSoftAssertText(AutolibCucumberReport.getCurrentStepExpression(), message));
            return;
        }
        AutolibCucumberReport.addSubStep(message, "passed");
    }

    /**
     *
     * Validate that the two Integer values are equal
     *
     * @param expected
     * @param valueToValidate
     */
    public void validateEquals(int expected, int valueToValidate) {
        // Primitive ints are compared with ==, so there is no null case. The message and error
        // show both numbers, e.g. expected 3 and found 4 give "Expected: '3'. Found: '4'.".
        String message = new StringBuilder()
                .append("[validatetEquals] Assert that the value '").append(valueToValidate).append("' equals to '").append(expected).append("'.").toString();

        if (!checkEquals(expected, valueToValidate)) {
            String error = new StringBuilder()
                    .append("Values don't match. Expected: '").append(expected).append("'. Found: '").append(valueToValidate).append("'.").toString(); 
            AutolibCucumberReport.addSubStep(message);
            AutolibCucumberReport.currentStep.failStep(error);
            AutolibCucumberReport.currentStep.takeScreenshot(driver);
            context.softAssert.fail(formatSoftAssertText(AutolibCucumberReport.getCurrentStepExpression(), message));
            return;
        }
        AutolibCucumberReport.addSubStep(message, "passed");
    }

    /**
     *
     * Validate that the two Float values are equal
     *
     * @param expected
     * @param valueToValidate
     */
    public void validateEquals(Float expected, Float valueToValidate) {
        // Float arguments go through Objects.equals, so the check is exact: 1.1f against
        // 1.1000001f fails, and two null values pass.
        String message = new StringBuilder()
                .append("[validateEquals] Assert that the value '").append(valueToValidate).append("' equals to '").append(expected).append("'.").toString();

        if (!checkEquals(expected, valueToValidate)) {
            String error = new StringBuilder()
                    .append("Values don't match. Expected: '").append(expected).append("'. Found: '").append(valueToValidate).append("'.").toString(); 
            AutolibCucumberReport.addSubStep(message);
            AutolibCucumberReport.currentStep.failStep(error);
            AutolibCucumberReport.currentStep.takeScreenshot(driver);
            context.softAssert.fail(formatSoftAssertText(AutolibCucumberReport.getCurrentStepExpression(), message));
            return;
        }
        AutolibCucumberReport.addSubStep(message, "passed");
    }

    /**
     *
     * Validate that the two Double values are equal
     *
     * @param expected
     * @param valueToValidate
     */
    public void validateEquals(Double expected, Double valueToValidate) {
        // Exact Double comparison, so a value computed by arithmetic may differ in its last bit
        // from a typed literal and fail this check.
        String message = new StringBuilder()
                .append("[validateEquals] Assert that the value '").append(valueToValidate).append("' equals to '").append(expected).append("'.").toString();

        if (!checkEquals(expected, valueToValidate)) {
            String error = new StringBuilder()
                    .append("Values don't match. Expected: '").append(expected).append("'. Found: '").append(valueToValidate).append("'.").toString(); 
            AutolibCucumberReport.addSubStep(message);
            AutolibCucumberReport.currentStep.failStep(error);
            AutolibCucumberReport.currentStep.takeScreenshot(driver);
            context.softAssert.fail(formatSoftAssertText(AutolibCucumberReport.getCurrentStepExpression(), message));
            return;
        }
        AutolibCucumberReport.addSubStep(message, "passed");
    }

    /**
     *
     * Validate that the two String value are equal (case insensitive)
     *
     * @param expected
     * @param valueToValidate
     */
    public void validateEquals(String expected, String valueToValidate) {
        // Ignores case and outer spaces, so expected "Active" passes against " ACTIVE ". A null on
        // either side throws NullPointerException before anything is reported.
        String message = new StringBuilder()
                .append("[validateEquals] Assert that the value '").append(valueToValidate).append("' equals to '").append(expected).append("'.").toString();

        if (!checkEquals(expected, valueToValidate)) {
            String error = new StringBuilder()
                    .append("Values don't match. Expected: '").append(expected).append("'. Found: '").append(valueToValidate).append("'.").toString(); 
            AutolibCucumberReport.addSubStep(message);
            AutolibCucumberReport.currentStep.failStep(error);
            AutolibCucumberReport.currentStep.takeScreenshot(driver);
            context.softAssert.fail(formatSoftAssertText(AutolibCucumberReport.getCurrentStepExpression(), message));
            return;
        }
        AutolibCucumberReport.addSubStep(message, "passed");
    }

    /**
     *
     * Validate that the two String values are not equal (case insensitive)
     *
     * @param expected
     * @param valueToValidate
     */
    public void validateNotEquals(String expected, String valueToValidate) {
        String message = new StringBuilder()
                .append("[validateNotEquals] Assert that the value '").append(valueToValidate).append("' equals to '").append(expected).append("'.").toString();

        // Fails when the two strings are equal after trimming and upper-casing, so "Yes" and "yes
        // " count as a match and fail this check.
        if (!checkNotEquals(expected, valueToValidate)) {
            String error = new StringBuilder()
                    .append("Values match. Expected: '").append(expected).append("'. Found: '").append(valueToValidate).append("'.").toString(); 
            AutolibCucumberReport.addSubStep(message);
            AutolibCucumberReport.currentStep.failStep(error);
            AutolibCucumberReport.currentStep.takeScreenshot(driver);
            context.softAssert.fail(formatSoftAssertText(AutolibCucumberReport.getCurrentStepExpression(), message));
            return;
        }
        AutolibCucumberReport.addSubStep(message, "passed");
    }

    /**
     *
     * Validate that the expression matches with the target string
     *
     * @param expression regular expression to match
     * @param target value to validate
     */
    public void validateMatches(String expression, String target) {

        String message = new StringBuilder()
                .append("[validateMatches] Assert that the value '").append(target).append("' matches the regular expression '").append(expression).append("'.").toString();

        // Partial matches count because checkMatches uses find. The failure error is fixed text,
        // so the pattern and target reach the report only through the message above.
        if (!checkMatches(expression, target)) {
            String error = "Regular expression doesn't matches.";
            AutolibCucumberReport.addSubStep(message);
            AutolibCucumberReport.currentStep.failStep(error);
            AutolibCucumberReport.currentStep.takeScreenshot(driver);
            context.softAssert.fail(formatSoftAssertText(AutolibCucumberReport.getCurrentStepExpression(), message));
            return;
        }
        AutolibCucumberReport.addSubStep(message, "passed");
    }

    /**
     *
     * Asserts that the second string contains the first. (case insensitive)
     *
     * @param expected the value that should be contained into the second one
     * @param valueToValidate this value should contain the first one
     * @throws AutolibAssertException show an autolibAssert error
     */
    public void assertContains(String expected, String valueToValidate) throws AutolibAssertException {
        // Hard variant: on failure the reporting matches validateContains, but instead of a
        // soft-assert entry the method throws, so code after the call does not run.
        String message = new StringBuilder()
                .append("[assertContains] Assert '").append(valueToValidate).append("' contains '").append(expected).append("'.").toString();

        if (!checkContains(expected, valueToValidate)) {
            String error = new StringBuilder()
                    .append("'").append(expected).append("' is not contained into '").append(valueToValidate).append("'.").toString();
            AutolibCucumberReport.addSubStep(message);
            AutolibCucumberReport.currentStep.failStep(error);
            AutolibCucumberReport.currentStep.takeScreenshot(driver);
            // The exception text is a fixed label plus the check message; the error detail stays
            // in the report step only.
            throw new AutolibAssertException(new StringBuilder().append("assertContains: ").append(message).toString());
        }
        AutolibCucumberReport.addSubStep(message, "passed");
    }

    /**
     *
     * Asserts that the second string does not contain the first. (case insensitive)
     *
     * @param expected the value that shouldn't be contained into the second one
     * @param valueToValidate this value shouldn't contain the first one
     * @throws AutolibAssertException show an autolibAssert error
     */
    public void assertNotContains(String expected, String valueToValidate) throws AutolibAssertException {
        // Throws when the first string, after trimming and upper-casing, appears inside the
        // second; a blank expected value always throws.
        String message = new StringBuilder()
                .append("[assertNotContains] Assert '").append(valueToValidate).append("' does not contains '").append(expected).append("'.").toString();

        if (!checkNotContains(expected, valueToValidate)) {
            String error = new StringBuilder()
                    .append("'").append(expected).append("' is contained into '").append(valueToValidate).append("'.").toString();
            AutolibCucumberReport.addSubStep(message);
            AutolibCucumberReport.currentStep.failStep(error);
            AutolibCucumberReport.currentStep.takeScreenshot(driver);
            throw new AutolibAssertException(new StringBuilder().append("assertNotContains: ").append(message).toString());
        }
        AutolibCucumberReport.addSubStep(message, "passed");
    }

    /**
     *
     * Asserts that the two Integer values are equal
     *
     * @param expected
     * @param valueToValidate
     * @throws AutolibAssertException show an autolibAssert error
     */
    public void asserEquals(int expected, int valueToValidate) throws AutolibAssertException {
        // Integer check with ==. On a mismatch the step is failed and screenshotted before the
        // throw, so the report is complete even though the caller is interrupted.
        String message = new StringBuilder()
                .append("[assertEquals] Assert that the value '").append(valueToValidate).append("' equals to '").append(expected).append("'.").toString();

        if (!checkEquals(expected, valueToValidate)) {
            String error = new StringBuilder()
                    .append("Values don't match. Expected: '").append(expected).append("'. Found: '").append(valueToValidate).append("'.").toString(); 
            AutolibCucumberReport.addSubStep(message);
            AutolibCucumberReport.currentStep.failStep(error);
            AutolibCucumberReport.currentStep.takeScreenshot(driver);
            throw new AutolibAssertException(new StringBuilder().append("assertContains: ").append(message).toString());
        }
        AutolibCucumberReport.addSubStep(message, "passed");
    }

    /**
     *
     * Asserts that the two Float values are equal
     *
     * @param expected
     * @param valueToValidate
     * @throws AutolibAssertException show an autolibAssert error
     */
    public void asserEquals(Float expected, Float valueToValidate) throws AutolibAssertException {
        // Exact Float comparison through Objects.equals: two nulls pass, while a single null
        // throws after reporting.
        String message = new StringBuilder()
                .append("[assertEquals] Assert that the value '").append(valueToValidate).append("' equals to '").append(expected).append("'.").toString();

        if (!checkEquals(expected, valueToValidate)) {
            String error = new StringBuilder()
                    .append("Values don't match. Expected: '").append(expected).append("'. Found: '").append(valueToValidate).append("'.").toString(); 
            AutolibCucumberReport.addSubStep(message);
            AutolibCucumberReport.currentStep.failStep(error);
            AutolibCucumberReport.currentStep.takeScreenshot(driver);
            throw new AutolibAssertException(new StringBuilder().append("assertEquals: ").append(message).toString());
        }
        AutolibCucumberReport.addSubStep(message, "passed");
    }

    /**
     *
     * Asserts that the two Double values are equal
     *
     * @param expected
     * @param valueToValidate
     * @throws AutolibAssertException show an autolibAssert error
     */
    public void assertEquals(Double expected, Double valueToValidate) throws AutolibAssertException {
        // Exact Double comparison with no tolerance; a mismatch throws after the report step is
        // failed.
        String message = new StringBuilder()
                .append("[assertEquals] Assert that the value '").append(valueToValidate).append("' equals to '").append(expected).append("'.").toString();

        if (!checkEquals(expected, valueToValidate)) {
            String error = new StringBuilder()
                    .append("Values don't match. Expected: '").append(expected).append("'. Found: '").append(valueToValidate).append("'.").toString(); 
            AutolibCucumberReport.addSubStep(message);
            AutolibCucumberReport.currentStep.failStep(error);
            AutolibCucumberReport.currentStep.takeScreenshot(driver);
            throw new AutolibAssertException(new StringBuilder().append("assertContains: ").append(message).toString());
        }
        AutolibCucumberReport.addSubStep(message, "passed");
    }

    /**
     *
     * Asserts that the two String values are equal (case insensitive)
     *
     * @param expected
     * @param valueToValidate
     * @throws AutolibAssertException show an autolibAssert error
     */
    public void assertEquals(String expected, String valueToValidate) throws AutolibAssertException {
        // String equality that ignores case and outer spaces. A null argument throws
        // NullPointerException from the comparison instead of AutolibAssertException, and nothing
        // is reported.
        String message = new StringBuilder()
                .append("[assertEquals] Assert that the value '").append(valueToValidate).append("' equals to '").append(expected).append("'.").toString();

        if (!checkEquals(expected, valueToValidate)) {
            String error = new StringBuilder()
                    .append("Values don't match. Expected: '").append(expected).append("'. Found: '").append(valueToValidate).append("'.").toString(); 
            AutolibCucumberReport.addSubStep(message);
            AutolibCucumberReport.currentStep.failStep(error);
            AutolibCucumberReport.currentStep.takeScreenshot(driver);
            throw new AutolibAssertException(new StringBuilder().append("assertContains: ").append(message).toString());
        }
        AutolibCucumberReport.addSubStep(message, "passed");
    }

    /**
     *
     * Asserts that the two String values are not equal (case insensitive)
     *
     * @param expected
     * @param valueToValidate
     * @throws AutolibAssertException show an autolibAssert error
     */
    public void assertNotEquals(String expected, String valueToValidate) throws AutolibAssertException {
        // Throws when the strings are equal after trimming and upper-casing.
        String message = new StringBuilder()
                .append("[assertNotEquals] Assert that the value '").append(valueToValidate).append("' equals to '").append(expected).append("'.").toString();

        if (!checkNotEquals(expected, valueToValidate)) {
            String error = new StringBuilder()
                    .append("Values match. Expected: '").append(expected).append("'. Found: '").append(valueToValidate).append("'.").toString(); 
            AutolibCucumberReport.addSubStep(message);
            AutolibCucumberReport.currentStep.failStep(error);
            AutolibCucumberReport.currentStep.takeScreenshot(driver);
            throw new AutolibAssertException(new StringBuilder().append("assertNotContains: ").append(message).toString());
        }
        AutolibCucumberReport.addSubStep(message, "passed");
    }

    /**
     *
     * Asserts that the expression matches with the target string
     *
     * @param expression regular expression to match
     * @param target value to validate
     * @throws AutolibAssertException show an autolibAssert error
     */
    public void assertMatches(String expression, String target) throws AutolibAssertException {

        // The pattern may match any part of target. An invalid pattern throws
        // PatternSyntaxException before any report entry is made.
        String message = new StringBuilder()
                .append("[assertMatches] Assert that the value '").append(target).append("' matches the regular expression '").append(expression).append("'.").toString();

        if (!checkMatches(expression, target)) {
            String error = "Regular expression doesn't matches.";
            AutolibCucumberReport.addSubStep(message);
            AutolibCucumberReport.currentStep.failStep(error);
            AutolibCucumberReport.currentStep.takeScreenshot(driver);
            throw new AutolibAssertException(new StringBuilder().append("assertMatches: ").append(message).toString());
        }
        AutolibCucumberReport.addSubStep(message, "passed");
    }

    /**
     * Looks up a named query on the context's database; the name is passed through unchanged.
     */
    public Query query(String queryName) {
        return context.getDatabase().getQuery(queryName);
    }
    
    /**
     * Same lookup as query: nothing here tells updates from selects, so both return the Query
     * registered under the name.
     */
    public Query update(String updateName) {
        return query(updateName);
    }

    /**
     * Upper-cases but does not trim, so "Yes" and "sure" are true while " yes" and "1" are false.
     * A null value throws NullPointerException, and the word list is rebuilt on each call.
     */
    public boolean isTrue(String value) {
        return Arrays.asList("Y","YES","TRUE","YEP","SURE").contains(value.toUpperCase());
    }
    
    /**
     * Plain negation of isTrue, so any string not in its list, including "maybe" or "", counts as
     * false.
     */
    public boolean isFalse(String value) {
        return !isTrue(value);
    }

}
