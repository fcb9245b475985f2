/*
 * Builds the components of a setup that keeps its data in memory, in the same order as
 * JDBCConfigurator, and hands them out through getters. preInitialize creates a Messenger with
 * three queues, including one for long-lifespan writes. initializeAmitComponents then opens a
 * long-lifespans database if one is configured and builds MemoryCommonUtils, the situation manager
 * and the detector, using the monitoring variants when a monitor exists. It goes on to build a
 * MemoryDispatcher, the action manager, the parser manager and the definition manager, and loads
 * the internal definition set. The getters return the components directly, with no transaction
 * wrapper.
 */
package com.ibm.amit.initializer;

import com.ibm.amit.actionManager.ActionManager;
import com.ibm.amit.db.ConnectionFactory;
import com.ibm.amit.definitionManager.IStandAloneDefinitionManager;
import com.ibm.amit.definitionManager.MemDefinitionManager;
import com.ibm.amit.definitionManager.UpdateSynchronizer;
import com.ibm.amit.dispatcher.IDispatcher;
import com.ibm.amit.dispatcher.InputDispatcher;
import com.ibm.amit.dispatcher.MemoryDispatcher;
import com.ibm.amit.errorHandler.IAmitLogger;
import com.ibm.amit.errorHandler.IErrorHandler;
import com.ibm.amit.exceptions.ParseException;
import com.ibm.amit.exceptions.ProcessingException;
import com.ibm.amit.messenger.IMessenger;
import com.ibm.amit.messenger.Messenger;
import com.ibm.amit.metadata.situationManager.Database;
import com.ibm.amit.parserManager.StandAloneParserManager;
import com.ibm.amit.situationManager.CommonSituationManager;
import com.ibm.amit.situationManager.IStandAloneCommonUtils;
import com.ibm.amit.situationManager.MemoryCommonUtils;
import com.ibm.amit.situationManager.detector.Detector;
import com.ibm.amit.situationManager.monitoring.DetectorMonitor;
import com.ibm.amit.situationManager.monitoring.SituationManagerMonitor;
import com.ibm.amit.situationManager.monitoring.StandAloneDefinitionManagerMonitor;
import com.ibm.amit.utils.AmitUtils;
import com.ibm.eep.Eep;

import java.io.BufferedWriter;
import java.sql.SQLException;
import java.util.HashMap;

/** 
 *This class responsible for setting Amit to work in a stand-alone mode
 *with all data kept in the memory.
 */
public class MemoryConfigurator implements IConfigurator {

	private Messenger msgr;
	/**
	 * Stays null when the database map has no longLSDB entry; in that case null is what
	 * MemoryCommonUtils receives and what getConnectionFactory returns.
	 */
	private ConnectionFactory longLSConnectionFactory = null;
	private IStandAloneDefinitionManager defMgr = null;
	private StandAloneParserManager parserMgr = null;
	private ActionManager actMgr = null;
	private InputDispatcher inDisp = null;
	private CommonSituationManager sitMgr = null;
	private Detector detector = null;
	private MemoryCommonUtils commonUtils = null;
	private AmitConfiguration configuration;
	private BufferedWriter bwOutput;
	private IAmitLogger programLogger;
	
	public MemoryConfigurator(AmitConfiguration config) {
		configuration = config;
	}
	/**
	 * Leaves configuration null, so setConfiguration must be called before
	 * initializeAmitComponents, which reads the database, situation manager and dispatcher maps
	 * from it.
	 */
	public MemoryConfigurator(){
	}

	public AmitConfiguration getConfiguration() {
		return configuration;
	}

	public boolean preInitialize() {
		msgr = new Messenger();
		return initializeQueues();
	}
	private boolean initializeQueues() {
		msgr.addQueue("OutputAdapterQueue");
		msgr.addQueue("ActionManagerQueue");
		// A third queue beyond the two of the JDBC setup; initializeQueues always returns true, so
		// preInitialize cannot fail here.
		msgr.addQueue("LongLSWriterQueue");
		return true;
	}	
	
	public IMessenger getMessenger() {
		return msgr;
	}
	
		/**
	 * This method initializes the long lifespans database, the common utilities, the
	 * situation manager, the dispatcher, the action manager, the parser manager and
	 * the definition manager.
	 */
	public boolean initializeAmitComponents(BufferedWriter output, IAmitLogger progLogger, 
			IAmitLogger dataLogger, IErrorHandler errorHandler, String amitNodeId, Eep eep ) {
		boolean success = true;
		bwOutput = output;
		programLogger = progLogger;
		// Unlike the main database step of the JDBC setup, this succeeds when no long-lifespans
		// database is configured and fails only when its connection factory cannot be built.
		success = initializeLongLifespansDB();
		if (!success)
			return success;

		commonUtils = new MemoryCommonUtils(msgr, errorHandler, programLogger,
				dataLogger, configuration.getSmConfigMap(), amitNodeId,
				longLSConnectionFactory);

		// The detector is built on whichever situation manager this check picks, so both are
		// either monitoring variants or plain ones.
		if (commonUtils.getMonitor() != null) {
			sitMgr = new SituationManagerMonitor(commonUtils);
			detector = new DetectorMonitor(sitMgr, commonUtils);
		} else {
			sitMgr = new CommonSituationManager(commonUtils);
			detector = new Detector(sitMgr, commonUtils);
		}
		// The field is typed InputDispatcher but holds a MemoryDispatcher; unlike the JDBC setup,
		// no bare dispatcher is registered with the utilities.
		inDisp = new MemoryDispatcher(programLogger, errorHandler, detector,
				commonUtils,msgr, configuration.getInDispatcherConfigMap());
		actMgr = new ActionManager(commonUtils,
				errorHandler, programLogger, msgr);
		parserMgr = new StandAloneParserManager(programLogger, errorHandler, eep);
		
		success = initializeDefinitionManager();
		return success;
	}


	private boolean initializeDefinitionManager() {
		boolean result = true;
		UpdateSynchronizer updateSync = new UpdateSynchronizer();
		// This construction sits outside the try block, so only the parse below can end in a false
		// result with an error message.
		defMgr = new MemDefinitionManager(updateSync, sitMgr, commonUtils,	parserMgr, actMgr);
		if (commonUtils.getMonitor() != null)
			defMgr = new StandAloneDefinitionManagerMonitor(defMgr, commonUtils);
		
		try {
			// Parses directly on the definition manager, which may be the monitoring wrapper; a
			// false return is passed on without a message.
			result = defMgr.parseInternalSet(
					AmitUtils.getAmitInternalSet(), AmitUtils.getAmitDefinitionsSchema());

		} catch (ProcessingException e) {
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
	 * Creates the connection factory for the long lifespans database, if one is
	 * configured in the database map.
	 * @return false only if the connection factory could not be created
	 */
	private boolean initializeLongLifespansDB() {
		HashMap dbMap = configuration.getDbConfigMap();
		// A missing entry is not an error: the method returns true and the factory stays null.
		if (!dbMap.containsKey("longLSDB"))
			return true;
		Database db = (Database) dbMap.get("longLSDB");
		try {
			longLSConnectionFactory = new ConnectionFactory(db
					.getDriverName(), db.getUrl(), db.getUserName(), db
					.getPassword(),5 , 1);
		} catch (SQLException e) {
			// Reported without the SQLException attached, so only the fixed text plus the suffix "
			// (long lifespans DB)" is logged and written.
			InitError.printError(
			                bwOutput,
			                programLogger,
			                null,
							InitError.DATABASE_CONSTRUCTION_ERROR.toString() + " (long lifespans DB)");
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
	 * May return the monitoring wrapper rather than the MemDefinitionManager itself, and returns
	 * null before initializeAmitComponents has reached the definition manager step.
	 */
	public IStandAloneDefinitionManager getDefinitionManager() {
		return defMgr;
	}
	public IDispatcher getInputDispatcher() {
		return inDisp;
	}

	public ConnectionFactory getConnectionFactory(){
		return longLSConnectionFactory;
	}
	public void setConfiguration(AmitConfiguration amitConfig) {
		configuration = amitConfig;
		
	}
	
}
