/*
 * Temporal lifespan of type 19 that starts a timer for each accepted instance and reports the
 * situation when that timer fires. addInstance applies the correlate policy, then queues the
 * lifespan data per local key in datum and the started task handle per local key in
 * temporalTimerTasks. timerNotification takes the oldest queued data for the notified key, builds
 * and sends a situation from its first operand-0 candidate, and drops the oldest task handle for
 * that key. terminate and cancelAllTimerTasks cancel every pending task and empty the task map,
 * while data already queued in datum is left in place.
 */
package com.ibm.amit.situationManager.runtimeData;

import com.ibm.amit.exceptions.IrrecoverableProcessingException;
import com.ibm.amit.exceptions.RecoverableProcessingException;
import com.ibm.amit.metadata.situationManager.IEvent;
import com.ibm.amit.metadata.situationManager.ISituation;
import com.ibm.amit.situationManager.AfterTimerNotification;
import com.ibm.amit.situationManager.ITimerNotification;
import com.ibm.amit.situationManager.runtimeData.scheduler.ITaskHandle;
import com.ibm.amit.situationManager.runtimeData.scheduler.ITaskInfo;
import com.ibm.amit.situationManager.runtimeData.scheduler.TaskCreationException;
import com.ibm.amit.situationManager.runtimeData.scheduler.TaskOperationException;
import com.ibm.eep.exceptions.EepEvaluationException;
import com.ibm.eep.exceptions.EepRetriableException;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Temporal lifespan that schedules a timer for each accepted instance and
 * reports the situation when that timer expires.
 */

public final class AfterLifespan extends TemporalLifespan {

	public static final long serialVersionUID = 0L;

	/** Lifespan data waiting for a timer, per local key. **/
	private Map datum;

	/** Timer tasks and the local key they are relevant to. **/
	private Map temporalTimerTasks;

	
	

	/**
	 * AfterLifespan constructor.
	 */
	public AfterLifespan(){
	}
	/**
	 * AfterLifespan constructor.
	 */
	public AfterLifespan(ISituation currSituation, IEvent currEvent) {
		super(currSituation, currEvent);
		datum = new HashMap();
		temporalTimerTasks = new HashMap();
	}
	
	protected void addInstance(Instance instance, int currOpNum) throws EepEvaluationException, EepRetriableException, RecoverableProcessingException {

		MultipleKeyValue localKeyVal = data.localKeyValue;
		

		try {
			// Correlate 1 accepts every instance. Correlate 2 ignores a new instance while a
			// candidate is pending. Correlate 3 replaces the pending one. Any other value drops
			// the instance.
			switch (situation.getCorrelate()) {
				case 1:
					// do nothing
					break;
				case 2:
					if (data.candidateList[currOpNum] != null && !data.candidateList[currOpNum].isEmpty())
						// Ignore the new instance
						return;
				// With correlate 2 and no pending candidate, control falls into this case, whose
				// test then finds nothing to replace, so the instance is added normally.
				case 3:
					// Replacing drops all timers for the local key, the first candidate and all
					// queued data for that key before the new instance is added.
					if (data.candidateList[currOpNum] != null && !data.candidateList[currOpNum].isEmpty()) {
						List tempTasksForKey = (List) temporalTimerTasks.get(localKeyVal);
						if (tempTasksForKey != null) {
							Iterator iter = tempTasksForKey.iterator();
							while (iter.hasNext()){
								ITaskHandle task = (ITaskHandle) iter.next();
								situationManager.getSchedulerFactory().cancelTask(task);
							}
						}
						temporalTimerTasks.remove(localKeyVal);
						removeFirstCandidate(currOpNum);
						datum.remove(localKeyVal);
					}
					break;
				default:
					return;
			}

			super.addInstance(instance,currOpNum);

			// Data is queued in arrival order, so the first entry is the one timerNotification
			// will use.
			LinkedList dataForLocalKey = (LinkedList) datum.get(localKeyVal);
			if (dataForLocalKey == null) {
				dataForLocalKey = new LinkedList();
				datum.put(localKeyVal, dataForLocalKey);
			}
			dataForLocalKey.addLast(data);

			ITaskInfo info = null;

			// A positive fixed interval is used directly. Otherwise the interval expression is
			// evaluated, with the instance placed both at its operand slot and at the slot just
			// after the last element; for example, an instance for operand 0 with 1 element goes
			// into instances[0] and instances[1].
			if (situation.getInterval() > 0){
				info = situationManager.getSchedulerFactory().createAfterScheduledTask(situation.getInterval(), this, localKeyVal);
			}
			else {
				instances[currOpNum] = instance;
				instances[situation.getElementsNum()] = instance;
				Number interval = (Number) situation.getIntervalExpression().getValue(instances);
				// When the expression gives no Number, the problem is logged at level 4 and no
				// task is started, but the data queued above stays in datum.
				if (interval == null){
					situationManager.getProgramLogger().log(4, this,"addInstance", "Expression error (at AfetrLifespan) : expression cannot be evaluated as a Number ");
					return;
				}
				info = situationManager.getSchedulerFactory().createAfterScheduledTask(interval.longValue(), this, localKeyVal);
			}

			ITaskHandle handle = situationManager.getSchedulerFactory().startTask(info);

			LinkedList tempTasksForKey = (LinkedList) temporalTimerTasks.get(localKeyVal);
			if (tempTasksForKey == null){
				tempTasksForKey = new LinkedList();
				temporalTimerTasks.put(localKeyVal, tempTasksForKey);
			}
			// Handles are kept per key in start order, and timerNotification removes them from the
			// front.
			tempTasksForKey.addLast(handle);	
		}
		catch (TaskOperationException e){
			throw new RecoverableProcessingException(e);
		}
		catch (TaskCreationException e){
			throw new RecoverableProcessingException(e);
		}
	}

	/**
	 * A failed cancel ends the loop with a recoverable error, so later tasks stay uncancelled and
	 * the map is not cleared.
	 */
	public final void terminate()throws RecoverableProcessingException {
		Iterator keyIter = temporalTimerTasks.keySet().iterator();
		while (keyIter.hasNext()){
			MultipleKeyValue localKeyVal = (MultipleKeyValue) keyIter.next();
			List tempTasksForKey = (List) temporalTimerTasks.get(localKeyVal);
			Iterator iter = tempTasksForKey.iterator();
			while (iter.hasNext()){
				ITaskHandle task = (ITaskHandle) iter.next();
				try{
					situationManager.getSchedulerFactory().cancelTask(task);
				}
				catch (TaskOperationException e){
					throw new RecoverableProcessingException(e);
				}
			}
		}	

		temporalTimerTasks.clear();
	}
	/**
	 * <p>
	 * Called when some interval within the lifespan expires.
	 * </p>
	 */

	public final void timerNotification(ITimerNotification notification) throws IrrecoverableProcessingException, RecoverableProcessingException {

		Instance[] tempInstances;

		tempInstances = new Instance[1];

		// Only operand 0 is read, and the situation is built from a one-slot instance array.
		opNum = 0;

		MultipleKeyValue localKeyVal = ((AfterTimerNotification)notification).getLocalKey();

		if (datum.containsKey(localKeyVal) && !((LinkedList) datum.get(localKeyVal)).isEmpty()){
			// Assigning the inherited data field makes createNotification and removeFirstCandidate
			// work on this queued entry rather than on the latest one added.
			data = (GeneralLifespanData) ((LinkedList) datum.get(localKeyVal)).removeFirst();

			if (data.candidateList[opNum] != null && !data.candidateList[opNum].isEmpty())
				tempInstances[opNum] = ((GeneralLifespanData.Candidate) data.candidateList[opNum].getFirst()).instance;

			// If operand 0 has no candidates, the slot stays null, and removeFirstCandidate is
			// still called on this data.
			removeFirstCandidate(opNum);

			situationData = new SituationData(situation, event);
			situationData.setInstances(tempInstances);

			composedSituations.add(situationData);

			try {
				createNotification();
			}
			catch(EepEvaluationException e) {
				throw new IrrecoverableProcessingException (e);
			}
			catch(EepRetriableException e) {
				throw new RecoverableProcessingException (e);
			}

			sendNotification();



			// The handle is removed only after the notification has been sent, so a missing handle
			// raises an irrecoverable error after the situation has already gone out.
			LinkedList tempTasksForLocalKey = (LinkedList) temporalTimerTasks.get(localKeyVal);
			if (tempTasksForLocalKey != null && !tempTasksForLocalKey.isEmpty()){
				tempTasksForLocalKey.removeFirst();
			}
			else {
				throw new IrrecoverableProcessingException("After Lifespan Timer Notification. No temporal tasks for local key: "+localKeyVal);
			}
		}
		else
			throw new IrrecoverableProcessingException("After Lifespan Timer Notification. No data for local key: "+localKeyVal);
	}	

	private void removeFirstCandidate(int currOpNum){
		if (data.candidateList[currOpNum] != null) {
			data.candidateList[currOpNum].removeFirst();
		}
	}

	/**
	 * The situation's own Instance must be put in the last slot of instances before
	 * createNotificationData reads the array, and instances[0] is overwritten with the queued
	 * operand.
	 */
	protected void createNotification() throws EepEvaluationException,EepRetriableException {

		long currentTime = System.currentTimeMillis();
		/* prepare the event for notification
		 */

		SituationData tempSituationData = (SituationData) composedSituations.removeFirst();

		// composedSituations must hold an entry here; timerNotification adds exactly one just
		// before calling this method.
		instances[0] = tempSituationData.getInstances()[0]; 

		tempSituationData.setBltInAttrValue("count", new Integer(getOperandsCount()));
		tempSituationData.setBltInAttrValue("detectionTime", new Date(currentTime));
		tempSituationData.setGlobalKeyValue(globalKeyValue);
		tempSituationData.setLocalKeyValue(data.localKeyValue);
		tempSituationData.setLifespan(this);

		instances[instances.length - 1] = new Instance(tempSituationData,situationManager); 

		HashMap notificationData = createNotificationData(situation, instances);
		tempSituationData.setExterAttrValues(notificationData);
		//Situation is ready
		readySituations.add(tempSituationData);
	}

	public void setSituationDataInstances(){

	}

	/**
	 * Works like terminate but first stops expiration, and it likewise leaves datum untouched.
	 */
	public void cancelAllTimerTasks() throws RecoverableProcessingException{
		
		stopExpiration();
		
		Iterator keyIter = temporalTimerTasks.keySet().iterator();

		while (keyIter.hasNext()){
			MultipleKeyValue localKeyVal = (MultipleKeyValue) keyIter.next();
			List tempTasksForKey = (List) temporalTimerTasks.get(localKeyVal);
			Iterator iter = tempTasksForKey.iterator();
			while (iter.hasNext()) {
				ITaskHandle task = (ITaskHandle) iter.next();
				try {
					situationManager.getSchedulerFactory().cancelTask(task);
				}
				catch (TaskOperationException e){
					throw new RecoverableProcessingException(e);
				}
			}
		}

		temporalTimerTasks.clear();
	}
	public java.util.Map getDatum() {
		return datum;
	}
	/**
	 * An object built with the no-argument constructor has null datum and temporalTimerTasks, so
	 * both must be set through these setters before addInstance, timerNotification, terminate or
	 * cancelAllTimerTasks is called.
	 */
	public void setDatum(java.util.Map newDatum) {
		datum = newDatum;
	}
	public java.util.Map getTemporalTimerTasks() {
		return temporalTimerTasks;
	}
	public void setTemporalTimerTasks(java.util.Map newTemporalTimerTasks) {
		temporalTimerTasks = newTemporalTimerTasks;
	}
	
	/**
	 * AbstractCluster terminates type 19 when it is discarded, but does not refresh its temporal
	 * data on add.
	 */
	public int getType(){
		return 19;
	}
}
