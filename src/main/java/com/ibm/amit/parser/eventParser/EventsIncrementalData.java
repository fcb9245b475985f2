package com.ibm.amit.parser.eventParser;

import com.ibm.amit.parser.BaseIncrementalData;

import java.util.HashSet;

/**
 * Incremental data of type sitmon event parser
 */
public class EventsIncrementalData extends BaseIncrementalData {
	/** added events names */
	private HashSet addedEvents;
	
	/** modified sit monitoring event name */
	private HashSet modifiedEvents;
	
	/** removed event name */
	private HashSet removedEvents;
	
	/**
	 * Each set starts empty, so every name counts as unchanged until it is recorded in one of
	 * them.
	 */
	public EventsIncrementalData() {
		super();
		addedEvents = new HashSet();
		modifiedEvents = new HashSet();
		removedEvents = new HashSet();
	}
	
	
	/**
	 * returns true if event was added
	 * @param eventName the name of the event 
	 * @return true if event was added
	 */
	public boolean isEventAdded(String eventName) {
		return addedEvents.contains(eventName);
	}
	
	/**
	 * returns true if event was modified
	 * @param eventName the name of the event 
	 * @return true iff event was added to the modifiedEvents collection
	 */
	public boolean isEventModified(String eventName) {
		return modifiedEvents.contains(eventName);
	}
	
	/**
	 * returns true iff event was removed
	 * @param eventName the name of the event
	 * @return true iff event was added to the removedEvents collection
	 */
	public boolean isEventRemoved(String eventName) {
		return removedEvents.contains(eventName);
	}

	/**
	 * returns true iff event was unchanged
	 * @param eventName the name of the event
	 * @return true iff event was unchanged
	 */
	public boolean isEventUnchanged(String eventName) {
		// The three sets are independent, so a name may sit in two at once; it is unchanged only
		// when it is in none of them.
		if (addedEvents.contains(eventName) || modifiedEvents.contains(eventName)
			|| removedEvents.contains(eventName)) return false;
		else
			return true;
	}
	
	/**
	 * adds an added event name
	 * @param eventName added event name
	 */
	public void addAddedEvent(String eventName) {
		// Adding a name that is already present is ignored, since the set holds one copy.
		addedEvents.add(eventName);
	}
	
	/**
	 * ads a modified event name   
	 * @param eventName modified event name
	 */
	public void addModifiedEvent(String eventName) {
		modifiedEvents.add(eventName);
	}
	
	/**
	 * adds a removed event name
	 * @param eventName removed event name
	 */
	public void addRemovedEvent(String eventName) {
		removedEvents.add(eventName);
	}
	
	/**
	 * gets the added Events
	 * @return addedEvent collections
	 */
	public HashSet getAddedEvents() {
		// The live set is returned, so changes made through it show up in the isEvent queries.
		return addedEvents;
	}
	
	/**
	 * gets the modified Events
	 * @return modifiedEvent collections
	 */
	public HashSet getModifiedEvents() {
		return modifiedEvents;
	}
	
	/**
	 * gets the removed events
	 * @return removedEvents collection
	 */
	public HashSet getRemovedEvents() {
		return removedEvents;
	}

}
