package qa.autolib.exceptions;

/**
 * Exception used to notify about a failure within a database validation
 *
 */
public class AutolibDatabaseValidationException extends AutolibRuntimeException{
	private static final long serialVersionUID = 1L;

	public AutolibDatabaseValidationException(String message) {
		// Extends AutolibRuntimeException, unlike the sibling exceptions that extend
		// AutolibException.
		super(message);
	}

	public AutolibDatabaseValidationException(Throwable t, String message) {
		super(t, message);
	}
}
