/*
 * Checked MessengerExceptions subtype offering only default and message-carrying constructors.
 */
package com.ibm.amit.messenger.exceptions;

public class NotPriorityQueueException extends MessengerExceptions {
	public NotPriorityQueueException() {
		super();
	}

	public NotPriorityQueueException(String msg) {
		super(msg);
	}
}
