package com.ibm.amit.metadata.actionManager;

import com.ibm.amit.actionManager.exceptions.ActionDefinitionMissingException;

import java.io.Serializable;
import java.util.Set;

/**
 * The action md repository holds all the action data models. 
 *
 */
public interface ActionMDRep extends Serializable {
	
	public static final long serialVersionUID = 0L;
	
	/**
	 * @param actionName the name of the desired action
	 * @return the stored action object
	 * @throws ActionDefinitionMissingException, if there is no stored action object w/ that name
	 */
	public IAction getAction(String actionName) throws ActionDefinitionMissingException;
  	
	/**
	 * Stores the action under its own name, replacing any action with that name.
	 */
	public void setAction(IAction action);
	
	public IPlugInMetadata getActionPlugin(String name);
	
	/**
	 * Names of all stored actions.
	 */
	public Set getActionsNames();
}
