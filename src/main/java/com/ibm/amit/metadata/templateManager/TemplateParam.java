/*
 * Describes one named template parameter: a type code, an optional default value and an optional
 * restriction that checks candidate values. The constructor that takes a restriction seeds the
 * default from it, and the getters report both the default and whether one was ever set.
 */
package com.ibm.amit.metadata.templateManager;

import com.ibm.amit.metadata.dispatcher.AbstractAttributeRestriction;

import java.io.Serializable;

public class TemplateParam implements Serializable{
	public static final long serialVersionUID = 0L;
	
	private String name;
	private int type;
	private Object defaultValue;
	/**
	 * Becomes true on the first non-null default and is never reset by setDefaultValue, so a later
	 * null default still leaves it true.
	 */
	private boolean defValueUsed = false;
	private AbstractAttributeRestriction restriction;
    private String description;
	
	public TemplateParam(String name){
		this.name = name;
	}
	
	public TemplateParam(String name, int type, AbstractAttributeRestriction restriction){
		this.name = name;
		this.type = type;
		// The restriction must be non-null here, since its default is read before the field is
		// assigned; a null default from the restriction leaves defValueUsed false.
		if ( restriction.getDefaultValue() != null ) setDefaultValue( restriction.getDefaultValue() );
		this.restriction = restriction;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}
	
	public Object getDefaultValue() {
        // The backslash-null marker string counts as a set default, so defValueUsed is true, yet
        // it is reported as null; this keeps an explicit null default apart from having no
        // default.
        if (defaultValue instanceof String && defaultValue.equals("\\null"))
            return null;
		return defaultValue;
	}

	public boolean isDefValueUsed(){
		return defValueUsed;
	}

	public AbstractAttributeRestriction getRestriction(){
		return restriction;
	}

	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
		if ( defaultValue != null ) defValueUsed = true;
	}

	public void setRestriction(AbstractAttributeRestriction restriction) {
		this.restriction = restriction;
	}
	
	public boolean validateRestrictions(Object value) {
		// With no restriction, every value passes.
		if( restriction == null ){
			return true;
		}
		return restriction.validateRestrictions(value);		
	}
	
	public void setType(int type) {
		this.type = type;
	}
    
    public void setName(String string) {
        name = string;
    }
    
    public String getDescription(){
        return description;
    }
    
    public void setDescription(String description){
        this.description = description;
    }
}
