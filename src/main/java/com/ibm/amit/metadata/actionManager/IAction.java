package com.ibm.amit.metadata.actionManager;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

/**
 * Model of an action definition: its name, its plug-in name and its default property values.
 */
public interface IAction extends Serializable {
	
	public static final long serialVersionUID = 0L;

	/**
	 * @return the action's type
	 */
	public String getActionType();
	
	/**
	 * @return the property template for the action; i.e., the names of and types of the action's
	 * properties.
	 */
	public Map getPropertyTemplate();

	/**
	 * @param propertyName
	 * @return the value given to the property in the action template.
	 */
	public Object getDefaultValue(String propertyName);
	
    /**
     * Iterates over property names, not values.
     */
    public Iterator getProperties();
	
	public String getName();
	
	/** @return the name of the plugin that imlements this action
	 */
	public String getPIName();
	
	public void setName(String name);
	
	/**
	 * sets the name of the plugin implementing this action
	 * @param name
	 */
	public void setPIName(String name);
	
	/**
	 * Sets the value that getDefaultValue later returns for this name.
	 */
	public void setProperty(String name, Object value);
}
