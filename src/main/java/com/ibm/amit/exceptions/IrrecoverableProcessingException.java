/*
 * Non-final ProcessingException subclass whose four constructors pass message and cause straight
 * to the superclass; ElementExistException, InvalidDataException, NoSuchElementException and
 * ParseException extend it.
 */
package com.ibm.amit.exceptions;

public class IrrecoverableProcessingException extends ProcessingException {

	public IrrecoverableProcessingException() {
		super();
	}

	public IrrecoverableProcessingException(String msg) {
		super(msg);
	}
	
	public IrrecoverableProcessingException(String msg, Throwable cause) {
		super(msg, cause);
	}
	
	public IrrecoverableProcessingException(Throwable cause) {
		super(cause);
	}
	
}
