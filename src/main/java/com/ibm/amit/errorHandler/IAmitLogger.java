package com.ibm.amit.errorHandler;

/**
 * The interface of the augmented Log logger used by Amit.
 */
public interface IAmitLogger {

	/**
	 * Level 4 is the level ErrorHandler forwards to the output adapter.
	 */
	public void log(int level, Object instance, String method, String msg);

	public void log(int level, Object instance, String method, String msg, Throwable throwable);

	public boolean isLevelLogging(int level);

	public void setLoggingLevel(int level);

	public void turnOff();

	public void turnOn();

} // IAmitLogger
