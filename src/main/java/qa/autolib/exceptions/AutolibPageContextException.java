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
        // This constructor throws AutolibRuntimeException, so an AutolibPageContextException
        // instance is never obtained by callers.
        throw new AutolibRuntimeException("Page '" + context.getCurrentPage() + "' has not been found at the step code.");
    }
}
