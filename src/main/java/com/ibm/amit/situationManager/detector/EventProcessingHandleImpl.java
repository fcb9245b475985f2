/*
 * Carries the state of processing one event instance across repeated calls. It records the
 * terminator position to resume from, the situations found by the latest step and by all steps so
 * far, and flags for termination done and processing done. The handle is serializable, but the
 * instance field is transient, so a deserialized handle returns null from getInstance.
 */
package com.ibm.amit.situationManager.detector;

import com.ibm.amit.dispatcher.InstanceData;
import com.ibm.amit.metadata.situationManager.IEvent;
import com.ibm.amit.situationManager.runtimeData.Instance;

import java.util.LinkedList;
import java.util.List;

public class EventProcessingHandleImpl implements IEventProcessingHandle {

	public static final long serialVersionUID = 0;
	
	/**
	 * Index of the next terminator to run; it starts at 0, so the first call starts with the first
	 * terminator.
	 */
	private int position = 0;
	private List lastDetectedSituations = new LinkedList();
	private List allDetectedSituations = new LinkedList();
	/**
	 * Transient, so this field is not written out when the handle is serialized.
	 */
	private transient Instance instance;
	private boolean terminationProcessDone = false;
	private boolean eventProcessingDone = false;   
	  
	public EventProcessingHandleImpl(InstanceData instData, IEvent event) {
		 // Builds the runtime instance from the event definition and the raw data map of instData.
		 Instance instance = new Instance(event, instData.getData());
		this.instance = instance;
	}

	/**
	 * @see com.ibm.amit.situationManager.detector.IEventProcessingHandle#addDetectedSituations(java.util.List)
	 */
	public void addDetectedSituations(List detectedSituations) {
		// Replaces the previous value with the caller's own list reference, so later changes to
		// that list show through getLastDetectedSituations.
		lastDetectedSituations = detectedSituations;
		// Copies the elements into the running total; adding [a] and then [b] leaves last as [b]
		// and all as [a, b].
		allDetectedSituations.addAll(detectedSituations); 
	}


	/**
	 * @see com.ibm.amit.situationManager.detector.IEventProcessingHandle#getPosition()
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * @see com.ibm.amit.situationManager.detector.IEventProcessingHandle#setPosition(int)
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * 
	 * @see com.ibm.amit.situationManager.detector.IEventProcessingHandle#getDetectedSituations()
	 */
	public List getDetectedSituations() {
		// Returns the live internal list, so changes a caller makes to it change the handle.
		return allDetectedSituations;
	}

	/**
	 * 
	 * @see com.ibm.amit.situationManager.detector.IEventProcessingHandle#getLastDetectedSituations()
	 */
	public List getLastDetectedSituations() {
		return lastDetectedSituations;
	}

	/**
	 * 
	 * @see com.ibm.amit.situationManager.detector.IEventProcessingHandle#getInstance()
	 */
	public Instance getInstance() {
		return instance;
	}

	/**
	 * 
	 * @see com.ibm.amit.situationManager.detector.IEventProcessingHandle#isTerminationProcessDone()
	 */
	public boolean isTerminationProcessDone() {
		return terminationProcessDone;
	}

	/**
	 * 
	 * @see com.ibm.amit.situationManager.detector.IEventProcessingHandle#setTerminationProcessDone(boolean)
	 */
	public void setTerminationProcessDone(boolean done) {
		terminationProcessDone = done;		
	}

	/**
	 * @see com.ibm.amit.situationManager.detector.IEventProcessingHandle#eventProcessingDone()
	 */
	public boolean eventProcessingDone() {
		return eventProcessingDone;
	}


	/**
	 * @see com.ibm.amit.situationManager.detector.IEventProcessingHandle#markEventProcessingDone()
	 */
	public void markEventProcessingDone() {
		eventProcessingDone = true;
	}

}
