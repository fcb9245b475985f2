/*
 * Checked MessengerExceptions subtype with default and detail-message constructors, nothing more.
 */
package com.ibm.amit.messenger.exceptions;

public class NoMessagesToSendException extends MessengerExceptions 
{
	public NoMessagesToSendException() 
	{
		super();
	}

	public NoMessagesToSendException(String msg) 
	{
		super(msg);
	}

}
