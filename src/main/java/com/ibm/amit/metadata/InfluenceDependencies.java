package com.ibm.amit.metadata;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * Maps each influencer name to the set of objects it influences.
 */
public class InfluenceDependencies implements Serializable {

  public static final long serialVersionUID = 0L;

  // influenceOn is of the form Map<influencer: String, Set<definitions>>
  HashMap influenceOn;

  public InfluenceDependencies() {
    influenceOn = new HashMap();
  }


  /**
   * Makes a deep copy
   */
  public InfluenceDependencies(InfluenceDependencies defDep) {
      // Each dependent set is copied, so later adds and removes do not reach the source. The set
      // elements themselves are shared.
      influenceOn = new HashMap();

      Iterator it = defDep.getInfluenceOn().entrySet().iterator();
      while (it.hasNext()) {
          Map.Entry depEntry = (Map.Entry) it.next();
          String defName = (String) depEntry.getKey();
          HashSet dependentDefinitions = (HashSet) depEntry.getValue();
          influenceOn.put(defName,
                          new HashSet(dependentDefinitions));
      }
  }

  public HashMap getInfluenceOn() {
    return influenceOn;
  }

  public void setInfluenceOn(HashMap map) {
    influenceOn = map;
  }

  /**
   * Dependents are held in a set, so adding the same pair twice keeps one entry.
   */
  public void addInfluenceOn(String definitionName, Object definitionObj){
    HashSet dependentDefs;
    // definitionName is an influencer, definitionObj is an influenced object.

    // If definitionName already exists, just add a new dependent definition
    if(influenceOn.containsKey(definitionName)) {
      dependentDefs = (HashSet) influenceOn.get(definitionName);
      dependentDefs.add(definitionObj);
    }
    // Else, create the list and insert it into the HashMap
    else {
      dependentDefs = new HashSet();
      dependentDefs.add(definitionObj);
      influenceOn.put(definitionName, dependentDefs);
    }
  }


  /**
   * Returns null for an unknown influencer. The returned set is the stored one.
   */
  public HashSet getInfluencedBy(String defName) {
      HashSet dependentDefs = (HashSet) influenceOn.get(defName);

      return dependentDefs;
  }

  /**
   * An influencer added through addInfluenceOn always has at least one dependent until
   * removeDependent empties it.
   */
  public boolean hasInfluencer(String defName) {
      if(influenceOn.containsKey(defName)) {
          return true;
      } else
          return false;
  }

  /**
   * Removes the given dependent from all influencers and drops influencers
   * that are left without dependents.
   */
  public void removeDependent(Object definitionObj) {
      HashSet dependentDefs;
      String influencerName;

      // influencersToRemove is a list of influencer names that have no more dependents
      LinkedList influencersToRemove = new LinkedList();

      // Empty influencers are collected and removed after the loop. Calling influenceOn.remove
      // inside the loop would throw ConcurrentModificationException.
      Iterator it = influenceOn.entrySet().iterator();
      while (it.hasNext()) {
          Map.Entry entry = (Map.Entry)it.next();
          influencerName = (String)entry.getKey();
          dependentDefs = (HashSet)entry.getValue();
          dependentDefs.remove(definitionObj);

          if (dependentDefs.isEmpty()) {
              influencersToRemove.add(influencerName);
          }
      }

      // Now actually remove the influencers which have no more dependents
      influenceOn.keySet().removeAll(influencersToRemove);
  }

  /**
   * Drops the influencer and all its dependents. It stays a dependent of other influencers.
   */
  public void removeInfluencer(String defName) {
      influenceOn.remove(defName);
  }

}
