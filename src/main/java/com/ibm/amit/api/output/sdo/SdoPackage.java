/*
 * Declares the package interface of an EMF model: its name, namespace URI and prefix, a singleton
 * instance, integer ids for each classifier, and accessors for the meta objects. SdoFactoryImpl
 * switches on these ids in create and createFromString, and the implementation classes reach their
 * EClass through eINSTANCE in eStaticClass.
 */
package com.ibm.amit.api.output.sdo;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * The <b>Package</b> for the model: the class ids and the meta objects the
 * model code uses. The full meta data is built in
 * {@link com.ibm.amit.api.output.sdo.impl.SdoPackageImpl}.
 */
public interface SdoPackage extends EPackage {

    String eNAME = "sdo";
    String eNS_URI = "http://www.ibm.com/amit/api/output/sdo";
    String eNS_PREFIX = "sdo";

    /**
     * The first read of this field initializes the interface and so runs SdoPackageImpl.init();
     * SituationTypeImpl and TerminatorTypeImpl both read it when asked for their EClass.
     */
    SdoPackage eINSTANCE = com.ibm.amit.api.output.sdo.impl.SdoPackageImpl.init();

    /**
     * Ids 0 to 11 are the classes that SdoFactoryImpl.create instantiates; ids 12 to 17 are data
     * types handled by createFromString, where each enum id and its matching Object id share one
     * branch.
     */
    int DOCUMENT_ROOT = 0;
    int EMPTY_ELEMENT_TYPE = 1;
    int EVENT_INSTANCE_TYPE = 2;
    int INITIATOR_TYPE = 3;
    int INSTANCE_TYPE = 4;
    int LIFESPAN_IDENTIFIER = 5;
    int LIFESPAN_TYPE = 6;
    int OUTPUT_TYPE = 7;
    int PROPERTY_TYPE = 8;
    int SITUATION_TYPE = 9;
    int TERMINATOR_TYPE = 10;
    int TIMER_ELEMENT_TYPE = 11;
    int DETECTION_MODE_TYPE = 12;
    int OPERATOR_ATTR = 13;
    int OPERATOR_BASIC_ATTR = 14;
    int DETECTION_MODE_TYPE_OBJECT = 15;
    int OPERATOR_ATTR_OBJECT = 16;
    int OPERATOR_BASIC_ATTR_OBJECT = 17;

    EClass getDocumentRoot();
    EReference getDocumentRoot_AbnormalTermination();
    EReference getDocumentRoot_AsCandidate();
    EReference getDocumentRoot_Attribute();
    EReference getDocumentRoot_EventInstance();
    EReference getDocumentRoot_ExpirationTime();
    EReference getDocumentRoot_InInitiator();
    EReference getDocumentRoot_Initiator();
    EReference getDocumentRoot_Instance();
    EReference getDocumentRoot_InTerminator();
    EReference getDocumentRoot_IsExpirationInterval();
    EReference getDocumentRoot_IsExpirationTime();
    EReference getDocumentRoot_Lifespan();
    EReference getDocumentRoot_NoTerminator();
    EReference getDocumentRoot_Output();
    EReference getDocumentRoot_Situation();
    EReference getDocumentRoot_Startup();
    EReference getDocumentRoot_TemporalSituation();
    EReference getDocumentRoot_Terminator();
    EReference getDocumentRoot_TimerElement();
    EClass getEmptyElementType();
    EClass getEventInstanceType();
    EClass getInitiatorType();
    EClass getInstanceType();
    EClass getLifespanIdentifier();
    EClass getLifespanType();
    EClass getOutputType();
    EClass getPropertyType();
    EClass getSituationType();
    EClass getTerminatorType();
    EClass getTimerElementType();

} //SdoPackage
