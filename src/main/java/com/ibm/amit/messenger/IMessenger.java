package com.ibm.amit.messenger;

import com.ibm.amit.errorHandler.IAmitLogger;
import com.ibm.amit.errorHandler.IErrorHandler;
import com.ibm.amit.exceptions.ProcessingException;
import com.ibm.amit.initializer.IStandAloneComponent;

import java.util.List;

/**
 * Atom Messenger interface.
 *
 */
public interface IMessenger extends IStandAloneComponent {

	
	/**
	 * @param msg
	 * @throws ProcessingException
	 */
	public void sendMessage(Message msg) throws ProcessingException;

	/**
	 * In AbstractMessenger a null or empty list does nothing, and the list is routed by its first
	 * message's target queue.
	 */
	void sendMessageWithRetries(List msgsList) throws ProcessingException;
	
	/**
	 * Unknown target queues throw NoSuchQueueException, as with sendMessage.
	 */
	void sendMessageWithRetries(Message msg) throws ProcessingException;


	/**
	 * A method for sending a list of messages.
	 * @param msgsList
	 * @throws ProcessingException
	 */
	public void sendMessage(List msgsList) throws ProcessingException;


	/**
	 * @param queueName
	 * @return The next message of the queue; waits until there's one.
	 * @throws ProcessingException
	 * @throws InterruptedException
	 */
	public Message getMessage(String queueName) throws ProcessingException, InterruptedException;


	/**
	 * @param queueName
	 * @return The next message of the queue, or null if the queue is empty.
	 * @throws ProcessingException
	 */
	public Message getMessageNoWait(String queueName) throws ProcessingException;


	/**
	 * @param queueName
	 * @return true if the queue is empty.
	 * @throws ProcessingException
	 */
	public boolean isEmpty(String queueName) throws ProcessingException;


	/**
	 * A method for adding another queue.
	 * @param queueName
	 */
	public void addQueue(String queueName) throws ProcessingException;


	/**
	 * A method for forwarding an error handler to all queues.
	 * @param handler
	 */
	public void setErrorHandler(IErrorHandler handler);
	
	
	/** 
	 * A method for forwarding a logger to all queues.
	 * @param logger
	 */
	public void setProgramLogger(IAmitLogger logger);


}
