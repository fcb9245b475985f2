/*
 * Stand-in for com.ibm.eep.operand.AbstractOperand of the IBM EEP expression
 * library, which is not available; written from AMIT's callers.
 * An operand element (registered with Eep.addElement) is created anew for each
 * variable whose type is the element's name; the expression feeds the
 * variable's value through setValue and reads value as getReturnType().
 */
package com.ibm.eep.operand;

import com.ibm.eep.exceptions.IncompatibleTypeException;

import java.io.Serializable;

public abstract class AbstractOperand implements Serializable {
    private static final long serialVersionUID = 0L;

    /** the current value; transient as it is runtime data */
    protected transient Object value;
    protected String variableName;

    public void setAsVariable(String variableName) throws IncompatibleTypeException {
        this.variableName = variableName;
    }

    protected void setValue(Object newValue) throws IncompatibleTypeException {
        value = newValue;
    }

    /** lets the expression (another package) call the protected setValue */
    public final void assignValue(Object newValue) throws IncompatibleTypeException {
        setValue(newValue);
    }

    public Object getValue() {
        return value;
    }

    public abstract String getName();

    public abstract String getReturnType();
}
