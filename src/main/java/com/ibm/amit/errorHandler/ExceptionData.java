package com.ibm.amit.errorHandler;

import java.io.Serializable;

/**
 * The object that holds all the information of the exception.
 * The information will be sent to the output adapter in the exception message
 * to notify the user for an exception that occured and describe the exception.
 */
public class ExceptionData implements Serializable {

	/**
	 * Fixed at 0, so objects serialized before a field change still deserialize; added fields then
	 * read as defaults.
	 */
	public static final long serialVersionUID = 0;

	/**
	 * Serializing requires this exception, and everything it references, to be serializable.
	 */
	private Throwable exceptionObject = null;
	private String type;
	private String description;
	/**
	 * Null when the error is not tied to a triggering event, as with AmitLogger and the short
	 * handleException form.
	 */
	private String triggeringEventExtID = null;
	private boolean processingAborted = false;

	/**
	 * Constructs a new Exception data object.
	 *
	 * @param t the exception object.
	 * @param type EXTERNAL_EXCEPTION if the exception is caused by an external component, and RUNTIME_EXCEPTION if the exception is caused by the dispatcher.
	 * @param desc A description of the exception.
	 * @param trigEventId the external ID of the triggering event.
	 * @param processingAborted indicates if the processing of the triggering event was aborted as a result of the exception.
	 */
	public ExceptionData(Throwable t, String type, String desc, String trigEventId, boolean processingAborted) {
		exceptionObject = t;
		this.type = type;
		description = desc;
		triggeringEventExtID = trigEventId;
		this.processingAborted = processingAborted;
	}

	/**
	 * @return Returns the description.
	 */
	public String getDescription() {
		return description;
	}
		
	/**
	 * @return Returns the exceptionObject.
	 */
	public Throwable getExceptionObject() {
		return exceptionObject;
	}
	
	/**
	 * @return Returns the type.
	 */
	public String getType() {
		return type;
	}
	
	public String getTriggeringEventExtID() {
		return triggeringEventExtID;
	}
	
	public boolean isProcessingAborted() {
		return processingAborted;
	}

}
