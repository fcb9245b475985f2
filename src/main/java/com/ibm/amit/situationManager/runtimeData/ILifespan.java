package com.ibm.amit.situationManager.runtimeData;

import com.ibm.amit.api.EepExpression;
import com.ibm.amit.exceptions.IrrecoverableProcessingException;
import com.ibm.amit.exceptions.RecoverableProcessingException;
import com.ibm.amit.metadata.situationManager.IEvent;
import com.ibm.amit.metadata.situationManager.ISituation;
import com.ibm.amit.situationManager.ICommonUtils;
import com.ibm.amit.situationManager.runtimeData.scheduler.ITaskHandle;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * A lifespan instance. Represents the temporal period in which event instances
 * are grouped and processed. This temporal element allows for much of the
 * flexibility of situations: detection on the first, last, or any instance
 * satisfying a given criteria; correlations with temporal intervals between
 * events; events being correlated while within an 'unfinished' state, if the
 * lifespan is defined as such. Lifespan instances have an ID that can be
 * utilized by the client.
 * 
 */
public interface ILifespan {

	/**
	 * This is the situation definition the lifespan gathers instances for. The general
	 * implementation takes operand numbers, thresholds and conditions from it.
	 */
	public ISituation getSituation();

	/**
	 * ICluster.add receives the global key value as a separate argument from the lifespan itself.
	 */
	public MultipleKeyValue getGlobalKeyValue();

	public void setGlobalKeyValue(MultipleKeyValue globalKeyValue);

	/**
	 * This overload also records the event designator. setInitiator(Instance) further down takes
	 * the instance alone.
	 */
	public void setInitiator(Instance instance, String eventDesc);

	/**
	 * Like setInitiator above, this records the designator. setTerminator(Instance) takes the
	 * instance alone.
	 */
	public void setTerminator(Instance instance, String eventDesc);

	public Instance getInitiator();

	public Instance getTerminator();

	/**
	 * The general implementation also copies the manager's uncertainty flag here. Until this is
	 * called, that flag stays false.
	 */
	public void setSituationManager(ICommonUtils situationManager);

	public ICommonUtils getSituationManager();

	/**
	 * The interval task and the time task are held as two separate handles.
	 */
	public void setExpirationIntervalTask(ITaskHandle task);

	public void setExpirationTimeTask(ITaskHandle task);

	public ITaskHandle getExpirationIntervalTask();

	public ITaskHandle getExpirationTimeTask();

	/**
	 * tries to add an instance to this lifespan.
     * @param instance 	The instance		 
	 * @return true if instance has indeed been added to this lifespan
	 * @throws IrrecoverableProcessingException
	 * @throws RecoverableProcessingException 
	 */

	public boolean addInstance(Instance instance)
	throws RecoverableProcessingException, IrrecoverableProcessingException;

	/**
	 * when lifespan type is time based, this will stop a running scheduled expiration timer that was previously scheduled with setExpiration()
	 * @throws RecoverableProcessingException 
	 */
	public void stopExpiration() throws RecoverableProcessingException;

	/**
	 * cancels expiration and overall lifespan time out timers
	 * @throws RecoverableProcessingException 
	 */
	public void cancelAllTimerTasks() throws RecoverableProcessingException;

	/**
	 * terminates the lifespan. A terminated lifespan cannot accept new instances. Queued instances will not be processed.
	 * Allocated resources like registered events, timers etc.  will be released.
	 * @throws IrrecoverableProcessingException
	 * @throws RecoverableProcessingException 
	 */
	public void terminate() throws IrrecoverableProcessingException, RecoverableProcessingException;

	/**
	 * note: it is possible for creation time and internal timer time 
	 *  to be different when recovering a lifespan. for example if a 
	 * lifespan was created with 60 minute timeout. after 20 minutes the engine crashed.  then after recovery, the lifespan's
	 * timeout timer will be set for another 60 minutes from recovery.
	 * but the creation time will remain  at the time when the lifespan was created.
	 * @return the creation time of the lifespan
	 */
	public Date getCreationTime();

	/**
	 * set the creation time (not when using the constructor)
	 * @param date
	 */
	public void setCreationTime(Date date);

	/**
	 * when a lifespan is terminated, it may be terminated
	 * normally (completed) or abnormally (expired)
	 * setTerminatedAbnormally() will remember this.  isTerminatedAbnormally() will inform whether
	 * this lifespan was terminated abnormally.
	 * The terminator event may be registered to notifications, and in case of abnormal termination,
	 * "Timed Out" message will be sent.
	 */	public void setTerminatedAbnormally();

	/**
	 * indicates whether the lifespan was set to be terminated abnormally
	 */
	public boolean isTerminatedAbnormally();

	/**
	 * id is used for external references of a lifespan. for example 
	 * an action can reference a lifespan to which the event is to be added.
	 * this is supported as lifespan ID can be referenced externally (issue a bipost/action).
	 * @return the current id of the lifespan
	 */
	public long getId();

	/**
	 * set the internal id (this isn't used externally, used as internal reference within a cluster only).
	 * called from the Cluster.add() method when a new lifespan is added to the cluster.
	 * @param	id the reference number of the lifespan within its cluster
	 */

	public void setId(long id);

	/**
	 * get opNum - redudant as composition is not currently running
	 * @return int value
	 */
	public int getOpNum();
	
	/**
	 * During a composition, after a composite event (event defined as sub situation) is spawn, 
	 * instead of adding it back to the engine for re-processing, we keep it in the readySituations list.
	 * This is done for enhanced runtime performance.
	 * @return A LinkedList including all sub situations (lifespans) that were spawn during previous composition
	 */
	public LinkedList getReadySituations();

	/**
	 * @return an instance of a SituationData class containing all the data collected by the current lifespan before any call to compose() was made.
	 */
	public SituationData getSituationData();

	/**
	 * set opNum - redudant as composition is not currently running
	 * @param opNum is a int value
	 */
	public void setOpNum(int opNum);


	/**
	 * set readySituations
	 * @param readySituations, a LinkedList
	 */
	public void setReadySituations(LinkedList readySituations);
	
	/**
	 * set situationData
	 * @param situationData, an Instance of SituationData
	 */
	public void setSituationData(SituationData situationData);
	
	/**
	 * set lifespan termination status (true-> abnormal,false-> normal)
	 * @param terminatedAbnormally A boolean value. If set to true, a notification is sent.
	 */
	public void setTerminatedAbnormally(boolean terminatedAbnormally);
	
	/**
	 * set lifespan terminationInstance
	 * @param terminator an Instance
	 */
	public void setTerminator(Instance terminator);

	/**
	 * retrieve the lifespan data.  This is only relevant for lifespans with local key.
	 * @return an instance of a LifespanData object corresponding to the associated lifespan
	 */
	public LifespanData getData();

	/**
	 * retrieve the event of this lifespan (its initiator or equivalent timed initiator)
	 * @return an instance of an IEvent object corresponding to the initiator of the lifespan
	 */
	public IEvent getEvent();

	/**
	 * retrieve the instaces of this lifespan 
	 * (its initiator or equivalent timed initiator which is inserted into instances)
	 * @return an array of instance objects which can be referenced from the lifespan
	 */
	public Instance[] getInstances();

	/**
	 * retrieve the key map of this lifespan 
	 * @return an HashMap object holding the keys registered for the lifespan
	 */
	public HashMap getKeyMap();

	/**
	 * set the lifespan data.  This is only relevant for lifespans with local key.
	 * assigns a data object to the internal lifespan's data object
	 * @param data, an instance of a LifespanData object to be processed by the lifespan
	 */
	public void setData(LifespanData data);

	/**
	 * set lifespan initiatorInstance
	 * @param initiator an Instance
	 */
	public void setInitiator(Instance initiator);

	/**
	 * set the instances of this lifespan (its initiator or equivalent timed initiator)
	 * @param instances, an Instance array  
	 */
	public void setInstances(Instance[] instances);

	/**
	 * set the key map of this lifespan
	 * @param keyMap, an HashMap object  
	 */
	public void setKeyMap(HashMap keyMap);

	/**
	 * If necessary, queues the scheduled tasks of the lifespan's expiration
	 * and timeout. This is done after all event instances including terminator
	 * are processed.
	 * 
	 * @throws RecoverableProcessingException
	 */
	public void initiateScheduledTasks()
		throws RecoverableProcessingException;

	/** 
	 * Equals - override
	 * 
	 * @param obj
	 * @return boolean
	 */
	public boolean equals(Object obj);

	/**
	 * returns a set of one root situation so when using ILifespan as IEvent we can collect its triggered situations path
	 * 
	 */
	public List getTriggeredSituations();

	/**
	 *  get this lifespan's type
	 *  type can be ILifespanSchema.GENERALLIFESPAN, ILifespanSchema.TIMES_TEMPLATE or
	 *  ILifespanSchema.TEMPORAL_TEMPLATE
	 * @return lifespan type 
	 */
	public int getType();

	/**
	 * Wrapper for checking a condition 
	 * 
	 * Wrapped method throws two exceptions therefore the wrapper has to do the same.
	 *
	 */

		public boolean checkCondition(EepExpression condition, Instance instance)
	 		throws IrrecoverableProcessingException, RecoverableProcessingException;
		
		/**
		 * This is the terminator variant of checkCondition and also receives the designator of the
		 * incoming event. It raises the same pair of processing exceptions.
		 */
		public boolean checkTerminatorCondition(EepExpression condition, Instance instance, String newEventDesc)
					throws IrrecoverableProcessingException, RecoverableProcessingException;

}
