/*
 * Model type for one reported instance: id, name, string detection time, an attribute list, and an
 * operator that can be explicitly unset.
 */
package com.ibm.amit.api.output.sdo;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface InstanceType extends EObject {

    EList getAttribute();
    String getDetectionTime();
    void setDetectionTime(String value);
    String getId();
    void setId(String value);
    String getName();
    void setName(String value);
    OperatorBasicAttr getOperator();
    void setOperator(OperatorBasicAttr value);
    void unsetOperator();
    boolean isSetOperator();

} //InstanceType
