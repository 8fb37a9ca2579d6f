package qa.autolib.ambiguous;

import cucumber.api.java.en.When;

/**
 * A second definition of a step of ReportSteps, which makes that step ambiguous.
 */
public class AmbiguousSteps {

	/**
	 * The . matches any character, so this also matches "the step is ambiguous".
	 */
	@When("^the step is ambiguo.s$")
	public void ambiguous() {
	}
}
