/*
 * Holds one lifespan type record with two contained children, initiator at feature 0 and
 * terminator at feature 1, plus a text name at feature 2. Each child setter keeps both sides of
 * the containment in step: it detaches the previous child, attaches the new one, records the
 * change, and dispatches all collected notifications in one batch. The reflective eGet, eSet,
 * eUnset and eIsSet methods translate a feature object into these numbers and call the typed
 * accessors. A child that leaves this object calls eInverseRemove, which clears the matching field
 * directly.
 */
package com.ibm.amit.api.output.sdo.impl;

import com.ibm.amit.api.output.sdo.InitiatorType;
import com.ibm.amit.api.output.sdo.LifespanType;
import com.ibm.amit.api.output.sdo.SdoPackage;
import com.ibm.amit.api.output.sdo.TerminatorType;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class LifespanTypeImpl extends EObjectImpl implements LifespanType
{
    /**
     * Contained child at feature 0; null when absent.
     */
    protected InitiatorType initiator = null;
    /**
     * Contained child at feature 1; null when absent.
     */
    protected TerminatorType terminator = null;
    protected static final String NAME_EDEFAULT = null;
    protected String name = NAME_EDEFAULT;

    protected LifespanTypeImpl()
    {
        super();
    }

    protected EClass eStaticClass()
    {
        return SdoPackage.eINSTANCE.getLifespanType();
    }

    public InitiatorType getInitiator()
    {
        return initiator;
    }

    /**
     * Raw assignment used by setInitiator and eInverseRemove. It does not update the child's
     * container link. It only appends a SET notification for feature 0 to msgs, or starts the
     * chain when msgs is null, and it leaves dispatching to the caller.
     */
    public NotificationChain basicSetInitiator(InitiatorType newInitiator, NotificationChain msgs)
    {
        InitiatorType oldInitiator = initiator;
        initiator = newInitiator;
        if (eNotificationRequired())
        {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 0, oldInitiator, newInitiator);
            if (msgs == null)
                msgs = notification;
            else
                msgs.add(notification);
        }
        return msgs;
    }

    public void setInitiator(InitiatorType newInitiator)
    {
        // The same object passed again skips all container work and yields a notification with
        // identical old and new values.
        if (newInitiator != initiator)
        {
            NotificationChain msgs = null;
            // Releases the previous initiator through the containment id -1 (-1 minus feature 0),
            // so it no longer names this object as its container.
            if (initiator != null)
                msgs = ((InternalEObject) initiator).eInverseRemove(this, -1, null, msgs);
            // Claiming the new initiator also removes it from any container it had before.
            if (newInitiator != null)
                msgs = ((InternalEObject) newInitiator).eInverseAdd(this, -1, null, msgs);
            msgs = basicSetInitiator(newInitiator, msgs);
            // Dispatching only after the field is stored means listeners see the final state when
            // they run.
            if (msgs != null) msgs.dispatch();
        }
        else if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 0, newInitiator, newInitiator));
    }

    public TerminatorType getTerminator()
    {
        return terminator;
    }

    public NotificationChain basicSetTerminator(TerminatorType newTerminator, NotificationChain msgs)
    {
        TerminatorType oldTerminator = terminator;
        terminator = newTerminator;
        if (eNotificationRequired())
        {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 1, oldTerminator, newTerminator);
            if (msgs == null)
                msgs = notification;
            else
                msgs.add(notification);
        }
        return msgs;
    }

    public void setTerminator(TerminatorType newTerminator)
    {
        // Same steps as setInitiator for feature 1, with containment id -2.
        if (newTerminator != terminator)
        {
            NotificationChain msgs = null;
            if (terminator != null)
                msgs = ((InternalEObject) terminator).eInverseRemove(this, -2, null, msgs);
            if (newTerminator != null)
                msgs = ((InternalEObject) newTerminator).eInverseAdd(this, -2, null, msgs);
            msgs = basicSetTerminator(newTerminator, msgs);
            if (msgs != null) msgs.dispatch();
        }
        else if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1, newTerminator, newTerminator));
    }

    public String getName()
    {
        return name;
    }

    /**
     * The name is not compared with its old value, so every call notifies when listeners are
     * attached.
     */
    public void setName(String newName)
    {
        String oldName = name;
        name = newName;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2, oldName, name));
    }

    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, Class inverseFeatureClass, NotificationChain msgs)
    {
        // A non-negative id comes from a child leaving feature 0 or 1. Clearing the field through
        // basicSet avoids calling back into the child, which already handles its own side.
        if (featureID >= 0)
        {
            switch (eDerivedStructuralFeatureID(featureID, inverseFeatureClass))
            {
                case 0:
                    return basicSetInitiator(null, msgs);
                case 1:
                    return basicSetTerminator(null, msgs);
                default:
                    return eDynamicInverseRemove(otherEnd, featureID, inverseFeatureClass, msgs);
            }
        }
        // A negative id means this object itself is being detached from its own container.
        return eBasicSetContainer(null, featureID, msgs);
    }

    public Object eGet(EStructuralFeature eFeature, boolean resolve)
    {
        // Feature 0 is initiator, 1 is terminator and 2 is name; anything else goes to the dynamic
        // store.
        switch (eDerivedStructuralFeatureID(eFeature))
        {
            case 0:
                return getInitiator();
            case 1:
                return getTerminator();
            case 2:
                return getName();
        }
        return eDynamicGet(eFeature, resolve);
    }

    public void eSet(EStructuralFeature eFeature, Object newValue)
    {
        switch (eDerivedStructuralFeatureID(eFeature))
        {
            case 0:
                setInitiator((InitiatorType)newValue);
                return;
            case 1:
                setTerminator((TerminatorType)newValue);
                return;
            case 2:
                setName((String)newValue);
                return;
        }
        eDynamicSet(eFeature, newValue);
    }

    public void eUnset(EStructuralFeature eFeature)
    {
        switch (eDerivedStructuralFeatureID(eFeature))
        {
            // Passing null through the setter detaches the child instead of just dropping the
            // reference.
            case 0:
                setInitiator((InitiatorType)null);
                return;
            case 1:
                setTerminator((TerminatorType)null);
                return;
            case 2:
                setName(NAME_EDEFAULT);
                return;
        }
        eDynamicUnset(eFeature);
    }

    public boolean eIsSet(EStructuralFeature eFeature)
    {
        switch (eDerivedStructuralFeatureID(eFeature))
        {
            case 0:
                return initiator != null;
            case 1:
                return terminator != null;
            case 2:
                // Because the default is null, name counts as set exactly when it is non-null.
                return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
        }
        return eDynamicIsSet(eFeature);
    }

    public String toString()
    {
        // A proxy shows only the base description.
        if (eIsProxy()) return super.toString();

        // Only name is added to the base text, for example " (name: null)" when no name has been
        // set.
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (name: ");
        result.append(name);
        result.append(')');
        return result.toString();
    }

}
