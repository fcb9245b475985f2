package com.ibm.amit.dispatcher.exceptions;

import com.ibm.amit.exceptions.IrrecoverableProcessingException;

/**
 * Exception encapsulating a problem occuring while building reference instances.
 */
public class ReferenceBuildingException extends IrrecoverableProcessingException
{
	/**
	 * Creates a new ReferenceBuildingException instance.
	 */		
	public ReferenceBuildingException() {
		super();
	}
	
	/**
	 * Creates a new ReferenceBuildingException instance.
	 * @desc a description of this exception.
	 */	
	public ReferenceBuildingException(String desc) {
		super(desc);
	}
	
	/**
	 * Creates a new ReferenceBuildingException instance.
	 * @desc a description of this exception.
	 * @param e the original nested exception.
	 */		
	public ReferenceBuildingException(String desc, Throwable e)
	{
		// Keeps both a description and the nested cause.
		super(desc,e);
	}
	
	/**
	 * Creates a new ReferenceBuildingException instance.
	 * @param e the original nested exception.
	 */		
	public ReferenceBuildingException(Throwable e)
	{
		// ReferenceBuilder uses this to wrap evaluation and data errors. The cause is passed to
		// the superclass.
		super(e);
	}

}
