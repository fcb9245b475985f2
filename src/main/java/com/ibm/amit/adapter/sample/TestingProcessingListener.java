/*
 * Prints processing replies to standard output as readable text. An event reply prints the event's
 * name and triggering id, then its attributes, then each detected situation's name and attributes;
 * a timer reply prints the timer's string form in place of the event. buildInstanceSortedAttrs
 * serves both paths, dropping six built-in attribute names and sorting the rest by name. init and
 * cleanup do nothing and the class keeps no state.
 */
package com.ibm.amit.adapter.sample;

import com.ibm.amit.adapter.AbstractProcessingReplyListener;
import com.ibm.amit.adapter.exceptions.AdapterInitializationException;
import com.ibm.amit.adapter.exceptions.WrongPropertiesForAdapterException;
import com.ibm.amit.api.output.IOutputInstance;
import com.ibm.amit.api.output.IOutputSituation;
import com.ibm.amit.api.output.IOutputTimerNotification;
import com.ibm.amit.utils.AmitUtils;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;

public class TestingProcessingListener extends AbstractProcessingReplyListener {

	public TestingProcessingListener(){
	}

	public void onEventReply(
			String triggeringInstanceID,
			IOutputInstance eventInstance,
			List outSitInstances
	){
		StringBuffer outString = new StringBuffer();
		// Header takes the form "Processing Reply for event - Name(id):" followed by a newline.
		outString.append(new StringBuffer("Processing Reply for event - ")
		.append(eventInstance.getName()).append("(").append(triggeringInstanceID).append("):\n").toString());
		
		outString.append(this.buildInstanceSortedAttrs(eventInstance));
		
		// The situation list must be non-null; an empty list prints the "None." line instead of a
		// heading.
		if (!outSitInstances.isEmpty()){
			outString.append("Detected situations:\n");
			Iterator sitIter = outSitInstances.iterator();
			while (sitIter.hasNext()){
				IOutputSituation sit = (IOutputSituation)sitIter.next();
				// String.valueOf turns a null situation name into "null" rather than throwing.
				outString.append(new StringBuffer(String.valueOf(sit.getName()))
				.append(": ").append(this.buildInstanceSortedAttrs(sit)).toString());
			}
		}
		else {
			outString.append("Detected situations: None.\n");
		}
		System.out.println(outString);
	}
	
	private Object buildInstanceSortedAttrs(IOutputInstance instance){
		
		 // TreeMap orders entries by attribute name, so output is alphabetical whatever order the
		 // iterator yields.
		 TreeMap sortedAttributes = new TreeMap();
		 Iterator attrItr = instance.getAttributeNamesIterator();
		 
		 while (attrItr.hasNext()){
              String attrName = (String)attrItr.next();
              if (isBuiltInAttribute(attrName)) continue;
              String attrStringValue;
              Object attValue = instance.getAttributeValue(attrName);
              // Date values use a day-first pattern with seconds; other values use toString.
              if((attValue != null) &&(attValue instanceof Date)){
                      attrStringValue = AmitUtils.formatDate(((Date)attValue), "dd/MM/yyyy-HH:mm:ss");
              }
              else{
            	  // A missing value prints as the text "null".
            	  attrStringValue = (attValue != null ? attValue.toString() : "null");
              }
              sortedAttributes.put(attrName, attrStringValue);
		 }
         // TreeMap's toString gives braces and comma-separated pairs, e.g. price=10 and qty=2
         // become "{price=10, qty=2}" plus a newline.
         return new StringBuffer(String.valueOf(sortedAttributes
            			 .toString()))
            			 .append("\n").toString();
	}
	
	/**
	 * Same six names as the SDO file listener filters, matched exactly and case-sensitively;
	 * attrName must be non-null.
	 */
	private boolean isBuiltInAttribute(String attrName) {
		 if(attrName.equals("certainty")){
			 return true;
		 }
		 if(attrName.equals("creationType")){
			 return true;
		 }
		 if(attrName.equals("detectionTime")){
			 return true;
		 }
		 if(attrName.equals("occurenceTime")){
			 return true;
		 }
		 if(attrName.equals("expires")){
			 return true;
		 }
		 if(attrName.equals("externalId")){
			 return true;
		 }

		 return false;

	}

	public void onTimerReply(
			IOutputTimerNotification timerElement,
			List outSitInstances
	){
		StringBuffer outString = new StringBuffer();
		// The timer appears only through its own toString, with no attribute listing.
		outString.append(new StringBuffer("Processing Reply for timer - ")
		.append(timerElement.toString()).append("\n").toString());
		
		if (!outSitInstances.isEmpty()){
			outString.append("Detected situations:\n");
			Iterator sitIter = outSitInstances.iterator();
			while (sitIter.hasNext()){
				IOutputSituation sit = (IOutputSituation)sitIter.next();
				outString.append(new StringBuffer(String.valueOf(sit.getName()))
							.append(": ").append(this.buildInstanceSortedAttrs(sit)).toString());
			}
		}
		else {
			outString.append("Detected situations: None.\n");
		}
		System.out.println(outString);
	}
	
	public void init(Properties prop) throws AdapterInitializationException,
	WrongPropertiesForAdapterException {
		
	}

	public void cleanup() {
	
		
	}

}
