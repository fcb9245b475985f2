/*
 * Adds mutual exclusion to InputDispatcher. Timer notifications and instance processing both lock
 * on the dispatcher object, so on one MemoryDispatcher each call finishes before the other starts.
 * Both overrides only wrap the inherited call in that lock.
 */
package com.ibm.amit.dispatcher;

import com.ibm.amit.errorHandler.IAmitLogger;
import com.ibm.amit.errorHandler.IErrorHandler;
import com.ibm.amit.exceptions.ProcessingException;
import com.ibm.amit.messenger.IMessenger;
import com.ibm.amit.situationManager.ICommonUtils;
import com.ibm.amit.situationManager.ITimerNotification;
import com.ibm.amit.situationManager.detector.IDetector;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Dispatcher which sits between input adapter and situation Manager,
 * serializing timer notifications and instance processing.
 */

public class MemoryDispatcher extends InputDispatcher {

	public MemoryDispatcher(IAmitLogger programLogger, IErrorHandler errorHandler,
			IDetector incidentQueue, ICommonUtils commonUtils,
			IMessenger messenger, HashMap configParams) {
		super(programLogger, errorHandler, incidentQueue, commonUtils,
				messenger, configParams);
	}

	public void addTimerNotification(ITimerNotification notification)
			throws ProcessingException {
		synchronized (this) {
			super.addTimerNotification(notification);
		}
	}

	protected List processInstances(String eventName,
			LinkedList instanceList, CyclesTracer tracer, List accActionInstances)
			throws ProcessingException {
		// Holding the same monitor as addTimerNotification keeps a timer notification from
		// interleaving with the processing of an instance list.
		synchronized (this) {
			return super.processInstances(eventName, instanceList, tracer, accActionInstances);
		}
	}
}
