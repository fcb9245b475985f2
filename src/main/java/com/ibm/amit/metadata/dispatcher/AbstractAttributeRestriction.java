/*
 * Holds the restriction state shared by every attribute type: an optional regex pattern, an
 * optional list of allowed values and a default value. Type-specific checking and printing are
 * left to subclasses through validateRestrictions and print. Each setter stores its value and
 * raises a matching used flag, and subclasses read those flags to decide which checks to run. The
 * reset methods lower a flag but leave the stored value in place. The compiled pattern is
 * transient and is recompiled from the stored string the first time it is needed.
 */
package com.ibm.amit.metadata.dispatcher;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AbstractAttributeRestriction implements Serializable
{
	public static final long serialVersionUID = 0;
	
	/**
	 * Bound kinds that subclasses compare a stored bound type against to choose between an
	 * inclusive and an exclusive comparison.
	 */
	public static int INCLUSIVE = 1;
	public static int EXCLUSIVE = 2;
	
	public static final int ILLEGAL = 0;
	public static final int TRIM = 1;
	public static final int PRESERVE = 2;
	
	private transient Pattern pattern = null;
	private String patternStr; 
	boolean patternUsed = false;
	
	private ArrayList enum_ = new ArrayList();
	boolean enumUsed = false;
	
	private Serializable defaultValue = null;
	
	private boolean hasRestrictions = false;
	
	public void setPattern(String patternStr) 
	{ 
		this.patternStr = patternStr;
		patternUsed = true; 
		// Compiling here means an invalid expression fails at setup with a PatternSyntaxException,
		// not later during validation.
		pattern = Pattern.compile(patternStr, Pattern.UNICODE_CASE);
	}
    
    public void setEnum(ArrayList enum_) 
    { 
    	this.enum_ = enum_;
    	enumUsed = true;
   
    }

    
    public boolean patternUsed(){return patternUsed;}
    public boolean enumUsed(){return enumUsed;}
    
    public void resetPatternUsed(){patternUsed = false;}
    public void resetEnumUsed(){enumUsed = false;}
    
    
    public boolean validateEnum(Object attrValue)
    {
    	if(enumUsed())
    	{
    		// Membership uses equals, so a value must match an entry's type as well as its
    		// content; for example, a Double 1.0 does not match the String "1.0".
    		return enum_.contains(attrValue);
    	}
    	// With no enum set, every value passes.
    	return true;
    }
    public boolean validatePattern(Object attrValue)
    { 
    
   		// matches() requires the whole string to match, not just a substring. Any runtime failure,
   		// such as a null pattern string or a null value, is printed and reported as a mismatch.
   		try
    	{
    			// the pattern is transient, so it is rebuilt after deserialization
    			if(pattern == null)
    				pattern = Pattern.compile(patternStr, Pattern.UNICODE_CASE);
				Matcher matcher = pattern.matcher(attrValue.toString());
				return matcher.matches();
    	}
    	catch(RuntimeException e)
    	{ 
    		e.printStackTrace();
    	}
    	return false;
    }
    
    
    public abstract boolean validateRestrictions(Object o);
    
    
    public String patternToString()
    {
    	if(patternUsed)
    		return (new StringBuffer("The pattern restriction for this attribute is:").append(patternStr)).toString();
    	return "";
    }
    public String enumToString()
    { 
    	if(enumUsed)
    	{
    		StringBuffer sb = new StringBuffer();
    		sb.append("The value for this attribute must be one of: ");
    		Iterator iter = enum_.iterator();
    		while(iter.hasNext())
    		{
    			Object value = iter.next();
    			// Every value, including the last, is followed by a comma and a space.
    			sb.append((new StringBuffer(value.toString()).append(", ")).toString());
    		}
    		return sb.toString();
    	}
    	return "";
    }
    
    public abstract void print();
    
    
    
    public Serializable getDefaultValue(){return defaultValue;}
    public void setDefaultValue(Serializable defaultValue){this.defaultValue = defaultValue;}
    

    
    public boolean hasRestrictions(){return hasRestrictions;}
    public void setHasRestrictions(boolean b){hasRestrictions = b;}
    
   
    
}
