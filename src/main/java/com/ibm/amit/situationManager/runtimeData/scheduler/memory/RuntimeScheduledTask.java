/*
 * Timer task that fires once: it passes its timer notification to the dispatcher and then removes
 * its own handle from the scheduler factory's map of active tasks. Any exception is handed to the
 * error handler along with the situation name.
 */
package com.ibm.amit.situationManager.runtimeData.scheduler.memory;

import com.ibm.amit.dispatcher.IDispatcher;
import com.ibm.amit.errorHandler.IErrorHandler;
import com.ibm.amit.situationManager.ITimerNotification;
import com.ibm.amit.situationManager.runtimeData.scheduler.ITaskHandle;

import java.util.TimerTask;

class RuntimeScheduledTask extends TimerTask {
	private SchedulerFactory schedulerFactory;
	private IErrorHandler errorHandler;
	private IDispatcher dispatcher;
	private ITaskHandle taskHandle;
	private ITimerNotification notification;

	public RuntimeScheduledTask(SchedulerFactory schedulerFactory,
								IErrorHandler errHandler,
								IDispatcher dispatcher,
								ITaskHandle handle,ITimerNotification notification) {
		this.schedulerFactory = schedulerFactory;
		this.errorHandler = errHandler;
		this.dispatcher = dispatcher;
		taskHandle = handle;
		this.notification = notification;
	}

	public void run() {
		try {
			dispatcher.addTimerNotification(notification);
			// This runs only after the dispatch succeeds, so if addTimerNotification throws, the
			// handle stays in the factory's map until the task is cancelled.
			schedulerFactory.removeTask(taskHandle);
		} catch (Exception ex) {
			errorHandler.handleException(ex,
										 4,
										 this,
										 "run",
										 "Exception in RuntimeScheduledTask thread for situation: " +
										 notification.getSituationName(),
										 "RuntimeException");
		}
	}

}
