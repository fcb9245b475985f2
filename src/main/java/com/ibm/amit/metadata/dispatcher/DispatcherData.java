package com.ibm.amit.metadata.dispatcher;

import com.ibm.amit.exceptions.ElementExistException;
import com.ibm.amit.exceptions.NoSuchElementException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * This is the repository of the events data. It contains the information related to the events
 * attributes, the optimization data and the set of events that have actions.
 *
 */
public class DispatcherData implements Serializable
{
	public static final long serialVersionUID = 0;
	
	/** contains events data indexed by event name */
	/* Map Map[EventName, EventData] */
	private HashMap eventsData;
	
	/**
	 * Null until the first non-null addOptimizationData call.
	 */
	private OptimizationData optimizationData;
	
	/**
	 * Names of events that have actions.
	 */
	private HashSet eventsWithActions;	
	
	
	/********************************************		C'tor   METHODS		*****************************************/
	/**
	 * Creates an empty Dispatcher data object. The internal repository will be empty
	 * and will be filled later from the metadata
	 *
	 */
	public DispatcherData()
	{
		eventsData = new HashMap();
		eventsWithActions = new HashSet();
	}
	
	/**
	 * Creates a Dispatcher data object over the given events data
	 */
	public DispatcherData(HashMap eventsData) 
	{
		// The map is used as given, not copied; if it is null, later lookups throw
		// NullPointerException.
		this.eventsData = eventsData;
		eventsWithActions =  new HashSet();
	}
	/**************************** Events and attributes data related methods *************************************/
	
	public AbstractTypeData getTypeData(String desc) throws NoSuchElementException
	{
		if(eventsData.containsKey(desc)) {return (AbstractTypeData)eventsData.get(desc);}
		throw new NoSuchElementException(desc);
	}
	
	
	public void addTypeData(String desc, AbstractTypeData typeData) throws ElementExistException
	{
		// A duplicate name throws and keeps the stored entry.
		if(eventsData.containsKey(desc)) throw new ElementExistException(desc);
		eventsData.put(desc, typeData);
	}
	
	
	public void removeTypeData(int type, String desc)
	{
		// Only type 1 removes anything; every other type is ignored.
		switch (type)
		{
			case 1 : eventsData.remove(desc); break;
			default : break;
		}
	}

	public Iterator getEventNamesIter()
	{
		return eventsData.keySet().iterator();
	}
	
	
	
	public boolean hasEvent(String eventDesc)
	{
		return eventsData.containsKey(eventDesc);
	}
	
	
	public void addEventsData(HashMap events)
	{
		if(events != null)
		{
			// Overwrites entries with the same name, whereas addTypeData rejects duplicates.
			eventsData.putAll(events);
		}
	}
	
	
	HashMap getEventsData()
	{
		return eventsData;
	}
	
	
	/********************* Optimization related methods **********************************/
	public OptimizationData getOptimizationData()
	{
		return optimizationData;
	}
	
	
	public boolean isActiveEventAttribute(String eventDesc, String attributeDesc)
	{
		// Throws NullPointerException if no optimization data has been added yet.
		return optimizationData.isActiveEventAttribute(eventDesc, attributeDesc);
	}
	
	/**
	 * 
	 * @param moreOptimizationData - will be added to the optimization data of this dispatcher
	 */
	public void addOptimizationData(OptimizationData moreOptimizationData)
	{
		
		// Null is ignored. The first object is kept as is and later ones are merged into it, so
		// the first caller's object is changed by each merge.
		if(moreOptimizationData==null) return;
		
		if(optimizationData==null)
		{
			optimizationData = moreOptimizationData;
		}
		else
		{
			optimizationData.merge(moreOptimizationData);
		}
	}
	
	/**************************** Event actions related methods *************************************/
	
	public void setHasAction(String eventName)
	{
		eventsWithActions.add(eventName);
	}
	
	public boolean hasAction(String eventName) 
	{
		if(eventsWithActions.contains(eventName))
		{
			return true;
		}
			else return false;
	}
	
	public HashSet getEventsWithActions()
	{
		// Returns the live set; changes made by the caller affect this object.
		return eventsWithActions;
	}
	
	public void setEventsWithActions(HashSet set)
	{
		eventsWithActions = set;
	}
}
