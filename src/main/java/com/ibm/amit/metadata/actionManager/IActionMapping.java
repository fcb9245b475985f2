package com.ibm.amit.metadata.actionManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

/**
 * The event metadata model maps between events and objects and actions they affect.
 *
 */

public interface IActionMapping {
	
	/**
	 * gets whatever IPerformAction objects are associated w/ the name, if any.
	 * @param name the situation name
	 * @return list of perform actions marked as triggered by that situation
	 */
	public ArrayList get(String name);
	
	/**
	 * @return iterator over the mapped elements.
	 */
	public Iterator getEvents();
	
	/**
	 * The same names that getEvents iterates over.
	 */
	public Set getEventsNames();
	
	/**
	 * maps the elements in the list to the specified situation name
	 * @param eventName
	 * @param performActions
	 */
	public void set(String eventName, ArrayList performActions);
	
	public void clear();

    /**
     * Returns false for names that have no recorded flag.
     */
    public boolean isReplyRequired(String name);
}
