/*
 * Cucumber steps that drive the sign-on screen of the mainframe session through SignOnScreen. They
 * check the layout, type by cursor position and by named element, and read the rows back. The When
 * steps and the Then steps after them share the one screen, so each Then expects the cursor moves
 * and text left by the When before it.
 */
package qa.autolib.steps;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.expectThrows;

import cucumber.api.java.en.Then;
import cucumber.api.java.en.When;

import qa.autolib.exceptions.AutolibRuntimeException;
import qa.autolib.structure.MainframeObject.Keys;
import qa.autolib.structure.StepDefinition;
import qa.autolib.structure.TestContext;

public class MainframeSteps extends StepDefinition {
	private SignOnScreen screen;

	public MainframeSteps(TestContext context) {
		super(context);
		screen = new SignOnScreen(context);
	}

	@Then("^the sign-on screen is shown$")
	public void signOn() {
		String text = screen.getScreenText();
		String[] lines = text.split("\n");
		// The screen text is 24 rows of 80 columns, one line per row. getRowText counts rows from
		// 1, so getRowText(3) is lines[2].
		assertEquals(lines.length, 24);
		assertEquals(lines[0].length(), 80);
		assertTrue(lines[0].startsWith("AUTOLIB TEST HOST"));
		assertTrue(lines[1].matches("_{80}"));
		assertTrue(screen.getRowText(3).startsWith("  USER ID . . ."));
		screen.assertTextOnScreen("sign on", 1);
	}

	@When("^the user id and password are typed$")
	public void typeSignOn() {
		screen.moveCursorTo(3, 18);
		screen.sendKeys("JDOE");
		screen.sendKeys(Keys.TAB);
		screen.moveCursorTo(4, 18);
		screen.sendKeys("SECRET");
		// The TAB is followed by an explicit move, so the password lands at row 4, column 18
		// whatever TAB does. ENTER is expected to put the cursor at column 1 of the next row,
		// which is why shown finds MENU as row 5.
		screen.sendKeys(Keys.ENTER);
		screen.sendKeys("MENU");
	}

	@Then("^the screen shows them$")
	public void shown() {
		assertEquals(screen.getRowText(3).trim(), "USER ID . . .  JDOE");
		assertEquals(screen.getRowText(4).trim(), "PASSWORD  . .  SECRET");
		assertEquals(screen.getRowText(5).trim(), "MENU");
		screen.assertTextOnScreen("JDOE", 1);
	}

	@Then("^waiting and asserting find only the text on screen$")
	public void waitForText() {
		assertTrue(screen.waitForText(" secret ", 1));
		assertFalse(screen.waitForText("NOT THERE", 1));
		AutolibRuntimeException missing = expectThrows(AutolibRuntimeException.class, () -> screen.assertTextOnScreen("NOT THERE", 1));
		assertEquals(missing.getMessage(), "[assertTextOnScreen] Text 'NOT THERE' is not on screen.");
		assertNull(screen.element("nothing"));
	}

	@When("^text is typed into an element$")
	public void typeIntoElement() {
		screen.element("user").sendKeys("ASMITH");
		screen.element("user").sendKeys(Keys.ENTER);
		screen.sendKeys("NEXT");
		screen.element("password").MoveCursorToElement();
		screen.sendKeys("PW");
	}

	@Then("^the element reads it back$")
	public void readElement() {
		// user is 8 wide, so the six typed letters read back with two trailing spaces. ENTER put
		// NEXT at the start of row 4, and PW at column 18 of that row is substring(17, 19).
		assertEquals(screen.element("user").getText(), "ASMITH  ");
		assertEquals(screen.element("password").getText(), "");
		assertEquals(screen.getRowText(4).substring(17, 19), "PW");
		assertTrue(screen.getScreenText().split("\n")[3].startsWith("NEXT"));
		screen.assertTextOnScreen("ASMITH", 1);
	}
}
