/*
 * Records, for each event name, which event names it extends and an int kind for each of those
 * extend rules. Event-on-event influence links are handed to an InfluenceDependencies object.
 * addToExtendsEvents and removeFromExtendsEvents keep two parallel maps in step: one maps an event
 * to a set of extended names, and the other maps it to a map from extended name to kind. The copy
 * constructor copies each inner set and map, so the copy can be edited without touching the
 * source.
 */
package com.ibm.amit.metadata;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * This class manages the event types extend rules. It enables adding and
 * removing event types (by name) and dependencies among them.
 *
 */

public class EventsDependencies implements Serializable {

    public static final long serialVersionUID = 0L;

    /* maps an extending type to its extended types
     * type is Map<extending: String, types: Set<String>> */
    private HashMap extendsEvents;

    /* maps an extending type to its extended types with an enum of the extend rule
       type is Map<extending: String, Map<extended: String, enum: int>> */
    private HashMap extendsEventsType;

    /**
     * Influence links between events; every influence method below forwards to it.
     */
    private InfluenceDependencies eventOnEventsDeps;

    /**
     * Default constructor
     */
    public EventsDependencies() {
        // Set the default values
        extendsEvents = new HashMap();
        extendsEventsType = new HashMap();
        eventOnEventsDeps = new InfluenceDependencies();
    }

    /**
     * Makes a deep copy
     */
    public EventsDependencies(EventsDependencies otherDependencies) {
      // InfluenceDependencies' copy constructor copies each influencer's set, so this part of the
      // copy is deep as well.
      eventOnEventsDeps =
              new InfluenceDependencies(otherDependencies.getEventOnEventsDeps());

      extendsEvents = new HashMap();
      Iterator it =
              otherDependencies.extendsEvents.entrySet().iterator();
      Map.Entry extendsEntry = null;
      while (it.hasNext()) {
          extendsEntry = (Map.Entry) it.next();
          HashSet otherExtendedEvents = (HashSet) extendsEntry.getValue();
          // Each inner set is copied rather than shared, so a later addToExtendsEvents on either
          // object does not show up in the other.
          HashSet thisExtendedEvents = new HashSet(otherExtendedEvents);
          extendsEvents.put((String) extendsEntry.getKey(),
                            thisExtendedEvents);
      }

      extendsEventsType = new HashMap();
      Iterator iter = otherDependencies.extendsEventsType.entrySet().iterator();
      Map.Entry extendsTypeEntry = null;
      while (iter.hasNext()) {
          extendsTypeEntry = (Map.Entry) iter.next();
          HashMap otherExtendedEventsType = (HashMap) extendsTypeEntry.getValue();
          // The inner name-to-kind maps are copied the same way; the Integer kinds themselves are
          // shared.
          HashMap thisExtendedEventsType = new HashMap(otherExtendedEventsType);
          extendsEventsType.put((String) extendsTypeEntry.getKey(),
                            thisExtendedEventsType);
      }
    }

    public HashMap getExtendsEvents() {
        return extendsEvents;
    }

    /**
     * Replaces only extendsEvents and leaves extendsEventsType as it is. The two maps are read
     * together, so the given map must hold the same event names.
     */
    public void setExtendsEvents(HashMap map) {
        extendsEvents = map;
    }

    public void removeFromExtendsEvents(String eventName) {
        // Both maps are cleared for the name so they stay in step; the event's influence links are
        // not touched.
        extendsEvents.remove(eventName);
        extendsEventsType.remove(eventName);
    }

    public void addToExtendsEvents(String eventName,
                                   String extendedEventName,
                                   int type) {
        // Get (or create) the extended events of the given event name
        HashSet extendedEvents;
        HashMap extendedEventsType;


        // The check on extendsEvents alone decides for both maps, which relies on the two holding
        // the same keys.
        if (extendsEvents.containsKey(eventName)) {
            extendedEvents = (HashSet) extendsEvents.get(eventName);
            extendedEventsType = (HashMap) extendsEventsType.get(eventName);
        }
        else {
            extendedEvents = new HashSet();
            extendsEvents.put(eventName, extendedEvents);
            extendedEventsType = new HashMap();
            extendsEventsType.put(eventName, extendedEventsType);
        }

        // A null extended name still registers eventName with an empty set and an empty map, so
        // hasExtendedEvents returns true for it afterwards. For example, addToExtendsEvents("A",
        // null, 0) leaves A -> {} in both maps.
        if (extendedEventName != null) {
            extendedEvents.add(extendedEventName);
            // Adding the same extended name again keeps one set entry, but the latest type
            // replaces its kind.
            extendedEventsType.put(extendedEventName, new Integer(type));
        }
    }

    public HashSet getExtendedEvents(String eventName) {
        // Returns the live set, or null when the event was never added.
        HashSet extendedEvents = (HashSet) extendsEvents.get(eventName);

        return extendedEvents;
    }

    public int getExtendedEventType(String eventName, String extendedEventName) {
        HashMap extendedEvents = (HashMap) extendsEventsType.get(eventName);
        // Needs eventName to be registered and extendedEventName to have a kind under it;
        // otherwise the lookup or the unboxing gets null.
        return ((Integer) extendedEvents.get(extendedEventName)).intValue();
    }

    public boolean hasExtendedEvents(String eventName) {
        // Returns true even when the set is empty, as after an add with a null extended name.
        if (extendsEvents.containsKey(eventName)) {
            return true;
        }
        else
            return false;

    }



    public InfluenceDependencies getEventOnEventsDeps() {
      return eventOnEventsDeps;
    }

    public void setEventOnEventsDeps(InfluenceDependencies dependencies) {
      eventOnEventsDeps = dependencies;
    }

    public boolean hasInfluencer(String eventName) {
      return eventOnEventsDeps.hasInfluencer(eventName);
    }

    public HashSet getInfluencedBy(String eventName) {
      return eventOnEventsDeps.getInfluencedBy(eventName);
    }

    /**
     * Removes eventName from every influencer's set and drops influencers left with no dependents.
     */
    public void removeDependent(String eventName) {
      eventOnEventsDeps.removeDependent(eventName);
    }

    public void removeEventInfluencer(String eventName) {
      eventOnEventsDeps.removeInfluencer(eventName);
    }

    /**
     * influencerName becomes a key, and influencedName joins its set of influenced names.
     */
    public void addInfluenceOn(String influencerName, String influencedName) {
      eventOnEventsDeps.addInfluenceOn(influencerName, influencedName);
    }

}
