/*
 * Mutable serializable bean describing a reference to an event by name, with a condition kept both
 * as an EepExpression and as a String, plus a certainty and an int type. Setters assign without
 * checks, so the condition expression and its string can disagree unless the caller sets both.
 */
package com.ibm.amit.metadata.situationManager;

import com.ibm.amit.api.EepExpression;

import java.io.Serializable;

public class ReferenceEvent implements Serializable,IReferenceEvent
{
    public static final long serialVersionUID = 0L;

    private String refName;
    private EepExpression cond;
    private String conditionString;
    private double certainty;
    private int type;

    public String getName()
    {
        return this.refName;
    }
    /**
     * Defaults to 0.0 and is stored without a range check.
     */
    public double  getCertainty()
    {
        return this.certainty;
    }
    public EepExpression getCond()
    {
        return this.cond;
    }
    
    public String getCondStr()
    {
        return this.conditionString;
    }
    
    /**
     * Plain int that reads 0 until setType is called.
     */
    public int getType()
    {
        return this.type;
    }

    public void setName(String name)
    {
        this.refName=name;
    }

    public void setCond(EepExpression cond)
    {
        this.cond=cond;
    }

    public void setCondStr(String cond)
    {
        this.conditionString=cond;
    }
    
    public void setCertainty(double certainty)
    {
        this.certainty=certainty;
    }

    public void setType(int type)
    {
        this.type=type;
    }
}
