package qa.autolib.structure;

import org.openqa.selenium.By;

/**
 * A named locator of a page, defined in PageObject.setupElements.
 */
public class Element {
	/**
	 * Stored but not exposed; only the locator has a getter.
	 */
	private String name;
	private By by;

	public Element(String name, By by) {
		this.name = name;
		this.by = by;
	}

	public By getBy() {
		return by;
	}
}
