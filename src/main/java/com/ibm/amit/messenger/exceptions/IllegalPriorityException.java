/*
 * Checked MessengerExceptions subtype; both constructors just pass through to the superclass.
 */
package com.ibm.amit.messenger.exceptions;

public class IllegalPriorityException extends MessengerExceptions 
{
	public IllegalPriorityException() 
	{
		super();
	}

	public IllegalPriorityException(String msg) 
	{
		super(msg);
	}
}
