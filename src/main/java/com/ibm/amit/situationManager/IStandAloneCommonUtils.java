package com.ibm.amit.situationManager;

import com.ibm.amit.dispatcher.IDispatcher;
import com.ibm.amit.exceptions.ProcessingException;
import com.ibm.amit.initializer.IStandAloneComponent;
import com.ibm.amit.messenger.Message;

/**
 * Common utils for a stand-alone node, which also receives input from a dispatcher and sends
 * output messages.
 */
public interface IStandAloneCommonUtils extends ICommonUtils, IStandAloneComponent {

	/**
	 * Set the input dispatcher.
	 * @param dispatcher the dispatcher of the incoming messages.
	 */
	public void setInputDispatcher(IDispatcher dispatcher);

	public void sendOutputMessage(Message message) throws ProcessingException;

}
