package com.ibm.amit.dispatcher;

import com.ibm.amit.adapter.ProcessingOutput;
import com.ibm.amit.api.AmitInputInstance;
import com.ibm.amit.api.AmitPlainInputInstance;
import com.ibm.amit.exceptions.ProcessingException;
import com.ibm.amit.situationManager.ITimerNotification;

/**
 * Handles events of all types. Delegates requests to appropriate handlers.
 */
public interface IDispatcher {
	/**
	 * API method for adding new event instances to processing
	 *
	 * @param instance
	 * @return ProcessingOutput with event instances and list of situation
	 * descriptors that triggered them
	 * @throws ProcessingException
	 */
	ProcessingOutput addInstance(AmitInputInstance instance) throws ProcessingException;

	/**
	 * API method for adding plain new event instances to processing
	 *
	 * @param plainInstance
	 * @return ProcessingOutput with event instances and list of situation
	 * descriptors that triggered them
	 * @throws ProcessingException
	 */
	ProcessingOutput addInstance(AmitPlainInputInstance plainInstance)	throws ProcessingException;

	/**
	 * Register timer notfication.
	 *
	 * @param notification
	 * @throws ProcessingException
	 */
	void addTimerNotification(ITimerNotification notification) throws ProcessingException;
}
