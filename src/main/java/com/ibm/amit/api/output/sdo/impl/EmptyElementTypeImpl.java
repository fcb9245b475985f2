/*
 * Model object with no features of its own; it only reports its metaclass from the package, so
 * reflective access can find its structure.
 */
package com.ibm.amit.api.output.sdo.impl;

import com.ibm.amit.api.output.sdo.EmptyElementType;
import com.ibm.amit.api.output.sdo.SdoPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class EmptyElementTypeImpl extends EObjectImpl implements EmptyElementType {

	protected EmptyElementTypeImpl() {
		super();
	}
	
	protected EClass eStaticClass() {
		return SdoPackage.eINSTANCE.getEmptyElementType();
	}
}
