/*
 * Declares a situation object with two child lists, a lifespan and several scalar values.
 * Detection mode, internal and operator also have unset and isSet methods, which report whether a
 * value was set explicitly rather than whether it differs from a default.
 */
package com.ibm.amit.api.output.sdo;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface SituationType extends EObject {

    EList getAttribute();
    LifespanType getLifespan();
    void setLifespan(LifespanType value);
    EList getInstance();
    DetectionModeType getDetectionMode();
    void setDetectionMode(DetectionModeType value);
    void unsetDetectionMode();
    boolean isSetDetectionMode();
    String getDetectionTime();
    void setDetectionTime(String value);
    String getGlobalKeyValue();
    void setGlobalKeyValue(String value);
    String getId();
    void setId(String value);
    boolean isInternal();
    void setInternal(boolean value);
    void unsetInternal();
    boolean isSetInternal();
    String getLocalKeyValue();
    void setLocalKeyValue(String value);
    String getName();
    void setName(String value);
    OperatorAttr getOperator();
    void setOperator(OperatorAttr value);
    void unsetOperator();
    boolean isSetOperator();

} //SituationType
