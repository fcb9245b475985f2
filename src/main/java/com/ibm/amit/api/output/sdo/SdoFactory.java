/*
 * Factory for every model type in this package, with one create method each, reached through the
 * shared eINSTANCE. getSdoPackage returns the package metadata describing these types. eINSTANCE
 * is built once, as an SdoFactoryImpl, when the interface is first initialised.
 */
package com.ibm.amit.api.output.sdo;

import com.ibm.amit.api.output.sdo.impl.SdoFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

public interface SdoFactory extends EFactory {

	/**
	 * The singleton instance of the factory.
	 */
	SdoFactory eINSTANCE = new SdoFactoryImpl();

    DocumentRoot createDocumentRoot();
    EmptyElementType createEmptyElementType();
    EventInstanceType createEventInstanceType();
    InitiatorType createInitiatorType();
    InstanceType createInstanceType();
    LifespanIdentifier createLifespanIdentifier();
    LifespanType createLifespanType();
    OutputType createOutputType();
    PropertyType createPropertyType();
    SituationType createSituationType();
    TerminatorType createTerminatorType();
    TimerElementType createTimerElementType();
    SdoPackage getSdoPackage();
}
