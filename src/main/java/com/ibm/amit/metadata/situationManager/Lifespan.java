/*
 * Describes the lifespan of a situation: its expiration settings (an interval and an absolute
 * time, each with a type code), the startup flag, timed and event initiators, event terminators,
 * an element map from name to int, aliases, an ordered list of key descriptions, and a template
 * rule-set name. The constructor gives every collection except aliases an empty starting value, so
 * reads before any setter return empty results rather than null. The getters return the live
 * collections, and the setters replace them outright, so callers share state with this object.
 */
package com.ibm.amit.metadata.situationManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class Lifespan implements Serializable ,ILifespan{
	
	public static final long serialVersionUID =0;
        	
    private String desc;
    /**
     * Only this field decides hasExpire: a value above 0 means the lifespan expires.
     * expirationTime is stored but not consulted by hasExpire.
     */
    private long expirationInterval;
    private int	 expirationIntervalType;
    private long expirationTime;
    private int expirationTimeType;
    private boolean startup;
    private ArrayList timedInitiators;
    /**
     * Initialized at its declaration, while the other lists are created in the constructor. Both
     * ways give an empty list before setEventInitiators is called.
     */
    private ArrayList eventInitiators = new ArrayList();
    private ArrayList eventTerminators;
    /**
     * Maps a description string to an Integer. getElement unboxes the stored value, so every value
     * must be a non-null Integer.
     */
    private HashMap elements;
    /**
     * Unlike the other collections, no initial map is created here, so getAliases returns null
     * until setAliases is called.
     */
    private HashMap aliases;
    private ArrayList keyList;
    private String templateRuleSetName;
    
    public Lifespan(){
        this.timedInitiators = new ArrayList();
        this.eventTerminators = new ArrayList();
        this.elements = new HashMap();
        
        // KeyList keeps the key descriptions in the order they were added
        keyList = new ArrayList();
        this.startup = false;
        // A null template name is the starting state until setTemplateRuleSetName is called.
        this.templateRuleSetName=null;
    }
    
    /* (non-Javadoc)
	 * @see com.ibm.amit.metadata.situationManager.ILifespan#getDesc()
	 */
	public String getDesc()
    {
        return this.desc;
    }
    
    /* (non-Javadoc)
	 * @see com.ibm.amit.metadata.situationManager.ILifespan#getStartup()
	 */
	public boolean getStartup()
    {
        return this.startup;
    }
    
    /* (non-Javadoc)
	 * @see com.ibm.amit.metadata.situationManager.ILifespan#getEventInitiators()
	 */
	public ArrayList getEventInitiators()
    {
        return this.eventInitiators;
    }
    
    /* (non-Javadoc)
	 * @see com.ibm.amit.metadata.situationManager.ILifespan#getEventTerminators()
	 */
	public ArrayList getEventTerminators()
    {
        return this.eventTerminators;
    }
    
    /* (non-Javadoc)
	 * @see com.ibm.amit.metadata.situationManager.ILifespan#getExpirationInterval()
	 */
	public long getExpirationInterval()
    {
        return this.expirationInterval;
    }
    
    /* (non-Javadoc)
	 * @see com.ibm.amit.metadata.situationManager.ILifespan#getExpirationIntervalType()
	 */
	public int getExpirationIntervalType()
    {
        return this.expirationIntervalType;
    }
    
    /* (non-Javadoc)
	 * @see com.ibm.amit.metadata.situationManager.ILifespan#getExpirationTime()
	 */
	public long getExpirationTime()
    {
        return this.expirationTime;
    }
    
    /* (non-Javadoc)
	 * @see com.ibm.amit.metadata.situationManager.ILifespan#getExpirationTimeType()
	 */
	public int getExpirationTimeType()
    {
        return this.expirationTimeType;
    }
    
    
    
    /* (non-Javadoc)
	 * @see com.ibm.amit.metadata.situationManager.ILifespan#getElement(java.lang.String)
	 */
	public int getElement(String desc)
    {
        // A description with no entry makes get return null, and unboxing it then throws
        // NullPointerException.
        return ((Integer)elements.get(desc)).intValue();
    }
    
    /* (non-Javadoc)
	 * @see com.ibm.amit.metadata.situationManager.ILifespan#getElementsNum()
	 */
	public int getElementsNum()
    {
        return elements.size();
    }
    
    /**
     * @return an iterator over the event initiators
     */
    public Iterator getInitiatorIterator()
    {
        // Iterates the live eventInitiators list, so calling remove on the iterator deletes
        // initiators from this lifespan.
        return this.eventInitiators.iterator();
    }
    
    /* (non-Javadoc)
	 * @see com.ibm.amit.metadata.situationManager.ILifespan#getTerminatorIterator()
	 */
	public Iterator getTerminatorIterator()
    {
        return this.eventTerminators.iterator();    
    }

    /* (non-Javadoc)
	 * @see com.ibm.amit.metadata.situationManager.ILifespan#setDesc(java.lang.String)
	 */
	public void setDesc(String desc)
    {
        this.desc = desc;
    }
    
    /* (non-Javadoc)
	 * @see com.ibm.amit.metadata.situationManager.ILifespan#setTimedInitiators(java.util.ArrayList)
	 */
	public void setTimedInitiators(ArrayList timedInitiators)
    {
        // The list is used directly, without copying. Passing null here makes a later
        // hasTimedInitiators call throw NullPointerException.
        this.timedInitiators = timedInitiators;
    }
    
    /* (non-Javadoc)
	 * @see com.ibm.amit.metadata.situationManager.ILifespan#setEventInitiators(java.util.ArrayList)
	 */
	public void setEventInitiators(ArrayList eventInitiators)
    {
        this.eventInitiators = eventInitiators;
    }
    
    /* (non-Javadoc)
	 * @see com.ibm.amit.metadata.situationManager.ILifespan#setEventTerminators(java.util.ArrayList)
	 */
	public void setEventTerminators(ArrayList eventTerminators)
    {
        this.eventTerminators = eventTerminators;
    }
    
    /* (non-Javadoc)
	 * @see com.ibm.amit.metadata.situationManager.ILifespan#setStartup(boolean)
	 */
	public void setStartup(boolean startup)
    {
        this.startup = startup;
    }
    
    /* (non-Javadoc)
	 * @see com.ibm.amit.metadata.situationManager.ILifespan#setExpirationInterval(long)
	 */
	public void setExpirationInterval(long expirationInterval)
    {
        this.expirationInterval = expirationInterval;
    }
    
    /* (non-Javadoc)
	 * @see com.ibm.amit.metadata.situationManager.ILifespan#setExpirationIntervalType(int)
	 */
	public void setExpirationIntervalType(int expirationIntervalType)
    {
        this.expirationIntervalType = expirationIntervalType;
    }
    
    /* (non-Javadoc)
	 * @see com.ibm.amit.metadata.situationManager.ILifespan#setExpirationTime(long)
	 */
	public void setExpirationTime(long expirationTime)
    {
        this.expirationTime = expirationTime;
    }
    
    /* (non-Javadoc)
	 * @see com.ibm.amit.metadata.situationManager.ILifespan#setExpirationTimeType(int)
	 */
	public void setExpirationTimeType(int expirationTimeType)
    {
        this.expirationTimeType = expirationTimeType;
    }
    
    
    /* (non-Javadoc)
	 * @see com.ibm.amit.metadata.situationManager.ILifespan#setAliases(java.util.HashMap)
	 */
	public void setAliases(HashMap aliases)
    {
        this.aliases = aliases;
    }
    
    /* (non-Javadoc)
	 * @see com.ibm.amit.metadata.situationManager.ILifespan#addKeyDesc(java.lang.String)
	 */
	public void addKeyDesc(String key)
    {
        // Appends to keyList without checking for duplicates. The new description's index is
        // getKeysNum() - 1, which is the index that getKeyDesc uses.
        this.keyList.add(key);
    }
    
    /* (non-Javadoc)
	 * @see com.ibm.amit.metadata.situationManager.ILifespan#getKeyDesc(int)
	 */
	public String getKeyDesc(int index)
    {
        // The cast assumes that keyList holds only strings, which addKeyDesc guarantees, but a
        // list passed to setKeyList must also satisfy it.
        return (String)this.keyList.get(index);
    }
    
    /* (non-Javadoc)
	 * @see com.ibm.amit.metadata.situationManager.ILifespan#getKeysNum()
	 */
	public int getKeysNum()
    {
        return keyList.size();
    }
    
    /* (non-Javadoc)
	 * @see com.ibm.amit.metadata.situationManager.ILifespan#getAliases()
	 */
	public HashMap getAliases()
    {
        return this.aliases;
    }
    
    /* (non-Javadoc)
	 * @see com.ibm.amit.metadata.situationManager.ILifespan#setElements(java.util.HashMap)
	 */
	public void setElements(HashMap elements)
    {
        this.elements = elements;
    }
    
    /* (non-Javadoc)
	 * @see com.ibm.amit.metadata.situationManager.ILifespan#hasExpire()
	 */
	public boolean hasExpire()
    {
        // For example, an interval of 5000 gives true, while 0 or any negative value gives false.
        // The interval type code is not considered.
        return expirationInterval > 0;
    }
    
    
    /* (non-Javadoc)
	 * @see com.ibm.amit.metadata.situationManager.ILifespan#getElements()
	 */
	public HashMap getElements()
    {
        return elements;
    }

    /**
     * @return Returns the keyList.
     */
    public ArrayList getKeyList() {
        return keyList;
    }
    /**
     * @param keyList The keyList to set.
     */
    public void setKeyList(ArrayList keyList) {
        // Replaces the ordered key list. Later addKeyDesc calls append to this new list, and
        // getKeysNum and getKeyDesc read from it.
        this.keyList = keyList;
    }
    /**
     * @return Returns the templateRuleSetName.
     */
    public String getTemplateRuleSetName() {
        return templateRuleSetName;
    }
    /**
     * @param templateRuleSetName The templateRuleSetName to set.
     */
    public void setTemplateRuleSetName(String templateRuleSetName) {
        this.templateRuleSetName = templateRuleSetName;
    }
    /**
     * @return Returns the timedInitiators.
     */
    public ArrayList getTimedInitiators() {
        return timedInitiators;
    }
    
    public boolean hasTimedInitiators() {
        // Returns true once at least one timed initiator is present.
        return !timedInitiators.isEmpty(); 
    }

}
