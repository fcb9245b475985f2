package com.ibm.amit.dispatcher.exceptions;

import com.ibm.amit.exceptions.IrrecoverableProcessingException;

/**
 * Exception encapsulating problems occuring while 
 * building InstanceData from an XMLObject.
 */
public class InstanceDataMessageBuildingException extends IrrecoverableProcessingException 
{
	/**
	 * Creates a new InstanceDataMessageBuildingException instance.
	 */		
	public InstanceDataMessageBuildingException() {
		// As an IrrecoverableProcessingException, this is not the recoverable kind used for
		// retriable failures.
		super();
	}
	
	/**
	 * Creates a new InstanceDataMessageBuildingException instance.
	 * @desc a description of this exception.
	 */		
	public InstanceDataMessageBuildingException(String desc) {
		// Takes a message only; there is no constructor taking a cause.
		super(desc);
	}
}
