/*
 * Holds one property record: a boolean key flag and two text values, name and value, at local
 * features 0, 1 and 2. The key flag carries a separate keyESet marker, so an explicit false can be
 * told apart from a flag that was never set. setKey and unsetKey keep the value and the marker in
 * step and report in their notifications whether the set state changed. The reflective methods
 * route by feature number to the typed accessors, and eIsSet for the key reads the marker rather
 * than the value.
 */
package com.ibm.amit.api.output.sdo.impl;

import com.ibm.amit.api.output.sdo.PropertyType;
import com.ibm.amit.api.output.sdo.SdoPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class PropertyTypeImpl extends EObjectImpl implements PropertyType
{
  protected static final boolean KEY_EDEFAULT = false;
  protected boolean key = KEY_EDEFAULT;
  /**
   * True only after setKey and until unsetKey, so setKey(false) still counts as set although the
   * value equals the default.
   */
  protected boolean keyESet = false;
  protected static final String NAME_EDEFAULT = null;
  protected String name = NAME_EDEFAULT;
  protected static final String VALUE_EDEFAULT = null;
  protected String value = VALUE_EDEFAULT;

  protected PropertyTypeImpl()
  {
    super();
  }

  protected EClass eStaticClass()
  {
    return SdoPackage.eINSTANCE.getPropertyType();
  }

  public boolean isKey()
  {
    return key;
  }

  public void setKey(boolean newKey)
  {
    boolean oldKey = key;
    key = newKey;
    boolean oldKeyESet = keyESet;
    keyESet = true;
    // The last argument is true when this call changed the flag from unset to set, for example on
    // the first setKey.
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 0, oldKey, key, !oldKeyESet));
  }

  public void unsetKey()
  {
    boolean oldKey = key;
    boolean oldKeyESet = keyESet;
    // Restores the false default and clears the marker; calling it on a key that is already unset
    // still notifies.
    key = KEY_EDEFAULT;
    keyESet = false;
    // Here the last argument is true only if the key had been explicitly set, that is, when the
    // set state really changed.
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldKey, KEY_EDEFAULT, oldKeyESet));
  }

  public boolean isSetKey()
  {
    return keyESet;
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
      eNotify(new ENotificationImpl(this, Notification.SET, 1, oldName, name));
  }

  public String getValue()
  {
    return value;
  }

  public void setValue(String newValue)
  {
    String oldValue = value;
    value = newValue;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 2, oldValue, value));
  }

  public Object eGet(EStructuralFeature eFeature, boolean resolve)
  {
    switch (eDerivedStructuralFeatureID(eFeature))
    {
      case 0:
        // The primitive is boxed because eGet returns an Object.
        return isKey() ? Boolean.TRUE : Boolean.FALSE;
      case 1:
        return getName();
      case 2:
        return getValue();
    }
    return eDynamicGet(eFeature, resolve);
  }

  public void eSet(EStructuralFeature eFeature, Object newValue)
  {
    switch (eDerivedStructuralFeatureID(eFeature))
    {
      case 0:
        // newValue must be a non-null Boolean, since unboxing null throws NullPointerException.
        setKey(((Boolean)newValue).booleanValue());
        return;
      case 1:
        setName((String)newValue);
        return;
      case 2:
        setValue((String)newValue);
        return;
    }
    eDynamicSet(eFeature, newValue);
  }

  public void eUnset(EStructuralFeature eFeature)
  {
    switch (eDerivedStructuralFeatureID(eFeature))
    {
      case 0:
        // Unlike the text features, the key is reset through unsetKey so that the marker is
        // cleared as well as the value.
        unsetKey();
        return;
      case 1:
        setName(NAME_EDEFAULT);
        return;
      case 2:
        setValue(VALUE_EDEFAULT);
        return;
    }
    eDynamicUnset(eFeature);
  }

  public boolean eIsSet(EStructuralFeature eFeature)
  {
    switch (eDerivedStructuralFeatureID(eFeature))
    {
      case 0:
        return isSetKey();
      case 1:
        // With a null default, name and value count as set whenever they are non-null.
        return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
      case 2:
        return VALUE_EDEFAULT == null ? value != null : !VALUE_EDEFAULT.equals(value);
    }
    return eDynamicIsSet(eFeature);
  }

  public String toString()
  {
    if (eIsProxy()) return super.toString();

    StringBuffer result = new StringBuffer(super.toString());
    result.append(" (key: ");
    // Example: before any setKey this prints "key: <unset>", and after setKey(false) it prints
    // "key: false".
    if (keyESet) result.append(key); else result.append("<unset>");
    result.append(", name: ");
    result.append(name);
    result.append(", value: ");
    result.append(value);
    result.append(')');
    return result.toString();
  }

}
