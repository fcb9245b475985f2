package com.ibm.amit.situationManager.runtimeData;

import com.ibm.amit.exceptions.IrrecoverableProcessingException;
import com.ibm.amit.exceptions.RecoverableProcessingException;
import com.ibm.amit.metadata.situationManager.IEvent;
import com.ibm.amit.metadata.situationManager.ISituation;
import com.ibm.amit.situationManager.ITimerNotification;
import com.ibm.amit.situationManager.runtimeData.scheduler.ITaskInfo;
import com.ibm.amit.situationManager.runtimeData.scheduler.TaskOperationException;
import com.ibm.eep.exceptions.EepEvaluationException;
import com.ibm.eep.exceptions.EepRetriableException;

import java.util.Date;
import java.util.HashMap;

/**
 * Extending <code>SingleTimerTaskLifespan</code> to support situations
 * defined containing a timer operator (<code>Every</code>). For further
 * information regarding the expected logic of the situation, refer to
 * <code>GeneralLifespan</code> docs.
 */
public final class EveryLifespan extends SingleTimerTaskLifespan {
	public static final long serialVersionUID = 0L;

	// -----------------------------------------------------------------
	// Day to day Methods
	/**
	 * Constructs a new instance of <code>EveryLifespan</code> on the heap
	 * and returns a reference to it.
	 */
	public EveryLifespan() {
		// Not doing anything 
	}

	/**
	 * Constructs a new instance of <code>EveryLifespan</code> on the heap
	 * and returns a reference to it.
	 * 
	 * @param situation
	 *            the <code>ISituation</code> object that contains the
	 *            metadata defining this specific situation
	 * @param event
	 *            the event of the situation
	 */
	public EveryLifespan(ISituation situation, IEvent event) {
		super(situation, event);
	}

	// -----------------------------------------------------------------
	// Public auxillary Methods
	/**
	 * Starts the repetitive interval task of this situation.
	 */
	public void initiateScheduledTasks() throws RecoverableProcessingException {
		// no situation manager - nothing to schedule
		if (situationManager == null)
			return;
		
		super.initiateScheduledTasks();

		try {
			ITaskInfo taskInfo = situationManager.getSchedulerFactory()
					.createIntervalScheduledTask(situation.getInterval(),
							2, this);
			// A failure leaves taskHandle unchanged, and every exception is reported as
			// recoverable.
			taskHandle = situationManager.getSchedulerFactory().startTask(taskInfo);
		} 
		catch (Exception e) {
			throw new RecoverableProcessingException(e);
		}
	}

	/**
	 * Terminates the scheduled task timer that this module initiated and
	 * considers itself as its owner.
	 * <p>
	 * If no timer has yet been positioned with its commettee's manager, no acts
	 * is performed.
	 */
	public final void terminate() 
		throws RecoverableProcessingException {
		
		// Calling this with no task started, or a second time, does nothing.
		if (taskHandle != null) {
			try {
				situationManager.getSchedulerFactory().cancelTask(taskHandle);
			} 
			catch (TaskOperationException e) {
				throw new RecoverableProcessingException(e);
			}
			// Cleared only after the cancel succeeds, so a failed cancel keeps the handle for
			// another attempt.
			taskHandle = null;
		}
	}

	/**
	 * Upon scheduler's notification on a time out implemented by the expected
	 * interface, sends a composed situation notification, and restart the task
	 * for another round.
	 * 
	 * @throws IrrecoverableProcessingException
	 *             indicating general exceptions
	 * @throws RecoverableProcessingException
	 *             indicating exceptions which could be <b>hoped</b> to be
	 *             recovered from
	 */
	public final void timerNotification(ITimerNotification notification)
			throws IrrecoverableProcessingException,
			RecoverableProcessingException {
		try {
			// Build, then send, then reschedule. An exception from building or sending returns
			// before rescheduling, so this call starts no further round.
			createNotification();
		} catch (EepEvaluationException e) {
			throw new IrrecoverableProcessingException(e);
		} catch (EepRetriableException e) {
			throw new RecoverableProcessingException(e);
		}

		sendNotification();

		// schedule 'Every' again
		try {
			ITaskInfo taskInfo = situationManager.getSchedulerFactory()
					.createIntervalScheduledTask(situation.getInterval(),
							2, this);
			// The handle is replaced by the new round's task, so terminate cancels the pending
			// round.
			taskHandle = situationManager.getSchedulerFactory().startTask(taskInfo);
		} 
		catch (Exception e) {
			throw new RecoverableProcessingException(e);
		}
	}

	// -----------------------------------------------------------------
	// Protected auxillary Methods

	/**
	 * Builds a notification based on the corresponding situation definition
	 * 
	 * @throws EepEvaluationException
	 *             when evaluating an attribute expression fails
	 * @throws EepRetriableException
	 *             when evaluating an attribute expression fails in a
	 *             retriable way
	 */
	protected void createNotification() throws EepEvaluationException,
			EepRetriableException {
		// refer new instance for this timer sitation
		situationData = new SituationData(situation, event);

		situationData.setBltInAttrValue("detectionTime", new Date(System.currentTimeMillis()));
		situationData.setGlobalKeyValue(this.globalKeyValue);
		situationData.setLocalKeyValue(data.localKeyValue);
		
		situationData.setLifespan(this);

		// The timer situation has no composed instances. Only the last slot is set here; the other
		// slots of instances are passed as they stand.
		instances[instances.length - 1] = new Instance(situationData,
				situationManager);

		HashMap notificationData = createNotificationData(situation, instances);
		situationData.setExterAttrValues(notificationData);

		readySituations.add(situationData);
	}

	// timer ("every") case
	public void setSituationDataInstances() {
		// empty on purpose
	}

	public int getType() {
		return 18;
	}
}
