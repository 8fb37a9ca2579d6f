/*
 * Names two sign-on fields by row and column counted from 1: user at 3, 18 with width 8, and
 * password at 4, 18.
 */
package qa.autolib.steps;

import qa.autolib.structure.MainframeObject;
import qa.autolib.structure.TestContext;

/**
 * The sign-on screen of the session example/mainframe/session.rdox.
 */
public class SignOnScreen extends MainframeObject {

	public SignOnScreen(TestContext context) {
		super(context);
	}

	@Override
	public void setupElements() {
		defineElement("user", 3, 18, 8);
		defineElement("password", 4, 18);
	}
}
