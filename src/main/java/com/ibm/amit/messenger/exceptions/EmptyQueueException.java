/*
 * Checked MessengerExceptions subtype, constructible with or without a detail message.
 */
package com.ibm.amit.messenger.exceptions;

public class EmptyQueueException extends MessengerExceptions 
{
	public EmptyQueueException() 
	{
		super();
	}

	public EmptyQueueException(String msg) 
	{
		super(msg);
	}
}
