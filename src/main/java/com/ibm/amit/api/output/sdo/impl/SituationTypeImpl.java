/*
 * Holds the data of one situation object and connects it to EMF's reflective access and change
 * notification. Each setter records the old value and, when a listener needs it, sends an
 * ENotificationImpl carrying the feature id together with the old and new values. eGet, eSet,
 * eUnset and eIsSet map feature ids 0 to 10 onto the same typed methods, so typed and reflective
 * calls behave alike. Attribute and instance are containment lists built on first access, and
 * lifespan is a containment reference whose setter keeps the child's container link in step.
 */
package com.ibm.amit.api.output.sdo.impl;

import com.ibm.amit.api.output.sdo.DetectionModeType;
import com.ibm.amit.api.output.sdo.InstanceType;
import com.ibm.amit.api.output.sdo.LifespanType;
import com.ibm.amit.api.output.sdo.OperatorAttr;
import com.ibm.amit.api.output.sdo.PropertyType;
import com.ibm.amit.api.output.sdo.SdoPackage;
import com.ibm.amit.api.output.sdo.SituationType;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class SituationTypeImpl extends EObjectImpl implements SituationType
{
    /**
     * attribute and instance stay null until their getters first run; eIsSet treats a null list
     * and an empty list alike as not set.
     */
    protected EList attribute = null;
    protected LifespanType lifespan = null;
    protected EList instance = null;
    /**
     * Detection mode takes DEFERRED_LITERAL on construction, when set to null, and when unset.
     */
    protected static final DetectionModeType DETECTION_MODE_EDEFAULT = DetectionModeType.DEFERRED_LITERAL;
    protected DetectionModeType detectionMode = DETECTION_MODE_EDEFAULT;
    /**
     * Becomes true once setDetectionMode runs, even with the default value, and only
     * unsetDetectionMode clears it; isSet therefore means explicitly set, not different from the
     * default.
     */
    protected boolean detectionModeESet = false;
    protected static final String DETECTION_TIME_EDEFAULT = null;
    protected String detectionTime = DETECTION_TIME_EDEFAULT;
    protected static final String GLOBAL_KEY_VALUE_EDEFAULT = null;
    protected String globalKeyValue = GLOBAL_KEY_VALUE_EDEFAULT;
    protected static final String ID_EDEFAULT = null;
    protected String id = ID_EDEFAULT;
    /**
     * internal is a primitive, so without internalESet an explicit false could not be told apart
     * from a value that was never set.
     */
    protected static final boolean INTERNAL_EDEFAULT = false;
    protected boolean internal = INTERNAL_EDEFAULT;
    protected boolean internalESet = false;
    protected static final String LOCAL_KEY_VALUE_EDEFAULT = null;
    protected String localKeyValue = LOCAL_KEY_VALUE_EDEFAULT;
    protected static final String NAME_EDEFAULT = null;
    protected String name = NAME_EDEFAULT;
    protected static final OperatorAttr OPERATOR_EDEFAULT = OperatorAttr.ALL_LITERAL;
    protected OperatorAttr operator = OPERATOR_EDEFAULT;
    protected boolean operatorESet = false;

    protected SituationTypeImpl()
    {
        super();
    }

    protected EClass eStaticClass()
    {
        return SdoPackage.eINSTANCE.getSituationType();
    }

    /**
     * Built lazily with feature id 0; adding a PropertyType makes this situation its container and
     * takes it out of any earlier container.
     */
    public EList getAttribute()
    {
        if (attribute == null)
        {
            attribute = new EObjectContainmentEList(PropertyType.class, this, 0);
        }
        return attribute;
    }

    public LifespanType getLifespan()
    {
        return lifespan;
    }

    /**
     * Swaps the field and queues a SET notification without touching the child's container link,
     * which setLifespan handles before calling it; eInverseRemove calls it with null when the
     * lifespan is moved elsewhere.
     */
    public NotificationChain basicSetLifespan(LifespanType newLifespan, NotificationChain msgs)
    {
        LifespanType oldLifespan = lifespan;
        lifespan = newLifespan;
        if (eNotificationRequired())
        {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 1, oldLifespan, newLifespan);
            if (msgs == null)
                msgs = notification;
            else
                msgs.add(notification);
        }
        return msgs;
    }

    /**
     * Order matters: the old lifespan is detached and the new one attached, which also takes it
     * from any former container, before the field changes. All events gathered in msgs are then
     * dispatched together; -2 is the container side of feature 1, EOPPOSITE_FEATURE_BASE (-1)
     * minus 1.
     */
    public void setLifespan(LifespanType newLifespan)
    {
        // Comparison is by identity; passing the current lifespan again changes no links but still
        // sends a SET whose old and new values are equal.
        if (newLifespan != lifespan)
        {
            NotificationChain msgs = null;
            if (lifespan != null)
                msgs = ((InternalEObject) lifespan).eInverseRemove(this, -2, null, msgs);
            if (newLifespan != null)
                msgs = ((InternalEObject) newLifespan).eInverseAdd(this, -2, null, msgs);
            msgs = basicSetLifespan(newLifespan, msgs);
            if (msgs != null) msgs.dispatch();
        }
        else if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1, newLifespan, newLifespan));
    }

    public EList getInstance()
    {
        if (instance == null)
        {
            // Feature id 2; as with attribute, the list becomes the container of each InstanceType
            // added to it.
            instance = new EObjectContainmentEList(InstanceType.class, this, 2);
        }
        return instance;
    }

    public DetectionModeType getDetectionMode()
    {
        return detectionMode;
    }

    public void setDetectionMode(DetectionModeType newDetectionMode)
    {
        DetectionModeType oldDetectionMode = detectionMode;
        // A null argument stores the default, so getDetectionMode never returns null;
        // setDetectionMode(null) leaves DEFERRED_LITERAL while isSetDetectionMode() becomes true.
        detectionMode = newDetectionMode == null ? DETECTION_MODE_EDEFAULT : newDetectionMode;
        boolean oldDetectionModeESet = detectionModeESet;
        detectionModeESet = true;
        // The last argument tells listeners whether the feature was unset before this call.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 3, oldDetectionMode, detectionMode, !oldDetectionModeESet));
    }

    public void unsetDetectionMode()
    {
        DetectionModeType oldDetectionMode = detectionMode;
        boolean oldDetectionModeESet = detectionModeESet;
        // The notification's last argument carries whether the feature had been set, so listeners
        // can recognize an unset that changed nothing.
        detectionMode = DETECTION_MODE_EDEFAULT;
        detectionModeESet = false;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldDetectionMode, DETECTION_MODE_EDEFAULT, oldDetectionModeESet));
    }

    public boolean isSetDetectionMode()
    {
        return detectionModeESet;
    }

    public String getDetectionTime()
    {
        return detectionTime;
    }

    public void setDetectionTime(String newDetectionTime)
    {
        String oldDetectionTime = detectionTime;
        // String fields have no set flag; null is their default, so storing null makes eIsSet
        // report the feature as not set.
        detectionTime = newDetectionTime;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 4, oldDetectionTime, detectionTime));
    }

    public String getGlobalKeyValue()
    {
        return globalKeyValue;
    }

    public void setGlobalKeyValue(String newGlobalKeyValue)
    {
        String oldGlobalKeyValue = globalKeyValue;
        globalKeyValue = newGlobalKeyValue;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 5, oldGlobalKeyValue, globalKeyValue));
    }

    public String getId()
    {
        return id;
    }

    public void setId(String newId)
    {
        String oldId = id;
        id = newId;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 6, oldId, id));
    }

    public boolean isInternal()
    {
        return internal;
    }

    public void setInternal(boolean newInternal)
    {
        boolean oldInternal = internal;
        // Marks the feature set even when the value does not change: setInternal(false) on a fresh
        // object makes isSetInternal() true while isInternal() stays false.
        internal = newInternal;
        boolean oldInternalESet = internalESet;
        internalESet = true;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 7, oldInternal, internal, !oldInternalESet));
    }

    public void unsetInternal()
    {
        boolean oldInternal = internal;
        boolean oldInternalESet = internalESet;
        internal = INTERNAL_EDEFAULT;
        internalESet = false;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 7, oldInternal, INTERNAL_EDEFAULT, oldInternalESet));
    }

    public boolean isSetInternal()
    {
        return internalESet;
    }

    public String getLocalKeyValue()
    {
        return localKeyValue;
    }

    public void setLocalKeyValue(String newLocalKeyValue)
    {
        String oldLocalKeyValue = localKeyValue;
        localKeyValue = newLocalKeyValue;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 8, oldLocalKeyValue, localKeyValue));
    }

    public String getName()
    {
        return name;
    }

    public void setName(String newName)
    {
        String oldName = name;
        name = newName;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 9, oldName, name));
    }

    public OperatorAttr getOperator()
    {
        return operator;
    }

    public void setOperator(OperatorAttr newOperator)
    {
        OperatorAttr oldOperator = operator;
        // Same rule as detection mode: null stores ALL_LITERAL, and the flag still becomes true.
        operator = newOperator == null ? OPERATOR_EDEFAULT : newOperator;
        boolean oldOperatorESet = operatorESet;
        operatorESet = true;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 10, oldOperator, operator, !oldOperatorESet));
    }

    public void unsetOperator()
    {
        OperatorAttr oldOperator = operator;
        boolean oldOperatorESet = operatorESet;
        operator = OPERATOR_EDEFAULT;
        operatorESet = false;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 10, oldOperator, OPERATOR_EDEFAULT, oldOperatorESet));
    }

    public boolean isSetOperator()
    {
        return operatorESet;
    }

    /**
     * Non-negative ids name this object's own features: 0 and 2 drop the child from its list
     * without further inverse calls, and 1 clears lifespan. Negative ids mean this object is
     * leaving its own container, so its container pointer is cleared.
     */
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, Class inverseFeatureClass, NotificationChain msgs)
    {
        if (featureID >= 0)
        {
            switch (eDerivedStructuralFeatureID(featureID, inverseFeatureClass))
            {
                case 0:
                    return ((InternalEList)getAttribute()).basicRemove(otherEnd, msgs);
                case 1:
                    return basicSetLifespan(null, msgs);
                case 2:
                    return ((InternalEList)getInstance()).basicRemove(otherEnd, msgs);
                default:
                    return eDynamicInverseRemove(otherEnd, featureID, inverseFeatureClass, msgs);
            }
        }
        return eBasicSetContainer(null, featureID, msgs);
    }

    /**
     * Boolean internal is returned as the shared Boolean constants; ids outside 0 to 10 go to
     * eDynamicGet, the only place resolve is passed on.
     */
    public Object eGet(EStructuralFeature eFeature, boolean resolve)
    {
        switch (eDerivedStructuralFeatureID(eFeature))
        {
            case 0:
                return getAttribute();
            case 1:
                return getLifespan();
            case 2:
                return getInstance();
            case 3:
                return getDetectionMode();
            case 4:
                return getDetectionTime();
            case 5:
                return getGlobalKeyValue();
            case 6:
                return getId();
            case 7:
                return isInternal() ? Boolean.TRUE : Boolean.FALSE;
            case 8:
                return getLocalKeyValue();
            case 9:
                return getName();
            case 10:
                return getOperator();
        }
        return eDynamicGet(eFeature, resolve);
    }

    /**
     * Lists are replaced wholesale: the list is cleared and every element of the Collection is
     * added, so a 3-item collection leaves exactly those 3. Case 7 unboxes a Boolean, so a null
     * value there throws NullPointerException.
     */
    public void eSet(EStructuralFeature eFeature, Object newValue)
    {
        switch (eDerivedStructuralFeatureID(eFeature))
        {
            case 0:
                getAttribute().clear();
                getAttribute().addAll((Collection)newValue);
                return;
            case 1:
                setLifespan((LifespanType)newValue);
                return;
            case 2:
                getInstance().clear();
                getInstance().addAll((Collection)newValue);
                return;
            case 3:
                setDetectionMode((DetectionModeType)newValue);
                return;
            case 4:
                setDetectionTime((String)newValue);
                return;
            case 5:
                setGlobalKeyValue((String)newValue);
                return;
            case 6:
                setId((String)newValue);
                return;
            case 7:
                setInternal(((Boolean)newValue).booleanValue());
                return;
            case 8:
                setLocalKeyValue((String)newValue);
                return;
            case 9:
                setName((String)newValue);
                return;
            case 10:
                setOperator((OperatorAttr)newValue);
                return;
        }
        eDynamicSet(eFeature, newValue);
    }

    /**
     * Lists are cleared, lifespan goes to null through its setter, strings return to their null
     * default, and the three flagged features call their unset methods so their flags become
     * false.
     */
    public void eUnset(EStructuralFeature eFeature)
    {
        switch (eDerivedStructuralFeatureID(eFeature))
        {
            case 0:
                getAttribute().clear();
                return;
            case 1:
                setLifespan((LifespanType)null);
                return;
            case 2:
                getInstance().clear();
                return;
            case 3:
                unsetDetectionMode();
                return;
            case 4:
                setDetectionTime(DETECTION_TIME_EDEFAULT);
                return;
            case 5:
                setGlobalKeyValue(GLOBAL_KEY_VALUE_EDEFAULT);
                return;
            case 6:
                setId(ID_EDEFAULT);
                return;
            case 7:
                unsetInternal();
                return;
            case 8:
                setLocalKeyValue(LOCAL_KEY_VALUE_EDEFAULT);
                return;
            case 9:
                setName(NAME_EDEFAULT);
                return;
            case 10:
                unsetOperator();
                return;
        }
        eDynamicUnset(eFeature);
    }

    /**
     * Lists count as set only when non-empty, lifespan only when non-null, strings when they
     * differ from their null default, and the three flagged features by the flag alone, so a
     * flagged feature holding its default can still count as set.
     */
    public boolean eIsSet(EStructuralFeature eFeature)
    {
        switch (eDerivedStructuralFeatureID(eFeature))
        {
            case 0:
                return attribute != null && !attribute.isEmpty();
            case 1:
                return lifespan != null;
            case 2:
                return instance != null && !instance.isEmpty();
            case 3:
                return isSetDetectionMode();
            case 4:
                return DETECTION_TIME_EDEFAULT == null ? detectionTime != null : !DETECTION_TIME_EDEFAULT.equals(detectionTime);
            case 5:
                return GLOBAL_KEY_VALUE_EDEFAULT == null ? globalKeyValue != null : !GLOBAL_KEY_VALUE_EDEFAULT.equals(globalKeyValue);
            case 6:
                return ID_EDEFAULT == null ? id != null : !ID_EDEFAULT.equals(id);
            case 7:
                return isSetInternal();
            case 8:
                return LOCAL_KEY_VALUE_EDEFAULT == null ? localKeyValue != null : !LOCAL_KEY_VALUE_EDEFAULT.equals(localKeyValue);
            case 9:
                return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
            case 10:
                return isSetOperator();
        }
        return eDynamicIsSet(eFeature);
    }

}
