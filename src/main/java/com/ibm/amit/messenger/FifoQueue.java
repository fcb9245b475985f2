/*
 * A FIFO queue of messages backed by a LinkedList and guarded by the queue object's monitor.
 * Senders append at the tail and call notifyAll, while getMessage waits on the same monitor until
 * the list is non-empty. getMessageNoWait returns null instead of waiting. Every send and get logs
 * at level 1, so programLogger must be non-null before any call.
 */
package com.ibm.amit.messenger;

import com.ibm.amit.errorHandler.IAmitLogger;
import com.ibm.amit.errorHandler.IErrorHandler;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * An FIFO implementation of queues.
 * It uses the java.util.LinkedList.
 *
 */
public class FifoQueue extends AbstractQueue {

	public static final long serialVersionUID = 0L;

	/**
	 * The head holds the oldest message; removal always takes from the head.
	 */
	private LinkedList messages;
 

	public FifoQueue(String queueName, IAmitLogger programLogger, IErrorHandler errHandler) {
		super(queueName, programLogger, errHandler);
		messages = new LinkedList();
	}

	
	/**
	 * See IQueue.
	 * @param  msg;
	 */
	public synchronized void sendMessage(Message msg) {
		messages.add(msg);
		
		if (programLogger.isLevelLogging(1)) {
			programLogger.log(1, this,"sendMessage",buildLogMessageForSend(msg));			
		}

		// Wakes every thread waiting in getMessage; each one rechecks emptiness, so only as many
		// proceed as there are messages.
		notifyAll();
	}

	
	/**
	 * See IQueue.
	 * @param msgsList
	 */
	public synchronized void sendMessage(List msgsList) {
		// An empty list returns without notifying, so waiters stay asleep.
		if (msgsList == null || msgsList.isEmpty()) return;
		messages.addAll(msgsList);
		if (programLogger.isLevelLogging(1)) {
			Iterator msgIter = msgsList.iterator();
			Message msg;
			while (msgIter.hasNext()) {
				msg = (Message)msgIter.next();
				programLogger.log(1, this, "sendMessage", buildLogMessageForSend(msg));
			}
		}
		notifyAll();
	}

	
	/**
	 * See IQueue.
	 */
	public synchronized Message getMessage() throws InterruptedException {
		// A loop rather than an if, because another consumer may take the message first, or a
		// spurious wakeup may occur. isEmpty re-enters the already-held lock.
		while (isEmpty()) {
			wait();
		}
		Message msg = (Message)messages.removeFirst();

		if (programLogger.isLevelLogging(1)) {
			programLogger.log(1, this,"getMessage",buildLogMessageForGet(msg));						
		}

		return msg;
	}

	
	/**
	 * See IQueue.
	 */
	public synchronized Message getMessageNoWait() {
		if (isEmpty()) return null;
		
		Message msg = (Message)messages.removeFirst();

		if (programLogger.isLevelLogging(1)) {
			programLogger.log(1, this,"getMessage",buildLogMessageForGet(msg));						
		}

		return msg;
	}

	
	/**
	 * See IQueue.
	 */
	public synchronized boolean isEmpty() {
		return messages.isEmpty();
	}


	/**
	 * See IQueue.
	 */
	public synchronized int getSize() {
		return messages.size();
	}


	/**
	 * See IQueue.
	 */
	public void sendMessageWithRetries(List msgsList) {
		// Performs no retries; it only calls sendMessage, with the same locking and notification.
		this.sendMessage(msgsList);
	}

	/**
	 * See IQueue.
	 */
	public void sendMessageWithRetries(Message msg) {
		this.sendMessage(msg);
	}
}
