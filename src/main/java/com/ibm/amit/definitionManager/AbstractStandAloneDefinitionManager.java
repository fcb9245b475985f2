package com.ibm.amit.definitionManager;

import com.ibm.amit.actionManager.IActionManager;
import com.ibm.amit.exceptions.ParseException;
import com.ibm.amit.exceptions.ProcessingException;
import com.ibm.amit.parserManager.IParserManager;
import com.ibm.amit.parserManager.IParserManagerReply;
import com.ibm.amit.parserManager.IStandAloneParserManager;
import com.ibm.amit.situationManager.ICommonSituationManager;
import com.ibm.amit.situationManager.ICommonUtils;

import java.io.InputStream;
import java.util.Collection;

/**
 * An implementation of IStandAloneDefinitionManager.  Allows for the removal of definitions.
 */
public  abstract class AbstractStandAloneDefinitionManager extends AbstractDefinitionManager
	implements IStandAloneDefinitionManager
{
	/**
	 * The parserManager component for this AMIT module.  Provided as an additional copy in
	 * order to access operations not found in IParserManager
	 */
	private IStandAloneParserManager parserManager = null;
	
	/**
	 * Constructs the AbstractStandAloneDefinitionManager using the Arguments provided
	 * @param updateSynchronizer	 
	 * @param situationManager	 
	 * @param commonUtils	 
	 * @param parserManager	 
	 * @param actionManager
	 */
	public AbstractStandAloneDefinitionManager(	IUpdateSynchronizer updateSynchronizer,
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

		// The parser manager passed in must implement IStandAloneParserManager, or construction
		// fails with a ClassCastException. This field hides the private one in the superclass,
		// which holds the same object.
		this.parserManager = (IStandAloneParserManager)parserManager;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.amit.definitionManager.IStandAloneDefinitionManager#updateMetadataRemoveDefs(java.io.InputStream)
	 */
	public Collection updateMetadataRemoveDefs(InputStream definitions) 
	throws ProcessingException
	{
		//Inform commonUtils to pause event processing while making metadata updates
		commonUtils.getProgramLogger().log(2, this, "updateMetadataRemoveDefs", "Handling remove definitions request");
		// This follows the same pause, lock, finalize and store sequence as updateMetadata; only
		// the parser call differs, and it takes no mode. Changes to one sequence should be
		// mirrored in the other.
		commonUtils.pauseEventProcessing();
		
		//Resource protection for updating the reply returned by IParserManager
		boolean master =updateSynchronizer.startUpdateProcess();
		
		//The reply returned by IParserManager
		IParserManagerReply r = null;
		
		//Indicates whether a ProcessingException was thrown from the try block
		boolean exception = false;
		
		//Messages returned by IParserManager
		Collection parsingMessages = null;
		
		// The last stored reply, possibly null, is passed to parseDefSetRemoveDefs together with
		// the new definitions.
		try
		{
			//Retrieve the last parser manager reply.  This may not be the latest one
			r = getLastReply();
			
			//Invoke parser with new definitions
			r = parserManager.parseDefSetRemoveDefs(definitions, r);
			
			//Update metadatas and restart normal operation if parsing succeeded.
			if (r.getSuccess())
			{
				updateModulesMetadata(r, master);
				commonUtils.getProgramLogger().log(2, this, "updateMetadataRemoveDefs", "Parsing Succeeded");
				parsingMessages = r.getParsingMessages();
			}
			else
			{
				commonUtils.getProgramLogger().log(2, this, "updateMetadataRemoveDefs", "Parsing Failed");
				throw new ParseException(r.getParsingMessages());
			}
		}
		catch( ProcessingException pe)
		{
			// Keeps a failed request from storing its reply.
			exception = true;
			throw pe;
		}
		//Update IParserManagerReply only after metadata updated and only for
		//the master copy
		finally
		{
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


}
