package qa.autolib.exceptions;

import qa.autolib.structure.TestContext;

/**
 * Exception to be used when a Step is expecting to be in a page and the actual page is different
 * to the expected one.
 *
 */
public class AutolibPageContextException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public AutolibPageContextException(TestContext context) {
        super("Page '" + context.getCurrentPage() + "' has not been found at the step code.");
    }
}
