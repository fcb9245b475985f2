/*
 * Turns a bracketed, separator-delimited string into an ArrayList whose elements are typed values
 * or nested ArrayLists. parse checks bracket balance with isValid, then walks the characters
 * between the outer brackets. addValue picks addArrayValue for a nested open char, which recurses
 * back into addValue, or addSimpleValue for a scalar. Each step returns the index where the next
 * one starts. With '[', ']' and ',' and type 4, "[1, [2,3]]" yields [1, [2, 3]].
 */
package com.ibm.amit.parser;

import com.ibm.amit.parser.sitMgrParser.SitMgrBaseParser;
import com.ibm.amit.utils.AmitUtils;

import java.text.ParseException;
import java.util.ArrayList;

public class ArrayParser {

	private char arrayOpenChar;
	private char arrayCloseChar;
	private char arrayValSeparator;
	
	public static final char SPACE_CHAR = ' ';
	
	public ArrayParser(char openChar, char closeChar, char valSeparator) {
		arrayOpenChar = openChar;
		arrayCloseChar = closeChar;
		arrayValSeparator = valSeparator;
	}

	public char getArrayValSeparator() {
		return arrayValSeparator;
	}

	public ArrayList parse(String arrStr, int valueType, boolean removeQuotes) throws ArrayFormatException {
		ArrayList resArray = new ArrayList();
		String trimmed = arrStr.trim();
		char[] src = trimmed.toCharArray();
		
		if (!isValid(src)) {
			throw new ArrayFormatException( "Wrong array format" + ": " + arrStr);
		}
		  
		// Starts after the open char and stops before the final close char; the index each
		// addValue call returns drives the loop forward.
		for(int cur = 1; cur < src.length - 1;) {
			cur = addValue(resArray, src, cur, valueType, removeQuotes);
		}

		return resArray;
	}

	/**
	 * openCount starts at 1 for src[0], and any point where the counts meet before the last
	 * character means the first bracket closed early: for "[a][b]" the close at index 2 makes both
	 * counts 1, so this returns false.
	 */
	private boolean isValid(char[] src) {
		  int pos = 1;
		  int openCount = 1;
	      int closeCount = 0;
	      
	      int last = src.length-1;
	      if (src[0] != arrayOpenChar || src[src.length-1] != arrayCloseChar) {
	    	  return false;
	      }
	      
	      while (pos < last) {
	    	  if (src[pos] == arrayOpenChar) {
	    	      openCount ++;
	    	  } else if (src[pos] == arrayCloseChar) {
	    	      closeCount ++;
	    	  }
	    	  if (openCount == closeCount) {
	    	      return false;
	    	  }
	    	  pos ++;
	      }
	      // Counts the final character, already checked to be the close char, so a balanced string
	      // ends with equal counts.
	      closeCount ++;
	      if (openCount != closeCount) {
	    	  return false;
	      }
	      return true;
	}
	
	private int addValue(ArrayList arrBuf, char[] src, int start, int valueType, boolean removeQuotes)
																throws ArrayFormatException {
		int cur = skip(src, start);
		if (cur < src.length) {
			if (src[cur] == arrayOpenChar) { 
				cur = addArrayValue(arrBuf, src, cur, valueType, removeQuotes);
			} else {
				cur = addSimpleValue(arrBuf, src, cur, valueType, removeQuotes);
			}
		}
		return cur;
	}
	
	private int addArrayValue(ArrayList arrBuf, char[] src, int start, int valueType, boolean removeQuotes) throws ArrayFormatException {
		ArrayList arrVal = new ArrayList();
		// Steps past the open char and collects values until a close char at this level; the
		// return value skips that close char.
		int cur = start + 1;
		while (cur < src.length && src[cur] != arrayCloseChar) {
			cur = addValue(arrVal, src, cur, valueType, removeQuotes);
		}
		arrBuf.add(arrVal);
		return cur + 1;
	}

	private int addSimpleValue(ArrayList arrBuf, char[] src, int start, int valueType, boolean removeQuotes) throws ArrayFormatException {
	    Object objval;
		int cur = skip(src, start);
		StringBuffer val = new StringBuffer();
		int length = 0;
		// Measures up to the next close or separator char, so a separator inside quotes still ends
		// the value; surrounding spaces are removed by the trim below.
		for (int i = cur; i < src.length && src[i] != arrayCloseChar && src[i] != arrayValSeparator; i ++) {
			length ++;
		}
		val.append(src, cur, length);
		objval = parseSimpleStringValue(val.toString().trim(), valueType, removeQuotes);
		arrBuf.add(objval);
		return cur + length;
	}
	
	/**
	 * returns internal representation of string, datetime, int, boolean and double values
	 * @param value given String object
	 * @param type the type code of the value
	 * @param removeQuotes removes the quotes from the given value
	 * @return String, Integer, Boolean or Double object, null for an unknown type
	 * @throws ArrayFormatException thrown in case of type fault
	 */
	private static Object parseSimpleStringValue(String value, int type, boolean removeQuotes) throws ArrayFormatException {
		Object objval;
		switch (type) {
		  case 5:
				// Boolean.valueOf alone would turn any text other than "true" into false, so
				// isBoolean checks the value first.
				if (!(SitMgrBaseParser.isBoolean(value))) {
					throw new ArrayFormatException(value + " is not a boolean");
				}
				objval = Boolean.valueOf(value);
				break;
		  case 4:
				try {
					int val = Integer.parseInt(value);
					objval = new Integer(val);
				} catch (NumberFormatException e) {
					throw new ArrayFormatException(value + " is not an integer");
				}
				break;
		  case 8:
				try {
					double dval = Double.parseDouble(value);
					objval = new Double(dval);
				} catch (NumberFormatException e) {
					throw new ArrayFormatException(value + " is not a double");
				}
				break;	
		  case 1:
		    	if (removeQuotes) {
			    	// Strips one matching pair only: 'abc' becomes abc, while a value opening with
			    	// ' and closing with " stays as is.
			    	if((value.startsWith("\"") && value.endsWith("\"")) || (value.startsWith("'") && value.endsWith("'"))) {
			    		value = value.substring(1, value.length()-1);
			    	}
		    	}
		    	objval = value;
		    	break;
          case 3:
    		try {
            	// The pattern only validates the text; the original string, not a parsed date, is
            	// stored.
            	AmitUtils.parseDate(value, "dd/MM/yyyy-HH:mm:ss");	            	
            	objval = value;
    		} catch (ParseException e) {
    			throw new ArrayFormatException("illegal date format " + value);
    		}
    		break;
		  default:
			objval = null;
		}
		return objval;
	}
	
	private int skip(char[] src, int start) {
		int cur = start;
		
		// Close chars are skipped as well, so a trailing separator adds nothing: in "[1,]" skip
		// runs past ',' and ']' to the end.
		while (cur < src.length && (src[cur] == SPACE_CHAR || src[cur] == arrayCloseChar || src[cur] == arrayValSeparator)) {
			cur++;
		}
		
		return cur;		
	}
	
	/**
	 * Checks only the first and last characters after trimming, so "[a][b]" passes here although
	 * parse rejects it.
	 */
	public boolean isArray(String str) {
		str = str.trim();
		if ((str.charAt(0) == arrayOpenChar) && (str.charAt(str.length() - 1) == arrayCloseChar)) {
  		    return true;
		}
		return false;
	}	
}
