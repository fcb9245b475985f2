package com.ibm.amit.situationManager.runtimeData;

import com.ibm.amit.exceptions.IrrecoverableProcessingException;
import com.ibm.amit.exceptions.RecoverableProcessingException;
import com.ibm.amit.metadata.situationManager.IEvent;
import com.ibm.amit.metadata.situationManager.ISituation;
import com.ibm.amit.situationManager.ITimerNotification;
import com.ibm.amit.situationManager.runtimeData.scheduler.ITaskInfo;
import com.ibm.eep.exceptions.EepEvaluationException;
import com.ibm.eep.exceptions.EepRetriableException;

import java.util.Date;
import java.util.HashMap;

/**
 *
 * represents a 'at' situation lifespan.
 */
public final class AtLifespan extends SingleTimerTaskLifespan {
	public static final long serialVersionUID = 0l;
	
	/**
	 * default constructor
	 */
	public AtLifespan() {}

	/**
	 * creates an instance of an 'at' lifespan
	 * @param situation the situation evaluated by this lifespan
	 * @param event the event evaluated by this lifespan
	 */
	public AtLifespan (ISituation situation, IEvent event) {
		super(situation, event);
	}
	
	
	/**
	 * creates the time interval based on the initiator instance 
	 */
	public void initiateScheduledTasks() throws RecoverableProcessingException{
		// The superclass tasks are started before this lifespan's own interval task.
		super.initiateScheduledTasks();
		this.createInterval();
	}

	
	protected void createNotification() throws EepEvaluationException, EepRetriableException {
		// situationData is replaced on each notification, so every queued situation is a separate
		// object.
		situationData = new SituationData(situation, event);
		
		// init situation data
		situationData.setBltInAttrValue("detectionTime", new Date(System.currentTimeMillis()));
		situationData.setGlobalKeyValue(globalKeyValue);
		situationData.setLocalKeyValue(data.localKeyValue);
		situationData.setLifespan(this);
		// The last slot of instances holds the situation itself, so the notification data can
		// refer to it.
		instances[instances.length-1] = new Instance(situationData, situationManager);
		HashMap notificationData = createNotificationData(situation, instances);
		situationData.setExterAttrValues(notificationData);
		
		readySituations.add(situationData);
	}

	/**
	 * terminates the operation of this lifespan. This is mainly used to cancel the duration timer
	 */
	public final void terminate() throws RecoverableProcessingException{
		// Calling terminate without a scheduled task does nothing. The handle is cleared only if
		// the cancel succeeds.
		if (this.taskHandle != null) {
			try {
				situationManager.getSchedulerFactory().cancelTask(this.taskHandle);
			} catch (Exception exp){
				throw new RecoverableProcessingException(exp);
			}//end catch
			this.taskHandle = null;
		}
	}

		
	/**
	 * handles time interval notifications
	 */
	public final void timerNotification(ITimerNotification notification) 
			throws IrrecoverableProcessingException,RecoverableProcessingException {
		
		try {
			this.createNotification();
		} catch (EepEvaluationException evalExp) {
			throw new IrrecoverableProcessingException (evalExp);
		} catch (EepRetriableException retExp) {
			throw new RecoverableProcessingException(retExp);
		}
		this.sendNotification();
		
		// Clearing the handle after the notification is sent makes a later terminate a no-op. If
		// the notification fails, the handle is kept.
		this.taskHandle = null;
	}	
	
	
	/**
	 * does nothing for this type of lifespan
	 */
	public void setSituationDataInstances() {}
	
	
	/***************************************************************************************
	 * *************************** PRIVATE HELPER METHODS *********************************
	 ***************************************************************************************/

	private void createInterval() throws RecoverableProcessingException{
		try {
			ITaskInfo taskInfo = 
				situationManager.getSchedulerFactory().createTimeScheduledTask(situation.getTimePattern(), 3, this);
			// When no task info is returned, no task is started and taskHandle is left unchanged.
			if (taskInfo != null) {
				this.taskHandle = situationManager.getSchedulerFactory().startTask(taskInfo);
			}
		} catch (Exception exp) {
			throw new RecoverableProcessingException(exp);
		}
	}

	public int getType() {
		return 20;
	}
}
