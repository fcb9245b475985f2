/*
 * Stand-in for com.ibm.eep.IOperatorLibraryProvider of the IBM EEP expression
 * library, which is not available; written from AMIT's callers.
 * A provider names the operand element classes (AbstractOperand subclasses)
 * it contributes; they are loaded through the provider's class loader.
 * Implementations need a public no-argument constructor (AMIT creates them
 * by class name).
 */
package com.ibm.eep;

public interface IOperatorLibraryProvider {

    /** fully qualified names of the element classes of this library */
    String[] getElementClassNames();
}
