package com.ibm.amit.messenger;

import com.ibm.amit.errorHandler.IAmitLogger;
import com.ibm.amit.errorHandler.IErrorHandler;
import com.ibm.amit.exceptions.ProcessingException;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Superclass for all queues.
 * Implemented:
 *     constructor;
 *     method for constructing a message to be logged when a message is
 *         sent to a queue;
 *     method for constructing a message to be logged when a message is
 *         read from a queue;
 *     setErrorHandler;
 *     setProgramLogger; 
 */
public abstract class AbstractQueue implements IQueue, Serializable {

	/**
	 * Fixed at 0; changing it stops previously serialized queues from being read back.
	 */
	public static final long serialVersionUID = 0L;

	protected String queueName;
	/**
	 * Transient, so both are null after deserialization until setProgramLogger and setErrorHandler
	 * are called; FifoQueue calls the logger on every send and get.
	 */
	protected transient IAmitLogger programLogger;
	protected transient IErrorHandler errorHandler;
	
	
public AbstractQueue(String queueName, IAmitLogger programLogger, IErrorHandler errHandler) {
	this.queueName = queueName;
	this.programLogger = programLogger;
	this.errorHandler = errHandler;
}


/**
 * A method for constructing a string contents to be logged when a message is
 * sent to a queue.
 * @param msg
 */
protected String buildLogMessageForSend(Message msg) {
	String logMsg = new String();
	// The stamp is taken when the log line is built, not stored in the message.
	Date timeStamp = new Date(System.currentTimeMillis());
	// For type 11 from "X" to "ErrorHandler" this gives "Message of type: System Error was sent to
	// ErrorHandler by X At Time: <date>. Message Contents: ...".
	logMsg = new StringBuffer("Message of type: ").append(AbstractMessenger.getMsgTypeName(msg.getType()))
						.append(" was sent to ").append(msg.getTargetQueue())
						.append(" by ").append(msg.getSource())
						.append(" At Time: ").append(timeStamp).append(". ")
						.append(msg.getMsgContentsString()).toString();
	return logMsg;
}


/**
 * A method for constructing a string contents to be logged when a message is
 * read from a queue.
 * @param msg
 */
protected String buildLogMessageForGet(Message msg) {
	String logMsg = new String();
	Date timeStamp = new Date(System.currentTimeMillis());
	// Same layout as the send line, worded as "was received at <queue> from <source>".
	logMsg = new StringBuffer("Message of type: ").append(AbstractMessenger.getMsgTypeName(msg.getType()))
						.append(" was received at ").append(msg.getTargetQueue())
						.append(" from ").append(msg.getSource())
						.append(" At Time: ").append(timeStamp).append(". ")
						.append(msg.getMsgContentsString()).toString();
	return logMsg;
}

/**
 * See IQueue.
 */
public abstract void sendMessage(Message msg) throws ProcessingException;


/**
 * See IQueue.
 * @param msgsList
 */
public abstract void sendMessage(List msgsList) throws ProcessingException;

/**
 * See IQueue.
 * @param msgsList
 */
public abstract void sendMessageWithRetries(List msgsList) throws ProcessingException;

/**
 * See IQueue.
 * @param msg
 */
public abstract void sendMessageWithRetries(Message msg) throws ProcessingException;

/**
 * See IQueue.
 */
public abstract Message getMessage() throws InterruptedException, ProcessingException;


/**
 * See IQueue.
 */
public abstract Message getMessageNoWait() throws ProcessingException;


/**
 * See IQueue.
 */
public abstract boolean isEmpty() throws ProcessingException;


/**
 * See IQueue.
 */
public abstract int getSize() throws ProcessingException;


/**
 * See IQueue.
 * @param handler;
 */
public void setErrorHandler(IErrorHandler handler) {
	errorHandler = handler;
}


/**
 * See IQueue.
 * @param logger
 */
public void setProgramLogger(IAmitLogger logger) {
	programLogger = logger;
}


}
