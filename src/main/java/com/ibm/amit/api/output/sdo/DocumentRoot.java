/*
 * Root object of the output document model. The three maps carry mixed content, namespace prefixes
 * and schema locations, and each remaining get/set pair holds one kind of top-level element, typed
 * by the model interfaces in this package.
 */
package com.ibm.amit.api.output.sdo;

import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.FeatureMap;

public interface DocumentRoot extends EObject {
	/**
	 * Mixed content of the root as a feature map, holding text and elements together.
	 */
	FeatureMap getMixed();
	/**
	 * Namespace prefix to URI map for the document.
	 */
	EMap getXMLNSPrefixMap();
	EMap getXSISchemaLocation();
    /**
     * EmptyElementType declares no members, so abnormal termination, expiration time, no
     * terminator and startup hold nothing beyond their presence.
     */
    EmptyElementType getAbnormalTermination();
    void setAbnormalTermination(EmptyElementType value);
    /**
     * Several element kinds share LifespanIdentifier, so the getter name, not the returned type,
     * tells which element a value belongs to.
     */
    LifespanIdentifier getAsCandidate();
    void setAsCandidate(LifespanIdentifier value);
    PropertyType getAttribute();
    void setAttribute(PropertyType value);
    EventInstanceType getEventInstance();
    void setEventInstance(EventInstanceType value);
    EmptyElementType getExpirationTime();
    void setExpirationTime(EmptyElementType value);
    LifespanIdentifier getInInitiator();
    void setInInitiator(LifespanIdentifier value);
    InitiatorType getInitiator();
    void setInitiator(InitiatorType value);
    InstanceType getInstance();
    void setInstance(InstanceType value);
    LifespanIdentifier getInTerminator();
    void setInTerminator(LifespanIdentifier value);
    LifespanIdentifier getIsExpirationInterval();
    void setIsExpirationInterval(LifespanIdentifier value);
    LifespanIdentifier getIsExpirationTime();
    void setIsExpirationTime(LifespanIdentifier value);
    LifespanType getLifespan();
    void setLifespan(LifespanType value);
    EmptyElementType getNoTerminator();
    void setNoTerminator(EmptyElementType value);
    OutputType getOutput();
    void setOutput(OutputType value);
    SituationType getSituation();
    void setSituation(SituationType value);
    EmptyElementType getStartup();
    void setStartup(EmptyElementType value);
    LifespanIdentifier getTemporalSituation();
    void setTemporalSituation(LifespanIdentifier value);
    TerminatorType getTerminator();
    void setTerminator(TerminatorType value);
    TimerElementType getTimerElement();
    void setTimerElement(TimerElementType value);

} //DocumentRoot
