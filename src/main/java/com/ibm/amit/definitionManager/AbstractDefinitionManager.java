package com.ibm.amit.definitionManager;

import com.ibm.amit.actionManager.IActionManager;
import com.ibm.amit.exceptions.ParseException;
import com.ibm.amit.exceptions.ProcessingException;
import com.ibm.amit.metadata.situationManager.Database;
import com.ibm.amit.metadata.situationManager.ISitMgrMetaData;
import com.ibm.amit.metadata.situationManager.ISituation;
import com.ibm.amit.metadata.situationManager.SitMgrMetaData;
import com.ibm.amit.parserManager.IParserManager;
import com.ibm.amit.parserManager.IParserManagerReply;
import com.ibm.amit.situationManager.ICommonSituationManager;
import com.ibm.amit.situationManager.ICommonUtils;
import com.ibm.amit.situationManager.api.ErrorMessage;
import com.ibm.eep.util.IEEPDatabaseInfo;

import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * An implementation of the IDefinitionManager interface.  This class is responsible for maintaining the
 * metadata of the AMIT module and updating it if necessary.  Metadata will be updated whenever a new 
 * definition set is loaded (through internal or external channels).
 */
public abstract class AbstractDefinitionManager implements IDefinitionManager
{

	/**
	 * Guards updates of the metadata and of the stored parser manager reply.
	 */
	protected IUpdateSynchronizer updateSynchronizer = null;
	
	/**
	 * The situationManager component for this AMIT module.
	 */
	private ICommonSituationManager situationManager = null;

	/**
	 * The parserManager component for this AMIT module.
	 */	
	private IParserManager parserManager = null;

	/**
	 * The actionManager component for this AMIT module.  May be null.
	 */
	protected IActionManager actionManager = null;
	
	/**
	 * The commonUtils component for this AMIT module.
	 */
	protected ICommonUtils commonUtils = null;
	
	/**
	 * Constructs the AbstractDefintionManager using the arguments provided.
	 * 
	 * @param updateSynchronizer
	 * @param situationManager
	 * @param commonUtils
	 * @param parserManager
	 * @param actionManager
	 */
	public AbstractDefinitionManager(	IUpdateSynchronizer updateSynchronizer,
			ICommonSituationManager situationManager,
			ICommonUtils commonUtils,
			IParserManager parserManager,  
			IActionManager actionManager)
	{
		this.updateSynchronizer = updateSynchronizer;
		this.situationManager = situationManager;
		this.commonUtils = commonUtils;
		this.parserManager = parserManager;
		this.actionManager = actionManager;
	}

	/* (non-Javadoc)
	 * @see com.ibm.amit.definitionManager.IDefinitionManager#updateMetadata(java.io.InputStream, int)
	 */
	public Collection updateMetadata(InputStream definitions, int mode) 
	throws ProcessingException
	{
		//Inform commonUtils to pause event processing while making metadata updates
		commonUtils.getProgramLogger().log(2, this, "updateMetadata", "Handling update definitions request");
		// Event processing is paused before the update lock is taken. It is resumed only in the
		// innermost finally, so events never run against half-applied metadata.
		commonUtils.pauseEventProcessing();
		
		//Resource protection for updating the reply returned by IParserManager
		boolean master =updateSynchronizer.startUpdateProcess();
		
		//The reply returned by IParserManager
		IParserManagerReply r = null;
		
		//Indicates whether a ProcessingException was thrown from the try block
		boolean exception = false;
		
		//Messages returned by IParserManager
		Collection parsingMessages = null;
		
		// The last stored reply is passed to the parser together with the new definitions. It is
		// null if nothing has been stored yet.
		try
		{
			//Retrieve the last parser manager reply.  This may not be the latest one
			r = getLastReply();
			
			//Invoke parser with new definitions
			r = parserManager.parseDefSet(definitions, mode, r);
			
			//Update metadatas and restart normal operation if parsing succeeded.
			if (r.getSuccess())
			{
				// Only the master closes and restarts situations. The master is the caller for
				// which startUpdateProcess returned true. Every caller applies the new metadata.
				updateModulesMetadata(r, master);
				commonUtils.getProgramLogger().log(2, this, "updateMetadata", "Parsing Succeeded");
				parsingMessages = r.getParsingMessages();
			}
			else
			{
				commonUtils.getProgramLogger().log(2, this, "updateMetadata", "Parsing Failed");
				throw new ParseException(r.getParsingMessages());
			}
		}
		catch( ProcessingException pe)
		{
			// Marks the failure so the finally block does not store the reply.
			exception = true;
			throw pe;
		}
		//Update IParserManagerReply only after metadata updated and only for
		//the master copy
		finally
		{
			// Finalizing publishes the new metadata. The reply is then stored while the update
			// lock is still held.
			updateSynchronizer.finalizeUpdateProcess();
			try
			{
				if (!exception & master)
				{
					setLastReply(r);
				}
			}
			finally
			{
				// This finally is nested so the lock is released and events resume even if
				// setLastReply throws.
				updateSynchronizer.endUpdateProcess();
				commonUtils.resumeEventProcessing();
			}
		}
		return parsingMessages;
		
	}

	/**
	 * Applies the metadata of the given parser manager reply to the modules of this AMIT module.
	 * Situations are only closed and restarted when isMaster is true.
	 */
	protected void updateModulesMetadata(IParserManagerReply r, boolean isMaster) throws ProcessingException
	{
		SitMgrMetaData sitMgrMetadata;
		sitMgrMetadata = (SitMgrMetaData) r.getSitMgrMetadata();
		
		//Close removed and modified situations
		if(isMaster)
		{
			// This must run before commonUtils.setMetaData, because isNewSituation checks the
			// current metadata. After the swap, removed situations would count as new and would
			// not be terminated.
			closeModifiedSituations(sitMgrMetadata.getRemovedSituations());
			closeModifiedSituations(sitMgrMetadata.getModifiedSituations());
		}
		
		commonUtils.setDispData(r.getDispatcherData());
		commonUtils.setMetaData(sitMgrMetadata);
		commonUtils.setActionManagerMetadata(r.getActionManagerMetadata());
		
		if(isMaster)
		{
			// This runs after setMetaData because startSituations looks situations up in the new
			// metadata. Removed situations are not restarted.
			startSituations(sitMgrMetadata.getModifiedSituations());
		}
		
		if(actionManager!=null) 
			actionManager.metadataUpdated();
		
		// Database definitions are updated last, after situations are restarted and the action
		// manager is told.
		updateEEPUserDBs(sitMgrMetadata);
	}
	
	/**
	 * Removes databases dropped from the definitions and adds or updates the changed ones. Removal
	 * needs only the name, so a Database holding just the name is built. A modified database is
	 * flagged as default when its name equals getDefaultDBName(); a null default flags none.
	 */
	protected void updateEEPUserDBs(SitMgrMetaData sitMgrMetadata) throws ProcessingException
	{
		String dbName;
		IEEPDatabaseInfo dbInfo;
		String defaultDBName = sitMgrMetadata.getDefaultDBName();
		
		Iterator iter = sitMgrMetadata.getRemovedDBs().iterator();
		while(iter.hasNext())
		{
			dbName = (String)iter.next();
			dbInfo = new Database(null,dbName,null,null,null,null);
			commonUtils.removeDatabaseDef(dbInfo);
		}
		iter = sitMgrMetadata.getModifiedDBs().iterator();
		while(iter.hasNext())
		{
			dbName = (String)iter.next();
			dbInfo = (IEEPDatabaseInfo)sitMgrMetadata.getDB(dbName);
			commonUtils.addOrUpdateDatabaseDef(dbInfo,dbName.equals(defaultDBName));
		}
	}
	
	/**
	 * Initializes each listed situation from the current metadata. It is then initiated if marked
	 * for startup, and its timed initiators are set up if it has any.
	 */
	private void startSituations(List list) throws ProcessingException
	{
		Iterator iter = list.iterator();
		while(iter.hasNext())
		{
			ISituation situation = null;
			String modifiedSituationDesc = (String) iter.next();

			situation = commonUtils.getMetaData().getSituation(modifiedSituationDesc);
			situationManager.initializeSituation(situation.getDesc(), situation.getInitialActivation());
			
			if(situation.getStartup()) situationManager.initiateSituation(situation);
			if(situation.hasTimedInitiators()) 
				situationManager.initializeSituationTimedInitiators(situation);
		}
	}
	
	/**
	 * Terminates each listed situation that exists in the current metadata, logging an
	 * abnormal-termination message first. Situations unknown to that metadata are skipped.
	 */
	private void closeModifiedSituations(List list) throws ProcessingException
	{
		Iterator itr = list.iterator();
		while(itr.hasNext())
		{
			String modifiedSituationDesc = (String) itr.next();
			if(isNewSituation(modifiedSituationDesc)) continue;
			
			String abortErrorMsgStr = ErrorMessage.SITUATION_TERMINATED_ABNORMALY_ERROR(modifiedSituationDesc); 
			// write message to message log
			commonUtils.reportSituationAbortedMessage(abortErrorMsgStr);
			situationManager.terminateSituation(modifiedSituationDesc);
		}
	}
	
	private boolean isNewSituation(String modifiedSituationDesc)
	{
		ISitMgrMetaData oldMetadata = commonUtils.getMetaData();
		// No metadata yet means nothing is running, so every situation counts as new and none is
		// terminated.
		if( oldMetadata == null ) return true;
		else return !oldMetadata.hasSituation(modifiedSituationDesc);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.amit.definitionManager.IDefinitionManager#parseInternalSet(java.io.InputStream, java.io.InputStream)
	 */
	public boolean parseInternalSet(InputStream internalSet, InputStream schema) 
	throws ProcessingException
	{
		// If a reply is already stored, recovered or from an earlier load, the internal set is not
		// parsed again. Only the schema is pre-parsed.
		IParserManagerReply r = getLastReply();
		if( r == null )
		{
			r = parserManager.parseInternalSet(internalSet, schema);
			if(r.getSuccess()) 
			{
				// With isMaster false, no situations are closed or started here. The reply is
				// stored without going through the update synchronizer.
				updateModulesMetadata(r,false);
				setLastReply(r);
				return true;
			}
			else
			{
				commonUtils.getProgramLogger().log(2, this, "updateMetadata", "InternalSet Parsing Failed");
				throw new ParseException(r.getParsingMessages());
			}
		}
		else
		{
			parserManager.preParseSchema(schema);
			return true;
		}
		
	}
	
	
	/**
	 * Must return null when no reply has been stored; parseInternalSet relies on this.
	 */
	protected abstract IParserManagerReply getLastReply() throws ProcessingException;
	protected abstract void setLastReply(IParserManagerReply r) throws ProcessingException;
}
