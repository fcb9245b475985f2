/*
 * Describes a reference connection between event types: its name, certainty, condition as an
 * expression and as text, connection kind, priority, semantic and per-attribute mapping
 * expressions. EventTypeData routes connections by getType and keeps BASED_ON ones out of its
 * runtime list.
 */
package com.ibm.amit.metadata.dispatcher;

import com.ibm.amit.api.EepExpression;

 public interface IReferenceData 
{
	 /**
	  * Priority levels run from LOW at 1 to HIGH at 3, with UNKNOWN at 0 below them; PRIORITIES
	  * counts the three real levels.
	  */
	 public static final int UNKNOWN = 0;
	 public static final int LOW = 1;
	 public static final int REGULAR = 2;
	 public static final int HIGH = 3;
	 public static final String LOW_STR = "low";
	 public static final String REGULAR_STR = "regular";
	 public static final String HIGH_STR = "high";
	 public static final int PRIORITIES = 3;
	 public static final int LOWEST_PRIORITY = LOW;
	
	 public static final String REFERENCE = "reference";
	 public static final String GENERALIZED = "generalized";
	 public static final String CROSS_SECTIONED = "cross-sectioned";
	 public static final String INFLUENCE_ON = "influence-on";
	 public static final String DEPEND_ON = "depend-on";
	
	 /**
	  * Connection kinds compared against getType, as EventTypeData does with BASED_ON.
	  */
	 public static final int EXTENDS = 0;
	 public static final int REFERENCED = 1;
	 public static final int BASED_ON = 2;

	public abstract String getName();
	public abstract double getCertainty();
	public abstract EepExpression getCond();
	public abstract String getCondStr();
	public abstract int getType();
	public abstract int getPriority();
	public abstract String getSemantic();
	public abstract EepExpression getMappingExpr(String attrId);
	public abstract boolean hasMappingExpr(String attrId);
	abstract public boolean isRule();
	
	
}
