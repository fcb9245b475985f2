package com.ibm.amit.situationManager.runtimeData.scheduler;

import java.io.Serializable;

/**
 * Marker interface for the task generated per scheduled task
 *
 */
public interface ITaskHandle extends Serializable {
	/**
	 * Kept constant so serialized handles still match this type.
	 */
	static final long serialVersionUID = 0L;
}
