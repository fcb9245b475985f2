/*
 * Name/value string attribute with a key flag; unsetKey and isSetKey separate an explicitly set
 * flag from an absent one.
 */
package com.ibm.amit.api.output.sdo;

import org.eclipse.emf.ecore.EObject;

public interface PropertyType extends EObject {

    boolean isKey();
    void setKey(boolean value);
    void unsetKey();
    boolean isSetKey();
    String getName();
    void setName(String value);
    String getValue();
    void setValue(String value);

} //PropertyType
