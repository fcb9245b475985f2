/*
 * Model object for an instance with five features: a lazily built containment list of properties
 * (0), strings for detection time, id and name (1 to 3), and an operator enum (4) that also tracks
 * whether it was explicitly set. Each setter stores the value and, when listeners are attached,
 * sends a SET notification with the old and new values. The reflective methods map these feature
 * ids to the accessors, and EventInstanceTypeImpl extends the same numbering.
 */
package com.ibm.amit.api.output.sdo.impl;

import com.ibm.amit.api.output.sdo.InstanceType;
import com.ibm.amit.api.output.sdo.OperatorBasicAttr;
import com.ibm.amit.api.output.sdo.PropertyType;
import com.ibm.amit.api.output.sdo.SdoPackage;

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

public class InstanceTypeImpl extends EObjectImpl implements InstanceType {

	/**
	 * Built by getAttribute on first use and null until then, which eIsSet reads as unset.
	 */
	protected EList attribute = null;
	
	/**
	 * The string defaults are null, so eIsSet for features 1 to 3 reduces to a non-null check.
	 */
	protected static final String DETECTION_TIME_EDEFAULT = null;
	
	protected String detectionTime = DETECTION_TIME_EDEFAULT;
	
	protected static final String ID_EDEFAULT = null;
	
	protected String id = ID_EDEFAULT;
	
	protected static final String NAME_EDEFAULT = null;
	
	protected String name = NAME_EDEFAULT;
	
	protected static final OperatorBasicAttr OPERATOR_EDEFAULT = OperatorBasicAttr.BASIC_EVENT_LITERAL;
	
	protected OperatorBasicAttr operator = OPERATOR_EDEFAULT;
	
	/**
	 * Kept apart from the value because the unset state and an explicit set to the default hold
	 * the same operator; only this flag tells them apart.
	 */
	protected boolean operatorESet = false;
	
	protected InstanceTypeImpl() {
		super();
	}
	
	protected EClass eStaticClass() {
		return SdoPackage.eINSTANCE.getInstanceType();
	}

	public EList getAttribute() {
		if (attribute == null) {
			// Feature id 0 ties the list to this owner, so each added property gets this object as
			// its container.
			attribute = new EObjectContainmentEList(PropertyType.class, this, 0);
		}
		return attribute;
	}
	
	public String getDetectionTime() {
		return detectionTime;
	}
	
	public void setDetectionTime(String newDetectionTime) {
		String oldDetectionTime = detectionTime;
		detectionTime = newDetectionTime;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldDetectionTime, detectionTime));
		}
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String newId) {
		String oldId = id;
		id = newId;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldId, id));
		}
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String newName) {
		String oldName = name;
		name = newName;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldName, name));
		}
	}
	
	public OperatorBasicAttr getOperator() {
		return operator;
	}
	
	public void setOperator(OperatorBasicAttr newOperator) {
		OperatorBasicAttr oldOperator = operator;
		// Null is replaced by the default while the flag still becomes true, so setOperator(null)
		// leaves the operator at BASIC_EVENT_LITERAL but counted as set.
		operator = newOperator == null ? OPERATOR_EDEFAULT : newOperator;
		boolean oldOperatorESet = operatorESet;
		operatorESet = true;
		if (eNotificationRequired()) {
			// The last argument is true only when the flag moved from false to true, marking a
			// change in set state.
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldOperator, operator, !oldOperatorESet));
		}
	}
	
	public void unsetOperator() {
		OperatorBasicAttr oldOperator = operator;
		boolean oldOperatorESet = operatorESet;
		operator = OPERATOR_EDEFAULT;
		operatorESet = false;
		if (eNotificationRequired()) {
			// Here the flag argument is the old set state, true when this call actually turned the
			// operator from set to unset.
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldOperator, OPERATOR_EDEFAULT, oldOperatorESet));
		}
	}
	
	public boolean isSetOperator() {
		return operatorESet;
	}
	
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, Class baseClass, NotificationChain msgs) {
		if (featureID >= 0) {
			switch (eDerivedStructuralFeatureID(featureID, baseClass)) {
				case 0:
					return ((InternalEList)getAttribute()).basicRemove(otherEnd, msgs);
				default:
					return eDynamicInverseRemove(otherEnd, featureID, baseClass, msgs);
			}
		}
		// A negative id means this object is leaving its own container, so only the container link
		// is cleared.
		return eBasicSetContainer(null, featureID, msgs);
	}
	
	public Object eGet(EStructuralFeature eFeature, boolean resolve) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				return getAttribute();
			case 1:
				return getDetectionTime();
			case 2:
				return getId();
			case 3:
				return getName();
			case 4:
				return getOperator();
		}
		return eDynamicGet(eFeature, resolve);
	}

	public void eSet(EStructuralFeature eFeature, Object newValue) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				getAttribute().clear();
				// Replaces the list content wholesale; newValue must be a Collection.
				getAttribute().addAll((Collection)newValue);
				return;
			case 1:
				setDetectionTime((String)newValue);
				return;
			case 2:
				setId((String)newValue);
				return;
			case 3:
				setName((String)newValue);
				return;
			case 4:
				setOperator((OperatorBasicAttr)newValue);
				return;
		}
		eDynamicSet(eFeature, newValue);
	}

	  public void eUnset(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				getAttribute().clear();
				return;
			case 1:
				// Resetting to the null default makes each string count as unset under eIsSet's
				// rule.
				setDetectionTime(DETECTION_TIME_EDEFAULT);
				return;
			case 2:
				setId(ID_EDEFAULT);
				return;
			case 3:
				setName(NAME_EDEFAULT);
				return;
			case 4:
				unsetOperator();
				return;
		}
		eDynamicUnset(eFeature);
	}

	public boolean eIsSet(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				// Checks the field rather than the getter, so asking does not build an empty list.
				return attribute != null && !attribute.isEmpty();
			case 1:
				return DETECTION_TIME_EDEFAULT == null ? detectionTime != null : !DETECTION_TIME_EDEFAULT.equals(detectionTime);
			case 2:
				return ID_EDEFAULT == null ? id != null : !ID_EDEFAULT.equals(id);
			case 3:
				return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
			case 4:
				return isSetOperator();
		}
		return eDynamicIsSet(eFeature);
	}
	
	public String toString() {
		// For a proxy the feature values are skipped and only the base text is returned.
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (detectionTime: ");
		result.append(detectionTime);
		result.append(", id: ");
		result.append(id);
		result.append(", name: ");
		result.append(name);
		result.append(", operator: ");
		// An unset operator prints as <unset> even though the field holds the default value.
		if (operatorESet)
			result.append(operator);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}
}
