/*
 * Top-level output container holding three lists: event instances, situations and timer elements.
 */
package com.ibm.amit.api.output.sdo;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface OutputType extends EObject {

    EList getEventInstance();
    EList getSituation();
    EList getTimerElement();

} //OutputType
