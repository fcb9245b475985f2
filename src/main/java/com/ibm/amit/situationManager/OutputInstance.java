package com.ibm.amit.situationManager;

import com.ibm.amit.api.output.IOutputInstance;
import com.ibm.amit.dispatcher.InstanceData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Output view of an instance as a name plus an attribute map.
 */
public class OutputInstance implements IOutputInstance {
		
		/**
		 * The literal 00000000 is octal zero, so the value is 0.
		 */
		public static final long serialVersionUID = 00000000;
		
		protected Map data;
		protected String name;
		
		
		/** 
		 * @param data is the list of attributes that define the instance.
		 * @param name is the name of the instance.
		 */                                      
		
		protected OutputInstance(Map data, String name) {
			// Copying the map keeps later changes to the caller's map out of this instance. The
			// copy is shallow, so values are shared.
			this.data = new HashMap(data);
			this.name = name;
		}
		
		public OutputInstance(InstanceData instance) {
			this.data = new HashMap(instance.getData());
			this.name = instance.getName();
		}
		
	/*
	 * attribute name->attribute value map
	 */
		public Map getData() {
			// Returns the internal map, so changes made by a caller are visible here.
			return data;
		}
		/*
		 * the event name
		 */
		public String getName() {
			return name;
		}
		
		/*
		 * returns value corresponding to attributeName
		 */
		public Object getAttributeValue(String attributeName) {
			return data.get(attributeName);
		}
		
		/*
		 * returns the list of attribute names
		 */
		public Iterator getAttributeNamesIterator() {
			return data.keySet().iterator();
		}
		
		/**
		 * if name of instance is A<br>
		 * data = {<br>
		 *  attribute1 = value1,<br>
		 *  ...<br>
		 *  attributeN = valueN<br> 
		 * }<br>
		 * then toString returns the following string:<br>
		 *  "A: attribute1 = object1.toString(); ...;  attributeN = objectN.toString(); "
		 */
		public String toString() {
			StringBuffer outString = new StringBuffer("");
			outString.append(name + ": ");
			Iterator iter = data.keySet().iterator();
			while (iter.hasNext()) {
				String attrName = (String) iter.next();
				// Null values print as "null". Attribute order follows HashMap iteration, not
				// insertion.
				String attrStringValue = data.get(attrName)!=null ? data.get(attrName).toString() : "null";
				outString.append(attrName + " = " + attrStringValue + "; ");
			}
			return outString.toString();
		}

}
