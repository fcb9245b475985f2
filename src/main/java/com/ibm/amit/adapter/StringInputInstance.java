package com.ibm.amit.adapter;

import com.ibm.amit.api.AmitInputInstance;
import com.ibm.amit.parser.ArrayFormatException;
import com.ibm.amit.parser.ArrayParser;
import com.ibm.amit.utils.AmitUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * Values in the map may be strings, parsed again on every get, or objects already of the wanted
 * type, returned as they are. The map is not copied.
 */
public class StringInputInstance implements AmitInputInstance {

  public static final long serialVersionUID = 0L;

  // map containing the real data
  private Map data;
  
  // event name
  private String name;

  // type codes: 1 string, 3 date, 4 integer, 5 boolean, 8 double
  private Object parseSimpleStringAttribute(String attr, int type) {
    // A code outside 1, 3, 4, 5 and 8 throws, as does any value that does not parse.
    switch (type) {
      case 1:
        return attr;
      case 3:
        try {
          // Strings must match dd/MM/yyyy-HH:mm:ss exactly, with a dash between date and time.
          return AmitUtils.parseDate(attr, "dd/MM/yyyy-HH:mm:ss");
        } catch (ParseException e) {
          throw new RuntimeException("Invalid date value: " + attr);
        }
      case 4:
        // Not trimmed: " 5" and "2147483648" both throw NumberFormatException.
        return new Integer(Integer.parseInt(attr));
      case 8:
        return new Double(Double.parseDouble(attr));
      case 5:
        // Case does not matter, so "TRUE" works, but "yes" or "1" throws.
        if (attr.equalsIgnoreCase("true"))
          return Boolean.TRUE;
        else if (attr.equalsIgnoreCase("false"))
          return Boolean.FALSE;
        else
          throw new RuntimeException("Invalid boolean value: " + attr);
    }
    throw new RuntimeException("wrong type for attribute");
  } //parseSimpleStringAttribute

  private ArrayList buildArray(String arrayDataStr, int type) {
    // A missing attribute gives null, not an empty list.
    if (arrayDataStr == null)
      return null;
    //the parser will divide the string according to ',' outside the inner ']'
    ArrayParser arrayParser = new ArrayParser('[', ']', ',');
    try {
      return arrayParser.parse(arrayDataStr, type, false);
    } catch (ArrayFormatException e) {
      throw new RuntimeException("bad formatted array string - " + e.getMessage());
    }
  } //buildArray

  /**
   * construct instance that represents data given by map
   * @param data
   */
  public StringInputInstance(Map data, String name) {
    this.data = data;
    this.name = name;
  } 

  /**
   * @return event name
   */
  public String getName(){
    return name;
  }

  /**
   * @param attrName
   * @return value of boolean attribute with the name attrName
   */
  public Boolean getBooleanAttribute(String attrName) {
    // A value that is neither a Boolean nor a String throws ClassCastException. The same holds for
    // the other typed getters.
    Object attr = data.get(attrName);
    //input could be string or true boolean
    if (attr==null || (attr instanceof Boolean))
      return (Boolean)attr;
    else{ //must be parsed
      String strAttr=(String)attr;
      return (Boolean)parseSimpleStringAttribute(strAttr, 5);
    }
  } //getBooleanAttribute

  /**
   * @param attrName
   * @return value of date attribute with the name attrName
   */
  public Date getDateAttribute(String attrName) {
    Object attr = data.get(attrName);
    if (attr==null || (attr instanceof Date))
      return (Date)attr;
    else{ //must be parsed
      String strAttr=(String)attr;
      return (Date)parseSimpleStringAttribute(strAttr, 3);
    }
  } //getDateAttribute

  /**
   * @param attrName
   * @return value of double attribute with the name attrName
   */
  public Double getDoubleAttribute(String attrName) {
    Object attr = data.get(attrName);
    if (attr==null || (attr instanceof Double))
      return (Double)attr;
    else{ //must be parsed
      String strAttr=(String)attr;
      return (Double)parseSimpleStringAttribute(strAttr, 8);
    }
  } //getDoubleAttribute

  /**
   * @param attrName
   * @return value of integer attribute with the name attrName
   */
  public Integer getIntegerAttribute(String attrName) {
    Object attr = data.get(attrName);
    if (attr==null || (attr instanceof Integer))
      return (Integer)attr;
    else{ //must be parsed
      String strAttr=(String)attr;
      return (Integer)parseSimpleStringAttribute(strAttr, 4);
    }
  } //getIntegerAttribute

  /**
   * returns the value of a field of type object
   * @param attrName
   * @return value Object field
   */
  public Object getObjectAttribute(String attrName){
    Object attr = data.get(attrName);
    return attr;
  }
  
  /**
   * @param attrName
   * @return value of string attribute with the name attrName
   */
  public String getStringAttribute(String attrName) {
    // A value that is not a String throws ClassCastException.
    String attr = (String)data.get(attrName);
    return attr; //no need to check if attribute is null
    
  } //getStringAttribute

  /**
   * @param attrName
   * @return value of integer array attribute with the name attrName
   */
  public ArrayList getIntegerArrayAttribute(String attrName) {
    // The array getters need the raw value to be a bracketed String. A list already stored in the
    // map fails the cast.
    return buildArray( (String)data.get(attrName), 4);
  } //getIntegerArrayAttribute

  /**
   * @param attrName
   * @return value of dateArray attribute with the name attrName
   */
  public ArrayList getDateArrayAttribute(String attrName) {
    return buildArray( (String)data.get(attrName), 3);
  } //getDateArrayAttribute

  /**
   * @param attrName
   * @return value of double array attribute with the name attrName
   */
  public ArrayList getDoubleArrayAttribute(String attrName) {
    return buildArray( (String)data.get(attrName), 8);
  } //getDoubleArrayAttribute
  
  /**
   * @param attrName
   * @return value of object array attribute with the name attrName
   */
  public ArrayList getObjectArrayAttribute(String attrName) {
    // Elements come back as Strings, parsed with the string type code.
    return this.getStringArrayAttribute(attrName);
  }

  /**
   * @param attrName
   * @return value of string array attribute with the name attrName
   */
  public ArrayList getStringArrayAttribute(String attrName) {
    return buildArray( (String)data.get(attrName), 1);
  } //getStringArrayAttribute

  /**
   * @param attrName
   * @return value of boolean array attribute with the name attrName
   */
  public ArrayList getBooleanArrayAttribute(String attrName) {
    return buildArray( (String)data.get(attrName), 5);
  } //getBooleanArrayAttribute

  /**
   * @param attrName
   * @return true if attribute attrName exits, false otherwise
   */
  public boolean exists(String attrName) {
    // True also for a key that is mapped to null.
    return data.containsKey(attrName);
  } //exists

  public String toString(){
    
    StringBuffer outString = new StringBuffer("");
    outString.append( name + ": ");
    Iterator iter = data.keySet().iterator();
    String attrName;
      
    while (iter.hasNext()){
        attrName = (String)iter.next();
        String attrStringValue = (data.get(attrName)!=null?data.get(attrName).toString():"null");
            outString.append(attrName + " = " + attrStringValue + "; "  );
    }
    return outString.toString();
  } //toString

} //class
