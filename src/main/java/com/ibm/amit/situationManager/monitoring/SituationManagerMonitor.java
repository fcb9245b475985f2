/*
 * Extends the common situation manager to feed the monitor. Initiations are recorded as initiator
 * elements and instances added to a lifespan as operand elements. After a timer notification, the
 * accumulated data is flushed. Base-class logic runs first in each override, and the monitor sees
 * only what it produced.
 */
package com.ibm.amit.situationManager.monitoring;

import com.ibm.amit.exceptions.ProcessingException;
import com.ibm.amit.metadata.situationManager.IInitiator;
import com.ibm.amit.metadata.situationManager.ISituation;
import com.ibm.amit.situationManager.CommonSituationManager;
import com.ibm.amit.situationManager.ICommonSituationManager;
import com.ibm.amit.situationManager.ICommonUtils;
import com.ibm.amit.situationManager.ITimerNotification;
import com.ibm.amit.situationManager.runtimeData.ICluster;
import com.ibm.amit.situationManager.runtimeData.ILifespan;
import com.ibm.amit.situationManager.runtimeData.Instance;

import java.util.List;

/**
 * <code>SituationManagerMonitor</code>
 */
public class SituationManagerMonitor extends CommonSituationManager implements ICommonSituationManager {

	public SituationManagerMonitor(ICommonUtils situationManagerUtils) {
		super(situationManagerUtils);
	}

	/**
	 * @see com.ibm.amit.situationManager.CommonSituationManager#initiate(IInitiator,
	 *      com.ibm.amit.situationManager.runtimeData.Instance)
	 */
	public ILifespan initiate(IInitiator initiator, Instance instance)
		throws ProcessingException {
		// The lifespan is created by the base class first; the initiating instance is recorded
		// only against a real lifespan.
		ILifespan ls = super.initiate(initiator, instance);
		if (ls != null) { // Sometimes initiate returns null.
			IMonitor mon = sitUtils.getMonitor();
			if (mon != null) {
				mon.accumulateEventElement(
					ls,
					instance,
					IMonitor.INITIATOR_EVENT_ELEMENT);
			}
		}
		return ls;
	}

	/* (non-Javadoc)
	 * @see com.ibm.amit.situationManager.CommonSituationManager#initiateSituation(com.ibm.amit.metadata.situationManager.ISituation)
	 */
	public ILifespan initiateSituation(ISituation situation)
		throws ProcessingException {
		// Initiation without an event is recorded as an initiator element with a null instance.
		ILifespan ls =  super.initiateSituation(situation);
		if (ls != null) {
			IMonitor mon = sitUtils.getMonitor();
			if (mon != null) {
				mon.accumulateEventElement(
					ls,
					null,
					IMonitor.INITIATOR_EVENT_ELEMENT);
			}
		}
		return ls;
	}

	protected void addInstanceToLifespan(ILifespan ls, Instance instance)
		throws ProcessingException {
		// The operand is recorded only when addInstance reports that the instance was added.
		boolean instanceAdded = ls.addInstance(instance);
		if (instanceAdded) {
			IMonitor mon = sitUtils.getMonitor();
			if (mon != null) {
				mon.accumulateEventElement(
					ls,
					instance,
					IMonitor.OPERAND_EVENT_ELEMENT);
			}
		}
	}

	public List handleTimerNotifcation(ITimerNotification timerNotification)
		throws ProcessingException {
		ILifespan ls = null;
		int timerType = timerNotification.getType(); 
		// Lifespans for timer types 1 to 3 are looked up before the base call, which may discard
		// them. The situation's cluster must exist for the lookup.
		if (timerType == 3
			|| timerType == 2
			|| timerType == 1) {
			// Get the lifespan for the monitor, before it is discarded.
			ICluster cluster =
				sitUtils.getRuntimeData().getCluster(
					timerNotification.getSituationName());
			ls = cluster.getLifespanById(timerNotification.getLifespanId());
		}

		// Base timer handling runs between the lookup and the flush; its result is returned
		// unchanged.
		List retList = super.handleTimerNotifcation(timerNotification);

		// Example: a type 2 timer whose lifespan was found flushes timer data. A type 2 timer
		// whose lifespan was already gone flushes nothing, since the type-5 branch does not match.
		if (ls != null) {
			IMonitor monitor = sitUtils.getMonitor();
			monitor.flushTimerProcessingData(ls, timerNotification, retList);
		}
		else if (timerType == 5) {
			IMonitor monitor = sitUtils.getMonitor();
			// Type 5 flushes event data with no instance and no situations. No null check is made
			// on the monitor here.
			monitor.flushEventProcessingData(null, null);
		}

		return retList;
	}

}
