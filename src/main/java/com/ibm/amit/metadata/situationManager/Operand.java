/*
 * Holds the settings of one operand as a mutable bean: the event it refers to, quantifier and
 * sampling settings, and a set of expressions. Each expression is kept both as an EepExpression
 * and as a separate String. Setters only assign their field, so nothing here checks values or
 * keeps an expression in step with its string; a caller that changes one must set the other
 * itself. The has... methods are null tests on the expression field, and they exist only for
 * threshold, override, retain, satisfy, partMin, partMax, partAvg and addToSum.
 */
package com.ibm.amit.metadata.situationManager;

import com.ibm.amit.api.EepExpression;

import java.io.Serializable;

public final class Operand implements Serializable, IOperand
{
    /**
     * Declared explicitly so the serialization stream version does not depend on the
     * compiler-derived default; changing it makes previously serialized instances fail to
     * deserialize.
     */
    public static final long serialVersionUID = 0L;
    
    private String desc;
    /**
     * Typed as IEvent, but the only setter accepts Event, so getEvent returns whatever Event was
     * last set, or null before that.
     */
    private IEvent event;
    /**
     * quantifier and quantifierType are plain ints with no range check and read 0 until set.
     */
    private int quantifier;
    private int quantifierType;
    /**
     * Expression and source text are separate fields; hasThreshold looks only at the expression,
     * so an operand with only thresholdString set reports no threshold.
     */
    private EepExpression threshold;
    private String thresholdString;
    private EepExpression satisfy;
    private String satisfyString;
    /**
     * override, retain and satisfy follow the same pattern: their has... method is true exactly
     * when the expression field is non-null.
     */
    private EepExpression override;
    private String overrideString; 
    private EepExpression retain;
    private String retainString; 
    /**
     * Sampling unit and rate are stored as given; no conversion between them happens here.
     */
    private int sampleMeasurementUnit;
    private int sampleRate;
    /**
     * Read through getWeightExpr but written through setWeight, and no hasWeight test exists, so
     * callers must null-check getWeightExpr themselves.
     */
    private EepExpression weight;
    private String weightString; 
    /**
     * Defaults to false until setCounted is called.
     */
    private boolean counted;
    /**
     * sum, min, max and average have no has... method, unlike addToSum, partMin, partMax and
     * partAvg, so a null result from their getters must be handled by the caller.
     */
    private EepExpression sum;
    private String sumString; 
    private EepExpression addToSum; 
    private String addToSumString; 
    private EepExpression min;
    private String minString;
    private EepExpression partMin;
    private String partMinString; 
    private EepExpression max;
    private String maxString;
    private EepExpression partMax;
    private String partMaxString; 
    private EepExpression average; 
    private String averageString;
    private EepExpression partAvg;
    private String partAvgString; 
    /**
     * Defaults to 0.0 and is stored without any range check.
     */
    private double necessity;
    /**
     * Kept apart from desc; the two descriptions are set independently and neither is derived from
     * the other.
     */
    private String operandEventDesc; 

    

    public String getDesc()
    {
        return this.desc;
    }

    public IEvent getEvent()
    {
        return this.event;
    }

    public int getQuantifier()
    {
        return this.quantifier;
    }

    public int getQuantifierType()
    {
        return this.quantifierType;
    }

    public EepExpression getThreshold()
    {
        return this.threshold;
    }

    public String getThresholdString() 
    {
        return this.thresholdString;
    }
    
    
    public EepExpression getSatisfy()
    {
        return this.satisfy;
    }

    public String getSatisfyString() 
    {
        return this.satisfyString;
    }
    
    public EepExpression getOverride()
    {
        return this.override;
    }

    public String getOverrideString() 
    {
        return this.overrideString;
    }
    
    public EepExpression getRetain()
    {
        return this.retain;
    }

    public String getRetainString() 
    {
        return this.retainString;
    }

    public int getSampleRate()
    {
        return this.sampleRate;
    }

    public int getSampleMeasurementUnit()
    {
        return this.sampleMeasurementUnit;
    }

    public EepExpression getWeightExpr()
    {
        return this.weight;
    }

    public String getWeightString() 
    {
        return this.weightString;
    }
    
    public EepExpression getSum()
    {
        return this.sum;
    }

    public String getSumString() 
    {
        return this.sumString;
    }
    
    public EepExpression getAddToSum()
    {
        return this.addToSum;
    }

    public String getAddToSumString() 
    {
        return this.addToSumString;
    }
    
    public EepExpression getMin()
    {
        return this.min;
    }

    public String getMinString() 
    {
        return this.minString;
    }

    public double getNecessity()
    {
        return this.necessity;
    }

    public EepExpression getPartMin()
    {

        return this.partMin;
    }

    public String getPartMinString() 
    {

        return this.partMinString;
    }
    public EepExpression getMax()
    {
        return this.max;
    }
    public String getMaxString() 
    {
        return this.maxString;
    }
    public EepExpression getPartMax()
    {
        return this.partMax;
    }
    public String getPartMaxString() 
    {
        return this.partMaxString;
    }
    public EepExpression getAverage()
    {
        return this.average;
    }
    public String getAverageString() 
    {
        return this.averageString;
    }
    public EepExpression getPartAvg()
    {
        return this.partAvg;
    }
    public String getPartAvgString() 
    {
        return this.partAvgString;
    }
    public boolean isCounted()
    {
        return this.counted;
    }

    /**
     * Tests only the compiled expression; thresholdString is not consulted.
     */
    public boolean hasThreshold()
    {
        return this.threshold!=null;
    }
    public boolean hasOverride()
    {
        return this.override!=null;
    }
    public boolean hasRetain()
    {
        return this.retain!=null;
    }

    public boolean hasSatisfy()
    {
        return this.satisfy!=null;
    }

    /**
     * As with the other has... methods, only the EepExpression field is checked, never its String
     * partner.
     */
    public boolean hasPartMin()
    {
        return this.partMin!=null;
    }
    public boolean hasPartMax()
    {
        return this.partMax!=null;
    }
    public boolean hasPartAvg()
    {
        return this.partAvg!=null;
    }
    public boolean hasAddToSum()
    {
        return this.addToSum!=null;
    }
    

    public void setDesc(String desc)
    {
        this.desc=desc;
    }
    
    /**
     * The parameter is the Event type rather than IEvent, so an IEvent obtained elsewhere cannot
     * be passed here without being an Event.
     */
    public void setEvent(Event event)
    {
        this.event=event;
    }
    
    public void setQuantifier(int num)
    {
        this.quantifier=num;    
    }
    
    public void setQuantifierType(int type)
    {
        this.quantifierType=type;
    }
    
    /**
     * Setting the expression leaves thresholdString untouched; call setThresholdString too if the
     * text must match.
     */
    public void setThreshold(EepExpression th)
    {
        this.threshold=th;
    }

    public void setThresholdString(String str) {
        this.thresholdString = str;
    }
    
    public void setSatisfy(EepExpression satisfy)
    {
        this.satisfy=satisfy;
    }

    public void setSatisfyString(String satisfyString) {
        this.satisfyString = satisfyString;
    }
    
    public void setOverride(EepExpression override)
    {
        this.override=override;
    }
    

    public void setOverrideString(String overrideString) {
        this.overrideString = overrideString;
    }
    
    public void setRetain(EepExpression retain)
    {
        this.retain=retain;
    }

    public void setRetainString(String retainString) {
        this.retainString = retainString;
    }
    public void setSampleRate(int rate)
    {
        this.sampleRate=rate;
    }

    public void setSampleMeasurementUnit(int unit)
    {
        this.sampleMeasurementUnit=unit;
    }

    /**
     * Stored in the field returned by getWeightExpr.
     */
    public void setWeight(EepExpression weight)
    {
        this.weight=weight;
    }
    
    public void setWeightString(String weightString) {
        this.weightString = weightString;
    }
    
    public void setCounted(boolean counted)
    {
        this.counted=counted;
    }

    public void setSum(EepExpression sum)
    {
        this.sum=sum;
    }
    
    public void setSumString(String s) {
        this.sumString = s;
    }
    /**
     * Assigns addToSum only; the sum field set by setSum is a different field and is not affected.
     */
    public void setAddToSum(EepExpression sum)
    {
        this.addToSum=sum;
    }
    
    public void setAddToSumString(String s) {
        this.addToSumString = s;
    }

    public void setMin(EepExpression min)
    {
        this.min=min;
    }
    

    public void setMinString(String s)
    {
         this.minString=s;
    }

    /**
     * Any double is accepted, including negative values and NaN.
     */
    public void setNecessity(double necessity)
    {
        this.necessity=necessity;
    }


    public void setPartMin(EepExpression partMin)
    {
        this.partMin=partMin;
    }
    
    public void setPartMinString(String partMinStr)
    {
        this.partMinString=partMinStr;
    }
    public void setMax(EepExpression max) {
        this.max=max;
       }

    public void setMaxString(String maxStr) {
        this.maxString=maxStr;
       }
    
    public void setPartMax(EepExpression partMax) {
        this.partMax=partMax;
       }
    public void setPartMaxString(String partMaxStr) {
        this.partMaxString=partMaxStr;
       }
    public void setAverage(EepExpression average) {
        this.average=average;
       }
    public void setAverageString(String avgString) {
        this.averageString=avgString;
       }

    public void setPartAvg(EepExpression partAvg) {
        this.partAvg=partAvg;
       }
    public void setPartAvgString(String partAvgStr) {
        this.partAvgString=partAvgStr;
       }
     
    public String getOperandEventDesc() {
        return this.operandEventDesc;
    }

    /**
     * Changes only operandEventDesc; desc set by setDesc is unaffected.
     */
    public void setOperandEventDesc(String desc) {
        this.operandEventDesc = desc;
    }

}
