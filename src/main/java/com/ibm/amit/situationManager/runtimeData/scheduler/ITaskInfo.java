package com.ibm.amit.situationManager.runtimeData.scheduler;

import java.io.Serializable;

/**
 * Marker interface for the task data generated per scheduled task
 *
 */
public interface ITaskInfo extends Serializable {
	/**
	 * Kept constant so serialized task data still matches this type.
	 */
	static final long serialVersionUID = 0L;	
}
