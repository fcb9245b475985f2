package com.ibm.amit.situationManager.runtimeData;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

/**
 * Description: class that stores values for a multiple key part
 */
public class MultipleKeyValue implements Serializable {
	
	public static final long serialVersionUID = Lifespan.serialVersionUID;	
	
	// a map of <key, value> pairs
	// e.g. <sin, aSin>, <location, aLoc>
	private Map keyValues = new TreeMap();

	/**
	 * adds a new key to values mapping
	 * @param keyName the name of the key
	 * @param keyVal the value of the key
	 */
	public void addKeyValue(String keyName, Object keyVal) {
		// The TreeMap keeps key names sorted, so equality, hashCode and toString do not depend on
		// insertion order. A null key name is rejected by the TreeMap.
		keyValues.put(keyName, keyVal);
	}

	/**
	 * Indicates whether some other object is "equal to" this
	 * The machine only does correct comparison when the values insreted as a key are all of the same type.
	 * 
	 */
	public boolean equals(Object obj) {
		if (obj==null)
			return false;
		if (!(obj instanceof MultipleKeyValue))
			return false;
		
		Map objKeyValues = ((MultipleKeyValue) obj).getKeyValues();
		return keyValues.equals(objKeyValues);
	}

	/**
	 * Equality and hash come from the current map contents. A value used as a keyMap key must not
	 * be changed afterwards, or lookups miss it.
	 */
	public int hashCode() {
		return keyValues.hashCode();
	}

	public String toString() {
		return keyValues.toString();
	}

	public Map getKeyValues() {
		return keyValues;
	}

	/**
	 * retrieves the value of a key given its name
	 * @param keyPartName the name of the key
	 * @return the value of tha specified key
	 */
	public Object getKeyPartValue(String keyPartName) {
		return keyValues.get(keyPartName);
	}
	
	/**
	 * This method checks if the keyValues Map has any elements in it.
	 * @return true if keyValues map has no elements, otherwise false.
	 */
	public boolean isEmpty(){
		if(keyValues.isEmpty()){
			return true;
		}
		return false;
	}
}
// end of MultipleKeyValue.java
