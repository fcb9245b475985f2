/*
 * Holds three lists of contained children: event instances, situations and timer elements, at
 * local features 0, 1 and 2. Each getter creates its list on first access, and every reflective
 * method goes through those getters, except eIsSet. Adding an object to a list makes this object
 * its container. A child removed from here calls eInverseRemove, which takes it out of the
 * matching list.
 */
package com.ibm.amit.api.output.sdo.impl;

import com.ibm.amit.api.output.sdo.EventInstanceType;
import com.ibm.amit.api.output.sdo.OutputType;
import com.ibm.amit.api.output.sdo.SdoPackage;
import com.ibm.amit.api.output.sdo.SituationType;
import com.ibm.amit.api.output.sdo.TimerElementType;

import java.util.Collection;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class OutputTypeImpl extends EObjectImpl implements OutputType
{
  /**
   * Stays null until getEventInstance first runs; eIsSet treats null and empty alike.
   */
  protected EList eventInstance = null;
  protected EList situation = null;
  protected EList timerElement = null;

  protected OutputTypeImpl()
  {
    super();
  }

  protected EClass eStaticClass()
  {
    return SdoPackage.eINSTANCE.getOutputType();
  }

  public EList getEventInstance()
  {
    if (eventInstance == null)
    {
      // The list is typed to EventInstanceType, owned by this object and tied to feature 0, so
      // adds and removes keep each child's container link in step.
      eventInstance = new EObjectContainmentEList(EventInstanceType.class, this, 0);
    }
    return eventInstance;
  }

  public EList getSituation()
  {
    if (situation == null)
    {
      situation = new EObjectContainmentEList(SituationType.class, this, 1);
    }
    return situation;
  }

  public EList getTimerElement()
  {
    if (timerElement == null)
    {
      timerElement = new EObjectContainmentEList(TimerElementType.class, this, 2);
    }
    return timerElement;
  }

  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, Class inverseFeatureClass, NotificationChain msgs)
  {
    if (featureID >= 0)
    {
      switch (eDerivedStructuralFeatureID(featureID, inverseFeatureClass))
      {
        case 0:
          // basicRemove drops the child from the list without calling back into it, because the
          // caller already handles the child's side.
          return ((InternalEList)getEventInstance()).basicRemove(otherEnd, msgs);
        case 1:
          return ((InternalEList)getSituation()).basicRemove(otherEnd, msgs);
        case 2:
          return ((InternalEList)getTimerElement()).basicRemove(otherEnd, msgs);
        default:
          return eDynamicInverseRemove(otherEnd, featureID, inverseFeatureClass, msgs);
      }
    }
    // A negative id means this object is being detached from its own container.
    return eBasicSetContainer(null, featureID, msgs);
  }

  public Object eGet(EStructuralFeature eFeature, boolean resolve)
  {
    switch (eDerivedStructuralFeatureID(eFeature))
    {
      case 0:
        return getEventInstance();
      case 1:
        return getSituation();
      case 2:
        return getTimerElement();
    }
    return eDynamicGet(eFeature, resolve);
  }

  public void eSet(EStructuralFeature eFeature, Object newValue)
  {
    switch (eDerivedStructuralFeatureID(eFeature))
    {
      case 0:
        // Setting replaces the whole list: clear first, then addAll. newValue must be a
        // Collection, and children dropped by clear lose this object as their container.
        getEventInstance().clear();
        getEventInstance().addAll((Collection)newValue);
        return;
      case 1:
        getSituation().clear();
        getSituation().addAll((Collection)newValue);
        return;
      case 2:
        getTimerElement().clear();
        getTimerElement().addAll((Collection)newValue);
        return;
    }
    eDynamicSet(eFeature, newValue);
  }

  public void eUnset(EStructuralFeature eFeature)
  {
    switch (eDerivedStructuralFeatureID(eFeature))
    {
      // Unsetting empties the list and keeps the list object, which matches how eIsSet reports it.
      case 0:
        getEventInstance().clear();
        return;
      case 1:
        getSituation().clear();
        return;
      case 2:
        getTimerElement().clear();
        return;
    }
    eDynamicUnset(eFeature);
  }

  public boolean eIsSet(EStructuralFeature eFeature)
  {
    switch (eDerivedStructuralFeatureID(eFeature))
    {
      case 0:
        // Reads the field rather than the getter so that a check does not create the list; set
        // means it exists and holds at least one element.
        return eventInstance != null && !eventInstance.isEmpty();
      case 1:
        return situation != null && !situation.isEmpty();
      case 2:
        return timerElement != null && !timerElement.isEmpty();
    }
    return eDynamicIsSet(eFeature);
  }

}
