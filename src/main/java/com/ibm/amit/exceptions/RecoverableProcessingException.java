/*
 * ProcessingException subclass, sibling of IrrecoverableProcessingException, whose four
 * constructors pass message and cause straight to the superclass.
 */
package com.ibm.amit.exceptions;

public class RecoverableProcessingException extends ProcessingException {

	public RecoverableProcessingException() {
		super();
	}

	public RecoverableProcessingException(String msg) {
		super(msg);
	}
	
	public RecoverableProcessingException(String msg, Throwable cause) {
		super(msg, cause);
	}
	
	public RecoverableProcessingException(Throwable cause) {
		super(cause);
	}
}
