/*
 * Reference to one lifespan, named by lifespan and situation strings, together with an instance
 * and a startup marker element.
 */
package com.ibm.amit.api.output.sdo;

import org.eclipse.emf.ecore.EObject;

public interface LifespanIdentifier extends EObject {

    InstanceType getInstance();
    void setInstance(InstanceType value);
    EmptyElementType getStartup();
    void setStartup(EmptyElementType value);
    String getLifespan();
    void setLifespan(String value);
    String getSituation();
    void setSituation(String value);

} //LifespanIdentifier
