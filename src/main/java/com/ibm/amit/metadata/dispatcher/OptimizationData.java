package com.ibm.amit.metadata.dispatcher;

import com.ibm.amit.exceptions.ElementExistException;
import com.ibm.amit.exceptions.NoSuchElementException;
import com.ibm.amit.metadata.situationManager.IEvent;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class OptimizationData implements Serializable {
	public static final long serialVersionUID = 0 ;
     
	/*
	 * This HashMap stores data about all the events that are connected to the relavent RMA. Each key in the map is a connected event name, mapped to the set of its active attribute names.
	 */
	private HashMap events;

	/*
	 * This Set stores data about all the required events that are connected to the relavent RMA. Each key in the set is a connected required event name.
	 */
	private Set requiredEventsNames;

	public OptimizationData() {
		events = new HashMap();
		requiredEventsNames = new HashSet();
	}
	/**
	 * @param eventsMetadata java.util.HashMap
	 */
	public OptimizationData(HashMap eventsMetadata)  throws NoSuchElementException
	{
		this();
		String eventDesc;
		String attrDesc;
		IEvent event;
		Iterator attrIter;
		Set attrSet;
		Iterator eventIter = eventsMetadata.values().iterator();
		int status;
		//Loop the events
		while (eventIter.hasNext())
		{
			event = (IEvent)eventIter.next();
			eventDesc = event.getDesc();
			//Add the event name if required
			if (event.isRequired())
				requiredEventsNames.add(eventDesc);
			//Loop the attributes
			attrSet = new HashSet();
			attrIter = event.getAttrNameIter();
			while(attrIter.hasNext())
			{
				attrDesc = (String)attrIter.next();
				//Get the status and keep the attribute unless its status is 3
				status = event.getAttrStatus( attrDesc );
				if ( status != 3 )
					attrSet.add(attrDesc);
			}
			events.put(eventDesc, attrSet);
		}
	}
	/**
	 * @return java.util.HashMap
	 * @param eventDesc java.lang.String
	 */
	HashMap getEventAttributes(String eventDesc) {
		return (HashMap) events.get(eventDesc);
	}
	/**
	 * @return boolean
	 * @param eventDesc java.lang.String
	 */
	public boolean hasEvent(String eventDesc) {
		return events.containsKey(eventDesc);
	}
	/**
	 * @param eventDesc java.lang.String
	 * @return boolean
	 */
	public boolean hasRequiredEvent(String eventDesc) {
		return requiredEventsNames.contains(eventDesc);
	}
	
	
	/**
	 * @return int
	 * @param eventDesc java.lang.String
	 * @param eventAttributeDesc java.lang.String
	 */
	public int getEventAttributeStatus(String eventDesc,
			String eventAttributeDesc) throws NoSuchElementException {
		try {
			return ((Set) events.get(eventDesc))
					.contains(eventAttributeDesc)
					? 1 : 3;
		} catch (Exception e) {
			throw new NoSuchElementException((new StringBuffer(String
					.valueOf(eventDesc))).append(".").append(eventAttributeDesc)
					.toString());
		}
	}
	
	
	/**
	 * @return boolean
	 * @param eventDesc java.lang.String
	 * @param eventAttributeDesc java.lang.String
	 */
	public boolean isActiveEventAttribute(String eventDesc,
			String eventAttributeDesc) {
	
		Set attrSet = (Set)events.get(eventDesc);
		if (attrSet != null && attrSet.contains(eventAttributeDesc)){
			return true;
		}
		else{
			return false;
		}
		
	}
	/**
	 * @param eventDesc java.lang.String
	 */
	public void addEvent(String eventDesc) throws ElementExistException {
		if (events.containsKey(eventDesc)) {
			throw new ElementExistException(eventDesc);
		} else {
			events.put(eventDesc, new HashSet());
		}
	}
	/**
	 * @return java.util.Iterator
	 */
    public Iterator getAttrIter(String eventDesc) {
        Set eventAttrs = (Set)events.get(eventDesc);
        if (eventAttrs == null){
            return Collections.EMPTY_SET.iterator();
        }
        return eventAttrs.iterator();
	}

	void merge(OptimizationData data) {
		requiredEventsNames.addAll(data.requiredEventsNames);
		Object eventDesc;
		Iterator iter = data.events.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry eventEntry = (Map.Entry) iter.next();
			eventDesc = eventEntry.getKey();
			if (!events.containsKey(eventDesc)) {
				events.put(eventDesc, eventEntry.getValue());
			} else {
				Set newAttrSet = (Set) eventEntry.getValue();
				Set currAttrSet = (Set) events.get(eventDesc);
				currAttrSet.addAll(newAttrSet);
			}
		}
	}
}
