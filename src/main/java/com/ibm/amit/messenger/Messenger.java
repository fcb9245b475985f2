package com.ibm.amit.messenger;

import com.ibm.amit.errorHandler.IAmitLogger;
import com.ibm.amit.errorHandler.IErrorHandler;
import com.ibm.amit.messenger.exceptions.QueueAlreadyExistException;

/**
 * Default Atom Messenger implementation.
 *
 */
public final class Messenger extends AbstractMessenger {

public Messenger() {
	super();
}

public Messenger(IAmitLogger programLogger, IErrorHandler errHandler) {
	super();
	// Set after super() has created an empty queue map, so there is nothing to forward yet; each
	// queue added later is given both.
	this.programLogger = programLogger;
	this.errorHandler = errHandler;
}

/**
 * A method for adding another queue.
 * @param queueName 
 */
private synchronized void addFifoQueue(String queueName) {
	// Synchronized on the messenger; a duplicate name throws QueueAlreadyExistException and leaves
	// the existing queue in place.
	if (queues.containsKey(queueName)) {
		throw new QueueAlreadyExistException();
	}
	FifoQueue queue = new FifoQueue(queueName, programLogger, errorHandler);
	queuesCounter++;
	queues.put(queueName,queue);
}

/**
 * See IMessenger.
 * @param  queueName
 */
public void addQueue(String queueName) {
	// currently only FifoQueue is supported.
	addFifoQueue(queueName);
}

/**
 * See IStandAloneComponent.
 */
public boolean start() {
	// Start and stop do nothing; queues can be used without calling start.
	return true;	
}

/**
 * See IStandAloneComponent.
 */
public boolean stop() {
	return true;
}

}
