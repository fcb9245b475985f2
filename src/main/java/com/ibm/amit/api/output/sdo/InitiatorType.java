/*
 * Lifespan start element holding a startup marker and an instance, each set separately.
 */
package com.ibm.amit.api.output.sdo;

import org.eclipse.emf.ecore.EObject;

public interface InitiatorType extends EObject {

    EmptyElementType getStartup();
    void setStartup(EmptyElementType value);
    InstanceType getInstance();
    void setInstance(InstanceType value);

} //InitiatorType
