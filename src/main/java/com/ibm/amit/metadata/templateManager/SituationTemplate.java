package com.ibm.amit.metadata.templateManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 
 * Represents a situation template that holds the attributes that are registered by EEC.
 */
public class SituationTemplate implements Serializable {
    /**
     * The serialized form is tied to this fixed value, so changing it makes previously serialized
     * instances unreadable.
     */
    public static final long serialVersionUID = 0L;

	/**
	 * The name of the situation.
	 */
	private String name;

	/**
	 * The name of the Lifespan related to this Situation.
	 */
	private String lifespanName;

	/**
	 * The internal situations unique transactional global id
	 */
	private String internal;

	/**
	 * The system-wide unique persistancy id of the situation
	 */
	private String persistent;

	/**
	 * The id of the logical operator that is used in this situation.
	 */
	private int operatorId;

	/**
	 * The detection mode of the template.
	 */
	private String detectionMode;

	/**
	 * The repeat mode of repeating the template.
	 */
	private String repeatMode;

	/**
	 * The certainty Threshold property.
	 * Contains a string representing the certainty that is need to start a situation.
	 */
	private String certaintyThreshold;
	
	/**
	 * The quantity property.
	 * e.g. between 1 and 10 or 1 between 5.
	 */
	private String quantity;

	/**
	 * The interval property.
	 * the interval of after how much time the quantity value should be checked.
	 */
	private String interval;

	/**
	 * The interval expression string that is passed to the eec from eeac and then gathered here.
	 */
	private String intervalExpressionStr;

	/**
	 * The time pattern property - binary string 
	 * is true when The situation is able to start at corresponding year and month
	 */
	private String timePatternStr;

	/**
	 * Converted binary time pattern to long
	 */
	private long timePattern;

	/**
	 * The correlation property.
	 * derived from the property.
	 * "true" - means that the situation should be correlated by the local keys with occurent situations.
	 * "false" - means that the situation should not be correlated by the local keys with occurent situations. 
	 */
	private String correlate;

	/**
	 * The condition expression string that is passed to the eec as a string and then gathered here.
	 */
	private String whereConditionStr;

	/**
	 * The operands list that holds all operands names that are registered in the situation template.
	 */
	private ArrayList operands;

	/**
	 * The statusFunction property 
	 * contains a regular expression language with a set of possible statuses, each of them with an associated expression,
	 * called status function.
	 */
	private String statusFunction;
	
	/**
	 * The resolution property 
	 * defines the possible values of the resolution attribute in the situation template.
	 */
	private String resolution;
	
	/**
	 * The boundaries property 
	 * specify the minimum or maximum duration of the situation before which the situation cannot be posted or after which a warning is issued
	 * The format of the value is of the form <integer_value><unit>
	 * where unit can be in the range of
	 * msec (milliseconds)
	 * sec (seconds)
	 * min (minutes)
	 * hrs (hours)
	 * days (days)
	 * 
	 */
	private String boundaries;
	
	/**
	 * The list that holds all the local keys of the situation template. 
	 * Situation template has local keys defined for it, 
	 * but only lifespans that are part of the situation template can have foreign keys part of theis list.
	 */
	private ArrayList localKeys;

	/**
	 * The attributesMapping property 
	 * contains a mapping between an event's attribute
	 * and the situation attributes that are propagated from event to situation.
	 */
	private HashMap attributesMapping;

	/**
	 * The situations reachability from the start property
	 * defines is the situation can be detected at system initialization  
	 */
	private String initialActivation;
	
	/** 
	 * Constructor.
	 */
	public SituationTemplate(String sitTemplateName){
		// The operands, local keys and attribute mapping start empty and are never null. The
		// string fields start null, and operatorId and timePattern start at 0 until set.
		super();
		this.name = sitTemplateName;
		operands = new ArrayList();
		localKeys = new ArrayList();
		attributesMapping = new HashMap();
	}

	/**
	 * Returns the internal value.
	 * @return String
	 */
	public String getInternal() {
		return internal;
	}

	/**
	 * Returns the persistent value.
	 * @return String
	 */
	public String getPersistent() {
		return persistent;
	}

	/**
	 * Returns the operatorId.
	 * @return int
	 */
	public int getOperatorId() {
		return operatorId;
	}

	/**
	 * Returns the detectionMode.
	 * @return String
	 */
	public String getDetectionMode() {
		return detectionMode;
	}

	/**
	 * Returns the repeatMode.
	 * @return String
	 */
	public String getRepeatMode() {
		return repeatMode;
	}
	
	/**
	 * Sets the internal.
	 * @param internal The internal to set
	 */
	public void setInternal(String internal) {
		this.internal = internal;
	}

	/**
	 * Sets the persistent.
	 * @param persistent The persistent to set
	 */
	public void setPersistent(String persistent) {
		this.persistent = persistent;
	}

	/**
	 * Sets the operatorId.
	 * @param operatorId The operatorId to set
	 */
	public void setOperatorId(int operatorId) {
		// Stays 0 until set, so 0 cannot be told apart from an operator id that was never set.
		this.operatorId = operatorId;
	}

	/**
	 * Sets the detectionMode.
	 * @param detectionMode The detectionMode to set
	 */
	public void setDetectionMode(String detectionMode) {
		this.detectionMode = detectionMode;
	}

	/**
	 * Sets the repeatMode.
	 * @param repeatMode The repeatMode to set
	 */
	public void setRepeatMode(String repeatMode) {
		this.repeatMode = repeatMode;
	}

//	------------------ operands -----------------------
	/**
	 * Returns the operands list.
	 * @return ArrayList
	 */
	public ArrayList getOperands() {
		// Returns the live list. Objects added here bypass addOperand and are later cast by
		// getOperand.
		return operands;
	}
	
	/**
	 * Adds the specified operand to the operands list.
	 * @param operand the operand to add
	 */
	public void addOperand(SituationOperandTemplate operand){
		// List position is the index used by getOperand. The first operand added is index 0, and
		// duplicates are kept.
		operands.add(operand);
	}

//	------------------ localKeys -----------------------
	/**
	 * Returns the localKeys list.
	 * @return ArrayList
	 */
	public ArrayList getLocalKeys() {
		return localKeys;
	}
	
	/**
	 * Adds the specified key to the local keys list.
	 * @param keyName the key to add
	 */
	public void addLocalKey(String keyName){
		// Duplicate key names are kept in insertion order.
		localKeys.add(keyName);
	}
	
//	------------------ operands -----------------------
	/**
	 * Returns the amount of operands the situation template has.
	 * @return int
	 */
	public int getOperandsNum(){
		// Counts every entry, duplicates included. Valid getOperand indexes run from 0 to this
		// value minus 1.
		return operands.size();
	}

	/**
	 * Returns the operand in the specified place in the situation template's operands list.
	 * @throws IndexOutOfBoundsException
	 * @param index
	 * @return SituationOperandTemplate
	 */
	public SituationOperandTemplate getOperand(int index){
		// Throws ClassCastException if something other than a SituationOperandTemplate was put
		// into the list through getOperands.
		return (SituationOperandTemplate)operands.get(index);
	}

	/**
	 * Returns the quantity.
	 * @return String
	 */
	public String getQuantity() {
		return quantity;
	}
	
	/**
	 * Sets the quantity.
	 * @param quantity The quantity to set
	 */
	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	/**
	 * Returns the interval.
	 * @return String
	 */
	public String getInterval() {
		return interval;
	}
	
	/**
	 * Sets the interval.
	 * @param interval The interval to set
	 */
	public void setInterval(String interval) {
		this.interval = interval;
	}
	/**
	 * Returns the timePatternStr.
	 * @return String
	 */
	public String getTimePatternStr() {
		return timePatternStr;
	}
	/**
	 * Sets the timePatternStr.
	 * @param timePatternStr The timePatternStr to set
	 */
	public void setTimePatternStr(String timePatternStr) {
		// Only the string is stored. timePattern is not recalculated from it, so the two must be
		// set separately to stay consistent.
		this.timePatternStr = timePatternStr;
	}
		/**
	 * Returns the timePattern.
	 * @return long
	 */
	public long getTimePattern() {
		return timePattern;
	}
	/**
	 * Sets the timePattern.
	 * @param timePattern The timePattern to set
	 */
	public void setTimePattern(long timePattern) {
		// Does not update timePatternStr, so the two must be set separately to stay consistent.
		this.timePattern = timePattern;
	}

	/**
	 * Returns the correlate.
	 * @return String
	 */
	public String getCorrelate() {
		return correlate;
	}
	
	/**
	 * Sets the correlate.
	 * @param correlate The correlate to set
	 */
	public void setCorrelate(String correlate) {
		// Stored as given, with no check that it is "true" or "false".
		this.correlate = correlate;
	}
	
	/**
	 * Returns the intervalExpressionStr.
	 * @return String
	 */
	public String getIntervalExpressionStr() {
		return intervalExpressionStr;
	}
	
	/**
	 * Sets the intervalExpressionStr.
	 * @param intervalExpressionStr The intervalExpressionStr to set
	 */
	public void setIntervalExpressionStr(String intervalExpressionStr) {
		this.intervalExpressionStr = intervalExpressionStr;
	}

	/**
	 * Returns the whereConditionStr.
	 * @return String
	 */
	public String getWhereConditionStr() {
		return whereConditionStr;
	}
	
	/**
	 * Sets the whereConditionStr.
	 * @param whereConditionStr The whereConditionStr to set
	 */
	public void setWhereConditionStr(String whereConditionStr) {
		this.whereConditionStr = whereConditionStr;
	}

	/**
	 * Returns the certaintyThreshold.
	 * @return String
	 */
	public String  getCertaintyThreshold() {
		return certaintyThreshold;
	}
	
	/**
	 * Sets the certaintyThreshold.
	 * @param certaintyThreshold The certaintyThreshold to set
	 */
	public void setCertaintyThreshold(String certaintyThreshold) {
		this.certaintyThreshold = certaintyThreshold;
	}

	/**
	 * @return the boundaries
	 */
	public String getBoundaries() {
		return boundaries;
	}

	/**
	 * @return the resolution
	 */
	public String getResolution() {
		return resolution;
	}

	/**
	 * @return the statusFunction
	 */
	public String getStatusFunction() {
		return statusFunction;
	}

	/**
	 * @param boundaries the boundaries to set
	 */
	public void setBoundaries(String boundaries) {
		// Stored unparsed. The value and unit format given on the field is not checked here.
		this.boundaries = boundaries;
	}

	/**
	 * @param resolution the resolution to set
	 */
	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	/**
	 * @param statusFunction the statusFunction to set
	 */
	public void setStatusFunction(String statusFunction) {
		this.statusFunction = statusFunction;
	}

	/**
	 * @return the attributesMapping
	 */
	public HashMap getAttributesMapping() {
		return attributesMapping;
	}

	/**
	 * @param attributesMapping the attributesMapping to set
	 */
	public void setAttributesMapping(HashMap attributesMapping) {
		// The caller's map itself is kept, so later addAttributeMapping calls write into that map.
		this.attributesMapping = attributesMapping;
	}
	
	/**
	 * Adds the mapping of the specified situation attribute name and mapping expression to the attributesMapping list.
	 * @param attributeName 
	 * @param mappingExpr mapping from event to situation attribute expression 
	 */
	public void addAttributeMapping(String attributeName, String mappingExpr) {
		// A second mapping for the same attribute name replaces the earlier expression.
		attributesMapping.put(attributeName, mappingExpr);
	}

	public String getLifespanName() {
		return lifespanName;
	}

	public String getName() {
		return name;
	}

	/**
	 * @param string
	 */
	public void setLifespanName(String string) {
		lifespanName = string;
	}
	
	/**
	 * Returns situation template operand iterator
	 * @return Iterator 
	 */
	public Iterator getOperandIterator() {
		// A live list iterator, so removing through it removes the operand and shifts the indexes
		// used by getOperand.
		return operands.listIterator();
	}	

	/**
	 * Returns local key iterator
	 * @return Iterator 
	 */
	public Iterator getLocalKeysIterator() {
		// A live list iterator over the local keys, in insertion order.
		return localKeys.listIterator();
	}

	/**
	 * Returns whether the situation should be triggered at system init
	 * @return String 
	 */
	public String getInitialActivation() {
		return initialActivation;
	}

	/**
	 * Sets the situation initial activation property
	 * @param activate
	 */
	public void setInitialActivation(String activate) {
		initialActivation = activate;
	}
}
