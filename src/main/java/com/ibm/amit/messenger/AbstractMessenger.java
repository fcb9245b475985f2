/*
 * Routes messages to named queues held in a map keyed by queue name. Each send, get and emptiness
 * check looks the queue up by name, throws NoSuchQueueException if the name is absent, and
 * otherwise delegates to that IQueue. Subclasses fill the map through addQueue. A logger or error
 * handler set here reaches only the queues already in the map at that moment. getMsgTypeName turns
 * a message type code into readable text for log lines.
 */
package com.ibm.amit.messenger;

import com.ibm.amit.errorHandler.IAmitLogger;
import com.ibm.amit.errorHandler.IErrorHandler;
import com.ibm.amit.exceptions.ProcessingException;
import com.ibm.amit.messenger.exceptions.NoSuchQueueException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * @see IMessenger.
 *
 */
public abstract class AbstractMessenger implements IMessenger {
	/**
	 * Maps queue name to IQueue. Every method checks containsKey before get, so an unknown name
	 * raises NoSuchQueueException instead of yielding a null queue.
	 */
	protected HashMap queues;
	/**
	 * Reset to zero together with the map; subclasses that add queues increment it.
	 */
	protected int queuesCounter;
	/**
	 * Stays null until a subclass constructor or setProgramLogger assigns it.
	 */
	protected IAmitLogger programLogger = null;
	protected IErrorHandler errorHandler;
	
	
public AbstractMessenger() {
	// Runs before any subclass constructor body, so subclasses can use the map as soon as their
	// own constructor starts.
	initQueues();
}

private void initQueues() {
	queuesCounter = 0;
	queues = new HashMap();
}

/**
 * A method for converting message type code to a String.
 * 
 * @param msgType  
 */
public static String getMsgTypeName(int msgType) {
	// A code with no case below returns this empty string; for example, SIT_MGR_OUTPUT_TYPE (81)
	// matches no case and yields "".
	String typeName = new String();
	switch (msgType) {
		case MessengerConstants.SYSTEM_ERROR:
			typeName = "System Error";
		break;
		
		case MessengerConstants.SYSTEM_WARNING:
			typeName = "System Warning";
		break;
		
		case MessengerConstants.SYSTEM_INFORMATION:
			typeName = "System Information";
		break;
		
		case MessengerConstants.RUNTIME_INSTANCE:
			typeName = "Runtime Instance";
		break;
		
		case MessengerConstants.METADATA_UPDATED:
			typeName = "Metadata Updated";
		break;
		
		case MessengerConstants.SITUATION_ABORTED:
			typeName = "Situation Aborted";
		break;
		
		case MessengerConstants.SITUATION_DETECTED:
			typeName = "Situation Detected";
		break;
		
		case MessengerConstants.PROCESSING_REPLY:
			typeName = "Synchronous Reply";
		break;
		
		case MessengerConstants.RUNTIME_TIMER:
			typeName = "Runtime Timer";
		break;
		
		case MessengerConstants.DEFINITION_ERROR:
			typeName = "Definition Error";
		break;
		
		case MessengerConstants.DEFINITION_WARNING:
			typeName = "Definition Warning";
		break;
		
		case MessengerConstants.DEFINITION_INFORMATION:
			typeName = "Definition Information";
		break;
		
		case MessengerConstants.AMIT_STARTED:
			typeName = "Amit Started";
		break;
		
		case MessengerConstants.ACTION_ERROR:
			typeName = "Action Error";
		break;
		
		case MessengerConstants.ACTIONS_COMPLETED:
			typeName = "Actions Completed";
		break;
		
		case MessengerConstants.OUTPUT_INFORMATION:
			typeName = "Output Information";
		break;
		
		case MessengerConstants.CYCLES_WARNING:
			typeName = "Cycles Warning";
		break;
		
		case MessengerConstants.LONGLS_MSG:
			typeName = "Long Lifespans";
		break;
		
		case MessengerConstants.SYSTEM_EXCEPTION:
			typeName = "System Exception";
		break;
		
		case MessengerConstants.REMOVE_DEFINITIONS:
			typeName = "Remove Definitions";
		break;
		
		case MessengerConstants.ACTIONS_REPLY_REQUIRED:
		    typeName = "Actions Reply Required";
		    break;
		    
		case MessengerConstants.ADD_ONLINE_LISTENER:
		    typeName = "Add Online Listener";
		    break;
		    
		case MessengerConstants.SYSTEM_ACK:
		    typeName = "System Ack";
		    break;
	}
	
	return typeName;
}

/**
 * See IMessenger.
 * @param  queueName;
 */
public abstract void addQueue(String queueName) throws ProcessingException;


/**
 * See IMessenger
 * @param msg;
 */
public void sendMessage(Message msg) throws ProcessingException {
	String targetQueue = msg.getTargetQueue();
	// The queue name is checked before anything is enqueued, so an unknown target leaves every
	// queue unchanged.
	if (!queues.containsKey(targetQueue)) {
		throw new NoSuchQueueException();
	}
	IQueue queue = (IQueue)queues.get(targetQueue);
	queue.sendMessage(msg);
}

/**
 * See IMessenger
 * @param msgsList;
 */
public void sendMessage(List msgsList) throws ProcessingException {
	// A null or empty list is a silent no-op: no lookup happens, so no exception is thrown even
	// when the name would be unknown.
	if (msgsList == null || msgsList.isEmpty()) return; 
	// The whole list is routed by the first message's target queue; the target queues of the other
	// messages are not consulted.
	Message msg = (Message)msgsList.get(0);  
	String targetQueue = msg.getTargetQueue();
	if (!queues.containsKey(targetQueue)) {
		throw new NoSuchQueueException();
	}
	IQueue queue = (IQueue)queues.get(targetQueue);
	queue.sendMessage(msgsList);
}

/**
 * See IMessenger
 * @param queueName;
 */		
public Message getMessage(String queueName) throws InterruptedException, ProcessingException {
	Message msg = null;
	if (!queues.containsKey(queueName)) {
		throw new NoSuchQueueException();
	}
	IQueue queue = (IQueue)queues.get(queueName);
	// Blocks as the queue's getMessage does (FifoQueue waits until a message arrives); an
	// InterruptedException propagates to the caller.
	msg = queue.getMessage();
	return msg;
}

/**
 * See IMessenger
 * @param queueName;
 */
public Message getMessageNoWait(String queueName) throws ProcessingException {
	Message msg = null;
	if (!queues.containsKey(queueName)) {
		throw new NoSuchQueueException();
	}
	IQueue queue = (IQueue)queues.get(queueName);
	// Returns null immediately when the queue is empty.
	msg = queue.getMessageNoWait();
	return msg;
}

/**
 * See IMessenger
 * @param queueName;
 */
public boolean isEmpty(String queueName) throws ProcessingException {
	// The initial true is always overwritten once the queue is found.
	boolean isEmpty = true;
	if (!queues.containsKey(queueName)) {
		throw new NoSuchQueueException();
	}
	IQueue queue = (IQueue)queues.get(queueName);
	isEmpty = queue.isEmpty();
	return isEmpty;
}

/**
 * See IMessenger
 * @param handler;
 */
public void setErrorHandler(IErrorHandler handler) {
	errorHandler = handler;

	// Forward handler to all queues.
	Iterator queuesIter = queues.values().iterator();
	IQueue queue;
	while (queuesIter.hasNext()) {
		queue = (IQueue)queuesIter.next();
		queue.setErrorHandler(handler);
	}
}


/**
 * See IMessenger
 * @param logger
 */
public void setProgramLogger(IAmitLogger logger) {
	programLogger = logger;

	// Forward logger to all queues.
	Iterator queuesIter = queues.values().iterator();
	IQueue queue;
	while (queuesIter.hasNext()) {
		queue = (IQueue)queuesIter.next();
		queue.setProgramLogger(logger);
	}
}


public void sendMessageWithRetries(List msgsList) throws ProcessingException {
	// Same routing rules as sendMessage(List): an empty or null list does nothing, and the first
	// message's target queue receives the whole list.
	if (msgsList == null || msgsList.isEmpty()) return; 
	Message msg = (Message)msgsList.get(0);  
	String targetQueue = msg.getTargetQueue();
	if (!queues.containsKey(targetQueue)) {
		throw new NoSuchQueueException();
	}
	IQueue queue = (IQueue)queues.get(targetQueue);
	queue.sendMessageWithRetries(msgsList);
}

public void sendMessageWithRetries(Message msg) throws ProcessingException {
	// Single-message form: the target queue is looked up and the message is handed to that queue's
	// retry send.
	String targetQueue = msg.getTargetQueue();
	if (!queues.containsKey(targetQueue)) {
		throw new NoSuchQueueException();
	}
	IQueue queue = (IQueue)queues.get(targetQueue);
	queue.sendMessageWithRetries(msg);
}

/**
 * See IStandAloneComponent.
 */
public abstract boolean start();

/**
 * See IStandAloneComponent.
 */
public abstract boolean stop();

}
