/*
 * Declares a timer element holding three lifespan-identifier references and a time kept as a
 * String, each with a getter and setter.
 */
package com.ibm.amit.api.output.sdo;

import org.eclipse.emf.ecore.EObject;

public interface TimerElementType extends EObject {

    LifespanIdentifier getTemporalSituation();
    void setTemporalSituation(LifespanIdentifier value);
    LifespanIdentifier getIsExpirationInterval();
    void setIsExpirationInterval(LifespanIdentifier value);
    LifespanIdentifier getIsExpirationTime();
    void setIsExpirationTime(LifespanIdentifier value);
    String getTime();
    void setTime(String value);

} //TimerElementType
