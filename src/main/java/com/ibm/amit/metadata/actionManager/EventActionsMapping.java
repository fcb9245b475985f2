package com.ibm.amit.metadata.actionManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

/**
 * The model maps events to their corresponding action models.
 * 
 */

public class EventActionsMapping implements IActionMapping, Serializable {
	
 	public static final long serialVersionUID = 0L;
	
	private HashMap mapping;
    /**
     * Event name to a LinkedList of IAction, kept in insertion order.
     */
    private HashMap createEventActions;
    /**
     * Event name to Boolean; a name with no entry counts as not requiring a reply.
     */
    private HashMap replyRequired;

	
	public EventActionsMapping() {
		super();
		
		mapping = new HashMap();
        createEventActions = new HashMap();
        replyRequired = new HashMap();
	}
		
	public Iterator getEvents() {
		return mapping.keySet().iterator();
	}

    /**
     * Get the perform actions (ordered list) of a given event
     * @param name event name
     * @return perform actions (ordered list) of a given event
     */
	public ArrayList get(String name) {
		return (ArrayList)mapping.get(name);
	}
	
	public void set(String eventName, ArrayList performActions) {
		mapping.put(eventName, performActions);
	}
	
	public boolean hasPerformActions(String eventName) {
		return mapping.containsKey(eventName);
	}
	
	/**
	 * Clears only the perform actions; create-event actions and reply flags are kept.
	 */
	public void clear() {
		mapping.clear();
	}
	
	/**
	 * Live key set of the perform-action mapping.
	 */
	public Set getEventsNames() {
		return mapping.keySet();
	}

    public void addCreateEventAction(String eventName, IAction action) {
        LinkedList actionsList;
        // The list is created on the first action for an event.
        if (createEventActions.containsKey(eventName)) {
            actionsList = (LinkedList) createEventActions.get(eventName);
        } else {
            actionsList = new LinkedList();
            createEventActions.put(eventName, actionsList);
        }

        actionsList.add(action);
    }

    /**
     * A stored null flag makes the unboxing throw NullPointerException.
     */
    public boolean isReplyRequired(String name) {
        if(!replyRequired.containsKey(name))
            return false;
        else
            return ((Boolean)replyRequired.get(name)).booleanValue();
    }

    public void setReplyRequired(String name, Boolean isRequired) {
        replyRequired.put(name, isRequired);
    }

    /**
     * Returns those situations that require reply for the action manager.
     * @return those situations that require reply for the action manager.
     */
    public HashSet getSituationsWithRequiredReply() {
        // Names stored with false are left out. The result is a new set, so callers may change it.
        HashSet replySits = new HashSet();
        String sitName;
        Iterator sitIter = replyRequired.keySet().iterator();
        while (sitIter.hasNext()) {
            sitName = (String) sitIter.next();
            if (isReplyRequired(sitName)) {
                replySits.add(sitName);
            }
        }

        return replySits;
    }
}
