package com.ibm.amit.metadata.situationManager;

import com.ibm.amit.api.EepExpression;
import com.ibm.amit.exceptions.NoSuchElementException;
import com.ibm.amit.situationManager.runtimeData.Instance;
import com.ibm.amit.situationManager.runtimeData.MultipleKeyValue;
import com.ibm.eep.exceptions.EepEvaluationException;
import com.ibm.eep.exceptions.EepRetriableException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The Situation composite type implementation class
 */

public class Situation implements Serializable, ISituation {
    public static final long serialVersionUID = 0;

    private String desc;
    private double certaintyThreshold;
    private HashMap attributes; // collection of attributes that are pointed to by
                         // their names
    private boolean startup;
    private int operator;
    private int detectionMode;
    
    private Boolean persistent;
    private long expirationInterval;
    private int expirationIntervalType;
    private long expirationTime;
    private int expirationTimeType;
    private int repeat;
    private Boolean internal;
    private Boolean initialActivation;
    
    private String lifespan;

    private ArrayList globalKeys;
    private int globalKeyType;
    /**
     * subGlobalKeys maps a sub-key name to its index list, and operandsSubKeys maps an event
     * description to that name. An empty sub-key name is stored as "NULL".
     */
    private HashMap subGlobalKeys;
    private HashMap operandsSubKeys;
    private ArrayList localKeys;
    private int localKeyType;

    /**
     * Initiators and terminators are the map keys. The values hold the initiator's event and the
     * terminator's situation, and only the keys are iterated.
     */
    private HashMap myInitiators;
    private ArrayList myTimedInitiators;
    private HashMap myTerminators;
    private ArrayList operands; // collection of operands that are pointed to by their
    // numbers
    private HashMap eventNameToOperandNumbers;
    private HashMap aliases;
    private EepExpression condition = null;
    private String conditionString;
    /**
     * Maps an element description to the Integer position of its operand in operands.
     */
    private HashMap elements;
    private int priority;
    /**
     * Built on the first call to toNode and then reused.
     */
    private DependencyGraph.VertexNode situationNode = null;
    private long timePattern;
    private String timePatternStr;
    private String crossesExpressionString;
    private EepExpression crossesExpression;
    private int quantity;
    private long interval;
    private int correlate; 
    private String intervalExpressionString;
    private EepExpression intervalExpression;
    
    private boolean partOfCycle;
    
    private String templateRuleSetName;    

    public Situation() {
        // Persistent starts as FALSE so isPersistent can unbox it. Internal and initialActivation
        // stay null until set, so callers of isExternal and getInitialActivation must allow for
        // that.
        this.persistent = Boolean.FALSE;
	operands = new ArrayList();
	eventNameToOperandNumbers = new HashMap();
        attributes = new HashMap();
        elements = new HashMap();
	partOfCycle = false;
        localKeys = new ArrayList();
        globalKeys = new ArrayList();
        subGlobalKeys = new HashMap();
        operandsSubKeys = new HashMap();
        // 7 marks that no key has been added yet
        localKeyType = 7;
        globalKeyType = 7;
        myInitiators = new HashMap();
        myTimedInitiators = new ArrayList();
        myTerminators = new HashMap();
	templateRuleSetName = null;
    }

    public String getDesc() {
        return this.desc;
    }

    public HashMap getAttributes() {
        return this.attributes;
    }

    public IAttribute getAttribute(String attrDesc) throws
                                                                               NoSuchElementException {
        // Unlike getAttributeByName, a missing name raises an exception instead of returning null.
        IAttribute attribute = (IAttribute) attributes.get(attrDesc);
        if (attribute == null)
            throw new NoSuchElementException(attrDesc);
        return attribute;
    }

    public Iterator getAttributeIterator() {
        return this.attributes.entrySet().iterator();
    }


    public double getCertaintyThreshold() {
        return this.certaintyThreshold;
    }
  
    /**
     * This method detect if the situation is an aggregation one
     */
    public boolean isAggregationOperator(){
    	// Only operator codes 21, 22 and 23 count as aggregation.
    	if((this.operator == 21)||
		(this.operator == 23)||
		(this.operator == 22))
    		return true;
    	return false;
    }

    public boolean getStartup() {
        return this.startup;
    }

    public int getOperator() {
        return this.operator;
    }

    public int getDetectionMode() {
        return this.detectionMode;
    }

    public long getExpirationInterval() {
        return this.expirationInterval;
    }

    public int getExpirationIntervalType() {
        return this.expirationIntervalType;
    }

    public long getExpirationTime() {
        return this.expirationTime;
    }

    public int getExpirationTimeType() {
        return this.expirationTimeType;
    }


    public int getRepeat() {
        return this.repeat;
    }

    public Boolean getInternal() {
        return this.internal;
    }

    public Boolean getPersistent() {
        return this.persistent;
    }

    public EepExpression getCrossesExpression() {
    	return this.crossesExpression;
    }


    public boolean isExternal() {
        // Only an explicit FALSE marks the situation external. A null internal flag counts as not
        // external, so this is not simply the negation of internal.
        if ((this.internal != null) && (this.internal.booleanValue() == false)) {
            return true;
        }
        else {
            return false;
        }
    }

    public boolean isPersistent() {
        // This unboxes the flag, so persistent must not have been set to null.
        return this.persistent;
    }

    public int getCorrelate(){
        return this.correlate;
    }
    
    public int getQuantity() {
        return this.quantity;
    }

    public Iterator getGlobalKeyItr() {
        return this.globalKeys.iterator();
    }

    public int getGlobalKeysNumber() {
        return this.globalKeys.size();
    }

    public String getGlobalKeyName(int keyNum) {
        return (String) this.globalKeys.get(keyNum);
    }


    /**
     * @param instance the instance to get the global key out of
     * @param isOper true if instance is an operand instance,
     *               false if it is an initiator instance
     * @return The MultiKeyValue object encapsulating all the 
     * global keys of this situation and their valus of the given instance.
     */
	public MultipleKeyValue getGlobalKeyValue(Instance instance, boolean isOper)
		throws NoSuchElementException, EepEvaluationException, EepRetriableException {
		
		MultipleKeyValue multKeyValue = null;
		// The result is null both when there are no global keys and when no key yields a non-null
		// value.
		if (hasGlobalKey()) {
			multKeyValue = getKeyValue(getGlobalKeyItr(), instance, false, isOper);
		}
		return multKeyValue;
	}


    /**
     * @param instance the instance to get the local key of
     * @param isOper true if instance is an operand instance,
     *               false if it is an initiator instance
     * @return The MultiKeyValue object encapsulating all the 
     * local keys of this situation and their valus of the given instance.
     */
	public MultipleKeyValue getLocalKeyValue(Instance instance, boolean isOper)
		throws NoSuchElementException, EepEvaluationException, EepRetriableException {
    	
		MultipleKeyValue multKeyValue = null;
		
		if (hasLocalKey()) {
			multKeyValue = getKeyValue(getLocalKeyItr(), instance, true, isOper);
		}
		return multKeyValue;
	}

    public Iterator getLocalKeyItr() {
        return this.localKeys.iterator();
    }

    public String  getSubKeyName(String eventDesc) {
        // "NULL" is the same placeholder addSubGlobalKey stores for an empty sub-key name, so the
        // result can be passed to getSubKeyIndexes.
        if (operandsSubKeys.containsKey(eventDesc)) {
            return (String) operandsSubKeys.get(eventDesc);
        }
        else return "NULL"; 
    }
    
    public Iterator getSubKeyNamesItr() {
        return this.subGlobalKeys.keySet().iterator();
    }
    public ArrayList getSubKeyIndexes(String subKeyDesc) {
        // An empty description yields null, and an unknown one also yields null from the map.
        if (subKeyDesc.length() > 0) {
           	return (ArrayList) this.subGlobalKeys.get(subKeyDesc);
        }
        else return null;
    }

    /**
     * This is where the key value is actually encapsulated in the 
     * MultiKeyValue object
     * @param itr the key iterator, local or global keys
     * @param instance the operand or initiator instance to get the key
     *        values from.
     * @param isLocal true is we are talking about local keys
     * False for global.
     * @param isOper true if instance is an operand instance,
     *               false if it is an initiator instance
     * @return The MultiKeyValue object encapsulating the required keys 
     * of this situation and their valus of the given instance.
     */
    public MultipleKeyValue getKeyValue(Iterator itr, Instance instance, 
    									boolean isLocal,  boolean isOper) 
    throws NoSuchElementException, EepEvaluationException, EepRetriableException {
		MultipleKeyValue multKeyValue = new MultipleKeyValue();
		
        // An empty iterator leaves the result empty, so null is returned.
        while (itr.hasNext()) {
            try {
                String keyName = (String)itr.next();
                EepExpression keyExp = instance.getKey(keyName);
                Object keyVal = keyExp.getValue(instance);
                // Keys whose expression evaluates to null are left out of the result rather than
                // stored.
                if (keyVal != null) {
                    multKeyValue.addKeyValue (keyName, keyVal);
                }
            } catch (NoSuchElementException e) {
                // A missing key is fatal for local keys and for initiator instances. Only global
                // keys on an operand instance may be absent.
                if (isLocal || !isOper) {
                	throw e;           	
                }
                
                // if we are talking about global keys that don't exist
                // for the operand currently checked we just go over them
       		}
            
        }
        
        // Callers receive null, never an empty MultipleKeyValue.
        if (multKeyValue.isEmpty()) {
           	multKeyValue = null;
        }
		return multKeyValue;
	}
    
    
    public String getLifespanDesc() {
        return this.lifespan;
    }

    public int getElement(String elementDesc) {
        // elementDesc must be present in elements, because a missing entry unboxes null and fails.
        return ((Integer)elements.get(elementDesc)).intValue();
    }

    public IOperand getOperand(int index) {
        return (IOperand) operands.get(index);
    }

	/**
	 *  Gets the condition associated with the situation
	 */
	public EepExpression getCondition()
	{
	   return this.condition;
	}
    
	public String getConditionString()
	{ 
	   return this.conditionString;
	}

	/**
	 * Find if the situation has operand with this description.
	 * @param operandDesc
	 */
	public boolean hasOperand(String operandDesc) {
		IOperand currOper;
		Iterator operIter = this.getOperandsItr();
		while(operIter.hasNext()) {
			currOper = (IOperand)operIter.next();
			// This is a linear scan comparing operand descriptions, so every operand must have a
			// non-null description.
			if (currOper.getDesc().equals(operandDesc)) {
				return true;
			}
		}
		return false;
	}
    /**
     * Finds if the situation is initiate by an intiator with the desc.
     * @param initiatorDesc
     * @return true - is it is an initiator of the situation.
     */
	public boolean hasInitiator(String initiatorDesc) {
		IEvent currEvent;
		Iterator initIter = this.getMyInitiatorIterator();
		while(initIter.hasNext()) {
			// Matches on the description of the initiator's event, so each initiator must have an
			// event.
			currEvent = ((IInitiator)initIter.next()).getInitiatorEvent();
			if (currEvent.getDesc().equals(initiatorDesc)) {
				return true;
			}
		}
		
		return false;
	}
	
    /**
     * Finds if the situation is terminated by a terminator with the desc.
     * @param terminatorDesc
     * @return true - is it is a terminator of the situation.
     */
	public boolean hasTerminator(String terminatorDesc) {
		IEvent currEvent;
		Iterator termIter = this.getMyTerminatorIterator();
		while(termIter.hasNext()) {
			// Matches on the description of the terminator's event, so each terminator must have
			// an event.
			currEvent = ((IAmitTerminator)termIter.next()).getTerminatorEvent();
			if (currEvent.getDesc().equals(terminatorDesc)) {
				return true;
			}
		}
		
		return false;
	}

    public IOperand getOperand(String operandDesc) throws
        NoSuchElementException {
        if (elements.containsKey(operandDesc)) {
            // The position stored in elements indexes operands, so the two must be kept in step
            // when either is replaced.
            int index = ((Integer)elements.get(operandDesc)).intValue();
            return (IOperand) getOperand(index);
        }
        else {
            throw
                new NoSuchElementException(operandDesc);
        }
    }

    public int getElementsNum() {
        return this.elements.size();
    }

    public int getOperandsNum() {
        return this.operands.size();
    }

    public Iterator getOperandsItr() {
        return this.operands.iterator();
    }

    public Iterator getMyInitiatorIterator() {
        return this.myInitiators.keySet().iterator();
    }

    public Iterator getMyTerminatorIterator() {
        return this.myTerminators.keySet().iterator();
    }

    public boolean hasEventTerminators() {
        return (!(this.myTerminators.isEmpty()));
    }

    public HashMap getAliases() {
        return this.aliases;
    }
    
    public int getPriority() {
        return this.priority;
    }

    public long getTimePattern() {
        return this.timePattern;
    }

    public String getTimePatternStr() {
        return this.timePatternStr;
    }

    public long getInterval() {
        return this.interval;
    }

    public EepExpression getIntervalExpression() {
        return this.intervalExpression;
    }
    
    public boolean hasAttribute(String attrDesc) {
    	return this.attributes.containsKey(attrDesc);
    }

    public boolean hasExpirationInterval() {
        // Zero or a negative value means there is no expiration interval.
        return (this.expirationInterval > 0);
    }

    public boolean hasExpirationTime() {
        // Likewise, zero or less means there is no expiration time.
        return (this.expirationTime > 0);
    }

    public boolean hasGlobalKey() {
        return (!(this.globalKeys.isEmpty()));
    }

    public boolean hasSubGlobalKey(String eventDesc) {
        return (this.operandsSubKeys.containsKey(eventDesc));
    }

    public boolean hasLocalKey() {
       return (!(this.localKeys.isEmpty()));
    }

	/**
	 * Finds if the situation has a condition expression.
	 */
	public boolean hasCondition()
	{
        if (this.condition != null) {
		    return true;
        }
        else {
            return false;
        }
	}

    public int compareTo(Object o) {
        // Higher priority sorts first: with this priority 2 and the other 5 the result is 3,
        // placing this after the other. Only Situation instances are accepted, even though other
        // ISituation types have a priority.
        if (o instanceof Situation)
	    return((ISituation)o).getPriority() - this.priority;
        else {
            throw
                new ClassCastException
                ("Can't compare these objects");
        }
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setCertaintyThreshold(double certaintyThreshold) {
        this.certaintyThreshold = certaintyThreshold;
    }

    public void addAttribute(IAttribute attr) {
        // An attribute with the same description replaces the earlier one.
        this.attributes.put(attr.getDesc(), attr);
    }

    public void setConditionString(String cond) {
        this.conditionString=cond;
    }


    public void setStartup(boolean startup) {
        this.startup = startup;
    }

    public void setOperator(int operator) {
        this.operator = operator;
    }

    public void setDetectionMode(int detectionMode) {
        this.detectionMode = detectionMode;
    }

    public void setExpirationInterval(long expirationInterval) {
        this.expirationInterval = expirationInterval;
    }

    public void setExpirationIntervalType(int expirationIntervalType) {
        this.expirationIntervalType = expirationIntervalType;
    }

    public void setExpirationTime(long expirationTime) {
        this.expirationTime = expirationTime;
    }

    public void setExpirationTimeType(int expirationTimeType) {
        this.expirationTimeType = expirationTimeType;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public void setInternal(Boolean internal) {
        this.internal = internal;
    }

    public void setPersistent(Boolean persistent) {
        this.persistent = persistent;
    }

    public void setAliases(HashMap aliases) {
        this.aliases = aliases;
    }

    public void addGlobalKeyDesc(String keyDesc,int type) {
        // Duplicates are not filtered, and adding a second key switches the type to 1 even if both
        // keys share the same type.
        this.globalKeys.add(keyDesc);
        // the first key sets the type, further keys make it a mixed type (1)
        if(this.globalKeyType == 7)
        	this.globalKeyType = type;
        else
        	this.globalKeyType = 1;
    }

    public void addSubGlobalKey(String subKeyDesc, ArrayList indexes, String eventDesc) {
        String name;
        // An empty sub-key name is stored as "NULL", matching what getSubKeyName returns.
        if (subKeyDesc.equals(""))
        	name = "NULL";
        else 
        	name=subKeyDesc;
        // The first index list registered for a name is kept and later lists for that name are
        // ignored, while the event mapping below is always overwritten.
        if (!this.subGlobalKeys.containsKey(name)) {
            this.subGlobalKeys.put(name, indexes);
        }
        this.operandsSubKeys.put(eventDesc, name);
    }

    public void addLocalKeyDesc(String keyDesc,int type) {
        this.localKeys.add(keyDesc);
        // the first key sets the type, further keys make it a mixed type (1)
        if(this.localKeyType == 7)
        	this.localKeyType = type;
        else
        	this.localKeyType = 1;
    }

    public void setLifespanDesc(String lifespan) {
        this.lifespan = lifespan;
    }

    public void setElements(HashMap elements) {
        this.elements = elements;
    }

    public void addMyInitiator(IInitiator init) {
        // Keyed by the initiator object itself, so adding the same initiator twice keeps a single
        // entry.
        myInitiators.put(init, init.getInitiatorEvent());
    }

    public void addMyTimedInitiator(ITimedInitiator init) {
        myTimedInitiators.add(init);
    }
    
   
    public void addMyTerminator(IAmitTerminator term) {
        myTerminators.put(term, term.getSituation());
    }

    public void addOperand(IOperand operand) {
        // An operand's number is its position in operands, and the event index stores these
        // positions, so operands must not be reordered or removed afterwards.
        operands.add(operand);
        
        // operands without an event are not indexed by event name
        if (operand.getEvent() == null) {
            return;
        }
        
        // from here on we know that operand's event is not null
        
        Integer operandNum = new Integer(operands.size() - 1);
        // operandNum above is read after the add, so the third operand added gets 3 - 1 = 2.
        String eventName = operand.getEvent().getDesc();
        
        // is this the first one?
        if (!eventNameToOperandNumbers.containsKey(eventName)) {
            // first
            LinkedList numbersList = new LinkedList();
            // Several operands on the same event share one list, kept in the order they were
            // added.
            eventNameToOperandNumbers.put(eventName, numbersList);
        }
        
		((LinkedList)eventNameToOperandNumbers.get(eventName)).add(operandNum);
    }
    
    public List getOperandNumbers(String eventName) {
    	// Returns null when no operand has an event with this name.
    	return (List)eventNameToOperandNumbers.get(eventName);
    }

	/**
	 * Sets the condition of this situation.
	 * @param cond , the EEP condition associated with the situation.
	 */
	public void setCondition(EepExpression cond)
	{
			this.condition=cond;
	}

    
    public DependencyGraph.VertexNode toNode() {
        // Created once, and later calls return the same vertex, so the graph always refers to a
        // single node for this situation.
        if (this.situationNode == null) {
            this.situationNode = new DependencyGraph.VertexNode(this);
        }

        return this.situationNode;
    }
    
    public void setTimePattern(long timePattern) {
        this.timePattern = timePattern;
    }
    
    public void setTimePatternStr(String timePatternStr) {
        this.timePatternStr = timePatternStr;
    }
    
    public void setCrossesExpression(EepExpression crossesExpression) {
    	this.crossesExpression = crossesExpression;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
    
    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setCorrelate(int correlate) {
        this.correlate = correlate;
    }
    public void setIntervalExpression(EepExpression intervalExp) {
        this.intervalExpression = intervalExp;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setAttributes(HashMap attributes) {
        this.attributes = attributes;
    }

    public ArrayList getGlobalKeys() {
        return globalKeys;
    }

    public void setGlobalKeys(ArrayList globalKeys) {
        // Replacing the list does not recompute globalKeyType.
        this.globalKeys = globalKeys;
    }

    public int getGlobalKeyType() {
        return globalKeyType;
    }

    public void setGlobalKeyType(int globalKeyType) {
        this.globalKeyType = globalKeyType;
    }

    public HashMap getElements() {
        return elements;
    }

    public ArrayList getLocalKeys() {
        return localKeys;
    }


    public int getLocalKeyType() {
        return localKeyType;
    }

    public HashMap getSubGlobalKeys() {
        return subGlobalKeys;
    }

    public void setLocalKeys(ArrayList localKeys) {
        this.localKeys = localKeys;
    }

    public void setLocalKeyType(int localKeyType) {
        this.localKeyType = localKeyType;
    }

    public void setSubGlobalKeys(HashMap subGlobalKeys) {
        this.subGlobalKeys = subGlobalKeys;
    }

    public HashMap getOperandsSubKeys() {
        return operandsSubKeys;
    }

    public void setOperandsSubKeys(HashMap operandsSubKeys) {
        this.operandsSubKeys = operandsSubKeys;
    }

	public boolean isPartOfCycle() {
		return partOfCycle;
	}

	public void setPartOfCycle(boolean partOfCycle) {
		this.partOfCycle = partOfCycle;
	}

	public IAttribute getAttributeByName(String name) {
		return (IAttribute)this.attributes.get(name);
	}

	public void setOperands(ArrayList operands) {
		// Replacing operands leaves the event-to-operand-number index as addOperand recorded it.
		this.operands = operands;
	}
	
	public String getIntervalExpressionString() {
		return this.intervalExpressionString;
	}
	
	public void setIntervalExpressionString(String string) {
		intervalExpressionString = string;
	}
	
	public String getCrossesExpressionString() {
		return this.crossesExpressionString;
	}
	public void setCrossesExpressionString(String string) {
		crossesExpressionString = string;
	}
	
	public String toString() {
		return desc;
	}
	
	public String getTemplateRuleSetName() {
		return templateRuleSetName;
	}
	
	public void setTemplateRuleSetName(String name) {
		templateRuleSetName = name;
	}
	
	/**
	 * this method returns whether a situation is active on start up or not
	 */
    public Boolean getInitialActivation() {
    	return this.initialActivation;
    }
	
	/**
	 * this method sets whether a situation is active on start up or not
	 */
	public void setInitialActivation(Boolean bool) {
		this.initialActivation=bool;
	}
	
	/**
	 * this method returns an iterator over the time initiators
	 */
    public Iterator getTimedInitiatorsIterator() {
    	return myTimedInitiators.iterator();
    }
    
    /**
     * Checks if the situation has timed initiators
     */
    public boolean hasTimedInitiators() {
    	// A null list counts as having no timed initiators.
    	if (myTimedInitiators==null || myTimedInitiators.isEmpty()) {
    		return false;
    	}
    	else {
    		return true;
    	}    	
    }    
}
