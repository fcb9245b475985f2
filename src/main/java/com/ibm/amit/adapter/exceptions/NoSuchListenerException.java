package com.ibm.amit.adapter.exceptions;

/**
 * Indicates that no <code>IOutputListener</code>-derived object with given ID
 * exists
 */
public class NoSuchListenerException extends Exception {

	/**
	 * The message is optional; these constructors cannot attach a cause.
	 */
	public NoSuchListenerException() {
		super();
	}

	public NoSuchListenerException(String msg) {
		super(msg);
	}
}
