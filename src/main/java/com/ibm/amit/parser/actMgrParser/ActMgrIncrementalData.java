package com.ibm.amit.parser.actMgrParser;

import com.ibm.amit.parser.BaseIncrementalData;

import java.util.HashSet;

/**
 * This class saves the changes between complete system definitions.
 * Changes can be added/modified/deleted plugins, actions, and mappings.
 * 
 *
 */
public class ActMgrIncrementalData extends BaseIncrementalData {

	/**
	 * The nine sets are independent: nothing here stops one name from appearing in several of
	 * them, such as both added and removed.
	 */
	private HashSet addedPlugins = new HashSet();
	private HashSet modifiedPlugins = new HashSet();
	private HashSet removedPlugins = new HashSet();
	private HashSet addedActions = new HashSet();
	private HashSet modifiedActions = new HashSet();
	private HashSet removedActions = new HashSet();
	private HashSet addedMappings = new HashSet();
	private HashSet modifiedMappings = new HashSet();
	private HashSet removedMappings = new HashSet();
    
    
    /**
     * @return the HashSet with all added actions.
     */
    public HashSet getAddedActions()
    {
        // Returns the live set rather than a copy, so callers that change it change this object's
        // state. The set is a raw type, so elements added through a getter are not limited to
        // Strings.
        return addedActions;
    }

    /**
     * @return the HashSet with all added mappings.
     */
    public HashSet getAddedMappings()
    {
        return addedMappings;
    }

    /**
     * @return the HashSet with all added plugins.
     */
    public HashSet getAddedPlugins()
    {
        return addedPlugins;
    }

    /**
     * @return the HashSet with all modified actions.
     */
    public HashSet getModifiedActions()
    {
        return modifiedActions;
    }

    /**
     * @return the HashSet with all modified mappings.
     */
    public HashSet getModifiedMappings()
    {
        return modifiedMappings;
    }

    /**
     * @return the HashSet with all modified plugins.
     */
    public HashSet getModifiedPlugins()
    {
        return modifiedPlugins;
    }

    /**
     * @return the HashSet with all removed actions.
     */
    public HashSet getRemovedActions()
    {
        return removedActions;
    }

    /**
     * @return the HashSet with all removed mappings.
     */
    public HashSet getRemovedMappings()
    {
        return removedMappings;
    }

    /**
     * @return the HashSet with all removed plugins.
     */
    public HashSet getRemovedPlugins()
    {
        return removedPlugins;
    }

	/**
     * @param name the name of the plugin to check
	 * @return boolean true if the name is a name of an added plugin
	 */
	public boolean isAddedPlugin(String name) {
		// Matches by String equals and hashCode, so the check is exact and case-sensitive. A name
		// with different case or trailing spaces is not found.
		return addedPlugins.contains(name);
	}

	/**
     * @param name the name of the plugin to check
     * @return boolean true if the name is a name of an modified plugin
     */
	public boolean isModifiedPlugin(String name) {
		return modifiedPlugins.contains(name);
	}

	/**
     * @param name the name of the plugin to check
     * @return boolean true if the name is a name of an removed plugin
     */
	public boolean isRemovedPlugin(String name) {
		return removedPlugins.contains(name);
	}

	/**
     * @param name the name of the action to check
     * @return boolean true if the name is a name of an added action
     */
	public boolean isAddedAction(String name) {
		return addedActions.contains(name);
	}

	/**
	 * @param name the name of the action to check
	 * @return boolean true if the name is a name of an modified action
	 */
	public boolean isModifiedAction(String name) {
		return modifiedActions.contains(name);
	}

	/**
     * @param name the name of the action to check
     * @return boolean true if the name is a name of an removed action
     */
	public boolean isRemovedAction(String name) {
		return removedActions.contains(name);
	}

	/**
     * @param name the name of the mapping to check
     * @return boolean true if the name is a name of an added mapping
     */
	public boolean isAddedMapping(String name) {
		return addedMappings.contains(name);
	}

	/**
     * @param name the name of the mapping to check
     * @return boolean true if the name is a name of an modified mapping
     */
	public boolean isModifiedMapping(String name) {
		return modifiedMappings.contains(name);
	}

	/**
     * @param name the name of the mapping to check
     * @return boolean true if the name is a name of an removed mapping
     */
	public boolean isRemovedMapping(String name) {
		return removedMappings.contains(name);
	}

	/**
     * @param name the name of the plugin to add
	 */
	public void addAddedPlugin(String name) {
        // Adding a name that is already present has no effect. The name is not taken out of the
        // modified or removed sets. A null name is accepted and stored like any other.
        addedPlugins.add(name);
	}

	/**
     * @param name the name of the plugin to add
     */
	public void addModifiedPlugin(String name) {
		modifiedPlugins.add(name);
	}

	/**
     * @param name the name of the plugin to add
	 */
	public void addRemovedPlugin(String name) {
        removedPlugins.add(name);
	}

	/**
     * @param name the name of the action to add
	 */
	public void addAddedAction(String name) {
        addedActions.add(name);
	}

	/**
     * @param name the name of the action to add
	 */
	public void addModifiedAction(String name) {
		modifiedActions.add(name);
	}

	/**
     * @param name the name of the action to add
	 */
	public void addRemovedAction(String name) {
        removedActions.add(name);
	}

	/**
     * @param name the name of the mapping to add
	 */
	public void addAddedMapping(String name) {
        addedMappings.add(name);
	}

	/**
     * @param name the name of the mapping to add
	 */
	public void addModifiedMapping(String name) {
		modifiedMappings.add(name);
	}

	/**
     * @param name the name of the mapping to add
	 */
	public void addRemovedMapping(String name) {
        removedMappings.add(name);
	}

}
