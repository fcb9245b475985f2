/*
 * Builds the components of a JDBC-backed setup in a fixed order and hands them out through
 * getters. preInitialize must run first, because it creates the JDBCMessenger and its two queues,
 * which later components receive. initializeAmitComponents then opens the main database connection
 * factory and builds the common utilities on it. After that it wires the situation manager,
 * detector, input dispatcher, action manager and parser manager, and finally the definition
 * manager, which it wraps together with the dispatcher in a TransactionProxy. A failing step
 * returns false and stops the chain, leaving the later fields null.
 */
package com.ibm.amit.initializer;

import com.ibm.amit.actionManager.ActionManager;
import com.ibm.amit.db.ConnectionFactory;
import com.ibm.amit.db.TransactionProxy;
import com.ibm.amit.definitionManager.IStandAloneDefinitionManager;
import com.ibm.amit.definitionManager.JDBCDefinitionManager;
import com.ibm.amit.definitionManager.UpdateSynchronizer;
import com.ibm.amit.dispatcher.IDispatcher;
import com.ibm.amit.dispatcher.InputDispatcher;
import com.ibm.amit.errorHandler.IAmitLogger;
import com.ibm.amit.errorHandler.IErrorHandler;
import com.ibm.amit.exceptions.ParseException;
import com.ibm.amit.exceptions.ProcessingException;
import com.ibm.amit.messenger.IMessenger;
import com.ibm.amit.messenger.jdbc.JDBCMessenger;
import com.ibm.amit.metadata.situationManager.Database;
import com.ibm.amit.parserManager.StandAloneParserManager;
import com.ibm.amit.situationManager.CommonSituationManager;
import com.ibm.amit.situationManager.IStandAloneCommonUtils;
import com.ibm.amit.situationManager.JDBC2CommonUtils;
import com.ibm.amit.situationManager.JDBCCommonUtils;
import com.ibm.amit.situationManager.detector.Detector;
import com.ibm.amit.situationManager.monitoring.DetectorMonitor;
import com.ibm.amit.situationManager.monitoring.SituationManagerMonitor;
import com.ibm.amit.situationManager.monitoring.StandAloneDefinitionManagerMonitor;
import com.ibm.amit.utils.AmitUtils;
import com.ibm.eep.Eep;

import java.io.BufferedWriter;
import java.sql.SQLException;
import java.util.HashMap;

public class JDBCConfigurator implements IConfigurator {

	/**
	 * Created by preInitialize and null before it, so calling initializeAmitComponents first fails
	 * at msgr.setCommonUtils.
	 */
	private JDBCMessenger msgr;
	private ConnectionFactory mainDBConnectionFactory = null;
	private IStandAloneDefinitionManager defMgr = null;
	private StandAloneParserManager parserMgr = null;
	private ActionManager actMgr = null;
	private InputDispatcher inDisp = null;
	private CommonSituationManager sitMgr = null;
	private Detector detector = null;
	private JDBCCommonUtils commonUtils = null;
	private AmitConfiguration configuration;
	private BufferedWriter bwOutput;
	private IAmitLogger programLogger = null;
	/**
	 * Wraps the input dispatcher and the definition manager; getDefinitionManager and
	 * getInputDispatcher both return this proxy rather than the wrapped objects.
	 */
	private TransactionProxy transProxy;
	
	public JDBCConfigurator(AmitConfiguration conf) {
		configuration = conf;
	}
	
	public AmitConfiguration getConfiguration() {
		return configuration;
	}

	public boolean preInitialize() {
		msgr = new JDBCMessenger();
		return initializeQueues();
	}
	private boolean initializeQueues() {
		msgr.addQueue("OutputAdapterQueue");
		msgr.addQueue("ActionManagerQueue");
		return true;
	}	
	
	public IMessenger getMessenger() {
		return msgr;
	}
	
		/**
	 * This method initializes the main database, the common utilities, the situation
	 * manager, the dispatcher, the action manager, the parser manager and the
	 * definition manager.
	 */
	public boolean initializeAmitComponents(BufferedWriter output, IAmitLogger progLogger, 
			IAmitLogger dataLogger, IErrorHandler errorHandler, String amitNodeId, Eep eep ) {
		boolean success = true;
		// The writer and logger are stored before the database step because initializeMainDB and
		// initializeDefinitionManager report their errors through them.
		bwOutput = output;
		programLogger = progLogger;
		success = initializeMainDB();
		if (!success)
			return success;
		// The common utilities receive the main database connection factory, so initializeMainDB
		// must have succeeded before this point.
		commonUtils = new JDBC2CommonUtils(msgr, errorHandler, programLogger, dataLogger, configuration.getSmConfigMap(), amitNodeId, mainDBConnectionFactory);
		// Links the messenger back to the utilities that were just built with it.
		msgr.setCommonUtils(commonUtils);
		// When the utilities carry a monitor, the monitoring variants of the situation manager and
		// detector are used; the same test later wraps the definition manager.
		if (commonUtils.getMonitor() != null) {
			sitMgr = new SituationManagerMonitor(commonUtils);
			detector = new DetectorMonitor(sitMgr, commonUtils);
		} else {
			sitMgr = new CommonSituationManager(commonUtils);
			detector = new Detector(sitMgr, commonUtils);
		}
		inDisp = new InputDispatcher(programLogger, errorHandler, detector,
				commonUtils, msgr, configuration.getInDispatcherConfigMap());
		// The utilities keep the unwrapped dispatcher, while outside callers receive it only
		// through transProxy.
		commonUtils.setBareDispatcher(inDisp);
		actMgr = new ActionManager(commonUtils, errorHandler,
				programLogger, msgr);
		parserMgr = new StandAloneParserManager(programLogger, errorHandler, eep);
		
		success = initializeDefinitionManager();
		return success;
	}


	private boolean initializeDefinitionManager() {
		boolean result = true;

		//takes definitions from DB:
		
		UpdateSynchronizer updateSync = new UpdateSynchronizer();
		try {
			// If this constructor throws, the method returns false without calling printError, and
			// transProxy stays null.
			defMgr = new JDBCDefinitionManager(updateSync, sitMgr, commonUtils,	parserMgr, actMgr);
			if (commonUtils.getMonitor() != null)
				defMgr = new StandAloneDefinitionManagerMonitor(defMgr, commonUtils);
			transProxy = new TransactionProxy(mainDBConnectionFactory, inDisp, defMgr);
			
		} catch (ProcessingException e1) {
			result = false;
			return result;
		}
		try {
			// Loads the internal definition set against the definitions schema through the proxy;
			// the boolean it returns becomes this method's result.
			result = transProxy.parseInternalSet(
					AmitUtils.getAmitInternalSet(), AmitUtils.getAmitDefinitionsSchema());

		} catch (ProcessingException e) {
			// Only a ParseException carries an error list; for any other ProcessingException the
			// message ends in a bare space, as in "Error in pre-parsing the XML schema ".
			String errors ="";
			if(e instanceof ParseException){
				errors = ((ParseException)e).getErrors().toString(); 
			}
            InitError.printError(bwOutput, programLogger, e,
                    InitError.XML_SCHEMA_PREPARSING_ERROR.toString() + " " + errors);
			return false;
		}
		return result;
	}

	
	/**
	 * Creates the connection factory for the main database configured in the database map
	 * @return false if no main database is configured or the connection factory could not be created
	 */
	private boolean initializeMainDB() {
		HashMap dbMap = configuration.getDbConfigMap();
		// A configuration without a mainDB entry fails here with no message; the map is raw, so a
		// value under mainDB that is not a Database fails the cast with ClassCastException.
		if (!dbMap.containsKey("mainDB"))
			return false;
		Database db = (Database)dbMap.get("mainDB"); 
		try {
			mainDBConnectionFactory = new ConnectionFactory(
					db.getDriverName(), db.getUrl(),
					db.getUserName(), db.getPassword(), 5, 1);
		} catch (SQLException e) {
            InitError.printError(bwOutput, programLogger, null, InitError.DATABASE_CONSTRUCTION_ERROR.toString());
			return false;
		}
		return true;
	}

	public ActionManager getActionManager() {
		return actMgr;
	}

	public IStandAloneCommonUtils getCommonUtils() {
		return commonUtils;
	}
	/**
	 * Returns transProxy, which is null until the definition manager step has succeeded.
	 */
	public IStandAloneDefinitionManager getDefinitionManager() {
		return transProxy;
	}
	
	public IDispatcher getInputDispatcher() {
		return transProxy;
	}

	public ConnectionFactory getConnectionFactory(){
		return mainDBConnectionFactory;
	}
	
}
