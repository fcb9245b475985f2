package com.ibm.amit.errorHandler;

import com.ibm.amit.exceptions.ProcessingException;
import com.ibm.amit.messenger.IMessenger;
import com.ibm.amit.messenger.Message;
import com.ibm.logger.Log;

/**
 * A wrapper around a {@link Log logger} that sends an exception message
 * to the output adapter if logging throws an exception.
 */
public class AmitLogger implements IAmitLogger {

	/* The messenger used to send messages to the output adapter. */
	IMessenger messenger = null;
	
	/* The actual logger used in this class. */
	Log logger = null; 

	/**
	 * Creates a new Amit logger.
	 * 
	 * @param logger the logger used in this class.
	 * @param messenger the messenger used to send messages to the output adapter.
	 */
	public AmitLogger(Log logger, IMessenger messenger) {
		this.logger = logger;
		this.messenger = messenger;
	} // AmitLogger

	// Sends a message containing the given exception to the output adapter.
	private void sendExceptionMessage(Throwable t) {

		// Without a messenger, failures raised while logging are dropped silently.
		if (messenger == null)
			return;
			
		// No triggering event ID is given and processing is not marked aborted, because the
		// failure came from logging.
		ExceptionData exData = new ExceptionData(t, ErrorHandlerConstants.RUNTIME_EXCEPTION, t.getMessage(), null, false);
		Message msg = new Message(17, "ErrorHandler", "OutputAdapterQueue", exData);
					
		// Send the exception message to the output adapter
		try {
			messenger.sendMessage(msg);
		} catch (ProcessingException e) {
			// Falls back to standard error, since logging through this logger here could fail
			// again.
			e.printStackTrace();
		}
	} // sendExceptionMessage
	
	public void log(int level, Object instance, String method, String msg) {
		try {
			// A null logger makes every method a no-op, and isLevelLogging then reports false.
			if (logger != null)
				logger.log(level, instance, method, msg);
		} catch (Exception e) {
			sendExceptionMessage(e);
		}
	}

	public void log(int level, Object instance, String method, String msg, Throwable throwable) {
		try {
			if (logger != null)
				logger.log(level, instance, method, msg, throwable);
		} catch (Exception e) {
			sendExceptionMessage(e);
		}
	}

	public boolean isLevelLogging(int level) {
		if (logger != null)
			return logger.isLevelLogging(level);
		return false;
	}

	public void setLoggingLevel(int level) {
		if (logger != null)
			logger.setLoggingLevel( level);
	}

	public void turnOff() {
		if (logger != null)
			logger.turnOff();
	}

	public void turnOn() {
		if (logger != null)
			logger.turnOn();
	}

} // AmitLogger
