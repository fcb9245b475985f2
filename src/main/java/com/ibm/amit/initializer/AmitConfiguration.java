package com.ibm.amit.initializer;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * An interface to provide read access to the configuration information.
 * 
 */
public interface AmitConfiguration {
	/** A map which contains configuration information regarding to the dbs */
	public HashMap getDbConfigMap();

	/** A file with the definitions for the EEPs */
	public String getEepDefinitionsFile();

	/**
	 * A list with class names for external EEP providers, each of which
	 * implements the IOperatorLibraryProvider Interface
	 */
	public LinkedList getEepExternalProvidersList();

	/**
	 * A list of EEP provider instances
	 */
	public LinkedList getEepExternalProvidersInstances();

	/**
	 * A list of InAdapterConfiguration objects, each of which contains
	 * configuration information regarding to an incoming adapter
	 */
	public Collection getInAdapterConfigList();

	/**
	 * A map which contains configuration information regarding to the input
	 * dispatcher
	 */
	public HashMap getInDispatcherConfigMap();

	/**
	 * A map which contains configuration information regarding to the logger of
	 * SM
	 */
	public HashMap getLoggersConfigMap();

	/**
	 * A list of ListenerConfiguration objects, each of which contains
	 * configuration information regarding to an outgoing adapter
	 */
	public LinkedList getOutAdapterConfigList();

	/**
	 * A map of configuration information regarding to SM
	 */
	public HashMap getSmConfigMap();

	/** String conversion flag */
	public String getAllowStringConversions();

	/** Object conversion flag */
	public String getAllowObjectConversion();
}
