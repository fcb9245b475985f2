/*
 * Restriction for array attributes that accepts every value and prints nothing, whatever pattern
 * or enum has been set on it.
 */
package com.ibm.amit.metadata.dispatcher;

public class ArrayAttributeRestriction extends AbstractAttributeRestriction
{

	public static final long serialVersionUID = 0;

	public boolean validateRestrictions(Object attrValue)
	{
		return true;
	}
	
	public ArrayAttributeRestriction()
	{
		
	}	
	
	public void print(){}
	
	
}
