package com.ibm.amit.metadata.situationManager;

import com.ibm.amit.exceptions.ElementExistException;
import com.ibm.amit.exceptions.NoSuchElementException;
import com.ibm.amit.metadata.dispatcher.OptimizationData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Representation of a situation manager metadata (definitions)
 * 
 * @see com.ibm.amit.metadata.situationManager.ISitMgrMetaData
 *
 */
public class SitMgrMetaData implements ISitMgrMetaData {

    public static final long serialVersionUID = 0L;

    /**
     * Set of composite events defined in this meta data
     */
    private HashMap events;

    /**
     * Set of Situations defines in this meta data
     */
    private HashMap situations;

    /**
     * Set of lifespans defined in this meta data
     */
    private HashMap lifespans;

    /**
     * Set of keys defined in this meta data
     */
    private HashMap keys;

    /**
     * Set of keys with their parsed events defined in this meta data
     */
    private HashMap keysEvents;

    /**
     * Set of events references with unparsed metadata
     */
    private HashMap unParsedReferences;

    /**
     * Indication on truth of set parse mode using this meta data
     */
    private boolean setParse;

    /**
     * List of versioned(modified) events names during last metadata update
     */
    private ArrayList modifiedEvents;

    /**
     * List of versioned(modified) situation names during last metadata update
     */
    private ArrayList modifiedSituations;

    /**
     * List of versioned(modified) keys names during last metadata update
     */
    private ArrayList modifiedKeys;

    /**
     * List of versioned(modified) lifespans names during last metadata update
     */
    private ArrayList modifiedLifespans;

    /**
     * List of removed situation names during last metadata update
     */
    private ArrayList removedSituations;

    /**
     * List of removed events names during last metadata update
     */
    private ArrayList removedEvents;

    /**
     * List of removed keys names during last metadata update
     */
    private HashSet removedKeys;

    /**
     * List of removed lifespans names during last metadata update
     */
    private HashSet removedLifespans;
    
    /**
     * Databases defined in the model, by name
     */
    private HashMap databases;
    
    /**
     * List of versioned(modified) databases names
     */
    private ArrayList modifiedDBs;
    
    /**
     * List of removed databases names
     */
    private ArrayList removedDBs;

    /**
     * The name of the default DB which was declared in the model
     */
    private String defaultDBName = null;
    
    /**
     * Parser metadata dependencies
     */
    private SitMgrDependencies parserDependencies;

    /**
     * Constructor for a SitMgrMetaData
     */
    public SitMgrMetaData() {

        // create metada
        this.events = new HashMap();
        // Every map and list starts empty. removedEvents, removedKeys, removedLifespans and
        // unParsedReferences are left null, and defaultDBName stays null, so hasDefaultDB is
        // false.
        this.lifespans = new HashMap();
        this.keys = new HashMap();
        this.databases = new HashMap();

        this.situations = new HashMap();
        this.keysEvents = new HashMap();

        this.keysEvents = new HashMap();
        this.modifiedEvents = new ArrayList();
        this.modifiedSituations = new ArrayList();
        this.modifiedKeys = new ArrayList();
        this.modifiedLifespans = new ArrayList();
        this.removedSituations = new ArrayList();
        this.modifiedDBs = new ArrayList();
        this.removedDBs = new ArrayList();
        this.parserDependencies = new SitMgrDependencies();
    }

    /**
     * Constructor for copy.
     * @param otherMD The metadata to create a new meta data from it .
     */
    public SitMgrMetaData(SitMgrMetaData otherMD) {

        // create metada
        this.events = new HashMap(otherMD.getEventsList());
        // A new HashMap copies only the mapping. A change made to a shared definition object
        // through one metadata is seen through the other.
        this.lifespans = new HashMap(otherMD.getLifespansList());
        this.keys = new HashMap(otherMD.getKeysList());
        this.databases = new HashMap(otherMD.getDatabasesList());
        this.situations = new HashMap(otherMD.getSituationsList());
        this.keysEvents = new HashMap(otherMD.getKeyEventsList());
        // This loop must run after keysEvents is copied. Without it, both metadata instances would
        // append to the same ArrayList objects.
        for (Iterator it = this.keysEvents.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            // Each key's event list is replaced with its own copy, so addKeyEvent on the copy
            // never changes the list held by otherMD. The other maps are copied one level deep
            // only: their entries can be added or removed independently, but the event, situation,
            // lifespan, key and database objects are shared by both instances.
            entry.setValue(new ArrayList((Collection) entry.getValue()));
        }
        this.modifiedEvents = new ArrayList(otherMD.getModifiedEvents());
        this.modifiedSituations = new ArrayList(otherMD.getModifiedSituations());
        this.modifiedKeys = new ArrayList(otherMD.getModifiedKeys());
        this.modifiedLifespans = new ArrayList(otherMD.getModifiedLifespans());
        this.removedSituations = new ArrayList(otherMD.getRemovedSituations());
        this.modifiedDBs = new ArrayList(otherMD.getModifiedDBs());
        this.removedDBs = new ArrayList(otherMD.getRemovedDBs());
        // Strings are immutable, so sharing the name with otherMD is enough.
        this.defaultDBName = otherMD.getDefaultDBName();
        // The copy gets its own SitMgrDependencies instance, built from the other's.
        this.parserDependencies = new SitMgrDependencies(otherMD.getParserDependencies());
    }

    /**
     * Sets the list of Events.
     * @param events The events to set.
     */
    public void setEventsList(HashMap events) {
        // The map is stored by reference, without copying.
        this.events = events;
    }

    /**
     * Returns the list of Events.
     * @return HashMap
     */
    public HashMap getEventsList() {
        // The live map is returned. Changes made through it alter this metadata directly.
        return this.events;
    }

    /**
     * Sets the list of Keys.
     * @param keys The keys to set.
     */
    public void setKeysList(HashMap keys) {
        this.keys = keys;
    }

    /**
     * Returns the list of keys.
     * @return HashMap of Keys
     */
    public HashMap getKeysList() {
        return this.keys;
    }

    /**
     * Sets the list of keys events.
     * @param keyEvents The key events to set.
     */
    public void setKeyEventsList(HashMap keyEvents) {
        // The given map must hold ArrayList values, since getKeyEvents and addKeyEvent cast to
        // ArrayList.
        this.keysEvents = keyEvents;
    }

    /**
     * Returns the list of keys events.
     * @return HashMap of Keys
     */
    public HashMap getKeyEventsList() {
        // The live map is returned. Its lists are the ones addKeyEvent appends to.
        return this.keysEvents;
    }

    /**
     * Sets the list of Lifespans.
     * @param lifespans The lifespans to set.
     * 
     */
    public void setLifespansList(HashMap lifespans) {
        this.lifespans = lifespans;
    }

    /**
     * Returns the list of lifespans.
     * @return HashMap of Lifspans
     */
    public HashMap getLifespansList() {
        return this.lifespans;
    }

    /**
     * Sets the list of versioned(modified) events names.
     * @param modifiedEvents versioned events names list to set.
     */
    public void setModifiedEvents(ArrayList modifiedEvents) {
        this.modifiedEvents = modifiedEvents;
    }

    /**
     * The new versioned(modified) event name
     * @param eventDesc The new versioned event description
     */
    public void addModifiedEvent(String eventDesc) {
        this.modifiedEvents.add(eventDesc);
    }

    /**
     * Returns the list of versioned(modified) events names.
     * @return ArrayList of versioned events names
     */
    public ArrayList getModifiedEvents() {
        // The setter accepts null, so the list is recreated here on demand. addModifiedEvent uses
        // the field directly and relies on it being non-null.
        if (this.modifiedEvents == null) {
            this.modifiedEvents = new ArrayList();
        }
        return this.modifiedEvents;
    }

    /**
     * Sets the list of versioned(modified) lifespans names.
     * @param modifiedLifespans versioned lifespans names list to set.
     */
    public void setModifiedLifespans(ArrayList modifiedLifespans) {
        this.modifiedLifespans = modifiedLifespans;
    }

    /**
     * The new versioned(modified) lifespans name
     * @param lifespanDesc The new versioned lifespans description
     */
    public void addModifiedLifespan(String lifespanDesc) {
        this.modifiedLifespans.add(lifespanDesc);
    }

    /**
     * Returns the list of versioned(modified) lifespans names.
     * @return ArrayList of versioned lifespans names
     */
    public ArrayList getModifiedLifespans() {
        // Recreated on demand for the same reason as getModifiedEvents.
        if (this.modifiedLifespans == null) {
            this.modifiedLifespans = new ArrayList();
        }
        return this.modifiedLifespans;
    }

    /**
     * Sets the list of versioned(modified) keys names.
     * @param modifiedKeys versioned keys names list to set.
     */
    public void setModifiedKeys(ArrayList modifiedKeys) {
        this.modifiedKeys = modifiedKeys;
    }

    /**
     * The new versioned(modified) key name
     * @param keyDesc The new versioned key description
     */
    public void addModifiedKey(String keyDesc) {
        this.modifiedKeys.add(keyDesc);
    }

    /**
     * Returns the list of versioned(modified) keys names.
     * @return ArrayList of versioned keys names
     */
    public ArrayList getModifiedKeys() {
        // Recreated on demand for the same reason as getModifiedEvents.
        if (this.modifiedKeys == null) {
            this.modifiedKeys = new ArrayList();
        }
        return this.modifiedKeys;
    }
    
    /**
     * Sets the list of versioned(modified) situations names.
     * @param modifiedSituations versioned situations names list to set.
     */
    public void setModifiedSituations(ArrayList modifiedSituations) {
        this.modifiedSituations = modifiedSituations;
    }

    /**
     * The new versioned(modified) situation name
     * @param sitDesc The new versioned situation description
     */
    public void addModifiedSituation(String sitDesc) {
        this.modifiedSituations.add(sitDesc);
    }

    /**
     * Returns the list of versioned(modified) situations names.
     * @return ArrayList of versioned situations names
     */
    public ArrayList getModifiedSituations() {
        // Recreated on demand for the same reason as getModifiedEvents.
        if (this.modifiedSituations == null) {
            this.modifiedSituations = new ArrayList();
        }
        return this.modifiedSituations;
    }

    /**
     * Answer if specific definition is versioned(modified)  
     * @param defType the type of particular definition. Application of one of
     *            IDefinition. it may be event,situation,lifespan or key.
     * @param defDesc the description of particular definition.
     * @return boolean true if the defined definition is versioned(modified),else
     *             false
     */
    public boolean isModified(String defType, String defDesc) {
        // Type names are matched exactly and case-sensitively. An unknown type, including
        // "database", returns false, and a null defType throws NullPointerException. The getters
        // are used so that a list set to null reads as empty.
        if (defType.equals("event")) {
            return getModifiedEvents().contains(defDesc);
        } else if (defType.equals("lifespan")) {
            return getModifiedLifespans().contains(defDesc);
        } else if (defType.equals("key")) {
            return getModifiedKeys().contains(defDesc);
        } else if (defType.equals("situation")) {
            return getModifiedSituations().contains(defDesc);
        }
        return false;
    }
    
    /**
     * Sets the list of removed situations names.
     * @param removedSituations removed situations names list to set.
     */
    public void setRemovedSituations(ArrayList removedSituations) {
        this.removedSituations = removedSituations;
    }

    /**
     * Adds a removed situation name
     * @param sitDesc The removed situation description
     */
    public void addRemovedSituations(String sitDesc) {
        this.removedSituations.add(sitDesc);
    }

    /**
     * Returns the list of removed situations names.
     * @return ArrayList of removed situations names
     */
    public ArrayList getRemovedSituations() {
        // Recreated on demand for the same reason as getModifiedEvents.
        if (this.removedSituations == null) {
            this.removedSituations = new ArrayList();
        }
        return this.removedSituations;
    }

    /**
     * Returns event with specific Description.
     * @param eventDesc The composite event description.
     * @return The composite event with specified description
     * @exception NoSuchElementException thrown when there is no composite
     *                event with the specified description
     */
    public IEvent getEvent(String eventDesc) throws NoSuchElementException {
        // containsKey is checked before get, so a missing description throws instead of returning
        // null. A description mapped to null returns null.
        if (this.events.containsKey(eventDesc)) {
            return (IEvent) this.events.get(eventDesc);
        }
        throw new NoSuchElementException(eventDesc);
    }

    /**
     * Returns situation with specific Description. 
     * @param sitDesc The situation description.
     * @return The situation with specified description
     * @exception NoSuchElementException thrown when there is no situatoin with
     *                the specified description
     */
    public ISituation getSituation(String sitDesc) throws NoSuchElementException {
        // containsKey is checked before get, so a missing description throws
        // NoSuchElementException.
        if (this.situations.containsKey(sitDesc)) {
            return (ISituation) this.situations.get(sitDesc);
        }
        throw new NoSuchElementException(sitDesc);
    }

    /**
     * Returns an iterator over all events. 
     * @return Iterator The Composite Events Iterator.
     */
    public Iterator getEventIterator() {
        // The iterator is backed by the live map. Adding or removing events while iterating makes
        // it throw ConcurrentModificationException.
        return this.events.values().iterator();
    }

    /**
     * Returns an iterator over all situations. 
     * @return Iterator The situation Iterator.
     */
    public Iterator getSituationIterator() {
        // The iterator is backed by the live map, so the same concurrent-change rule applies.
        return this.situations.values().iterator();
    }

    /**
     * @return number of elements in the Events list.
     */
    public int getEventsNumber() {
        return this.events.size();
    }

    /**
     * @return number of elements in the Situations list.
     */
    public int getSituationsNumber() {
        return this.situations.size();
    }

    /**
     * Returns lifespan with specific Description. 
     * @param lifespanDesc the lifespan description.
     * @return The lifespan with specified description
     * @exception NoSuchElementException thrown when there is no lifespan with
     *                the specified description
     */
    public ILifespan getLifespan(String lifespanDesc) throws NoSuchElementException {
        // containsKey is checked before get, so a missing description throws
        // NoSuchElementException.
        if (this.lifespans.containsKey(lifespanDesc)) {
            return (ILifespan) this.lifespans.get(lifespanDesc);
        }
        throw new NoSuchElementException(lifespanDesc);
    }

    /**
     * Returns an iterator over all lifespans. 
     * @return Iterator The lifespan Iterator.
     */
    public Iterator getLifespanIterator() {
        // The iterator is backed by the live map, so the same concurrent-change rule applies.
        return this.lifespans.values().iterator();
    }

    /**
     * Returns keys with specific Description. 
     * @param keyDesc the key description.
     * @return The Key with specified description
     * @exception NoSuchElementException thrown when there is no key with the
     *                specified description
     */
    public IKey getKey(String keyDesc) throws NoSuchElementException {
        if (this.keys.containsKey(keyDesc)) {
            // Values in the keys map must be Key instances, because the cast is to that class
            // rather than to IKey.
            return (Key) this.keys.get(keyDesc);
        }
        throw new NoSuchElementException(keyDesc);
    }

    /**
     * Returns the event descriptions of the key with specific Description. 
     * @param keyDesc the key description.
     * @return The list of event descriptions of the key
     * @exception NoSuchElementException thrown when there is no key with the
     *                specified description
     */
    public ArrayList getKeyEvents(String keyDesc) throws NoSuchElementException {
        if (this.keys.containsKey(keyDesc)) {
            // Existence is judged by the keys map, but the list is read from keysEvents. A key
            // present in keys with no keysEvents entry, for example after setKeysList, returns
            // null instead of throwing.
            return (ArrayList) this.keysEvents.get(keyDesc);
        }
        throw new NoSuchElementException(keyDesc);
    }

    /**
     * Returns an iterator over all key descriptions. 
     * @return Iterator The keys Iterator.
     */
    public Iterator getKeyIterator() {
        // This iterates key descriptions (the map's keys), while the other iterators return
        // definition objects.
        return this.keys.keySet().iterator();
    }

    /**
     * Returns true if refEventDesc is unparsed reference
     * @param refEventDesc The event description.
     * @return boolean.
     */
    public boolean isUnParsedReference(String refEventDesc) {
        return this.unParsedReferences.containsKey(refEventDesc);
    }

    /**
     * Add an unparsed reference between specified referenced event and basic
     * event
     * @param refEventDesc The referenced event description.
     * @param basicEventDesc The basic event description.
     */
    public void addUnParsedReferences(String refEventDesc, String basicEventDesc) {
        // Only one basic event is kept per referenced event. A second call with the same
        // refEventDesc replaces the earlier basic event description.
        this.unParsedReferences.put(refEventDesc, basicEventDesc);
    }

    /**
     * Returns the basic event desc which have unparsed reference to the
     * referunce event description
     * @param refEventDesc The referenced event description.
     * @return The basic event description.
     */
    public String getBasicEventDesc(String refEventDesc) {
        // Returns null when refEventDesc has no unparsed reference.
        return (String) this.unParsedReferences.get(refEventDesc);
    }

    /**
     * Add new Event to the metadata.
     * @param event The new Event
     * @exception ElementExistException thrown when there is already such event
     */
    public void addEvent(IEvent event) throws ElementExistException {
        String eventDesc = event.getDesc();
        // The event is filed under its own getDesc value. A duplicate description throws and
        // leaves the existing event in place. Use putEvent to overwrite.
        if (!this.events.containsKey(eventDesc)) { // the event does not exist
                                                    // in metadata
            this.events.put(eventDesc, event);
        } else {
            throw new ElementExistException(eventDesc);
        }
    }

    /**
     * Puts Event on metadata, replace an existing event if any.
     * @param event The new Event
     */
    public void putEvent(IEvent event) {
        String eventDesc = event.getDesc();
        // Unlike addEvent, an existing event with the same description is replaced silently.
        this.events.put(eventDesc, event);
    }

    /**
     * Add new Situation to the metadata.
     * @param situation The new Situation
     * @exception ElementExistException thrown when there is already such
     *                situation
     */
    public void addSituation(ISituation situation) throws ElementExistException {
        String sitDesc = situation.getDesc();
        // A duplicate description throws and leaves the existing situation in place.
        if (!this.situations.containsKey(sitDesc)) { // the situation does not
                                                        // exist in metadata
            this.situations.put(sitDesc, situation);
        } else {
            throw new ElementExistException(sitDesc);
        }
    }

    /**
     * Sets the list of Situations.
     * @param situations The situations to set.
     */
    public void setSituationsList(HashMap situations) {
        this.situations = situations;
    }

    /**
     * Returns the list of Situations.
     * @return HashMap of Situations
     */
    public HashMap getSituationsList() {
        return this.situations;
    }

    /**
     * Add new lifespan to the metadata.
     * @param lifespanDesc The new lifespan description.
     * @param lifespan The new lifespan
     * @exception ElementExistException thrown when there is already such
     *                lifespan
     */
    public void addLifespan(String lifespanDesc, ILifespan lifespan) throws ElementExistException {

        // The lifespan is filed under the supplied description, not under one read from the
        // object. The two are not checked against each other.
        if (!this.lifespans.containsKey(lifespanDesc)) { // the lifespan does
                                                            // not exist in
                                                            // metadata
            this.lifespans.put(lifespanDesc, lifespan);
        } else {
            throw new ElementExistException(lifespanDesc);
        }
    }

    /**
     * Add new key to the metadata.
     * @param keyDesc The new key description.
     * @param key The new key
     * @exception ElementExistException thrown when there is already such key
     */
    public void addKey(String keyDesc, IKey key) throws ElementExistException {

        // The key is filed under the supplied description, not under one read from the key object.
        if (!this.keys.containsKey(keyDesc)) { // the key does not exist in
                                                // metadata
            this.keys.put(keyDesc, key);
            // An empty list is registered together with the key, so addKeyEvent(String, IEvent)
            // can accept events for it at once. On a duplicate key, neither map is touched.
            ArrayList keyEventsList = new ArrayList();
            this.keysEvents.put(keyDesc, keyEventsList);
        } else {
            throw new ElementExistException(keyDesc);
        }
    }

    /**
     * Add new key event to the metadata.
     * @param keyDesc The key description.
     * @param event The event to add
     * @exception NoSuchElementException thrown when there is no such key
     */
    public void addKeyEvent(String keyDesc, IEvent event) throws NoSuchElementException {
        // Only keys registered in keysEvents are accepted, through addKey or the String overload.
        // The event's description is stored rather than the event itself.
        if (this.keysEvents.containsKey(keyDesc)) {
            ArrayList keyEventsList = (ArrayList) this.keysEvents.get(keyDesc);
            // A repeated description is ignored, so each list holds each event description at most
            // once. The contains check scans the whole list.
            if (!keyEventsList.contains(event.getDesc())) {
                keyEventsList.add(event.getDesc());
            }
        } else { // the key does not exist in metadata
            throw new NoSuchElementException(keyDesc);
        }
    }

    /**
     * Add new key event to the metadata.
     * @param keyDesc The key description.
     * @param eventDesc The event description.
     */
    public void addKeyEvent(String keyDesc, String eventDesc) {
        // No check against the keys map is made here. A list is created on demand, so keysEvents
        // can hold descriptions that hasKey and getKeyEvents do not recognise.
        if (this.keysEvents.containsKey(keyDesc)) {
            ArrayList keyEventsList = (ArrayList) this.keysEvents.get(keyDesc);
            if (!keyEventsList.contains(eventDesc)) {
                keyEventsList.add(eventDesc);
            }
        } else {
            ArrayList keyEventsList = new ArrayList();
            keyEventsList.add(eventDesc);
            this.keysEvents.put(keyDesc, keyEventsList);
        }
    }

    /**
     * @param keyDesc The key description
     * @return true if the metadata has the specified key
     */
    public boolean hasKey(String keyDesc) {
        return this.keys.containsKey(keyDesc);
    }

    /**
     * @param lifespanDesc The lifespan description
     * @return true if the metadata has the specified lifespan
     */
    public boolean hasLifesapan(String lifespanDesc) {
        return this.lifespans.containsKey(lifespanDesc);
    }

    /**
     * @param eventDesc The composite event description
     * @return true if the metadata has the specified composite event
     */
    public boolean hasEvent(String eventDesc) {
        return this.events.containsKey(eventDesc);
    }

    /**
     * @param situationDesc The situation description
     * @return true if the metadata has the specified situation
     */
    public boolean hasSituation(String situationDesc) {
        return this.situations.containsKey(situationDesc);
    }

    /**
     * Sets that we now perform parse on metadata that may be in SET context.
     */
    public void setSetParseMode() {
        // The flag is only stored here and read back through isSetParseModeUsed.
        this.setParse = true;
    }

    /**
     * Resets parse SET context.
     */
    public void resetSetParseMode() {
        this.setParse = false;
    }

    /**
     * Answers if parse SET context is set.
     */
    public boolean isSetParseModeUsed() {
        return this.setParse;
    }

    /**
     * Cleans the storage of unparsed references data.
     */
    void clearUnParsedReferences() {
        // The reference map starts out null and is first created here. This must run before
        // isUnParsedReference, addUnParsedReferences or getBasicEventDesc are used.
        if (this.unParsedReferences == null) {
            this.unParsedReferences = new HashMap();
        } else {
            this.unParsedReferences.clear();
        }
    }

    /**
     * @return true if the metadata has no events, lifespans or keys
     */
    public boolean isRunTimeDefinitionSetEmpty() {
        // Situations and databases are not considered. Metadata holding only situations still
        // counts as empty.
        if (this.events.isEmpty() && this.lifespans.isEmpty() && this.keys.isEmpty()) {
            return true;
        } else
            return false;
    }

    /**
     * Returns mapping between definition type name and its names in the metadata:
     * event -> Set situation -> Set database -> Set lifespan -> Set key -> Set.
     * For inner use
     * @return HashMap.
     */
    public HashMap getCurrentDefNames() {
        HashMap namesMap = new HashMap();
        // The sets are live keySet views, not snapshots. Names added to the metadata later show up
        // in them. Removing a name from a set also removes the definition from its map.
        namesMap.put("event", this.events.keySet());
        namesMap.put("situation", this.situations.keySet());
        namesMap.put("database", this.databases.keySet());
        namesMap.put("lifespan", this.lifespans.keySet());
        namesMap.put("key", this.keys.keySet());
        return namesMap;
    }

    /**
     * 
     * Returns data for optimized dispatching scheme
     * @return OptimizationData optimization data structire.
     * @throws NoSuchElementException.
     * 
     *  */
    public OptimizationData getOptimizationData() throws NoSuchElementException {
        // The live events map is handed over, not a copy.
        return new OptimizationData(this.events);
    }

    /**
     * Information about defined entities types. Not provided; always null.
     * @return HashMap.
     */
    public HashMap getEntityTypeData() {
        return null;
    }

    /**
     * Information about events type dependency. Not provided; always null.
     * @return HashMap.
     */
    public HashMap getDependencyTypeData() {
        return null;
    }
    
    /**
     * Returns the list of Lifespans.
     * @return HashMap lifespans
     */
    public HashMap getLifespans() {
        // Same map as getLifespansList.
        return this.lifespans;
    }
    
    /**
     * Returns the list of Situations.
     * @return HashMap situations
     */
    public HashMap getSituations() {
        // Same map as getSituationsList.
        return this.situations;
    }
    
    /**
     * Sets the list of Lifespans.
     * @param lifespans The lifespans to set
     */
    public void setLifespans( HashMap lifespans ) {
        // Replaces the same field as setLifespansList.
        this.lifespans = lifespans;
    }
    
    /**
     * Sets the list of Situations.
     * @param situations The situations to set
     */
    public void setSituations( HashMap situations ) {
        // Replaces the same field as setSituationsList.
        this.situations = situations;
    }

    /**
     * Returns the parser dependencies.
     * @return SitMgrDependencies parser dependencies
     */
    public SitMgrDependencies getParserDependencies() {
        return this.parserDependencies;
    }
    
    /**
     * Sets the parser dependencies.
     * @param deps The parser dependencies to set
     */
    public void setParserDependencies( SitMgrDependencies deps ) {
        this.parserDependencies = deps;
    }

    /**
     * Returns the databases, by name
     * @return HashMap databases
     */
    public HashMap getDatabasesList() {
        return this.databases;
    }
    
    /**
     * Return the database if known
     * @param dbName The database name
     * @return The database if found
     * @throws NoSuchElementException If not found
     */
    public IDatabase getDB( String dbName ) throws NoSuchElementException {
        // containsKey is checked before get, so a missing name throws NoSuchElementException.
        if (this.databases.containsKey(dbName)) {
            return (IDatabase) this.databases.get(dbName);
        } else {
            throw new NoSuchElementException(dbName);
        }
    }

    /**
     * Sets the databases, by name
     * @param databases The databases to set
     */
    public void setDatabasesList(HashMap databases) {
        this.databases = databases;
    }
    
    /**
     * Adds a database
     * @param databases The new database to add
     */
    public void addDB(IDatabase databases) {
        // A database with the same name replaces the existing one. No ElementExistException is
        // raised, unlike the other add methods.
        this.databases.put( databases.getDbName() , databases );
    }

    /**
     * Returns default database name for specified metadata
     * @return String The default database name
     */
    public String getDefaultDBName() {
        return this.defaultDBName;
    }

    /**
     * Sets default database name for specified metadata
     * @param defaultDBName The default database name
     */
    public void setDefaultDBName( String defaultDBName) {
        this.defaultDBName = defaultDBName;
    }
    
    /**
     * Checks if metadada has default database name declared already.
     * @return True if metadata has default database name
     */
    public boolean hasDefaultDB() {
        // Any non-null name counts as declared, whether or not a database of that name was added.
        if ( this.defaultDBName != null ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the list of versioned(modified) database names.
     * @return ArrayList of versioned database names
     */
    public ArrayList getModifiedDBs() {
        // Unlike the other modified lists, this one is returned as stored, without being recreated
        // on demand.
        return this.modifiedDBs;
    }
    
    /**
     * Sets the list of versioned(modified) database names.
     * @param modifiedDBs versioned database names list to set.
     */
    public void setModifiedDBs( ArrayList modifiedDBs ) {
        this.modifiedDBs = modifiedDBs;
    }

    /**
     * Returns the list of removed database names.
     * @return ArrayList of removed database names
     */
    public ArrayList getRemovedDBs() {
        // Returned as stored, without being recreated on demand.
        return this.removedDBs;
    }

    /**
     * Sets the list of removed database names.
     * @param removedDBs removed database names list to set.
     */
    public void setRemovedDBs( ArrayList removedDBs ) {
        this.removedDBs = removedDBs;
    }

    public void setRemovedEvents(ArrayList removedEvents) {
        this.removedEvents = removedEvents;
    }

    /**
     * Returned as stored, and may be null.
     */
    public ArrayList getRemovedEvents() {
        return this.removedEvents;
    }

    public void setRemovedKeys(HashSet removedKeys) {
        this.removedKeys = removedKeys;
    }

    /**
     * Returned as stored. As a HashSet, it holds each name at most once.
     */
    public HashSet getRemovedKeys() {
        return this.removedKeys;
    }

    public void setRemovedLifespans(HashSet removedLifespans) {
        this.removedLifespans = removedLifespans;
    }

    /**
     * Returned as stored. As a HashSet, it holds each name at most once.
     */
    public HashSet getRemovedLifespans() {
        return this.removedLifespans;
    }
    
}
