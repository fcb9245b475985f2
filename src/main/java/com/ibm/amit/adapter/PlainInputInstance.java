package com.ibm.amit.adapter;

import com.ibm.amit.api.AmitPlainInputInstance;

import java.util.Iterator;
import java.util.Map;

/**
 * Keeps the caller's map as given. getAttributesMap returns that same map, so changes on either
 * side show through.
 */
public class PlainInputInstance implements AmitPlainInputInstance {

  public static final long serialVersionUID = 0L;

  //map containing the real data
  private Map data;
  
  //event name
  private String name;
  
  /**
   * construct instance that represents data given by map
   * @param data
   * @param name 
   */
  public PlainInputInstance(Map data, String name) {
    this.data=data;
    this.name=name;
  }
  
  /**
   * @return event name
   */
  public String getName(){
    return name;
  }
  
  /**
   * @param attrName
   * @return true if attribute attrName exits, false otherwise
   */
  public boolean exists(String attrName) {
    // True also for a key that is mapped to null.
    return data.containsKey(attrName);
  }

  /** 
   * @return map of attributes
   */
  public Map getAttributesMap() {
    return data;
  }
  
  /**
   * returns string description of the object and it's attributes
   */
  public String toString(){
    StringBuffer outString = new StringBuffer("");
    outString.append( name + ": ");
    Iterator iter = data.keySet().iterator();
    String attrName;

    while (iter.hasNext()){
      attrName = (String)iter.next();
      // A null value prints as "null" instead of failing.
      String attrStringValue = (data.get(attrName)!=null?data.get(attrName).toString():"null");
      outString.append(attrName + " = " + attrStringValue + "; "  );
    }
    return outString.toString();
  }
  
}
