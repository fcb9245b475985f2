package com.ibm.amit.metadata.actionManager;

import com.ibm.amit.actionManager.exceptions.ActionDefinitionMissingException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The action md repository holds all the action data models. 
 *
 */
public class ActionsRepository implements ActionMDRep{
	
	public static final long serialVersionUID = 0L;
	
	/**
	 * Action name to IAction.
	 */
	private HashMap actions;

    /**
     * Filled only by addActionPlugIn, separately from the action manager's plug-in repository.
     */
    private HashMap plugIns;

    private HashMap plugInActions;

	public ActionsRepository() {
		actions = new HashMap();
        plugIns = new HashMap();
        plugInActions = new HashMap();
	}

    /**
     * Returns null for an unknown plug-in name.
     */
    public IPlugInMetadata getActionPlugin(String name) {
        return (IPlugInMetadata) plugIns.get(name);
    }

    /** add a plug-in to the action manager
     */
    public void addActionPlugIn(PlugInMetadata plugIn) {
    	// Replaces any plug-in stored with the same name.
    	plugIns.put(plugIn.getPlugInName(),
    			    plugIn);
    }

    /**
     * @param actionName the name of the desired action
     * @return the stored action object
     * @throws ActionDefinitionMissingException, if there is no stored action object w/ that name
     */
    public IAction getAction(String actionName) throws ActionDefinitionMissingException{
        // A missing action is reported by an exception, not by a null return.
        IAction action = (IAction)actions.get(actionName);
        if (action == null){
            throw new ActionDefinitionMissingException(actionName);
        }
        return action;
    }

    /**
     * Add an action definition to the action repository
     */
    public void setAction(IAction action) {
    	// Replaces any action stored with the same name.
    	String actionName = action.getName();

    	actions.put(actionName, action);    	
    }

    /**
     * Live key set; removing a name from it also removes that action.
     */
    public Set getActionsNames() {
    	return actions.keySet();
    }

    public HashMap getPlugInActions() {
        return plugInActions;
    }

    public void setPlugInActions(HashMap map) {
        plugInActions = map;
    }

    /**
     * Adds an action name to those set by a plugin
     * @param plugInName
     * @param actionName
     */
    public void addPlugInActions(String plugInName,
                                 String actionName) {
        // The set is created on first use. Adding the same action name twice keeps one entry.
        Set actionNames = (Set) plugInActions.get(plugInName);
        if (actionNames == null) {
            actionNames = new HashSet();
            plugInActions.put(plugInName, actionNames);
        }

        actionNames.add(actionName);
    }


    /**
     * Returns the action names set by a particular plugin.
     * @param plugInName - the plugin we ask for.
     * @return the action names set by the particular plugin.
     */
    public Set getActionNames(String plugInName) {
        // Returns null for a plug-in that has set no actions.
        Set actionNames = (Set) plugInActions.get(plugInName);
        return actionNames;
    }


}
