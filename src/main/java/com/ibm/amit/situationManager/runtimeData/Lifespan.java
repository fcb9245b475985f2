package com.ibm.amit.situationManager.runtimeData;

import com.ibm.amit.api.EepExpression;
import com.ibm.amit.exceptions.InvalidDataException;
import com.ibm.amit.exceptions.IrrecoverableProcessingException;
import com.ibm.amit.exceptions.NoSuchElementException;
import com.ibm.amit.exceptions.RecoverableProcessingException;
import com.ibm.amit.metadata.situationManager.IAttribute;
import com.ibm.amit.metadata.situationManager.IEvent;
import com.ibm.amit.metadata.situationManager.ISituation;
import com.ibm.amit.situationManager.ICommonUtils;
import com.ibm.amit.situationManager.runtimeData.scheduler.ISchedulerFactory;
import com.ibm.amit.situationManager.runtimeData.scheduler.ITaskHandle;
import com.ibm.amit.situationManager.runtimeData.scheduler.ITaskInfo;
import com.ibm.amit.situationManager.runtimeData.scheduler.TaskCreationException;
import com.ibm.amit.situationManager.runtimeData.scheduler.TaskOperationException;
import com.ibm.amit.utils.AmitModuleConstants;
import com.ibm.eep.exceptions.EepEvaluationException;
import com.ibm.eep.exceptions.EepRetriableException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A lifespan is a runtime object which represents a situation lifespan.
 * A lifespan can be open for either a fixed interval, a fixed time or unlimited.
 */
public abstract class Lifespan
	implements Serializable, ILifespan {

	/**
	 * LifespanData and MultipleKeyValue copy their serialVersionUID from this constant, so
	 * changing it changes the stream version of all three classes.
	 */
	public final static long serialVersionUID = 0;

	// the lifespan id (can be used as lifespan identifier)
	protected long id;
	// the initiator instance description
	protected String initiatorDesc;
	// the relevant situation for this lifespan
	protected transient ISituation situation = null;
	// the relevant event for this lifespan
	protected transient IEvent event = null;
	// the relevant event name
	protected String eventName;
	// the relevant situation name
	protected String situationName;
	/** the operand instances of the situation */
	protected Instance[] instances;
	// the situation condition
	protected EepExpression cond;
	// the lifespan creation time
	protected Date creationTime = null;
	// the global key value
	protected MultipleKeyValue globalKeyValue;
	/**
	 * Filled by sendNotification and emptied by getTriggeredSituations, which hands out a copy and
	 * clears it.
	 */
	private transient LinkedList triggeredSituations = new LinkedList();
	// the terminator instance
	protected Instance terminator;
	protected SituationData situationData;
	protected transient int opNum;
	/** the initiator for this lifespan */
	protected Instance initiator;
	/** the situation manager associated with this lifespan */
	protected transient ICommonUtils situationManager = null;
	/** maps local key values to their lifespan data */
	protected HashMap keyMap;
	/** the data for this lifespan */
	public abstract LifespanData getData();
	/** set the data for this lifespan to the specified one */
	public abstract void setData(LifespanData data);
	/** number of operands of situation */
	protected int operandsNum;
	/** flag for ending lifespan abnormally */
	protected transient boolean terminatedAbnormally = false;
	// list of situations that should be sent
	protected LinkedList readySituations;
	/** the lifespan expiration (relative - interval) timer task handle */
	protected ITaskHandle expirationIntervalTask;
	/** the lifespan expiration (absolute - time) timer task handle */
	protected ITaskHandle expirationTimeTask;
	
	public Lifespan() {
	}
	
	/**
	 * A situation without a condition gets EepExpression.TRUE, so cond is never null after this
	 * constructor. It leaves instances, keyMap and readySituations unset; they must be supplied
	 * through their setters before use.
	 */
	public Lifespan(IEvent event, ISituation situation) {
		this.eventName = event.getDesc();
		this.situationName = situation.getDesc();
		this.situation = situation;
		this.event = event;
		this.operandsNum = situation.getOperandsNum();
		this.cond = situation.hasCondition() ?
			situation.getCondition() : EepExpression.TRUE;
	}
	
	/**
	 * Gets the related situation
	 * @return the related situation
	 */
	public ISituation getSituation() {
		return situation;
	}

	/**
	 * Gets the global key value
	 * @return the global key value
	 */
	public MultipleKeyValue getGlobalKeyValue() {
		if ( globalKeyValue==null )
			return null;
		return globalKeyValue;
	}

	/**
	 * Sets the global key value
	 */
	public void setGlobalKeyValue(MultipleKeyValue value) {
		globalKeyValue = value;
		}

	/** set the initiator for this lifespan
	 * @param initiatorInstance - the instance of the initiator
	 * @param initiatorDesc - the name of the oprand that is an initiator
	 */
	public final void setInitiator(Instance initiatorInstance, String initiatorDesc) {
		// A null instance or description is silently ignored. Otherwise the instance is stored
		// both in its operand slot, found by situation.getElement, and in the initiator field.
		// setInitiator(Instance) stores only the field.
		if (initiatorDesc == null || initiatorInstance == null) return;
		int num = situation.getElement(initiatorDesc);
		instances[num] = initiatorInstance;
		this.initiator = initiatorInstance;
		this.initiatorDesc = initiatorDesc;
	}

	/** set the terminator for this lifespan
	 * @param terminatorInstance - an instance of final Repeat operand
	 * @param terminatorDesc - desc of final Repeat operand
	 */
	public final void setTerminator(Instance terminatorInstance, String terminatorDesc) {
		// Like setInitiator, a null argument is ignored. The description itself is not kept.
		if (terminatorDesc == null || terminatorInstance == null) return;
		int num = situation.getElement(terminatorDesc);
		instances[num] = terminatorInstance;
		this.terminator = terminatorInstance;
	}

	/** get the initiator for this lifespan
	 * @return the initiator for this Lifespan
	 */
	public Instance getInitiator() {
		return this.initiator;
	}

	/** get the description of the initiator for this lifespan
	 * @return a description of the initiator for this Lifespan
	 */
	public String getInitiatorDesc() {
		return initiatorDesc;
	}

	/** get the terminator for this lifespan
	 * @return the terminator for this Lifespan
	 */
	public Instance getTerminator() {
		return this.terminator;
	}

	/** set the situation manager for this lifespan
	 * @param situationManager the new situation manager to set
	 */
	public void setSituationManager(ICommonUtils situationManager) {
		this.situationManager = situationManager;
	}

	/** get the situation manager for this lifespan
	 * @return the situation manager of this lifespan
	 */
	public ICommonUtils getSituationManager() {
		return situationManager;
	}
	
	/** set the lifespans expiration (relative - interval) timer task handle
	 * @param expirationIntervalTask the task
	 */
	public void setExpirationIntervalTask(ITaskHandle expirationIntervalTask) {
		this.expirationIntervalTask = expirationIntervalTask;
	}
	
	/** set the lifespans expiration (absolute - time) timer task handle
	 * @param expirationTimeTask the task
	 */
	public void setExpirationTimeTask(ITaskHandle expirationTimeTask) {
		this.expirationTimeTask = expirationTimeTask;
	}
	
	/** get the lifespans expiration (relative - interval) timer task handle
	 * @return the task handle
	 */
	public ITaskHandle getExpirationIntervalTask() {
		return expirationIntervalTask;
	}
	
	/** get the lifespans expiration (absolute - time) timer task handle
	 * @return the task handle
	 */
	public ITaskHandle getExpirationTimeTask() {
		return expirationTimeTask;
	}

	/** add a new incoming event
	 * @param e - the new event
	 * @return true if all role instances were set and false otherwise.
	 */
	public abstract boolean addInstance(Instance e)
		throws RecoverableProcessingException,IrrecoverableProcessingException;
	
	/** cancel the expiration tasks if defined */
	public final void stopExpiration() throws RecoverableProcessingException {
		// Each handle is nulled after it is cancelled, so a second call cancels nothing twice. If
		// the first cancel throws, the time task stays scheduled and the interval handle is kept.
		try {
			if (expirationIntervalTask != null) {
				situationManager.getSchedulerFactory().cancelTask(expirationIntervalTask);
				expirationIntervalTask = null;
			}
			if (expirationTimeTask != null) {
				situationManager.getSchedulerFactory().cancelTask(expirationTimeTask);
				expirationTimeTask = null;
			}
		} catch (TaskOperationException e) {
			throw new RecoverableProcessingException(e);
		}
	}
	
	public void cancelAllTimerTasks() throws RecoverableProcessingException {
		stopExpiration();
	}
	
	/**
	 * readySituations must be non-null. While the situation's cluster is not ACTIVE, ready
	 * situations are dropped, not held back. Otherwise each one is stamped with the current
	 * initiator and terminator and moved to triggeredSituations, leaving readySituations empty.
	 */
	protected final void sendNotification() throws RecoverableProcessingException, IrrecoverableProcessingException {
		if(readySituations.isEmpty())
			return;
		// a situation that is not active (paused or stopped) is not detected
		if (situationManager.getRuntimeData().getCluster(situation.getDesc()).getSituationState() != ICluster.ACTIVE)
			readySituations.clear();
		while (!readySituations.isEmpty()) {
			SituationData sitDat = (SituationData) readySituations.removeFirst();
			sitDat.setInitiator(initiator);
			sitDat.setTerminator(terminator);
			triggeredSituations.add(sitDat);
		}
	}

	/** handles the process of a lifespan
	 */
	protected void compose() throws IrrecoverableProcessingException, RecoverableProcessingException, EepEvaluationException,EepRetriableException {
		// check situation attributes values
		if (process() && operatorCompose()) {
			// Reached only when process() and then operatorCompose() both return true;
			// operatorCompose is not evaluated when process fails.
			createNotification();
			// if situation repeat == once
			// then all data is deleted from registry
			if (situation.getRepeat() == 1) {
				// With repeat 1 the current data is only flagged for removal. consume runs only
				// for other repeat values.
				getData().reject = true;
			} else {
				consume();
			}
		}
	}

	/** This method retrieve data according its instance and correlation.
	 * @param instance the inserted instance
	 */
	protected final void retrieveData(Instance instance) throws EepEvaluationException, EepRetriableException {
		// Does nothing when the situation has no local key, so the current data stays as it was.
		// keyMap must be non-null otherwise.
		MultipleKeyValue localKeyValue = null;
		if (situation.hasLocalKey()) {
			try {
				localKeyValue = situation.getLocalKeyValue(instance, true);
			} catch (NoSuchElementException e) {
				// After the error is reported, the instance falls back to the null key, so all
				// such instances share one keyMap entry.
				situationManager.getErrorHandler().handleException(e, 4, this, "retrieveData", "", "RuntimeException");
				localKeyValue = null;
			}
			LifespanData data = (LifespanData) keyMap.get(localKeyValue);
			// Data is created on the first instance for each key value and reused for later
			// instances with an equal MultipleKeyValue.
			if (data == null) {
				data = createData();
				data.localKeyValue = localKeyValue;
				keyMap.put(localKeyValue, data);

			}
			setData(data);
		}
	}

	/** Creates new data object according to data type. */
	abstract LifespanData createData();

	/**
	 * Handle lifespan termination as dictated by the detection mode
	 * and current lifespan status
	 */
	public void terminate()
		throws IrrecoverableProcessingException,RecoverableProcessingException {
		// Detection mode 2 composes and notifies once per data entry in keyMap. An empty keyMap
		// still gets one pass on fresh data, which is not added to keyMap. A null keyMap uses the
		// current data. Mode 3 only flushes ready situations; other modes do nothing.
		switch (situation.getDetectionMode()) {
			case 2:
				try {
					if (keyMap != null) {
						Iterator itr = keyMap.values().iterator();
						if (itr.hasNext()) {
							this.setData( (LifespanData) itr.next());
							compose();
							sendNotification();
						} else {
							this.setData(createData());
							compose();
							sendNotification();
						}
						while (itr.hasNext()) {
							this.setData( (LifespanData) itr.next());
							compose();
							sendNotification();
						}
					} 
					else {
						compose();
						sendNotification();
					}
				} catch (EepEvaluationException e) {
					// Evaluation errors become irrecoverable, while retriable EEP errors become
					// recoverable.
					throw new IrrecoverableProcessingException(e);
				} catch (EepRetriableException e) {
					throw new RecoverableProcessingException(e);
				}
				break;

			case 3:
				sendNotification();
				break;
		}
	}
	
	


	// --------------------------- condition checking methods ---------------------------------------


	/**
	 * checks event and situation conditions.
	 */
	protected abstract boolean process()
		throws IrrecoverableProcessingException, RecoverableProcessingException;

	/**
	 * check operator specific conditions.
	 */
	protected abstract boolean operatorCompose()
		throws EepEvaluationException, EepRetriableException ;


	/**
	 * Delete data.
	 */
	protected abstract void consume()
		throws EepEvaluationException, EepRetriableException , RecoverableProcessingException;



	/**
	 * Create notification in the form of a SituationEvent.
	 */
	protected abstract void createNotification()
		throws EepEvaluationException, EepRetriableException ;

	
	/** caluclate Date internal expression values.
	 * @param attr the Situation attribute
	 * @param instances  the instance of the operands in the situation
	 * @return the appropriate Date value
	 */
	 Date caluclateDateExpression(IAttribute attr, Instance[] instances) throws EepEvaluationException, EepRetriableException {
		// The result is either a Date or a Number taken as milliseconds since the epoch; for
		// example, 86400000 gives one day after 1970-01-01T00:00:00Z. A null result fails in
		// longValue, so callers check for null first.
		Object result = attr.getExpr().getValue(instances);
	 	if(result instanceof Date) {
	 		return (Date)result;
	 	}
	 	Number numresult = (Number) result;
		return new Date(numresult.longValue());
	}
	
	
	/** caluclate an array of Date object out of internal expression values.
	 * @param attr the Situation attribute
	 * @param instances The instance of the operands in the situation
	 * @return An array of date objects.
	 */
	 ArrayList caluclateArrayDateExpression(IAttribute attr, Instance[] instances, Instance[] oldData,ISituation situation) 
	 	throws InvalidDataException, EepEvaluationException, EepRetriableException {
		ArrayList tempdateArray = new ArrayList();
		ArrayList dateArray = new ArrayList();
		// Null elements stay null so positions line up with the source values. Every other element
		// must be a Number of epoch milliseconds.
		tempdateArray = (ArrayList) attr.getExpr().getMultipleValue(instances, oldData,situation);
		int size = tempdateArray.size();
		for(int i =0; i < size; i ++) {
			if(tempdateArray.get(i)==null){
				dateArray.add(null);
			}
			else {
				Number result = (Number) tempdateArray.get(i);
				dateArray.add(new Date(result.longValue()));
			}
		}
		return dateArray;
	}

	/** Return this lifespan creation time.
	 * @return The lifespan creation time.
	 */
	public Date getCreationTime(){
		return creationTime;
	}
	
	/** Set this lifespan creation time.
	 * @param timestamp The lifespan creation time.
	 */
	public void setCreationTime(Date timestamp){
		this.creationTime = timestamp;
	}
			
	/** Set this lifespan flag for abnormal lifespan completion.
	*/
	public void setTerminatedAbnormally(){
		terminatedAbnormally = true;
	}
	
	/** return a flag for abnormal lifespan completion.
	 * @return the value of flag abnormal lifespan completion.
	 */
	public boolean isTerminatedAbnormally(){
		return terminatedAbnormally;
	}


	protected HashMap createNotificationData(ISituation situation, Instance[] instances)
		throws EepEvaluationException, EepRetriableException {

		// Built-in attributes are filled by position in BUILT_IN_ATTRIBUTES, so reordering that
		// array changes which value each name gets. Positions 2 and 4 share one timestamp taken
		// here, and positions past 4 get no entry.
		HashMap notificationData = new HashMap();
		Date current = new Date(System.currentTimeMillis());
		for (int i=0;i < AmitModuleConstants.BUILT_IN_ATTRIBUTES.length;i++) {
			String attrName = AmitModuleConstants.BUILT_IN_ATTRIBUTES[i];
			switch (i) {
				case 0 :
					notificationData.put(attrName, new Double("1"));
					break;
				case 1 :
					notificationData.put(attrName, "SituationEvent");
					break;
				case 2 :
					notificationData.put(attrName, current);
					break;
				case 3 :
					notificationData.put(attrName, "");
					break;
				case 4 :
					notificationData.put(attrName, current);
					break;
		}
		}

		// external attributes for the notification
		Iterator iter = situation.getAttributeIterator();
		while (iter.hasNext()) {

			// The iterator yields map entries whose values are IAttribute. Attributes without an
			// expression get no key in the result.
			IAttribute attr = (IAttribute) ((Map.Entry) iter.next()).getValue();
			if(attr.getExpr() != null){
				int type = attr.getType();
				if(attr.getDimension() > 0) {
					// A multi-dimensional value arrives either as a list or as an Object[] whose
					// first element is the list.
					Object val = attr.getExpr().getValue(instances);
					ArrayList arr;
					if(val instanceof Object[])
						arr = (ArrayList)((Object[]) val)[0]; 
					else 
						arr = (ArrayList) val;
					notificationData.put(attr.getDesc(),arr);
				
				} else {
					Object obj = attr.getExpr().getValue(instances);
					// type 3 is a date attribute
					if (type == 3) {
											
						// The expression is evaluated twice for a date attribute: once here for
						// the null check and again inside caluclateDateExpression.
						notificationData.put(attr.getDesc(),obj==null?null:caluclateDateExpression(attr, instances));
					} else {
						notificationData.put(attr.getDesc(), obj);
					}
				}
			}
		}
		return notificationData;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getOpNum() {
		return opNum;
	}

	public LinkedList getReadySituations() {
		return readySituations;
	}

	public SituationData getSituationData() {
		return situationData;
	}

	public void setOpNum(int opNum) {
		this.opNum = opNum;
	}

	public void setReadySituations(LinkedList readySituations) {
		this.readySituations = readySituations;
	}

	public void setSituationData(SituationData situationData) {
		this.situationData = situationData;
	}

	public void setTerminatedAbnormally(boolean terminatedAbnormally) {
		this.terminatedAbnormally = terminatedAbnormally;
	}

	public void setTerminator(Instance terminator) {
		this.terminator = terminator;
	}

	public IEvent getEvent() {
		return event;
	}

	public Instance[] getInstances() {
		return instances;
	}

	public HashMap getKeyMap() {
		return keyMap;
	}

	public void setInitiator(Instance initiator) {
		this.initiator = initiator;
	}

	public void setInstances(Instance[] instances) {
		this.instances = instances;
	}

	public void setKeyMap(HashMap keyMap) {
		this.keyMap = keyMap;
	}

	/** Sets up the expiration tasks for the lifespan
	 * @throws RecoverableProcessingException
	 */
	public void initiateScheduledTasks() throws RecoverableProcessingException {
		// Without a situation manager nothing is scheduled. The interval and time tasks are
		// independent, so both may run. If the time task fails, the interval task already started
		// stays scheduled.
		if (situationManager == null) {
			return;
		}
		try {
			ISchedulerFactory schedulerFactory = situationManager.getSchedulerFactory();
			if (situation.hasExpirationInterval()) {
				ITaskInfo taskInfo = schedulerFactory.createIntervalScheduledTask(situation.getExpirationInterval(), 5, this);
				ITaskHandle task = schedulerFactory.startTask(taskInfo);
				setExpirationIntervalTask(task);
			}
			if (situation.hasExpirationTime()) {
				ITaskInfo taskInfo = schedulerFactory.createTimeScheduledTask(situation.getExpirationTime(), 4, this);
				ITaskHandle task = schedulerFactory.startTask(taskInfo);
				setExpirationTimeTask(task);
			}
		} catch (TaskCreationException e) {
			throw new RecoverableProcessingException(e);
		} catch (TaskOperationException e) {
			throw new RecoverableProcessingException(e);
		}
	}
	
	/**
	 * Two lifespans are equal only when they have the same concrete class and the same id.
	 */
	public boolean equals(Object obj) {
		if (obj == null || !obj.getClass().equals(this.getClass())) {
			return false;
		}
		Lifespan ls = (Lifespan) obj;
		if (ls.getId() == this.id) return true;
		return false;
	}

	/** The list of situations triggered by the last operation to affect this lifespan
	 * situation data is removed from here straight after it is retrieved via this accessor.
	 * 
	 * @return List of SituationData objects, one per triggered situation.
	 */
	public List getTriggeredSituations() {
		// Each call drains the list, so a second call without new notifications returns the
		// immutable empty list.
		if (triggeredSituations.isEmpty()) {
			return Collections.EMPTY_LIST;
		}
		LinkedList retList = new LinkedList(triggeredSituations);
		triggeredSituations.clear();
		return retList;
	}

	/** The name of the event that this lifespan is looking for
	 * @return the name as it appears in the MetaData
	 */
	public String getEventName() {
		return eventName;
	}

	/** The name of the situation that this lifespan is based on.
	 * @return the name as it appears in the MetaData
	 */
	public String getSituationName() {
		return situationName;
	}
	
	public void setEventName(String name) {
		eventName = name;
	}
	
	public void setSituationName(String name) {
		situationName = name;
	}
	
	/**Evaluates the situations special termination condition that is set by initiator or terminator expressions
	 * e.g. NULL
	 */
	public final boolean checkTerminatorCondition(EepExpression condition, Instance termInstance, String termDesc) throws IrrecoverableProcessingException, RecoverableProcessingException {
		// The terminator goes into its own operand slot, and checkCondition also places it in the
		// context slot.
		instances[situation.getElement(termDesc)] = termInstance;
		return checkCondition(condition, termInstance);
	}
	
	/**
	 * Evaluates the passed in condition using the given instance as the context of "Value" and "this".  The instances array entry at
	 * position number of operands is set to the given instance.
	 */
	public final boolean checkCondition(EepExpression condition, Instance instance) throws IrrecoverableProcessingException, RecoverableProcessingException {
		Boolean returnValueBool;
		// instances must have at least getElementsNum() + 1 entries; the extra last slot holds the
		// context instance. A null result counts as false, and a non-Boolean result fails the
		// cast.
		instances[situation.getElementsNum()] = instance;
		try {
			returnValueBool = (Boolean)condition.getValue(instances);
		} catch (EepEvaluationException e) {
			throw new IrrecoverableProcessingException(e);
		} catch (EepRetriableException e) {
			throw new RecoverableProcessingException(e);
		}
		boolean returnValue;
		if (returnValueBool == null) {
			returnValue = false;
		} else {
			returnValue = returnValueBool.booleanValue();
		}
		return returnValue;
	}
}
// end of Lifespan.java
