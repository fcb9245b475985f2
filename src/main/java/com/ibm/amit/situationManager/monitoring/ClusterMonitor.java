/*
 * Wraps an ICluster and passes every call through to it unchanged. The remove and discard methods
 * also report each lifespan the wrapped cluster returns to the monitor as a terminator event
 * element. The wrapped call always runs first, so only lifespans it actually returned are
 * reported. Reads, adds and situation-state calls pass straight through without touching the
 * monitor.
 */
package com.ibm.amit.situationManager.monitoring;

import com.ibm.amit.api.EepExpression;
import com.ibm.amit.exceptions.IrrecoverableProcessingException;
import com.ibm.amit.exceptions.ProcessingException;
import com.ibm.amit.exceptions.RecoverableProcessingException;
import com.ibm.amit.situationManager.runtimeData.ICluster;
import com.ibm.amit.situationManager.runtimeData.ILifespan;
import com.ibm.amit.situationManager.runtimeData.ILifespanIterator;
import com.ibm.amit.situationManager.runtimeData.Instance;
import com.ibm.amit.situationManager.runtimeData.MultipleKeyValue;
import com.ibm.amit.situationManager.runtimeData.scheduler.ITaskHandle;

import java.util.Iterator;
import java.util.List;

/**
 * <code>ClusterMonitor</code>
 */
public class ClusterMonitor implements ICluster {

	/**
	 * Holds the real lifespan store; every ICluster method is answered by this object.
	 */
	private ICluster cluster;
	/**
	 * Receives the terminator elements. No null check is made before it is used.
	 */
	private IMonitor monitor;

	private void accumulateTerminatorOutput(ILifespan ls, Instance termInstance) {
		// Nothing is recorded without a terminating instance. The id-based remove and discard pass
		// null, so those calls accumulate nothing here.
		if (termInstance != null) {
			monitor.accumulateEventElement(
				ls,
				termInstance,
				IMonitor.TERMINATOR_EVENT_ELEMENT);
		}
	}

	/**
	 * Records the same terminating instance against every lifespan in the list, so the list must
	 * not be null.
	 */
	private void accumulateTerminatorOutput(List lifespans, Instance termInstance) {
		Iterator iter = lifespans.iterator();
		while (iter.hasNext()) {
			ILifespan ls = (ILifespan) iter.next();
			accumulateTerminatorOutput(ls, termInstance);
		}
	}

	public ClusterMonitor(ICluster cluster, IMonitor monitor) {
		this.monitor = monitor;
		this.cluster = cluster;
	}

	public void add(ILifespan ls, MultipleKeyValue keyValue, Instance instance)
		throws ProcessingException {
		cluster.add(ls, keyValue, instance);
	}
	public void addTimedInitiator(ITaskHandle initTask)	throws ProcessingException {
		cluster.addTimedInitiator(initTask);
	}
	/**
	 * The monitor step is skipped when no lifespan had this id.
	 */
	public ILifespan discard(long lsId) throws ProcessingException {
		ILifespan ls = cluster.discard(lsId);
		if (ls != null) {
			accumulateTerminatorOutput(ls, null);
		}
		return ls;
	}
	public List discard(
		MultipleKeyValue keyValue,
		int quatifier,
		Instance instance,
		String desc,
		EepExpression condition)
		throws ProcessingException {
		// The wrapped cluster picks the matching lifespans by key value, quatifier, description
		// and condition. Only the list it returns is reported.
		List lifespans = cluster.discard(keyValue, quatifier, instance, desc, condition);
		// If the delegate throws, nothing is accumulated, because this line is never reached.
		accumulateTerminatorOutput(lifespans, instance);
		return lifespans;
	}
	public ILifespanIterator getAllLifespansIterator()
		throws ProcessingException {
		return cluster.getAllLifespansIterator();
	}

	public List getAllTimedInitiatorTasks() throws ProcessingException {
		return cluster.getAllTimedInitiatorTasks();
	}

	public ILifespan getLifespanById(long lifespanId)
		throws ProcessingException {
		return cluster.getLifespanById(lifespanId);
	}
	public ILifespanIterator getLifespanIterator(
		String subKeyName,
		MultipleKeyValue keyValue,
		MultipleKeyValue localKeyValue)
		throws ProcessingException {
		return cluster.getLifespanIterator(
			subKeyName,
			keyValue,
			localKeyValue);
	}
	public void initializeSituation(int state) throws ProcessingException {
		cluster.initializeSituation(state);
	}
	public int getSituationState() throws RecoverableProcessingException, IrrecoverableProcessingException {
		return cluster.getSituationState();
	}
	public void updateSituationState(int state) throws RecoverableProcessingException, IrrecoverableProcessingException {
		cluster.updateSituationState(state);
	}
	public boolean isEmpty() throws ProcessingException {
		return cluster.isEmpty();
	}
	public boolean isEmpty(MultipleKeyValue keyValue)
		throws ProcessingException {
		return cluster.isEmpty(keyValue);
	}
	public ILifespan remove(long lsId) throws ProcessingException {
		ILifespan ls = cluster.remove(lsId);
		if (ls != null) {
			accumulateTerminatorOutput(ls, null);
		}

		return ls;
	}
	public List remove(
		MultipleKeyValue keyValue,
		int quatifier,
		Instance instance,
		String desc,
		EepExpression condition)
		throws ProcessingException {
		// Same order as the list-based discard: remove first, then record the given instance as
		// terminator for each removed lifespan.
		List lifespans = cluster.remove(keyValue, quatifier, instance, desc, condition);
		accumulateTerminatorOutput(lifespans, instance);
		return lifespans;
	}
}
