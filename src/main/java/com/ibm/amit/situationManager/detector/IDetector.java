/*
 * Declares the two detection entry points: turning a timer notification into a result list, and
 * advancing one event's processing through its handle.
 */
package com.ibm.amit.situationManager.detector;

import com.ibm.amit.exceptions.ProcessingException;
import com.ibm.amit.situationManager.ITimerNotification;

import java.util.List;

public interface IDetector {
	
	public List processTimerNotification(ITimerNotification notification) throws ProcessingException ;

	public IEventProcessingHandle processEvent(IEventProcessingHandle event) throws ProcessingException ; 



}
