/*
 * Holds one lifespan identifier record. It has two contained child objects, instance and startup,
 * and two plain text values, lifespan and situation, at local feature numbers 0 to 3 in field
 * order. The typed getters and setters work on the fields directly, and the reflective eGet, eSet,
 * eUnset and eIsSet methods route a feature object to those same accessors by its number. A setter
 * for a child reference first detaches the old child and attaches the new one, then stores the
 * field. It gathers every resulting notification into one chain and dispatches that chain once at
 * the end. eInverseRemove is the callback a child uses to clear its slot here when it is taken
 * away.
 */
package com.ibm.amit.api.output.sdo.impl;

import com.ibm.amit.api.output.sdo.EmptyElementType;
import com.ibm.amit.api.output.sdo.InstanceType;
import com.ibm.amit.api.output.sdo.LifespanIdentifier;
import com.ibm.amit.api.output.sdo.SdoPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class LifespanIdentifierImpl extends EObjectImpl implements LifespanIdentifier
{
    /**
     * Contained child at feature 0; null while no child is attached.
     */
    protected InstanceType instance = null;
    /**
     * Contained child at feature 1; null while no child is attached.
     */
    protected EmptyElementType startup = null;
    /**
     * The default is null, so eUnset stores null and eIsSet treats only a non-null value as set.
     */
    protected static final String LIFESPAN_EDEFAULT = null;
    protected String lifespan = LIFESPAN_EDEFAULT;
    protected static final String SITUATION_EDEFAULT = null;
    protected String situation = SITUATION_EDEFAULT;

    protected LifespanIdentifierImpl()
    {
        super();
    }

    protected EClass eStaticClass()
    {
        // Supplies the metadata class that the reflective feature lookups resolve against.
        return SdoPackage.eINSTANCE.getLifespanIdentifier();
    }

    public InstanceType getInstance()
    {
        return instance;
    }

    /**
     * Stores the new child without touching either child's container link, so callers that manage
     * those links themselves use it, such as setInstance and eInverseRemove. When listeners are
     * attached, the SET notification for feature 0 is appended to msgs, or becomes the chain if
     * msgs is null. The caller must dispatch the returned chain.
     */
    public NotificationChain basicSetInstance(InstanceType newInstance, NotificationChain msgs)
    {
        InstanceType oldInstance = instance;
        instance = newInstance;
        if (eNotificationRequired())
        {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 0, oldInstance, newInstance);
            if (msgs == null)
                msgs = notification;
            else
                msgs.add(notification);
        }
        return msgs;
    }

    public void setInstance(InstanceType newInstance)
    {
        // This is an identity comparison: passing the current object again skips the container
        // updates and only sends a notification whose old and new values are the same.
        if (newInstance != instance)
        {
            NotificationChain msgs = null;
            // The old child is detached first. The id -1 is -1 minus feature 0, the negative form
            // that marks the link as this object's containment rather than a named opposite
            // reference.
            if (instance != null)
                msgs = ((InternalEObject) instance).eInverseRemove(this, -1, null, msgs);
            // Attaching the new child also takes it out of any earlier container, and those
            // removal notifications join msgs.
            if (newInstance != null)
                msgs = ((InternalEObject) newInstance).eInverseAdd(this, -1, null, msgs);
            msgs = basicSetInstance(newInstance, msgs);
            // One dispatch delivers the detach, attach and field-change notifications together,
            // after all state has been updated.
            if (msgs != null) msgs.dispatch();
        }
        else if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 0, newInstance, newInstance));
    }

    public EmptyElementType getStartup()
    {
        return startup;
    }

    public NotificationChain basicSetStartup(EmptyElementType newStartup, NotificationChain msgs)
    {
        EmptyElementType oldStartup = startup;
        startup = newStartup;
        if (eNotificationRequired())
        {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 1, oldStartup, newStartup);
            if (msgs == null)
                msgs = notification;
            else
                msgs.add(notification);
        }
        return msgs;
    }

    public void setStartup(EmptyElementType newStartup)
    {
        // Same sequence as setInstance, for feature 1 with container id -2 (-1 minus 1).
        if (newStartup != startup)
        {
            NotificationChain msgs = null;
            if (startup != null)
                msgs = ((InternalEObject) startup).eInverseRemove(this, -2, null, msgs);
            if (newStartup != null)
                msgs = ((InternalEObject) newStartup).eInverseAdd(this, -2, null, msgs);
            msgs = basicSetStartup(newStartup, msgs);
            if (msgs != null) msgs.dispatch();
        }
        else if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1, newStartup, newStartup));
    }

    public String getLifespan()
    {
        return lifespan;
    }

    /**
     * Assigns and notifies even when the value is unchanged, because plain strings get no equality
     * check here.
     */
    public void setLifespan(String newLifespan)
    {
        String oldLifespan = lifespan;
        lifespan = newLifespan;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2, oldLifespan, lifespan));
    }

    public String getSituation()
    {
        return situation;
    }

    public void setSituation(String newSituation)
    {
        String oldSituation = situation;
        situation = newSituation;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 3, oldSituation, situation));
    }

    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, Class inverseFeatureClass, NotificationChain msgs)
    {
        // Non-negative ids name one of this object's own features. A child taken out of instance
        // or startup calls here, and basicSet clears the slot without calling back into the child.
        if (featureID >= 0)
        {
            switch (eDerivedStructuralFeatureID(featureID, inverseFeatureClass))
            {
                case 0:
                    return basicSetInstance(null, msgs);
                case 1:
                    return basicSetStartup(null, msgs);
                default:
                    return eDynamicInverseRemove(otherEnd, featureID, inverseFeatureClass, msgs);
            }
        }
        // Negative ids refer to this object's own container link, which is cleared when this
        // object is removed from its parent.
        return eBasicSetContainer(null, featureID, msgs);
    }

    public Object eGet(EStructuralFeature eFeature, boolean resolve)
    {
        // Numbers follow field order: 0 instance, 1 startup, 2 lifespan, 3 situation. Any other
        // feature is looked up in the dynamic store.
        switch (eDerivedStructuralFeatureID(eFeature))
        {
            case 0:
                return getInstance();
            case 1:
                return getStartup();
            case 2:
                return getLifespan();
            case 3:
                return getSituation();
        }
        return eDynamicGet(eFeature, resolve);
    }

    public void eSet(EStructuralFeature eFeature, Object newValue)
    {
        // Each value is cast to the feature's type, so a value of another class throws
        // ClassCastException.
        switch (eDerivedStructuralFeatureID(eFeature))
        {
            case 0:
                setInstance((InstanceType)newValue);
                return;
            case 1:
                setStartup((EmptyElementType)newValue);
                return;
            case 2:
                setLifespan((String)newValue);
                return;
            case 3:
                setSituation((String)newValue);
                return;
        }
        eDynamicSet(eFeature, newValue);
    }

    public void eUnset(EStructuralFeature eFeature)
    {
        switch (eDerivedStructuralFeatureID(eFeature))
        {
            // Unsetting a child goes through the setter with null, so the old child's container
            // link is cleared as well.
            case 0:
                setInstance((InstanceType)null);
                return;
            case 1:
                setStartup((EmptyElementType)null);
                return;
            case 2:
                setLifespan(LIFESPAN_EDEFAULT);
                return;
            case 3:
                setSituation(SITUATION_EDEFAULT);
                return;
        }
        eDynamicUnset(eFeature);
    }

    public boolean eIsSet(EStructuralFeature eFeature)
    {
        switch (eDerivedStructuralFeatureID(eFeature))
        {
            case 0:
                return instance != null;
            case 1:
                return startup != null;
            case 2:
                // With a null default this reduces to a non-null test; for example, after
                // setLifespan(null) the feature reports unset.
                return LIFESPAN_EDEFAULT == null ? lifespan != null : !LIFESPAN_EDEFAULT.equals(lifespan);
            case 3:
                return SITUATION_EDEFAULT == null ? situation != null : !SITUATION_EDEFAULT.equals(situation);
        }
        return eDynamicIsSet(eFeature);
    }

    public String toString()
    {
        // A proxy prints only the base description, without field values.
        if (eIsProxy()) return super.toString();

        // Only the two text values are appended and the children are left out; a null value prints
        // as null.
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (lifespan: ");
        result.append(lifespan);
        result.append(", situation: ");
        result.append(situation);
        result.append(')');
        return result.toString();
    }

}
