package com.ibm.amit.situationManager.runtimeData.scheduler.memory;

import com.ibm.amit.dispatcher.IDispatcher;
import com.ibm.amit.errorHandler.IErrorHandler;
import com.ibm.amit.situationManager.ITimerNotification;
import com.ibm.amit.situationManager.runtimeData.scheduler.AbstractSchedulerFactory;
import com.ibm.amit.situationManager.runtimeData.scheduler.ITaskHandle;
import com.ibm.amit.situationManager.runtimeData.scheduler.ITaskInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * In-memory scheduler. All tasks run on one Timer thread, and tasksById holds the handles of tasks
 * that have neither fired nor been cancelled.
 */
public class SchedulerFactory extends AbstractSchedulerFactory {
	private Timer timer = new Timer();
	private Map tasksById = Collections.synchronizedMap(new HashMap());

	private long nextId = 0;
	private IDispatcher dispatcher;
	private IErrorHandler errorHandler;

	/**
	 * Pre-increment, so the first handle issued is 1.
	 */
	private long getNextId() {
		return ++nextId;
	}

	/**
	 * Constructs an instance of this scheduler
	 * 
	 * @param dispatcher - The dispatcher to use for notifying task completion
	 * @param errorHandler - The error handler of this AMIT instance
	 */
	public SchedulerFactory(IDispatcher dispatcher, IErrorHandler errorHandler) {
		this.dispatcher = dispatcher;
		this.errorHandler = errorHandler;
	}
	
	/**
	 * Looks up the runtime scheduled task registered for the given handle.
	 * 
	 * @param handle The task handle key
	 * @return RuntimeScheduledTask, or null if none is registered
	 */
	private RuntimeScheduledTask getTaskByHandle(ITaskHandle handle) {
		return (RuntimeScheduledTask) tasksById.get(handle);
	}


	/**
	 * Removes the runtime scheduled task from the <i>active</i> tasks list
	 * 
	 * @param handle The task handle key
	 */
	void removeTask(ITaskHandle handle) {
		if (tasksById != null) {
			tasksById.remove(handle);
		}
	}

	/**
	 * Schedules a task on the timer.
	 * Returns the handle of the scheduled task.
	 *
	 * @return ITaskHandle
	 */
	public ITaskHandle startTask(ITaskInfo task) {
		TaskInfo info = (TaskInfo) task;
		ITaskHandle taskHandle = new TaskHandle(
			getNextId());
		RuntimeScheduledTask rst = new RuntimeScheduledTask(this,
															errorHandler,
															dispatcher, taskHandle,  info.getNotification());
		// Registered before scheduling, so a task with a zero delay cannot fire and remove itself
		// before it is in the map.
		tasksById.put(taskHandle, rst);
		// Timer.schedule rejects a negative delay with IllegalArgumentException, so the interval
		// must be zero or more.
		timer.schedule(rst, info.getInterval());

		return taskHandle;
	}

	/**
	 * Cancels a scheduled task.
	 * Does nothing if no task is registered for the handle.
	 *
	 * @param handle
	 */
	public void cancelTask(ITaskHandle handle) {
		RuntimeScheduledTask actualTask = getTaskByHandle(handle);
		if (actualTask == null) {
			return;
		}
		// cancel() only prevents a pending run; a run already in progress still dispatches.
		actualTask.cancel();
		removeTask(handle);
	}

	public void cancelAllTasks() {
		// A cancelled Timer cannot be reused, so any startTask after this throws
		// IllegalStateException.
		timer.cancel();
		tasksById.clear();
	}

	protected ITaskInfo taskInfoFromTime(
		ITimerNotification notification,
		long time) {
		// Turns an absolute time in epoch milliseconds into a delay from now, e.g. now + 1500
		// gives 1500. A time already past gives 0, so the task fires at once.
		return new TaskInfo(notification,
				Math.max(0L, time - System.currentTimeMillis()));
	}

	protected ITaskInfo taskInfoFromInterval(
		ITimerNotification notification,
		long interval) {
		return new TaskInfo(notification,
				interval );
	}

}
