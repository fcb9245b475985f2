/*
 * Indexes plug-in metadata three ways: by plug-in name, by class name, and from plug-in name to
 * location. addPlugIn fills all three maps and removePlugIn clears all three. addPlugInLocation
 * and the setters each change one map only, which leaves the caller to keep the maps matching.
 */
package com.ibm.amit.metadata.actionManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;

public class PlugInsRepository implements Serializable {

    public static final long serialVersionUID = 0L;
    
    /**
     * Maps plug-in names to plug-in locations
     */
    private HashMap plugInsLocations;

    /**
     * Maps each plug-in name to its PlugInMetadata.
     */
    private HashMap plugIns;

    /**
     * Maps class names to the same PlugInMetadata objects; when two plug-ins share a class name,
     * only the later one is kept here.
     */
    private HashMap classNameToPlugInMap;

    public PlugInsRepository() {
        plugInsLocations = new HashMap();
        plugIns = new HashMap();
        classNameToPlugInMap = new HashMap();
    }

    public void addPlugInLocation(String plugInName, String location) {
        plugInsLocations.put(plugInName, location);
    }

    public HashMap getPlugInsLocations() {
        return plugInsLocations;
    }

    public void setPlugInsLocations(HashMap locations) {
        plugInsLocations = locations;
    }

    public Set getPlugInsNames() {
        return plugIns.keySet();
    }

    public PlugInMetadata getPlugIn(String plugInName) {
        return (PlugInMetadata) plugIns.get(plugInName);
    }

    public PlugInMetadata getPlugInByClassName(String className) {
        return (PlugInMetadata) classNameToPlugInMap.get(className);
    }

    public Set getPlugInsClassNames() {
        return classNameToPlugInMap.keySet();
    }

    public boolean hasPlugIn(String plugInName) {
        return plugIns.containsKey(plugInName);
    }

    public boolean hasPlugInWithClassName(String className) {
        return classNameToPlugInMap.containsKey(className);
    }

    public void addPlugIn(PlugInMetadata plugIn){
        // Re-adding a name replaces its entry in plugIns, but the old plug-in's class-name entry
        // stays unless the class names match.
        plugIns.put(plugIn.getPlugInName(),
                              plugIn);
        classNameToPlugInMap.put(plugIn.getClassName(),
                plugIn);

      String plugInName = plugIn.getPlugInName();
      // plug-in location
      String plugInLocation = plugIn.getPlugInLocation();

      // Add the plug-in location to the plug-in locations HashMap
      if (plugInLocation != null) {
          plugInsLocations.put(plugInName, plugInLocation);
      }
    }

    public void removePlugIn(String plugInName){
        // Removal is by name only, so the class-name entry is found through the stored plug-in.
        if(plugIns.containsKey(plugInName)){
            PlugInMetadata plugIn = (PlugInMetadata)plugIns.get(plugInName);
            String plugInClassName = plugIn.getClassName();
            classNameToPlugInMap.remove(plugInClassName);
        }
        // Removing an unknown name changes nothing.
        plugIns.remove(plugInName);
        plugInsLocations.remove(plugInName);
    }

    public HashMap getPlugIns() {
        return plugIns;
    }

    public void setPlugIns(HashMap map) {
        plugIns = map;
    }

    public HashMap getClassNameToPlugInMap() {
        return classNameToPlugInMap;
    }

    public void setClassNameToPlugInMap(HashMap map) {
        classNameToPlugInMap = map;
    }



}
