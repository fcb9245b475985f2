/*
 * Wraps a long id as a task handle, with equality, hashing, ordering and text all delegated to the
 * boxed Long, so a handle also equals a plain Long of the same value.
 */
package com.ibm.amit.situationManager.runtimeData.scheduler.memory;

import com.ibm.amit.situationManager.runtimeData.scheduler.ITaskHandle;
import com.ibm.amit.situationManager.runtimeData.scheduler.ITaskInfo;

class TaskHandle  implements ITaskHandle, ITaskInfo {

	public static final long serialVersionUID = 0L; 
	private Long handle;
	
	public TaskHandle(long handle) {
		this.handle = new Long(handle);
	}
	
	
	/**
	 * Any argument that is not a handle goes straight to Long.compareTo, so it must be a Long.
	 */
	public int compareTo(Object o) {
		if (o instanceof TaskHandle) {
			o = ((TaskHandle) o).handle;
		}
		return ((Comparable) handle).compareTo(o);
	}

	public boolean equals(Object obj) {
		if (obj instanceof TaskHandle) {
			return handle.equals(((TaskHandle) obj).handle);
		}
		return handle.equals(obj);
	}

	public int hashCode() {
		return handle.hashCode();
	}

	public String toString() {
		return handle.toString();
	}
}
