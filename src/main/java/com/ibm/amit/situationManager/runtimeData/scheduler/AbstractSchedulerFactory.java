/*
 * Turns situation lifespans and initiator requests into timer notifications and wraps each one in
 * scheduler task data through two subclass hooks: taskInfoFromTime takes an absolute time and
 * taskInfoFromInterval takes a delay from now. The create methods only build task data. A caller
 * passes that data to startTask to get a handle, and cancelTask later takes the handle. Several
 * create methods return null when the task type is not handled or the target time has already
 * passed, so callers must check for null before starting a task.
 */
package com.ibm.amit.situationManager.runtimeData.scheduler;

import com.ibm.amit.situationManager.AfterTimerNotification;
import com.ibm.amit.situationManager.ExpirationTimerNotification;
import com.ibm.amit.situationManager.ITimerNotification;
import com.ibm.amit.situationManager.InitiationTimerNotification;
import com.ibm.amit.situationManager.SamplesTimerNotification;
import com.ibm.amit.situationManager.TimerNotification;
import com.ibm.amit.situationManager.runtimeData.AggregationLifespanData;
import com.ibm.amit.situationManager.runtimeData.ILifespan;
import com.ibm.amit.situationManager.runtimeData.MultipleKeyValue;

public abstract class AbstractSchedulerFactory implements ISchedulerFactory {

	/**
	 * Generates a Scheduled task for this instance.
	 * 
	 * @param time
	 * @return
	 */
	public ITaskInfo createTimeScheduledTask(long time, int scheduledTaskType, ILifespan lifeSpan) throws TaskCreationException {
		// Delay from now in milliseconds; for example a time 5000 ms ahead gives 5000, and a past
		// time gives a negative value.
		long timeInterval = time - System.currentTimeMillis();
		TimerNotification notification = null;
		switch (scheduledTaskType) {
			case ScheduledTask.AT_SCHEDULED_TASK :
				// A time at or before now leaves notification null, so the method returns null and
				// nothing is scheduled.
				if (timeInterval > 0)
					notification = new TimerNotification(lifeSpan.getId(), lifeSpan.getSituation().getDesc(), 3);
				break;
			case ScheduledTask.EXPIRATION_TIME_TASK :
				// A past expiration time is clamped to 0, which fires at once, only when the
				// situation has neither an expiration interval nor event terminators; for example
				// time now-2000 with terminators keeps -2000 and yields null.
				if (timeInterval < 0 && !lifeSpan.getSituation().hasExpirationInterval() && !lifeSpan.getSituation().hasEventTerminators())
					timeInterval = 0;
				if (timeInterval >= 0)
					notification =
						new ExpirationTimerNotification(
							lifeSpan.getId(),
							lifeSpan.getSituation().getDesc(),
							1,
							lifeSpan.getSituation().getExpirationTimeType());
				break;
		}
		// Task types other than AT and EXPIRATION_TIME leave notification null. The delay, not the
		// absolute time, is handed to the hook.
		return notification == null ? null : this.taskInfoFromInterval(notification, timeInterval);
	}

	/**
	 * Generates a Scheduled task for this instance.
	 * 
	 * @param intervalInMillis
	 * @return
	 */
	public ITaskInfo createIntervalScheduledTask(long intervalInMillis, int scheduledTaskType, ILifespan lifeSpan) throws TaskCreationException {

		TimerNotification notification = null;
		// Only the EVERY and EXPIRATION_INTERVAL types produce task data; the interval is passed
		// on without any check.
		switch (scheduledTaskType) {
			case ScheduledTask.EVERY_SCHEDULED_TASK :
				notification = new TimerNotification(lifeSpan.getId(), lifeSpan.getSituation().getDesc(), 3);
				break;
			case ScheduledTask.EXPIRATION_INTERVAL_TASK :
				// the expiration type is captured at task creation time
				int expType = lifeSpan.getSituation().getExpirationIntervalType();
				notification = new ExpirationTimerNotification(lifeSpan.getId(), lifeSpan.getSituation().getDesc(), 2, expType);
				break;
		}
		return notification == null ? null : this.taskInfoFromInterval(notification, intervalInMillis);
	}

	public ITaskInfo createAfterScheduledTask(long intervalInMillis, ILifespan lifeSpan, MultipleKeyValue subjectKeyValue) throws TaskCreationException {
		AfterTimerNotification notification =
			new AfterTimerNotification(lifeSpan.getId(), lifeSpan.getSituation().getDesc(), 3, subjectKeyValue);
		return this.taskInfoFromInterval(notification, intervalInMillis);
	}

	public ITaskInfo createSampleMeasurementTask(ILifespan lifeSpan, int opId) throws TaskCreationException {
		SamplesTimerNotification notification = new SamplesTimerNotification(lifeSpan.getId(), lifeSpan.getSituation().getDesc(), opId);
		// Requires the lifespan data to be AggregationLifespanData; the operand's sample rate
		// becomes the interval handed to the hook.
		int rate = ((AggregationLifespanData) lifeSpan.getData()).getAggregationOperand(opId).getSampleRate();
		return notification == null ? null : this.taskInfoFromInterval(notification, rate);
	}

	public ITaskInfo createTimedInitiatorTask(long time, String sitName, int correlationType) throws TaskCreationException {
		long timeInterval = time - System.currentTimeMillis();
		// Unlike the lifespan tasks, this uses the absolute-time hook, and an initiation time that
		// is due now or already past gives null.
		if (timeInterval <= 0)
			return null;
		InitiationTimerNotification notification = new InitiationTimerNotification(sitName, 5, correlationType);
		return this.taskInfoFromTime(notification, time);
	}

	/**
	 * Schedule the task with the implementation.
	 * 
	 * @param taskInfo
	 */
	public abstract ITaskHandle startTask(ITaskInfo taskInfo) throws TaskOperationException;

	/**
	 * Cancel the task
	 * 
	 * @param taskHandle
	 */
	public abstract void cancelTask(ITaskHandle taskHandle) throws TaskOperationException;

	public abstract void cancelAllTasks() throws TaskOperationException;

	/**
	 * Specific implementation to generate a dedicated task data with
	 * the corresponding time
	 * 
	 * @param notification
	 * @param time
	 * @return
	 */
	protected abstract ITaskInfo taskInfoFromTime(ITimerNotification notification, long time);

	/**
	 * Specific implementation to generate a dedicated task data with
	 * the corresponding interval
	 * 
	 * @param notification
	 * @param interval
	 * @return
	 */
	protected abstract ITaskInfo taskInfoFromInterval(ITimerNotification notification, long interval);

}
