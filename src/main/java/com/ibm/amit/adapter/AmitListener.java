/*
 * Common contract for every AMIT listener: set up from properties, attach to an output adapter
 * with a priority, and release its resources on cleanup.
 */
package com.ibm.amit.adapter;

import com.ibm.amit.adapter.exceptions.AdapterInitializationException;
import com.ibm.amit.adapter.exceptions.ListenerAllreadyExistException;
import com.ibm.amit.adapter.exceptions.WrongPropertiesForAdapterException;

import java.util.Properties;

/**
 * General structure for a listener implementation 
 */
public interface AmitListener {

    void cleanup();
    
    void init(Properties properties) throws AdapterInitializationException,
                    WrongPropertiesForAdapterException;


    void register(AmitOutputAdapter adapter, Integer priority) throws ListenerAllreadyExistException;
}
