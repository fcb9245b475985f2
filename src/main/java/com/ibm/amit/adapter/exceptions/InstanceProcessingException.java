package com.ibm.amit.adapter.exceptions;

/** An exception indicating that an error occurred while processing an input instance */
public class InstanceProcessingException extends Exception {

	/**
	 * Only a message is kept; no constructor takes a cause.
	 */
	public InstanceProcessingException() {
		super();
	}

	public InstanceProcessingException(String msg) {
		super(msg);
	}

}
