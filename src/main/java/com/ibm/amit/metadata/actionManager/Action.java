/*
 * Describes one action: its name, the plug-in that implements it, and a map of default property
 * values. The action type is the plug-in name.
 */
package com.ibm.amit.metadata.actionManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Action implements IAction {
	
	public static final long serialVersionUID = 0L;

	private String name, type;
	
	private Map properties;
	
	public Action(String name) {
		super();
		this.name = name;
		properties = new HashMap();
	}
	
	/**
	 * Same value as getPIName, so it is null until setPIName is called.
	 */
	public String getActionType() {
		return getPIName();
	}

	public Map getPropertyTemplate() {
		// Returns a copy of the map, so adding or removing entries in it does not change this
		// action.
		return new HashMap(properties);
	}

	public Object getDefaultValue(String propertyName) {
		return properties.get(propertyName);	
	}
	
    public Iterator getProperties() {
        return properties.keySet().iterator();
    }
	
	public String getName() {
		return name;
	}

	public String getPIName() {
		return type;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPIName(String name) {
		type = name;
	}

    public void setProperty(String name, Object value) {
    	properties.put(name, value);
    }
}
