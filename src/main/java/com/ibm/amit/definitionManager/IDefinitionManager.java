package com.ibm.amit.definitionManager;

import com.ibm.amit.exceptions.ProcessingException;

import java.io.InputStream;
import java.util.Collection;

/**
 * The interface provided by the DefinitionManager component used to access the metadata based for an AMIT module.
 */
public interface IDefinitionManager
{
	/**
	 * Request the DefinitionManager to update the metadata for the AMIT module.
	 * 
	 * @param defStream a stream from which the DefinitionManager my access the incoming
	 * @param updateMode the type of metadata update to perform.
	 * @return collection of String messages that can be used to track various activates an AMIT module 
	 * may execute when a new definitionSet is loaded.  These messages should be written to the appropriate log
	 * upon return from a request to DefinitionManager.updateMetadata
	 * 
	 * @throws ProcessingException Indicates either a critical or noncritical error has occurred.  Refer to
	 * ProcessingException for more details.
	 */
	public Collection updateMetadata(InputStream defStream, int updateMode) throws ProcessingException;
	
	
	/**
	 * Used to request that an InternalSet be parsed by the DefinitionManager.  The results of which will
	 * be used by UpdateMetadata upon completion.
	 * 
	 * @param is Input Stream of the InternalSet
	 * @param schema Input Stream for the UDDI of the InternalSet
	 * 
	 * @return true if the InternalSet was parsed successfully.  ParseException if the operations failed.
	 * @throws ProcessingException Indicates a noncritical error has occurred.
	 */
	public boolean parseInternalSet(InputStream is, InputStream schema) throws ProcessingException;
	
}
