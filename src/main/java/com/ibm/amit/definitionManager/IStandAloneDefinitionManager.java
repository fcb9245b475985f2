package com.ibm.amit.definitionManager;

import com.ibm.amit.exceptions.ProcessingException;

import java.io.InputStream;
import java.util.Collection;

/**
 * The interface provided by the DefinitionManager component used to access the metadata based for an AMIT module.
 * 
 */
public interface IStandAloneDefinitionManager extends IDefinitionManager
{
	/**
	 * Returns true if last definition set stored in persistent storage was recovered.
	 * 
	 * @return true if last definition set stored in persistent storage was recovered.
	 */
	public boolean isDefinitionsRecovered();
	
	
	/**
	 * Used to request that new definitions be loaded to the Definition Manager.  The existing set will
	 * add, override, or remove the event definitions, logical sources, situations, context definitions,
	 * and contexts that they match in the new definitions.  These types are determined automatically by looking
	 * at the root node of the new definitions file.  New definitions of any type that do not match any
	 * existing definition will be added.  New definitions that match an existing definition will override
	 * the existing definition.  Other old definitions may not be affected.  Event definitions that match
	 * event types previously mapped to a type of event will remove that event type from the old event
	 * definition.  All new Log Sources must have a unique unqualified name.
	 * 	 
	 * @param defStream a stream from which the DefinitionManager my access the incoming definitions.
	 * 
	 * @return collection of String messages that can be used to track various activates an AMIT module 
	 * may execute when a new definitionSet is loaded.  These messages should be written to the appropriate log
	 * upon return from a request to DefinitionManager.updateMetadataRemoveDefs.
	 * 
	 * @throws ProcessingException Indicates either a critical or noncritical error has occurred.  Refer to
	 * ProcessingException for more details.
	 */
	public Collection updateMetadataRemoveDefs(InputStream defStream) throws ProcessingException;
}
