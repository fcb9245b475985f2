/*
 * Pairs a timer notification with its absolute fire time in epoch milliseconds; startTask
 * serializes the notification and writes the time to the TIMESTAMP column.
 */
package com.ibm.amit.situationManager.runtimeData.scheduler.jdbc;

import com.ibm.amit.situationManager.ITimerNotification;
import com.ibm.amit.situationManager.runtimeData.scheduler.ITaskInfo;

class TaskInfo implements ITaskInfo {
	public static final long serialVersionUID =			0L;
	
	private ITimerNotification notification;
	private long time;
	
	public TaskInfo(ITimerNotification notification, long time) {
		this.notification = notification;
		this.time = time;
	}
	public long getTime() {
		return time;
	}
	public ITimerNotification getNotification() {
		return notification;
	}
	
}
