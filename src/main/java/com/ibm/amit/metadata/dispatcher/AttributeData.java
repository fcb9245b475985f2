package com.ibm.amit.metadata.dispatcher;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Metadata for one attribute: type code, position, dimensions, default value, restriction and, for
 * structures, named sub attributes.
 */
public class AttributeData implements Serializable
{
	
	public static final long serialVersionUID = 0;
	
	
	/** Attribute types */
	public static final int ACTIVE = 1;
	public static final int PASSIVE = 3;

	/** Attribute Descriptor */
	private String desc;
	/** Attribute type */
	private int type;
	/** Position of the attribute */
	private Integer position;
	
	/** dimension of the attribute */
	private int dimension = 0;
	
	/** Map [Integer dimensionID, Integer dimensionLength] */
	private HashMap dimensionLength;
	
	private Serializable defaultValue;
	/**
	 * Set only by a non-null default. Setting null later keeps it true until resetDefValueUsed.
	 */
	private boolean defValueUsed = false;
	
	private AbstractAttributeRestriction restriction;

	
	/** Map [String attribute name in the structure, AttributeData attrData]*/
	private HashMap subAttributes;
	
	private String stringType = null;

	public AttributeData ()
	{
		subAttributes = new HashMap();	
		dimensionLength = new HashMap();
	}
	
	public AttributeData (String desc, int type, int position)
	{
		subAttributes = new HashMap();
		dimensionLength = new HashMap();
		this.desc = desc;
		this.type = type;
		this.position = new Integer(position);
	}
	
	public String getDesc()
	{
		return desc;
	}

	public int getType()
	{
		return type;
	}

	public Serializable getDefaultValue()
	{
		return defaultValue;
	}

	public boolean isDefValueUsed(){return defValueUsed;}
	
	public int getDimension()
	{
		return dimension;
	}

	public HashMap getDimensionLength()
	{
		return dimensionLength;
	}

	/**
	 * 
	 * @param dimensionID
	 * @return dimension length of this dimension, or 0 if not found 
	 */
	public int getDimensionLength(int dimensionID)
	{
		// Keys are boxed Integers, so lengths must be stored with addDimentionLength or as Integer
		// keys in the map passed to setDimensionLength.
		if(dimensionLength.containsKey(new Integer(dimensionID)))
		{
			return ((Integer)dimensionLength.get(new Integer(dimensionID))).intValue();
		}
		else
		{
			return 0;
		}
	}
	
	public AbstractAttributeRestriction getRestriction()
	{
		return restriction;
	}
	
	/**
	 * Given an attribute value and if restrictions are assigned this 
	 * method will validate that the given value complies with the restrictions
	 * @param attrValue
	 * @return true iff not restrictions are assigned or value complies with 
	 * restrictions
	 */
	public boolean checkRestrictions(Object attrValue)
	{
		// With no restriction every value passes, null included.
		if(restriction != null)
			return restriction.validateRestrictions(attrValue);
		else return true;
	}
	
	/**
	 * 
	 * @param attributeName
	 * @return the AttributeData related to this atteribute, 
	 *  or the one stored under the null key, or null if not found 
	 */
	public AttributeData getSubAttribute(String attributeName)
	{
		// An entry stored under the null key is the fallback for any name that has no entry of its
		// own.
		AttributeData attrData = (AttributeData)subAttributes.get(attributeName);
		if(attrData==null)
		{
			attrData = (AttributeData)subAttributes.get(null);
		}
		return attrData; 
	}
	
	
	public Integer getPosition()
	{
		return position;
	}
	
	
	/**
	 * Compares the type. dimension. dimension length of this attribute to other's.
	 * @param otherAttr
	 * @return true if all 3 types are identical, false if one or all are not.
	 */
	public boolean hasSameType(AttributeData otherAttr)
	{
		// Dimension IDs are read as 1 through dimension, so they are 1-based. A length missing on
		// both sides counts as 0 and matches. Descriptor, position and restriction are not
		// compared.
		if(otherAttr==null) return false;
		if(type != otherAttr.getType()) return false;
		if(dimension != otherAttr.getDimension()) return false;
		for (int i=1; i<=dimension;i++)
		{
			if(this.getDimensionLength(i)!=otherAttr.getDimensionLength(i))
			{
				return false;
			}
		}
		return true;
		
	}
	
	
	public void setDesc(String newDesc)
	{
		desc = newDesc;
	}
	public void setType(int newType)
	{
		type = newType;
	}
	public void setPosition(int newPosition)
	{
		position = new Integer(newPosition);
	}
	public void setDimension(int newDimention)
	{
		dimension = newDimention;
	}
	
	public void setDefaultValue(Serializable defValue)
	{
		defaultValue = defValue;
		if(defValue!=null)
		{defValueUsed = true;}
	}
	public void resetDefValueUsed(){defValueUsed=false;}
	
	
	public void setDimensionLength(HashMap dimensionLength)
	{
		// The given map is kept by reference, so later addDimentionLength calls write into the
		// caller's map.
		this.dimensionLength = dimensionLength;
	}
	
	public void addDimentionLength(int dimensionID, int length)
	{
		dimensionLength.put(new Integer(dimensionID), new Integer(length));
	}
	
	
	public void addSubAttribute(String subAttrDesc, AttributeData value)
	{
		subAttributes.put(subAttrDesc, value);
	}
	
	public void removeSubAttribute(String subAttrDesc)
	{
		subAttributes.remove(subAttrDesc);
	}
	
	public void setAttributeRestriction(AbstractAttributeRestriction attrRestriction)
	{
		restriction = attrRestriction;
	}
	
	

	public String getStringType()
	{
		// Cached on first call; a later setType does not change the returned text. When the code
		// has no name, the result is null and it is computed again on every call.
		if(stringType == null)
		{
			stringType = intTypeToStringType(type);
		}
		return stringType;
	}
	
	/**
	 * Code 2 and any code not listed give null.
	 */
	private String intTypeToStringType(int intType)
    {
		String strType = null;
		switch(intType)
		{
		    case 1: strType = "string";
		    		break;
		    case 3: strType = "date";
		    		break;
		    case 4: strType = "integer";
		    		break;
		    case 5: strType = "boolean";
		    		break;
		    case 6: strType = "structure";
		    		break;
		    case 7: strType = "object";
		    		break;
		    case 8: strType = "double";
		    		break;
		    default: strType = null;
		}
		return strType;
    }
	
	
	
	
}
