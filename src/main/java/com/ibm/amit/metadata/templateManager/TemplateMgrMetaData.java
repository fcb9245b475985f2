package com.ibm.amit.metadata.templateManager;

import com.ibm.amit.exceptions.ElementExistException;
import com.ibm.amit.exceptions.NoSuchElementException;
import com.ibm.amit.metadata.Metadata;
import com.ibm.amit.metadata.dispatcher.OptimizationData;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * Holds the template manager metadata: the template rule sets, the template and instance names<br>
 * and the lists of new, removed and modified template rule set instances.
 * @see com.ibm.amit.metadata.Metadata
 */
public class TemplateMgrMetaData implements Metadata, Serializable {

    public static final long serialVersionUID = 0L;

	/**
	 * The TemplateRuleSet map which contains all of the 
	 * situation rule template sets, keyed by name
	 */
	private HashMap templateRuleSets;

	/**
	 * The situations templateinstances nams for a specific template name
	 */
	private Set situationInstancesNames;

	/**
	 * The lifespans templates instances names for a specific template name
	 */
	private Set lifespanInstancesNames;

	/**
	 * The situation templates names
	 */
	private Set situationTemplatesNames;

	/**
	 * The lifespan templates names
	 */
	private Set lifespanTemplatesNames;

	/**
	 * The list of the removed templateRuleSetInstances.
	 */
	private LinkedList removedInstances;

	/**
	 * The list of the new templateRuleSetInstances.
	 */
	private LinkedList newInstances;

	/**
	 * The list of the old templateRuleSetInstances that were modified.
	 */
	private LinkedList modifiedOldInstances;
	
	private TemplateMgrDependencies templatesDependencies;
	
    /**
     * Constructor - creates the  instances and initialize them.
     */
    public TemplateMgrMetaData() {
        super();
        templateRuleSets = new HashMap();
        removedInstances = new LinkedList();
        newInstances = new LinkedList();
        modifiedOldInstances = new LinkedList();
        situationTemplatesNames = new HashSet();
        lifespanTemplatesNames = new HashSet();
        situationInstancesNames = new HashSet();
        lifespanInstancesNames = new HashSet();
    }

    /**
     * Copy constructor.
     * @param oldMetaData The metadata to copy.
     */
    public TemplateMgrMetaData(TemplateMgrMetaData oldMetaData) {
        super();
        templateRuleSets = new HashMap(oldMetaData.templateRuleSets);
        removedInstances = new LinkedList();	// instances lists are empty for each new metadata
        newInstances = new LinkedList();
        modifiedOldInstances = new LinkedList();	// empty list
        situationTemplatesNames = new HashSet(oldMetaData.situationTemplatesNames);	
        lifespanTemplatesNames = new HashSet(oldMetaData.lifespanTemplatesNames);
        situationInstancesNames = new HashSet(oldMetaData.situationInstancesNames);	
        lifespanInstancesNames = new HashSet(oldMetaData.lifespanInstancesNames);
    }

    //------------------- Situation Template Rules Sets ----------------

    /**
     * Adds the specified TemplateRuleSet to the templateRuleSets map, using its name as the key.
     *
     * @param ruleSet - the rule set to be added to the templateRuleSets map.
     */
    public void addTemplateRuleSet(TemplateRuleSet ruleSet) {
    	String templateName = ruleSet.getName();
    	templateRuleSets.put(templateName, ruleSet);
		if (ruleSet.hasSituationTemplates()) {
			situationTemplatesNames.add(templateName);
		}
		if (ruleSet.hasLifespanTemplates()) {
			lifespanTemplatesNames.add(templateName);
		}
    }

    /**
     * returns the templateRuleSets map.
     * 
     * @return HashMap
     */
    public HashMap getTemplateRuleSets() {
        return templateRuleSets;
    }

    /**
     * Tells if the specified TemplateRuleSet exist in the rule set map.
     * 
     * @return true if a rule set with the specified name exists.
     */
    public boolean hasTemplateRuleSet(String ruleSetName) {
    	return templateRuleSets.containsKey(ruleSetName);
    }

    /**
     * Returns the specified TemplateRuleSet.
     * 
     * @param ruleSetName - the name of the rule set.
     * @return the templateRuleSet
     * @throws NoSuchElementException if no rule set with the specified name exists.
     */
    public TemplateRuleSet getTemplateRuleSet(String ruleSetName) throws NoSuchElementException {
    	if (!templateRuleSets.containsKey(ruleSetName)) {
    		throw new NoSuchElementException();
    	} 
    	TemplateRuleSet ruleSet = (TemplateRuleSet) templateRuleSets.get(ruleSetName);
        return ruleSet;
    }

    /**
	 * Returns null, since no optimization data is defined for the template manager.
	 */
	public OptimizationData getOptimizationData() {
			return null;
	}

//    ---------------------Situation Template Rules Sets Instances--------------
	/**
	 * Adds the specified instance to its TemplateRuleSet.
	 */
	public void addTemplateRuleSetInstance(TemplateRuleSetInstance instance) throws ElementExistException {
		TemplateRuleSet ruleSet = instance.getTemplateRuleSet();
		ruleSet.addTemplateRuleSetInstance(instance);
	}

	/**
	 * Gets the removed instances inner list.
	 */
	public LinkedList getRemovedInstances() {
		return removedInstances;
	}
	
	/**
	 * Gets the new instances inner list.
	 */
	public LinkedList getNewInstances() {
		return newInstances;
	}

	/**
	 * Sets the new instances inner list.
	 */
	public void setNewInstances(LinkedList newInstances) {
		this.newInstances = newInstances;
	}
	
	/**
	 * Adds the specified TemplateRuleSetInstance to the new instances list.
	 *
	 * @param instance - the instance to be added to the new instances list.
	 */
	public void addNewInstance(TemplateRuleSetInstance instance) {
		newInstances.add(instance);
	}

	/**
	 * Clears the modified TemplateRuleSetInstances list.
	 */
	public void clearModifiedTemplateRuleSetInstances() {
		modifiedOldInstances = new LinkedList();
	}

	/**
	 * Clears the removed TemplateRuleSetInstances list.
	 */
	public void clearRemovedTemplateRuleSetInstances() {
		removedInstances = new LinkedList();
	}
	
	/**
	 * return if there are any new or removed instances to apply
	 * @return boolean true if there are new or removed instances
	 */
	public boolean hasInstancesModification(){
		if (newInstances.isEmpty() && removedInstances.isEmpty()) {
			return false;
		}			
		return true;
	}
	
	/**
	 * Returns the set of the TemplateRuleSet names.
	 * 
	 * @return Set.
	 */
	public Set getTemplateRuleSetNames() {
		return templateRuleSets.keySet();
	}
	
	/**
	 * Adds the specified instance to the removed instances list
	 */
	public void addRemovedInstance(TemplateRuleSetInstance instance) {
		removedInstances.add(instance);
	}

	/**
	 * @return Returns the situationTemplatesNames.
	 */
	public Set getSituationTemplatesNames() {
		return situationTemplatesNames;
	}

	/**
	 * @param oldInstance
	 */
	public void addModifiedOldInstance(TemplateRuleSetInstance oldInstance) {
		modifiedOldInstances.add(oldInstance);
		
	}

	public LinkedList getModifiedOldInstances() {
		return modifiedOldInstances;
	}

	/**
	 * @param list
	 */
	public void setModifiedOldInstances(LinkedList list) {
		modifiedOldInstances = list;
	}
	
	/**
	 * @return Returns the lifespanTemplatesNames.
	 */
	public Set getLifespanTemplatesNames() {
		return lifespanTemplatesNames;
	}

	/**
	 * sets the lifespan isntances names set 
	 */
	public void setLifespanInstancesNames(Set lifespanInstancesNames) {
		this.lifespanInstancesNames = lifespanInstancesNames;
	}

	/**
	 * sets the situation isntances names set 
	 */
	public void setSituationInstancesNames(Set situationInstancesNames) {
		this.situationInstancesNames = situationInstancesNames;
	}

	public Set getLifespanInstancesNames() {
		return lifespanInstancesNames;
	}

	public Set getSituationInstancesNames() {
		return situationInstancesNames;
	}

	public boolean isLifespanTemplate(String name){
		return lifespanTemplatesNames.contains(name);
	}

	public boolean isLifespanInstance(String name){
		return lifespanInstancesNames.contains(name);
	}

	public TemplateMgrDependencies getTemplatesDependencies() {
		return templatesDependencies;
	}

	public void setTemplatesDependencies(TemplateMgrDependencies deps) {
		this.templatesDependencies = deps;
	}

}
