package com.ibm.amit.adapter.exceptions;

/**
 * Indicates that an <code>IOutputListener</code>-derived object with given ID 
 * already exists
 *
 */
public class ListenerAllreadyExistException extends Exception {

	/**
	 * Checked, so callers must catch or declare it; message optional.
	 */
	public ListenerAllreadyExistException() {
		super();
	}

	public ListenerAllreadyExistException(String msg) {
		super(msg);
	}
}
