package qa.autolib.exceptions;

/**
 * Main exception for the Autolib framework. When built from another exception, the original
 * exception message is appended to the given message.<br>
 * For instance:<br>
 * <pre>{@code
 *		public void myMethod() {
 *			try {
 *				// some operations
 *			} catch(Exception e) {
 *				throw new AutolibException(e,"Some operation failed.");
 *			}
 *		}
 * }</pre>
 *
 */
public class AutolibException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public AutolibException(Throwable t, String message) {
		// Only the cause's message text is kept; the cause is not chained, so its stack trace is
		// lost. A null t throws NullPointerException here.
		super(message + "\nOriginal exception:\n" + t.getMessage());
	}

	public AutolibException(String message) {
		super(message);
	}
}
