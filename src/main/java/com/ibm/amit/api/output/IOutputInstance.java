package com.ibm.amit.api.output;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

/**
 * Output interface of instances and situations.
 */
public interface IOutputInstance extends Serializable {
    
    /**
     * Fixed at zero; changing it stops data serialized with the old value from deserializing.
     */
    public final static long serialVersionUID = 0;

    /**
     * 	return the attribute/value pair map
     */
    public Map getData();

	public String getName();

	public Object getAttributeValue(String attributeName);

	public Iterator getAttributeNamesIterator();

}
