/*
 * Final, message-carrying subtype of IrrecoverableProcessingException that adds no state or
 * behaviour of its own.
 */
package com.ibm.amit.exceptions;

final public class ElementExistException extends IrrecoverableProcessingException {

	public ElementExistException() {
		super();
	}

	public ElementExistException(String msg) {
		super(msg);
	}
}
