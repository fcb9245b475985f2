/*
 * Final IrrecoverableProcessingException subtype with an optional message and no state of its own.
 */
package com.ibm.amit.exceptions;

final public class NoSuchElementException extends IrrecoverableProcessingException {

	public NoSuchElementException() {
		super();
	}

	public NoSuchElementException(String msg) {
		super(msg);
	}
}
