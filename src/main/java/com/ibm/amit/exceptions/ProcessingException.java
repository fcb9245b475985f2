/*
 * Checked exception for processing failures; its constructors only pass a message and a cause on
 * to Exception.
 */
package com.ibm.amit.exceptions;

public class ProcessingException extends Exception {

	public ProcessingException() {
		super();
	}

	public ProcessingException(String msg) {
		super(msg);
	}
	
	public ProcessingException(String msg, Throwable cause) {
		super(msg, cause);
	}
	
	public ProcessingException(Throwable cause) {
		super(cause);
	}
}
