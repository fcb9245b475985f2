package com.ibm.amit.initializer;

import com.ibm.amit.actionManager.ActionManager;
import com.ibm.amit.db.ConnectionFactory;
import com.ibm.amit.definitionManager.IStandAloneDefinitionManager;
import com.ibm.amit.dispatcher.IDispatcher;
import com.ibm.amit.errorHandler.IAmitLogger;
import com.ibm.amit.errorHandler.IErrorHandler;
import com.ibm.amit.messenger.IMessenger;
import com.ibm.amit.situationManager.IStandAloneCommonUtils;
import com.ibm.eep.Eep;

import java.io.BufferedWriter;

/**
 * The interface methods for the Configurator
 * 
 */
public interface IConfigurator {	
			
	/**
	 * A "getter" for the configuration data
	 * @return an instance of AmitConfiguration
	 */	
	AmitConfiguration getConfiguration();
	
	/**
	 * Pre (post pareser) initialization for SM components 
	 * @return true - if succeed; false - otherwise 
	 */
	boolean preInitialize();

	/**
	 * A "getter" for messenger
	 * @return an instance of IMessenger
	 */	
	IMessenger getMessenger();

	/**
	 * Initialize the various AMIT component
	 * @param programLogger an instance of a program loggeer
	*  @param dataLogger an instance of a data logger
	*  @param bwOutput the writer for error messages
	*  @param errorHandler the error handler
	*  @param eepDefinitionsFile the EEP definitions file
	*  @param eep the EEP instance
	* @return true - if succeed; false - otherwise 
	 */

	boolean initializeAmitComponents(BufferedWriter bwOutput,
	                                    IAmitLogger programLogger, IAmitLogger dataLogger,
	                                    IErrorHandler errorHandler, String eepDefinitionsFile,
	                                    Eep eep);	
	
	/**
	 * These component getters expose what initializeAmitComponents set up.
	 */
	ActionManager getActionManager();
	IStandAloneCommonUtils getCommonUtils();
    IStandAloneDefinitionManager getDefinitionManager();
	IDispatcher getInputDispatcher();
	ConnectionFactory getConnectionFactory();

    
}
