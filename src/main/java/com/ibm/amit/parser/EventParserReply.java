package com.ibm.amit.parser;

import com.ibm.amit.metadata.EventTypesMetadata;
import com.ibm.amit.metadata.dispatcher.EventTypeData;

import java.util.ArrayList;

/**
 * This class holds all events that were updated or added
 *  after parsing new eventTypes Metadata
 * 
 */
public class EventParserReply extends ParserReply{

	public static final long serialVersionUID = 0;

	/**
	 * These lists hold event descriptions. Adding the same event twice records it twice, and
	 * lookups scan the list.
	 */
	private ArrayList newEvents = new ArrayList();
	private ArrayList updatedEvents = new ArrayList();
	private ArrayList removedEvents = new ArrayList();
	
	public EventParserReply()
	{
		super(0);
	}
	
	/**
	 * Add a modified event
	 * In case the event was not removed will register the event to metadata
	 * @param eventTypeData Modified event
	 * @param modificationType new, updated or removed
	 */
	public void addEvent(EventTypeData eventTypeData,int modificationType)
	{
		// Events that are not removed are registered in the metadata first. getMetaData must
		// return an EventTypesMetadata, or the cast fails.
		String eventName = eventTypeData.getDesc();
		if(modificationType != Parser.REMOVE_DEF) {
			((EventTypesMetadata)getMetaData()).addEventType(eventName,eventTypeData);
		}
		addModification(eventName,modificationType);
	}

	/**
	 * Add Modification type to the correct data structure
	 * @param eventDesc Modified event description
	 * @param modType New, updated or Removed
	 */
	private void addModification(String eventDesc,int modType)
	{
		// The REMOVE_DEF case falls into default, which only breaks. COPY_DEF and unknown codes
		// are not recorded in any list.
		switch (modType) {
		case Parser.NEW_DEF:
			newEvents.add(eventDesc);
			break;
		case Parser.UPDATE_DEF:
			updatedEvents.add(eventDesc);
			break;
		case Parser.REMOVE_DEF:
			removedEvents.add(eventDesc);			
		default:
			break;
		}
	}

	/**
	 * Get all newly added events
	 * @return <code>ArrayList</code> of new events descriptions
	 */
	public ArrayList getNewEvents()
	{
		return newEvents;
	}

	/**
	 * Get all removed events
	 * @return <code>ArrayList</code> of removed events descriptions
	 */
	public ArrayList getRemovedEvents()
	{
		return removedEvents;
	}

	/**
	 * Get all updated events
	 * @return <code>ArrayList</code> of updated events descriptions
	 */
	public ArrayList getUpdatedEvents()
	{
		return updatedEvents;
	}

	/**
	 * Check if this is a new event
	 * @param eventDesc
	 * @return true if new event and false if not
	 */
	public boolean isNew(String eventDesc)
	{
		return newEvents.contains(eventDesc);
	}

	/**
	 * Check if this is an updated event
	 * @param eventDesc
	 * @return true if updated event and false if not
	 */
	public boolean isUpdate(String eventDesc)
	{
		return updatedEvents.contains(eventDesc);		
	}

	/**
	 * Check if this is either a new or updated event
	 * @param eventDesc
	 * @return true if new or updated and false if not
	 */
	public boolean isNewOrUpdate(String eventDesc)
	{
		if(updatedEvents.contains(eventDesc) ||
		   newEvents.contains(eventDesc))
		return true;
		return false;
	}

	/**
	 * Check if this is a removed event
	 * @param eventDesc
	 * @return true if removed and false if not
	 */
	public boolean isRemoved(String eventDesc)
	{
		return removedEvents.contains(eventDesc);		
	}

}
