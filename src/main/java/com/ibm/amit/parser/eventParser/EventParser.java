/*
 * Builds event type metadata incrementally from XML definitions, reusing the previous parse result
 * wherever an event has not changed. A parse first sorts event names into added, modified and
 * removed sets, taken either from each eventType's updateDefinition attribute or from a comparison
 * of the new document with the previous one; removeEvents fills only the removal set, from a list
 * of names. initEventsParsing then splits events three ways: old events copied as they are, events
 * parsed from their DOM nodes, and unchanged events rebuilt from old data because something they
 * inherit from or reference changed. createNewEventTypeData builds attribute structure in
 * inheritance order and then reference connections. Errors and warnings collect in shared lists
 * that end up in the returned EventParserReply.
 */
package com.ibm.amit.parser.eventParser;

import com.ibm.amit.api.EepExpression;
import com.ibm.amit.exceptions.ElementExistException;
import com.ibm.amit.exceptions.InvalidDataException;
import com.ibm.amit.metadata.EventTypesMetadata;
import com.ibm.amit.metadata.EventsDependencies;
import com.ibm.amit.metadata.Metadata;
import com.ibm.amit.metadata.dispatcher.AbstractAttributeRestriction;
import com.ibm.amit.metadata.dispatcher.AttributeData;
import com.ibm.amit.metadata.dispatcher.EventTypeData;
import com.ibm.amit.metadata.dispatcher.ReferenceData;
import com.ibm.amit.metadata.situationManager.Attribute;
import com.ibm.amit.metadata.situationManager.DependencyGraph;
import com.ibm.amit.metadata.situationManager.Event;
import com.ibm.amit.metadata.situationManager.MetaDataUtil;
import com.ibm.amit.parser.BaseParser;
import com.ibm.amit.parser.EventParserReply;
import com.ibm.amit.parser.ParserConstants;
import com.ibm.amit.parser.ParserError;
import com.ibm.amit.parser.ParserMessage;
import com.ibm.eep.Eep;
import com.ibm.eep.exceptions.UndefinedTypeException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.xerces.dom.NodeImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * All fields except eep hold the state of a single parse or removeEvents call and are reassigned
 * when that call starts, so one instance must not run two calls at the same time.
 */
public class EventParser extends BaseParser implements ParserConstants {
    /**
     * Reply being built for the current call; its removed-event list and its isUpdate and
     * isRemoved queries are read while parsing is still under way.
     */
    private EventParserReply parserReply;

    /**
     * Expression engine passed to every condition and mapping-expression parse.
     */
    private Eep eep;

    /**
     * Event types of the previous metadata keyed by name, or null when there is no previous
     * metadata; the source for copied events and for the data of removed events.
     */
    private HashMap oldEventTypes;

    /**
     * Errors for the current call, seeded with the previous reply's errors; cleanParserMessages
     * drops those for events that are removed or built again, so stale messages do not sit beside
     * fresh ones.
     */
    private LinkedList parserErrors;

    /**
     * Warnings for the current call, seeded and cleaned the same way as parserErrors.
     */
    private LinkedList parserWarnings;

    /**
     * Events whose DOM nodes will be parsed, keyed by name with the eventType node as value;
     * prepareEventParsing fills it with added and modified events only.
     */
    private HashMap modifiedEvents;

    /**
     * Unchanged events that must be rebuilt from their old data because an event they depend on
     * was removed or modified, or because an old error may now resolve; findCopiedEventsForParsing
     * recreates it on each call.
     */
    private HashSet copiedEventsWithParsing;

    /**
     * Starts as every old event; each name moved into another group, or removed, is taken out, and
     * whatever remains is added to the new metadata untouched.
     */
    private HashMap copiedEventsWithoutParsing; // key is eventName - value is EventTypeData

    /**
     * Metadata assembled for the reply; parent and referenced events are looked up here, so an
     * event can only be inherited from or referenced once it is present in this object.
     */
    private EventTypesMetadata newMetadata;

    /**
     * Dependencies from the previous metadata, used to find which unchanged events are affected by
     * a change; null when there was no previous metadata.
     */
    private EventsDependencies oldDependencies;

    /**
     * Dependencies for the new metadata, started from the old ones and edited as events are
     * removed, re-declared and parsed again.
     */
    private EventsDependencies newDependencies;

    /**
     * Added, modified and removed names for the current call, plus the parsing mode: 1 for
     * comparison or explicit removal, 2 when the document itself carries updateDefinition flags.
     */
    private EventsIncrementalData incrementalData = null;

    /**
     * Only the expression engine is fixed at construction; every other field is set per call.
     */
    public EventParser(Eep newEep) {
        eep = newEep;
    }

    // this method uses the following parameters:
    // oldParserReply, newDoc, prevDoc, removeDefs
    // this is the parse of new definition
    // Parameters:
    //    oldParserReply - previous ParserReply object
    //    newDoc         - new XML doucment that defines the changed definitions
    //    prevDoc        - latest saved definition
    //    removeDefs     - flag for removing the definitions from prevDoc
    // Returns: ParserReply object
    public EventParserReply parse(EventParserReply oldParserReply, Document newDoc, Document prevDoc, boolean removeDefs) {
        Metadata oldMetaData = null;
        // The previous lists are copied into new LinkedLists, so removing stale entries below
        // leaves the old reply's own lists unchanged.
        if (oldParserReply != null) {
            oldMetaData = oldParserReply.getMetaData();
            parserErrors = new LinkedList(oldParserReply.getErrors());
            parserWarnings = new LinkedList(oldParserReply.getWarnings());
        } else {
            parserErrors = new LinkedList();
            parserWarnings = new LinkedList();
        }

        boolean parserSuccess = false;

        parserReply = new EventParserReply();

        // Classification must run first, because initEventsParsing and every later step read
        // incrementalData to decide which events are copied, parsed or removed.
        calculateIncrementalData(newDoc, prevDoc, removeDefs);
        initEventsParsing(oldMetaData, newDoc);

        // The metadata is attached before it is filled; createNewEventTypeData adds the copied
        // events to this same object.
        parserReply.setMetaData(newMetadata);
        createNewEventTypeData();

        // Success means no error at all, including errors carried over from the previous reply for
        // events that were neither removed nor rebuilt; warnings never affect it.
        if (parserErrors.isEmpty()) {
            parserSuccess = true;
        }
        parserReply.setParsingErrors(parserErrors);
        parserReply.setParsingWarnings(parserWarnings);
        parserReply.setSuccess(parserSuccess);

        return parserReply;
    }

    // removes the definitions that are specified in the list
    // Parameters:
    //    oldParserReply - previous ParserReply object
    //    defNames       - list of definitions to remove
    // Returns: ParserReply object
    public EventParserReply removeEvents(EventParserReply oldParserReply, LinkedList defNames) {
        // Same flow as parse, but the removals come from the name list and no document is read, so
        // the only work is removal handling and rebuilding the events that depended on removed
        // ones.
        Metadata oldMetaData = null;
        if (oldParserReply != null) {
            oldMetaData = oldParserReply.getMetaData();
            parserErrors = new LinkedList(oldParserReply.getErrors());
            parserWarnings = new LinkedList(oldParserReply.getWarnings());
        } else {
            parserErrors = new LinkedList();
            parserWarnings = new LinkedList();
        }

        boolean parserSuccess = false;

        parserReply = new EventParserReply();

        // Names missing from the previous metadata are ignored here without any message, whereas a
        // removal requested through a document in mode 2 is reported as an error by
        // prepareEventParsing.
        calcIncrementalDataForRemoveEvents(defNames, oldParserReply);
        initEventsParsing(oldMetaData, null);
        parserReply.setMetaData(newMetadata);
        createNewEventTypeData();

        if (parserErrors.isEmpty()) {
            parserSuccess = true;
        }
        parserReply.setParsingErrors(parserErrors);
        parserReply.setParsingWarnings(parserWarnings);
        parserReply.setSuccess(parserSuccess);

        return parserReply;
    }

    /**
     * With no previous document the flags inside newDoc decide (mode 2); with one, a node
     * comparison decides (mode 1). Mode 1 removals are applied up front by handleRemovedEvents,
     * while mode 2 removals are applied as each eventType node is visited.
     */
    private void calculateIncrementalData(Document newDoc, Document prevDoc, boolean removeDefs) {
        incrementalData = new EventsIncrementalData();
        if (prevDoc == null) {
            incrementalData.setParsingModeUsed(2);
            calcIncrementalDataFromDoc(newDoc, removeDefs);
        } else {
            incrementalData.setParsingModeUsed(1);
            calcIncrementalDataByComparison(newDoc, prevDoc);
        }
    }

    /**
     * Reads the updateDefinition attribute of each eventType under a top-level eventTypes element;
     * add, modify and remove go to the three sets and any other value records nothing. With
     * removeDefs every listed event counts as removed whatever its flag, so an eventType flagged
     * add becomes a removal.
     */
    private void calcIncrementalDataFromDoc(Document newDoc, boolean removeDefs) {
        NodeList eventTypes = newDoc.getElementsByTagName("eventTypes");
        int numOfEventTypesElements = eventTypes.getLength();
        for (int i = 0; i < numOfEventTypesElements; i++) {
            Node eventTypesElement = eventTypes.item(i);
            Node parentNode = ((Element) eventTypesElement).getParentNode();
            Node superParentNode = ((Element) parentNode).getParentNode();
            // if the eventTypes node is nested under a version element, ignore it
            if (superParentNode.getNodeName().equalsIgnoreCase("version")) {
                continue;
            }
            // Only direct children of eventTypes are examined, so eventType elements nested deeper
            // are not classified.
            NodeList eventTypeNodes = eventTypesElement.getChildNodes();
            int numOfNodes = eventTypeNodes.getLength();
            for (int j = 0; j < numOfNodes; j++) {
                Node node = eventTypeNodes.item(j);
                if (node.getNodeName().equals("eventType")) {
                    String eventName = getAttribute(node, "name");
                    String updateDefinition = getAttribute(node, "updateDefinition");
                    if (removeDefs) {
                        updateDefinition = "remove";
                    }
                    if (updateDefinition.equals("add")) {
                        incrementalData.addAddedEvent(eventName);
                    } else if (updateDefinition.equals("modify")) {
                        incrementalData.addModifiedEvent(eventName);
                    } else if (updateDefinition.equals("remove")) {
                        incrementalData.addRemovedEvent(eventName);
                    }
                }
            }
        }
    }

    /**
     * Matches events by name across the two documents: only in newDoc means added, in both with
     * unequal nodes means modified, only in prevDoc means removed. Events equal in both land in no
     * set and are later copied from the old metadata without parsing. For example prev {A,B,C} and
     * new {A,B',D}, where B changed, gives added D, modified B, removed C.
     */
    private void calcIncrementalDataByComparison(Document newDoc, Document prevDoc) {

        HashMap prevEventNodes = BaseParser.getRelevantNodesMap(prevDoc, "eventTypes", "eventType",
                "name");
        HashMap newEventNodes = BaseParser.getRelevantNodesMap(newDoc, "eventTypes", "eventType",
                "name");
        Iterator newEventsIter = newEventNodes.keySet().iterator();
        while (newEventsIter.hasNext()) {
            String eventName = (String) newEventsIter.next();
            if (prevEventNodes.containsKey(eventName)) {
                if (!BaseParser.areNodesEqual((Node) prevEventNodes.get(eventName),
                        (Node) newEventNodes.get(eventName))) {
                    // only if the two events are not equal - if there are differences:
                    incrementalData.addModifiedEvent(eventName);
                }
            } else {
                incrementalData.addAddedEvent(eventName);
            }
        }

        // Second pass finds names that the new document dropped.
        Iterator prevEventsIter = prevEventNodes.keySet().iterator();
        while (prevEventsIter.hasNext()) {
            String eventName = (String) prevEventsIter.next();
            if (!newEventNodes.containsKey(eventName)) {
                incrementalData.addRemovedEvent(eventName);
            }
        }
    }

    /**
     * Builds mode 1 data that holds only removals, so handleRemovedEvents processes them and the
     * call has no added or modified events.
     */
    private void calcIncrementalDataForRemoveEvents(LinkedList defNames, EventParserReply oldParserReply) {
        incrementalData = new EventsIncrementalData();
        incrementalData.setParsingModeUsed(1);
        Iterator defsIter = defNames.iterator();
        // The previous reply must be present and carry event type metadata; its event names filter
        // the requested list.
        HashMap prevEventTypes = ((EventTypesMetadata) oldParserReply.getMetaData()).getEventTypes();
        while (defsIter.hasNext()) {
            String name = (String) defsIter.next();
            if (prevEventTypes.containsKey(name)) {
                incrementalData.addRemovedEvent(name);
            }
        }
    }

    /**
     * Applies mode 1 removals before any node is visited. Each removed event known to the old
     * metadata is recorded in the reply with modification code 3, and its dependency entries and
     * copy are dropped, so later passes neither copy it nor treat it as a parent or influencer.
     * Names the old metadata lacks are skipped without a message.
     */
    private void handleRemovedEvents() {
        // With no previous metadata there is nothing to remove.
        if (oldEventTypes == null) {
            return;
        }

        Iterator removedEventsIter = incrementalData.getRemovedEvents().iterator();
        while (removedEventsIter.hasNext()) {
            String defName = (String) removedEventsIter.next();
            if (oldEventTypes.containsKey(defName)) {
                EventTypeData oldEvent = (EventTypeData) oldEventTypes.get(defName);
                parserReply.addEvent(oldEvent, 3);
                newDependencies.removeDependent(defName);
                newDependencies.removeEventInfluencer(defName);
                copiedEventsWithoutParsing.remove(defName);
                newDependencies.removeFromExtendsEvents(defName);
            }
        }
    }

    /**
     * Sets up the per-call collections and places every event in the copied, parsed or removed
     * group. All old events start as unparsed copies and are pulled out as the document and the
     * dependency analysis require. The order matters: removals must be recorded before
     * findCopiedEventsForParsing reads the reply's removed list, and cleanParserMessages needs the
     * set that method builds.
     */
    private void initEventsParsing(Metadata oldMetaData, Document newDoc) {
        // No previous metadata: the copy map and the dependencies start empty, so the new metadata
        // holds only events taken from the document.
        if (oldMetaData == null) {
            oldEventTypes = null;
            oldDependencies = null;
            newDependencies = new EventsDependencies();
            copiedEventsWithoutParsing = new HashMap();
        } else {// old events exist
            oldEventTypes = ((EventTypesMetadata) oldMetaData).getEventTypes();
            oldDependencies = ((EventTypesMetadata) oldMetaData).getParserDependencies();
            // Built from the old dependencies so that the edits below start from the previous
            // state.
            newDependencies = new EventsDependencies(oldDependencies);
            // A new HashMap over the old entries, so removing names from it leaves the old
            // metadata's own map untouched.
            copiedEventsWithoutParsing = new HashMap(oldEventTypes);
        }

        newMetadata = new EventTypesMetadata();
        newMetadata.setParserDependencies(newDependencies);

        modifiedEvents = new HashMap();

        if (incrementalData.getParsingModeUsed() == 1) {
            handleRemovedEvents();
        }

        int numOfEventTypesElements; // number of "eventTypes" element in newDoc
        NodeList eventTypes = null;
        // removeEvents passes no document, which leaves the node loop below empty.
        if (newDoc == null) {
            numOfEventTypesElements = 0;
        } else {
            eventTypes = newDoc.getElementsByTagName("eventTypes");
            numOfEventTypesElements = eventTypes.getLength();
        }

        for (int i = 0; i < numOfEventTypesElements; i++) {
            Node eventTypesElement = eventTypes.item(i);
            Node parentNode = ((Element) eventTypesElement).getParentNode();
            Node superParentNode = ((Element) parentNode).getParentNode();
            // if the eventTypes node is nested under a version element, ignore it
            if (superParentNode.getNodeName().equalsIgnoreCase("version")) {
                continue;
            }

            NodeList eventTypeNodes = eventTypesElement.getChildNodes();
            int numOfNodes = eventTypeNodes.getLength();
            for (int j = 0; j < numOfNodes; j++) {
                Node node = eventTypeNodes.item(j);
                if (node.getNodeName().equals("eventType")) {
                    prepareEventParsing(node);
                }
            }
        }

        // Must follow the node loop, since it reads modifiedEvents and the reply's removed list
        // that the loop fills.
        findCopiedEventsForParsing();

        // Runs last, so messages for every event now being removed or built again are dropped
        // before parsing produces new ones.
        cleanParserMessages();
    }

    /**
     * Iterates a snapshot of both lists, because cleanEventMessage removes entries from the
     * originals and removing from a LinkedList while iterating it would throw
     * ConcurrentModificationException.
     */
    void cleanParserMessages() {
        LinkedList parserMsgs = new LinkedList(parserErrors);
        parserMsgs.addAll(parserWarnings);
        Iterator it = parserMsgs.listIterator();
        while (it.hasNext()) {
            ParserMessage msg = (ParserMessage) it.next();
            cleanEventMessage(msg);
        }
    }

    /**
     * Parsing yields fresh messages for parsed and rebuilt events, and a removed event needs none,
     * so only their old messages are dropped. Messages for copied events left untouched are kept,
     * and their earlier errors still count against success.
     */
    void cleanEventMessage(ParserMessage msg) {
        String eventName = msg.getDefinitionName();
        // if event is removed, modified or in copiedEventsWithParsing, then
        // remove its message from parserErrors or parserWarnings
        ArrayList removedEvents = parserReply.getRemovedEvents();
        if (removedEvents.contains(eventName) || modifiedEvents.containsKey(eventName)
                || copiedEventsWithParsing.contains(eventName)) {
            // The list is chosen by message class; LinkedList.remove matches by equals, and msg is
            // the same object the snapshot took from these lists.
            if (msg instanceof ParserError) {
                parserErrors.remove(msg);
            } else {
                parserWarnings.remove(msg);
            }
        }
    }

    /**
     * Collects unchanged events that must be rebuilt rather than copied verbatim: everything
     * influenced by a removed or modified event, followed along inheritance, plus any event with
     * an error whose old parent was modified in this call. Each event added to
     * copiedEventsWithParsing is taken out of copiedEventsWithoutParsing, so no event is added to
     * the metadata twice.
     */
    private void findCopiedEventsForParsing() {
        copiedEventsWithParsing = new HashSet();
        String eventName;

        // for all removedEvents:
        ArrayList removedEvents = parserReply.getRemovedEvents();
        Iterator it = removedEvents.listIterator();
        while (it.hasNext()) {
            eventName = (String) it.next();
            addCopiedEventsInfluencedBy(eventName);
        }

        // for all modifiedEvents:
        it = modifiedEvents.keySet().iterator();
        while (it.hasNext()) {
            eventName = (String) it.next();
            addCopiedEventsInfluencedBy(eventName);
        }

        // for all CopiedEvents (parserErrors):
        it = parserErrors.iterator();
        while (it.hasNext()) {
            // Each entry is cast to ParserError, so the error list must hold only ParserError
            // objects.
            ParserError error = (ParserError) it.next();
            // Example: old event C extends B and has an error, and B is modified now; C is rebuilt
            // and recorded in the new dependencies as influenced by B, so its error is checked
            // again against the new B.
            if (error.getDefinition().equals("Event")
                    && !copiedEventsWithParsing.contains(error.getDefinitionName())) {
                Iterator itr = incrementalData.getModifiedEvents().iterator();
                while (itr.hasNext()) {
                    String modifiedName = (String) itr.next();

                    if (oldDependencies != null
                            && oldDependencies.getExtendedEvents(error.getDefinitionName()) != null
                            && oldDependencies.getExtendedEvents(error.getDefinitionName()).contains(modifiedName)) {
                        copiedEventsWithParsing.add(error.getDefinitionName());
                        copiedEventsWithoutParsing.remove(error.getDefinitionName());
                        newDependencies.addInfluenceOn(modifiedName, error.getDefinitionName());
                    }
                }

            }
        }
    }

    /**
     * Adds every event the given one influenced in the old dependencies, unless it is already
     * being parsed, already collected or removed. Recursion continues only through events that
     * extend the given one in the new dependencies, so a change travels down an inheritance chain
     * but stops after one step along plain references. With B extending A and C referencing B,
     * modifying A collects B; recursion from B collects C, and C is not expanded because it does
     * not extend B.
     */
    private void addCopiedEventsInfluencedBy(String eventName) {
        if (oldDependencies == null || !oldDependencies.hasInfluencer(eventName)) {
            return;
        }

        String influencedEventName;

        HashSet influencedEvents = oldDependencies.getInfluencedBy(eventName);

        Iterator it = influencedEvents.iterator();
        while (it.hasNext()) {

            influencedEventName = (String) it.next();

            // The copiedEventsWithParsing check also keeps the recursion from looping on cyclic
            // dependencies.
            if (!modifiedEvents.containsKey(influencedEventName)
                    && !copiedEventsWithParsing.contains(influencedEventName)
                    && !parserReply.isRemoved(influencedEventName)) {
                copiedEventsWithParsing.add(influencedEventName);
                copiedEventsWithoutParsing.remove(influencedEventName);

                if (newDependencies.hasExtendedEvents(influencedEventName)
                        && newDependencies.getExtendedEvents(influencedEventName).contains(eventName)) {
                    addCopiedEventsInfluencedBy(influencedEventName);
                }
            }
        }
    }

    /**
     * Records how one eventType node changes the groups. A removal takes the event out; any other
     * node has its parent entry refreshed in newDependencies, even when unchanged, and only added
     * or modified events are queued for parsing. basedOn wins over extends: basedOn="B" gives
     * parent B with type 2, extends="A" alone gives A with type 0, and neither gives AmitEvent
     * with type 2; for AmitEvent itself the parent passed on is null.
     */
    private void prepareEventParsing(Node eventNode) {

        String super1EventName;
        String super2EventName;
        String eventName;
        String eventNodeLineNum;

        EventTypeData oldEvent = null;
        super1EventName = getAttribute(eventNode, "extends");
        super2EventName = getAttribute(eventNode, "basedOn");
        eventName = getAttribute(eventNode, "name");
        // The line number is Xerces user data under the key Line, so the node must be a Xerces
        // NodeImpl; getUserData gives null when no such data was stored.
        eventNodeLineNum = (String) ((NodeImpl) eventNode).getUserData("Line");

        String superEventName;
        int extensionType = 2;

        if (oldEventTypes != null) {
            oldEvent = (EventTypeData) oldEventTypes.get(eventName);
        }

        // For a node marked for removal, a name missing from the old metadata is reported; either
        // way the event leaves the copy map and the inheritance relation.
        if (incrementalData.isEventRemoved(eventName)) {
            if (oldEvent == null) {
                BaseParser.addParserError(parserErrors, "Event", eventName, eventNodeLineNum,
                        "Unable to remove the eventType definition. Event type does not exist in the original definition set.");
            } else {
                parserReply.addEvent(oldEvent, 3);
                newDependencies.removeDependent(eventName);
                newDependencies.removeEventInfluencer(eventName);
            }

            copiedEventsWithoutParsing.remove(eventName);
            newDependencies.removeFromExtendsEvents(eventName);
            return;
        }

        // Clears any earlier parent so the one declared in this node replaces it instead of being
        // added next to it.
        newDependencies.removeFromExtendsEvents(eventName);

        if (super2EventName != null) {
            superEventName = super2EventName;
        } else {
            superEventName = super1EventName;
            if (superEventName != null) {
                extensionType = 0;
            }
        }

        if (!eventName.equals("AmitEvent") && superEventName == null) {
            superEventName = "AmitEvent";
        }

        newDependencies.addToExtendsEvents(eventName, superEventName, extensionType);

        // Unchanged events stop here and stay in copiedEventsWithoutParsing; only their parent
        // entry was refreshed.
        if (!incrementalData.isEventAdded(eventName) && !incrementalData.isEventModified(eventName)) {
            return;
        }

        // The event's dependency entries are cleared because reference parsing adds them again
        // from the node.
        newDependencies.removeDependent(eventName);
        newDependencies.removeEventInfluencer(eventName);
        modifiedEvents.put(eventName, eventNode);
        copiedEventsWithoutParsing.remove(eventName);
    }

    /**
     * Fills newMetadata in three steps: unchanged copies go in as they are, events needing work
     * are built in inheritance order so a parent's attributes exist before its children copy them,
     * and reference connections are parsed once all attribute layouts are in place. Events on an
     * inheritance cycle are reported as errors and are not built.
     */
    private void createNewEventTypeData() {

        String eventName = null;

        newMetadata.addEventTypes(copiedEventsWithoutParsing);

        //		 topological sort on events
        DependencyGraph graph = buildStructuralDependenciesGraph();

        // The sorted list holds DependencyGraph.VertexNode objects, not names, hence the getValue
        // calls below.
        ArrayList sortedEventNames = graph.topologicalSort();

        // check cycles and reporting
        int numOfEvents = sortedEventNames.size();
        // The code treats vertices still in the graph after topologicalSort as those it could not
        // order, so each one gets a cycle error with an empty line number.
        Iterator it = graph.getVerticesItr();
        while (it.hasNext()) {
            eventName = (String) ((DependencyGraph.VertexNode) it.next()).getValue();
            BaseParser
                    .addParserError(
                            parserErrors,
                            "Event",
                            eventName,
                            "",
                            "The event type definition participates in forbidden cycle based-on (extends) dependencies.");
        }

        // create data using topological order
        HashSet parsedEventsNames = new HashSet();
        // Order matters here: a child's structure copies its parent's attributes from newMetadata,
        // so the parent must be built first.
        for (int i = 0; i < numOfEvents; i++) {
            eventName = (String) ((DependencyGraph.VertexNode) sortedEventNames.get(i)).getValue();

            createEventSturctureData(eventName);
            parsedEventsNames.add(eventName);
        }

        EventTypeData eventTypeData = null;
        // A built event that is missing from the new event types is skipped without a message.
        HashMap newEvents = newMetadata.getEventTypes();

        it = parsedEventsNames.iterator();

        while (it.hasNext()) {
            eventName = (String) it.next();

            if (newEvents.containsKey(eventName)) {
                eventTypeData = (EventTypeData) newEvents.get(eventName);

                createEventReferenceData(eventTypeData);
            }
        }

        // Reference cycles produce only a warning, and the check covers every event, unchanged
        // copies included.
        checkEventsForCycles();

    }

    /**
     * Builds a graph of every event in the new metadata, with an edge from the target of each
     * reference given by getRuntimeRefConItr to the referring event, and sorts it. If any vertex
     * survives the sort, one of them is named in a warning whose text includes the graph's string
     * form. For example A referencing B and B referencing A leaves both vertices and produces one
     * warning.
     */
    private void checkEventsForCycles() {
        DependencyGraph graph = new DependencyGraph();

        HashMap eventTypesMap = newMetadata.getEventTypes();
        Iterator eventsIt = eventTypesMap.keySet().iterator();
        while (eventsIt.hasNext()) {
            String eventName = (String) eventsIt.next();
            // The edges below use freshly created vertices, so this relies on the graph matching
            // vertices by value rather than by instance.
            DependencyGraph.VertexNode vertex = new DependencyGraph.VertexNode(eventName);
            graph.addVertex(vertex);
        }

        eventsIt = eventTypesMap.values().iterator();
        while (eventsIt.hasNext()) {
            EventTypeData event = (EventTypeData) eventsIt.next();
            // getDesc holds the event name, as set by setDesc during parsing.
            String eventName = event.getDesc();
            DependencyGraph.VertexNode vertex = new DependencyGraph.VertexNode(eventName);

            Iterator refIt = event.getRuntimeRefConItr();
            while (refIt.hasNext()) {
                ReferenceData refData = (ReferenceData) refIt.next();
                String refEventName = refData.getName();

                DependencyGraph.VertexNode refEventVertex = new DependencyGraph.VertexNode(refEventName);
                graph.addEdge(refEventVertex, vertex);
            }

        }

        graph.topologicalSort();

        if (graph.size() != 0) {
            // report cycles
            String eventName = (String) graph.findUnvistedVertex().getValue();
            BaseParser.addParserWarning(parserWarnings, "Event", eventName,
                    "situationStaticCycles", "", new StringBuffer("Reference events static cycles detected : ")
                    .append(graph.toString()).append(" ").toString());
        }
    }

    /**
     * The graph covers only events being built in this call. An edge runs from parent to child
     * only when the parent is built too; a parent copied unchanged is already in newMetadata and
     * needs no ordering. Example: C extends B and both are built, so edge B to C puts B first; if
     * B was copied unchanged, C stands alone.
     */
    private DependencyGraph buildStructuralDependenciesGraph() {
        HashSet extendedEventsNames = null;
        DependencyGraph graph = new DependencyGraph();

        //		add copied events to graph
        Iterator it = copiedEventsWithParsing.iterator();
        while (it.hasNext()) {
            String eventName = (String) it.next();
            DependencyGraph.VertexNode eventNameNode = new DependencyGraph.VertexNode(eventName);
            graph.addVertex(eventNameNode);
        }

        // add modified events to graph
        it = modifiedEvents.keySet().iterator();
        while (it.hasNext()) {
            String eventName = (String) it.next();
            DependencyGraph.VertexNode eventNameNode = new DependencyGraph.VertexNode(eventName);
            graph.addVertex(eventNameNode);
        }

        //		 add edges
        it = graph.getVerticesItr();
        while (it.hasNext()) {
            String eventName = (String) ((DependencyGraph.VertexNode) it.next()).getValue();
            // A new vertex with the same value serves as the edge endpoint for the vertex added
            // above.
            DependencyGraph.VertexNode eventNameNode = new DependencyGraph.VertexNode(eventName);

            extendedEventsNames = newDependencies.getExtendedEvents(eventName);

            if (extendedEventsNames == null) {
                continue;
            }

            Iterator extendedEventsIt = extendedEventsNames.iterator();
            while (extendedEventsIt.hasNext()) {
                String extendedEventName = (String) extendedEventsIt.next();
                DependencyGraph.VertexNode extendedEventNameNode = new DependencyGraph.VertexNode(
                        extendedEventName);
                if (graph.containsVertex(extendedEventNameNode)) {
                    graph.addEdge(extendedEventNameNode, eventNameNode);
                }
            }
        }
        return graph;
    }

    //	 arg is eventName
    private void createEventSturctureData(String eventName) {
        Node eventNode;
        EventTypeData newEventData = new EventTypeData();

        boolean updatedEventType = false;
        int modificationType = 0;

        if (copiedEventsWithParsing.contains(eventName)) {
            // copied events
            modificationType = 0;
            updatedEventType = parseCopiedEventStructureData(eventName, newEventData);

            if (updatedEventType) {
                modificationType = 2;
            }
        } else if (modifiedEvents.containsKey(eventName)) {
            // mpdified events
            if (oldEventTypes != null && oldEventTypes.containsKey(eventName)) {
                modificationType = 2;
            } else {
                modificationType = 1;
            }
            eventNode = (Node) modifiedEvents.get(eventName);
            parseModifiedEventStructureData(eventNode, newEventData);
        }

        parserReply.addEvent(newEventData, modificationType);
    }

    /**
     * Rebuilds an unchanged event's attributes against the new metadata and returns whether any of
     * its parents is marked updated in the reply. The old references are carried over, and those
     * of type 0 or 2, the extension types set by prepareEventParsing, name the parents. Each
     * parent present in the new set passes on attributes the event lacks; then the event's own old
     * attributes are added unless a parent still in the new set declares the same name.
     */
    private boolean parseCopiedEventStructureData(String eventName, EventTypeData newEventData) {
        EventTypeData orgEventData;
        HashSet orgExtendedEvents = null;
        EventTypeData extendedEventData;
        String attributeName;
        String extendedEventName;
        ArrayList newExtendedEvents = new ArrayList();
        boolean updatedEventType = false;
        HashMap newEventTypes = newMetadata.getEventTypes();

        newEventData.setDesc(eventName);
        // An event absent from the old metadata is reported and keeps only its name.
        orgEventData = (EventTypeData) oldEventTypes.get(eventName);
        if (orgEventData == null) {
            BaseParser.addParserError(parserErrors, "Event", eventName, "",
                    "The event does not exist in the original definition set.");
            return updatedEventType;
        }

        if (orgEventData.hasReferenceConnections()) {
            newEventData.setReferencedFrom(orgEventData.getReferencedFrom());

            Iterator it = orgEventData.getRefConItr();
            while (it.hasNext()) {
                ReferenceData referenceData = (ReferenceData) it.next();
                newEventData.addReference(referenceData);
                if (referenceData.getType() == 0
                        || referenceData.getType() == 2) {
                    extendedEventName = referenceData.getName();
                    newExtendedEvents.add(extendedEventName);
                    if (parserReply.isUpdate(extendedEventName)) {
                        updatedEventType = true;
                    }
                }
            }
        }

        Iterator it = newExtendedEvents.iterator();
        while (it.hasNext()) {
            extendedEventName = (String) it.next();
            if (!newEventTypes.containsKey(extendedEventName)) {
                // A parent missing from the new set is reported, and every attribute name the old
                // version of that parent had is removed from those already collected from other
                // parents.
                BaseParser.addParserError(parserErrors, "Event", eventName, "",
                        new StringBuffer("Based-on (extended) event ").append(extendedEventName).append(
                                " does not exist in the new definition set.").toString());

                if (oldEventTypes.containsKey(extendedEventName)) {
                    extendedEventData = (EventTypeData) oldEventTypes.get(extendedEventName);
                    Iterator attrIt = extendedEventData.getAttributeIterator();
                    while (attrIt.hasNext()) {
                        AttributeData orgAttributeData = (AttributeData) attrIt.next();
                        newEventData.removeAttribute(orgAttributeData.getDesc());
                    }
                }
                continue;
            }

            extendedEventData = (EventTypeData) newEventTypes.get(extendedEventName);
            Iterator attrIt = extendedEventData.getAttributeIterator();
            while (attrIt.hasNext()) {
                AttributeData orgAttributeData = (AttributeData) attrIt.next();
                // An inherited attribute named like the event itself is rejected; otherwise it is
                // added only if absent, so the first parent to supply a name wins.
                if (!orgAttributeData.getDesc().equals(eventName)) {
                    if (!newEventData.hasAttribute(orgAttributeData.getDesc())) {
                        copyAttributeData(newEventData, orgAttributeData);
                    }
                } else {
                    BaseParser
                            .addParserError(
                                    parserErrors,
                                    "Event",
                                    eventName,
                                    "",
                                    new StringBuffer("The event name ").append(eventName).append(
                                            "can not be the same as the name of attribute from the based-on (extended) event.")
                                            .toString());
                }
            }
        }

        boolean attributeFromExtendedEvent = false;

        // Own attributes are those that no surviving old parent declares; an attribute a parent
        // has since dropped therefore stays on the event as its own.
        orgExtendedEvents = oldDependencies.getExtendedEvents(eventName);
        Iterator attrIt = orgEventData.getAttributeIterator();
        while (attrIt.hasNext()) {
            attributeFromExtendedEvent = false;
            AttributeData attributeData = (AttributeData) attrIt.next();
            attributeName = attributeData.getDesc();
            if (orgExtendedEvents != null) {
                it = orgExtendedEvents.iterator();
                while (it.hasNext() && !attributeFromExtendedEvent) {
                    extendedEventName = (String) it.next();
                    if (!newEventTypes.containsKey(extendedEventName)) {
                        continue;
                    }

                    extendedEventData = (EventTypeData) newEventTypes.get(extendedEventName);
                    if (extendedEventData.hasAttribute(attributeName)) {
                        attributeFromExtendedEvent = true;
                    }
                }
            }

            if (!attributeFromExtendedEvent) {
                AttributeData orgAttributeData = orgEventData.getAttrData(attributeName);
                if (!eventName.equals(attributeName)) {
                    copyAttributeData(newEventData, orgAttributeData);
                } else {
                    BaseParser.addParserError(parserErrors, "Event", eventName, "",
                            new StringBuffer("The event name ").append(eventName).append(
                                    "can not be the same as its attribute name.").toString());
                }
            }
        }

        return updatedEventType;
    }

    /**
     * Appends a copy of an attribute at the next position, for example position 3 on an event that
     * already has three attributes, carrying over type, default value, dimension lengths and
     * restriction. A reserved name is reported, but the attribute is still added. A duplicate name
     * is reported unless Attribute.isBuiltIn accepts it or it is expires.
     */
    private void copyAttributeData(EventTypeData newEventData, AttributeData orgAttributeData) {
        String eventName = newEventData.getDesc();
        String attributeName = orgAttributeData.getDesc();
        int attrType = orgAttributeData.getType();
        int position = newEventData.getTotalNumOfAttr();

        if (isReservedAttributeName(attributeName)) {
            BaseParser.addParserError(parserErrors, "Event", eventName, "",
                    new StringBuffer("The attribute name ").append(attributeName).append(
                            "can not be reserved string.").toString());
        }

        AttributeData newAttributeData = new AttributeData(attributeName, attrType, position);
        newAttributeData.setDefaultValue(orgAttributeData.getDefaultValue());

        int dimension = orgAttributeData.getDimension();
        newAttributeData.setDimension(dimension);
        // Dimension ids start at 1, the same numbering that parseDimension uses.
        for (int dimId = 1; dimId <= dimension; dimId++) {
            int dimensionLength = orgAttributeData.getDimensionLength(dimId);
            newAttributeData.addDimentionLength(dimId, dimensionLength);
        }

        newAttributeData.setAttributeRestriction(orgAttributeData.getRestriction());

        try {
            newEventData.addAttribute(newAttributeData);
        } catch (ElementExistException elExistEx) {
            if (!Attribute.isBuiltIn(newAttributeData.getDesc()) && !newAttributeData.getDesc().equals("expires")) {
                BaseParser.addParserError(parserErrors, "Event", eventName, "",
                        new StringBuffer("The event has duplicate attribute ").append(attributeName)
                                .append(" conflict.").toString());
            }
        }
    }

    /**
     * Builds an event defined in the document: first every attribute of its single parent
     * (basedOn, else extends, else AmitEvent) from newMetadata, then its own attributeType
     * children in document order, so inherited attributes take the lower positions. An own
     * attribute that repeats an inherited name is reported as a duplicate by parseEventAttribute.
     */
    private void parseModifiedEventStructureData(Node eventNode, EventTypeData newEventData) {
        String eventName = getAttribute(eventNode, "name");
        String extendedEventName = getAttribute(eventNode, "extends");
        String basedOnEventName = getAttribute(eventNode, "basedOn");
        String eventNodeLineNum = (String) ((NodeImpl) eventNode).getUserData("Line");

        EventTypeData extendedEventData;

        HashMap newEventTypes = newMetadata.getEventTypes();

        newEventData.setDesc(eventName);

        if (basedOnEventName != null) {
            extendedEventName = basedOnEventName;
        }

        if (extendedEventName == null && !eventName.equals("AmitEvent")) {
            extendedEventName = "AmitEvent";
        }

        if (extendedEventName != null) {
            // The lookup depends on the build order in createNewEventTypeData; when the parent is
            // missing from newMetadata an error with the node's line number is reported and
            // nothing is inherited.
            extendedEventData = (EventTypeData) newEventTypes.get(extendedEventName);
            if (extendedEventData != null) {
                Iterator it = extendedEventData.getAttributeIterator();
                while (it.hasNext()) {
                    AttributeData orgAttributeData = (AttributeData) it.next();
                    if (!orgAttributeData.getDesc().equals(eventName)) {
                        copyAttributeData(newEventData, orgAttributeData);
                    } else {
                        BaseParser
                                .addParserError(
                                        parserErrors,
                                        "Event",
                                        eventName,
                                        eventNodeLineNum,
                                        new StringBuffer("The event name ").append(eventName).append(
                                                "can not be the same as the name of attribute from the baesd-on (extended) event.")
                                                .toString());
                    }
                }
            } else {
                BaseParser.addParserError(parserErrors, "Event", eventName, eventNodeLineNum,
                        new StringBuffer("Based-on (extended) event ").append(extendedEventName).append(
                                " does not exist in the new definition set.").toString());
            }
        }

        NodeList attributeNodes = eventNode.getChildNodes();
        int numOfNodes = attributeNodes.getLength();
        for (int i = 0; i < numOfNodes; i++) {
            Node attributeNode = attributeNodes.item(i);
            if (attributeNode.getNodeName().equals("attributeType")) {
                parseEventAttribute(attributeNode, newEventData);
            }
        }
    }

    /**
     * Parses one attributeType node and appends it at the next position. A clash with the event
     * name or a reserved name is reported but does not stop parsing. A type string that
     * MetaDataUtil rejects, or that makes it throw NullPointerException, is reported and leaves
     * attributeType at -1, which the restriction parser then receives. The restriction's default
     * value is kept even when it imposes no actual restriction, in which case the restriction
     * object itself is discarded.
     */
    private void parseEventAttribute(Node attributeNode, EventTypeData newEventData) {
        String attributeTypeStr;
        String dimension;

        String attributeName = getAttribute(attributeNode, "name");
        attributeTypeStr = getAttribute(attributeNode, "xsi:type");
        dimension = getAttribute(attributeNode, "dimension");

        String eventName = newEventData.getDesc();
        int position = newEventData.getTotalNumOfAttr();

        AttributeData attribute = new AttributeData();
        int attributeType = -1;

        String attributeNodeLineNum = (String) ((NodeImpl) attributeNode).getUserData("Line");
        // A new restriction parser is made for each attribute and given the shared error and
        // warning lists for its messages.
        RestrictionParser restrictionParser = new RestrictionParser(parserErrors, parserWarnings);

        if (eventName.equals(attributeName)) {
            BaseParser.addParserError(parserErrors, "Event", eventName, attributeNodeLineNum,
                    new StringBuffer("The event name ").append(eventName).append(
                            "can not be the same as its attribute name.").toString());
        }

        if (isReservedAttributeName(attributeName)) {
            BaseParser.addParserError(parserErrors, "Event", eventName, attributeNodeLineNum,
                    new StringBuffer("The attribute name ").append(attributeName).append(
                            "can not be reserved string.").toString());
        }

        attribute.setDesc(attributeName);
        attribute.setPosition(position);
        try {
            attributeType = MetaDataUtil.getAttributeTypeID(attributeTypeStr);
            attribute.setType(attributeType);
        } catch (InvalidDataException invDataEx) {
            BaseParser.addParserError(parserErrors, "Event", newEventData.getDesc(),
                    attributeNodeLineNum, new StringBuffer("Attribute ").append(attributeName).append(
                            " has illegal type ").append(attributeTypeStr).append(" .").toString());
        } catch (NullPointerException ex) {
            BaseParser.addParserError(parserErrors, "Event", newEventData.getDesc(),
                    attributeNodeLineNum, new StringBuffer("Attribute ").append(attributeName).append(
                            " has illegal type ").append(attributeTypeStr).append(" .").toString());

        }

        // The dimension must be parsed before the restriction, which receives
        // attribute.getDimension().
        if (dimension != null) {
            parseDimension(dimension, attribute, attributeNodeLineNum, newEventData.getDesc());
        }

        AbstractAttributeRestriction attributeRestriction = restrictionParser.parse(attributeNode, attributeType,
                attribute.getDimension(), "Event", newEventData.getDesc(),
                new StringBuffer().append("Attribute ").append(attributeName).toString());
        if (attributeRestriction != null) {
            attribute.setDefaultValue(attributeRestriction.getDefaultValue());
        }
        if (attributeRestriction != null && !attributeRestriction.hasRestrictions()) {
            attributeRestriction = null;
        }

        attribute.setAttributeRestriction(attributeRestriction);

        // Every duplicate is reported here, built-in names included, unlike in copyAttributeData.
        try {
            newEventData.addAttribute(attribute);
        } catch (ElementExistException ex) {
            BaseParser.addParserError(parserErrors, "Event", newEventData.getDesc(),
                    attributeNodeLineNum, new StringBuffer("The event has duplicate attribute ").append(attributeName)
                            .append(" conflict.").toString());
        }

    }

    /**
     * True only for the nine names tested below; null is never reserved.
     */
    private boolean isReservedAttributeName(String name) {
        if (name == null) {
            return false;
        }

        if (!(name.equals("count")) && !(name.equals("influenceOn")) && !(name.equals("dependOn")) && !(name.equals("creator"))
                && !(name.equals("sum")) && !(name.equals("min")) && !(name.equals("max")) && !(name.equals("average"))
                && !(name.equals("percentage"))) {
            return false;
        }

        return true;
    }

    /**
     * Parses a bracket list into per-dimension lengths, numbering dimensions from 1 and using -1
     * for an empty pair: "[3][]" gives lengths {1:3, 2:-1} and dimension 2, and an empty string
     * gives dimension 0. Text between a closing bracket and the next opening one is skipped. A
     * missing bracket, a closing bracket ahead of its opening one, or a length that is not an
     * integer is reported once, and the method returns before setting the dimension; "[3]x" fails
     * on its second round.
     */
    private void parseDimension(String dimension, AttributeData attribute, String attributeNodeLineNum,
            String eventName) {

        int dimensionIdLengthUnbounded = -1;
        int dimensionStrLenght = dimension.length();
        int currIx = 0;
        int endIx;
        int startIx;
        int dimensionId = 0;
        String dimensionIdLengthStr;
        Integer dimensionIdLength;
        HashMap dimensionLength = new HashMap();

        while (currIx < dimensionStrLenght) {
            dimensionId++;

            startIx = dimension.indexOf('[', currIx);
            endIx = dimension.indexOf(']', currIx);
            // startIx >= endIx also covers the case where both brackets are missing and both
            // indexes are -1.
            if ((startIx >= endIx) || (startIx == -1 && endIx != -1)) {
                BaseParser.addParserError(parserErrors, "Event", eventName, attributeNodeLineNum,
                        new StringBuffer("Attribute ").append(attribute.getDesc()).append(
                                " has illegal dimension format.").toString());
                return;
            }

            if (startIx + 1 == endIx) {
                dimensionIdLength = new Integer(dimensionIdLengthUnbounded);
            } else {
                dimensionIdLengthStr = dimension.substring(startIx + 1, endIx);
                try {
                    dimensionIdLength = new Integer(dimensionIdLengthStr);
                } catch (NumberFormatException numFormatEx) {
                    BaseParser.addParserError(parserErrors, "Event", eventName,
                            attributeNodeLineNum, new StringBuffer("Attribute ").append(attribute.getDesc()).append(
                                    " has illegal dimension format.").toString());
                    return;
                }
            }

            dimensionLength.put(new Integer(dimensionId), dimensionIdLength);
            currIx = endIx + 1;
        }

        attribute.setDimensionLength(dimensionLength);
        attribute.setDimension(dimensionId);
    }

    /**
     * Hands off to the copied or document path; an event in neither group gets no references.
     */
    private void createEventReferenceData(EventTypeData newEventData) {
        String eventName = newEventData.getDesc();
        Node eventTypeNode;

        if (copiedEventsWithParsing.contains(eventName)) {
            // copied events
            parseCopiedEventReferenceData(eventName, newEventData);
        } else if (modifiedEvents.containsKey(eventName)) {
            // mpdified events
            eventTypeNode = (Node) modifiedEvents.get(eventName);
            parseModifiedEventReferenceData(eventTypeNode, newEventData);
        }
    }

    /**
     * Recreates each old reference against the new metadata, parsing conditions and mappings again
     * so they match the current attribute sets.
     */
    private void parseCopiedEventReferenceData(String eventName, EventTypeData newEventData) {
        EventTypeData orgEventData = (EventTypeData) oldEventTypes.get(eventName);
        if (orgEventData == null) {
            BaseParser.addParserError(parserErrors, "Event", eventName, "",
                    "Event type does not exists in the original definition set.");
            return;
        }

        if (orgEventData.hasReferenceConnections()) {
            Iterator it = orgEventData.getRefConItr();
            while (it.hasNext()) {
                ReferenceData orgReferenceData = (ReferenceData) it.next();
                copyReferenceData(newEventData, orgReferenceData);
            }
        }
    }

    /**
     * Copies one reference into a rebuilt event. A reference to an event no longer in the new set
     * is reported and dropped. Scalar properties are copied, the condition is parsed again in this
     * event's scope, and a mapping is parsed again only for attributes the referenced event still
     * has in the new set, so the mapping of an attribute that was dropped disappears without a
     * message.
     */
    private void copyReferenceData(EventTypeData newEventData, ReferenceData orgReferenceData) {

        String eventTypeName = newEventData.getDesc();

        String referenceName = orgReferenceData.getName();

        HashMap newEventTypes = newMetadata.getEventTypes();
        if (!newEventTypes.containsKey(referenceName)) {
            BaseParser
                    .addParserError(parserErrors, "Event", eventTypeName, "", new StringBuffer(
                            "The event has illegal reference connection. Referenced event ").append(referenceName)
                            .append(" does not exist in the new definition set.").toString());
            return;
        }

        EventTypeData referenceEventData = (EventTypeData) newEventTypes.get(referenceName);

        ReferenceData newReferenceData = new ReferenceData(referenceName);

        newReferenceData.setSemantic(orgReferenceData.getSemantic());
        newReferenceData.setType(orgReferenceData.getType());
        newReferenceData.setPriority(orgReferenceData.getPriority());
        newReferenceData.setCertainty(orgReferenceData.getCertainty());
        newReferenceData.setRule(orgReferenceData.isRule());

        String condStr = orgReferenceData.getCondStr();
        newReferenceData.setCondStr(condStr);
        // No node exists for copied data, so messages from this path carry an empty line number.
        parseReferenceCondition(condStr, newEventData, newReferenceData, "");

        Iterator it = referenceEventData.getAttributeIterator();
        while (it.hasNext()) {
            AttributeData attribute = (AttributeData) it.next();

            String attributeName = attribute.getDesc();
            if (orgReferenceData.hasMappingExprStr(attributeName)) {
                String mappingExpressionStr = orgReferenceData.getMappingExprStr(attributeName);
                parseMappingExpression(attributeName, mappingExpressionStr, newEventData, referenceEventData,
                        newReferenceData, "");
            }
        }

        // The reference is attached before the consistency check, which only reads it.
        newEventData.addReference(newReferenceData);

        // compare the attributes of the refferense event field with the field of the new event.
        // if the attributes have the same name, they have to have the same type and dimension.
        parseRefAttributesConsistency(referenceName, newReferenceData, newEventData, "");

        // Records this event as influenced by the referenced one; in a later call that passes this
        // reply back, addCopiedEventsInfluencedBy uses that link to rebuild this event when the
        // referenced event changes.
        newDependencies.addInfluenceOn(referenceName, eventTypeName);

    }

    /**
     * Each parent recorded in newDependencies becomes a reference whose type is the stored
     * extension type (0 for extends, 2 for basedOn), and these come before the references declared
     * by the node's reference children.
     */
    private void parseModifiedEventReferenceData(Node eventTypeNode, EventTypeData newEventData) {
        // parsing inherited attributes as reference connections for the new event
        HashSet extEventsNames = newDependencies.getExtendedEvents(newEventData.getDesc());
        if (extEventsNames != null) {
            Iterator it = extEventsNames.iterator();
            while (it.hasNext()) {
                String extendedEventName = (String) it.next();
                // The type read back is the one prepareEventParsing stored through
                // addToExtendsEvents.
                int extensionType = newDependencies.getExtendedEventType(newEventData.getDesc(), extendedEventName);
                parseReference(extendedEventName, newEventData, extensionType);
            }
        }

        NodeList referenceNodes = eventTypeNode.getChildNodes();
        int numOfNodes = referenceNodes.getLength();
        for (int i = 0; i < numOfNodes; i++) {
            Node referenceNode = referenceNodes.item(i);
            if (referenceNode.getNodeName().equals("reference")) {
                parseReference(referenceNode, newEventData);
            }
        }
    }

    /**
     * Creates the reference that stands for inheritance, with semantic REFERENCED, priority 3 and
     * no condition. A null parent, or one missing from the new set, is skipped without a message;
     * the structure pass has already reported a missing parent.
     */
    private void parseReference(String extendedEventName, EventTypeData newEventData, int extensionType) {
        if (extendedEventName == null) {
            return;
        }

        HashMap newEventTypes = newMetadata.getEventTypes();
        if (!newEventTypes.containsKey(extendedEventName)) {
            return;
        }

        ReferenceData newReferenceData = new ReferenceData(extendedEventName);

        newReferenceData.setSemantic("REFERENCED");
        newReferenceData.setPriority(3);
        newReferenceData.setCondStr(null);

        newReferenceData.setType(extensionType);

        newEventData.addReference(newReferenceData);

        newDependencies.addInfluenceOn(extendedEventName, newEventData.getDesc());
    }

    /**
     * Parses one reference node into a reference of type 1. Defaults: semantics falls back to
     * userSemantics when empty, priority uses setDefaultPriority when absent, certainty is 1.0
     * when absent or empty, and isRule is true only for the text true in any letter case. A
     * certainty that is not a number is reported and the whole reference is dropped, and so is a
     * reference to an event missing from the new set.
     */
    private void parseReference(Node referenceNode, EventTypeData newEventData) {
        String eventTypeName = newEventData.getDesc();

        String priority;
        String certainty;
        String semantics;
        String condStr;
        String isRule;

        String referenceName = getAttribute(referenceNode, "name");
        priority = getAttribute(referenceNode, "priority");
        certainty = getAttribute(referenceNode, "certainty");
        semantics = getAttribute(referenceNode, "semantics");
        condStr = getAttribute(referenceNode, "condition");
        isRule = getAttribute(referenceNode, "isRule");

        ReferenceData newReferenceData = new ReferenceData(referenceName);
        HashMap newEventTypes = newMetadata.getEventTypes();
        String referenceNodeLineNum = (String) ((NodeImpl) referenceNode).getUserData("Line");

        // check if reference event does not exists in the new definition set
        if (!newEventTypes.containsKey(referenceName)) {
            BaseParser
                    .addParserError(parserErrors, "Event", eventTypeName, referenceNodeLineNum,
                            new StringBuffer("The event has illegal reference connection. Referenced event ").append(
                                    referenceName).append(" does not exist in the new definition set.").toString());
            return;
        }

        newReferenceData.setRule(Boolean.valueOf(isRule));

        if ((semantics == null) || (semantics.equals(""))) {
            semantics = getAttribute(referenceNode, "userSemantics");
        }

        newReferenceData.setSemantic(semantics);

        if (priority != null) {
            newReferenceData.setPriority(ReferenceData.getPriorityType(priority));
        } else {
            newReferenceData.setDefaultPriority();
        }

        try {
            if ((certainty != null) && (!(certainty.equals("")))) {
                newReferenceData.setCertainty(new Double(certainty));
            } else {
                newReferenceData.setCertainty(1.0);
            }
        } catch (Exception e) {
            BaseParser.addParserError(parserErrors, "Event", eventTypeName, referenceNodeLineNum,
                    "The event has illegal reference connection certainty.");
            return;
        }

        newReferenceData.setCondStr(condStr);
        newReferenceData.setType(1);

        parseReferenceCondition(condStr, newEventData, newReferenceData, referenceNodeLineNum);

        NodeList derivationNodes = referenceNode.getChildNodes();
        int numOfNodes = derivationNodes.getLength();
        for (int i = 0; i < numOfNodes; i++) {
            Node derivationNode = derivationNodes.item(i);
            // Derivations must be parsed before the consistency check, because attributes covered
            // by a mapping expression are left out of it.
            if (derivationNode.getNodeName().equals("derivation")) {
                parseDerivation(derivationNode, newReferenceData, newEventData);
            }
        }

        newEventData.addReference(newReferenceData);

        // compare the attributes of the refferense event field with the field of the new event.
        // if the attributes have the same name, they have to have the same type and dimension.
        parseRefAttributesConsistency(referenceName, newReferenceData, newEventData, referenceNodeLineNum);

        newDependencies.addInfluenceOn(referenceName, eventTypeName);
    }

    /**
     * For each attribute of the referenced event that this event also has and that no mapping
     * covers, type and dimension must match; a same-named attribute with dimension 0 on the
     * referenced event and 1 here is reported. Both callers check first that the referenced event
     * is in newMetadata, since a missing one would fail here.
     */
    private void parseRefAttributesConsistency(String referenceEventName, ReferenceData newReferenceData,
            EventTypeData newEventData, String nodeLineNum) {
        HashMap newEventTypes = newMetadata.getEventTypes();
        String eventName = newEventData.getDesc();

        EventTypeData referenceEvent;
        referenceEvent = (EventTypeData) newEventTypes.get(referenceEventName);

        Iterator it = referenceEvent.getAttributeIterator();
        while (it.hasNext()) {
            AttributeData attribute = (AttributeData) it.next();
            String attributeName = attribute.getDesc();

            // compare only attributes with the same name and without mapping expression
            if (newReferenceData.hasMappingExpr(attributeName)) {
                continue;
            }

            if (!newEventData.hasAttribute(attributeName)) {
                continue;
            }

            int refAttributeType = referenceEvent.getAttrData(attributeName).getType();
            int orgAttributeType = newEventData.getAttrData(attributeName).getType();

            int refAttributeDim = referenceEvent.getAttrData(attributeName).getDimension();
            int orgAttributeDim = newEventData.getAttrData(attributeName).getDimension();

            if (refAttributeType != orgAttributeType || refAttributeDim != orgAttributeDim) {
                BaseParser.addParserError(parserErrors, "Event", eventName, nodeLineNum,
                        new StringBuffer("Referenced Event ").append(referenceEventName).append(
                                " has attribute type and/or dimension value mismatch for attribute ").append(
                                attributeName).append(" comparing with event ").append(eventName).append(" .")
                                .toString());
            }
        }
    }

    /**
     * Parses the condition in the scope of this event only: createElementsForThresholdExprParsing
     * fills the events and eventsIndexes maps from this event's data, and the parsed expression is
     * stored on the reference. A parse failure is reported with the condition text, and setCond is
     * then skipped.
     */
    private void parseReferenceCondition(String condStr, EventTypeData newEventData, ReferenceData referenceData,
            String referenceNodeLineNum) {

        HashMap events = new HashMap();
        HashMap eventsIndexes = new HashMap();

        String eventTypeName = newEventData.getDesc();
        String referenceName = referenceData.getName();

        BaseParser.createElementsForThresholdExprParsing(eventTypeName, new Event(newEventData), null, events,
                eventsIndexes);

        EepExpression condEepExpression;

        try {
            condEepExpression = getEepExpressionOrTrue(condStr, events, eventsIndexes, eep);
            referenceData.setCond(condEepExpression);
        } catch (InvalidDataException ex) {
            BaseParser
                    .addParserError(parserErrors, "Event", eventTypeName, referenceNodeLineNum,
                            new StringBuffer("Reference connection to ").append(referenceName).append(
                                    " has illegal condition ").append(condStr).append(" . ").append(ex.getMessage())
                                    .toString());
        }
    }

    /**
     * Checks that the referenced event exists and has the derived attribute, then parses the
     * mapping expression; either failure is reported with the derivation's line number and no
     * mapping is stored.
     */
    private void parseDerivation(Node derivationNode, ReferenceData referenceData, EventTypeData newEventData) {
        String eventName = newEventData.getDesc();
        String referenceEventName = referenceData.getName();
        String attributeName = getAttribute(derivationNode, "name");
        String mappingExpression = getAttribute(derivationNode, "expression");

        HashMap newEventTypes = newMetadata.getEventTypes();
        String derivationNodeLineNum = (String) ((NodeImpl) derivationNode).getUserData("Line");

        // check if reference event does not exists in the new definition set
        if (!newEventTypes.containsKey(referenceEventName)) {
            BaseParser.addParserError(parserErrors, "Event", eventName, derivationNodeLineNum,
                    new StringBuffer("The event type has illegal reference connection. Referenced event ").append(
                            referenceEventName).append(" does not exist in the new definition set.")
                            .toString());
            return;
        }
        EventTypeData referenceEvent = (EventTypeData) newEventTypes.get(referenceEventName);

        if (!referenceEvent.hasAttribute(attributeName)) {
            BaseParser.addParserError(parserErrors, "Event", eventName, derivationNodeLineNum,
                    new StringBuffer("Referenced event ").append(referenceEventName).append(" does not have ")
                            .append(attributeName).append(" attribute in the new definition set.").toString());
            return;
        }

        parseMappingExpression(attributeName, mappingExpression, newEventData, referenceEvent, referenceData,
                derivationNodeLineNum);
    }

    /**
     * Parses a mapping expression in this event's scope, stores its text and parsed form on the
     * reference, then checks the return type against the target attribute of the referenced event.
     * Storing happens first, so a mapping stays recorded even when a later type check reports an
     * error. Accepted without equal codes: targets of code 4 or 8 with an expression of code 2,
     * code 10 into an array attribute, and any code 7 expression; otherwise the codes must match.
     * A null parsed expression skips every check.
     */
    private void parseMappingExpression(String attributeName, String mappingExpression, EventTypeData newEventData,
            EventTypeData referenceEvent, ReferenceData referenceData, String derivationNodeLineNum) {
        String eventName = newEventData.getDesc();
        String referenceEventName = referenceData.getName();

        EepExpression mappingEepExpression;

        // parsing the expression found in mapping expression.
        HashMap events = new HashMap();
        HashMap eventsIndexes = new HashMap();

        BaseParser.createElementsForThresholdExprParsing(eventName, new Event(newEventData), null, events,
                eventsIndexes);

        try {
            mappingEepExpression = getEepExpressionOrNull(mappingExpression, events, eventsIndexes, eep);
            referenceData.addMappingExprStr(attributeName, mappingExpression);
            referenceData.addMappingExpr(attributeName, mappingEepExpression);
        } catch (InvalidDataException ex) {
            String exMsg = ex.getMessage();
            // A null message would be appended as the text null, so an empty string replaces it.
            if (exMsg == null) {
                exMsg = "";
            }
            BaseParser.addParserError(parserErrors, "Event", eventName, derivationNodeLineNum,
                    new StringBuffer("Referenced Event ").append(referenceEventName).append(
                            " has illegal expression ").append(mappingExpression).append(" for attribute ").append(
                            attributeName).append(" . ").append(exMsg).toString());
            return;
        }

        if (mappingEepExpression != null) {
            // The target attribute exists on the referenced event, since both callers checked it.
            int attributeType = referenceEvent.getAttrData(attributeName).getType();
            int dimension = referenceEvent.getAttrData(attributeName).getDimension();

            String expressionEepTypeStr;
            int expressionType;
            boolean isExprArray;
            try {
                expressionEepTypeStr = mappingEepExpression.getExpression().getType();
            } catch (UndefinedTypeException e1) {
                BaseParser.addParserError(parserErrors, "Event", eventName, derivationNodeLineNum,
                        new StringBuffer("Referenced Event ").append(referenceEventName).append(
                                " has undefined return type for expression ").append(mappingExpression).append(
                                " for attribute ").append(attributeName).append(" .").toString());
                return;
            }
            try {
                expressionType = MetaDataUtil.getAttributeType(expressionEepTypeStr);
                isExprArray = MetaDataUtil.isArrayType(expressionEepTypeStr);
            } catch (InvalidDataException e) {
                BaseParser.addParserError(parserErrors, "Event", eventName, derivationNodeLineNum,
                        new StringBuffer("Referenced Event ").append(referenceEventName).append(
                                " has illegal expression ").append(mappingExpression).append(" for attribute ")
                                .append(attributeName).append(" . Illegal expression return type.").toString());
                return;
            }
            // Being an array must agree with the attribute: an array expression needs dimension 1
            // or more, a scalar one needs dimension 0.
            if ((isExprArray && (dimension == 0)) || (!isExprArray && (dimension >= 1))) {
                BaseParser.addParserError(parserErrors, "Event", eventName, derivationNodeLineNum,
                        new StringBuffer("Referenced Event ").append(referenceEventName).append(
                                " has illegal expression ").append(mappingExpression).append(" for attribute ")
                                .append(attributeName).append(" . Mismatch between attribute dimension and expression return type.")
                                .toString());
                return;
            }

            if (((attributeType == 4) || (attributeType == 8))
                    && expressionType == 2) {
                // expression is integer and the atribute is float or double
                return;
            }
            if ((expressionType == 10)
                    && referenceEvent.getAttrData(attributeName).getDimension() > 0) {
                // expression is Event array, ignore
                // the expression return type is 'long' but it's only reference to event id's array.
                return;
            }
            if (expressionType == 7) {
                // expression return type is String and it's always allowed to set it to an attribute.
                return;
            }

            if (attributeType != expressionType) {
                BaseParser
                        .addParserError(parserErrors, "Event", eventName, derivationNodeLineNum,
                                new StringBuffer("Referenced Event ").append(referenceEventName).append(
                                        " has illegal expression ").append(mappingExpression).append(
                                        " for attribute ").append(attributeName).append(
                                        " . Mismatch between attribute type and expression return type.").toString());

            }

        }
    }

    /**
     * Returns the classification from the latest parse or removeEvents call, or null before the
     * first one.
     */
    public EventsIncrementalData getIncrementalData() {
        return incrementalData;
    }

}
