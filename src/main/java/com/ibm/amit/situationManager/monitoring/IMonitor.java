/*
 * Defines the sink for monitoring data: elements are accumulated per lifespan, then flushed when
 * event or timer processing ends.
 */
package com.ibm.amit.situationManager.monitoring;

import com.ibm.amit.situationManager.ITimerNotification;
import com.ibm.amit.situationManager.runtimeData.ILifespan;
import com.ibm.amit.situationManager.runtimeData.Instance;

import java.util.List;

/**
 * <code>IMonitor</code>
 */
public interface IMonitor {

	/**
	 * Labels passed as eventElement to tell operand, initiator and terminator contributions apart.
	 */
	public static final String OPERAND_EVENT_ELEMENT = "operand";
	public static final String INITIATOR_EVENT_ELEMENT = "initiator";
	public static final String TERMINATOR_EVENT_ELEMENT = "terminator";
	
	/**
	 * Callers here pass null for both arguments when flushing after a definition update or a
	 * type-5 timer.
	 */
	void flushEventProcessingData(Instance instance, List detectedSituations);
	void flushTimerProcessingData(ILifespan ls, ITimerNotification timerNotification, List retList);
	void accumulateEventElement(ILifespan ls, Instance instance, String eventElement);
}
