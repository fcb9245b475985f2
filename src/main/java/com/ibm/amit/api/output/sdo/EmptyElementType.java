/*
 * Marker model type with no features of its own beyond EObject.
 */
package com.ibm.amit.api.output.sdo;

import org.eclipse.emf.ecore.EObject;

public interface EmptyElementType extends EObject {


} //EmptyElementType
