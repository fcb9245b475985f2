package com.ibm.amit.messenger;

import com.ibm.amit.errorHandler.IAmitLogger;
import com.ibm.amit.errorHandler.IErrorHandler;
import com.ibm.amit.exceptions.ProcessingException;

import java.util.List;

/**
 * A common Queue interface.
 * The Queues may be implemented in various forms e.g. FIFO/priority based.
 *
 */
public interface IQueue {

	/**
	 * A method for sending a message.
	 * @param msg
	 */
	public void sendMessage(Message msg) throws ProcessingException;


	/**
	 * A method for sending a list of messages.
	 * @param msgsList
	 * @throws ProcessingException
	 */
	public void sendMessage(List msgsList) throws ProcessingException;

	/**
	 * In FifoQueue this is one plain append of the whole list, with no retry.
	 */
	void sendMessageWithRetries(List msgsList) throws ProcessingException;
	
	/**
	 * In FifoQueue this delegates straight to sendMessage(Message).
	 */
	void sendMessageWithRetries(Message msg) throws ProcessingException;
	
	
	/**
	 * A method for getting a message.
	 * Waits until there's a message.
	 * @return msg
	 */
	Message getMessage() throws InterruptedException, ProcessingException;

	
	/**
	 * A method for getting a message.
	 * Returns immediately with either a message or "null" if the queue is empty.
	 * @return Message or null.
	 */
	Message getMessageNoWait() throws ProcessingException;

	
	/**
	 * Returns true if the queue is empty.
	 * @return true if the queue is empty.
	 */
	boolean isEmpty() throws ProcessingException;
	
	
	/**
	 * Returns the number of messages queued in this queue.
	 * @return the number of queued messages.
	 */
	int getSize() throws ProcessingException;
	
	
	/**
	 * A method for setting an Error handler.
	 * @param handler
	 */
	void setErrorHandler(IErrorHandler handler);
	
	
	/** 
	 * A method for setting a logger.
	 * @param logger
	 */
	void setProgramLogger(IAmitLogger logger);
}
