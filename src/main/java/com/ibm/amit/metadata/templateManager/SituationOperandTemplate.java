package com.ibm.amit.metadata.templateManager;

import java.io.Serializable;

/**
 * This containes all the attributes for the operands registered by the eec.
 */
public class SituationOperandTemplate  implements Serializable {
    public static final long serialVersionUID = 0L;
    
    /**
     * Every field is null until its setter is called. The has methods below treat only null as
     * absent.
     */
    private String name;

    private String alias;
    
    private String operandEventDesc;
    
    private String quantifier;
    
    private String quantifierType;

    private String thresholdString;

    private String satisfyString;

    private String overrideString;

    private String retainString;
    
    private String sampleMeasurementUnit;

    private String sampleRate;

    private String weightString;
    
    private String counted;
    
    /**
     * Expression for sum aggregation
     */
    private String sumString;

    /**
     * Expression for additional elements for the sum aggregation
     */
    private String addToSumString;

    /**
     * Expression for min aggregation
     */
    private String minString;
    
    /**
     * Expression for sub part of the aggrigation for the min calculation
     */
    private String partMinString;

    /**
     * Expression for max aggregation
     */
    private String maxString;
    
    /**
     * Expression for sub part of the aggrigation for the max calculation
     */
    private String partMaxString;

    /**
     * Expression for avg aggregation
     */
    private String averageString;
    
    /**
     * Expression for sub part of the aggrigation for the avg calculation
     */
    private String partAvgString;
    /**
     * is operand mandatory
     * possible values:
     * 0 - necessity not specified
     * 1 - mandatory
     * 2 - possible 
     */
    
    private String necessity;

    /**
     * Returns the alias.
     * @return String
     */
    public String getAlias() {
        return alias;
    }

    /**
     * Returns the threshold string.
     * @return String
     */
    public String getThresholdString() {
        return thresholdString;
    }
    
    /**
     * Returns the satisfy string.
     * @return String
     */
    public String getSatisfyString() {
        return satisfyString;
    }

    /**
     * Returns the override string.
     * @return String
     */
    public String getOverrideString() {
        return overrideString;
    }

    /**
     * Returns the retain string.
     * @return String
     */
    public String getRetainString() {
        return retainString;
    }

    /**
     * Returns the sample Measurement Unit.
     * @return String
     */
    public String getSampleMeasurementUnit() {
        return sampleMeasurementUnit;
    }


    /**
     * Returns the weightString.
     * @return String
     */
    public String getWeightString() {
        return weightString;
    }


	public String getSumString() {
		return sumString;
	}


	public String getAddToSumString() {
		return addToSumString;
	}


	public String getMinString() {
		return minString;
	}

	/**
	 * get operand necessity
	 * possible values:
	 * 0 - necessity not specified
	 * 1 - mandatory
	 * 2 - possible 
	 */
	public String getNecessity() {
		return necessity;
	}

	/**
	 * @return Returns the partMinString.
	 */
	public String getPartMinString() {
		return partMinString;
	}

	public String getMaxString() {
		return maxString;
	}

	public String getPartMaxString() {
		return partMaxString;
	}

	public String getAverageString() {
		return averageString;
	}

	public String getPartAvgString() {
		return partAvgString;
	}
	
	public boolean hasThreshold(){
		// Only null counts as missing, so an empty string still returns true. The other has
		// methods follow the same rule.
		return (thresholdString != null); 
	}

	public boolean hasOverride(){
		return (overrideString != null); 
	}

	public boolean hasRetain(){
		return (retainString != null); 
	}

	public boolean hasSatisfy(){
		return (satisfyString != null); 
	}

	public boolean hasPartMin(){
		return (partMinString != null); 
	}

	public boolean hasPartMax(){
		return (partMaxString != null); 
	}

	public boolean hasPartAvg(){
		return (partAvgString != null); 
	}
	
	public boolean hasAddToSum(){
		return (addToSumString != null); 
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	/**
	 * @param operand
	 */
	public void setThresholdString(String operand) {
		// Passing null clears the threshold, and hasThreshold then returns false.
		thresholdString = operand;
	}

	/**
	 * @param operand
	 */
	public void setSatisfyString(String operand) {
		satisfyString = operand;
	}

	/**
	 * @param operand
	 */
	public void setOverrideString(String operand) {
		// Passing null clears the override, and hasOverride then returns false.
		overrideString = operand;
	}

	/**
	 * @param string
	 */
	public void setRetainString(String string) {
		// Passing null clears the retain expression, and hasRetain then returns false.
		retainString = string;
	}

	/**
	 * @param unit
	 */
	public void setSampleMeasurementUnit(String unit) {
		sampleMeasurementUnit = unit;
	}

	/**
	 * @param string
	 */
	public void setWeightString(String string) {
		weightString = string;
	}

	/**
	 * @param string
	 */
	public void setSumString(String string) {
		sumString = string;
	}

	/**
	 * @param string
	 */
	public void setAddToSumString(String string) {
		// Passing null makes hasAddToSum return false.
		addToSumString = string;
	}

	/**
	 * @param string
	 */
	public void setMinString(String string) {
		minString = string;
	}

	/**
	 * @param string
	 */
	public void setPartMinString(String string) {
		partMinString = string;
	}

	/**
	 * @param string
	 */
	public void setMaxString(String string) {
		maxString = string;
	}

	/**
	 * @param string
	 */
	public void setPartMaxString(String string) {
		partMaxString = string;
	}

	/**
	 * @param string
	 */
	public void setAverageString(String string) {
		averageString = string;
	}

	/**
	 * @param string
	 */
	public void setPartAvgString(String string) {
		partAvgString = string;
	}

	public String getOperandEventDesc() {
		return operandEventDesc;
	}

	/**
	 * @param string
	 */
	public void setOperandEventDesc(String string) {
		operandEventDesc = string;
	}

	public String getQuantifier() {
		return quantifier;
	}

	/**
	 * @param string
	 */
	public void setQuantifier(String string) {
		quantifier = string;
	}

	public String getQuantifierType() {
		return quantifierType;
	}

	/**
	 * @param string
	 */
	public void setQuantifierType(String string) {
		quantifierType = string;
	}

	public String getCounted() {
		return counted;
	}

	/**
	 * @param string
	 */
	public void setCounted(String string) {
		counted = string;
	}

	/**
	 * @param string
	 */
	public void setNecessity(String string) {
		// Stored as given, with no check against the values 0, 1 and 2 listed on the field.
		necessity = string;
	}

	public String getSampleRate() {
		return sampleRate;
	}

	/**
	 * @param string
	 */
	public void setSampleRate(String string) {
		sampleRate = string;
	}

	/**
	 * Sets the name of the situation operand
	 */
	public void setName(String operandName) {
		// The name stays null until set. It has no effect on the has methods.
		name = operandName;
	}
	
	/**
	 * Returns the name of the situation operand
	 */
	public String getName() {
		return name;
	}

}
