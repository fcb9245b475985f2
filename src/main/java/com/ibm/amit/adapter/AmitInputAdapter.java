package com.ibm.amit.adapter;

import com.ibm.amit.adapter.exceptions.AdapterInitializationException;
import com.ibm.amit.adapter.exceptions.WrongPropertiesForAdapterException;

import java.util.Properties;

/**
 * This class defines the methods available to the user for submitting
 * input to AMIT in the form of event instances, and for submitting such
 * instances in their true form or in the form of XML instance strings
 */
public interface AmitInputAdapter
{


    /**
     * Initializes Amit Loader
     * 
     * @param properties
     *            : a set of properties that may be required for this implementation of the adapter
     * @throws WrongPropertiesForAdapterException
     * @throws AdapterInitializationException
     */
    void initialize(ILoader loader, Properties properties)
                    throws WrongPropertiesForAdapterException,
                    AdapterInitializationException;


    /**
     * Performs cleanup of the amit loader and shuts it down
     *  
     */

    void cleanup();

}
