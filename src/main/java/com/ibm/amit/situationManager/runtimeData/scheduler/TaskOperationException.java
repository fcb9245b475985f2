/*
 * Checked exception built from just a message or just a cause.
 */
package com.ibm.amit.situationManager.runtimeData.scheduler;

public class TaskOperationException extends Exception {

	public TaskOperationException(String msg) {
		super(msg);
	}
	
	public TaskOperationException(Throwable cause) {
		super(cause);
	}
}
