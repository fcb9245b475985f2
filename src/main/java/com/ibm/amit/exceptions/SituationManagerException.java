package com.ibm.amit.exceptions;

public class SituationManagerException extends Exception
{

	/**
	 * Stays -1 until setExceptionMessageType is called, so -1 means no type was set.
	 */
	private int exceptionMessageType = -1;

	public SituationManagerException() 
	{
		super();
	}

	public SituationManagerException(String msg) 
	{
		super(msg);
	}

	/**
	 * The message is obj.toString(), so a null obj throws NullPointerException instead of building
	 * the exception.
	 */
	public SituationManagerException(Object obj) 
	{
		super(obj.toString());
	}
	

	public void setExceptionMessageType(int value)
	{
		exceptionMessageType = value;
	}
	
	public int getExceptionMessageType()
	{
		return exceptionMessageType;
	}
	
	 /**
     * Constructs a new <code>Exception</code> with a detail message and
     * a memento for a cuasing exception
     */

    public SituationManagerException(String message, Throwable cause) 
    {
		super(message, cause);
	}

	/**
     * Constructs a new <code>Exception</code> with a memento for
     * a cuasing exception
     */

	public SituationManagerException(Throwable cause) 
	{
		super(cause);
	}
}
