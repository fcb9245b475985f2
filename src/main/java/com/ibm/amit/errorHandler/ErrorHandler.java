package com.ibm.amit.errorHandler;

import com.ibm.amit.exceptions.ProcessingException;
import com.ibm.amit.messenger.IMessenger;
import com.ibm.amit.messenger.Message;

/**
 * The class implements the Error Handler interface for Amit.
 * The error handler receives the information needed to diagnose problems
 * that occur during the Amit activation process, and pass the information to different destinations.
 */
public class ErrorHandler implements IErrorHandler {

	/* The messenger used to send messages to the output adapter. */
	IMessenger messenger = null;

	/* The logger used in this program. */
	IAmitLogger programLogger = null;

	public ErrorHandler(IMessenger msgr, IAmitLogger logger) {
		messenger = msgr;
		programLogger = logger;
	}

	public void handleException(Throwable t, int loggingLevel, Object instance, String methodName, String description, String exType) {
		// No triggering event ID is given and processing is not marked aborted.
		handleException(t, loggingLevel, instance, methodName, description, exType, null, false);			
	}
			
    public void handleException(Throwable t, int loggingLevel, Object instance, String methodName, String description, String exType, String trigEventID, boolean processingAborted) {
		// If the exception is an interrupted exception, log it at level 3 so that it is not sent to the output adapter.
		if (t instanceof InterruptedException)
			loggingLevel = 3;

		String logMsg = exType + " - " + description;
		// The exception is logged at every level before the send decision is made.
		programLogger.log(loggingLevel, instance, methodName, logMsg, t);

		// Only level-4 reports reach the output adapter. Interrupted exceptions, forced to level 3
		// above, stay in the log only.
		if (!(loggingLevel == 4 && messenger != null))
			return;

		ExceptionData exData = new ExceptionData(t, exType, description, trigEventID, processingAborted);
		Message msg = new Message(17, "ErrorHandler", "OutputAdapterQueue", exData);

		// Send the exception message to the output adapter
		try {
			messenger.sendMessage(msg);
		} catch (ProcessingException e) {
			// A send failure is only logged and never rethrown to the caller.
			programLogger.log(4, this, "handleException", "Failed sending exception message to output adapter", e);
		}
	} // handleException

	public void handleError(String errMessage) {
		programLogger.log(4, this, "handleError", errMessage);

		// Sends an error message to the output adapter.

		Message msg = new Message(11, /* srcComponent */"ErrorHandler",	/*	destComponent */"OutputAdapterQueue", /* msgData */errMessage);

		try {
			// Expects a non-null messenger. Unlike handleException, this method does not test for
			// one.
			messenger.sendMessage(msg);
		} catch (ProcessingException e) {
			programLogger.log(4, this, "handleError", "Failed sending error message to output adapter.", e);
		}
	} // handleError

} // ErrorHandler
