/*
 * Wraps the database row ID that startTask receives and that cancelTask uses to delete the task
 * row.
 */
package com.ibm.amit.situationManager.runtimeData.scheduler.jdbc;

import com.ibm.amit.situationManager.runtimeData.scheduler.ITaskHandle;

class TaskHandle implements ITaskHandle {
	public static final long serialVersionUID =			0L;
	
	private long handle;
	public TaskHandle(long handle) {
		this.handle = handle;
	}
	long getHandle() {
		return handle;
	}
}
