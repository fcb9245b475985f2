/*
 * Named lifespan model type joining an initiator element and a terminator element, each
 * replaceable through its own setter.
 */
package com.ibm.amit.api.output.sdo;

import org.eclipse.emf.ecore.EObject;

public interface LifespanType extends EObject {

    InitiatorType getInitiator();
    void setInitiator(InitiatorType value);
    TerminatorType getTerminator();
    void setTerminator(TerminatorType value);
    String getName();
    void setName(String value);

} //LifespanType
