/*
 * Holds the textual settings of a terminator in a template: a name, an alias, an event name, a
 * condition string, a quantifier and a termination type. Every field is a string set through its
 * own setter. The copy constructor copies all six fields, and since strings are immutable, later
 * setter calls on either object do not affect the other.
 */
package com.ibm.amit.metadata.templateManager;

import java.io.Serializable;

public class TerminatorTemplate implements Serializable{	
	public static final long serialVersionUID = 0L;

	//inner name - identify the XML element 
	private String name;
	
	private String alias;
	private String eventName;
	private String conditionStr;
	private String quantifier;
	
	private String terminationType;

	/**
	 * Leaves every field null until its setter is called.
	 */
	public TerminatorTemplate() {
	} // ctor

	public TerminatorTemplate( TerminatorTemplate oldTerminator ){
		this.name = oldTerminator.getName();
		this.alias = oldTerminator.getAlias();
		this.eventName = oldTerminator.getEventName();
		this.conditionStr = oldTerminator.getConditionStr();
		this.quantifier = oldTerminator.getQuantifier();
		this.terminationType = oldTerminator.getTerminationType();
	} // copy CTOR

	//this method should be only used for a rule set. 
	public void setConditionStr(String condStr){
		conditionStr = condStr;
	}
	
	public String getAlias() {
		return alias;
	}

	public String getConditionStr() {
		return conditionStr;
	}

	public String getName() {
		return name;
	}

	public void setAlias(String string) {
		alias = string;
	}

	public void setName(String string) {
		name = string;
	}
	public String getEventName() {
		return eventName;
	}

	public void setEventName(String string) {
		eventName = string;
	}

	public String getQuantifier() {
		return quantifier;
	}

	public void setQuantifier(String string) {
		quantifier = string;
	}

	/**
	 * Set the termination type attribute
	 */
	public void setTerminationType(String string) {
		terminationType = string;
	}
	/**
	 * Returns the termination type attribute
	 */
	public String getTerminationType() {
		return terminationType;
	}
}
