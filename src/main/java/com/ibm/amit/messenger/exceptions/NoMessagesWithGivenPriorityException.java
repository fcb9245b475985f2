/*
 * Checked MessengerExceptions subtype; its two constructors delegate directly to the superclass
 * ones.
 */
package com.ibm.amit.messenger.exceptions;

public class NoMessagesWithGivenPriorityException extends MessengerExceptions {

	public NoMessagesWithGivenPriorityException() {
		super();
	}

	public NoMessagesWithGivenPriorityException(String msg) {
		super(msg);
	}

}
