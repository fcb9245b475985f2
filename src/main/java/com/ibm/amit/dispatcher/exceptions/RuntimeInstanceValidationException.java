package com.ibm.amit.dispatcher.exceptions;

import com.ibm.amit.exceptions.IrrecoverableProcessingException;

/**
 * Exception encapsulating problems occuring while 
 * validating instance data in runtime.
 */
public class RuntimeInstanceValidationException extends IrrecoverableProcessingException 
{
	/**
	 * Creates a new RuntimeInstanceValidationException instance.
	 */		
	public RuntimeInstanceValidationException() {
		super();
	}
	
	/**
	 * Creates a new RuntimeInstanceValidationException instance.
	 * @desc a description of this exception.
	 */		
	public RuntimeInstanceValidationException(String desc) {
		// Takes a message only; no constructor takes a nested cause.
		super(desc);
	}
}
