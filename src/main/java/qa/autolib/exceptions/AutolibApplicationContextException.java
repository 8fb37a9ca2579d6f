package qa.autolib.exceptions;

import qa.autolib.structure.TestContext;

/**
 * Exception to be used when actions within a Step should only be executed within a defined Application but
 * the Application is not specified
 *
 */
public class AutolibApplicationContextException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public AutolibApplicationContextException(TestContext context) {
        // The message embeds whatever getCurrentApplication returns, so a null application prints
        // as "null".
        super("No context defined for the application " + context.getCurrentApplication() + ". Please implement it.");
    }
}
