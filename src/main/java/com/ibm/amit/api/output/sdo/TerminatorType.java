/*
 * Declares a terminator holding four single references, three empty-element markers and one
 * instance, each with a getter and setter.
 */
package com.ibm.amit.api.output.sdo;

import org.eclipse.emf.ecore.EObject;

public interface TerminatorType extends EObject {

    EmptyElementType getNoTerminator();
    void setNoTerminator(EmptyElementType value);
    InstanceType getInstance();
    void setInstance(InstanceType value);
    EmptyElementType getExpirationTime();
    void setExpirationTime(EmptyElementType value);
    EmptyElementType getAbnormalTermination();
    void setAbnormalTermination(EmptyElementType value);

} //TerminatorType
