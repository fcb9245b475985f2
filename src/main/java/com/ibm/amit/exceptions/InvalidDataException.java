/*
 * Final IrrecoverableProcessingException subtype that also carries an integer message type, which
 * reads -1 until setExceptionMessageType is called.
 */
package com.ibm.amit.exceptions;

final public class InvalidDataException extends IrrecoverableProcessingException {
	
	private int exceptionMessageType = -1;
	
	
	public InvalidDataException() {
		super();
	}

	public InvalidDataException(String msg) {
		super(msg);
	}
	
	
	public void setExceptionMessageType(int type)
	{
		this.exceptionMessageType = type;
	}
	
	public int getExceptionMessageType()
	{
		return exceptionMessageType;
	}

}
