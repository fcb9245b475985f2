package com.ibm.amit.metadata.actionManager;

import com.ibm.amit.metadata.Metadata;

/**
 * The action manager metadata object holds references to the rest of the metadata 
 * models: the action models and the event/action mapping
 * model.  
 *
 */

public interface IActionManagerMetadata extends Metadata{
	
	/**
	 * Fields in an interface are static and final. Serialization reads only the serialVersionUID
	 * declared in the implementing class.
	 */
	public static final long serialVersionUID = 0L;
	
	/**
	 * @return the mapping of situations to the actions they trigger.
	 */
	public IActionMapping getActionMapping();
	
	/**
	 * @return the action md repository
	 */
	public ActionMDRep getActionsMD();
	
	/**
	 * @return list of paths to the actions jar files.
	 */
	public String[] getActionsPath();

}
