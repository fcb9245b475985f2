package com.ibm.amit.definitionManager;

import com.ibm.amit.actionManager.IActionManager;
import com.ibm.amit.metadata.situationManager.SitMgrMetaData;
import com.ibm.amit.parserManager.IParserManager;
import com.ibm.amit.parserManager.IParserManagerReply;
import com.ibm.amit.situationManager.ICommonSituationManager;
import com.ibm.amit.situationManager.ICommonUtils;
import com.ibm.amit.situationManager.MemoryCommonUtils;

import java.util.LinkedList;

/**
 * A version of AbstractDefinitionManager which maintains the parserManager reply in memory.  This implementation
 * is used when an AMIT module does not support persistence between stateless sessions. 
 *
 */
public class MemDefinitionManager extends AbstractStandAloneDefinitionManager
	implements IStandAloneDefinitionManager
{
	/**
	 * Cached copy of the lastReply created by IParserManager.
	 */
	private IParserManagerReply lastReply = null;
	
	/**
	 * Constructs a MemDefnintionManager using the provided arguments
	 * @param updateSynchronizer
	 * @param situationManager
	 * @param commonUtils
	 * @param parserManager
	 * @param actionManager
	 */
	public MemDefinitionManager(IUpdateSynchronizer updateSynchronizer,
			ICommonSituationManager situationManager,
			ICommonUtils commonUtils,
			IParserManager parserManager, 
			IActionManager actionManager)
	{
		super( updateSynchronizer,
				situationManager,
				commonUtils,		
				parserManager,
				actionManager);	
	}
	
	/**
	 * Retrieve the stored IParserManagerReply
	 */
	protected IParserManagerReply getLastReply()
	{
		// Null until the first successful store. While it is null, parseInternalSet parses the
		// internal set.
		return lastReply;
	}

	/**
	 * Store the provided IParserManagerReply.
	 * @param reply the provided parserManager reply to be stored.
	 */
	protected void setLastReply(IParserManagerReply reply)
	{
		// The reply must be non-null and commonUtils must be a MemoryCommonUtils, or this throws.
		// Removed situations are listed before modified ones. When called from the update methods,
		// this runs before endUpdateProcess and before event processing resumes.
		lastReply = reply;
		// The removed and modified situations are collected here and sent to the long LS writer,
		// because by the time the sitMgrMetadata reaches that thread it already contains
		// the new situations, so they would no longer be marked as modified/removed.
		SitMgrMetaData metadata = (SitMgrMetaData)reply.getSitMgrMetadata();
		LinkedList closedSituations = new LinkedList();
		closedSituations.addAll(metadata.getRemovedSituations());
		closedSituations.addAll(metadata.getModifiedSituations());
		((MemoryCommonUtils)commonUtils).sendCloseSituationsToLongLSWriter(closedSituations);
		
		
	}
	
	/**
	 * Since there is no persistence storage for this version of DefinitionManager, there is never any
	 * definitions to recover.
	 */
	public boolean isDefinitionsRecovered()
	{
		// Always false, because the stored reply does not outlive this object.
		return false;
	}

}
