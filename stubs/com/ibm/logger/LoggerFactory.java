/*
 * Stand-in for com.ibm.logger.LoggerFactory of IBM's jlog logging library, which can't be had.
 * Only the members that AMIT calls.
 */
package com.ibm.logger;

public interface LoggerFactory {

	void open();

	Log getLogger(String name);

	void close();
}
