/*
 * Names the catalogue page's search box, search button and numbered result items. searchFor
 * empties and fills the box, then clicks the button, so results appear only after that click.
 */
package example;

import org.openqa.selenium.By;

import qa.autolib.structure.PageObject;
import qa.autolib.structure.TestContext;

/**
 * The example's catalogue page, example/pages/catalogue.html.
 */
public class CataloguePage extends PageObject {

	public CataloguePage(TestContext context) {
		super(context);
	}

	@Override
	protected void setupElements() {
		defineElement("search", By.id("search"));
		defineElement("go", By.id("go"));
		// The ? takes an index from the caller; ExampleSteps passes "1" to reach the first result.
		defineElement("result", By.xpath("//li[@class='result'][?]"));
	}

	public void searchFor(String text) {
		cleanAndFillField(element("search"), text);
		element("go").click();
	}
}
