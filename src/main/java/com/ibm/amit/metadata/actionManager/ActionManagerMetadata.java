/*
 * Bundles the action manager's metadata in three parts: an event-to-actions mapping, a repository
 * of action definitions and a repository of plug-ins. Most calls are forwarded to one of these
 * parts. Each event maps to an ordered list of perform actions and a reply-required flag, actions
 * are looked up by name, and plug-ins are indexed both by name and by class name. getActionsPath
 * turns the recorded plug-in locations into a string array without duplicates. No optimization
 * data is provided.
 */
package com.ibm.amit.metadata.actionManager;

import com.ibm.amit.actionManager.exceptions.ActionDefinitionMissingException;
import com.ibm.amit.metadata.dispatcher.OptimizationData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class ActionManagerMetadata implements IActionManagerMetadata {

    public static final long serialVersionUID = 0L;

    private EventActionsMapping eventActionsMapping;

    private ActionsRepository actionsRepository;

    private PlugInsRepository plugInsRepository;

    public ActionManagerMetadata() {
        super();
        eventActionsMapping = new EventActionsMapping();
        actionsRepository = new ActionsRepository();
        plugInsRepository = new PlugInsRepository();
    }

    public IActionMapping getActionMapping() {
        return eventActionsMapping;
    }

    public ActionMDRep getActionsMD() {
        return actionsRepository;
    }

    /**
     * Throws ActionDefinitionMissingException when no action is stored under that name.
     */
    public IAction getAction(String actionName) throws ActionDefinitionMissingException {
        return actionsRepository.getAction(actionName);
    }

    public void addAction(IAction action) {
        // Actions are keyed by getName, so an action with the same name replaces the stored one.
        actionsRepository.setAction(action);
    }

    /**
     * A helper method: maps the event to its perform actions and records
     * whether a reply is required for it.
     *
     * @param eventName
     * @param performActions
     * @param isReplyRequired
     */
    public void addActionMapping(String eventName, ArrayList performActions,
                                 Boolean isReplyRequired) {
        // Both calls replace any earlier list and flag for the event.
        eventActionsMapping.set(eventName, performActions);
        eventActionsMapping.setReplyRequired(eventName, isReplyRequired);
    }

    public ArrayList getActions(String eventName) {
        // Returns null when no perform actions were set for the event.
        ArrayList performActions = eventActionsMapping.get(eventName);
        return performActions;
    }

    public OptimizationData getOptimizationData() {
        return null;
    }

    /* Plug In Related Methods */

    public void addPlugInLocation(String plugInName, String location) {
        // A null location is dropped, so it never appears in the array from getActionsPath.
        if (location == null) {
            return;
        }

        plugInsRepository.addPlugInLocation(plugInName, location);
    }

    public String[] getActionsPath() {
        HashMap plugInsLocations = plugInsRepository.getPlugInsLocations();
        // Copying into a set removes duplicate locations. For example, A -> /x, B -> /x and C ->
        // /y give two entries, in no fixed order.
        Set locations = new HashSet(plugInsLocations.values());
        Object[] locationsObj = locations.toArray();
        int size = locationsObj.length;
        String [] locationsStr = new String[size];
        // Each element is cast one by one because the set's toArray returns Object[].
        for (int i = 0; i < size; i++) {
            locationsStr[i] = (String)locationsObj[i];
        }
        
        return locationsStr;
    }

    public HashMap getPlugInsLocations() {
        return plugInsRepository.getPlugInsLocations();
    }

    public void setPlugInsLocations(HashMap locations) {
        // Replaces the whole name-to-location map; the name and class-name indexes are left as
        // they are.
        plugInsRepository.setPlugInsLocations(locations);
    }

    public Set getPlugInsNames() {
        return plugInsRepository.getPlugInsNames();
    }

    public PlugInMetadata getPlugIn(String plugInName) {
        return plugInsRepository.getPlugIn(plugInName);
    }

    public PlugInMetadata getPlugInByClassName(String className) {
        return plugInsRepository.getPlugInByClassName(className);
    }

    public Set getPlugInsClassNames() {
        return plugInsRepository.getPlugInsClassNames();
    }

    public boolean hasPlugIn(String plugInName) {
        return plugInsRepository.hasPlugIn(plugInName);
    }

    public boolean hasPlugInWithClassName(String className) {
        return plugInsRepository.hasPlugInWithClassName(className);
    }

    public void addCreateEventAction(String eventName, IAction action) {
        eventActionsMapping.addCreateEventAction(eventName, action);
    }

    public void addPlugIn(PlugInMetadata plugIn){
        // Also indexes the plug-in by its class name, and records its location when that is not
        // null.
        plugInsRepository.addPlugIn(plugIn);
    }

  public  HashMap getPlugIns() {
    return plugInsRepository.getPlugIns();
  }

  public  void setPlugIns(HashMap map){
    // Replaces only the name index; the class-name index and the locations must be kept matching
    // by the caller.
    plugInsRepository.setPlugIns(map);
  }

  public HashMap getClassNameToPlugInMap() {
        return plugInsRepository.getClassNameToPlugInMap();
  }

  public void setClassNameToPlugInMap(HashMap map) {
    plugInsRepository.setClassNameToPlugInMap(map);
  }

  public HashSet getSituationsWithRequiredReply() {
      // Returns the names of events whose reply flag was set to true.
      return eventActionsMapping.getSituationsWithRequiredReply();
  }
}
