package com.ibm.amit.errorHandler;

/**
 * This interface describes the error handler that receive information needed
 * to diagnose problems that occur during the Amit activation process,
 * and pass the information to different destinations.
 */
public interface IErrorHandler {
	
	/**
	 * Same as the full form, with no triggering event ID and processing not marked aborted.
	 */
	public void handleException(Throwable t, int loggingLevel, Object instance, String methodName, String description, String exType);
		
    public void handleException(Throwable t, int loggingLevel, Object instance, String methodName, String description, String exType, String trigEventID, boolean processingAborted);
	
	public void handleError(String ErrMessage);
	
}
