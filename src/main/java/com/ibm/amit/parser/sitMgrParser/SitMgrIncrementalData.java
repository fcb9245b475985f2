/*
 * Keeps, for each of four kinds of definition (keys, lifespans, situations and DBs), three sets of
 * names: those added, those modified and those removed, twelve sets in all. The add methods put a
 * name into one set, the is methods test membership by String equality, and the get methods hand
 * out the set object itself, so a caller that changes a returned set changes this record. The sets
 * are independent of each other: recording a name in one never takes it out of another, so the
 * same name can sit in both the added and the removed set.
 */
package com.ibm.amit.parser.sitMgrParser;

import com.ibm.amit.parser.BaseIncrementalData;

import java.util.HashSet;

public class SitMgrIncrementalData extends BaseIncrementalData
{
    /**
     * Each set starts empty and holds names; adding a name twice leaves one entry, since HashSet
     * ignores duplicates.
     */
    private HashSet addedKeys = new HashSet();
    private HashSet modifiedKeys = new HashSet();
    private HashSet removedKeys = new HashSet();
    
    private HashSet addedLifespans = new HashSet();
    private HashSet modifiedLifespans = new HashSet();
    private HashSet removedLifespans = new HashSet();
    
    private HashSet addedSituations = new HashSet();
    private HashSet modifiedSituations = new HashSet();
    private HashSet removedSituations = new HashSet();
    
    private HashSet addedDBs = new HashSet();
    private HashSet modifiedDBs = new HashSet();
    private HashSet removedDBs = new HashSet();

    /**
     * Returns the live set rather than a copy; it is never null because every field is initialised
     * when the object is built.
     */
    public HashSet getAddedDBs()
    {
        return addedDBs;
    }

    public HashSet getAddedKeys()
    {
        return addedKeys;
    }

    public HashSet getAddedLifespans()
    {
        return addedLifespans;
    }

    public HashSet getAddedSituations()
    {
        return addedSituations;
    }

    public HashSet getModifiedDBs()
    {
        return modifiedDBs;
    }

    public HashSet getModifiedKeys()
    {
        return modifiedKeys;
    }

    public HashSet getModifiedLifespans()
    {
        return modifiedLifespans;
    }

    public HashSet getModifiedSituations()
    {
        return modifiedSituations;
    }

    public HashSet getRemovedDBs()
    {
        return removedDBs;
    }

    public HashSet getRemovedKeys()
    {
        return removedKeys;
    }

    public HashSet getRemovedLifespans()
    {
        return removedLifespans;
    }

    public HashSet getRemovedSituations()
    {
        return removedSituations;
    }
    
    /**
     * Membership is exact and case-sensitive: isKeyAdded("k") is false after addAddedKey("K").
     */
    public boolean isKeyAdded( String name )
    {
        return addedKeys.contains( name );
    }

    public boolean isKeyModified( String name )
    {
        return modifiedKeys.contains( name );
    }

    public boolean isKeyRemoved( String name )
    {
        return removedKeys.contains( name );
    }

    public boolean isLifespanAdded( String name )
    {
        return addedLifespans.contains( name );
    }

    public boolean isLifespanModified( String name )
    {
        return modifiedLifespans.contains( name );
    }

    public boolean isLifespanRemoved( String name )
    {
        return removedLifespans.contains( name );
    }

    public boolean isSituationAdded( String name )
    {
        return addedSituations.contains( name );
    }

    public boolean isSituationModified( String name )
    {
        return modifiedSituations.contains( name );
    }

    public boolean isSituationRemoved( String name )
    {
        return removedSituations.contains( name );
    }

    public boolean isDBAdded( String name )
    {
        return addedDBs.contains( name );
    }

    public boolean isDBModified( String name )
    {
        return modifiedDBs.contains( name );
    }

    public boolean isDBRemoved( String name )
    {
        return removedDBs.contains( name );
    }

    /**
     * A null name is stored like any other, since HashSet accepts one null element, and
     * isKeyAdded(null) then returns true.
     */
    public void addAddedKey( String name )
    {
        addedKeys.add( name );
    }
    
    public void addModifiedKey( String name )
    {
        modifiedKeys.add( name );
    }

    public void addRemovedKey( String name )
    {
        removedKeys.add( name );
    }

    public void addAddedLifespan( String name )
    {
        addedLifespans.add( name );
    }

    public void addModifiedLifespan( String name )
    {
        modifiedLifespans.add( name );
    }
    
    public void addRemovedLifespan( String name )
    {
        removedLifespans.add( name );
    }
    
    public void addAddedSituation( String name )
    {
        addedSituations.add( name );
    }

    public void addModifiedSituation( String name )
    {
        modifiedSituations.add( name );
    }
    
    public void addRemovedSituation( String name )
    {
        removedSituations.add( name );
    }

    /**
     * DB names follow the same rules as the other kinds: nothing is checked against the modified
     * or removed DB sets.
     */
    public void addAddedDB( String name )
    {
        addedDBs.add( name );
    }
    
    public void addModifiedDB( String name )
    {
        modifiedDBs.add( name );
    }

    public void addRemovedDB( String name )
    {
        removedDBs.add( name );
    }
   
}
