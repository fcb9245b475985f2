/*
 * Builds an attribute from AttributeData or through setters, keeping its numeric type, derivation
 * expression, array dimensions, default value, restriction and nested sub-attributes. getEepType
 * and getEepStringType turn the numeric type into the engine's type, substituting array codes when
 * the dimension is above zero. A list of user names tracks which sessions use the attribute, and
 * isActive reports whether any remain. isBuiltIn answers by name alone for a fixed set of system
 * attribute names.
 */
package com.ibm.amit.metadata.situationManager;

import com.ibm.amit.api.EepExpression;
import com.ibm.amit.exceptions.InvalidDataException;
import com.ibm.amit.metadata.dispatcher.AbstractAttributeRestriction;
import com.ibm.amit.metadata.dispatcher.AttributeData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * This class describes the attributes of an event or situation. The attributes
 * along with their names, types, derivations, etc., constitute the schema of
 * the event or situation.
 * 
 */
public final class Attribute implements Serializable, IAttribute
{

    public static final long serialVersionUID = 0;

    private String desc;

    private int type;

    private EepExpression expr;

    private String exprStr;

    private int dimension = 0;

    private HashMap dimensionLength;

    private Serializable defaultValue;

    private boolean defValueUsed = false;

    // keeps the restriction object associated with the attribute
    private AbstractAttributeRestriction restriction;

    // keeps the sub attributes
    private HashMap subAttributes;

    // keeps the names of all of the active users (sessions) using this
    // attribute
    private ArrayList activeUsersList = new ArrayList();

    public Attribute()
    {
    }

    /**
     * setDefaultValue also marks the default as used, so an attribute built here reports
     * isDefValueUsed true even when the data carried a null default; resetDefValueUsed clears it.
     */
    public Attribute(AttributeData attrData)
    {
        this();

        setDesc(attrData.getDesc());
        setType(attrData.getType());
        setDimension(attrData.getDimension());
        setDimensionLength(attrData.getDimensionLength());
        setDefaultValue(attrData.getDefaultValue());
        setAttributeRestriction(attrData.getRestriction());
    }

    /**
     * Only the name, type and both forms of the expression are carried over; the clone has
     * dimension 0, no dimension map, default, restriction or sub-attributes, and an empty user
     * list. The expression object is shared.
     */
    public Attribute attributeClone()
    {
        Attribute cloneAttribute = new Attribute();

        cloneAttribute.setDesc(desc);
        cloneAttribute.setType(type);
        cloneAttribute.setExpr(expr);
        cloneAttribute.setExprStr(exprStr);

        return cloneAttribute;
    }

    public String getDesc()
    {
        return desc;
    }

    public int getType()
    {
        return type;
    }

    // maps attribute types of dimensioned attributes to their EEP types
    public int getEepType()
    {
        // Scalar attributes keep their own type. For example, type 4 with dimension 2 yields 11,
        // while type 4 with dimension 0 yields 4; type 6 is returned unchanged at any dimension.
        if (getDimension() > 0)
        {
            switch (getType())
            {
                case 1:
                    return 13;
                case 3:
                    return 14;
                case 4:
                    return 11;
                case 5:
                    return 15;
                case 7:
                    return 16;
                case 8:
                    return 12;
                default:
                    break;
            }
        }
        return getType();
    }

    /**
     * Throws InvalidDataException when MetaDataUtil reports the mapped type as "illegal", naming
     * the attribute in the message.
     */
    public String getEepStringType() throws InvalidDataException
    {
        String type = MetaDataUtil.getEepTypeStr(getEepType());

        if (type.equals("illegal"))
            throw new InvalidDataException("illegal attribute type for: "
                            + desc);

        return type;
    }

    public EepExpression getExpr()
    {
        return expr;
    }

    public String getExprStr()
    {
        return exprStr;
    }

    public Serializable getDefaultValue()
    {
        return defaultValue;
    }

    public boolean isDefValueUsed()
    {
        return defValueUsed;
    }

    public int getDimension()
    {
        return dimension;
    }

    public int getDimensionLength(int dimensionID)
    {
    	// A dimension id with no entry gives 0. dimensionLength must be set first, because the
    	// no-argument constructor leaves it null and containsKey would then throw
    	// NullPointerException. Keys are Integer dimension ids.
    	if (dimensionLength.containsKey(new Integer(dimensionID)))
    		return ((Integer)dimensionLength.get(new Integer(dimensionID))).intValue();
    	else
    		return 0;
    }

    public HashMap getDimensionsMap()
    {
    	return dimensionLength;
    }
    
    public AbstractAttributeRestriction getRestriction()
    {
        return restriction;
    }

    public HashMap getSubAttributes()
    {
        return subAttributes;
    }

    public void setDesc(String desc)
    {
        this.desc = desc;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public void setType(String type) throws InvalidDataException
    {
        // Names are matched case-sensitively, so "String" is rejected; an unknown name throws
        // InvalidDataException carrying the attribute name, which is null if setDesc has not run
        // yet.
        if (type.equals("string"))
            this.type = 1;
        else if (type.equals("integer"))
            this.type = 4;
        else if (type.equals("double"))
            this.type = 8;
        else if (type.equals("boolean"))
            this.type = 5;
        else if (type.equals("date"))
            this.type = 3;
        else if (type.equals("structure"))
            this.type = 6;
        else if (type.equals("object"))
            this.type = 7;
        else
            throw new InvalidDataException(desc);
    }

    public void setExpr(EepExpression expr)
    {
        this.expr = expr;
    }

    public void setExprStr(String exprStr)
    {
        this.exprStr = exprStr;
    }

    public void setDimension(int newDimension)
    {
        dimension = newDimension;
    }

    public void setDimensionLength(HashMap dimensionLength)
    {
    	this.dimensionLength = dimensionLength;
    }

    /**
     * Marks the default as used even when defValue is null.
     */
    public void setDefaultValue(Serializable defValue)
    {
        defaultValue = defValue;
        defValueUsed = true;
    }

    public void resetDefValueUsed()
    {
        defValueUsed = false;
    }

    public void setAttributeRestriction(
                    AbstractAttributeRestriction attrRestriction)
    {
        restriction = attrRestriction;
    }

    // the user type is currently ignored; every user is added as an active user
    public void addUser(int userType, String userName)
    {
        addActiveUser(userName);
    }

    // adds an active user
    public void addActiveUser(String activeUserName)
    {
        // The list accepts duplicates: a user added twice needs two removeActiveUser calls before
        // isActive turns false, because each remove drops one occurrence.
        activeUsersList.add(activeUserName);
    }

    public void removeActiveUser(String activeUserName)
    {
        activeUsersList.remove(activeUserName);
    }

    public boolean isActive()
    {
        return (activeUsersList.size() > 0);
    }

    public void setSubAttributes(HashMap subAttributes)
    {
        this.subAttributes = subAttributes;
    }

    // falls back to the sub attribute stored under the null key
    public IAttribute getSubAttribute(String attributeName)
    {
        // subAttributes must have been set, or the lookup throws NullPointerException. Example:
        // asking for "x" when only the null key is present returns that null-key entry.
        Attribute attribute = (Attribute) subAttributes.get(attributeName);

        if (attribute == null)
            attribute = (Attribute) subAttributes.get(null);

        return attribute;
    }

    public static boolean isBuiltIn(String attrDesc)
    {
        if (attrDesc == null)
            return false;
        // Comparison is exact and case-sensitive.
        if (attrDesc.equals("detectionTime") || attrDesc.equals("occurenceTime")
                        || attrDesc.equals("externalId")
                        || attrDesc.equals("count")
                        || attrDesc.equals("influenceOn")
                        || attrDesc.equals("dependOn")
                        || attrDesc.equals("creationType")
                        || attrDesc.equals("creator")
                        || attrDesc.equals("certainty")
                        || attrDesc.equals("sum") || attrDesc.equals("min")
                        || attrDesc.equals("max") || attrDesc.equals("average")
                        || attrDesc.equals("percentage"))
            return true;

        return false;
    }

    public String getTypeAsString()
    {
        // type indexes IAttribute.types directly, so a type outside that array's range throws
        // ArrayIndexOutOfBoundsException.
        return IAttribute.types[type];
    }

	/**
	 * Returns the live list, so changes made through it affect isActive.
	 */
	public ArrayList getActiveUsersList() {
		return activeUsersList;
	}

	public HashMap getDimensionLength() {
		return dimensionLength;
	}


	public void setActiveUsersList(ArrayList activeUsersList) {
		this.activeUsersList = activeUsersList;
	}

	public void setDefValueUsed(boolean defValueUsed) {
		this.defValueUsed = defValueUsed;
	}


	public void setRestriction(AbstractAttributeRestriction restriction) {
		this.restriction = restriction;
	}
}
