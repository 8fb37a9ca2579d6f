/*
 * Gives the elements of the local test page names that steps look up through element and elements.
 * 'item' is a template whose ? the lookup fills, so element('item', '2') finds //li[2].
 */
package qa.autolib.steps;

import org.openqa.selenium.By;

import qa.autolib.structure.PageObject;
import qa.autolib.structure.TestContext;

/**
 * The test page src/test/resources/pages/web.html.
 */
public class TestPage extends PageObject {

	public TestPage(TestContext context) {
		super(context);
	}

	@Override
	protected void setupElements() {
		defineElement("title", By.id("title"));
		defineElement("items", By.className("item"));
		defineElement("item", By.xpath("//li[?]"));
		defineElement("name", By.id("name"));
		defineElement("color", By.id("color"));
		defineElement("popup", By.id("popup"));
		defineElement("download", By.id("download"));
		defineElement("missing", By.id("missing"));
	}
}
