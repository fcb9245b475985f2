package com.ibm.amit.situationManager.runtimeData.scheduler;

import com.ibm.amit.situationManager.runtimeData.ILifespan;
import com.ibm.amit.situationManager.runtimeData.MultipleKeyValue;

/**
 * The create methods only build task data; startTask schedules it and returns the handle that
 * cancelTask later takes.
 */
public interface ISchedulerFactory {
	
	/**
	 * Generates a task creation at the specified time and for the given
	 * task type
	 * 
	 * @param time
	 * @param taskType
	 * @return
	 */
	public abstract ITaskInfo				createTimeScheduledTask(long time, int taskType, ILifespan lifeSpan ) throws TaskCreationException;
	
	/**
	 * Generates a task creation with the given interval (from now) and for the given
	 * task type
	 * 
	 * @param interval
	 * @param taskType
	 * @return
	 */
	public abstract ITaskInfo				createIntervalScheduledTask(long interval, int taskType, ILifespan lifeSpan ) throws TaskCreationException;
	
	/**
	 * Generate task data that causes after notification with given offset interval
	 * 
	 * @param interval
	 * @param subjectKeyValue
	 * @return
	 * @throws TaskCreationException
	 */
	public abstract ITaskInfo				createAfterScheduledTask(long interval, ILifespan lifeSpan, MultipleKeyValue subjectKeyValue) throws TaskCreationException;
	 
	/**
	 * Create a sample measurement task for the given instance and operand
	 * 
	 * @param lifeSpan
	 * @param sampleId
	 * @return
	 * @throws TaskCreationException
	 */
	public abstract ITaskInfo				createSampleMeasurementTask(ILifespan lifeSpan, int sampleId) throws TaskCreationException;

	/**
	 * Create a timed initiator task performed at a given time
	 *
	 * @param time
	 * @param sitName
	 * @param correlationType
	 * @return
	 * @throws TaskCreationException
	 */
	public abstract ITaskInfo				createTimedInitiatorTask(long time, String sitName, int correlationType) throws TaskCreationException;

	/**
	 * Schedule the task with the implementation.
	 * 
	 * @param data
	 */
	public abstract ITaskHandle		startTask(ITaskInfo data) throws TaskOperationException;
	
	
	/**
	 * Cancel the task
	 * 
	 * @param handler
	 */
	public abstract void					cancelTask(ITaskHandle handler) throws TaskOperationException;
	
	
	/**
	 * Cancels all scheduled tasks; the JDBC implementation limits this to the current node's
	 * tasks.
	 */
	public abstract void					cancelAllTasks() throws TaskOperationException;
}
