/*
 * Stand-in for com.ibm.logger.Log of IBM's jlog logging library, which can't be had.
 * Only the members that AMIT calls. Levels: 1 detail, 2 information, 3 warning, 4 error;
 * a logger writes a message whose level is at least its logging level.
 */
package com.ibm.logger;

public interface Log {

	void log(int level, Object instance, String method, String msg);

	void log(int level, Object instance, String method, String msg, Throwable throwable);

	boolean isLevelLogging(int level);

	void setLoggingLevel(int level);

	void turnOff();

	void turnOn();
}
