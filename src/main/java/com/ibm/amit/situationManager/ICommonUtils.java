package com.ibm.amit.situationManager;

import com.ibm.amit.errorHandler.IAmitLogger;
import com.ibm.amit.errorHandler.IErrorHandler;
import com.ibm.amit.exceptions.ProcessingException;
import com.ibm.amit.metadata.actionManager.IActionManagerMetadata;
import com.ibm.amit.metadata.dispatcher.DispatcherData;
import com.ibm.amit.metadata.situationManager.ISitMgrMetaData;
import com.ibm.amit.situationManager.monitoring.IMonitor;
import com.ibm.amit.situationManager.runtimeData.IRuntimeData;
import com.ibm.amit.situationManager.runtimeData.scheduler.ISchedulerFactory;
import com.ibm.amit.utils.IUniqueIDGenerator;
import com.ibm.eep.util.IEEPDatabaseInfo;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Shared services handed to the situation manager and to each lifespan: runtime data, metadata,
 * scheduler, loggers, id generation and database access.
 */
public interface ICommonUtils {

	public int getNumberOfCycles();
	public boolean getUseUncertainty();
	/**
	 * Holds the per-situation clusters that the situation manager adds, reads and removes.
	 */
	public IRuntimeData getRuntimeData();
	public ISitMgrMetaData getMetaData();
	public IUniqueIDGenerator getUniqueIDGenerator();	

	public void reportErrorMessage(String code);
	public void reportCyclesMessage(String code) throws ProcessingException;
	public void reportSituationAbortedMessage(String code) throws ProcessingException;

	public void reportInformationMessage(String code) throws ProcessingException;	
	
	/**
	 * Creates, starts and cancels the timer tasks behind timed initiators and lifespan timers.
	 */
	public ISchedulerFactory getSchedulerFactory();

	public IAmitLogger getDataLogger();

	public IAmitLogger getProgramLogger();

	public String getAmitNodeId();
	
	public IErrorHandler getErrorHandler();

	/**
	 * Source of lifespan ids. Timer notifications locate lifespans by these ids, so they must not
	 * repeat within a cluster.
	 */
	public long generateUniqueId();

	long getStartupTime();

	/**
	 * Checked SQLException is passed straight to the caller.
	 */
	public Connection getConnection() throws SQLException;	

    /**
     * Halt the "execution" of the event processing thread for this AMIT. 
     * Call this method before executing a transaction on the EEP database.
     */
	public void pauseEventProcessing();
	
	/**
	 * Re-enable the event processing thread, after it has been paused.
	 * Call this method after executing a transaction on the EEP database.
	 * 
	 * @see pauseEventProcessing 
	 */
	public void resumeEventProcessing();
	
	public void setDispData(DispatcherData dispData);

	public DispatcherData getDispData();

	public void setMetaData(ISitMgrMetaData iTempMetaData);

	public void setActionManagerMetadata(IActionManagerMetadata metaData);

	public IActionManagerMetadata getActionManagerMetadata();

	/**
	 * increase the number of events in progress and update stats.
	 */
	public void startEvent();

	/**
	 * decrease the number of events in progress and updates stats.
	 */
	public void endEvent();

	public void startActionEvent(int actionId);

	public void endActionEvent(int actionId);

	/**
	 * The method update or add the dataBaseDefinition metdaata to the local memort datastructure that holds all the DB definition.
	 * @param catalogDefinition is the new metadata to add.
	 * @param forceUpdate forces the method to insert the new information insert of ignoring it in case that it already exists.
	 * @throws ProcessingException
	 */
	public void addOrUpdateDatabaseDef(IEEPDatabaseInfo catalogDefinition, boolean forceUpdate) throws ProcessingException;	

	public void removeDatabaseDef(IEEPDatabaseInfo catalogDefinition) throws ProcessingException;
    
    /**
     * Monitoring hook for the situation manager.
     */
    public IMonitor getMonitor();

}
