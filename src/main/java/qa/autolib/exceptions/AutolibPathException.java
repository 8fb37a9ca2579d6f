package qa.autolib.exceptions;

/**
 * Exception thrown if there is some issue with a File or directory
 *
 */
public class AutolibPathException extends AutolibException{
	
	private static final long serialVersionUID = 1L;
	
	public AutolibPathException(String message) {
		super(message);
	}
	
	public AutolibPathException(Throwable t, String message) {
		// The cause's message is appended by AutolibException.
		super(t,message);
	}

}
