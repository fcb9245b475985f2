/*
 * Describes one operand of a situation: the event it watches, a quantifier, and many optional
 * expressions such as threshold, satisfy, override, retain, weight, sum, min, max, average and
 * their partial forms. Most expressions come both compiled as an EepExpression and as the source
 * string, and has* methods tell whether one is present.
 */
package com.ibm.amit.metadata.situationManager;

import com.ibm.amit.api.EepExpression;

/**
 * Operand class definition.
 */
public interface IOperand {

    /**
     * Same values as the FIRST, LAST and EACH quantifiers of IAmitTerminator.
     */
    final static int FIRST = 1;	
    final static int LAST = 2;
    final static int EACH = 3;

    // These first 2 parameters are relevan for event only
    final static int ABSOLUTE = 1;
    final static int RELATIVE = 2;
    
    /**
     * The three groups here reuse the values 1 to 3, so a bare int is only meaningful together
     * with the getter that produced it.
     */
    final static int MILLISECONDS = 1;
    final static int OCCURRENCES = 2;

    public String getDesc();

    public IEvent getEvent();

    public int getQuantifier();

    public int getQuantifierType();

    public EepExpression getThreshold();

    public String getThresholdString();

    public EepExpression getSatisfy();
    
    public String getSatisfyString();

    public EepExpression getOverride();
    
    public String getOverrideString();

    public EepExpression getRetain();

    public String getRetainString();

    public int getSampleRate();

    public int getSampleMeasurementUnit();

    public EepExpression getWeightExpr();

    public String getWeightString();

    public EepExpression getSum();

    public String getSumString();

    public EepExpression getAddToSum();

    public String getAddToSumString();

    public EepExpression getMin();

    public String getMinString();
    
    /**
     * Returned as a plain double rather than as an expression.
     */
    public double getNecessity();

    public EepExpression getPartMin();
    
    public String getPartMinString();
    
    public EepExpression getMax();
    
    public String getMaxString();
    
    public EepExpression getPartMax();
    
    public String getPartMaxString();
    
    public EepExpression getAverage();
    
    public String getAverageString();
    
    public EepExpression getPartAvg();
    
    public String getPartAvgString();

    public boolean isCounted();
    
    public boolean hasThreshold();
    
    public boolean hasOverride();
    
    public boolean hasRetain();

    public boolean hasSatisfy();
    
    public boolean hasPartMin();
    
    public boolean hasPartMax();
    
    public boolean hasPartAvg();
    
    public boolean hasAddToSum();
}
