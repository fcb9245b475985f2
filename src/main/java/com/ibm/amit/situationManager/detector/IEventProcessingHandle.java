/*
 * Declares the serializable, resumable state for one event's processing. It exposes the resume
 * position, the situations detected by the latest step and in total, the instance, and flags
 * marking termination done and processing done.
 */
package com.ibm.amit.situationManager.detector;

import com.ibm.amit.situationManager.runtimeData.Instance;

import java.io.Serializable;
import java.util.List;

public interface IEventProcessingHandle extends Serializable {

	public static final long serialVersionUID = 0;

	public void addDetectedSituations(List lastDetectedSituations);

	public int getPosition();

	public void setPosition(int position);

	public List getDetectedSituations();
	
	public List getLastDetectedSituations();

	public Instance getInstance();

	public boolean isTerminationProcessDone();

	public void setTerminationProcessDone(boolean b);

	public boolean eventProcessingDone();

	public void markEventProcessingDone();   


}
