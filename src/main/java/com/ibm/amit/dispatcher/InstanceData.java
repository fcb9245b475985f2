package com.ibm.amit.dispatcher;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Instance data.
 * Instance contains name and data with attribute names and values.
 * Each instance has unique id.
 *
 */
public class InstanceData implements Serializable {
	public static final long serialVersionUID = 0L;

	/**
	 * Static, so one counter is shared by all instances and is not part of the serialized state;
	 * the first id is 1.
	 */
	private static long id = 0; //	starting id

	private Map data;

	private String name;

	/**
	 * is event for 'rule' was generated
	 */
	private boolean isRuleEvent = false;

	private long instanceId;

	/**
	 * Constructor with data.
	 * @param name - event name.
	 * @param data - event data.
	 * @param creationType - creation type
	 */
	InstanceData(String name, Map data, String creationType, Double certainty) {
		this.name = name;
		// The caller's map is used as is, so the creationType and certainty entries below are
		// written into it, replacing any existing entries.
		this.data = data;
		instanceId = generateUniqueId();
		updateAttribute("creationType", creationType);
		updateAttribute("certainty", certainty);
	}


	/**
	 * Constructor with name.
	 * @param name - event name.
	 */
	public InstanceData(String name) {
		this.name = name;
		instanceId = generateUniqueId();
		data = new HashMap();
	}

	/*
	* Constructs an instance of InstanceData with data.
	*/
	public InstanceData(String name, Map attrMap) {
		this.name = name;
		instanceId = generateUniqueId();
		// Uses the caller's map as is; no creationType or certainty entries are added.
		data = attrMap;
	}

	/**
	 * Generate unique event id.
	 * @return event Id.
	 */
	private long generateUniqueId() {
		return ++id;
	}

	/**
	 * Return the data
	 *
	 * @return Map
	 */
	public Map getData() {
		// Returns the live map, so changes through it change this instance.
		return data;
	}

	public long getInstID(){
		return instanceId;
	}

	/**
	 * Return the name
	 *
	 * @return String
	 */
	public String getName() {
		return name;
	}

	/**
	 * Return value of attribute.
	 * @param attributeName - attribute name
	 * @return value of attribute or null if attribute not exists
	 */
	public Object getAttributeValue(String attributeName){
		// Returns null both for a missing attribute and for one stored as null.
		return data.get(attributeName);
	}

	/**
	 * Add attribute data.
	 * @param attributeName
	 * @param attributeValue
	 */
	public void addAttribute(String attributeName, Object attributeValue){
		data.put(attributeName, attributeValue);
	}

	/**
	 * Update attribute data.
	 * @param attributeName
	 * @param attributeValue
	 */
	private void updateAttribute(String attributeName, Object attributeValue){
		removeAttribute(attributeName);
		addAttribute(attributeName, attributeValue);
	}

	/**
	 * Remove attribute.
	 * @param attributeName
	 */
	public void removeAttribute(String attributeName){
		data.remove(attributeName);
	}

	/**
	 * Set the data
	 *
	 * @param data
	 *            The data to set.
	 */
	public void setData(Map data) {
		// Keeps the instance id; only the attribute map is replaced.
		this.data = data;
	}

	public String toString() {
		StringBuffer outString = new StringBuffer("");

		// event name
		outString.append(name + ": ");

		// event attributes
		Iterator iter = data.keySet().iterator();
		String attrName;
		Object attrValue;

		// Attribute order follows the map's iteration order.
		while (iter.hasNext()) {
			attrName = (String) iter.next();
			attrValue = data.get(attrName);
			outString.append(attrName + " = " + attrValue + "; ");
		}

		return outString.toString();
	}

	/**
	 * Set rule event flag.
	 * @param flag:  true if event for 'rule' was generated
	 */
	public void setRuleEvent(boolean flag) {
		isRuleEvent = flag;
	}

	/**
	 * Shows if event for 'rule' was generated
	 * @return true if event for 'rule' was generated
	 */
	public boolean isRuleEvent() {
		return isRuleEvent;
	}

	
}
