package qa.autolib.exceptions;

/**
 * Unchecked exception of the framework. When built from another exception, the original
 * exception message is appended to the given message.
 *
 */
public class AutolibRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * Only the message of t is carried over; t is not set as the cause.
	 */
	public AutolibRuntimeException(Throwable t, String message) {
		super(message + "\nOriginal exception:\n" + t.getMessage());
	}

	public AutolibRuntimeException(String message) {
		super(message);
	}
}
