package com.ibm.amit.metadata.templateManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * 
 * Represents a lifespan situation template.
 *
 */
public class LifespanTemplate implements Serializable {
    /**
     * The serialized form is tied to this fixed value, so changing it makes previously serialized
     * instances unreadable.
     */
    public static final long serialVersionUID = 0L;

	/**
	 * The lifespan situation template name.
	 */
	private String name;

	/**
	 * The foreign keys that define the local keys of the situations that operates over this alias.
	 */
	private ArrayList keys;		// of Strings

	/**
	 * A list of the names of the foreigns situation templates of the situations that share this alias.
	 */
	private HashSet aliases;

	/**
	 * The determined number of days when duration ends (if a situation recognized) expiration time is ignored 
	 */
	private String expirationInterval;
	
	/**
	 * Units of the duration of the lifespan 
	 */
	private String expirationIntervalType;
	
	/**
	 * The determined hour of the day when duration ends (if a situation recognized) expiration interval is ignored 
	 */
	private String expirationTime;
	
	/**
	 * Units of the termination time of the lifespan element per a day 
	 */
	private String expirationTimeType;
	
	/**
	 * Represents a collection of  initiators for the lifespan template
	 */
    private HashMap initiators; 
    
	/**
	 * Represents a collection of timed termination initiators for the lifespan 
	 */
    private ArrayList timedInitiators;
    
	/**
	 * Represents a collection of terminators for the lifespan template
	 */
    private HashMap terminators; 

    /**
     * Indicate whether the situation is started at system start.    
     */
    private boolean startup;	// default is false
    
    /**
     * Constructor.
     */
    public LifespanTemplate(String name) {
        // Every collection starts empty, never null, so the iterator and count methods work right
        // after construction. The set methods store whatever they are passed, including null,
        // after which those methods throw NullPointerException.
        super();
        this.name = name;
        this.keys = new ArrayList();
        this.initiators = new HashMap();
        this.timedInitiators = new ArrayList();
        this.terminators = new HashMap();
        this.aliases = new HashSet();

    }

    /**
     * Adds the specified foreign key name to the template's local keys collection.
     * @param keyName represents the template's foreign key name.
     */
    public void addKeyDesc(String keyName) {
    	// Keys is a list, so duplicate names are kept and insertion order is preserved.
    	keys.add(keyName);
    }
    
    /**
     * Returns the lifespan template's keys iterator (the collection name is named keys but used to hold names).
     * @return Iterator represents the template's keys iterator.
     */
    public Iterator getKeyNameIterator() {
    	return keys.iterator();
    }
    
    /**
     * Checks if the lifespan is started at system start or not
     * @return true if the lifespan is started at system start, false if it is not.
     */
    public boolean isStartup(){
        return startup;
    }

   	/**
   	 * Set the lifespan as started at system start
   	 */
       public void setStartup(boolean isStartUp) {
       	startup = isStartUp;
       }

    
	/**
	 * Returns the iterator for the collection of the initiators (InitiatorTemplate objects) of the lifespan template.
	 * @return Iterator the initiators iterator
	 */
    public Iterator getInitiatorIterator() {
		// HashMap gives no iteration order. The iterator is a live view, so removing through it
		// removes the initiator from this template.
		return initiators.values().iterator();  
    }

    /**
	 * Returns the iterator for the collection of the timed initiators of the lifespan.
	 * @return Iterator the timed initiators iterator
	 */
    public Iterator getTimedInitiatorsIterator() {
		return timedInitiators.iterator();  
    }

	/**
	 * Sets the initiators of the Alias
	 * @param map
	 */
    public void setInitiators(HashMap map) {
		// The caller's map itself is kept, not a copy, so later changes the caller makes to it
		// show up here.
		initiators = map;
    }

    /**
     * Sets the timed termination initiators of the alias 
     * @param initilist
     */
    public void setTimedInitiators(ArrayList initilist) {
		this.timedInitiators = initilist;
    }

    /**
     * Adds an initiator to the Intiators collection (InitiatorTemplate objects)
     * @param initiator
     */
    public void addIntiator(InitiatorTemplate initiator) {
    	// Initiators are keyed by name, so adding a second initiator with the same name replaces
    	// the first. A null initiator throws NullPointerException.
    	initiators.put(initiator.getName(),initiator);
    }

    /**
     * Adds a timed initiator to the timed initiators collection (TimedInitiatorTemplate objects)
     * @param timedInitiator
     */
    public void addTimedInitiator(TimedInitiatorTemplate timedInitiator) {
		// A list, so the same timed initiator can be added twice and is then iterated twice.
		timedInitiators.add(timedInitiator);
    }

    /**
     * Checks if the lifespan has the specified alias or not.
     * @param aliasName represents the name of the alias to check.
     * @return true if the lifespan has the specified Alias, false if it has no such an alias.
     */
    public boolean hasAlias(String aliasName){
        // Exact, case-sensitive match against the names added through addAlias or setAliases.
        return aliases.contains(aliasName);
    }

    /**
     * Returns this lifespan aliases set (the names to the event context names of the situation templates it operates on).
     * @return HashSet The aliases set.
     */
    public HashSet getAliases() {
    	// Returns the live set, so changes by the caller change this template's aliases.
    	return aliases;
    }

    
    /**
     * Sets the lifespan's aliases.
     * @param aliases
     */
    public void setAliases(HashSet aliases) {
    	this.aliases = aliases;
    }
    
    /**
     * Adds the specified alias to the lifespan aliases list.
     * @param aliasName represents the name of the alias (situation template) to add.
     */
    public void addAlias(String aliasName){
    	// A set, so adding an alias that is already present has no effect.
    	aliases.add(aliasName);
    }

    /**
     * Returns the terminators of the lifespan
     * @return HashMap the terminators of the lifespan
     */
    public HashMap getTerminators() {
        return terminators;
    }

	/**
	 * Sets the termionation initiators of the Alias
	 * @param map
	 */
    public void setTerminators(HashMap map) {
		terminators = map;
    }

    /**
     * Adds a terminator to the terminators map (TerminatorTemplate objects)
     * @param tref
     */
     public void addTerminator(TerminatorTemplate tref) {
     	// Terminators are keyed by name, so a second terminator with the same name replaces the
     	// first.
     	terminators.put(tref.getName(),tref);
    }

	/**
	 * Returns the iterator for the collection of the terminators of the lifespan template.
	 * @return Iterator the terminators iterator
	 */
    public Iterator getTerminatorIterator() {
		// Live view of the map values in HashMap order. Removing through the iterator removes the
		// terminator from this template.
		return terminators.values().iterator();  
    }
    
   /**
     * Rreturns the specified number of days if a lifespan does not recognizes
     * @return amount of days when the lifespan ends if specified expiration time and situation was not recognized 
     */
    public String getExpirationInterval() {
        return expirationInterval;
    }

    /**
     * sets the specified amount of days when a lifespan_de does not recognize in and the expiration time is not specified
     * @param expirationInterval amount of days when the lifespan ends if specified expiration time and situation was not recognized 
     */
    public void setExpirationInterval(String expirationInterval) {
    	this.expirationInterval = expirationInterval;
    }
    
     /**
     * @return expiration interval of times
     */
    public String getExpirationIntervalType() {
        return expirationIntervalType;
    }

    /**
     * sets the expiration amount types: hours, days, etc
     * @param expirationIntervalType
     */
     public void setExpirationIntervalType(String expirationIntervalType) {
     	this.expirationIntervalType = expirationIntervalType;
    }

    /**
     * Returns the expiration time of the termination of a lifespan in a day
     * @return String time
     */
    public String getExpirationTime() {
        return expirationTime;
    }

    /**
     * Sets the time when the situation elements finish in a day
     * @param expirationTime
     */
    public void setExpirationTime(String expirationTime) {
    	this.expirationTime = expirationTime;
    }
    
     /**
     * @return timeType unit of the termination time of the lifespan element per a day
     */
    public String getExpirationTimeType() {
        return expirationTimeType;
    }

    /**
     * sets the units of the termination time of the lifespan element per a day
     * @param expirationTimeType
     */
     public void setExpirationTimeType(String expirationTimeType) {
     	this.expirationTimeType = expirationTimeType;
    }
    
    /**
     * Returns the HashMap of the normal initiators of the lifesoan template
     * @return HashMap the initiators map
     */
     public HashMap getInitiators() {
        // Returns the live map, not a copy.
        return initiators;
    }
    
    /**
     * Returns the ArrayList of the timed initiators of the lifesoan template
     * @return ArrayList the timed initiators list
     */
     public ArrayList getTimedInitiators() {
        // Returns the live list, not a copy.
        return timedInitiators;
    }

	public ArrayList getKeys() {
		// Returns the live list, so adding to it has the same effect as addKeyDesc.
		return keys;
	}

	public String getName() {
		return name;
	}

	/**
	 * @param keys
	 */
	public void setKeys(ArrayList keys) {
		this.keys = keys;
	}

	/**
	 * @param string
	 */
	public void setName(String string) {
		name = string;
	}

	/**
	 * @return int number of initiators in the lifespan
	 */
	public int getInitiatorsNum() {
		// Counts distinct initiator names, since adding an initiator under an existing name
		// replaces the earlier one.
		return initiators.size();
	}
	
	/**
	 * @return int number of timed initiators in the lifespan
	 */
	public int getTimedInitiatorsNum() {
		// Counts duplicates, since the list keeps every timed initiator added.
		return timedInitiators.size();
	}

	/**
	 * @return int number of terminators in the alias
	 */
	public int getTerminatorsNum() {
		return terminators.size();
	}

	/**
	 * @return The iterator for the terminator collection of the Alias object
	 */
	public Iterator getTeminatorIterator() {
		// Iterates the same terminators map as getTerminatorIterator.
		return terminators.values().iterator();
	}
}
