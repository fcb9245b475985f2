/*
 * Stores a timer element as an EMF object with three LifespanIdentifier references, feature IDs 0
 * to 2, and a time string, feature ID 3. Each typed setter changes its field and raises a SET
 * notification when listeners require one. The reflective eGet, eSet, eUnset and eIsSet methods
 * map a feature's derived ID onto the same fields and setters, so both paths behave alike. The
 * reference setters also keep each referenced object's container link in step: the old value drops
 * this object and the new value takes it before the field changes.
 */
package com.ibm.amit.api.output.sdo.impl;

import com.ibm.amit.api.output.sdo.LifespanIdentifier;
import com.ibm.amit.api.output.sdo.SdoPackage;
import com.ibm.amit.api.output.sdo.TimerElementType;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class TimerElementTypeImpl extends EObjectImpl implements TimerElementType
{
    /**
     * Each non-null reference has this object as its container through the matching feature,
     * because the setters below attach and detach it with negative container IDs.
     */
    protected LifespanIdentifier temporalSituation = null;
    protected LifespanIdentifier isExpirationInterval = null;
    protected LifespanIdentifier isExpirationTime = null;
    /**
     * The default is null, so an unset time and a time explicitly set to null look the same to
     * eIsSet.
     */
    protected static final String TIME_EDEFAULT = null;
    protected String time = TIME_EDEFAULT;

    protected TimerElementTypeImpl()
    {
        super();
    }

    protected EClass eStaticClass()
    {
        return SdoPackage.eINSTANCE.getTimerElementType();
    }

    public LifespanIdentifier getTemporalSituation()
    {
        return temporalSituation;
    }

    /**
     * Changes the field without touching any container link. When notification is required, it
     * appends a SET for feature 0 to msgs, starting a new chain if msgs is null. The caller must
     * dispatch the chain it gets back.
     */
    public NotificationChain basicSetTemporalSituation(LifespanIdentifier newTemporalSituation, NotificationChain msgs)
    {
        LifespanIdentifier oldTemporalSituation = temporalSituation;
        temporalSituation = newTemporalSituation;
        if (eNotificationRequired())
        {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 0, oldTemporalSituation, newTemporalSituation);
            if (msgs == null)
                msgs = notification;
            else
                msgs.add(notification);
        }
        return msgs;
    }

    /**
     * For example, replacing a with b calls a.eInverseRemove(this, -1), then b.eInverseAdd(this,
     * -1), then records SET at feature 0 with old a and new b, and finally dispatches everything
     * collected in one go.
     */
    public void setTemporalSituation(LifespanIdentifier newTemporalSituation)
    {
        // The comparison is by identity. Passing the current value skips the container changes but
        // still fires a SET whose old and new values are equal.
        if (newTemporalSituation != temporalSituation)
        {
            NotificationChain msgs = null;
            // The ID -1 is this object's container ID for feature 0, worked out as -1 minus the
            // feature ID. The feature 1 and 2 setters use -2 and -3 in the same way.
            if (temporalSituation != null)
                msgs = ((InternalEObject) temporalSituation).eInverseRemove(this, -1, null, msgs);
            if (newTemporalSituation != null)
                msgs = ((InternalEObject) newTemporalSituation).eInverseAdd(this, -1, null, msgs);
            msgs = basicSetTemporalSituation(newTemporalSituation, msgs);
            // The notifications from both ends and from the field change go out together, and only
            // after all of the state is consistent.
            if (msgs != null) msgs.dispatch();
        }
        else if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 0, newTemporalSituation, newTemporalSituation));
    }

    public LifespanIdentifier getIsExpirationInterval()
    {
        return isExpirationInterval;
    }

    public NotificationChain basicSetIsExpirationInterval(LifespanIdentifier newIsExpirationInterval, NotificationChain msgs)
    {
        LifespanIdentifier oldIsExpirationInterval = isExpirationInterval;
        isExpirationInterval = newIsExpirationInterval;
        if (eNotificationRequired())
        {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 1, oldIsExpirationInterval, newIsExpirationInterval);
            if (msgs == null)
                msgs = notification;
            else
                msgs.add(notification);
        }
        return msgs;
    }

    /**
     * Same scheme as setTemporalSituation, using feature ID 1 and container ID -2.
     */
    public void setIsExpirationInterval(LifespanIdentifier newIsExpirationInterval)
    {
        if (newIsExpirationInterval != isExpirationInterval)
        {
            NotificationChain msgs = null;
            if (isExpirationInterval != null)
                msgs = ((InternalEObject) isExpirationInterval).eInverseRemove(this, -2, null, msgs);
            if (newIsExpirationInterval != null)
                msgs = ((InternalEObject) newIsExpirationInterval).eInverseAdd(this, -2, null, msgs);
            msgs = basicSetIsExpirationInterval(newIsExpirationInterval, msgs);
            if (msgs != null) msgs.dispatch();
        }
        else if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1, newIsExpirationInterval, newIsExpirationInterval));
    }

    public LifespanIdentifier getIsExpirationTime()
    {
        return isExpirationTime;
    }

    public NotificationChain basicSetIsExpirationTime(LifespanIdentifier newIsExpirationTime, NotificationChain msgs)
    {
        LifespanIdentifier oldIsExpirationTime = isExpirationTime;
        isExpirationTime = newIsExpirationTime;
        if (eNotificationRequired())
        {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 2, oldIsExpirationTime, newIsExpirationTime);
            if (msgs == null)
                msgs = notification;
            else
                msgs.add(notification);
        }
        return msgs;
    }

    /**
     * Same scheme as setTemporalSituation, using feature ID 2 and container ID -3.
     */
    public void setIsExpirationTime(LifespanIdentifier newIsExpirationTime)
    {
        if (newIsExpirationTime != isExpirationTime)
        {
            NotificationChain msgs = null;
            if (isExpirationTime != null)
                msgs = ((InternalEObject) isExpirationTime).eInverseRemove(this, -3, null, msgs);
            if (newIsExpirationTime != null)
                msgs = ((InternalEObject) newIsExpirationTime).eInverseAdd(this, -3, null, msgs);
            msgs = basicSetIsExpirationTime(newIsExpirationTime, msgs);
            if (msgs != null) msgs.dispatch();
        }
        else if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2, newIsExpirationTime, newIsExpirationTime));
    }

    public String getTime()
    {
        return time;
    }

    /**
     * A plain attribute with no container handling. Unlike the reference setters, it notifies even
     * when the value does not change.
     */
    public void setTime(String newTime)
    {
        String oldTime = time;
        time = newTime;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 3, oldTime, time));
    }

    /**
     * A non-negative ID names one of this object's features. IDs 0 to 2 clear the matching
     * reference through basicSet, so no second inverse call goes back to the other end, and other
     * IDs go to EMF's dynamic handling. A negative ID concerns this object's own container link,
     * which is cleared.
     */
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, Class inverseFeatureClass, NotificationChain msgs)
    {
        if (featureID >= 0)
        {
            switch (eDerivedStructuralFeatureID(featureID, inverseFeatureClass))
            {
                case 0:
                    return basicSetTemporalSituation(null, msgs);
                case 1:
                    return basicSetIsExpirationInterval(null, msgs);
                case 2:
                    return basicSetIsExpirationTime(null, msgs);
                default:
                    return eDynamicInverseRemove(otherEnd, featureID, inverseFeatureClass, msgs);
            }
        }
        return eBasicSetContainer(null, featureID, msgs);
    }

    /**
     * The resolve flag is used only for features outside IDs 0 to 3, which fall through to dynamic
     * lookup.
     */
    public Object eGet(EStructuralFeature eFeature, boolean resolve)
    {
        switch (eDerivedStructuralFeatureID(eFeature))
        {
            case 0:
                return getTemporalSituation();
            case 1:
                return getIsExpirationInterval();
            case 2:
                return getIsExpirationTime();
            case 3:
                return getTime();
        }
        return eDynamicGet(eFeature, resolve);
    }

    /**
     * For IDs 0 to 2, newValue must be a LifespanIdentifier, and for ID 3 it must be a String;
     * anything else makes the cast throw ClassCastException.
     */
    public void eSet(EStructuralFeature eFeature, Object newValue)
    {
        switch (eDerivedStructuralFeatureID(eFeature))
        {
            case 0:
                setTemporalSituation((LifespanIdentifier)newValue);
                return;
            case 1:
                setIsExpirationInterval((LifespanIdentifier)newValue);
                return;
            case 2:
                setIsExpirationTime((LifespanIdentifier)newValue);
                return;
            case 3:
                setTime((String)newValue);
                return;
        }
        eDynamicSet(eFeature, newValue);
    }

    /**
     * Unsetting goes through the public setters, so a held reference is detached from its
     * container link and listeners are told.
     */
    public void eUnset(EStructuralFeature eFeature)
    {
        switch (eDerivedStructuralFeatureID(eFeature))
        {
            case 0:
                setTemporalSituation((LifespanIdentifier)null);
                return;
            case 1:
                setIsExpirationInterval((LifespanIdentifier)null);
                return;
            case 2:
                setIsExpirationTime((LifespanIdentifier)null);
                return;
            case 3:
                setTime(TIME_EDEFAULT);
                return;
        }
        eDynamicUnset(eFeature);
    }

    public boolean eIsSet(EStructuralFeature eFeature)
    {
        switch (eDerivedStructuralFeatureID(eFeature))
        {
            case 0:
                return temporalSituation != null;
            case 1:
                return isExpirationInterval != null;
            case 2:
                return isExpirationTime != null;
            case 3:
                // Because TIME_EDEFAULT is null, this reduces to time != null.
                return TIME_EDEFAULT == null ? time != null : !TIME_EDEFAULT.equals(time);
        }
        return eDynamicIsSet(eFeature);
    }

}
