/*
 * Holds a notification and the delay in milliseconds before it fires; the scheduler factory builds
 * one and reads both values when it schedules a timer task.
 */
package com.ibm.amit.situationManager.runtimeData.scheduler.memory;

import com.ibm.amit.situationManager.ITimerNotification;
import com.ibm.amit.situationManager.runtimeData.scheduler.ITaskInfo;

class TaskInfo implements ITaskInfo {

	public static final long serialVersionUID = 0L;
	
	private ITimerNotification notification;
	private long interval;

	public TaskInfo(ITimerNotification notification,long interval) {
		this.notification = notification;
		this.interval = interval;
	}

	public long getInterval() {
		return interval;
	}
	
	
	
	public ITimerNotification getNotification() {
		return notification;
	}
	

}
