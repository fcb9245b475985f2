/*
 * Wraps a lifespan and forwards every ILifespan and ITemporalLifespan call to it, changing
 * behaviour only for situations marked persistent. For those, addInstance hands the instance to
 * the situation manager's long-lifespan writer instead of the wrapped lifespan. terminate first
 * reloads the stored instances from the database into the wrapped lifespan and reports them to the
 * monitor before terminating it. The situation manager is read once at construction and must be a
 * MemoryCommonUtils.
 */
package com.ibm.amit.situationManager.runtimeData.memory;

import com.ibm.amit.api.EepExpression;
import com.ibm.amit.exceptions.IrrecoverableProcessingException;
import com.ibm.amit.exceptions.RecoverableProcessingException;
import com.ibm.amit.metadata.situationManager.IEvent;
import com.ibm.amit.metadata.situationManager.ISituation;
import com.ibm.amit.situationManager.ICommonUtils;
import com.ibm.amit.situationManager.ITimerNotification;
import com.ibm.amit.situationManager.MemoryCommonUtils;
import com.ibm.amit.situationManager.monitoring.IMonitor;
import com.ibm.amit.situationManager.monitoring.StandAloneMonitor;
import com.ibm.amit.situationManager.runtimeData.ILifespan;
import com.ibm.amit.situationManager.runtimeData.ITemporalLifespan;
import com.ibm.amit.situationManager.runtimeData.Instance;
import com.ibm.amit.situationManager.runtimeData.LifespanData;
import com.ibm.amit.situationManager.runtimeData.MultipleKeyValue;
import com.ibm.amit.situationManager.runtimeData.SituationData;
import com.ibm.amit.situationManager.runtimeData.scheduler.ITaskHandle;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MemoryLifespanWrapper implements ILifespan, ITemporalLifespan {
	
	/**
	 * The wrapped lifespan; every delegated call reads or changes its state, not the wrapper's.
	 */
	private ILifespan ls;
	private MemoryCommonUtils sitUtils;
	
	/**
	 * The cast throws ClassCastException when the lifespan's situation manager is any other
	 * ICommonUtils implementation.
	 */
	public MemoryLifespanWrapper(ILifespan ls) {
		this.ls = ls;		
		sitUtils = (MemoryCommonUtils)ls.getSituationManager();
	}

	/**
	 * For a persistent situation the instance goes to the long-lifespan writer tagged with the
	 * situation description and lifespan id, and false is returned because the wrapped lifespan
	 * did not take it; otherwise the wrapped lifespan's own result is returned.
	 */
	public boolean addInstance(Instance instance)
		throws RecoverableProcessingException,IrrecoverableProcessingException {		
		boolean ret = false;		
		if (ls.getSituation().isPersistent()) {			
			sitUtils.sendInstanceToLongLSWriter(instance, ls.getSituation().getDesc(), ls.getId());
		}
		else {
			ret = ls.addInstance(instance);			
		}
		
		return ret;		
	}

	public void cancelAllTimerTasks() throws RecoverableProcessingException {
		ls.cancelAllTimerTasks();		
	}

	public boolean checkCondition(EepExpression cond, Instance instance)
			throws IrrecoverableProcessingException,
				   RecoverableProcessingException{		
		return ls.checkCondition(cond, instance);
	}

	/**
	 * MemoryCluster's remove methods call this to decide whether a lifespan is taken out.
	 */
	public boolean checkTerminatorCondition(EepExpression cond,
			Instance termInstance, String termDesc)
		throws IrrecoverableProcessingException, RecoverableProcessingException {
		
		return ls.checkTerminatorCondition(cond, termInstance, termDesc);
	}

	public Date getCreationTime() {		
		return ls.getCreationTime();
	}

	public LifespanData getData() {		
		return ls.getData();
	}

	public IEvent getEvent() {		
		return ls.getEvent();
	}

	public ITaskHandle getExpirationIntervalTask() {		
		return ls.getExpirationIntervalTask();
	}

	public ITaskHandle getExpirationTimeTask() {		
		return ls.getExpirationTimeTask();
	}

	public MultipleKeyValue getGlobalKeyValue() {		
		return ls.getGlobalKeyValue();
	}

	public long getId() {		
		return ls.getId();
	}

	public Instance getInitiator() {		
		return ls.getInitiator();
	}

	public Instance[] getInstances() {		
		return ls.getInstances();
	}

	public HashMap getKeyMap() {		
		return ls.getKeyMap();
	}

	public int getOpNum() {		
		return ls.getOpNum();
	}

	public LinkedList getReadySituations() {		
		return ls.getReadySituations();
	}

	public ISituation getSituation() {		
		return ls.getSituation();
	}

	public SituationData getSituationData() {		
		return ls.getSituationData();
	}

	public ICommonUtils getSituationManager() {		
		return ls.getSituationManager();
	}

	public Instance getTerminator() {		
		return ls.getTerminator();
	}

	public List getTriggeredSituations() {		
		return ls.getTriggeredSituations();
	}

	public int getType() {		
		return ls.getType();
	}

	public void initiateScheduledTasks()
		throws RecoverableProcessingException {
		
		ls.initiateScheduledTasks();
	}

	public boolean isTerminatedAbnormally() {		
		return ls.isTerminatedAbnormally();
	}
	
	public void setCreationTime(Date timestamp) {
		ls.setCreationTime(timestamp);
	}
	
	public void setData(LifespanData data) {
		ls.setData(data);
	}

	public void setExpirationIntervalTask(ITaskHandle expirationIntervalTask) {
		ls.setExpirationIntervalTask(expirationIntervalTask);
	}

	public void setExpirationTimeTask(ITaskHandle expirationTimeTask) {
		ls.setExpirationTimeTask(expirationTimeTask);
	}

	public void setGlobalKeyValue(MultipleKeyValue value) {
		ls.setGlobalKeyValue(value);
	}

	public void setId(long integer) {
		ls.setId(integer);
	}

	public void setInitiator(Instance initiator) {
		ls.setInitiator(initiator);
	}

	public void setInitiator(Instance initiatorInstance, String initiatorDesc) {
		ls.setInitiator(initiatorInstance, initiatorDesc);
	}

	public void setInstances(Instance[] instances) {
		ls.setInstances(instances);
	}

	public void setKeyMap(HashMap keyMap) {
		ls.setKeyMap(keyMap);
	}

	public void setOpNum(int opNum) {
		ls.setOpNum(opNum);
	}

	public void setReadySituations(LinkedList readySituations) {
		ls.setReadySituations(readySituations);
	}

	public void setSituationData(SituationData situationData) {
		ls.setSituationData(situationData);
	}

	public void setSituationManager(ICommonUtils situationManager) {
		ls.setSituationManager(situationManager);
	}

	public void setTerminatedAbnormally() {
		ls.setTerminatedAbnormally();
	}

	public void setTerminatedAbnormally(boolean terminatedAbnormally) {
		ls.setTerminatedAbnormally(terminatedAbnormally);
	}

	public void setTerminator(Instance terminator) {
		ls.setTerminator(terminator);
	}

	public void setTerminator(Instance terminatorInstance, String terminatorDesc) {
		ls.setTerminator(terminatorInstance, terminatorDesc);
	}

	public void stopExpiration() throws RecoverableProcessingException {
		ls.stopExpiration();
	}

	/**
	 * For a persistent situation, loads the instances stored for this lifespan, adds each to the
	 * wrapped lifespan, and sends each one it accepted to the monitor when a monitor is set. An
	 * interrupted load becomes an irrecoverable error, and the wrapped lifespan is then not
	 * terminated.
	 */
	public void terminate() 
		throws IrrecoverableProcessingException, RecoverableProcessingException {		
		if (ls.getSituation().isPersistent()) {
			
			List instances;				
			try {
				instances = sitUtils.loadInstancesFromDB(ls.getSituation(), ls);
			} catch (InterruptedException e) {
				throw new IrrecoverableProcessingException(e);
			}
			IMonitor monitor = sitUtils.getMonitor();
			
			Iterator instIter = instances.iterator();
			while(instIter.hasNext()) {
				Instance inst = (Instance)instIter.next();
				// Logged at level 1 with the instance id and the lifespan id.
				sitUtils.getProgramLogger().log(1, this, "terminate",
						"Adding instance from long lifespans db: "+inst.getId()+
						"TO LIFESPAN: "+ls.getId());
				boolean instanceAdded = ls.addInstance(inst);				
				if (monitor != null && instanceAdded) {
					addLongLSInstanceToOutput(monitor, inst);					
				}
			}
		}

		ls.terminate();
	}
	
	/**
	 * The monitor is cast to StandAloneMonitor, so any other IMonitor implementation throws
	 * ClassCastException here.
	 */
	private void addLongLSInstanceToOutput(IMonitor monitor, Instance inst) 
		throws RecoverableProcessingException, IrrecoverableProcessingException {
		
		((StandAloneMonitor)monitor).addAndFlushLongLSOperandData(inst, ls);
	}
	
	/**
	 * The wrapper always declares ITemporalLifespan, so this check rejects timer notifications
	 * when the wrapped lifespan is not temporal.
	 */
	public void timerNotification(ITimerNotification notification) 
		throws RecoverableProcessingException, IrrecoverableProcessingException {
		if (!(ls instanceof ITemporalLifespan)) {
			throw new IrrecoverableProcessingException("timerNotification called for "+
			"a non temporal lifespan");
		}
		
		((ITemporalLifespan)ls).timerNotification(notification);
	}
}
