/*
 * Abstract checked Exception base extended by several exception classes here, forwarding messages.
 */
package com.ibm.amit.messenger.exceptions;

public abstract class MessengerExceptions extends Exception
{
	public MessengerExceptions() 
	{
		super();
	}

	public MessengerExceptions(String msg) 
	{
		super(msg);
	}

}
