/*
 * Accepts a Boolean, or an ArrayList whose every element is a Boolean, and ignores any pattern or
 * enum set on the base class.
 */
package com.ibm.amit.metadata.dispatcher;

import java.util.ArrayList;
import java.util.Iterator;

public class BooleanAttributeRestriction extends AbstractAttributeRestriction 
{
	

	public static final long serialVersionUID = 0;
	
public boolean validateRestrictions(Object attrValue)
{


	if(attrValue instanceof ArrayList)
	{
		ArrayList al =  (ArrayList) attrValue;
		Iterator iter = al.iterator();
		while(iter.hasNext())
		{
			Object entryVal = iter.next();
			if(!(entryVal instanceof Boolean))
			{
				return false;
			}
		}
		// An empty list passes, since the loop finds no non-Boolean entry.
		return true;
	}
	else
	{
		if(!(attrValue instanceof Boolean))
			return false;
		else return true;
	}
}
	
public BooleanAttributeRestriction()
{

}


public void print(){}
}
