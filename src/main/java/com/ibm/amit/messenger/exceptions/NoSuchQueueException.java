package com.ibm.amit.messenger.exceptions;

/**
 * Unchecked, unlike the MessengerExceptions family, so callers need not declare it.
 */
public class NoSuchQueueException extends RuntimeException
{
	/**
	 * Constructs a <code>NoSuchQueueException</code> with no detail message.
	 */
	public NoSuchQueueException()
	{
		super();
	}
	
	/**
	 * Constructs a <code>NoSuchQueueException</code> with the specified detail message.
	 * 
	 * @param s the detail message.
	 */
	public NoSuchQueueException(String s)
	{
		super(s);
	}
}
