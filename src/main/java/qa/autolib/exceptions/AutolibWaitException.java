package qa.autolib.exceptions;

/**
 * Exception specific to the framework, used to notify about a failure within a wait operation.
 *
 */
public class AutolibWaitException extends AutolibException {
	private static final long serialVersionUID = 1L;

	public AutolibWaitException(String message) {
		super(message);
	}
	
	public AutolibWaitException(Throwable t, String message) {
		// The cause's message is appended to the given message by the parent.
		super(t,message);
	}
}
