package com.ibm.amit.api;

import java.io.Serializable;
import java.util.Map;

/**
 * This is the interface that represents the Instance of the Input to AMIT Engine by
 * the customer applications.
 *  
 */
public interface AmitPlainInputInstance extends Serializable {
    /*
     * The serialVersionUID for Java Serialization
     */
	static final long serialVersionUID = 0L;

	/**
	 * Returns the name of the instance
	 * @return name of the instance
	 * @see #AmitInputInstance
	 */
	public String getName();	
	
	/**
	 * Returns true if the attribute named 'attributeName' exists in this input instance.
	 * @param attributeName 
	 * @return <0> true if the attribute with the given name exists. 
	 * If a value of 1 is entered for attributeName, the method returns true if attr1 exists, 
	 * otherwise false is returned.
	 * @see #AmitInputInstance
	 */
	public boolean exists(String attributeName);

         /**
          * Returns the attributes as a raw Map; this interface does not fix its key or value
          * types, so callers have to cast what they read.
          */
         public Map getAttributesMap();

}
