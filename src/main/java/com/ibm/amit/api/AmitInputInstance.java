package com.ibm.amit.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * This is the interface that represents the Instance of the Input to AMIT Engine by
 * the customer applications.
 *
 */
public interface AmitInputInstance extends Serializable {
    /*
     * The serialVersionUID for Java Serialization
     */
    static final long serialVersionUID = 0L;

    /**
     * Returns the name of the instance
     *
     * @return name of the instance
     * @see #AmitInputInstance
     */
    public String getName();

    /**
     * Returns the attribute with the given attributeName casted to an integer.
     *
     * @param attributeName
     * @return <0> Integer attribute with the given name.
     *         If a value of 1 is entered for attributeName, the integer attribute
     *         attr1 will be returned.
     * @see #AmitInputInstance
     */
    public Integer getIntegerAttribute(String attributeName);

    /**
     * Returns the attribute with the given attributeName casted to a double.
     *
     * @param attributeName
     * @return <0> Double attribute with the given name.
     *         If a value of 1 is entered for attributeName, the double attribute
     *         attr1 will be returned.
     * @see #AmitInputInstance
     */
    public Double getDoubleAttribute(String attributeName);

    /**
     * Returns the attribute with the given attributeName casted to a string.
     *
     * @param attributeName
     * @return <0> String attribute with the given name.
     *         If a value of 1 is entered for attributeName, the string attribute
     *         attr1 will be returned.
     * @see #AmitInputInstance
     */
    public String getStringAttribute(String attributeName);

    /**
     * Returns the attribute with the given attributeName casted to a java object.
     *
     * @param attributeName
     * @return <0> Java Object attribute with the given name.
     *         If a value of 1 is entered for attributeName, the object attribute
     *         attr1 will be returned.
     * @see #AmitInputInstance
     */
    public Object getObjectAttribute(String attributeName);

    /**
     * Returns the attribute with the given attributeName as a java date object.
     *
     * @param attributeName
     * @return <0> Date attribute with the given name.
     *         If a value of 1 is entered for attributeName, the date attribute
     *         attr1 will be returned.
     * @see #AmitInputInstance
     */
    public Date getDateAttribute(String attributeName);

    /**
     * Returns the attribute with the given attributeName casted to an java.lang.Boolean.
     *
     * @param attributeName
     * @return <0> Boolean attribute with the given name.
     *         If a value of 1 is entered for attributeName, the boolean attribute
     *         attr1 will be returned.
     * @see #AmitInputInstance
     */
    public Boolean getBooleanAttribute(String attributeName);

    /**
     * Returns the array attribute with the given attributeName.
     * Use this method only if the attribute is a list of integer.
     *
     * @param attributeName
     * @return <0> integer array attribute with the given name.
     *         If a value of 1 is entered for attributeName, the integer array attribute
     *         attr1[] will be returned.
     * @see #AmitInputInstance
     */
    public ArrayList getIntegerArrayAttribute(String attributeName);

    /**
     * Returns the array attribute with the given attributeName.
     * Use this method only if the attribute is a list of double.
     *
     * @param attributeName
     * @return <0> double array attribute with the given name.
     *         If a value of 1 is entered for attributeName, the double array attribute
     *         attr1[] will be returned.
     * @see #AmitInputInstance
     */
    public ArrayList getDoubleArrayAttribute(String attributeName);

    /**
     * Returns the array attribute with the given attributeName.
     * Use this method only if the attribute is a list of Strings.
     *
     * @param attributeName
     * @return <0> String array attribute with the given name.
     *         If a value of 1 is entered for attributeName, the String array attribute
     *         attr1[] will be returned.
     * @see #AmitInputInstance
     */
    public ArrayList getStringArrayAttribute(String attributeName);

    /**
     * Returns the array attribute with the given attributeName.
     * Use this method only if the attribute is a list of Objects.
     *
     * @param attributeName
     * @return <0> Object array attribute with the given name.
     *         If a value of 1 is entered for attributeName, the object array attribute
     *         attr1[] will be returned.
     * @see #AmitInputInstance
     */
    public ArrayList getObjectArrayAttribute(String attributeName);

    /**
     * Returns the array attribute with the given attributeName.
     * Use this method only if the attribute is a list of dates.
     *
     * @param attributeName
     * @return <0> date array attribute with the given name.
     *         If a value of 1 is entered for attributeName, the date array attribute
     *         attr1[] will be returned.
     * @see #AmitInputInstance
     */
    public ArrayList getDateArrayAttribute(String attributeName);

    /**
     * Returns the array attribute with the given attributeName.
     * Use this method only if the attribute is a list of boolean.
     *
     * @param attributeName
     * @return <0> boolean array attribute with the given name.
     *         If a value of 1 is entered for attributeName, the boolean array attribute
     *         attr1[] will be returned.
     * @see #AmitInputInstance
     */
    public ArrayList getBooleanArrayAttribute(String attributeName);


    /**
     * Returns true if the attribute named 'attributeName' exists in this input instance.
     *
     * @param attributeName
     * @return <0> true if the attribute with the given name exists.
     *         If a value of 1 is entered for attributeName, the method returns true if attr1 exists,
     *         otherwise false is returned.
     * @see #AmitInputInstance
     */
    public boolean exists(String attributeName);

}
