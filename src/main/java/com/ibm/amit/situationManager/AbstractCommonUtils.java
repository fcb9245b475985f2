package com.ibm.amit.situationManager;

import com.ibm.amit.dispatcher.IDispatcher;
import com.ibm.amit.errorHandler.IAmitLogger;
import com.ibm.amit.errorHandler.IErrorHandler;
import com.ibm.amit.exceptions.ProcessingException;
import com.ibm.amit.exceptions.RecoverableProcessingException;
import com.ibm.amit.messenger.IMessenger;
import com.ibm.amit.messenger.Message;
import com.ibm.amit.metadata.actionManager.IActionManagerMetadata;
import com.ibm.amit.metadata.dispatcher.DispatcherData;
import com.ibm.amit.metadata.situationManager.ISitMgrMetaData;
import com.ibm.amit.situationManager.monitoring.IMonitor;
import com.ibm.amit.situationManager.monitoring.StandAloneMonitor;
import com.ibm.amit.situationManager.runtimeData.IRuntimeData;
import com.ibm.amit.situationManager.runtimeData.scheduler.ISchedulerFactory;
import com.ibm.amit.utils.IUniqueIDGenerator;
import com.ibm.eep.exceptions.EEPDBException;
import com.ibm.eep.util.EepUtil;
import com.ibm.eep.util.IEEPDatabaseInfo;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * The AbstractCommonUtils is the base implementation of IStandAloneCommonUtils
 * interface.
 * 
 */
public abstract class AbstractCommonUtils implements IStandAloneCommonUtils {
	// External Refrences

	protected IMessenger messenger;

	protected IErrorHandler errorHandler;

	protected IAmitLogger programLogger;

	protected IAmitLogger dataLogger;

	protected HashMap configParams;

	// Configuration parameters
	protected boolean useOutputData;
	protected StandAloneMonitor monitor = null;
	protected int cyclesNum;
	protected ISitMgrMetaData sitMgrMetaData = null;
	protected String amitNodeID;
	protected DispatcherData dispatcherData;
	protected IActionManagerMetadata actionMgrMetaData;
	protected IDispatcher inputDispatcher = null;
	protected ReadWriteLock metadataReadWriteLock = new ReadWriteLock();

	/**
	 * Constructor.
	 * 
	 * @param messenger
	 *            messenger to be used to send output messages.
	 * @param errorHandler
	 *            errors handler.
	 * @param programLogger
	 *            logger to be used in case of errors
	 * @param dataLogger
	 *            logger to be used for logging monitoring info.
	 * @param configParams
	 *            config params
	 * @param amitNodeID
	 *            the id of this node
	 */
	public AbstractCommonUtils(IMessenger messenger,
			IErrorHandler errorHandler, IAmitLogger programLogger,
			IAmitLogger dataLogger, HashMap configParams,
			String amitNodeID) {
		this.messenger = messenger;
		this.errorHandler = errorHandler;
		this.programLogger = programLogger;
		this.configParams = configParams;
		this.dataLogger = dataLogger;
		this.amitNodeID = amitNodeID;
		initializeFromConfig();
	}

	/**
	 * Get configuration information from the passed configParams map.
	 */
	private void initializeFromConfig() {
		// Throws NullPointerException if "useOutput" or "cycles" is absent from the map, and
		// ClassCastException if either is not a Boolean or Integer. This runs from the
		// constructor, before any subclass constructor body, so subclass fields are still unset
		// here.
		useOutputData = ((Boolean) configParams.get("useOutput")).booleanValue();
		if (useOutputData) {
			// The monitor only exists when output is enabled, so getMonitor() returns null
			// otherwise.
			monitor = new StandAloneMonitor(this);
		}
		cyclesNum = ((Integer) configParams.get("cycles")).intValue();
	}

	/**
	 * returns the monitor object.
	 * 
	 * @see com.ibm.amit.situationManager.ICommonUtils#getMonitor()
	 */
	public IMonitor getMonitor() {
		return monitor;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.amit.situationManager.ICommonUtils#getNumberOfCycles()
	 */
	public int getNumberOfCycles() {
		return cyclesNum;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.amit.situationManager.ICommonUtils#getUseUncertainty()
	 */
	public boolean getUseUncertainty() {
		// Uncertainty is never used by this implementation.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.amit.situationManager.ICommonUtils#getRuntimeData()
	 */
	public abstract IRuntimeData getRuntimeData();

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.amit.situationManager.ICommonUtils#getMetaData()
	 */
	public ISitMgrMetaData getMetaData() {
		return sitMgrMetaData;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.amit.situationManager.ICommonUtils#getUniqueIDGenerator()
	 */
	public IUniqueIDGenerator getUniqueIDGenerator() {
		return idGenerator;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.amit.situationManager.ICommonUtils#reportErrorMessage(java.
	 * lang. String)
	 */
	public void reportErrorMessage(String errMsgDesc) {
		errorHandler.handleError(errMsgDesc);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.amit.situationManager.ICommonUtils#reportCyclesMessage(java.lang
	 * .String)
	 */
	public void reportCyclesMessage(String errMsgDesc)
			throws ProcessingException {
		Message msg = new Message(15,
				"SituationManager", "OutputAdapterQueue", errMsgDesc);
		messenger.sendMessage(msg);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.amit.situationManager.ICommonUtils#reportSituationAbortedMessage
	 * (java.lang.String)
	 */
	public void reportSituationAbortedMessage(String errMsgDesc)
			throws ProcessingException {
		Message msg = new Message(
				25,
				"SituationManager", "OutputAdapterQueue", errMsgDesc);
		messenger.sendMessage(msg);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.amit.situationManager.ICommonUtils#reportInformationMessage(java
	 * .lang. String)
	 */
	public void reportInformationMessage(String infoMsgDesc)
			throws ProcessingException {
		Message msg = new Message(
				13,
				"SituationManager", "OutputAdapterQueue", infoMsgDesc);
		messenger.sendMessage(msg);
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.amit.situationManager.ICommonUtils#getSchedulerFactory()
	 */
	public abstract ISchedulerFactory getSchedulerFactory();

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.amit.situationManager.ICommonUtils#getDataLogger()
	 */
	public IAmitLogger getDataLogger() {
		return dataLogger;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.amit.situationManager.ICommonUtils#getProgramLogger()
	 */
	public IAmitLogger getProgramLogger() {
		return programLogger;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.amit.situationManager.ICommonUtils#getAmitNodeId()
	 */
	public String getAmitNodeId() {
		return amitNodeID;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.amit.situationManager.ICommonUtils#getErrorHandler()
	 */
	public IErrorHandler getErrorHandler() {
		return errorHandler;
	}

	/*
	 * UniqueIDGenerator for generating ids for lifespans.
	 */
	protected UniqueIDGenerator idGenerator = new UniqueIDGenerator();

	/**
	 * UniqueIDGenerator class, a wrapper class for the generateUniqeID function,
	 * generates a new ID. Ensures that the ID is unique.
	 * 
	 */
	private class UniqueIDGenerator implements IUniqueIDGenerator {
		private long counter = 0;

		/**
		 * Ids start at 1 and rise by one per call within this instance, for example 1, 2, 3. The
		 * counter is held only in memory.
		 */
		public synchronized long generateUniqeID() {
			counter++;
			return counter;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.amit.situationManager.ICommonUtils#generateUniqueId()
	 */
	public synchronized long generateUniqueId() {
		return idGenerator.generateUniqeID();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.amit.situationManager.ICommonUtils#processOutputData(java
	 * .lang.
	 * Object)
	 */
	public void processOutputData(Object out) {
		// do nothing.
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.amit.situationManager.ICommonUtils#getStartupTime()
	 */
	public long getStartupTime() {
		// No startup time is tracked here; always 0.
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.amit.situationManager.ICommonUtils#getConnection()
	 */
	public abstract Connection getConnection() throws SQLException;

	public void pauseEventProcessing() {
		// Blocks until every event started with startEvent or startActionEvent has ended. New
		// events then wait until resumeEventProcessing is called, so the two calls must always be
		// paired.
		metadataReadWriteLock.getWriteLock();
	}

	public void resumeEventProcessing() {
		metadataReadWriteLock.releaseWriteLock();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.amit.situationManager.ICommonUtils#setDispData(com.ibm.amit
	 * .metadata.dispatcher.DispatcherData)
	 */
	public void setDispData(DispatcherData dispatcherData) {
		this.dispatcherData = dispatcherData;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.amit.situationManager.ICommonUtils#getDispData()
	 */
	public DispatcherData getDispData() {
		return dispatcherData;
	}

	public void setMetaData(ISitMgrMetaData sitMgrMetadata) {
		this.sitMgrMetaData = sitMgrMetadata;
		if (monitor != null) {
			// Keeps the monitor on the same metadata as this object when output is enabled.
			monitor.setMetadata(sitMgrMetadata);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.amit.situationManager.ICommonUtils#setActionManagerMetadata
	 * (com.ibm.amit.metadata.actionManager.IActionManagerMetadata)
	 */
	public void setActionManagerMetadata(IActionManagerMetadata metadata) {
		this.actionMgrMetaData = metadata;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.amit.situationManager.ICommonUtils#getActionManagerMetadata
	 * ()
	 */
	public IActionManagerMetadata getActionManagerMetadata() {
		return actionMgrMetaData;
	}

	/**
	 * Waits while a metadata update is pending or running; every call needs a matching endEvent.
	 */
	public void startEvent() {
		metadataReadWriteLock.getReadLock();
	}

	public void endEvent() {
		metadataReadWriteLock.releaseReadLock();
	}

	/**
	 * count must equal the count given to the matching startActionEvent, or the read total is left
	 * off balance.
	 */
	public void endActionEvent(int count) {
		metadataReadWriteLock.releaseReadLock(count);
	}

	/**
	 * Takes <code>count</code> read locks on the metadata.
	 * 
	 * This method blocks until a pending metadata update is complete.
	 */
	public void startActionEvent(int count) {
		metadataReadWriteLock.getReadLock(count);
	}

	/**
	 * @param info
	 *            the new connection definition
	 * @param isDefaultDB
	 *            whether this is the default database
	 */
	public void addOrUpdateDatabaseDef(IEEPDatabaseInfo info,
			boolean isDefaultDB) throws ProcessingException {
		try {
			EepUtil.getUserDBSConnectionPool().addOrUpdateDatabaseDef(
					info, isDefaultDB);
		} catch (EEPDBException e) {
			// Database definition failures are reported as recoverable, so callers can go on after
			// a bad definition.
			throw new RecoverableProcessingException(e);
		}
	}

	/**
	 * @param dbInfo
	 *            the db config
	 */
	public void removeDatabaseDef(IEEPDatabaseInfo dbInfo)
			throws ProcessingException {
		try {
			EepUtil.getUserDBSConnectionPool()
					.removeDatabaseDef(dbInfo);
		} catch (EEPDBException e) {
			throw new RecoverableProcessingException(e);
		}
	}

	/**
	 * start the processing of events.
	 */
	public abstract boolean start();

	/**
	 * Stop the processing of events.
	 */
	public abstract boolean stop();

	public void setInputDispatcher(IDispatcher inDisp) {
		inputDispatcher = inDisp;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.amit.situationManager.ICommonUtils#sendOutputMessage
	 * (com.ibm.amit
	 * .messenger.Message)
	 */
	public abstract void sendOutputMessage(Message msg)
			throws ProcessingException;

	/**
	 * 
	 * Simple read/write lock; new readers wait while a writer is pending.
	 *  
	 */
	private static class ReadWriteLock {
		private int read = 0;

		private int write = 0;

		private boolean writing = false;

		public void getReadLock() {
			synchronized (this) {
				while (write > 0) {
					try {
						// An interrupt is printed and the loop keeps waiting, so interrupting a
						// blocked thread never makes it give up the lock request.
						wait();
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}
				}
				read++;
			}
		}

		public void getReadLock(int count) {
			synchronized (this) {
				while (write > 0) {
					try {
						wait();
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}
				}
				// All count read locks are taken at once, so they must be returned with
				// releaseReadLock(count) or count single releases.
				read += count;
			}
		}

		public void releaseReadLock() {
			synchronized (this) {
				// No ownership check is made; an unmatched release drives read negative, and
				// writers then pass the read > 0 test while real readers still hold the lock.
				read--;
				notifyAll();
			}
		}

		public void releaseReadLock(int count) {
			synchronized (this) {
				read -= count;
				notifyAll();
			}
		}

		public void getWriteLock() {
			synchronized (this) {
				// Counting the pending writer before waiting is what blocks new readers in
				// getReadLock, so a steady stream of events cannot starve a metadata update.
				write++;
				// The writing flag keeps a second writer out while one holds the lock, even though
				// both have already incremented write.
				while ((read > 0) || (writing == true)) {
					try {
						wait();
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}
				}
				writing = true;
			}
		}

		public void releaseWriteLock() {
			synchronized (this) {
				write--;
				writing = false;
				notifyAll();
			}
		}
	}
}
