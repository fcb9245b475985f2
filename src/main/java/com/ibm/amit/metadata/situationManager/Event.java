/*
 * Holds the metadata of one event type: its description, attribute definitions keyed by attribute
 * desc, key definitions keyed by key desc, and the names of its reference events. It also holds
 * the initiators, terminators and sibling situations that point at it. An Event is built from an
 * EventTypeData or copied from another Event, then linked through addInitiator, addTerminator,
 * addSibling and addKey. Initiators and terminators are map keys whose value is their own
 * situation, so lookups by situation desc scan those keys one by one. The sorted iterators build a
 * TreeSet on their first call and reuse it on later calls.
 */
package com.ibm.amit.metadata.situationManager;

import com.ibm.amit.exceptions.NoSuchElementException;
import com.ibm.amit.metadata.dispatcher.AttributeData;
import com.ibm.amit.metadata.dispatcher.EventTypeData;
import com.ibm.amit.metadata.dispatcher.ReferenceData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Contains all information about an event such as its attributes, initiators,
 * terminators, etc.
 */
public class Event implements IEvent, Serializable {
    public static final long serialVersionUID = 0l;

    private String desc;
    private boolean required = false;
  private double certaintyThreshold;
  /**
   * Boxed flag that starts as FALSE; isOperandOfPersistent unboxes it.
   */
  private Boolean operandOfPersistent = Boolean.FALSE;
    /**
     * Each key is an initiator and its value is that initiator's getSituation() result, as stored
     * by addInitiator.
     */
    private HashMap initiators; // of type Initiator;
    /**
     * Cache for getSortedInitiatorsIterator; it stays null until that method first runs.
     */
    private SortedSet sortedInitiators = null;
    /**
     * Each key is a terminator and its value is the situation that addTerminator took from it.
     */
    private HashMap/*AmitTerminator,ISituation*/ terminators;
    /**
     * Cache for getSortedTerminatorsIterator; it stays null until that method first runs.
     */
    private SortedSet terminatorsSituations = null;
    private HashSet siblings; // of type ISituation
    private HashMap attributes;  // of type Attribute
    private ArrayList referenceEventsNames = new ArrayList();
    private HashMap keys; // of type IKey
    
    public Event() {
        initiators = new HashMap();
        terminators = new HashMap();
        siblings = new HashSet();
        attributes = new HashMap();
        referenceEventsNames = new ArrayList();
        keys = new HashMap();
    }
    
    /**
     * Makes new containers that hold the same element objects as the source. required,
     * certaintyThreshold, operandOfPersistent and both sort caches are not copied, so they keep
     * their field defaults: false, 0.0, FALSE and null.
     */
    public Event(Event event) {
        desc = event.getDesc();
        attributes = new HashMap(event.getAttributes());
        initiators = new HashMap(event.getInitiators());
        terminators = new HashMap(event.getTerminators());
        siblings = new HashSet(event.getSiblings());
        referenceEventsNames = new ArrayList(event.getReferenceEventsNames());
        keys = new HashMap(event.getKeys());
    }
    
    /**
     * this() supplies the empty collections that get filled here. Each AttributeData is wrapped in
     * an Attribute and stored under its desc, so if two share a desc the later one replaces the
     * earlier. Reference names come from the runtime reference connections in their iteration
     * order.
     */
    public Event(EventTypeData eventType) {
        this(); // call constructor
        desc = eventType.getDesc();

        // attributes
        Iterator attrDataIter = eventType.getAttributeIterator();
        while (attrDataIter.hasNext()) {
            AttributeData attrData = (AttributeData)attrDataIter.next();
            addAttribute(new Attribute (attrData));
        }

        // Reference Events
        Iterator refIter = eventType.getRuntimeRefConItr();
        while (refIter.hasNext()) {
            ReferenceData refData = (ReferenceData)refIter.next();
            String refEventName = refData.getName();
             referenceEventsNames.add(refEventName);
        }
    }
    
    /**
     * Copies the desc, an attributeClone of each attribute under the same desc, and the reference
     * names. Initiators, terminators, siblings and keys stay empty, and the flags keep their
     * defaults.
     */
    public Event basicEventCopy () {
        Event copyEvent = new Event();

        copyEvent.setDesc(desc);
        Iterator itr = attributes.keySet().iterator();
        while (itr.hasNext()) {
            String attrDesc = (String)itr.next();
            copyEvent.attributes.put(attrDesc,((Attribute)attributes.get(attrDesc)).attributeClone());
        }
        copyEvent.referenceEventsNames.addAll(referenceEventsNames);

        return copyEvent;
    }
    
    public boolean isRequired() {
      return required;
    }
    
    public String getDesc() {
        return desc;
    }
    
    public double getCertaintyThreshold() {
      return certaintyThreshold;
    }
    
  public boolean isOperandOfPersistent() {
    return operandOfPersistent.booleanValue();
  }
    
    public IAttribute getAttribute(String attrDesc) throws NoSuchElementException {
        IAttribute attribute = (IAttribute)(attributes.get(attrDesc));
        if (attribute == null) {
            throw new NoSuchElementException (attrDesc);
        }
        return attribute;
    }
    
    public boolean hasAttribute(String attrDesc) {
        return attributes.containsKey(attrDesc);
    }
    
    public int getAttrStatus(String attrDesc) throws NoSuchElementException {
        IAttribute attr = getAttribute(attrDesc);
        // Gives 1 for an active attribute and 3 otherwise. An unknown desc ends in
        // NoSuchElementException from getAttribute.
        return attr.isActive() 
                ? 1 
                : 3;
    }
    
    public int getInitiatorsNum() {
        return initiators.size();
    }
   
    public int getTerminatorsNum() {
        return terminators.size();
    }

    /**
     * Each element is a Map.Entry pairing an attribute desc with its attribute.
     */
    public Iterator getAttributeIterator() {
        return attributes.entrySet().iterator();
    }   
    
    public Iterator getAttrNameIter() {
        return attributes.keySet().iterator();
    }
    
    /**
     * Returns the live map, so changes made through it change this event.
     */
    public HashMap getAttributes() {
        return attributes;
    }
    
    /**
     * Return an iterator over all reference events connections.
     * This iterator return objects of type String (the desc of the reference event).
     * @return reference events connections iterator.
     */
    public Iterator getReferenceIterator() {
      return referenceEventsNames.iterator();
    }
    
    /**
     * Return an iterator over all initiators of the current event.
     * This iterator return objects of type Initiator.
     * @return initiators iterator.
     */
    public Iterator getInitiatorIterator() {
        return initiators.keySet().iterator();
    }
    
    /**
     * Checks each initiator's situation desc and returns the first match, or null if none matches.
     * HashMap order decides which one wins when two initiators share a situation desc.
     */
    public IInitiator getInitiator(String sitDesc) {
        Iterator itr = initiators.keySet().iterator();
        while (itr.hasNext()) {
            Initiator init = (Initiator)itr.next();
            if(init.getSituation().getDesc().equals(sitDesc))
                return init;
        }        
        return null;
    }
    
    /**
     * Same linear scan as getInitiator, here over the terminators; it returns null when nothing
     * matches.
     */
    public IAmitTerminator getTerminator(String sitDesc) {
        Iterator itr = terminators.keySet().iterator();
        while (itr.hasNext()) {
            AmitTerminator term = (AmitTerminator)itr.next();
            if(term.getSituation().getDesc().equals(sitDesc))
                return term;
        }        
        return null;
    }
   
    public Iterator getTerminatorIterator() {
        return terminators.keySet().iterator();
    }
    
    /**
     * Returns the map's values, which are the terminators' situations; two terminators of one
     * situation give repeated entries.
     */
    public Collection getTerminatorsEvents()
    {
      return terminators.values();
    }

    /**
     * Uses the terminators' natural ordering, which is why IAmitTerminator extends Comparable.
     * Terminators added after the first call do not change the cached set.
     */
    public Iterator getSortedTerminatorsIterator() {
        if (terminatorsSituations == null) {
            terminatorsSituations = new TreeSet(terminators.keySet());
        }
        return terminatorsSituations.iterator();
    }
    
    public Iterator getSiblingIterator() {
        return siblings.iterator();
    }
    
    public boolean hasReferenceConnections() {
      return !referenceEventsNames.isEmpty();
    }
    
    /**
     * Get a key. 
     * @param keyDesc
     * @throws NoSuchElementException
     */
    public IKey getKey(String keyDesc) throws NoSuchElementException {
        // An unknown desc throws instead of returning null; use hasKey to test first.
        if (keys.containsKey(keyDesc)) {
            return (IKey)keys.get(keyDesc);
        }
        throw new NoSuchElementException(keyDesc);              
    }
    
    public boolean hasKey(String keyDesc) {
        return keys.containsKey(keyDesc);
    }
    
    public String toString() {
        return desc;
    }
    
    /**
     * Always throws, so Events cannot be ordered by natural ordering, for example inside a
     * TreeSet.
     */
    public int compareTo(Object o) { throw new ClassCastException("Can't compare these objects"); }

    public void setDesc(String desc) {
        this.desc = desc;
    }
    
   public void setCertaintyThreshold(double certaintyThreshold) {
     this.certaintyThreshold = certaintyThreshold;
   }
   
   public void setOperandOfPersistent(Boolean operandOfPersistent){
     this.operandOfPersistent = operandOfPersistent;
   }

    /**
     * Replaces the map reference itself; the map passed in is shared, not copied.
     */
    public void setAttributes(HashMap attributes) {
        this.attributes = attributes;
    }

    /**
     * Adding an initiator equal to one already held replaces its map value and keeps a single
     * entry.
     */
    public void addInitiator(IInitiator init) {
        initiators.put(init, init.getSituation());
    }
    
    public void addTerminator(IAmitTerminator term) {
        terminators.put(term, term.getSituation());
    }

    public void addSibling(ISituation sibling) {
        siblings.add(sibling);
    }

    /**
     * Stores the attribute under its desc; an existing attribute with the same desc is replaced.
     */
    public void addAttribute(IAttribute attr) {
        attributes.put(attr.getDesc(), attr);
    }
    
    public void addKey(IKey key) {
        keys.put(key.getDesc(), key);
    }
    
    public void setRequired(boolean required) {
        this.required = required;
    }

    /**
     * Returns the live list that getReferenceIterator and hasReferenceConnections read.
     */
    public ArrayList getReferenceEventsNames() {
        return referenceEventsNames;
    }


    public Iterator getKeysIterator() {
        return keys.values().iterator();
    }
    
    public Iterator getKeyNamesIterator() {
        return keys.keySet().iterator();
    }

    public boolean hasKeys() {
        return !keys.isEmpty();
    }

   public HashMap getInitiators() {
     return initiators;
   }

   public void setInitiators(HashMap initiators) {
     this.initiators = initiators;
   }

   public HashSet getSiblings() {
     return siblings;
   }

   public HashMap getTerminators() {
     return terminators;
   }

   public void setSiblings(HashSet siblings) {
     this.siblings = siblings;
   }

   public void setTerminators(HashMap terminators) {
     this.terminators = terminators;
   }

   public HashMap getKeys() {
       return keys;
   }

   public void setKeys(HashMap keys) {
     this.keys = keys;
   }

   /**
    * Builds its TreeSet from the initiator keys once and reuses it afterwards, so later
    * addInitiator calls do not show up here.
    */
   public Iterator getSortedInitiatorsIterator() {
    if (sortedInitiators == null) {
        sortedInitiators = new TreeSet(initiators.keySet());
    }
    return sortedInitiators.iterator();
  }
}
