/*
 * Supplies the output steps of its AbstractDispatcher base by sending results as messages through
 * the messenger. The reporting flag is read once from configParams during construction. sendOutput
 * passes the whole ProcessingOutput to OutputAdapterQueue only when that flag is set.
 * sendActionInstances always sends each action instance as its own message to ActionManagerQueue.
 */
package com.ibm.amit.dispatcher;

import com.ibm.amit.adapter.ProcessingOutput;
import com.ibm.amit.errorHandler.IAmitLogger;
import com.ibm.amit.errorHandler.IErrorHandler;
import com.ibm.amit.exceptions.ProcessingException;
import com.ibm.amit.messenger.IMessenger;
import com.ibm.amit.messenger.Message;
import com.ibm.amit.situationManager.ICommonUtils;
import com.ibm.amit.situationManager.detector.IDetector;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Dispatcher which sits between input adapter and situation Manager.
 */

public class InputDispatcher extends AbstractDispatcher {

	private IMessenger messenger;

	private HashMap configParams;

	private boolean sendProcOutput;

	public InputDispatcher(IAmitLogger programLogger, IErrorHandler errorHandler,
			IDetector incidentQueue, ICommonUtils commonUtils,
			IMessenger messenger, HashMap configParams) {
		super(programLogger, errorHandler, incidentQueue, commonUtils);
		this.messenger = messenger;
		this.configParams = configParams;

		initializeFromConfig();
	}

	private void initializeFromConfig() {
		// configParams must map useProcReporting to a Boolean; a missing entry makes booleanValue
		// throw NullPointerException, which aborts construction.
		sendProcOutput = ((Boolean) configParams.get("useProcReporting"))
				.booleanValue();
	}

	protected void sendOutput(ProcessingOutput output)
			throws ProcessingException {
		if (sendProcOutput) {
			Message outputMessage = new Message(
					26, "InputDispatcher",
					"OutputAdapterQueue", output);
			messenger.sendMessage(outputMessage);
		}
	}

	protected void sendActionInstances(List output) throws ProcessingException {
		// The log text is built only when level 1 logging is on; it lists the element count and
		// each element's toString followed by a comma.
		if (programLogger.isLevelLogging(1)) {
			Iterator iter = output.iterator();

			String actionInstancesString = new String("Action Instances ("
					+ output.size() + "): ");

			while (iter.hasNext()) {
				actionInstancesString = actionInstancesString
						+ iter.next().toString();

				actionInstancesString = actionInstancesString + ", ";
			}

			programLogger.log(1, this, "run",
					actionInstancesString);
		}

		Iterator it = output.iterator();

		// Sends one message per element in list order; an empty list sends nothing.
		while (it.hasNext()) {
			Object current = it.next();

			Message outputMessage = new Message(
					21, "InputDispatcher",
					"ActionManagerQueue", current);
			messenger.sendMessage(outputMessage);
		}

	}

}
