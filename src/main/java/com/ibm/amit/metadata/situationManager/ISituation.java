/*
 * The full definition of one situation. It holds an operator code, detection and repeat settings,
 * expiration interval and time, its lifespan name, and operands that are reachable by index or by
 * event desc. It also has an optional condition, global and local keys with their sub-keys,
 * initiators and terminators, attributes, aliases and timed initiators. The key value methods
 * compute a MultipleKeyValue from a runtime Instance and can throw evaluation errors.
 */
package com.ibm.amit.metadata.situationManager;

import com.ibm.amit.api.EepExpression;
import com.ibm.amit.exceptions.NoSuchElementException;
import com.ibm.amit.situationManager.runtimeData.Instance;
import com.ibm.amit.situationManager.runtimeData.MultipleKeyValue;
import com.ibm.eep.exceptions.EepEvaluationException;
import com.ibm.eep.exceptions.EepRetriableException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * SituationData class - Compromising all the data relavent to a spesiffic
 * situation
 */
public interface ISituation {
    /**
     * Codes 1 to 3; their values overlap ONCE and ALWAYS below.
     */
    public final static int IMMEDIATE = 1;
	public final static int DEFERRED = 2;
	public final static int DELAYED = 3;
    


	/**
	 * Operator codes use 11 to 24, a range apart from the other constant groups in this interface.
	 */
	public final static int ALL = 11;
	public final static int SEQUENCE = 12;
	public final static int NTH = 13;
	public final static int ATMOST = 14;
	public final static int ATLEAST = 15;
    public final static int NOT = 16;
    public final static int UNLESS = 17;
    public final static int EVERY = 18;
    public final static int AFTER = 19;
    public final static int AT = 20;
    public final static int REPORT = 21;
    public final static int PERCENTAGE = 22;
    public final static int CROSSES = 23;
    public final static int SITUATION_EVENT = 24;
    
    public final static int  ONCE = 1;
    public final static int ALWAYS = 2;
    
   public String getDesc();
   public double getCertaintyThreshold();   
	
   public boolean isAggregationOperator();

   public boolean getStartup();
	
	public int getOperator();
	
	public int getDetectionMode();
	
	public long getExpirationInterval();
	
	public int getExpirationIntervalType();
	
	public long getExpirationTime();
	
	public int getExpirationTimeType();
	
	public int getRepeat();
	
	/**
	 * getInternal and getPersistent return a boxed Boolean, while isExternal and isPersistent
	 * return primitives.
	 */
	public Boolean getInternal();
	
    public Boolean getPersistent();
    
	public EepExpression getCrossesExpression();
    
    public boolean isExternal();
    public boolean isPersistent();

    public int getCorrelate();
	
	public int getQuantity();
	
	public Iterator getGlobalKeyItr();

	/**
	 * Return multiple key value
	 * 
	 * @param keyIterator
	 * @param instance
	 * @throws EepEvaluationException
	 * @throws EepRetriableException
	 * @throws NoSuchElementException
	 */
	public MultipleKeyValue getKeyValue(Iterator keyIterator, Instance instance, boolean isCorrelated, boolean calledByExpressionEvaluator) throws NoSuchElementException, EepEvaluationException,
			EepRetriableException;
    
    /**
     * Takes a key name and returns the name of a sub-key as a String.
     */
    public String getSubKeyName(String keyName);

	/** 
	 * Get the names of all sub keys in the global key
	 * @return
	 */
	public Iterator getSubKeyNamesItr();

	/**
	 * Returns a list of indexes, so one key name can sit at several positions in the global key.
	 */
	public ArrayList getSubKeyIndexes(String keyName);
   
    // RunTime metaData info
	public int getGlobalKeysNumber();
	/**
	 * subKeyIndex selects a position inside the global key, up to getGlobalKeysNumber.
	 */
	public String getGlobalKeyName(int subKeyIndex);
	public MultipleKeyValue getGlobalKeyValue(Instance instance, boolean isCorrelated) throws NoSuchElementException, EepEvaluationException,
	EepRetriableException;
	public MultipleKeyValue getLocalKeyValue(Instance instance, boolean isCorrelated) throws NoSuchElementException, EepEvaluationException,
	EepRetriableException;
    // End of RunTime metaData info
    
   public Iterator getLocalKeyItr();
	   	   	
   public String getLifespanDesc();
   
   /**
    * Takes an event desc and returns an int, while ILifespan offers a method with the same
    * signature.
    */
   public int getElement(String eventDesc);

   public IOperand getOperand(int index);   
   public EepExpression getCondition();
   public String getConditionString();
   /**
    * An unknown desc throws here, whereas hasOperand only tests. getOperand(int) selects by
    * position instead of by desc.
    */
   public IOperand getOperand(String eventDesc) throws NoSuchElementException;
   public boolean hasOperand(String eventDesc);
   /**
    * Returns a list, so one event desc can map to more than one operand.
    */
   public List getOperandNumbers(String eventDesc);
   /**
    * Elements and operands are counted by separate methods.
    */
   public int getElementsNum();
   public int getOperandsNum();
   public Iterator getOperandsItr();

   public Iterator getMyInitiatorIterator();
   public Iterator getMyTerminatorIterator();
   public boolean hasEventTerminators();
   public HashMap getAliases();
   public int getPriority();
    
   public long getTimePattern();
   public String getTimePatternStr();
    
   public long getInterval();
   public EepExpression getIntervalExpression(); 

   public Iterator getAttributeIterator();

   public boolean hasExpirationInterval();
   public boolean hasExpirationTime();
   public boolean hasGlobalKey();
    public boolean hasSubGlobalKey(String keyName);  
   public boolean hasLocalKey();
   public boolean hasCondition();
   public boolean isPartOfCycle();
   
   public IAttribute getAttributeByName(String desc);
    
   /**
    * Declared here directly, since ISituation does not extend Comparable.
    */
   public int compareTo(Object o);

   public Boolean getInitialActivation();

   public boolean hasTimedInitiators();
   public Iterator getTimedInitiatorsIterator();
}
