/*
 * Records which names influence which others across four kinds of names: events, keys, lifespans
 * and situations. The records live in six InfluenceDependencies tables, one per
 * influencer-dependent pair: events on keys, lifespans and situations; keys on lifespans and
 * situations; lifespans on situations. Each add method writes one table and each lookup reads one.
 * Removing a name as a dependent or as an influencer touches every table where that kind of name
 * plays that role. A name fully leaves the graph only after both kinds of removal have been called
 * for it.
 */
package com.ibm.amit.metadata.situationManager;

import com.ibm.amit.metadata.InfluenceDependencies;

import java.io.Serializable;
import java.util.HashSet;

public class SitMgrDependencies implements Serializable
{
    public static final long serialVersionUID = 0L;
    
    /**
     * The only table with keys as dependents, which is why removeDependentKey touches nothing
     * else.
     */
    private InfluenceDependencies eventOnKeysDeps;
    private InfluenceDependencies eventOnLifespansDeps;
    private InfluenceDependencies eventOnSituationsDeps;

    private InfluenceDependencies keyOnLifespansDeps;
    private InfluenceDependencies keyOnSituationsDeps;

    /**
     * The only table with lifespans as influencers, so removeLifespanInluencer updates just this
     * one.
     */
    private InfluenceDependencies lifespanOnSituationsDeps;

    /**
     * Creates every table up front, so no method here needs a null check on a table field.
     */
    public SitMgrDependencies()
    {
        this.eventOnKeysDeps = new InfluenceDependencies();
        this.eventOnLifespansDeps = new InfluenceDependencies();
        this.eventOnSituationsDeps = new InfluenceDependencies();

        this.keyOnLifespansDeps = new InfluenceDependencies();
        this.keyOnSituationsDeps = new InfluenceDependencies();

        this.lifespanOnSituationsDeps = new InfluenceDependencies();
    }

    /**
     * Each table is a new InfluenceDependencies built from the matching source table, so the two
     * objects do not share table instances. A null source throws NullPointerException at the first
     * getter call.
     */
    public SitMgrDependencies(SitMgrDependencies source)
    {
    	this.eventOnKeysDeps = new InfluenceDependencies(source.getEventOnKeysDeps());
    	this.eventOnLifespansDeps = new InfluenceDependencies(source.getEventOnLifespansDeps());
    	this.eventOnSituationsDeps = new InfluenceDependencies(source.getEventOnSituationsDeps());

    	this.keyOnLifespansDeps = new InfluenceDependencies(source.getKeyOnLifespansDeps());
        this.keyOnSituationsDeps = new InfluenceDependencies(source.getKeyOnSituationsDeps());

    	this.lifespanOnSituationsDeps = new InfluenceDependencies(source.getLifespanOnSituationsDeps());
    }

    /**
     * Result comes straight from getInfluencedBy with no wrapping, so that method's handling of an
     * unknown name applies unchanged.
     */
    public HashSet getKeysInfluencedByEvent(String name)
    {
        return this.eventOnKeysDeps.getInfluencedBy(name);
    }

    public HashSet getLifespansInfluencedByEvent(String name)
    {
        return this.eventOnLifespansDeps.getInfluencedBy(name);
    }

    public HashSet getSituationsInfluencedByEvent(String name)
    {
        return this.eventOnSituationsDeps.getInfluencedBy(name);
    }

    public HashSet getLifespansInfluencedByKey(String name)
    {
        return this.keyOnLifespansDeps.getInfluencedBy(name);
    }

    public HashSet getSituationsInfluencedByKey(String name)
    {
        return this.keyOnSituationsDeps.getInfluencedBy(name);
    }
    public HashSet getSituationsInfluencedByLifespan(String name)
    {
        return this.lifespanOnSituationsDeps.getInfluencedBy(name);
    }

    /**
     * Removes the key only in its dependent role; to drop it as an influencer of lifespans and
     * situations, removeKeyInluencer must also be called.
     */
    public void removeDependentKey(String name)
    {
        this.eventOnKeysDeps.removeDependent(name);
    }

    /**
     * Lifespans are dependents of both events and keys, so both tables are cleaned.
     */
    public void  removeDependentLifespan(String name)
    {
        this.eventOnLifespansDeps.removeDependent(name);
        this.keyOnLifespansDeps.removeDependent(name);
    }
    /**
     * Situations are dependents in three tables: of events, keys and lifespans.
     */
    public void  removeDependentSituation(String name)
    {
        this.eventOnSituationsDeps.removeDependent(name);
        this.keyOnSituationsDeps.removeDependent(name);
        this.lifespanOnSituationsDeps.removeDependent(name);
    }
    /**
     * Events are influencers in three tables and never dependents, so this alone drops an event
     * from the graph.
     */
    public void  removeEventInluencer(String eventName)
    {
        this.eventOnKeysDeps.removeInfluencer(eventName);
        this.eventOnLifespansDeps.removeInfluencer(eventName);
        this.eventOnSituationsDeps.removeInfluencer(eventName);
    }
    /**
     * Keys influence lifespans and situations; their role as dependents of events is removed by
     * removeDependentKey.
     */
    public void  removeKeyInluencer(String name)
    {
        this.keyOnLifespansDeps.removeInfluencer(name);
        this.keyOnSituationsDeps.removeInfluencer(name);
    }
    public void  removeLifespanInluencer(String name)
    {
        this.lifespanOnSituationsDeps.removeInfluencer(name);
    }

    /**
     * The influencer comes first and the dependent second, matching the argument order of
     * addInfluenceOn.
     */
    public void addEventInfluenceOnKey(String event, String key)
    {
        this.eventOnKeysDeps.addInfluenceOn(event,key);
    }

    public void addEventInfluenceOnLifespan(String event, String lifespan)
    {
        this.eventOnLifespansDeps.addInfluenceOn(event,lifespan);
    }

    public void addEventInfluenceOnSituation(String event, String situation)
    {
        this.eventOnSituationsDeps.addInfluenceOn(event,situation);
    }

    public void addKeyInfluenceOnLifespan( String key, String lifespan)
    {
        this.keyOnLifespansDeps.addInfluenceOn(key,lifespan);
    }

    public void addKeyInfluenceOnSituation(String key, String situation)
    {
        this.keyOnSituationsDeps.addInfluenceOn(key,situation);
    }

    public void addLifespanInfluenceOnSituation(String lifespan, String situation)
    {
        this.lifespanOnSituationsDeps.addInfluenceOn(lifespan,situation);
    }
    
    /**
     * Returns the live table, not a copy, so changes made through it affect this object; the copy
     * constructor reads the source through these getters.
     */
    public InfluenceDependencies getEventOnKeysDeps()
    {
    	return this.eventOnKeysDeps;
    }
    
    public InfluenceDependencies getEventOnLifespansDeps()
    {
    	return this.eventOnLifespansDeps;
    }
    
    public InfluenceDependencies getEventOnSituationsDeps()
    {
    	return this.eventOnSituationsDeps;
    }
    
    public InfluenceDependencies getKeyOnLifespansDeps()
    {
    	return this.keyOnLifespansDeps;
    }
    
    public InfluenceDependencies getKeyOnSituationsDeps()
    {
    	return this.keyOnSituationsDeps;
    }
    
    public InfluenceDependencies getLifespanOnSituationsDeps()
    {
    	return this.lifespanOnSituationsDeps;
    }
}
