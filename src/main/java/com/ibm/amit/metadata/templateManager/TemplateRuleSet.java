/*
 * Groups a named set of templates: parameters keyed by name, situation and lifespan templates
 * keyed by their names, the parameterized attribute strings, and the named instances made from the
 * set. Adding a situation, lifespan or instance with a name already present throws
 * ElementExistException. Adding a parameter with an existing name replaces the old one. Each
 * instance keeps a back reference to the rule set that holds it, set when it is added or when the
 * set is copied. The getters hand out the live collections, so changes made through them alter
 * this set.
 */
package com.ibm.amit.metadata.templateManager;

import com.ibm.amit.exceptions.ElementExistException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class TemplateRuleSet implements Serializable{
	public static final long serialVersionUID = 0L;

	private String name;
	private String descriptionSentence;
	private HashMap parameters;
	private HashMap lifespans;
	private HashMap situations;

	// holds the names of the attributes in the rule set that are
	// parameterized (as string of parameters)
	private HashSet parameterizedAttributesSet;

	// contains all the instances of the rule set
	private HashMap templateRuleSetInstances;

	// This is the constructor for template rule set
	public TemplateRuleSet(String setName) {
		name = setName;
		parameters = new HashMap();
		lifespans = new HashMap();
		situations = new HashMap();
		parameterizedAttributesSet = new HashSet(); // contains parameterized
													// attributes
		templateRuleSetInstances = new HashMap();
	} // ctor
		
	// This is a copy constructor
	public TemplateRuleSet( TemplateRuleSet oldTemplateRuleSet ) {
		name = oldTemplateRuleSet.name;
		// The maps are new, but their values are the same objects, so a template or parameter
		// edited through the copy is also edited in the original.
		parameters = new HashMap(oldTemplateRuleSet.parameters);
		lifespans = new HashMap(oldTemplateRuleSet.lifespans);
		situations = new HashMap(oldTemplateRuleSet.situations);
		parameterizedAttributesSet = new HashSet(oldTemplateRuleSet.parameterizedAttributesSet);
		templateRuleSetInstances = new HashMap(oldTemplateRuleSet.templateRuleSetInstances);
		// set templateRuleSet to each of the rule set instances
		Iterator it = templateRuleSetInstances.values().iterator();
		TemplateRuleSetInstance instance;
		while( it.hasNext() ){
			instance = (TemplateRuleSetInstance)it.next();
			instance.setTemplateRuleSet(this);
		}
	} // copy ctor

	public String getName() {
		return name;
	}

	public void setName(String string) {
		name = string;
	}

	//returns true if this rule set contains a parameter with 
	//the name parameterName 
	public boolean hasParameter(String paramName) {
		return parameters.containsKey(paramName);
	} // hasParameter

	public TemplateParam getParameter(String paramName) {
		return (TemplateParam) parameters.get(paramName);
	}//getParameter

	public Iterator getParameterIterator() {
		return parameters.values().iterator();
	} // getParameterIterator


	public void addParameter(TemplateParam param) {
		// Keyed by the name at the time of the call, so renaming the parameter later does not move
		// its key; a parameter with the same name is replaced without error.
		parameters.put(param.getName(), param);
	}

	public void addParameterizedAttribute(String attributeStr) {
		parameterizedAttributesSet.add(attributeStr);
	}


	public HashSet getParameterizedAttributesSet() {
		return parameterizedAttributesSet;
	}
	
	public void setParameterizedAttributesSet(HashSet set) {
		parameterizedAttributesSet = set;
	}

	
	// returns true if an attributeName (with attribute name that
	// does NOT contain a result type, e.g., "type:attribute=val"
	// is parameterized
	public boolean isParameterized(String attributeName) {
		// An exact string match against what addParameterizedAttribute stored.
		return parameterizedAttributesSet.contains(attributeName);
	} // isParameterized

	
	public void addSituationTemplate (SituationTemplate sitTemplate) throws ElementExistException
	{
		String sitName = sitTemplate.getName();
		// A duplicate name throws and leaves the map unchanged.
		if (situations.containsKey (sitName))
			throw new ElementExistException();
		situations.put (sitName, sitTemplate);
	} // addSituationTemplate
	

	public boolean hasLifespanTemplate( String lifespanName ){
		return lifespans.containsKey( lifespanName );
	}
	
	public void addLifespanTemplate (LifespanTemplate lifespanTemplate) throws ElementExistException
	{
		String lifespanName = lifespanTemplate.getName();
		// As for situations, a duplicate lifespan name throws before anything is stored.
		if (lifespans.containsKey (lifespanName))
			throw new ElementExistException();
		lifespans.put (lifespanName, lifespanTemplate);
	} // addLifespanTemplate

	
	public HashMap getTemplateRuleSetInstances() {
		return templateRuleSetInstances;
	}
	
	public void setTemplateRuleSetInstances(HashMap map) {
		templateRuleSetInstances = map;
	}
	
	public void addTemplateRuleSetInstance( TemplateRuleSetInstance inst ) throws ElementExistException {
		String instName = inst.getInstanceName();
		// The duplicate check comes before setTemplateRuleSet, so a rejected instance keeps its
		// former back reference.
		if( templateRuleSetInstances.containsKey(instName) )
			throw new ElementExistException();
		inst.setTemplateRuleSet(this);
		templateRuleSetInstances.put(instName, inst);
	}

	// returns the TemplateRuleSetInstance whose name is instanceName or 
	// null if there is no such instance
	public TemplateRuleSetInstance getTemplateRuleSetInstance( String instanceName ){
		return (TemplateRuleSetInstance)templateRuleSetInstances.get(instanceName);
	}
	
	public HashMap getLifespans() {
		return lifespans;
	}
	
	public Iterator getLifespanTemplatesIterator(){
		return lifespans.values().iterator();
	}

	
	public HashMap getSituations() {
		return situations;
	}

	public void setLifespans(HashMap map) {
		lifespans = map;
	}
	
	public void setSituations(HashMap map) {
		situations = map;
	}

	public Iterator getSituationTemplatesIterator(){
		return situations.values().iterator();
	}
	
	public boolean hasInstance( String instanceName ) {
		return templateRuleSetInstances.containsKey(instanceName);
	}
	
	public void removeInstance( String instanceName ) {
		// Removing an absent name does nothing; the removed instance still keeps its back
		// reference to this set.
		if ( templateRuleSetInstances.containsKey(instanceName) )
			templateRuleSetInstances.remove(instanceName);
	}
	
	
	public HashMap getParameters() {
		return parameters;
	}
	
	public void setParameters(HashMap map) {
		parameters = map;
	}
	
	public Iterator getParameterNamesIterator(){
		return parameters.keySet().iterator();
	}

	public boolean hasSituationTemplate(String templateName) {
		return situations.containsKey(templateName);
	}
	
	public boolean hasSituationTemplates() {
		if (situations.isEmpty())
			return false;
		return true;
	}


	public String getDescriptionSentence() {
		return descriptionSentence;
	}

	public void setDescriptionSentence(String descriptionSentence) {
		this.descriptionSentence = descriptionSentence;
	}


	public boolean hasLifespanTemplates() {
		return !lifespans.isEmpty();
	}
}
