package com.ibm.amit.adapter.exceptions;

/**
 * Indicates that some operation is not supported by the middleware
 * implementation (or may not have been called due to the specifics of the
 * framework).
 */
public class OperationNotSupportedException extends Exception {

	/**
	 * Checked exception; the no-argument form leaves getMessage returning null.
	 */
	public OperationNotSupportedException() {
		super();
	}

	public OperationNotSupportedException(String msg) {
		super(msg);
	}
}
