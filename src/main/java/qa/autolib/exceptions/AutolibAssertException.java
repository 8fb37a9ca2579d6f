package qa.autolib.exceptions;

/**
 * This exception notifies of a failure in an assert operation
 *
 */
public class AutolibAssertException extends AutolibException {
    private static final long serialVersionUID = 1L;

    public AutolibAssertException(String message) {
        super(message);
    }

    public AutolibAssertException(Throwable t, String message) {
        // Delegates to the parent, which appends the cause's message to the given one.
        super(t, message);
    }
}
