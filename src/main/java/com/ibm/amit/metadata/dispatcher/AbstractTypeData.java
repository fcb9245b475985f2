/*
 * Base store of one type's attributes, held in a HashMap keyed by each attribute's descriptor. It
 * offers lookup, existence checks and counting, and insertion refuses a second attribute under a
 * descriptor already present.
 */
package com.ibm.amit.metadata.dispatcher;

import com.ibm.amit.exceptions.ElementExistException;
import com.ibm.amit.exceptions.NoSuchElementException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

public abstract class AbstractTypeData implements Serializable
{
	public static final long serialVersionUID = 0;
	
	String desc;
	
	/** Map [String AttributeID, AttributeData attrData] */
	HashMap attributesData = new HashMap();
	
	
    public String getDesc() {return desc;}
	    
	/**
	 * Looks up by exact key only, and throws instead of returning null when the key is absent.
	 */
	public AttributeData getAttrData(String attributeDesc) throws NoSuchElementException
	{
		if(attributesData.containsKey(attributeDesc))
		{
			return (AttributeData)attributesData.get(attributeDesc);
		}
		throw new NoSuchElementException(attributeDesc);
	}
	
	public void addAttribute(AttributeData attrData) throws ElementExistException
	{
		String attributeDesc = attrData.getDesc();
		if(!attributesData.containsKey(attributeDesc))
		{
			attributesData.put(attributeDesc, attrData);
			return;
		}
		throw new ElementExistException(attributeDesc);
	}

	public int getTotalNumOfAttr()
	{
		return attributesData.size();
	}
	
	public Iterator getAttributeNamesIterator()
	{
		// Iteration order follows HashMap hashing, not the order in which attributes were added.
		return attributesData.keySet().iterator();
		
	}

	public boolean hasAttribute(String attributeName)
	{
		return attributesData.containsKey(attributeName);
	}

	public void setDesc(String desc){this.desc = desc;}

}
