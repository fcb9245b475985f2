package com.ibm.amit.adapter.exceptions;

/**
 * Indicates wrong properties association with the given adapter (that is,
 * for example, when some properties should not be used when some other are
 * used)
 */
public class WrongPropertiesForAdapterException extends Exception {

	/**
	 * The message is optional; no constructor takes a cause to chain.
	 */
	public WrongPropertiesForAdapterException() {
		super();
	}

	public WrongPropertiesForAdapterException(String msg) {
		super(msg);
	}
}
