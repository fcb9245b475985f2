package com.ibm.amit.definitionManager;

import com.ibm.amit.exceptions.ProcessingException;

/**
 * The interface used by the DefinitionManager component to ensure only one thread at
 * a time within a given node attempts to access metadata for an AMIT module.
 */
public interface IUpdateSynchronizer 
{

	/**
	 * Retrieve the monitor protecting access to metadata.
	 * @return true if the monitor was successfully acquired.
	 * @throws ProcessingException Raised any errors occur or cannot be recovered from.
	 */
	public boolean startUpdateProcess() throws ProcessingException;

	/**
	 * Finalizee the update process.  This causes other threads to see the new metadata.
	 * @return true if the finalization was successful.
	 * @throws ProcessingException Raised any errors occur or cannot be recovered from.
	 */
	public boolean finalizeUpdateProcess() throws ProcessingException;
	
	/**
	 * End the update process and free the monitor on the metadata.
	 * @return true if the monitor was successfully freed.
	 * @throws ProcessingException Raised any errors occur or cannot be recovered from.
	 */
	public boolean endUpdateProcess() throws ProcessingException;

}
