/*
 * Restriction for date attributes whose only check is the enum list; print reports that list or
 * says none is set.
 */
package com.ibm.amit.metadata.dispatcher;

import java.util.Date;

import com.ibm.amit.utils.AmitUtils;

public class DateAttributeRestriction extends AbstractAttributeRestriction
{
	

	public static final long serialVersionUID = 0;
	
public boolean validateRestrictions(Object attrValue) 
{
	if (enumUsed)
	{
		// A Date is formatted as dd/MM/yyyy-HH:mm:ss and anything else goes through toString, so
		// enum entries must be strings in that form to match.
		if(!validateEnum(attrValue instanceof Date ? AmitUtils.formatDate((Date)attrValue, "dd/MM/yyyy-HH:mm:ss") : attrValue.toString()))
		return false;
	}

		
	return true;
}

public void print()
{
	if(enumUsed )
	{
		System.out.println("Restrictions assigned for this attribute:");
		System.out.println(this.enumToString());
	}
	else
	{
		System.out.println("No Restrictions assigned for this attribute.");
	}
	
}

	
}
