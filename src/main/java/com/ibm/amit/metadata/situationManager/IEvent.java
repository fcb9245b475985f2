package com.ibm.amit.metadata.situationManager;

import com.ibm.amit.exceptions.NoSuchElementException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Contains all information about an event such as its attributes, initiators,
 * terminators, etc.
 */

public interface IEvent {
    long serialVersionUID = 0l;
    /**
     * ADD and IGNORE share values with IInitiator; TERMINATE and DISCARD share values with
     * IAmitTerminator.
     */
    public final static int  ADD = 1;
    public final static int IGNORE = 2;
    public final static int REPLACE = 3;

    public final static int  TERMINATE = 1;
    public final static int DISCARD = 2;
    

    /**
     * Returns the concrete Event, not IEvent.
     */
    public Event basicEventCopy();
    
    public double getCertaintyThreshold();

    public boolean isOperandOfPersistent();

    /**
     * Throws rather than returning null when the desc is unknown.
     */
    public IAttribute getAttribute(String attrDesc) throws NoSuchElementException;

    public boolean hasAttribute(String attrDesc);

    public int getInitiatorsNum();

   public int getTerminatorsNum();

   /**
    * In Event these are the situations stored for each terminator, not events.
    */
   public Collection getTerminatorsEvents();

    /**
     * In Event this yields Map.Entry pairs of desc and attribute.
     */
    public Iterator getAttributeIterator();
    
    public HashMap getAttributes();

    /**
     * Return an iterator over all reference events connections.
     * This iterator return objects of type String (the desc of the reference event).
     * @return reference events connections iterator.
     */
    public Iterator getReferenceIterator();

    /**
     * Return an iterator over all initiators of the current event.
     * This iterator return objects of type Initiator.
     * @return initiators iterator.
     */
    public Iterator getInitiatorIterator();
    
    /**
     * 
     * @return iterator of the initiators in their sorted order.
     */
    public Iterator getSortedInitiatorsIterator();
    
    public IInitiator getInitiator(String sitDesc);
    
    public IAmitTerminator getTerminator(String sitDesc);
   
    public Iterator getTerminatorIterator();
    public Iterator getSortedTerminatorsIterator();

    public Iterator getSiblingIterator();

    public boolean hasReferenceConnections();

    /**
     * Get a key. 
     * @param keyDesc
     * @throws NoSuchElementException
     */
    public IKey getKey(String keyDesc) throws NoSuchElementException;

    public boolean hasKey(String keyDesc);
    
    public String toString();

    /**
     * Declared here without extending Comparable. Event throws on every call.
     */
    public int compareTo(Object o);
    
    public boolean hasKeys();

    public Iterator getKeysIterator();

   public String getDesc();
   
   public boolean isRequired(); 
   public Iterator getAttrNameIter();
   /**
    * In Event, 1 means active and 3 means inactive.
    */
   public int getAttrStatus(String attrDesc) throws NoSuchElementException ;   
}
