/*
 * Extends the instance model object with three containment lists of lifespan identifiers, numbered
 * as features 5 to 7 after the five inherited features 0 to 4. Each list is built lazily the first
 * time it is read. The reflective methods eGet, eSet, eUnset and eIsSet map every feature id,
 * inherited or new, to the typed accessors and pass any other id to the dynamic fallbacks.
 * eInverseRemove detaches a contained child from the matching list when that child leaves.
 */
package com.ibm.amit.api.output.sdo.impl;

import com.ibm.amit.api.output.sdo.EventInstanceType;
import com.ibm.amit.api.output.sdo.LifespanIdentifier;
import com.ibm.amit.api.output.sdo.OperatorBasicAttr;
import com.ibm.amit.api.output.sdo.SdoPackage;

import java.util.Collection;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class EventInstanceTypeImpl extends InstanceTypeImpl implements EventInstanceType {
  
  /**
   * Built on first access by getInTerminator; null means no list exists yet, which eIsSet treats
   * as unset.
   */
  protected EList inTerminator = null;
  
  protected EList asCandidate = null;
  
  protected EList inInitiator = null;
  
  protected EventInstanceTypeImpl() {
    super();
  }
  
  protected EClass eStaticClass() {
    return SdoPackage.eINSTANCE.getEventInstanceType();
    }

  public EList getInTerminator() {
    if (inTerminator == null) {
      // The owner and feature id 5 let the list make this object the container of each added
      // identifier and send its notifications under feature 5.
      inTerminator = new EObjectContainmentEList(LifespanIdentifier.class, this, 5);
    }
    return inTerminator;
  }

  public EList getAsCandidate() {
    if (asCandidate == null) {
      asCandidate = new EObjectContainmentEList(LifespanIdentifier.class, this, 6);
    }
    return asCandidate;
  }

  public EList getInInitiator() {
    if (inInitiator == null) {
      inInitiator = new EObjectContainmentEList(LifespanIdentifier.class, this, 7);
    }
    return inInitiator;
  }

  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, Class baseClass, NotificationChain msgs) {
    if (featureID >= 0) {
      // eDerivedStructuralFeatureID converts the id relative to baseClass into this class's
      // numbering, so 0 is the inherited attribute list and 5 to 7 are the lists declared here.
      switch (eDerivedStructuralFeatureID(featureID, baseClass)) {
        case 0:
          return ((InternalEList)getAttribute()).basicRemove(otherEnd, msgs);
        case 5:
          return ((InternalEList)getInTerminator()).basicRemove(otherEnd, msgs);
        case 6:
          return ((InternalEList)getAsCandidate()).basicRemove(otherEnd, msgs);
        case 7:
          return ((InternalEList)getInInitiator()).basicRemove(otherEnd, msgs);
        default:
          return eDynamicInverseRemove(otherEnd, featureID, baseClass, msgs);
      }
    }
    // A negative id means this object itself is leaving its container, so only the container link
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
      case 5:
        return getInTerminator();
      case 6:
        return getAsCandidate();
      case 7:
        return getInInitiator();
    }
    // Ids outside 0 to 7 fall to the dynamic lookup; the resolve flag only matters there.
    return eDynamicGet(eFeature, resolve);
  }

  public void eSet(EStructuralFeature eFeature, Object newValue) {
    switch (eDerivedStructuralFeatureID(eFeature)) {
      case 0:
        getAttribute().clear();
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
      case 5:
        // Clear and then addAll replaces the whole content, so newValue must be a Collection or
        // the cast throws ClassCastException.
        getInTerminator().clear();
        getInTerminator().addAll((Collection)newValue);
        return;
      case 6:
        getAsCandidate().clear();
        getAsCandidate().addAll((Collection)newValue);
        return;
      case 7:
        getInInitiator().clear();
        getInInitiator().addAll((Collection)newValue);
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
        setDetectionTime(DETECTION_TIME_EDEFAULT);
        return;
      case 2:
        setId(ID_EDEFAULT);
        return;
      case 3:
        setName(NAME_EDEFAULT);
        return;
      case 4:
        // Unlike eSet with null, unsetOperator also clears the set flag, so eIsSet reports false
        // afterwards.
        unsetOperator();
        return;
      case 5:
        getInTerminator().clear();
        return;
      case 6:
        getAsCandidate().clear();
        return;
      case 7:
        getInInitiator().clear();
        return;
    }
    eDynamicUnset(eFeature);
  }

  public boolean eIsSet(EStructuralFeature eFeature) {
    switch (eDerivedStructuralFeatureID(eFeature)) {
      case 0:
        return attribute != null && !attribute.isEmpty();
      case 1:
        return DETECTION_TIME_EDEFAULT == null ? detectionTime != null : !DETECTION_TIME_EDEFAULT.equals(detectionTime);
      case 2:
        return ID_EDEFAULT == null ? id != null : !ID_EDEFAULT.equals(id);
      case 3:
        return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
      case 4:
        return isSetOperator();
      case 5:
        // Reads the field instead of calling the getter so that the check does not create an empty
        // list; a list that exists but is empty also counts as unset.
        return inTerminator != null && !inTerminator.isEmpty();
      case 6:
        return asCandidate != null && !asCandidate.isEmpty();
      case 7:
        return inInitiator != null && !inInitiator.isEmpty();
    }
    return eDynamicIsSet(eFeature);
  }
}
