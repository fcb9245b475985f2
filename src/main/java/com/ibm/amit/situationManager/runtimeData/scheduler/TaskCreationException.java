/*
 * Checked exception built from just a message or just a cause.
 */
package com.ibm.amit.situationManager.runtimeData.scheduler;

public class TaskCreationException extends Exception {

	public TaskCreationException(String msg) {
		super(msg);
	}
	
	public TaskCreationException(Throwable cause) {
		super(cause);
	}
}
