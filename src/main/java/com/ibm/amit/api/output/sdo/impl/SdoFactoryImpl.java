/*
 * Creates model objects and parses enum values for the sdo package. create maps an EClass's
 * classifier id to the matching typed create method, and each of those methods only constructs the
 * Impl object. createFromString maps a data type id to the enum lookup and turns an unknown
 * literal into an IllegalArgumentException. getSdoPackage returns the package the factory is
 * attached to, cast to SdoPackage.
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

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

/**
 * An implementation of the model <b>Factory</b>.
 */
public class SdoFactoryImpl extends EFactoryImpl implements SdoFactory
{
    public SdoFactoryImpl()
    {
        super();
    }

    /**
     * Only the numeric classifier id is compared, not the owning package, so callers must pass
     * classes of this package for the result to match the requested class.
     */
    public EObject create(EClass eClass)
    {
        switch (eClass.getClassifierID())
        {
            case SdoPackage.DOCUMENT_ROOT: return createDocumentRoot();
            case SdoPackage.EMPTY_ELEMENT_TYPE: return createEmptyElementType();
            case SdoPackage.EVENT_INSTANCE_TYPE: return createEventInstanceType();
            case SdoPackage.INITIATOR_TYPE: return createInitiatorType();
            case SdoPackage.INSTANCE_TYPE: return createInstanceType();
            case SdoPackage.LIFESPAN_IDENTIFIER: return createLifespanIdentifier();
            case SdoPackage.LIFESPAN_TYPE: return createLifespanType();
            case SdoPackage.OUTPUT_TYPE: return createOutputType();
            case SdoPackage.PROPERTY_TYPE: return createPropertyType();
            case SdoPackage.SITUATION_TYPE: return createSituationType();
            case SdoPackage.TERMINATOR_TYPE: return createTerminatorType();
            case SdoPackage.TIMER_ELEMENT_TYPE: return createTimerElementType();
            // Ids 12 to 17 are data types, not classes, and end up here, as does any other id the
            // switch does not list.
            default:
                throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
        }
    }

    /**
     * The enums are read as their generated literals (EFactoryImpl alone would give
     * EEnumLiterals); the <code>...Object</code> types are read as their enum.
     * Writing is left to EFactoryImpl, which writes <code>toString()</code>.
     */
    public Object createFromString(EDataType eDataType, String initialValue)
    {
        // Each enum id and its Object id fall through to the same lookup, so the same text read as
        // OPERATOR_ATTR or as OPERATOR_ATTR_OBJECT yields one and the same OperatorAttr.
        switch (eDataType.getClassifierID())
        {
            case SdoPackage.DETECTION_MODE_TYPE:
            case SdoPackage.DETECTION_MODE_TYPE_OBJECT:
            {
                // get returns null for text that is no literal of the enum; the check turns that
                // into an exception so null never reaches the model.
                DetectionModeType result = DetectionModeType.get(initialValue);
                if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
                return result;
            }
            case SdoPackage.OPERATOR_ATTR:
            case SdoPackage.OPERATOR_ATTR_OBJECT:
            {
                OperatorAttr result = OperatorAttr.get(initialValue);
                if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
                return result;
            }
            case SdoPackage.OPERATOR_BASIC_ATTR:
            case SdoPackage.OPERATOR_BASIC_ATTR_OBJECT:
            {
                OperatorBasicAttr result = OperatorBasicAttr.get(initialValue);
                if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
                return result;
            }
            // Any data type id outside 12 to 17, including class ids, is rejected here.
            default:
                throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
        }
    }

    /**
     * Each typed create method returns a new object whose fields hold their declared defaults,
     * with no container and no resource.
     */
    public DocumentRoot createDocumentRoot()
    {
        DocumentRootImpl documentRoot = new DocumentRootImpl();
        return documentRoot;
    }

    public EmptyElementType createEmptyElementType()
    {
        EmptyElementTypeImpl emptyElementType = new EmptyElementTypeImpl();
        return emptyElementType;
    }

    public EventInstanceType createEventInstanceType()
    {
        EventInstanceTypeImpl eventInstanceType = new EventInstanceTypeImpl();
        return eventInstanceType;
    }

    public InitiatorType createInitiatorType()
    {
        InitiatorTypeImpl initiatorType = new InitiatorTypeImpl();
        return initiatorType;
    }

    public InstanceType createInstanceType()
    {
        InstanceTypeImpl instanceType = new InstanceTypeImpl();
        return instanceType;
    }

    public LifespanIdentifier createLifespanIdentifier()
    {
        LifespanIdentifierImpl lifespanIdentifier = new LifespanIdentifierImpl();
        return lifespanIdentifier;
    }

    public LifespanType createLifespanType()
    {
        LifespanTypeImpl lifespanType = new LifespanTypeImpl();
        return lifespanType;
    }

    public OutputType createOutputType()
    {
        OutputTypeImpl outputType = new OutputTypeImpl();
        return outputType;
    }

    public PropertyType createPropertyType()
    {
        PropertyTypeImpl propertyType = new PropertyTypeImpl();
        return propertyType;
    }

    /**
     * SituationTypeImpl has a protected constructor, so code outside this package gets instances
     * through this method or create.
     */
    public SituationType createSituationType()
    {
        SituationTypeImpl situationType = new SituationTypeImpl();
        return situationType;
    }

    public TerminatorType createTerminatorType()
    {
        TerminatorTypeImpl terminatorType = new TerminatorTypeImpl();
        return terminatorType;
    }

    public TimerElementType createTimerElementType()
    {
        TimerElementTypeImpl timerElementType = new TimerElementTypeImpl();
        return timerElementType;
    }

    /**
     * The cast holds only while the package this factory is attached to is the sdo package.
     */
    public SdoPackage getSdoPackage()
    {
        return (SdoPackage)getEPackage();
    }

} //SdoFactoryImpl
