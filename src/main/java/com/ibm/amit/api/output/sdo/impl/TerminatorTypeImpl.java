/*
 * Holds the four single-valued containment references of a terminator, feature ids 0 to 3, and
 * connects them to EMF's reflective access and notification. Each reference has a getter, a
 * basicSet that swaps the field and queues a SET notification, and a setter. The setter detaches
 * the old child, attaches the new one, calls basicSet and then dispatches every queued
 * notification at once. eGet, eSet, eUnset and eIsSet route ids 0 to 3 to these methods, and
 * eInverseRemove clears a field when its child is taken away from the other side.
 */
package com.ibm.amit.api.output.sdo.impl;

import com.ibm.amit.api.output.sdo.EmptyElementType;
import com.ibm.amit.api.output.sdo.InstanceType;
import com.ibm.amit.api.output.sdo.SdoPackage;
import com.ibm.amit.api.output.sdo.TerminatorType;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class TerminatorTypeImpl extends EObjectImpl implements TerminatorType
{
    /**
     * All four references start null; eIsSet reports each one as set exactly when it is non-null,
     * and eUnset sets it back to null through the setter, which also drops the child's container
     * link.
     */
    protected EmptyElementType noTerminator = null;
    protected InstanceType instance = null;
    protected EmptyElementType expirationTime = null;
    protected EmptyElementType abnormalTermination = null;

    protected TerminatorTypeImpl()
    {
        super();
    }

    protected EClass eStaticClass()
    {
        return SdoPackage.eINSTANCE.getTerminatorType();
    }

    public EmptyElementType getNoTerminator()
    {
        return noTerminator;
    }

    /**
     * Leaves the child's container link alone, since the setter or the child's own eInverseRemove
     * call handles it; a non-null msgs gets the notification appended so that one dispatch covers
     * every event.
     */
    public NotificationChain basicSetNoTerminator(EmptyElementType newNoTerminator, NotificationChain msgs)
    {
        EmptyElementType oldNoTerminator = noTerminator;
        noTerminator = newNoTerminator;
        if (eNotificationRequired())
        {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 0, oldNoTerminator, newNoTerminator);
            if (msgs == null)
                msgs = notification;
            else
                msgs.add(notification);
        }
        return msgs;
    }

    public void setNoTerminator(EmptyElementType newNoTerminator)
    {
        // Comparison is by identity: passing the current object again changes no links but still
        // sends a SET with equal old and new values.
        if (newNoTerminator != noTerminator)
        {
            NotificationChain msgs = null;
            if (noTerminator != null)
                msgs = ((InternalEObject) noTerminator).eInverseRemove(this, -1, null, msgs);
            if (newNoTerminator != null)
                msgs = ((InternalEObject) newNoTerminator).eInverseAdd(this, -1, null, msgs);
            msgs = basicSetNoTerminator(newNoTerminator, msgs);
            // Dispatch runs once, after the field is updated, so listeners receive the inverse
            // events and the SET in a single batch.
            if (msgs != null) msgs.dispatch();
        }
        else if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 0, newNoTerminator, newNoTerminator));
    }

    public InstanceType getInstance()
    {
        return instance;
    }

    public NotificationChain basicSetInstance(InstanceType newInstance, NotificationChain msgs)
    {
        InstanceType oldInstance = instance;
        instance = newInstance;
        if (eNotificationRequired())
        {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 1, oldInstance, newInstance);
            if (msgs == null)
                msgs = notification;
            else
                msgs.add(notification);
        }
        return msgs;
    }

    public void setInstance(InstanceType newInstance)
    {
        if (newInstance != instance)
        {
            NotificationChain msgs = null;
            if (instance != null)
                msgs = ((InternalEObject) instance).eInverseRemove(this, -2, null, msgs);
            if (newInstance != null)
                msgs = ((InternalEObject) newInstance).eInverseAdd(this, -2, null, msgs);
            msgs = basicSetInstance(newInstance, msgs);
            if (msgs != null) msgs.dispatch();
        }
        else if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1, newInstance, newInstance));
    }

    public EmptyElementType getExpirationTime()
    {
        return expirationTime;
    }

    public NotificationChain basicSetExpirationTime(EmptyElementType newExpirationTime, NotificationChain msgs)
    {
        EmptyElementType oldExpirationTime = expirationTime;
        expirationTime = newExpirationTime;
        if (eNotificationRequired())
        {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 2, oldExpirationTime, newExpirationTime);
            if (msgs == null)
                msgs = notification;
            else
                msgs.add(notification);
        }
        return msgs;
    }

    public void setExpirationTime(EmptyElementType newExpirationTime)
    {
        if (newExpirationTime != expirationTime)
        {
            NotificationChain msgs = null;
            if (expirationTime != null)
                msgs = ((InternalEObject) expirationTime).eInverseRemove(this, -3, null, msgs);
            if (newExpirationTime != null)
                msgs = ((InternalEObject) newExpirationTime).eInverseAdd(this, -3, null, msgs);
            msgs = basicSetExpirationTime(newExpirationTime, msgs);
            if (msgs != null) msgs.dispatch();
        }
        else if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2, newExpirationTime, newExpirationTime));
    }

    public EmptyElementType getAbnormalTermination()
    {
        return abnormalTermination;
    }

    public NotificationChain basicSetAbnormalTermination(EmptyElementType newAbnormalTermination, NotificationChain msgs)
    {
        EmptyElementType oldAbnormalTermination = abnormalTermination;
        abnormalTermination = newAbnormalTermination;
        if (eNotificationRequired())
        {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 3, oldAbnormalTermination, newAbnormalTermination);
            if (msgs == null)
                msgs = notification;
            else
                msgs.add(notification);
        }
        return msgs;
    }

    public void setAbnormalTermination(EmptyElementType newAbnormalTermination)
    {
        if (newAbnormalTermination != abnormalTermination)
        {
            NotificationChain msgs = null;
            if (abnormalTermination != null)
                msgs = ((InternalEObject) abnormalTermination).eInverseRemove(this, -4, null, msgs);
            if (newAbnormalTermination != null)
                msgs = ((InternalEObject) newAbnormalTermination).eInverseAdd(this, -4, null, msgs);
            msgs = basicSetAbnormalTermination(newAbnormalTermination, msgs);
            if (msgs != null) msgs.dispatch();
        }
        else if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 3, newAbnormalTermination, newAbnormalTermination));
    }

    /**
     * Non-negative ids clear the named field without calling back into the child, which is already
     * dropping the link; a removal through feature 2, for example, empties expirationTime.
     * Negative ids mean this terminator itself is leaving its container.
     */
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, Class inverseFeatureClass, NotificationChain msgs)
    {
        if (featureID >= 0)
        {
            switch (eDerivedStructuralFeatureID(featureID, inverseFeatureClass))
            {
                case 0:
                    return basicSetNoTerminator(null, msgs);
                case 1:
                    return basicSetInstance(null, msgs);
                case 2:
                    return basicSetExpirationTime(null, msgs);
                case 3:
                    return basicSetAbnormalTermination(null, msgs);
                default:
                    return eDynamicInverseRemove(otherEnd, featureID, inverseFeatureClass, msgs);
            }
        }
        return eBasicSetContainer(null, featureID, msgs);
    }

    /**
     * Ids outside 0 to 3 go to the dynamic store, the only place resolve is used.
     */
    public Object eGet(EStructuralFeature eFeature, boolean resolve)
    {
        switch (eDerivedStructuralFeatureID(eFeature))
        {
            case 0:
                return getNoTerminator();
            case 1:
                return getInstance();
            case 2:
                return getExpirationTime();
            case 3:
                return getAbnormalTermination();
        }
        return eDynamicGet(eFeature, resolve);
    }

    /**
     * Each case goes through the full setter, so reflective writes keep container links and
     * notifications the same as typed calls; a value of the wrong type throws ClassCastException.
     */
    public void eSet(EStructuralFeature eFeature, Object newValue)
    {
        switch (eDerivedStructuralFeatureID(eFeature))
        {
            case 0:
                setNoTerminator((EmptyElementType)newValue);
                return;
            case 1:
                setInstance((InstanceType)newValue);
                return;
            case 2:
                setExpirationTime((EmptyElementType)newValue);
                return;
            case 3:
                setAbnormalTermination((EmptyElementType)newValue);
                return;
        }
        eDynamicSet(eFeature, newValue);
    }

    /**
     * Unsetting is the setter called with null, which detaches the current child and notifies as a
     * normal SET.
     */
    public void eUnset(EStructuralFeature eFeature)
    {
        switch (eDerivedStructuralFeatureID(eFeature))
        {
            case 0:
                setNoTerminator((EmptyElementType)null);
                return;
            case 1:
                setInstance((InstanceType)null);
                return;
            case 2:
                setExpirationTime((EmptyElementType)null);
                return;
            case 3:
                setAbnormalTermination((EmptyElementType)null);
                return;
        }
        eDynamicUnset(eFeature);
    }

    public boolean eIsSet(EStructuralFeature eFeature)
    {
        switch (eDerivedStructuralFeatureID(eFeature))
        {
            case 0:
                return noTerminator != null;
            case 1:
                return instance != null;
            case 2:
                return expirationTime != null;
            case 3:
                return abnormalTermination != null;
        }
        return eDynamicIsSet(eFeature);
    }

}
