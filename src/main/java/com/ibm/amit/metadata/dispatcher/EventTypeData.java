/*
 * Extends the attribute store with event-specific indexes. A position-to-descriptor map is filled
 * as attributes are added. A list holds all outgoing reference connections, and a runtime list
 * holds only those that are not BASED_ON. A further list holds the event types that refer to this
 * one. Lookup by name falls back to walking dotted paths through sub attributes, and lookup by
 * position goes through the order map.
 */
package com.ibm.amit.metadata.dispatcher;

import com.ibm.amit.exceptions.ElementExistException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;

public class EventTypeData extends AbstractTypeData
{
	
	public static final long serialVersionUID = 0;
	
	/** Map [attribute position, attrDesc] */
	private HashMap attributesOrder;
	
	private LinkedList referenceConnections;
	
	private LinkedList runtimeReferenceConnections;

	private LinkedList referencedFrom	= null;
	
	public EventTypeData()
	{
		super();
		attributesOrder = new HashMap();
		referenceConnections = new LinkedList(); 
		runtimeReferenceConnections = new LinkedList();
		referencedFrom = new LinkedList();
	}
	
	/**
	 * Unlike the base version, this throws java.util.NoSuchElementException, which is unchecked,
	 * rather than the project's own exception.
	 */
	public AttributeData getAttrData(String attrDesc) throws NoSuchElementException
	{
        AttributeData attrData = null;
		attrData = (AttributeData)attributesData.get(attrDesc);
        if(attrData != null)
        {
            return attrData;
        }
        
        // dotted names address sub attributes of structures
        String tokens[] = attrDesc.split("\\.");
        
        // For "order.item.price" this looks up "order", then its sub attribute "item", then
        // "price". A missing step throws, while getSubAttribute's fallback to a null-keyed entry
        // can satisfy any name.
        attrData = (AttributeData)attributesData.get(tokens[0]);
        for(int i=1; i<tokens.length; i++)
        {
        	if(attrData == null)
        	{
        		throw new NoSuchElementException(attrDesc);
        	}
        	attrData = attrData.getSubAttribute(tokens[i]);
        }
        if(attrData == null)
        {
        	throw new NoSuchElementException(attrDesc);
        }
        return attrData;
	}
    
	public AttributeData getAttrData(int position)
	{
		Integer IPosition = new Integer(position);
		// removeAttribute leaves attributesOrder untouched, so the position of a removed attribute
		// yields null here rather than an exception.
		if(attributesOrder.containsKey(IPosition))
		{
			String attrDesc = (String)attributesOrder.get(IPosition);
			return (AttributeData)attributesData.get(attrDesc);
		}
		else
		{
			throw new NoSuchElementException(IPosition.toString());
		}
	}
	
	public Iterator getAttributeIterator()
	{
		return attributesData.values().iterator();
	}
	
	public void addAttribute(AttributeData attrData) throws ElementExistException
	{
		super.addAttribute(attrData);
		// Runs after the base insert, so a duplicate descriptor throws before the order map is
		// touched. If two attributes share a position, only the later descriptor stays mapped.
		attributesOrder.put(attrData.getPosition(), attrData.getDesc());
	}	
	
	
	public void addReference(IReferenceData refData)
	{
		if(referenceConnections == null)
		{
			referenceConnections =  new LinkedList();
		}
		referenceConnections.add(refData);
		
		// BASED_ON connections stay only in the full list; every other kind is added to the
		// runtime list as well.
		if(refData.getType() != IReferenceData.BASED_ON)
		{
			runtimeReferenceConnections.add(refData);
		}
	}

	
	public Iterator getRefConItr()
	{
		if(referenceConnections == null)
			return Collections.EMPTY_LIST.iterator();
		else
			return referenceConnections.iterator();
	}
	
	
	public boolean hasReferenceConnections()
	{
		return (referenceConnections!= null) && !(referenceConnections.isEmpty());
	}	
	
	public boolean hasRuntimeReferenceConnections()
	{
		return (runtimeReferenceConnections != null) &&
				!(runtimeReferenceConnections.isEmpty());
	}
	
	/**###******** Runtime references related methods **************###**/
	public LinkedList getReferencedFrom()
	{
		return referencedFrom;
	}
	
	public void setReferencedFrom(LinkedList referencedFrom)
	{
		this.referencedFrom = referencedFrom;
	}
	
	public void addReferencedFrom(EventTypeData eventTypeData) 
	{
		
		if(referencedFrom == null)
				referencedFrom = new LinkedList();
		
		// contains relies on equals, which this class does not override, so duplicates are judged
		// by identity.
		if(!referencedFrom.contains(eventTypeData))
			referencedFrom.add(eventTypeData);
	}
	
	public Iterator getReferencedFromIt()
	{
		return referencedFrom.iterator();
	}
	
	public String toString()
	{
		// Returns the descriptor, which stays null until setDesc is called.
		return this.desc;
	}
	
	public void removeAttribute(String attrDesc)
	{
		if(attributesData.containsKey(attrDesc))
		{
			attributesData.remove(attrDesc);
		}
	}

	public Iterator getRuntimeRefConItr()
	{
		if(runtimeReferenceConnections == null)
			return Collections.EMPTY_LIST.iterator();
		else
			return runtimeReferenceConnections.iterator();
	}

}
