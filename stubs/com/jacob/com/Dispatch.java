package com.jacob.com;

/**
 * Stand-in for JACOB's Dispatch (a COM object handle), for running the mainframe jobs where there
 * is no COM. It routes a call, a get or a put by name to the plain Java object behind the handle.
 * The library's compiled code calls the one-argument forms; an Object[] argument holds several
 * arguments.
 */
public class Dispatch {

	/**
	 * Answers a method call by name; the object behind the handle overrides it.
	 */
	protected Variant invoke(String name, Object[] arguments) {
		throw new ComFailException("Unknown method '" + name + "'.");
	}

	/**
	 * Answers a property read by name; the object behind the handle overrides it.
	 */
	protected Variant getProperty(String name) {
		throw new ComFailException("Unknown property '" + name + "'.");
	}

	/**
	 * Answers a property write by name; the object behind the handle overrides it.
	 */
	protected void setProperty(String name, Object value) {
		throw new ComFailException("Unknown property '" + name + "'.");
	}

	public static Variant call(Dispatch dispatchTarget, String name, Object attributes) {
		return dispatchTarget.invoke(name, attributes instanceof Object[] ? (Object[]) attributes : new Object[] { attributes });
	}

	public static Variant get(Dispatch dispatchTarget, String name) {
		return dispatchTarget.getProperty(name);
	}

	public static void put(Dispatch dispatchTarget, String name, Object value) {
		dispatchTarget.setProperty(name, value);
	}

	/**
	 * Failure of a call on the stand-in.
	 */
	public static class ComFailException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public ComFailException(String message) {
			super(message);
		}
	}
}
