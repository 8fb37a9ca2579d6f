package com.jacob.com;

/**
 * Stand-in for JACOB's Variant (a COM value), for running the mainframe jobs where there is no
 * COM. It holds a plain Java value.
 */
public class Variant {
	private Object value;

	public Variant(int value) {
		this.value = value;
	}

	public Variant(long value) {
		this.value = value;
	}

	public Variant(Object value) {
		this.value = value;
	}

	public Object getVariant() {
		return value;
	}

	public Dispatch toDispatch() {
		return (Dispatch) value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
