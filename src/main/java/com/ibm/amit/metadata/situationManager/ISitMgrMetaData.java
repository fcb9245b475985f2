/*
 * Read access to the situation manager's definitions. Name-keyed maps hold events, keys, lifespans
 * and databases, and a separate map lists which events each key uses. Single-item lookups throw
 * NoSuchElementException for an unknown name, and the matching has* methods test for a name first.
 * Lists report the definitions that were modified or, for databases, removed, and isModified
 * checks one name within a kind.
 */
package com.ibm.amit.metadata.situationManager;

import com.ibm.amit.exceptions.NoSuchElementException;
import com.ibm.amit.metadata.Metadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public interface ISitMgrMetaData extends Metadata {
    public final static long serialVersionUID = 0l;
    /**
     * Kind names for the five kinds of definitions; isModified takes a kind as a String.
     */
    public final static String EVENT = "event";
    public final static String SITUATION = "situation";
    public final static String LIFESPAN = "lifespan";
    public final static String KEY = "key";
    public final static String DATABASE = "database";

    public HashMap/*String,Event*/ getEventsList();
    public HashMap/*String,IKey*/ getKeysList() ;
    public HashMap/*String,ArrayList(String)*/ getKeyEventsList();
    public HashMap/*String,Lifespan*/ getLifespansList();
    public HashMap/*String,IDatabase*/ getDatabasesList();
  
  public ArrayList getModifiedEvents();
  public ArrayList getModifiedLifespans();
  public ArrayList getModifiedKeys();  
  public ArrayList getModifiedSituations();
    
  public boolean isModified(String name, String kind);
    
  /**
   * Throws for an unknown name instead of returning null; hasEvent and hasSituation avoid the
   * exception.
   */
  public IEvent getEvent (String eventName) throws NoSuchElementException;
  public ISituation getSituation(String situationName) throws NoSuchElementException ;
    public Iterator getEventIterator();
    public Iterator getSituationIterator();
    public int getEventsNumber();
    public int getSituationsNumber(); 
    public ILifespan getLifespan (String lifespanName) throws NoSuchElementException;
    public Iterator getLifespanIterator();
    public IKey getKey(String keyName) throws NoSuchElementException ;
    public IDatabase getDB(String dbName) throws NoSuchElementException;
    public String getDefaultDBName();
    public ArrayList getModifiedDBs();
    public ArrayList getRemovedDBs();
    /**
     * Throws for an unknown key name; otherwise returns a list of event names for that key.
     */
    public ArrayList getKeyEvents (String keyName) throws NoSuchElementException ;
    public Iterator getKeyIterator();  

    public boolean isUnParsedReference(String eventName);

    public String getBasicEventDesc(String eventName);
    
    public boolean hasKey(String keyName) ;
    public boolean hasLifesapan(String lifespanName);
    public boolean hasEvent(String eventName);
    public boolean hasSituation(String situationName);

    public boolean isSetParseModeUsed();
        
    public boolean isRunTimeDefinitionSetEmpty();
}
