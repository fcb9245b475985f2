package com.ibm.amit.situationManager.runtimeData.scheduler;

import java.io.Serializable;

/**
 * Constant interface for identification of the task with an appropriate task type
 * 
 *
 */
public interface ScheduledTask extends Serializable {
	
	static final long serialVersionUID =			0L;
	
	/**
	 * Type codes for scheduledTaskType; the factory methods switch only on EVERY, AT,
	 * EXPIRATION_TIME and EXPIRATION_INTERVAL.
	 */
	static final int AFTER_SCHEDULED_TASK = 		1;
	static final int EVERY_SCHEDULED_TASK = 		2;
	static final int AT_SCHEDULED_TASK = 			3;
	static final int EXPIRATION_TIME_TASK =			4;
	static final int EXPIRATION_INTERVAL_TASK =		5;
	static final int SAMPLE_MEASUREMENT_TASK =		6;
	static final int INITIATION_TIME_TASK =			7;
	
}
