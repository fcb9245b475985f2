/*
 * Checks integer attribute values against optional bounds, a digit count and the inherited enum
 * and pattern tests. Each setter stores a limit and raises its Used flag, and each reset method
 * lowers that flag so the stored limit is ignored. validateRestrictions accepts a single Integer
 * or an ArrayList of them. The ToString methods and print describe whichever limits are active.
 */
package com.ibm.amit.metadata.dispatcher;

import java.util.ArrayList;
import java.util.Iterator;

public class IntAttributeRestriction extends AbstractAttributeRestriction {
	public static final long serialVersionUID = 0 ;
     
	private int minValue;

	private int minValueType;

	private boolean minUsed = false;

	private int maxValue;

	private int maxValueType;

	private boolean maxUsed = false;

	private int totalDigits;

	private boolean totalDigitsUsed = false;

	public void setMinValue(int minValue) {
		this.minValue = minValue;
		minUsed = true;
	}

	public void setMinValueType(int minValueType) {
		this.minValueType = minValueType;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
		maxUsed = true;
	}

	public void setMaxValueType(int maxValueType) {
		this.maxValueType = maxValueType;
	}

	public void setTotalDigits(int totalDigits) {
		this.totalDigits = totalDigits;
		totalDigitsUsed = true;
	}

	public void resetMinUsed() {
		minUsed = false;
	}

	public void resetMaxUsed() {
		maxUsed = false;
	}

	public void resetToatlDigitsUsed() {
		totalDigitsUsed = false;
	}

	public boolean validateRestrictions(Object attrValue) {
		if (attrValue == null) {
			return false;
		}

		// A list passes only if every element passes, and an empty list returns true; elements are
		// cast to Integer so the Integer overload checks each one, and a null element fails.
		if (attrValue instanceof ArrayList){
			Iterator iter = ((ArrayList)attrValue).iterator();
			while (iter.hasNext()) {
				Integer entryVal = (Integer)iter.next();
				if (!validateRestrictions(entryVal)) {
					return false;
				}
			}
			return true;
 		}

		return validateRestrictions((Integer)attrValue);
	}
	public boolean validateRestrictions(Integer attrValue) {
		if (attrValue == null) {
			return false;
		}
		int attrIntValue = attrValue.intValue();

		if (minUsed) {
			// Any minValueType other than INCLUSIVE is treated as exclusive: with minValue 5, the
			// value 5 fails when exclusive but passes when inclusive.
			if (minValueType == INCLUSIVE) {
				if (attrIntValue < minValue) {
					return false;
				}
			} else {
				if (attrIntValue <= minValue) {
					return false;
				}
			}
		}

		if (maxUsed) {
			if (maxValueType == INCLUSIVE) {
				if (attrIntValue > maxValue) {
					return false;
				}
			} else {
				if (attrIntValue >= maxValue) {
					return false;
				}
			}
		}

		// The minus sign is removed before counting, so -123 counts as 3 digits and fails when
		// totalDigits is 2.
		if (totalDigitsUsed
				&& attrValue.toString().replace("-", "").length() > totalDigits) {
			return false;
		}
		
		if (enumUsed && !validateEnum(attrValue)){
			return false;
		}

    	if (patternUsed && !validatePattern(attrValue)){
    	    return false;
    	}
		
		return true;
	
	}

	public String minToString() {
		if (minUsed) {
			// Double.toString formats the int with a decimal part, so a minimum of 5 prints as
			// 5.0.
			return "The minimum valid value for this attribute is:"+Double.toString(minValue);
		}
		return "";

	}

	public String maxToString() {
		if (maxUsed) {
			return "The maximum valid value for this attribute is:"+Double.toString(maxValue);
		}
		return "";
	}

	public String totalDigitsToString() {
		if (totalDigitsUsed) {
			return "The total number of digits allowed for this attribute is:"+Integer.toString(totalDigits);
		}
		return "";
	}

	public void print() {
	    // Each ToString method returns an empty string for an unused limit, so the second branch
	    // prints blank lines for those limits.
	    if (!enumUsed && !patternUsed && !maxUsed && !minUsed && !totalDigitsUsed){
	        System.out.println("No Restrictions assigned for this attribute.");
	    }
	    else {
	        System.out.println("Restrictions assigned for this attribute:");
	        System.out.println(patternToString());
	        System.out.println(enumToString());
	        System.out.println(maxToString());
	        System.out.println(minToString());
	        System.out.println(totalDigitsToString());
	    }
	}
}
