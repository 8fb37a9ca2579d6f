/*
 * Defines one field, user, on the host's sign-on screen; the example's sign-on step types the user
 * name into it.
 */
package example;

import qa.autolib.structure.MainframeObject;
import qa.autolib.structure.TestContext;

/**
 * The host's sign-on screen.
 */
public class SignOnScreen extends MainframeObject {

	public SignOnScreen(TestContext context) {
		super(context);
	}

	@Override
	public void setupElements() {
		defineElement("user", 3, 18, 8);
	}
}
