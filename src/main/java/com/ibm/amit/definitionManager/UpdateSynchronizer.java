package com.ibm.amit.definitionManager;

/**
 * This implementation of IUpdateSynchronizer does not perform any resource protection.  The methods in
 * this class will return immediately without error.  In a normal AMIT deployed as a MessageDrivenBean, 
 * it is critical that right to update AMIT metadata be regulated.  This is not the case in a AMIT module 
 * deployed on a standalone process, therefore this implementation is provided to allow application code to 
 * maintain a uniform programming model across all AMIT configurations.
 */
public class UpdateSynchronizer implements IUpdateSynchronizer 
{
	/**
	 * Does nothing.  Returns true immediately.
	 */
	public boolean startUpdateProcess() { return true; }

	/**
	 * Does nothing.  Returns true immediately.
	 */	
	public boolean finalizeUpdateProcess() { return true; }
	
	/**
	 * Does nothing.  Returns true immediately.
	 */	
	public boolean endUpdateProcess() { return true; }
}
