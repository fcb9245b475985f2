/*
 * Model object holding two single-valued containment references, a startup marker as feature 0 and
 * an instance as feature 1. Each setter first detaches the old child and attaches the new one
 * through their inverse calls, then stores the value through the basic setter. Every notification
 * from these steps is collected in one chain that is dispatched once at the end. The reflective
 * methods route feature ids to these setters and getters.
 */
package com.ibm.amit.api.output.sdo.impl;

import com.ibm.amit.api.output.sdo.EmptyElementType;
import com.ibm.amit.api.output.sdo.InitiatorType;
import com.ibm.amit.api.output.sdo.InstanceType;
import com.ibm.amit.api.output.sdo.SdoPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class InitiatorTypeImpl extends EObjectImpl implements InitiatorType {

	protected EmptyElementType startup = null;
	
	protected InstanceType instance = null;
	
	protected InitiatorTypeImpl() {
		super();
	}
	
	protected EClass eStaticClass() {
		return SdoPackage.eINSTANCE.getInitiatorType();
	}

	public EmptyElementType getStartup() {
		return startup;
	}
	
	/**
	 * Stores the value without touching any child's container link; setStartup and eInverseRemove
	 * handle those. Returns msgs with a SET notification for feature 0 appended when listeners
	 * exist, or msgs unchanged otherwise.
	 */
	public NotificationChain basicSetStartup(EmptyElementType newStartup, NotificationChain msgs) {
		EmptyElementType oldStartup = startup;
		startup = newStartup;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 0, oldStartup, newStartup);
			if (msgs == null) {
				msgs = notification;
			} else {
				msgs.add(notification);
			}
		}
		return msgs;
	}
	
	public void setStartup(EmptyElementType newStartup) {
		if (newStartup != startup) {
			NotificationChain msgs = null;
			if (startup != null) {
				// A negative id, -1 minus feature 0, tells the child it is held by containment, so
				// it drops this object as its container.
				msgs = ((InternalEObject)startup).eInverseRemove(this, -1, null, msgs);
			}
			if (newStartup != null) {
				msgs = ((InternalEObject)newStartup).eInverseAdd(this, -1, null, msgs);
			}
			// The field changes only after both children have been updated, and the chain is
			// dispatched last, so listeners observe the final state.
			msgs = basicSetStartup(newStartup, msgs);
			if (msgs != null) {
				msgs.dispatch();
			}
		}
		else if (eNotificationRequired()) {
			// Setting the same object again still sends a SET, with equal old and new values, and
			// leaves container links untouched.
			eNotify(new ENotificationImpl(this, Notification.SET, 0, newStartup, newStartup));
		}
	}
	
	public InstanceType getInstance() {
		return instance;
	}
	
	public NotificationChain basicSetInstance(InstanceType newInstance, NotificationChain msgs) {
		InstanceType oldInstance = instance;
		instance = newInstance;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 1, oldInstance, newInstance);
			if (msgs == null) {
				msgs = notification;
			} else {
				msgs.add(notification);
			}
		}
		return msgs;
	}
	
	public void setInstance(InstanceType newInstance) {
		if (newInstance != instance) {
			NotificationChain msgs = null;
			if (instance != null) {
				// -2 is -1 minus feature 1, which marks the instance reference as containment in
				// the same way as startup.
				msgs = ((InternalEObject)instance).eInverseRemove(this, -2, null, msgs);
			}
			if (newInstance != null) {
				msgs = ((InternalEObject)newInstance).eInverseAdd(this, -2, null, msgs);
			}
			msgs = basicSetInstance(newInstance, msgs);
			if (msgs != null) {
				msgs.dispatch();
			}
		}
		else if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, 1, newInstance, newInstance));
		}
	}
	
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, Class baseClass, NotificationChain msgs) {
		if (featureID >= 0) {
			switch (eDerivedStructuralFeatureID(featureID, baseClass)) {
				case 0:
					// Runs when the contained startup object is removed; only the field is cleared
					// here and the notification joins the caller's chain.
					return basicSetStartup(null, msgs);
				case 1:
					return basicSetInstance(null, msgs);
				default:
					return eDynamicInverseRemove(otherEnd, featureID, baseClass, msgs);
			}
		}
		return eBasicSetContainer(null, featureID, msgs);
	}
	
	public Object eGet(EStructuralFeature eFeature, boolean resolve) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				return getStartup();
			case 1:
				return getInstance();
		}
		return eDynamicGet(eFeature, resolve);
	}

	public void eSet(EStructuralFeature eFeature, Object newValue) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				setStartup((EmptyElementType)newValue);
				return;
			case 1:
				setInstance((InstanceType)newValue);
				return;
		}
		eDynamicSet(eFeature, newValue);
	}

	public void eUnset(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				// Unsetting is setting null, so eIsSet below returns false afterwards.
				setStartup(null);
				return;
			case 1:
				setInstance(null);
				return;
		}
		eDynamicUnset(eFeature);
	}

	public boolean eIsSet(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				return startup != null;
			case 1:
				return instance != null;
		}
		return eDynamicIsSet(eFeature);
	}
}
