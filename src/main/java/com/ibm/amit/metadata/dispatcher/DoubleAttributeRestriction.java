/*
 * Validates double attribute values, or ArrayLists of them, against optional lower and upper
 * bounds, limits on total and fractional digits, and the inherited enum and pattern checks. Each
 * setter stores a limit and raises its used flag. The Object overload of validateRestrictions
 * unwraps a list and passes each element to the Double overload. That overload runs the checks in
 * a fixed order and stops at the first failure. print and the toString helpers report only the
 * limits whose flags are raised.
 */
package com.ibm.amit.metadata.dispatcher;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;

public class DoubleAttributeRestriction extends AbstractAttributeRestriction
{
	

	public static final long serialVersionUID = 0;
	
private double minValue;
private int minValueType;
private boolean minUsed = false;

private double maxValue;
private int maxValueType;
private boolean maxUsed = false;

private int totalDigits;
private boolean  totalDigitsUsed = false;

private int fractionalDigits;
private boolean  fractionalDigitsUsed = false;


public void setMinValue(double minValue){ this.minValue = minValue; minUsed = true; }
public void setMinValueType(int minValueType){this.minValueType = minValueType;}

public void setMaxValue(double maxValue){ this.maxValue = maxValue; maxUsed = true;}
public void setMaxValueType(int maxValueType){this.maxValueType = maxValueType;}

public void setTotalDigits(int totalDigits){ this.totalDigits = totalDigits; totalDigitsUsed = true;}
public void setFractionalDigits(int fractionalDigits){ this.fractionalDigits = fractionalDigits; fractionalDigitsUsed = true;}


public void resetMinUsed() { minUsed = false; }
public void resetMaxUsed(){maxUsed = false;}
public void resetToatlDigitsUsed(){totalDigitsUsed = false;}
public void resetFructionalDigitsUsed() {fractionalDigitsUsed = false;}




public boolean validateRestrictions(Object attrValue)
{
	// Null fails outright, and a single value or each list element must be a Double, or the casts
	// throw ClassCastException.
	if(attrValue==null) return false;
	
	if(attrValue instanceof ArrayList)
	{
		ArrayList al =  (ArrayList) attrValue;
		Iterator iter = al.iterator();
		while(iter.hasNext())
		{
			Double entryVal = (Double) iter.next();
			// entryVal is statically a Double, so this calls the Double overload rather than
			// recursing into this one.
			if(!validateRestrictions(entryVal))
				return false;
		}
		return true;
	}
	else
	{
		return validateRestrictions((Double)attrValue);
	}
}

public boolean validateRestrictions(Double attrValue)
{

			
	double attrIntValue = attrValue.doubleValue();
		
	if(minUsed)
	{
		// Any bound type other than INCLUSIVE, including the unset default of 0, is treated as
		// exclusive.
		if(minValueType==INCLUSIVE)
		{
			// The negated form also rejects NaN, since every comparison with NaN is false.
			if(!(attrIntValue>=minValue)) return false;
		}
		else
		{
			if(!(attrIntValue>minValue)) return false;
		}
	}
	
	if (maxUsed)
	{
		if(maxValueType==INCLUSIVE)
		{
			if(!(attrIntValue<=maxValue)) return false;
		}
		else
		{
			if(!(attrIntValue<maxValue)) return false;
		}
	}
		
	if (totalDigitsUsed)
	{
		// Counts characters of Double.toString after dropping the sign and expanding scientific
		// notation, then subtracts one for the decimal point. For example, 123.45 gives 6
		// characters, so 5 digits. 1.0E10 becomes "10000000000.0", 13 characters, so 12 digits.
		// 5.0 counts its trailing zero as a digit and gives 2.
		String digits = attrValue.toString();
		if(digits.startsWith("-")) digits = digits.substring(1);
		if(digits.indexOf('E') >= 0)
		{
			digits = new BigDecimal(digits).stripTrailingZeros().toPlainString();
			if(digits.indexOf('.') < 0) digits = digits + ".0";
		}
		if(digits.length() - 1 > totalDigits) return false;
	}
	
	if (fractionalDigitsUsed)
	{
		// Fractional digits are the toString length minus the length of the truncated integer part
		// minus one for the point. For example, 3.125 gives 5 - 1 - 1 = 3, and -2.5 gives 4 - 2 -
		// 1 = 1, because the sign appears in both strings.
		if(attrValue.toString().length()-String.valueOf(attrValue.intValue()).length() - 1 > fractionalDigits) return false;
	}
		
	
	// Enum and pattern checks run last and receive the Double itself; the pattern sees its
	// toString form, for example "5.0" for 5.
	if (enumUsed)
	{ if(!validateEnum(attrValue)) return false; }
	
	if(patternUsed)
	{ if(!validatePattern(attrValue)) return false; }
	
	
	return true;
	
}
	

	
public String minToString()
{
	if(minUsed)
		return (new StringBuffer("The minimum valid value for this attribute is:").append(Double.toString(minValue))).toString();
	else return "";
}

public String maxToString()
{
	if(maxUsed)
		return (new StringBuffer("The maximum valid value for this attribute is:").append(Double.toString(maxValue))).toString();
	else return "";
}

public String totalDigitsToString()
{
	if(totalDigitsUsed)
		return (new StringBuffer("The total number of digits allowed for this attribute is:").append(Integer.toString(totalDigits))).toString();
	else return "";
}

public String fractionalDigitsToString()
{
	if(fractionalDigitsUsed)
		return (new StringBuffer("The fructional number of digits allowed for this attribute is:").append(Integer.toString(fractionalDigits))).toString();
	else return "";
}

public void print()
{
	if(!(enumUsed || patternUsed || maxUsed || minUsed || totalDigitsUsed || fractionalDigitsUsed))
	{
		System.out.println("No Restrictions assigned for this attribute.");
	}
	else
	{
		System.out.println("Restrictions assigned for this attribute:");
		System.out.println(this.patternToString());
		System.out.println(this.enumToString());
		System.out.println(this.minToString());
		System.out.println(this.maxToString());
		System.out.println(this.totalDigitsToString());
		System.out.println(this.fractionalDigitsToString());
	}
}

}
