/*
 * Builds and holds the EMF metamodel for an XML output format: twelve classes, three enums and
 * three enum wrapper data types, each with its features, bounds, defaults and XML name mappings. A
 * caller gets the package through init(), which makes the object, brings up the XML type package
 * it depends on, then runs createPackageContents() to allocate every classifier and feature by
 * numeric id and initializePackageContents() to name, type and link them. The getters read the
 * fields filled by the first of those steps and pick features out by list position, so they work
 * only after init() and only while positions match creation order. Extended metadata annotations,
 * added last, tell EMF's XML handling which element or attribute name each class and feature maps
 * to.
 */
package com.ibm.amit.api.output.sdo.impl;

import com.ibm.amit.api.output.sdo.DetectionModeType;
import com.ibm.amit.api.output.sdo.DocumentRoot;
import com.ibm.amit.api.output.sdo.EmptyElementType;
import com.ibm.amit.api.output.sdo.EventInstanceType;
import com.ibm.amit.api.output.sdo.InitiatorType;
import com.ibm.amit.api.output.sdo.InstanceType;
import com.ibm.amit.api.output.sdo.LifespanIdentifier;
import com.ibm.amit.api.output.sdo.LifespanType;
import com.ibm.amit.api.output.sdo.OperatorAttr;
import com.ibm.amit.api.output.sdo.OperatorBasicAttr;
import com.ibm.amit.api.output.sdo.OutputType;
import com.ibm.amit.api.output.sdo.PropertyType;
import com.ibm.amit.api.output.sdo.SdoFactory;
import com.ibm.amit.api.output.sdo.SdoPackage;
import com.ibm.amit.api.output.sdo.SituationType;
import com.ibm.amit.api.output.sdo.TerminatorType;
import com.ibm.amit.api.output.sdo.TimerElementType;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;
import org.eclipse.emf.ecore.xml.type.impl.XMLTypePackageImpl;

/**
 * An implementation of the model <b>Package</b>.
 */
public class SdoPackageImpl extends EPackageImpl implements SdoPackage {
  /**
   * Filled by createPackageContents() as classifier 0 and null until then. Every DocumentRoot
   * feature getter dereferences it, so calling one before init() throws a NullPointerException.
   */
  private EClass documentRootEClass = null;

  /**
   * Classifier 1. It is created with no structural features, so only its class, name and
   * annotation are ever set.
   */
  private EClass emptyElementTypeEClass = null;

  /**
   * Classifier 2. Its own three references come after the five features it inherits once
   * initializePackageContents() makes InstanceType its supertype.
   */
  private EClass eventInstanceTypeEClass = null;

  private EClass initiatorTypeEClass = null;

  /**
   * Classifier 4. Its five features, one reference and then four attributes, are also the first
   * five features of every EventInstanceType.
   */
  private EClass instanceTypeEClass = null;

  private EClass lifespanIdentifierEClass = null;

  private EClass lifespanTypeEClass = null;

  private EClass outputTypeEClass = null;

  private EClass propertyTypeEClass = null;

  /**
   * Classifier 9, the class with the most local features: three references and then eight
   * attributes, at indexes 0 to 10 both when created and when looked up.
   */
  private EClass situationTypeEClass = null;

  private EClass terminatorTypeEClass = null;

  private EClass timerElementTypeEClass = null;

  /**
   * Enum classifiers take ids 12 to 14, directly after the twelve classes. Their literals are
   * added only in initializePackageContents().
   */
  private EEnum detectionModeTypeEEnum = null;

  private EEnum operatorAttrEEnum = null;

  private EEnum operatorBasicAttrEEnum = null;

  /**
   * Data type 15 is the object form of the detection mode enum. initializePackageContents() binds
   * it to the same DetectionModeType Java class as the enum.
   */
  private EDataType detectionModeTypeObjectEDataType = null;

  private EDataType operatorAttrObjectEDataType = null;

  private EDataType operatorBasicAttrObjectEDataType = null;

  /**
   * Private; the package is obtained through {@link #init()}.
   */
  private SdoPackageImpl() {
    // Hands the namespace URI and the generated factory to EPackageImpl. init() looks the package
    // up in the global registry under this same URI, and initializePackageContents() sets it
    // again, so all these strings must stay identical.
    super("http://www.ibm.com/amit/api/output/sdo", SdoFactory.eINSTANCE);
  }

  /**
   * Class-wide flag shared by every caller of init(). Nothing resets it, so init() builds the
   * metamodel at most once per loaded class.
   */
  private static boolean isInited = false;

  /**
   * Creates and initializes the <b>Package</b> for this model, and for the packages it depends on.
   * @see #createPackageContents()
   * @see #initializePackageContents()
   */
  public static SdoPackage init() {
    // On any call after the first nothing is built; the result comes straight from the global
    // package registry under the namespace URI, so it is whatever that registry holds at the time.
    if (isInited) return (SdoPackage)EPackage.Registry.INSTANCE.get("http://www.ibm.com/amit/api/output/sdo");

    // Obtain or create package
    SdoPackageImpl theSdoPackage = (SdoPackageImpl)(EPackage.Registry.INSTANCE.get("http://www.ibm.com/amit/api/output/sdo") instanceof SdoPackageImpl ? EPackage.Registry.INSTANCE.get("http://www.ibm.com/amit/api/output/sdo") : new SdoPackageImpl());

    // Raised before the dependency is initialized and the contents are built, so if that work
    // re-enters init() the nested call takes the early return instead of starting a second build.
    isInited = true;

    // Initialize simple dependencies
    XMLTypePackageImpl.init();

    // Create package meta-data objects
    theSdoPackage.createPackageContents();

    // Initialize created meta-data
    theSdoPackage.initializePackageContents();

    // Reached only after both build steps have run, so the caller gets a package whose classifier
    // fields are set and whose features have names, types and bounds.
    return theSdoPackage;
  }

  /**
   * Class getters like this one just return the field; each gives null until
   * createPackageContents() has run.
   */
  public EClass getDocumentRoot() {
    return documentRootEClass;
  }

  /**
   * Feature getters fetch by position in the class's own feature list, which follows the order of
   * the create calls. Index 0 is the class's only attribute and is cast to EAttribute, while 1 to
   * 21 are cast to EReference; reordering the create calls would return the wrong feature or throw
   * a ClassCastException here.
   */
  public EAttribute getDocumentRoot_Mixed() {
    return (EAttribute)documentRootEClass.getEStructuralFeatures().get(0);
  }

  /**
   * Position 1, like position 2, holds string-to-string map entries; their annotations map them to
   * the namespace prefix and schema location attributes.
   */
  public EReference getDocumentRoot_XMLNSPrefixMap() {
    return (EReference)documentRootEClass.getEStructuralFeatures().get(1);
  }

  public EReference getDocumentRoot_XSISchemaLocation() {
    return (EReference)documentRootEClass.getEStructuralFeatures().get(2);
  }

  /**
   * Positions 3 through 21 are the named element references, created in case-insensitive
   * alphabetical order of their names, each typed by the class whose content it carries.
   */
  public EReference getDocumentRoot_AbnormalTermination() {
    return (EReference)documentRootEClass.getEStructuralFeatures().get(3);
  }

  public EReference getDocumentRoot_AsCandidate() {
    return (EReference)documentRootEClass.getEStructuralFeatures().get(4);
  }

  public EReference getDocumentRoot_Attribute() {
    return (EReference)documentRootEClass.getEStructuralFeatures().get(5);
  }

  public EReference getDocumentRoot_EventInstance() {
    return (EReference)documentRootEClass.getEStructuralFeatures().get(6);
  }

  public EReference getDocumentRoot_ExpirationTime() {
    return (EReference)documentRootEClass.getEStructuralFeatures().get(7);
  }

  public EReference getDocumentRoot_InInitiator() {
    return (EReference)documentRootEClass.getEStructuralFeatures().get(8);
  }

  public EReference getDocumentRoot_Initiator() {
    return (EReference)documentRootEClass.getEStructuralFeatures().get(9);
  }

  public EReference getDocumentRoot_Instance() {
    return (EReference)documentRootEClass.getEStructuralFeatures().get(10);
  }

  public EReference getDocumentRoot_InTerminator() {
    return (EReference)documentRootEClass.getEStructuralFeatures().get(11);
  }

  public EReference getDocumentRoot_IsExpirationInterval() {
    return (EReference)documentRootEClass.getEStructuralFeatures().get(12);
  }

  public EReference getDocumentRoot_IsExpirationTime() {
    return (EReference)documentRootEClass.getEStructuralFeatures().get(13);
  }

  public EReference getDocumentRoot_Lifespan() {
    return (EReference)documentRootEClass.getEStructuralFeatures().get(14);
  }

  public EReference getDocumentRoot_NoTerminator() {
    return (EReference)documentRootEClass.getEStructuralFeatures().get(15);
  }

  public EReference getDocumentRoot_Output() {
    return (EReference)documentRootEClass.getEStructuralFeatures().get(16);
  }

  public EReference getDocumentRoot_Situation() {
    return (EReference)documentRootEClass.getEStructuralFeatures().get(17);
  }

  public EReference getDocumentRoot_Startup() {
    return (EReference)documentRootEClass.getEStructuralFeatures().get(18);
  }

  public EReference getDocumentRoot_TemporalSituation() {
    return (EReference)documentRootEClass.getEStructuralFeatures().get(19);
  }

  public EReference getDocumentRoot_Terminator() {
    return (EReference)documentRootEClass.getEStructuralFeatures().get(20);
  }

  public EReference getDocumentRoot_TimerElement() {
    return (EReference)documentRootEClass.getEStructuralFeatures().get(21);
  }

  /**
   * No feature getters follow for this class, because it is created without features.
   */
  public EClass getEmptyElementType() {
    return emptyElementTypeEClass;
  }

  /**
   * The getters below start at index 0 although the create calls used ids 5 to 7, because
   * getEStructuralFeatures() lists only the class's own features. For example,
   * getEventInstanceType_AsCandidate() reads local index 1, which is feature id 6 once the five
   * inherited InstanceType features are counted first.
   */
  public EClass getEventInstanceType() {
    return eventInstanceTypeEClass;
  }

  public EReference getEventInstanceType_InTerminator() {
    return (EReference)eventInstanceTypeEClass.getEStructuralFeatures().get(0);
  }

  public EReference getEventInstanceType_AsCandidate() {
    return (EReference)eventInstanceTypeEClass.getEStructuralFeatures().get(1);
  }

  public EReference getEventInstanceType_InInitiator() {
    return (EReference)eventInstanceTypeEClass.getEStructuralFeatures().get(2);
  }

  public EClass getInitiatorType() {
    return initiatorTypeEClass;
  }

  /**
   * Both InitiatorType features are optional single containments, at indexes 0 and 1 in creation
   * order.
   */
  public EReference getInitiatorType_Startup() {
    return (EReference)initiatorTypeEClass.getEStructuralFeatures().get(0);
  }

  public EReference getInitiatorType_Instance() {
    return (EReference)initiatorTypeEClass.getEStructuralFeatures().get(1);
  }

  public EClass getInstanceType() {
    return instanceTypeEClass;
  }

  /**
   * The only reference of InstanceType. initializePackageContents() gives it a lower bound of 1,
   * so a valid instance holds at least one attribute entry.
   */
  public EReference getInstanceType_Attribute() {
    return (EReference)instanceTypeEClass.getEStructuralFeatures().get(0);
  }

  public EAttribute getInstanceType_DetectionTime() {
    return (EAttribute)instanceTypeEClass.getEStructuralFeatures().get(1);
  }

  public EAttribute getInstanceType_Id() {
    return (EAttribute)instanceTypeEClass.getEStructuralFeatures().get(2);
  }

  public EAttribute getInstanceType_Name() {
    return (EAttribute)instanceTypeEClass.getEStructuralFeatures().get(3);
  }

  /**
   * Typed by the OperatorBasicAttr enum, not OperatorAttr, because OperatorBasicAttr has the basic
   * event literal that serves as this attribute's default.
   */
  public EAttribute getInstanceType_Operator() {
    return (EAttribute)instanceTypeEClass.getEStructuralFeatures().get(4);
  }

  public EClass getLifespanIdentifier() {
    return lifespanIdentifierEClass;
  }

  public EReference getLifespanIdentifier_Instance() {
    return (EReference)lifespanIdentifierEClass.getEStructuralFeatures().get(0);
  }

  public EReference getLifespanIdentifier_Startup() {
    return (EReference)lifespanIdentifierEClass.getEStructuralFeatures().get(1);
  }

  /**
   * Indexes 2 and 3 are required attributes holding plain strings; unlike the two references
   * before them, they are not links to model objects.
   */
  public EAttribute getLifespanIdentifier_Lifespan() {
    return (EAttribute)lifespanIdentifierEClass.getEStructuralFeatures().get(2);
  }

  public EAttribute getLifespanIdentifier_Situation() {
    return (EAttribute)lifespanIdentifierEClass.getEStructuralFeatures().get(3);
  }

  public EClass getLifespanType() {
    return lifespanTypeEClass;
  }

  /**
   * Initiator and terminator each have bounds 1 to 1, so a lifespan needs exactly one of each to
   * be valid.
   */
  public EReference getLifespanType_Initiator() {
    return (EReference)lifespanTypeEClass.getEStructuralFeatures().get(0);
  }

  public EReference getLifespanType_Terminator() {
    return (EReference)lifespanTypeEClass.getEStructuralFeatures().get(1);
  }

  public EAttribute getLifespanType_Name() {
    return (EAttribute)lifespanTypeEClass.getEStructuralFeatures().get(2);
  }

  public EClass getOutputType() {
    return outputTypeEClass;
  }

  /**
   * All three OutputType references are unbounded containments, so one output collects any number
   * of event instances, situations and timer elements.
   */
  public EReference getOutputType_EventInstance() {
    return (EReference)outputTypeEClass.getEStructuralFeatures().get(0);
  }

  public EReference getOutputType_Situation() {
    return (EReference)outputTypeEClass.getEStructuralFeatures().get(1);
  }

  public EReference getOutputType_TimerElement() {
    return (EReference)outputTypeEClass.getEStructuralFeatures().get(2);
  }

  public EClass getPropertyType() {
    return propertyTypeEClass;
  }

  /**
   * A boolean attribute whose default is false and which is unsettable, so an absent value can be
   * told apart from an explicit false.
   */
  public EAttribute getPropertyType_Key() {
    return (EAttribute)propertyTypeEClass.getEStructuralFeatures().get(0);
  }

  public EAttribute getPropertyType_Name() {
    return (EAttribute)propertyTypeEClass.getEStructuralFeatures().get(1);
  }

  public EAttribute getPropertyType_Value() {
    return (EAttribute)propertyTypeEClass.getEStructuralFeatures().get(2);
  }

  public EClass getSituationType() {
    return situationTypeEClass;
  }

  public EReference getSituationType_Attribute() {
    return (EReference)situationTypeEClass.getEStructuralFeatures().get(0);
  }

  public EReference getSituationType_Lifespan() {
    return (EReference)situationTypeEClass.getEStructuralFeatures().get(1);
  }

  public EReference getSituationType_Instance() {
    return (EReference)situationTypeEClass.getEStructuralFeatures().get(2);
  }

  /**
   * An enum attribute that is required and defaults to the deferred literal.
   */
  public EAttribute getSituationType_DetectionMode() {
    return (EAttribute)situationTypeEClass.getEStructuralFeatures().get(3);
  }

  public EAttribute getSituationType_DetectionTime() {
    return (EAttribute)situationTypeEClass.getEStructuralFeatures().get(4);
  }

  public EAttribute getSituationType_GlobalKeyValue() {
    return (EAttribute)situationTypeEClass.getEStructuralFeatures().get(5);
  }

  public EAttribute getSituationType_Id() {
    return (EAttribute)situationTypeEClass.getEStructuralFeatures().get(6);
  }

  /**
   * The boolean flag at index 7, optional and defaulting to false, unlike the required string
   * attributes around it.
   */
  public EAttribute getSituationType_Internal() {
    return (EAttribute)situationTypeEClass.getEStructuralFeatures().get(7);
  }

  public EAttribute getSituationType_LocalKeyValue() {
    return (EAttribute)situationTypeEClass.getEStructuralFeatures().get(8);
  }

  public EAttribute getSituationType_Name() {
    return (EAttribute)situationTypeEClass.getEStructuralFeatures().get(9);
  }

  public EAttribute getSituationType_Operator() {
    return (EAttribute)situationTypeEClass.getEStructuralFeatures().get(10);
  }

  public EClass getTerminatorType() {
    return terminatorTypeEClass;
  }

  /**
   * Four optional single references; three take EmptyElementType and only the instance reference
   * at index 1 carries content.
   */
  public EReference getTerminatorType_NoTerminator() {
    return (EReference)terminatorTypeEClass.getEStructuralFeatures().get(0);
  }

  public EReference getTerminatorType_Instance() {
    return (EReference)terminatorTypeEClass.getEStructuralFeatures().get(1);
  }

  public EReference getTerminatorType_ExpirationTime() {
    return (EReference)terminatorTypeEClass.getEStructuralFeatures().get(2);
  }

  public EReference getTerminatorType_AbnormalTermination() {
    return (EReference)terminatorTypeEClass.getEStructuralFeatures().get(3);
  }

  public EClass getTimerElementType() {
    return timerElementTypeEClass;
  }

  public EReference getTimerElementType_TemporalSituation() {
    return (EReference)timerElementTypeEClass.getEStructuralFeatures().get(0);
  }

  public EReference getTimerElementType_IsExpirationInterval() {
    return (EReference)timerElementTypeEClass.getEStructuralFeatures().get(1);
  }

  public EReference getTimerElementType_IsExpirationTime() {
    return (EReference)timerElementTypeEClass.getEStructuralFeatures().get(2);
  }

  /**
   * The one attribute of TimerElementType, at index 3 after its three references, and a required
   * string.
   */
  public EAttribute getTimerElementType_Time() {
    return (EAttribute)timerElementTypeEClass.getEStructuralFeatures().get(3);
  }

  /**
   * Enum getters return the EEnum whose literals are filled in initializePackageContents().
   */
  public EEnum getDetectionModeType() {
    return detectionModeTypeEEnum;
  }

  public EEnum getOperatorAttr() {
    return operatorAttrEEnum;
  }

  public EEnum getOperatorBasicAttr() {
    return operatorBasicAttrEEnum;
  }

  /**
   * These data types are the object forms of the three enums, each bound to the same Java class as
   * its enum.
   */
  public EDataType getDetectionModeTypeObject() {
    return detectionModeTypeObjectEDataType;
  }

  public EDataType getOperatorAttrObject() {
    return operatorAttrObjectEDataType;
  }

  public EDataType getOperatorBasicAttrObject() {
    return operatorBasicAttrObjectEDataType;
  }

  /**
   * Returns the factory handed to the superclass constructor, cast to the model's own factory
   * interface.
   */
  public SdoFactory getSdoFactory() {
    return (SdoFactory)getEFactoryInstance();
  }

  /**
   * Guards createPackageContents() so that only its first invocation has any effect.
   */
  private boolean isCreated = false;

  /**
   * Allocates every classifier and feature with EMF's numeric-id helpers but gives them no names,
   * types or bounds, so initializePackageContents() must follow before the model is used. The
   * isCreated guard makes repeat calls return at once, so the objects the fields refer to are
   * never replaced.
   */
  public void createPackageContents() {
    if (isCreated) return;
    isCreated = true;

    // Create classes and their features
    documentRootEClass = createEClass(0);
    // Feature ids are positions in the class's full feature list. DocumentRoot has no supertype,
    // so ids and local indexes agree: 0 for the mixed attribute, 1 to 21 for the references.
    createEAttribute(documentRootEClass, 0);
    createEReference(documentRootEClass, 1);
    createEReference(documentRootEClass, 2);
    createEReference(documentRootEClass, 3);
    createEReference(documentRootEClass, 4);
    createEReference(documentRootEClass, 5);
    createEReference(documentRootEClass, 6);
    createEReference(documentRootEClass, 7);
    createEReference(documentRootEClass, 8);
    createEReference(documentRootEClass, 9);
    createEReference(documentRootEClass, 10);
    createEReference(documentRootEClass, 11);
    createEReference(documentRootEClass, 12);
    createEReference(documentRootEClass, 13);
    createEReference(documentRootEClass, 14);
    createEReference(documentRootEClass, 15);
    createEReference(documentRootEClass, 16);
    createEReference(documentRootEClass, 17);
    createEReference(documentRootEClass, 18);
    createEReference(documentRootEClass, 19);
    createEReference(documentRootEClass, 20);
    createEReference(documentRootEClass, 21);

    // Created with no features at all, so its instances hold no values.
    emptyElementTypeEClass = createEClass(1);

    // feature ids continue after the five features inherited from InstanceType
    eventInstanceTypeEClass = createEClass(2);
    // InstanceType is created only after this class, yet these ids already count its five
    // features, because the supertype link added later places them first in the full feature list.
    createEReference(eventInstanceTypeEClass, 5);
    createEReference(eventInstanceTypeEClass, 6);
    createEReference(eventInstanceTypeEClass, 7);

    // Both InitiatorType features are references and take ids 0 and 1.
    initiatorTypeEClass = createEClass(3);
    createEReference(initiatorTypeEClass, 0);
    createEReference(initiatorTypeEClass, 1);

    // Created after its subclass; that order is harmless, because inheritance is set only in
    // initializePackageContents(), and its classifier id 4 is given explicitly.
    instanceTypeEClass = createEClass(4);
    createEReference(instanceTypeEClass, 0);
    createEAttribute(instanceTypeEClass, 1);
    createEAttribute(instanceTypeEClass, 2);
    createEAttribute(instanceTypeEClass, 3);
    createEAttribute(instanceTypeEClass, 4);

    lifespanIdentifierEClass = createEClass(5);
    createEReference(lifespanIdentifierEClass, 0);
    createEReference(lifespanIdentifierEClass, 1);
    createEAttribute(lifespanIdentifierEClass, 2);
    createEAttribute(lifespanIdentifierEClass, 3);

    lifespanTypeEClass = createEClass(6);
    createEReference(lifespanTypeEClass, 0);
    createEReference(lifespanTypeEClass, 1);
    createEAttribute(lifespanTypeEClass, 2);

    outputTypeEClass = createEClass(7);
    createEReference(outputTypeEClass, 0);
    createEReference(outputTypeEClass, 1);
    createEReference(outputTypeEClass, 2);

    propertyTypeEClass = createEClass(8);
    createEAttribute(propertyTypeEClass, 0);
    createEAttribute(propertyTypeEClass, 1);
    createEAttribute(propertyTypeEClass, 2);

    // Ids 0 to 2 are references and 3 to 10 attributes, the same order the getters use for their
    // casts.
    situationTypeEClass = createEClass(9);
    createEReference(situationTypeEClass, 0);
    createEReference(situationTypeEClass, 1);
    createEReference(situationTypeEClass, 2);
    createEAttribute(situationTypeEClass, 3);
    createEAttribute(situationTypeEClass, 4);
    createEAttribute(situationTypeEClass, 5);
    createEAttribute(situationTypeEClass, 6);
    createEAttribute(situationTypeEClass, 7);
    createEAttribute(situationTypeEClass, 8);
    createEAttribute(situationTypeEClass, 9);
    createEAttribute(situationTypeEClass, 10);

    terminatorTypeEClass = createEClass(10);
    createEReference(terminatorTypeEClass, 0);
    createEReference(terminatorTypeEClass, 1);
    createEReference(terminatorTypeEClass, 2);
    createEReference(terminatorTypeEClass, 3);

    // Three reference ids followed by one attribute id, matching the getters' casts.
    timerElementTypeEClass = createEClass(11);
    createEReference(timerElementTypeEClass, 0);
    createEReference(timerElementTypeEClass, 1);
    createEReference(timerElementTypeEClass, 2);
    createEAttribute(timerElementTypeEClass, 3);

    // Create enums
    detectionModeTypeEEnum = createEEnum(12);
    // Enum ids keep counting after detection mode's 12, and the data types that follow take 15 to
    // 17.
    operatorAttrEEnum = createEEnum(13);
    operatorBasicAttrEEnum = createEEnum(14);

    // Create data types
    detectionModeTypeObjectEDataType = createEDataType(15);
    // Each data type here is the object form of one enum and is bound to that enum's Java class
    // later.
    operatorAttrObjectEDataType = createEDataType(16);
    operatorBasicAttrObjectEDataType = createEDataType(17);
  }

  private boolean isInitialized = false;

  /**
   * Complete the initialization of the package and its meta-model.  This
   * method is guarded to have no effect on any invocation but its first.
   */
  public void initializePackageContents() {
    // Like isCreated, this guard lets only the first call run, so literals and annotations are
    // never added twice.
    if (isInitialized) return;
    isInitialized = true;

    // Initialize package
    setName("sdo");
    // Name and namespace prefix are both sdo, so that prefix is used for the namespace in XML.
    setNsPrefix("sdo");
    // Must equal the URI given to the constructor and used by init() for its registry lookup.
    setNsURI("http://www.ibm.com/amit/api/output/sdo");

    // Obtain other dependent packages
    XMLTypePackageImpl theXMLTypePackage = (XMLTypePackageImpl)EPackage.Registry.INSTANCE.getEPackage("http://www.eclipse.org/emf/2003/XMLType");

    // Add supertypes to classes
    eventInstanceTypeEClass.getESuperTypes().add(this.getInstanceType());

    // Initialize classes and features; add operations and parameters
    initEClass(documentRootEClass, DocumentRoot.class, "DocumentRoot", false, false, true);
    // Attribute arguments run: type, name, default, lower and upper bound, container class, then
    // flags for transient, volatile, changeable, unsettable, ID, unique, derived and ordered. An
    // upper bound of -1 is unbounded, so the mixed feature map holds any number of entries, and it
    // alone among the document root features is not derived.
    initEAttribute(getDocumentRoot_Mixed(), ecorePackage.getEFeatureMapEntry(), "mixed", null, 0, -1, null, false, false, true, false, false, false, false, true);
    // A transient, unbounded containment of string-to-string map entries; transient means EMF does
    // not write it as ordinary feature content.
    initEReference(getDocumentRoot_XMLNSPrefixMap(), ecorePackage.getEStringToStringMapEntry(), null, "xMLNSPrefixMap", null, 0, -1, null, true, false, true, true, false, false, false, false, true);
    initEReference(getDocumentRoot_XSISchemaLocation(), ecorePackage.getEStringToStringMapEntry(), null, "xSISchemaLocation", null, 0, -1, null, true, false, true, true, false, false, false, false, true);
    // Reference arguments run: type, opposite (none), name, default, bounds, container class, then
    // transient, volatile, changeable, containment, resolve proxies, unsettable, unique, derived
    // and ordered. Each document root element is a transient, volatile, derived containment whose
    // upper bound -2 is EMF's unspecified multiplicity; volatile means EMF keeps no field for it.
    initEReference(getDocumentRoot_AbnormalTermination(), this.getEmptyElementType(), null, "abnormalTermination", null, 0, -2, null, true, true, true, true, false, false, true, true, true);
    initEReference(getDocumentRoot_AsCandidate(), this.getLifespanIdentifier(), null, "asCandidate", null, 0, -2, null, true, true, true, true, false, false, true, true, true);
    initEReference(getDocumentRoot_Attribute(), this.getPropertyType(), null, "attribute", null, 0, -2, null, true, true, true, true, false, false, true, true, true);
    initEReference(getDocumentRoot_EventInstance(), this.getEventInstanceType(), null, "eventInstance", null, 0, -2, null, true, true, true, true, false, false, true, true, true);
    initEReference(getDocumentRoot_ExpirationTime(), this.getEmptyElementType(), null, "expirationTime", null, 0, -2, null, true, true, true, true, false, false, true, true, true);
    initEReference(getDocumentRoot_InInitiator(), this.getLifespanIdentifier(), null, "inInitiator", null, 0, -2, null, true, true, true, true, false, false, true, true, true);
    initEReference(getDocumentRoot_Initiator(), this.getInitiatorType(), null, "initiator", null, 0, -2, null, true, true, true, true, false, false, true, true, true);
    initEReference(getDocumentRoot_Instance(), this.getInstanceType(), null, "instance", null, 0, -2, null, true, true, true, true, false, false, true, true, true);
    initEReference(getDocumentRoot_InTerminator(), this.getLifespanIdentifier(), null, "inTerminator", null, 0, -2, null, true, true, true, true, false, false, true, true, true);
    initEReference(getDocumentRoot_IsExpirationInterval(), this.getLifespanIdentifier(), null, "isExpirationInterval", null, 0, -2, null, true, true, true, true, false, false, true, true, true);
    initEReference(getDocumentRoot_IsExpirationTime(), this.getLifespanIdentifier(), null, "isExpirationTime", null, 0, -2, null, true, true, true, true, false, false, true, true, true);
    initEReference(getDocumentRoot_Lifespan(), this.getLifespanType(), null, "lifespan", null, 0, -2, null, true, true, true, true, false, false, true, true, true);
    initEReference(getDocumentRoot_NoTerminator(), this.getEmptyElementType(), null, "noTerminator", null, 0, -2, null, true, true, true, true, false, false, true, true, true);
    initEReference(getDocumentRoot_Output(), this.getOutputType(), null, "output", null, 0, -2, null, true, true, true, true, false, false, true, true, true);
    initEReference(getDocumentRoot_Situation(), this.getSituationType(), null, "situation", null, 0, -2, null, true, true, true, true, false, false, true, true, true);
    initEReference(getDocumentRoot_Startup(), this.getEmptyElementType(), null, "startup", null, 0, -2, null, true, true, true, true, false, false, true, true, true);
    initEReference(getDocumentRoot_TemporalSituation(), this.getLifespanIdentifier(), null, "temporalSituation", null, 0, -2, null, true, true, true, true, false, false, true, true, true);
    initEReference(getDocumentRoot_Terminator(), this.getTerminatorType(), null, "terminator", null, 0, -2, null, true, true, true, true, false, false, true, true, true);
    initEReference(getDocumentRoot_TimerElement(), this.getTimerElementType(), null, "timerElement", null, 0, -2, null, true, true, true, true, false, false, true, true, true);

    // Concrete, not an interface, and given no features, matching its empty creation.
    initEClass(emptyElementTypeEClass, EmptyElementType.class, "EmptyElementType", false, false, true);

    initEClass(eventInstanceTypeEClass, EventInstanceType.class, "EventInstanceType", false, false, true);
    // Unlike the document root references, these name EventInstanceType as container class and are
    // plain stored containments: not transient, not volatile, not derived, without proxy
    // resolution.
    initEReference(getEventInstanceType_InTerminator(), this.getLifespanIdentifier(), null, "inTerminator", null, 0, -1, EventInstanceType.class, false, false, true, true, false, false, true, false, true);
    initEReference(getEventInstanceType_AsCandidate(), this.getLifespanIdentifier(), null, "asCandidate", null, 0, -1, EventInstanceType.class, false, false, true, true, false, false, true, false, true);
    initEReference(getEventInstanceType_InInitiator(), this.getLifespanIdentifier(), null, "inInitiator", null, 0, -1, EventInstanceType.class, false, false, true, true, false, false, true, false, true);

    initEClass(initiatorTypeEClass, InitiatorType.class, "InitiatorType", false, false, true);
    // Both startup and instance have bounds 0 to 1, so an initiator holds at most one of each.
    initEReference(getInitiatorType_Startup(), this.getEmptyElementType(), null, "startup", null, 0, 1, InitiatorType.class, false, false, true, true, false, false, true, false, true);
    initEReference(getInitiatorType_Instance(), this.getInstanceType(), null, "instance", null, 0, 1, InitiatorType.class, false, false, true, true, false, false, true, false, true);

    initEClass(instanceTypeEClass, InstanceType.class, "InstanceType", false, false, true);
    // Lower bound 1 and upper bound -1: one or more property entries are required.
    initEReference(getInstanceType_Attribute(), this.getPropertyType(), null, "attribute", null, 1, -1, InstanceType.class, false, false, true, true, false, false, true, false, true);
    initEAttribute(getInstanceType_DetectionTime(), theXMLTypePackage.getString(), "detectionTime", null, 0, 1, InstanceType.class, false, false, true, false, false, false, false, true);
    initEAttribute(getInstanceType_Id(), theXMLTypePackage.getString(), "id", null, 0, 1, InstanceType.class, false, false, true, false, false, false, false, true);
    // The name attribute is required, while detectionTime and id before it are optional.
    initEAttribute(getInstanceType_Name(), theXMLTypePackage.getString(), "name", null, 1, 1, InstanceType.class, false, false, true, false, false, false, false, true);
    // The default is given as a literal name and resolved against OperatorBasicAttr; the
    // unsettable flag set here lets EMF tell an explicit value from the default.
    initEAttribute(getInstanceType_Operator(), this.getOperatorBasicAttr(), "operator", "basic_event", 0, 1, InstanceType.class, false, false, true, true, false, false, false, true);

    initEClass(lifespanIdentifierEClass, LifespanIdentifier.class, "LifespanIdentifier", false, false, true);
    initEReference(getLifespanIdentifier_Instance(), this.getInstanceType(), null, "instance", null, 0, 1, LifespanIdentifier.class, false, false, true, true, false, false, true, false, true);
    initEReference(getLifespanIdentifier_Startup(), this.getEmptyElementType(), null, "startup", null, 0, 1, LifespanIdentifier.class, false, false, true, true, false, false, true, false, true);
    // Both string attributes of LifespanIdentifier are required, while its two references are
    // optional.
    initEAttribute(getLifespanIdentifier_Lifespan(), theXMLTypePackage.getString(), "lifespan", null, 1, 1, LifespanIdentifier.class, false, false, true, false, false, false, false, true);
    initEAttribute(getLifespanIdentifier_Situation(), theXMLTypePackage.getString(), "situation", null, 1, 1, LifespanIdentifier.class, false, false, true, false, false, false, false, true);

    initEClass(lifespanTypeEClass, LifespanType.class, "LifespanType", false, false, true);
    // Exactly one initiator and one terminator, each stored as a containment.
    initEReference(getLifespanType_Initiator(), this.getInitiatorType(), null, "initiator", null, 1, 1, LifespanType.class, false, false, true, true, false, false, true, false, true);
    initEReference(getLifespanType_Terminator(), this.getTerminatorType(), null, "terminator", null, 1, 1, LifespanType.class, false, false, true, true, false, false, true, false, true);
    initEAttribute(getLifespanType_Name(), theXMLTypePackage.getString(), "name", null, 1, 1, LifespanType.class, false, false, true, false, false, false, false, true);

    initEClass(outputTypeEClass, OutputType.class, "OutputType", false, false, true);
    // Each output list is unbounded with lower bound 0, so an empty output is valid.
    initEReference(getOutputType_EventInstance(), this.getEventInstanceType(), null, "eventInstance", null, 0, -1, OutputType.class, false, false, true, true, false, false, true, false, true);
    initEReference(getOutputType_Situation(), this.getSituationType(), null, "situation", null, 0, -1, OutputType.class, false, false, true, true, false, false, true, false, true);
    initEReference(getOutputType_TimerElement(), this.getTimerElementType(), null, "timerElement", null, 0, -1, OutputType.class, false, false, true, true, false, false, true, false, true);

    initEClass(propertyTypeEClass, PropertyType.class, "PropertyType", false, false, true);
    // The boolean type comes from the XML type package; the default is written as the string
    // "false" and the attribute is unsettable.
    initEAttribute(getPropertyType_Key(), theXMLTypePackage.getBoolean(), "key", "false", 0, 1, PropertyType.class, false, false, true, true, false, false, false, true);
    initEAttribute(getPropertyType_Name(), theXMLTypePackage.getString(), "name", null, 1, 1, PropertyType.class, false, false, true, false, false, false, false, true);
    initEAttribute(getPropertyType_Value(), theXMLTypePackage.getString(), "value", null, 1, 1, PropertyType.class, false, false, true, false, false, false, false, true);

    initEClass(situationTypeEClass, SituationType.class, "SituationType", false, false, true);
    // A situation needs at least one attribute and exactly one lifespan, while its instances may
    // number zero or more.
    initEReference(getSituationType_Attribute(), this.getPropertyType(), null, "attribute", null, 1, -1, SituationType.class, false, false, true, true, false, false, true, false, true);
    initEReference(getSituationType_Lifespan(), this.getLifespanType(), null, "lifespan", null, 1, 1, SituationType.class, false, false, true, true, false, false, true, false, true);
    initEReference(getSituationType_Instance(), this.getInstanceType(), null, "instance", null, 0, -1, SituationType.class, false, false, true, true, false, false, true, false, true);
    // Required with default deferred and unsettable, so an unset value reads as the deferred
    // literal.
    initEAttribute(getSituationType_DetectionMode(), this.getDetectionModeType(), "detectionMode", "deferred", 1, 1, SituationType.class, false, false, true, true, false, false, false, true);
    initEAttribute(getSituationType_DetectionTime(), theXMLTypePackage.getString(), "detectionTime", null, 1, 1, SituationType.class, false, false, true, false, false, false, false, true);
    initEAttribute(getSituationType_GlobalKeyValue(), theXMLTypePackage.getString(), "globalKeyValue", null, 0, 1, SituationType.class, false, false, true, false, false, false, false, true);
    initEAttribute(getSituationType_Id(), theXMLTypePackage.getString(), "id", null, 1, 1, SituationType.class, false, false, true, false, false, false, false, true);
    initEAttribute(getSituationType_Internal(), theXMLTypePackage.getBoolean(), "internal", "false", 0, 1, SituationType.class, false, false, true, true, false, false, false, true);
    initEAttribute(getSituationType_LocalKeyValue(), theXMLTypePackage.getString(), "localKeyValue", null, 0, 1, SituationType.class, false, false, true, false, false, false, false, true);
    initEAttribute(getSituationType_Name(), theXMLTypePackage.getString(), "name", null, 1, 1, SituationType.class, false, false, true, false, false, false, false, true);
    // Uses OperatorAttr, which has no basic event literal, with default all.
    initEAttribute(getSituationType_Operator(), this.getOperatorAttr(), "operator", "all", 1, 1, SituationType.class, false, false, true, true, false, false, false, true);

    initEClass(terminatorTypeEClass, TerminatorType.class, "TerminatorType", false, false, true);
    // All four terminator references are optional single containments; three are typed
    // EmptyElementType.
    initEReference(getTerminatorType_NoTerminator(), this.getEmptyElementType(), null, "noTerminator", null, 0, 1, TerminatorType.class, false, false, true, true, false, false, true, false, true);
    initEReference(getTerminatorType_Instance(), this.getInstanceType(), null, "instance", null, 0, 1, TerminatorType.class, false, false, true, true, false, false, true, false, true);
    initEReference(getTerminatorType_ExpirationTime(), this.getEmptyElementType(), null, "expirationTime", null, 0, 1, TerminatorType.class, false, false, true, true, false, false, true, false, true);
    initEReference(getTerminatorType_AbnormalTermination(), this.getEmptyElementType(), null, "abnormalTermination", null, 0, 1, TerminatorType.class, false, false, true, true, false, false, true, false, true);

    initEClass(timerElementTypeEClass, TimerElementType.class, "TimerElementType", false, false, true);
    initEReference(getTimerElementType_TemporalSituation(), this.getLifespanIdentifier(), null, "temporalSituation", null, 0, 1, TimerElementType.class, false, false, true, true, false, false, true, false, true);
    initEReference(getTimerElementType_IsExpirationInterval(), this.getLifespanIdentifier(), null, "isExpirationInterval", null, 0, 1, TimerElementType.class, false, false, true, true, false, false, true, false, true);
    initEReference(getTimerElementType_IsExpirationTime(), this.getLifespanIdentifier(), null, "isExpirationTime", null, 0, 1, TimerElementType.class, false, false, true, true, false, false, true, false, true);
    // A required string, while the three references before it are optional.
    initEAttribute(getTimerElementType_Time(), theXMLTypePackage.getString(), "time", null, 1, 1, TimerElementType.class, false, false, true, false, false, false, false, true);

    // Initialize enums and add enum literals
    initEEnum(detectionModeTypeEEnum, DetectionModeType.class, "DetectionModeType");
    // Literals are appended in call order, which sets their order in the enum: deferred first,
    // then immediate.
    addEEnumLiteral(detectionModeTypeEEnum, DetectionModeType.DEFERRED_LITERAL);
    addEEnumLiteral(detectionModeTypeEEnum, DetectionModeType.IMMEDIATE_LITERAL);

    initEEnum(operatorAttrEEnum, OperatorAttr.class, "OperatorAttr");
    // OperatorAttr gets thirteen literals, from all to crosses.
    addEEnumLiteral(operatorAttrEEnum, OperatorAttr.ALL_LITERAL);
    addEEnumLiteral(operatorAttrEEnum, OperatorAttr.SEQUENCE_LITERAL);
    addEEnumLiteral(operatorAttrEEnum, OperatorAttr.ATLEAST_LITERAL);
    addEEnumLiteral(operatorAttrEEnum, OperatorAttr.ATMOST_LITERAL);
    addEEnumLiteral(operatorAttrEEnum, OperatorAttr.NTH_LITERAL);
    addEEnumLiteral(operatorAttrEEnum, OperatorAttr.NOT_LITERAL);
    addEEnumLiteral(operatorAttrEEnum, OperatorAttr.UNLESS_LITERAL);
    addEEnumLiteral(operatorAttrEEnum, OperatorAttr.EVERY_LITERAL);
    addEEnumLiteral(operatorAttrEEnum, OperatorAttr.AT_LITERAL);
    addEEnumLiteral(operatorAttrEEnum, OperatorAttr.AFTER_LITERAL);
    addEEnumLiteral(operatorAttrEEnum, OperatorAttr.REPORT_LITERAL);
    addEEnumLiteral(operatorAttrEEnum, OperatorAttr.PERCENTAGE_LITERAL);
    addEEnumLiteral(operatorAttrEEnum, OperatorAttr.CROSSES_LITERAL);

    initEEnum(operatorBasicAttrEEnum, OperatorBasicAttr.class, "OperatorBasicAttr");
    // OperatorBasicAttr repeats the same thirteen literals in the same order.
    addEEnumLiteral(operatorBasicAttrEEnum, OperatorBasicAttr.ALL_LITERAL);
    addEEnumLiteral(operatorBasicAttrEEnum, OperatorBasicAttr.SEQUENCE_LITERAL);
    addEEnumLiteral(operatorBasicAttrEEnum, OperatorBasicAttr.ATLEAST_LITERAL);
    addEEnumLiteral(operatorBasicAttrEEnum, OperatorBasicAttr.ATMOST_LITERAL);
    addEEnumLiteral(operatorBasicAttrEEnum, OperatorBasicAttr.NTH_LITERAL);
    addEEnumLiteral(operatorBasicAttrEEnum, OperatorBasicAttr.NOT_LITERAL);
    addEEnumLiteral(operatorBasicAttrEEnum, OperatorBasicAttr.UNLESS_LITERAL);
    addEEnumLiteral(operatorBasicAttrEEnum, OperatorBasicAttr.EVERY_LITERAL);
    addEEnumLiteral(operatorBasicAttrEEnum, OperatorBasicAttr.AT_LITERAL);
    addEEnumLiteral(operatorBasicAttrEEnum, OperatorBasicAttr.AFTER_LITERAL);
    addEEnumLiteral(operatorBasicAttrEEnum, OperatorBasicAttr.REPORT_LITERAL);
    addEEnumLiteral(operatorBasicAttrEEnum, OperatorBasicAttr.PERCENTAGE_LITERAL);
    addEEnumLiteral(operatorBasicAttrEEnum, OperatorBasicAttr.CROSSES_LITERAL);
    // The fourteenth literal, present only in this enum, is the one InstanceType's operator
    // attribute uses as default.
    addEEnumLiteral(operatorBasicAttrEEnum, OperatorBasicAttr.BASIC_EVENT_LITERAL);

    // Initialize data types
    initEDataType(detectionModeTypeObjectEDataType, DetectionModeType.class, "DetectionModeTypeObject", true, true);
    // The two flags mark each data type as serializable and generated, and each is bound to its
    // enum's Java class.
    initEDataType(operatorAttrObjectEDataType, OperatorAttr.class, "OperatorAttrObject", true, true);
    initEDataType(operatorBasicAttrObjectEDataType, OperatorBasicAttr.class, "OperatorBasicAttrObject", true, true);

    // Create resource
    createResource("http://www.ibm.com/amit/api/output/sdo");

    // Create annotations
    // http:///org/eclipse/emf/ecore/util/ExtendedMetaData
    createExtendedMetaDataAnnotations();
  }

  /**
   * Initializes the annotations for <b>http:///org/eclipse/emf/ecore/util/ExtendedMetaData</b>.
   */
  protected void createExtendedMetaDataAnnotations() {
    // Every annotation below is filed under this source, the key EMF's extended metadata support
    // reads XML mapping details from.
    String source = "http:///org/eclipse/emf/ecore/util/ExtendedMetaData";
    // Details are passed as a flat array of alternating keys and values, here one name pair.
    addAnnotation
      (detectionModeTypeEEnum, 
       source, 
       new String[] {
       "name", "detectionMode_._type"
       });
    // The object form of the enum gets its own XML name and a baseType pointing at the enum's XML
    // name.
    addAnnotation
      (detectionModeTypeObjectEDataType, 
       source, 
       new String[] {
       "name", "detectionMode_._type:Object",
       "baseType", "detectionMode_._type"
       });
    // The document root is marked as mixed content, so text may sit between its elements.
    addAnnotation
      (documentRootEClass, 
       source, 
       new String[] {
       "name", "",
       "kind", "mixed"
       });
    // As an element wildcard the mixed feature map collects any element content, which the derived
    // references then expose by name.
    addAnnotation
      (getDocumentRoot_Mixed(), 
       source, 
       new String[] {
       "kind", "elementWildcard",
       "name", ":mixed"
       });
    // Maps the prefix map to namespace declaration attributes rather than to elements.
    addAnnotation
      (getDocumentRoot_XMLNSPrefixMap(), 
       source, 
       new String[] {
       "kind", "attribute",
       "name", "xmlns:prefix"
       });
    addAnnotation
      (getDocumentRoot_XSISchemaLocation(), 
       source, 
       new String[] {
       "kind", "attribute",
       "name", "xsi:schemaLocation"
       });
    // Element features carry the namespace ##targetNamespace, placing each element in the
    // package's own namespace.
    addAnnotation
      (getDocumentRoot_AbnormalTermination(), 
       source, 
       new String[] {
       "kind", "element",
       "name", "abnormalTermination",
       "namespace", "##targetNamespace"
       });
    addAnnotation
      (getDocumentRoot_AsCandidate(), 
       source, 
       new String[] {
       "kind", "element",
       "name", "asCandidate",
       "namespace", "##targetNamespace"
       });
    addAnnotation
      (getDocumentRoot_Attribute(), 
       source, 
       new String[] {
       "kind", "element",
       "name", "attribute",
       "namespace", "##targetNamespace"
       });
    addAnnotation
      (getDocumentRoot_EventInstance(), 
       source, 
       new String[] {
       "kind", "element",
       "name", "eventInstance",
       "namespace", "##targetNamespace"
       });
    addAnnotation
      (getDocumentRoot_ExpirationTime(), 
       source, 
       new String[] {
       "kind", "element",
       "name", "expirationTime",
       "namespace", "##targetNamespace"
       });
    addAnnotation
      (getDocumentRoot_InInitiator(), 
       source, 
       new String[] {
       "kind", "element",
       "name", "inInitiator",
       "namespace", "##targetNamespace"
       });
    addAnnotation
      (getDocumentRoot_Initiator(), 
       source, 
       new String[] {
       "kind", "element",
       "name", "initiator",
       "namespace", "##targetNamespace"
       });
    addAnnotation
      (getDocumentRoot_Instance(), 
       source, 
       new String[] {
       "kind", "element",
       "name", "instance",
       "namespace", "##targetNamespace"
       });
    addAnnotation
      (getDocumentRoot_InTerminator(), 
       source, 
       new String[] {
       "kind", "element",
       "name", "inTerminator",
       "namespace", "##targetNamespace"
       });
    addAnnotation
      (getDocumentRoot_IsExpirationInterval(), 
       source, 
       new String[] {
       "kind", "element",
       "name", "isExpirationInterval",
       "namespace", "##targetNamespace"
       });
    addAnnotation
      (getDocumentRoot_IsExpirationTime(), 
       source, 
       new String[] {
       "kind", "element",
       "name", "isExpirationTime",
       "namespace", "##targetNamespace"
       });
    addAnnotation
      (getDocumentRoot_Lifespan(), 
       source, 
       new String[] {
       "kind", "element",
       "name", "lifespan",
       "namespace", "##targetNamespace"
       });
    addAnnotation
      (getDocumentRoot_NoTerminator(), 
       source, 
       new String[] {
       "kind", "element",
       "name", "noTerminator",
       "namespace", "##targetNamespace"
       });
    addAnnotation
      (getDocumentRoot_Output(), 
       source, 
       new String[] {
       "kind", "element",
       "name", "output",
       "namespace", "##targetNamespace"
       });
    addAnnotation
      (getDocumentRoot_Situation(), 
       source, 
       new String[] {
       "kind", "element",
       "name", "situation",
       "namespace", "##targetNamespace"
       });
    addAnnotation
      (getDocumentRoot_Startup(), 
       source, 
       new String[] {
       "kind", "element",
       "name", "startup",
       "namespace", "##targetNamespace"
       });
    addAnnotation
      (getDocumentRoot_TemporalSituation(), 
       source, 
       new String[] {
       "kind", "element",
       "name", "temporalSituation",
       "namespace", "##targetNamespace"
       });
    addAnnotation
      (getDocumentRoot_Terminator(), 
       source, 
       new String[] {
       "kind", "element",
       "name", "terminator",
       "namespace", "##targetNamespace"
       });
    addAnnotation
      (getDocumentRoot_TimerElement(), 
       source, 
       new String[] {
       "kind", "element",
       "name", "timerElement",
       "namespace", "##targetNamespace"
       });
    // Kind empty matches the class having no features, so its element has no content.
    addAnnotation
      (emptyElementTypeEClass, 
       source, 
       new String[] {
       "name", "emptyElementType",
       "kind", "empty"
       });
    // Here the XML type name differs from the class name, as it does for the enums, so renaming
    // the class alone leaves its XML mapping unchanged.
    addAnnotation
      (eventInstanceTypeEClass, 
       source, 
       new String[] {
       "name", "eventInstance_._type",
       "kind", "elementOnly"
       });
    // Elements of EventInstanceType keep the same names as the matching document root elements.
    addAnnotation
      (getEventInstanceType_InTerminator(), 
       source, 
       new String[] {
       "kind", "element",
       "name", "inTerminator",
       "namespace", "##targetNamespace"
       });
    addAnnotation
      (getEventInstanceType_AsCandidate(), 
       source, 
       new String[] {
       "kind", "element",
       "name", "asCandidate",
       "namespace", "##targetNamespace"
       });
    addAnnotation
      (getEventInstanceType_InInitiator(), 
       source, 
       new String[] {
       "kind", "element",
       "name", "inInitiator",
       "namespace", "##targetNamespace"
       });
    addAnnotation
      (initiatorTypeEClass, 
       source, 
       new String[] {
       "name", "initiatorType",
       "kind", "elementOnly"
       });
    addAnnotation
      (getInitiatorType_Startup(), 
       source, 
       new String[] {
       "kind", "element",
       "name", "startup",
       "namespace", "##targetNamespace"
       });
    addAnnotation
      (getInitiatorType_Instance(), 
       source, 
       new String[] {
       "kind", "element",
       "name", "instance",
       "namespace", "##targetNamespace"
       });
    // Element-only kind: instances hold child elements but no text between them.
    addAnnotation
      (instanceTypeEClass, 
       source, 
       new String[] {
       "name", "instanceType",
       "kind", "elementOnly"
       });
    addAnnotation
      (getInstanceType_Attribute(), 
       source, 
       new String[] {
       "kind", "element",
       "name", "attribute",
       "namespace", "##targetNamespace"
       });
    // Attribute features carry only kind and name, with no namespace entry, unlike elements.
    addAnnotation
      (getInstanceType_DetectionTime(), 
       source, 
       new String[] {
       "kind", "attribute",
       "name", "detectionTime"
       });
    addAnnotation
      (getInstanceType_Id(), 
       source, 
       new String[] {
       "kind", "attribute",
       "name", "id"
       });
    addAnnotation
      (getInstanceType_Name(), 
       source, 
       new String[] {
       "kind", "attribute",
       "name", "name"
       });
    addAnnotation
      (getInstanceType_Operator(), 
       source, 
       new String[] {
       "kind", "attribute",
       "name", "operator"
       });
    // Mixes two child elements with two XML attributes, each kind stated in its own annotation.
    addAnnotation
      (lifespanIdentifierEClass, 
       source, 
       new String[] {
       "name", "lifespanIdentifier",
       "kind", "elementOnly"
       });
    addAnnotation
      (getLifespanIdentifier_Instance(), 
       source, 
       new String[] {
       "kind", "element",
       "name", "instance",
       "namespace", "##targetNamespace"
       });
    addAnnotation
      (getLifespanIdentifier_Startup(), 
       source, 
       new String[] {
       "kind", "element",
       "name", "startup",
       "namespace", "##targetNamespace"
       });
    addAnnotation
      (getLifespanIdentifier_Lifespan(), 
       source, 
       new String[] {
       "kind", "attribute",
       "name", "lifespan"
       });
    addAnnotation
      (getLifespanIdentifier_Situation(), 
       source, 
       new String[] {
       "kind", "attribute",
       "name", "situation"
       });
    // Element-only type with two required child elements and a required name attribute.
    addAnnotation
      (lifespanTypeEClass, 
       source, 
       new String[] {
       "name", "lifespanType",
       "kind", "elementOnly"
       });
    addAnnotation
      (getLifespanType_Initiator(), 
       source, 
       new String[] {
       "kind", "element",
       "name", "initiator",
       "namespace", "##targetNamespace"
       });
    addAnnotation
      (getLifespanType_Terminator(), 
       source, 
       new String[] {
       "kind", "element",
       "name", "terminator",
       "namespace", "##targetNamespace"
       });
    addAnnotation
      (getLifespanType_Name(), 
       source, 
       new String[] {
       "kind", "attribute",
       "name", "name"
       });
    // Enums get just a name, since they have no features to map.
    addAnnotation
      (operatorAttrEEnum, 
       source, 
       new String[] {
       "name", "operatorAttr"
       });
    addAnnotation
      (operatorAttrObjectEDataType, 
       source, 
       new String[] {
       "name", "operatorAttr:Object",
       "baseType", "operatorAttr"
       });
    addAnnotation
      (operatorBasicAttrEEnum, 
       source, 
       new String[] {
       "name", "operatorBasicAttr"
       });
    // The object form again names the enum as baseType, tying the two XML types together.
    addAnnotation
      (operatorBasicAttrObjectEDataType, 
       source, 
       new String[] {
       "name", "operatorBasicAttr:Object",
       "baseType", "operatorBasicAttr"
       });
    // Element-only type whose three unbounded lists map to repeated child elements.
    addAnnotation
      (outputTypeEClass, 
       source, 
       new String[] {
       "name", "outputType",
       "kind", "elementOnly"
       });
    addAnnotation
      (getOutputType_EventInstance(), 
       source, 
       new String[] {
       "kind", "element",
       "name", "eventInstance",
       "namespace", "##targetNamespace"
       });
    addAnnotation
      (getOutputType_Situation(), 
       source, 
       new String[] {
       "kind", "element",
       "name", "situation",
       "namespace", "##targetNamespace"
       });
    addAnnotation
      (getOutputType_TimerElement(), 
       source, 
       new String[] {
       "kind", "element",
       "name", "timerElement",
       "namespace", "##targetNamespace"
       });
    // Kind empty even though it has attributes: its element carries key, name and value as XML
    // attributes and no child content.
    addAnnotation
      (propertyTypeEClass, 
       source, 
       new String[] {
       "name", "propertyType",
       "kind", "empty"
       });
    addAnnotation
      (getPropertyType_Key(), 
       source, 
       new String[] {
       "kind", "attribute",
       "name", "key"
       });
    addAnnotation
      (getPropertyType_Name(), 
       source, 
       new String[] {
       "kind", "attribute",
       "name", "name"
       });
    addAnnotation
      (getPropertyType_Value(), 
       source, 
       new String[] {
       "kind", "attribute",
       "name", "value"
       });
    // The largest mapping: three child elements followed by eight XML attributes, in creation
    // order.
    addAnnotation
      (situationTypeEClass, 
       source, 
       new String[] {
       "name", "situationType",
       "kind", "elementOnly"
       });
    addAnnotation
      (getSituationType_Attribute(), 
       source, 
       new String[] {
       "kind", "element",
       "name", "attribute",
       "namespace", "##targetNamespace"
       });
    addAnnotation
      (getSituationType_Lifespan(), 
       source, 
       new String[] {
       "kind", "element",
       "name", "lifespan",
       "namespace", "##targetNamespace"
       });
    addAnnotation
      (getSituationType_Instance(), 
       source, 
       new String[] {
       "kind", "element",
       "name", "instance",
       "namespace", "##targetNamespace"
       });
    // The detection mode enum is written as an XML attribute named detectionMode.
    addAnnotation
      (getSituationType_DetectionMode(), 
       source, 
       new String[] {
       "kind", "attribute",
       "name", "detectionMode"
       });
    addAnnotation
      (getSituationType_DetectionTime(), 
       source, 
       new String[] {
       "kind", "attribute",
       "name", "detectionTime"
       });
    addAnnotation
      (getSituationType_GlobalKeyValue(), 
       source, 
       new String[] {
       "kind", "attribute",
       "name", "globalKeyValue"
       });
    addAnnotation
      (getSituationType_Id(), 
       source, 
       new String[] {
       "kind", "attribute",
       "name", "id"
       });
    addAnnotation
      (getSituationType_Internal(), 
       source, 
       new String[] {
       "kind", "attribute",
       "name", "internal"
       });
    addAnnotation
      (getSituationType_LocalKeyValue(), 
       source, 
       new String[] {
       "kind", "attribute",
       "name", "localKeyValue"
       });
    addAnnotation
      (getSituationType_Name(), 
       source, 
       new String[] {
       "kind", "attribute",
       "name", "name"
       });
    addAnnotation
      (getSituationType_Operator(), 
       source, 
       new String[] {
       "kind", "attribute",
       "name", "operator"
       });
    // Element-only type whose four optional children match the four references set up above.
    addAnnotation
      (terminatorTypeEClass, 
       source, 
       new String[] {
       "name", "terminatorType",
       "kind", "elementOnly"
       });
    addAnnotation
      (getTerminatorType_NoTerminator(), 
       source, 
       new String[] {
       "kind", "element",
       "name", "noTerminator",
       "namespace", "##targetNamespace"
       });
    addAnnotation
      (getTerminatorType_Instance(), 
       source, 
       new String[] {
       "kind", "element",
       "name", "instance",
       "namespace", "##targetNamespace"
       });
    addAnnotation
      (getTerminatorType_ExpirationTime(), 
       source, 
       new String[] {
       "kind", "element",
       "name", "expirationTime",
       "namespace", "##targetNamespace"
       });
    addAnnotation
      (getTerminatorType_AbnormalTermination(), 
       source, 
       new String[] {
       "kind", "element",
       "name", "abnormalTermination",
       "namespace", "##targetNamespace"
       });
    // Element-only type with three child elements and a time attribute.
    addAnnotation
      (timerElementTypeEClass, 
       source, 
       new String[] {
       "name", "timerElementType",
       "kind", "elementOnly"
       });
    addAnnotation
      (getTimerElementType_TemporalSituation(), 
       source, 
       new String[] {
       "kind", "element",
       "name", "temporalSituation",
       "namespace", "##targetNamespace"
       });
    addAnnotation
      (getTimerElementType_IsExpirationInterval(), 
       source, 
       new String[] {
       "kind", "element",
       "name", "isExpirationInterval",
       "namespace", "##targetNamespace"
       });
    addAnnotation
      (getTimerElementType_IsExpirationTime(), 
       source, 
       new String[] {
       "kind", "element",
       "name", "isExpirationTime",
       "namespace", "##targetNamespace"
       });
    // The last annotation maps the time string to an XML attribute; once it is added the package
    // holds all its metadata.
    addAnnotation
      (getTimerElementType_Time(), 
       source, 
       new String[] {
       "kind", "attribute",
       "name", "time"
       });
  }

} //SdoPackageImpl
