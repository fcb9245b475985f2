package com.ibm.amit.metadata.templateManager;

import java.io.Serializable;

/**
 * Represents an event intiator template.
 *
 */
public class InitiatorTemplate implements Serializable {
    /**
     * The serialized form is tied to this fixed value, so changing it makes previously serialized
     * instances unreadable with InvalidClassException.
     */
    public static final long serialVersionUID = 0L;

	/**
	 * The initiator template name.
	 */
	private String name;

	/**
	 * The alias to the event context name that this situation template uses as an operand.
	 */
	private String alias;

	/**
	 * The name of the event that starts the occurence of the template
	 */
	private String eventName;
	
	/**
	 * Conditional expression over the event attributes
	 * The situatiom is started if the condition holds
	 */
	private String conditionStr;
	
	/**
	 * Flag which indicates if the starting event of a situation is correalted with a previous starter
	 */
	private String correlate;
	
    /**
     * Defailt constructor
     */
    public InitiatorTemplate() {
    	super();
    }
    /**
     * Copy constructor.
     * Copies the recived InitiatorTemplate.
     * All fields are copied by reference. 
     * @param oldInitiator The old InitiatorTemplate to copy.
     */
    public InitiatorTemplate(InitiatorTemplate oldInitiator) {
    	// Throws NullPointerException if oldInitiator is null. The copy stays independent
    	// afterwards because the setters replace fields instead of mutating them.
    	this.name = oldInitiator.name;
    	this.alias = oldInitiator.alias;
    	this.eventName = oldInitiator.eventName;
    	
    	// Fields of type String are immutable therefore it is perfectly safe to copy by reference.
    	this.conditionStr = oldInitiator.conditionStr;
    	this.correlate = oldInitiator.correlate;    	
    }

    /**
     * Sets the condition string.
     * @param condStr the condition to set
     */
    public void setConditionStr(String condStr) {
        conditionStr = condStr;
    }

	/**
	 * Returns the alias.
	 * @return String
	 */
	public String getAlias() {
		return alias;
	}
	
	/**
	 * Returns the condition string.
	 * @return String
	 */
	public String getConditionStr() {
		return conditionStr;
	}

	/**
	 * Returns the name.
	 * @return String
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the alias.
	 * @param alias The alias to set
	 */
	public void setAlias(String alias) {
		this.alias = alias;
	}

	/**
	 * Sets the name.
	 * @param name The name to set
	 */
	public void setName(String name) {
		// LifespanTemplate.addIntiator stores this initiator under its name, so renaming it after
		// it has been added does not re-key that map entry.
		this.name = name;
	}

	/**
	 * Returns the correlate.
	 * @return String
	 */
	public String getCorrelate() {
		return correlate;
	}
	
	/**
	 * Sets the correlate.
	 * @param correlate The correlate to set
	 */
	public void setCorrelate(String correlate) {
		// Stored as given. It is not checked against any set of allowed values.
		this.correlate = correlate;
	}
	
	/**
	 * Returns the eventName.
	 * @return String
	 */
	public String getEventName() {
		return eventName;
	}
	
	/**
	 * Sets the eventName.
	 * @param eventName The eventName to set
	 */
	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

}
