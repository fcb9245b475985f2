package com.ibm.amit.initializer;

/**
 * Components with a start and stop life cycle; each call returns true only on success.
 */
public interface IStandAloneComponent {
	/**
	 * start the SM component
	 * @return true if succeed
	 */
	boolean start();

	/**
	 * stop the SM component
	 * @return true if succeed
	 */	
	boolean stop();
}
