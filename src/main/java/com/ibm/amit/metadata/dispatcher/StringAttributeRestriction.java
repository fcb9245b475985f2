/*
 * Checks string attribute values against an exact length, minimum and maximum lengths and the
 * inherited enum and pattern tests, and can trim values under a white-space setting. Each setter
 * stores a limit and raises its Used flag, and each reset method lowers that flag so the limit is
 * ignored. validateRestrictions accepts one String or an ArrayList of them.
 */
package com.ibm.amit.metadata.dispatcher;

import java.util.ArrayList;
import java.util.Iterator;

public class StringAttributeRestriction extends AbstractAttributeRestriction {
	public static final long serialVersionUID = 0 ;
     
	private int length;

	private boolean lengthUsed = false;

	private int minLength;

	private boolean minLengthUsed = false;

	private int maxLength;

	private boolean maxLengthUsed = false;

	private int whiteSpace;

	private boolean whiteSpaceUsed = false;

	public void setLength(int length) {
		this.length = length;
		lengthUsed = true;
	}

	public void setMinLength(int minLength) {
		this.minLength = minLength;
		minLengthUsed = true;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
		maxLengthUsed = true;
	}

	public void setWhiteSpace(int whiteSpace) {
		this.whiteSpace = whiteSpace;
		whiteSpaceUsed = true;
	}

	public void resetLengthUsed() {
		lengthUsed = false;
	}

	public void resetMinLengthUsed() {
		minLengthUsed = false;
	}

	public void resetMaxLengthUsed() {
		maxLengthUsed = false;
	}

	public void resetWhiteSpaceUsed() {
		whiteSpaceUsed = false;
	}

	public boolean validateRestrictions(Object attrValue) {

		if (attrValue == null) {
			return false;
		}
		
		// A list passes only if every element passes, and an empty list returns true; elements are
		// cast to String, and any other non-list value fails.
		if (attrValue instanceof ArrayList){
			Iterator iter = ((ArrayList)attrValue).iterator();
			while (iter.hasNext()) {
				String entryVal = (String)iter.next();
				if (!validateRestrictions(entryVal)) {
					return false;
				}
			}
			return true;
 		}
		
		if (attrValue instanceof String) {
			return validateRestrictions((String) attrValue);
		} else {
			return false;
		}

	}

	private boolean validateRestrictions(String attrValue) {

		// The checks run in order and the first failure returns false: with length 3, "abcd" fails
		// here before the maximum is checked.
		if (lengthUsed && attrValue.length() != length) {
			return false;
		}

		if (maxLengthUsed && attrValue.length() > maxLength) {
			return false;
		}

		if (minLengthUsed && attrValue.length() < minLength) {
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

	public String enforceWhiteSpaceRestriction(String attrValue) {
		// Only whiteSpace value 1 trims; any other value, or an unset setting, returns the input
		// unchanged. validateRestrictions never calls this, so the length checks see the value
		// exactly as passed.
		if (whiteSpaceUsed && whiteSpace == 1) {
			return attrValue.trim();
		}

		return attrValue;
	}

	public boolean isLengthUsed() {
		return lengthUsed;
	}

	public boolean isMinLengthUsed() {
		return minLengthUsed;
	}

	public boolean isMaxLengthUsed() {
		return maxLengthUsed;
	}

	public String minLengthToString() {
		if (minLengthUsed) {
			// Double.toString adds a decimal part, so a minimum length of 3 prints as 3.0.
			return "The minimum valid length for this attribute is:"+Double.toString(minLength);
		}
		return "";

	}

	public String maxLengthToString() {
		if (maxLengthUsed) {
			return "The maximum valid Length for this attribute is:"+Double.toString(maxLength);
		}
		return "";
	}
	
	public void print() {
	    // The branch is chosen from the enum and pattern flags alone; the length lines are printed
	    // only in the second branch, and unused ones print as blank lines.
	    if (!enumUsed && !patternUsed){
	        System.out.println("No Restrictions assigned for this attribute.");
	    }
	    else{
	        System.out.println("Restrictions assigned for this attribute:");
	        System.out.println(patternToString());
	        System.out.println(enumToString());
	        System.out.println(maxLengthToString());
	        System.out.println(minLengthToString());
	    }
	}
}
