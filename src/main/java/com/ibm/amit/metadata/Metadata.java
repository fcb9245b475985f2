package com.ibm.amit.metadata;

import com.ibm.amit.exceptions.NoSuchElementException;
import com.ibm.amit.metadata.dispatcher.OptimizationData;

import java.io.Serializable;

/**
 * The super class of all metadata objects of all components. 
 *
 */

public interface Metadata extends Serializable {
	
	public static final long serialVersionUID = 0L;

	/**
	 * Implementations may throw when they hold no optimization data.
	 */
	public OptimizationData getOptimizationData() throws NoSuchElementException;
}
