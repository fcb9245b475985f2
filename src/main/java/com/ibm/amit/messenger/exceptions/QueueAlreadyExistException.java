/*
 * Unchecked exception; JDBCMessenger.addQueue throws it when a queue name is already registered.
 */
package com.ibm.amit.messenger.exceptions;

public class QueueAlreadyExistException extends RuntimeException 
{
	public QueueAlreadyExistException() 
	{
		super();
	}

	public QueueAlreadyExistException(String s) 
	{
		super(s);
	}

}
