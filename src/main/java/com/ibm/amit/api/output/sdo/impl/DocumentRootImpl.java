/*
 * Implements the root object of the output XML model on top of EMF. Nineteen element-valued
 * features are not held in fields of their own. Each one is stored as an entry in the single mixed
 * feature map and keyed by its feature object from SdoPackage. Two string-to-string maps hold
 * namespace prefixes and schema locations. The typed getters and setters read and write through
 * these collections, which are created lazily on first access. The reflective eGet, eSet, eUnset,
 * eIsSet and eInverseRemove methods map a feature to this class's numeric ID and dispatch to those
 * accessors; any other ID falls through to EMF's dynamic handling.
 */
package com.ibm.amit.api.output.sdo.impl;

import com.ibm.amit.api.output.sdo.DocumentRoot;
import com.ibm.amit.api.output.sdo.EmptyElementType;
import com.ibm.amit.api.output.sdo.EventInstanceType;
import com.ibm.amit.api.output.sdo.InitiatorType;
import com.ibm.amit.api.output.sdo.InstanceType;
import com.ibm.amit.api.output.sdo.LifespanIdentifier;
import com.ibm.amit.api.output.sdo.LifespanType;
import com.ibm.amit.api.output.sdo.OutputType;
import com.ibm.amit.api.output.sdo.PropertyType;
import com.ibm.amit.api.output.sdo.SdoPackage;
import com.ibm.amit.api.output.sdo.SituationType;
import com.ibm.amit.api.output.sdo.TerminatorType;
import com.ibm.amit.api.output.sdo.TimerElementType;

import java.util.Collection;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.impl.EStringToStringMapEntryImpl;
import org.eclipse.emf.ecore.util.BasicFeatureMap;
import org.eclipse.emf.ecore.util.EcoreEMap;
import org.eclipse.emf.ecore.util.FeatureMap;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Document Root</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.amit.api.output.sdo.impl.DocumentRootImpl#getMixed <em>Mixed</em>}</li>
 *   <li>{@link com.ibm.amit.api.output.sdo.impl.DocumentRootImpl#getXMLNSPrefixMap <em>XMLNS Prefix Map</em>}</li>
 *   <li>{@link com.ibm.amit.api.output.sdo.impl.DocumentRootImpl#getXSISchemaLocation <em>XSI Schema Location</em>}</li>
 *   <li>{@link com.ibm.amit.api.output.sdo.impl.DocumentRootImpl#getAbnormalTermination <em>Abnormal Termination</em>}</li>
 *   <li>{@link com.ibm.amit.api.output.sdo.impl.DocumentRootImpl#getAsCandidate <em>As Candidate</em>}</li>
 *   <li>{@link com.ibm.amit.api.output.sdo.impl.DocumentRootImpl#getAttribute <em>Attribute</em>}</li>
 *   <li>{@link com.ibm.amit.api.output.sdo.impl.DocumentRootImpl#getEventInstance <em>Event Instance</em>}</li>
 *   <li>{@link com.ibm.amit.api.output.sdo.impl.DocumentRootImpl#getExpirationTime <em>Expiration Time</em>}</li>
 *   <li>{@link com.ibm.amit.api.output.sdo.impl.DocumentRootImpl#getInInitiator <em>In Initiator</em>}</li>
 *   <li>{@link com.ibm.amit.api.output.sdo.impl.DocumentRootImpl#getInitiator <em>Initiator</em>}</li>
 *   <li>{@link com.ibm.amit.api.output.sdo.impl.DocumentRootImpl#getInstance <em>Instance</em>}</li>
 *   <li>{@link com.ibm.amit.api.output.sdo.impl.DocumentRootImpl#getInTerminator <em>In Terminator</em>}</li>
 *   <li>{@link com.ibm.amit.api.output.sdo.impl.DocumentRootImpl#getIsExpirationInterval <em>Is Expiration Interval</em>}</li>
 *   <li>{@link com.ibm.amit.api.output.sdo.impl.DocumentRootImpl#getIsExpirationTime <em>Is Expiration Time</em>}</li>
 *   <li>{@link com.ibm.amit.api.output.sdo.impl.DocumentRootImpl#getLifespan <em>Lifespan</em>}</li>
 *   <li>{@link com.ibm.amit.api.output.sdo.impl.DocumentRootImpl#getNoTerminator <em>No Terminator</em>}</li>
 *   <li>{@link com.ibm.amit.api.output.sdo.impl.DocumentRootImpl#getOutput <em>Output</em>}</li>
 *   <li>{@link com.ibm.amit.api.output.sdo.impl.DocumentRootImpl#getSituation <em>Situation</em>}</li>
 *   <li>{@link com.ibm.amit.api.output.sdo.impl.DocumentRootImpl#getStartup <em>Startup</em>}</li>
 *   <li>{@link com.ibm.amit.api.output.sdo.impl.DocumentRootImpl#getTemporalSituation <em>Temporal Situation</em>}</li>
 *   <li>{@link com.ibm.amit.api.output.sdo.impl.DocumentRootImpl#getTerminator <em>Terminator</em>}</li>
 *   <li>{@link com.ibm.amit.api.output.sdo.impl.DocumentRootImpl#getTimerElement <em>Timer Element</em>}</li>
 * </ul>
 */
public class DocumentRootImpl extends EObjectImpl implements DocumentRoot
{
	/**
	 * The cached value of the '{@link #getMixed() <em>Mixed</em>}' attribute list.
	 * @see #getMixed()
	 */
	protected FeatureMap mixed = null;

	/**
	 * The cached value of the '{@link #getXMLNSPrefixMap() <em>XMLNS Prefix Map</em>}' map.
	 * @see #getXMLNSPrefixMap()
	 */
	protected EMap xMLNSPrefixMap = null;

	/**
	 * The cached value of the '{@link #getXSISchemaLocation() <em>XSI Schema Location</em>}' map.
	 * @see #getXSISchemaLocation()
	 */
	protected EMap xSISchemaLocation = null;

	/**
	 * Leaves all three collection fields null; nothing is allocated until a getter or a reflective
	 * call first needs it.
	 */
	protected DocumentRootImpl()
	{
		super();
	}

	/**
	 * Returns the DocumentRoot EClass from the package singleton, which EMF uses to turn a feature
	 * into the numeric ID that the reflective switches below depend on.
	 */
	protected EClass eStaticClass()
	{
		return SdoPackage.eINSTANCE.getDocumentRoot();
	}

	// Feature IDs: 0 mixed, 1 XMLNS prefix map, 2 XSI schema location,
	// 3..21 the element features in the order of their accessors below.
	public FeatureMap getMixed()
	{
		// Lazy creation: every element accessor goes through here, so the first read or write of
		// any element feature builds the map. The map then lives as long as the object, because
		// clear only empties it.
		if (mixed == null)
		{
			// Passing this and ID 0 makes the map's owner this object and reports its changes as
			// changes to feature 0, the mixed list.
			mixed = new BasicFeatureMap(this, 0);
		}
		return mixed;
	}

	public EMap getXMLNSPrefixMap()
	{
		// Built on first call, like the mixed map, so an untouched root carries no map at all;
		// eIsSet relies on the field staying null in that case.
		if (xMLNSPrefixMap == null)
		{
			// Entries are EcorePackage string-to-string map entries. The owner and ID 1 tie
			// changes to the XMLNS prefix map feature.
			xMLNSPrefixMap = new EcoreEMap(EcorePackage.eINSTANCE.getEStringToStringMapEntry(), EStringToStringMapEntryImpl.class, this, 1);
		}
		return xMLNSPrefixMap;
	}

	public EMap getXSISchemaLocation()
	{
		if (xSISchemaLocation == null)
		{
			// Same construction as the prefix map but registered under ID 2, so reflective calls
			// on the schema location feature reach this instance and not the prefix map.
			xSISchemaLocation = new EcoreEMap(EcorePackage.eINSTANCE.getEStringToStringMapEntry(), EStringToStringMapEntryImpl.class, this, 2);
		}
		return xSISchemaLocation;
	}

	public EmptyElementType getAbnormalTermination()
	{
		// Searches the mixed map for the entry keyed by this feature, with proxy resolution on,
		// and casts the value. When no such entry exists the result is null, which eIsSet treats
		// as unset.
		return (EmptyElementType)getMixed().get(SdoPackage.eINSTANCE.getDocumentRoot_AbnormalTermination(), true);
	}

	public NotificationChain basicSetAbnormalTermination(EmptyElementType newAbnormalTermination, NotificationChain msgs)
	{
		// Writes through the feature map's internal basicAdd instead of set; eInverseRemove calls
		// this with null when a contained child is detached from this root.
		return ((FeatureMap.Internal)getMixed()).basicAdd(SdoPackage.eINSTANCE.getDocumentRoot_AbnormalTermination(), newAbnormalTermination, null);
	}

	/**
	 * Public write path, also used by eSet and eUnset. Passing null is how eUnset clears the
	 * element.
	 */
	public void setAbnormalTermination(EmptyElementType newAbnormalTermination)
	{
		((FeatureMap.Internal)getMixed()).set(SdoPackage.eINSTANCE.getDocumentRoot_AbnormalTermination(), newAbnormalTermination);
	}

	public LifespanIdentifier getAsCandidate()
	{
		// Same lookup under a different key. AsCandidate, InInitiator, InTerminator,
		// IsExpirationInterval, IsExpirationTime and TemporalSituation all hold LifespanIdentifier
		// values, but each uses its own feature key, so a value set through one is never returned
		// by another.
		return (LifespanIdentifier)getMixed().get(SdoPackage.eINSTANCE.getDocumentRoot_AsCandidate(), true);
	}

	public NotificationChain basicSetAsCandidate(LifespanIdentifier newAsCandidate, NotificationChain msgs)
	{
		return ((FeatureMap.Internal)getMixed()).basicAdd(SdoPackage.eINSTANCE.getDocumentRoot_AsCandidate(), newAsCandidate, null);
	}

	public void setAsCandidate(LifespanIdentifier newAsCandidate)
	{
		((FeatureMap.Internal)getMixed()).set(SdoPackage.eINSTANCE.getDocumentRoot_AsCandidate(), newAsCandidate);
	}

	public PropertyType getAttribute()
	{
		// Lookup keyed by the Attribute feature; the cast fails with ClassCastException if the
		// stored entry holds anything other than a PropertyType.
		return (PropertyType)getMixed().get(SdoPackage.eINSTANCE.getDocumentRoot_Attribute(), true);
	}

	public NotificationChain basicSetAttribute(PropertyType newAttribute, NotificationChain msgs)
	{
		return ((FeatureMap.Internal)getMixed()).basicAdd(SdoPackage.eINSTANCE.getDocumentRoot_Attribute(), newAttribute, null);
	}

	public void setAttribute(PropertyType newAttribute)
	{
		((FeatureMap.Internal)getMixed()).set(SdoPackage.eINSTANCE.getDocumentRoot_Attribute(), newAttribute);
	}

	public EventInstanceType getEventInstance()
	{
		// Lookup for the EventInstance entry, resolved and cast to EventInstanceType; null while
		// no such entry exists in the mixed map.
		return (EventInstanceType)getMixed().get(SdoPackage.eINSTANCE.getDocumentRoot_EventInstance(), true);
	}

	public NotificationChain basicSetEventInstance(EventInstanceType newEventInstance, NotificationChain msgs)
	{
		return ((FeatureMap.Internal)getMixed()).basicAdd(SdoPackage.eINSTANCE.getDocumentRoot_EventInstance(), newEventInstance, null);
	}

	public void setEventInstance(EventInstanceType newEventInstance)
	{
		((FeatureMap.Internal)getMixed()).set(SdoPackage.eINSTANCE.getDocumentRoot_EventInstance(), newEventInstance);
	}

	public EmptyElementType getExpirationTime()
	{
		// ExpirationTime shares EmptyElementType with AbnormalTermination, NoTerminator and
		// Startup; only the feature key tells the four apart.
		return (EmptyElementType)getMixed().get(SdoPackage.eINSTANCE.getDocumentRoot_ExpirationTime(), true);
	}

	public NotificationChain basicSetExpirationTime(EmptyElementType newExpirationTime, NotificationChain msgs)
	{
		return ((FeatureMap.Internal)getMixed()).basicAdd(SdoPackage.eINSTANCE.getDocumentRoot_ExpirationTime(), newExpirationTime, null);
	}

	public void setExpirationTime(EmptyElementType newExpirationTime)
	{
		((FeatureMap.Internal)getMixed()).set(SdoPackage.eINSTANCE.getDocumentRoot_ExpirationTime(), newExpirationTime);
	}

	public LifespanIdentifier getInInitiator()
	{
		// Lookup keyed by the InInitiator feature. It is distinct from Initiator below, which
		// stores an InitiatorType rather than a LifespanIdentifier.
		return (LifespanIdentifier)getMixed().get(SdoPackage.eINSTANCE.getDocumentRoot_InInitiator(), true);
	}

	public NotificationChain basicSetInInitiator(LifespanIdentifier newInInitiator, NotificationChain msgs)
	{
		return ((FeatureMap.Internal)getMixed()).basicAdd(SdoPackage.eINSTANCE.getDocumentRoot_InInitiator(), newInInitiator, null);
	}

	public void setInInitiator(LifespanIdentifier newInInitiator)
	{
		((FeatureMap.Internal)getMixed()).set(SdoPackage.eINSTANCE.getDocumentRoot_InInitiator(), newInInitiator);
	}

	public InitiatorType getInitiator()
	{
		// Lookup keyed by the Initiator feature, cast to InitiatorType.
		return (InitiatorType)getMixed().get(SdoPackage.eINSTANCE.getDocumentRoot_Initiator(), true);
	}

	public NotificationChain basicSetInitiator(InitiatorType newInitiator, NotificationChain msgs)
	{
		return ((FeatureMap.Internal)getMixed()).basicAdd(SdoPackage.eINSTANCE.getDocumentRoot_Initiator(), newInitiator, null);
	}

	public void setInitiator(InitiatorType newInitiator)
	{
		((FeatureMap.Internal)getMixed()).set(SdoPackage.eINSTANCE.getDocumentRoot_Initiator(), newInitiator);
	}

	public InstanceType getInstance()
	{
		// Lookup keyed by the Instance feature, cast to InstanceType.
		return (InstanceType)getMixed().get(SdoPackage.eINSTANCE.getDocumentRoot_Instance(), true);
	}

	public NotificationChain basicSetInstance(InstanceType newInstance, NotificationChain msgs)
	{
		return ((FeatureMap.Internal)getMixed()).basicAdd(SdoPackage.eINSTANCE.getDocumentRoot_Instance(), newInstance, null);
	}

	public void setInstance(InstanceType newInstance)
	{
		((FeatureMap.Internal)getMixed()).set(SdoPackage.eINSTANCE.getDocumentRoot_Instance(), newInstance);
	}

	public LifespanIdentifier getInTerminator()
	{
		// Lookup keyed by the InTerminator feature. It is distinct from Terminator, which stores a
		// TerminatorType.
		return (LifespanIdentifier)getMixed().get(SdoPackage.eINSTANCE.getDocumentRoot_InTerminator(), true);
	}

	public NotificationChain basicSetInTerminator(LifespanIdentifier newInTerminator, NotificationChain msgs)
	{
		return ((FeatureMap.Internal)getMixed()).basicAdd(SdoPackage.eINSTANCE.getDocumentRoot_InTerminator(), newInTerminator, null);
	}

	public void setInTerminator(LifespanIdentifier newInTerminator)
	{
		((FeatureMap.Internal)getMixed()).set(SdoPackage.eINSTANCE.getDocumentRoot_InTerminator(), newInTerminator);
	}

	public LifespanIdentifier getIsExpirationInterval()
	{
		// Lookup keyed by the IsExpirationInterval feature, cast to LifespanIdentifier.
		return (LifespanIdentifier)getMixed().get(SdoPackage.eINSTANCE.getDocumentRoot_IsExpirationInterval(), true);
	}

	public NotificationChain basicSetIsExpirationInterval(LifespanIdentifier newIsExpirationInterval, NotificationChain msgs)
	{
		return ((FeatureMap.Internal)getMixed()).basicAdd(SdoPackage.eINSTANCE.getDocumentRoot_IsExpirationInterval(), newIsExpirationInterval, null);
	}

	public void setIsExpirationInterval(LifespanIdentifier newIsExpirationInterval)
	{
		((FeatureMap.Internal)getMixed()).set(SdoPackage.eINSTANCE.getDocumentRoot_IsExpirationInterval(), newIsExpirationInterval);
	}

	public LifespanIdentifier getIsExpirationTime()
	{
		// Lookup keyed by the IsExpirationTime feature. It is distinct from ExpirationTime, which
		// stores an EmptyElementType.
		return (LifespanIdentifier)getMixed().get(SdoPackage.eINSTANCE.getDocumentRoot_IsExpirationTime(), true);
	}

	public NotificationChain basicSetIsExpirationTime(LifespanIdentifier newIsExpirationTime, NotificationChain msgs)
	{
		return ((FeatureMap.Internal)getMixed()).basicAdd(SdoPackage.eINSTANCE.getDocumentRoot_IsExpirationTime(), newIsExpirationTime, null);
	}

	public void setIsExpirationTime(LifespanIdentifier newIsExpirationTime)
	{
		((FeatureMap.Internal)getMixed()).set(SdoPackage.eINSTANCE.getDocumentRoot_IsExpirationTime(), newIsExpirationTime);
	}

	public LifespanType getLifespan()
	{
		// Lookup keyed by the Lifespan feature, cast to LifespanType.
		return (LifespanType)getMixed().get(SdoPackage.eINSTANCE.getDocumentRoot_Lifespan(), true);
	}

	public NotificationChain basicSetLifespan(LifespanType newLifespan, NotificationChain msgs)
	{
		return ((FeatureMap.Internal)getMixed()).basicAdd(SdoPackage.eINSTANCE.getDocumentRoot_Lifespan(), newLifespan, null);
	}

	public void setLifespan(LifespanType newLifespan)
	{
		((FeatureMap.Internal)getMixed()).set(SdoPackage.eINSTANCE.getDocumentRoot_Lifespan(), newLifespan);
	}

	public EmptyElementType getNoTerminator()
	{
		// Lookup keyed by the NoTerminator feature, cast to EmptyElementType.
		return (EmptyElementType)getMixed().get(SdoPackage.eINSTANCE.getDocumentRoot_NoTerminator(), true);
	}

	public NotificationChain basicSetNoTerminator(EmptyElementType newNoTerminator, NotificationChain msgs)
	{
		return ((FeatureMap.Internal)getMixed()).basicAdd(SdoPackage.eINSTANCE.getDocumentRoot_NoTerminator(), newNoTerminator, null);
	}

	public void setNoTerminator(EmptyElementType newNoTerminator)
	{
		((FeatureMap.Internal)getMixed()).set(SdoPackage.eINSTANCE.getDocumentRoot_NoTerminator(), newNoTerminator);
	}

	public OutputType getOutput()
	{
		// Lookup keyed by the Output feature, cast to OutputType.
		return (OutputType)getMixed().get(SdoPackage.eINSTANCE.getDocumentRoot_Output(), true);
	}

	public NotificationChain basicSetOutput(OutputType newOutput, NotificationChain msgs)
	{
		return ((FeatureMap.Internal)getMixed()).basicAdd(SdoPackage.eINSTANCE.getDocumentRoot_Output(), newOutput, null);
	}

	public void setOutput(OutputType newOutput)
	{
		((FeatureMap.Internal)getMixed()).set(SdoPackage.eINSTANCE.getDocumentRoot_Output(), newOutput);
	}

	public SituationType getSituation()
	{
		// Lookup keyed by the Situation feature. It is distinct from TemporalSituation, which
		// stores a LifespanIdentifier.
		return (SituationType)getMixed().get(SdoPackage.eINSTANCE.getDocumentRoot_Situation(), true);
	}

	public NotificationChain basicSetSituation(SituationType newSituation, NotificationChain msgs)
	{
		return ((FeatureMap.Internal)getMixed()).basicAdd(SdoPackage.eINSTANCE.getDocumentRoot_Situation(), newSituation, null);
	}

	public void setSituation(SituationType newSituation)
	{
		((FeatureMap.Internal)getMixed()).set(SdoPackage.eINSTANCE.getDocumentRoot_Situation(), newSituation);
	}

	public EmptyElementType getStartup()
	{
		// Lookup keyed by the Startup feature, cast to EmptyElementType.
		return (EmptyElementType)getMixed().get(SdoPackage.eINSTANCE.getDocumentRoot_Startup(), true);
	}

	public NotificationChain basicSetStartup(EmptyElementType newStartup, NotificationChain msgs)
	{
		return ((FeatureMap.Internal)getMixed()).basicAdd(SdoPackage.eINSTANCE.getDocumentRoot_Startup(), newStartup, null);
	}

	public void setStartup(EmptyElementType newStartup)
	{
		((FeatureMap.Internal)getMixed()).set(SdoPackage.eINSTANCE.getDocumentRoot_Startup(), newStartup);
	}

	public LifespanIdentifier getTemporalSituation()
	{
		// Lookup keyed by the TemporalSituation feature, cast to LifespanIdentifier.
		return (LifespanIdentifier)getMixed().get(SdoPackage.eINSTANCE.getDocumentRoot_TemporalSituation(), true);
	}

	public NotificationChain basicSetTemporalSituation(LifespanIdentifier newTemporalSituation, NotificationChain msgs)
	{
		return ((FeatureMap.Internal)getMixed()).basicAdd(SdoPackage.eINSTANCE.getDocumentRoot_TemporalSituation(), newTemporalSituation, null);
	}

	public void setTemporalSituation(LifespanIdentifier newTemporalSituation)
	{
		((FeatureMap.Internal)getMixed()).set(SdoPackage.eINSTANCE.getDocumentRoot_TemporalSituation(), newTemporalSituation);
	}

	public TerminatorType getTerminator()
	{
		// Lookup keyed by the Terminator feature, cast to TerminatorType.
		return (TerminatorType)getMixed().get(SdoPackage.eINSTANCE.getDocumentRoot_Terminator(), true);
	}

	public NotificationChain basicSetTerminator(TerminatorType newTerminator, NotificationChain msgs)
	{
		return ((FeatureMap.Internal)getMixed()).basicAdd(SdoPackage.eINSTANCE.getDocumentRoot_Terminator(), newTerminator, null);
	}

	public void setTerminator(TerminatorType newTerminator)
	{
		((FeatureMap.Internal)getMixed()).set(SdoPackage.eINSTANCE.getDocumentRoot_Terminator(), newTerminator);
	}

	public TimerElementType getTimerElement()
	{
		// Last element accessor, ID 21 in the reflective switches; its lookup is keyed by the
		// TimerElement feature.
		return (TimerElementType)getMixed().get(SdoPackage.eINSTANCE.getDocumentRoot_TimerElement(), true);
	}

	public NotificationChain basicSetTimerElement(TimerElementType newTimerElement, NotificationChain msgs)
	{
		return ((FeatureMap.Internal)getMixed()).basicAdd(SdoPackage.eINSTANCE.getDocumentRoot_TimerElement(), newTimerElement, null);
	}

	public void setTimerElement(TimerElementType newTimerElement)
	{
		((FeatureMap.Internal)getMixed()).set(SdoPackage.eINSTANCE.getDocumentRoot_TimerElement(), newTimerElement);
	}

	/**
	 * Called by EMF when a contained object is detached from this root. It removes that object
	 * from the matching list or clears the matching element entry, then returns the notification
	 * chain so the caller can dispatch the notifications.
	 */
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, Class baseClass, NotificationChain msgs)
	{
		// A non-negative ID names one of this object's features. A negative ID stands for the link
		// to this object's own container, handled after the switch.
		if (featureID >= 0)
		{
			// Translates an ID that is relative to baseClass into this class's numbering, so a
			// case label matches the same feature whichever class the caller started from.
			switch (eDerivedStructuralFeatureID(featureID, baseClass))
			{
				case 0:
					// The three collection features remove exactly the detached object and leave
					// the other entries in place.
					return ((InternalEList)getMixed()).basicRemove(otherEnd, msgs);
				case 1:
					return ((InternalEList)getXMLNSPrefixMap()).basicRemove(otherEnd, msgs);
				case 2:
					return ((InternalEList)getXSISchemaLocation()).basicRemove(otherEnd, msgs);
				case 3:
					// Each single-element feature is cleared by passing null to its basicSet
					// method, which removes the entry without going through the public setter.
					return basicSetAbnormalTermination(null, msgs);
				case 4:
					return basicSetAsCandidate(null, msgs);
				case 5:
					return basicSetAttribute(null, msgs);
				case 6:
					return basicSetEventInstance(null, msgs);
				case 7:
					return basicSetExpirationTime(null, msgs);
				case 8:
					return basicSetInInitiator(null, msgs);
				case 9:
					return basicSetInitiator(null, msgs);
				case 10:
					return basicSetInstance(null, msgs);
				case 11:
					return basicSetInTerminator(null, msgs);
				case 12:
					return basicSetIsExpirationInterval(null, msgs);
				case 13:
					return basicSetIsExpirationTime(null, msgs);
				case 14:
					return basicSetLifespan(null, msgs);
				case 15:
					return basicSetNoTerminator(null, msgs);
				case 16:
					return basicSetOutput(null, msgs);
				case 17:
					return basicSetSituation(null, msgs);
				case 18:
					return basicSetStartup(null, msgs);
				case 19:
					return basicSetTemporalSituation(null, msgs);
				case 20:
					return basicSetTerminator(null, msgs);
				case 21:
					return basicSetTimerElement(null, msgs);
				default:
					// IDs outside 0 to 21 belong to features this class does not define
					// statically, so removal is handed to EMF's dynamic handling.
					return eDynamicInverseRemove(otherEnd, featureID, baseClass, msgs);
			}
		}
		// Clears this object's container reference for the negative ID and adds any resulting
		// notification to msgs.
		return eBasicSetContainer(null, featureID, msgs);
	}

	public Object eGet(EStructuralFeature eFeature, boolean resolve)
	{
		// The resolve flag is used only by eDynamicGet; the getters in every case below always
		// pass true to the feature map.
		switch (eDerivedStructuralFeatureID(eFeature))
		{
			case 0:
				// Returns the live map held in the field, so changes made by the caller affect
				// this object. The call creates the map if it did not exist yet.
				return getMixed();
			case 1:
				return getXMLNSPrefixMap();
			case 2:
				return getXSISchemaLocation();
			case 3:
				return getAbnormalTermination();
			case 4:
				return getAsCandidate();
			case 5:
				return getAttribute();
			case 6:
				return getEventInstance();
			case 7:
				return getExpirationTime();
			case 8:
				return getInInitiator();
			case 9:
				return getInitiator();
			case 10:
				return getInstance();
			case 11:
				return getInTerminator();
			case 12:
				return getIsExpirationInterval();
			case 13:
				return getIsExpirationTime();
			case 14:
				return getLifespan();
			case 15:
				return getNoTerminator();
			case 16:
				return getOutput();
			case 17:
				return getSituation();
			case 18:
				return getStartup();
			case 19:
				return getTemporalSituation();
			case 20:
				return getTerminator();
			case 21:
				return getTimerElement();
		}
		// Reached only for IDs with no case above, for example features added to the EClass
		// outside this class's static list.
		return eDynamicGet(eFeature, resolve);
	}

	public void eSet(EStructuralFeature eFeature, Object newValue)
	{
		switch (eDerivedStructuralFeatureID(eFeature))
		{
			case 0:
				// Clear followed by addAll replaces the whole content rather than appending.
				// newValue must be a Collection, or the cast throws.
				getMixed().clear();
				getMixed().addAll((Collection)newValue);
				return;
			case 1:
				getXMLNSPrefixMap().clear();
				// Same replace-all rule for the prefix map; the collection must hold entries the
				// map accepts.
				getXMLNSPrefixMap().addAll((Collection)newValue);
				return;
			case 2:
				getXSISchemaLocation().clear();
				// Same replace-all rule for the schema location map.
				getXSISchemaLocation().addAll((Collection)newValue);
				return;
			case 3:
				// Each element case casts newValue to that feature's type, so a value of the wrong
				// type throws ClassCastException before the map is touched.
				setAbnormalTermination((EmptyElementType)newValue);
				return;
			case 4:
				setAsCandidate((LifespanIdentifier)newValue);
				return;
			case 5:
				setAttribute((PropertyType)newValue);
				return;
			case 6:
				setEventInstance((EventInstanceType)newValue);
				return;
			case 7:
				setExpirationTime((EmptyElementType)newValue);
				return;
			case 8:
				setInInitiator((LifespanIdentifier)newValue);
				return;
			case 9:
				setInitiator((InitiatorType)newValue);
				return;
			case 10:
				setInstance((InstanceType)newValue);
				return;
			case 11:
				setInTerminator((LifespanIdentifier)newValue);
				return;
			case 12:
				setIsExpirationInterval((LifespanIdentifier)newValue);
				return;
			case 13:
				setIsExpirationTime((LifespanIdentifier)newValue);
				return;
			case 14:
				setLifespan((LifespanType)newValue);
				return;
			case 15:
				setNoTerminator((EmptyElementType)newValue);
				return;
			case 16:
				setOutput((OutputType)newValue);
				return;
			case 17:
				setSituation((SituationType)newValue);
				return;
			case 18:
				setStartup((EmptyElementType)newValue);
				return;
			case 19:
				setTemporalSituation((LifespanIdentifier)newValue);
				return;
			case 20:
				setTerminator((TerminatorType)newValue);
				return;
			case 21:
				setTimerElement((TimerElementType)newValue);
				return;
		}
		// Features unknown to this class are stored through EMF's dynamic slots instead.
		eDynamicSet(eFeature, newValue);
	}

	public void eUnset(EStructuralFeature eFeature)
	{
		switch (eDerivedStructuralFeatureID(eFeature))
		{
			// Unsetting a collection feature only empties it. The object stays allocated, so
			// eIsSet reports false through the isEmpty test rather than a null test.
			case 0:
				getMixed().clear();
				return;
			case 1:
				getXMLNSPrefixMap().clear();
				return;
			case 2:
				getXSISchemaLocation().clear();
				return;
			case 3:
				// Each element feature is unset by writing null through its public setter, the
				// same path eSet uses.
				setAbnormalTermination((EmptyElementType)null);
				return;
			case 4:
				setAsCandidate((LifespanIdentifier)null);
				return;
			case 5:
				setAttribute((PropertyType)null);
				return;
			case 6:
				setEventInstance((EventInstanceType)null);
				return;
			case 7:
				setExpirationTime((EmptyElementType)null);
				return;
			case 8:
				setInInitiator((LifespanIdentifier)null);
				return;
			case 9:
				setInitiator((InitiatorType)null);
				return;
			case 10:
				setInstance((InstanceType)null);
				return;
			case 11:
				setInTerminator((LifespanIdentifier)null);
				return;
			case 12:
				setIsExpirationInterval((LifespanIdentifier)null);
				return;
			case 13:
				setIsExpirationTime((LifespanIdentifier)null);
				return;
			case 14:
				setLifespan((LifespanType)null);
				return;
			case 15:
				setNoTerminator((EmptyElementType)null);
				return;
			case 16:
				setOutput((OutputType)null);
				return;
			case 17:
				setSituation((SituationType)null);
				return;
			case 18:
				setStartup((EmptyElementType)null);
				return;
			case 19:
				setTemporalSituation((LifespanIdentifier)null);
				return;
			case 20:
				setTerminator((TerminatorType)null);
				return;
			case 21:
				setTimerElement((TimerElementType)null);
				return;
		}
		// Fallback for dynamic features.
		eDynamicUnset(eFeature);
	}

	public boolean eIsSet(EStructuralFeature eFeature)
	{
		// A feature counts as set when its collection is non-empty or its element value is
		// non-null; EMF uses this result to decide what to serialize.
		switch (eDerivedStructuralFeatureID(eFeature))
		{
			case 0:
				// Reads the field directly instead of calling getMixed, so asking whether mixed is
				// set never creates the map. For example, a fresh root gives false here with mixed
				// still null.
				return mixed != null && !mixed.isEmpty();
			case 1:
				// Reads the field directly for the same reason: a root that never had a prefix
				// declared keeps a null map.
				return xMLNSPrefixMap != null && !xMLNSPrefixMap.isEmpty();
			case 2:
				return xSISchemaLocation != null && !xSISchemaLocation.isEmpty();
			case 3:
				// The element cases go through the getters, and the getters call getMixed, so
				// checking any of them does create the mixed map as a side effect.
				return getAbnormalTermination() != null;
			case 4:
				return getAsCandidate() != null;
			case 5:
				return getAttribute() != null;
			case 6:
				return getEventInstance() != null;
			case 7:
				return getExpirationTime() != null;
			case 8:
				return getInInitiator() != null;
			case 9:
				return getInitiator() != null;
			case 10:
				return getInstance() != null;
			case 11:
				return getInTerminator() != null;
			case 12:
				return getIsExpirationInterval() != null;
			case 13:
				return getIsExpirationTime() != null;
			case 14:
				return getLifespan() != null;
			case 15:
				return getNoTerminator() != null;
			case 16:
				return getOutput() != null;
			case 17:
				return getSituation() != null;
			case 18:
				return getStartup() != null;
			case 19:
				return getTemporalSituation() != null;
			case 20:
				return getTerminator() != null;
			case 21:
				return getTimerElement() != null;
		}
		// Defers to EMF's dynamic set check for IDs not listed above.
		return eDynamicIsSet(eFeature);
	}

	public String toString()
	{
		// For a proxy only the inherited form is printed, and the feature map is not touched.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (mixed: ");
		// Appends the field itself and not getMixed(), so toString never creates the map; a root
		// that has not been used yet prints "null" for mixed.
		result.append(mixed);
		result.append(')');
		return result.toString();
	}

} //DocumentRootImpl
