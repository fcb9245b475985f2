package com.ibm.amit.errorHandler;

/**
 * Thie interface holds constants concerning the error handler which are shared by more than one class.
 */
public interface ErrorHandlerConstants {
	
	/**
	 * These exact strings become the type in log messages and in ExceptionData.
	 */
	public static final String EXTERNAL_EXCEPTION = "ExternalException";
	public static final String RUNTIME_EXCEPTION = "RuntimeException";
	public static final String OFFLINE_EXCEPTION = "OfflineException";
}
