/*
 * Holds event-type definitions keyed by event name, plus the extend and influence dependencies
 * among them, as a Metadata object that has no optimization data. The copy constructor gives the
 * new object its own top-level map and a deep copy of the dependencies, but the EventTypeData
 * values are shared with the source.
 */
package com.ibm.amit.metadata;

import com.ibm.amit.metadata.dispatcher.EventTypeData;
import com.ibm.amit.metadata.dispatcher.OptimizationData;

import java.util.HashMap;

public class EventTypesMetadata implements Metadata {

    public static final long serialVersionUID = 0L;

    /* holds all event types */
    private HashMap eventTypes;

    /* holds event type dependencies */
    private EventsDependencies parserDependencies;

    public EventTypesMetadata() {
        eventTypes = new HashMap();
        parserDependencies = new EventsDependencies();
    }

    public EventTypesMetadata(EventTypesMetadata otherMetadata) {
        eventTypes = new HashMap(otherMetadata.getEventTypes());
        parserDependencies = new EventsDependencies(otherMetadata.
                                                      getParserDependencies());
    }

    public OptimizationData getOptimizationData() {
        // Returns null, so callers get no optimization data from this metadata.
        return null;
    }

    public EventsDependencies getParserDependencies() {
        return parserDependencies;
    }

    public void setParserDependencies(EventsDependencies dependencies) {
        parserDependencies = dependencies;
    }

    public HashMap getEventTypes() {
        return eventTypes;
    }

    public void setEventTypes(HashMap map) {
        // Keeps the given map itself, so later addEventType or addEventTypes calls write into the
        // caller's map.
        eventTypes = map;
    }

    public void addEventTypes(HashMap map) {
        // Entries in the given map overwrite existing entries with the same event name.
        eventTypes.putAll(map);
    }

    public void addEventType(String eventName, EventTypeData eventTypeData) {
        eventTypes.put(eventName, eventTypeData);
    }

}
