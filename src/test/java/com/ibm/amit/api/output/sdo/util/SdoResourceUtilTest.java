/*
 * Builds an SDO output document with one event instance, one situation and one timer element,
 * saves it through the SdoResourceUtil singleton into a byte buffer, loads it back, and checks
 * that the loaded tree equals the one built. The situation carries a lifespan whose initiator is a
 * startup element and whose terminator is an instance with the NOT operator. EcoreUtil.equals
 * compares the whole containment tree feature by feature. The later assertions spot-check enum
 * literals, booleans, nested containment and values that were never set. The property helper
 * builds the name/value attribute entries used by the event, the situation and the terminating
 * instance.
 */
package com.ibm.amit.api.output.sdo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.amit.api.output.sdo.DetectionModeType;
import com.ibm.amit.api.output.sdo.DocumentRoot;
import com.ibm.amit.api.output.sdo.EventInstanceType;
import com.ibm.amit.api.output.sdo.InitiatorType;
import com.ibm.amit.api.output.sdo.InstanceType;
import com.ibm.amit.api.output.sdo.LifespanIdentifier;
import com.ibm.amit.api.output.sdo.LifespanType;
import com.ibm.amit.api.output.sdo.OperatorAttr;
import com.ibm.amit.api.output.sdo.OperatorBasicAttr;
import com.ibm.amit.api.output.sdo.OutputType;
import com.ibm.amit.api.output.sdo.PropertyType;
import com.ibm.amit.api.output.sdo.SdoFactory;
import com.ibm.amit.api.output.sdo.SituationType;
import com.ibm.amit.api.output.sdo.TerminatorType;
import com.ibm.amit.api.output.sdo.TimerElementType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.eclipse.emf.ecore.util.EcoreUtil;
import org.junit.Test;

public class SdoResourceUtilTest {

    /**
     * Every model object in the test is created through this factory singleton, so all of them
     * belong to the same generated package.
     */
    private static final SdoFactory F = SdoFactory.eINSTANCE;

    @Test
    public void outputSurvivesSaveAndLoad() throws Exception {
        OutputType out = F.createOutputType();

        EventInstanceType event = F.createEventInstanceType();
        event.setName("E1");
        event.setId("7");
        event.setDetectionTime("1234");
        event.getAttribute().add(property("a", "1"));
        LifespanIdentifier candidate = F.createLifespanIdentifier();
        candidate.setLifespan("LS1");
        candidate.setSituation("Sit1");
        // The candidate names a lifespan and situation by string only; the reloaded event has to
        // keep these identifiers, not object references.
        event.getAsCandidate().add(candidate);
        out.getEventInstance().add(event);

        SituationType sit = F.createSituationType();
        sit.setName("Sit1");
        sit.setId("3");
        sit.setDetectionTime("99");
        sit.setDetectionMode(DetectionModeType.IMMEDIATE_LITERAL);
        sit.setOperator(OperatorAttr.SEQUENCE_LITERAL);
        sit.setInternal(true);
        sit.setGlobalKeyValue("g");
        sit.getAttribute().add(property("count", "2"));
        LifespanType lifespan = F.createLifespanType();
        lifespan.setName("LS1");
        InitiatorType initiator = F.createInitiatorType();
        // The startup element is empty: only its presence marks the initiator, and after the round
        // trip only non-null is checked.
        initiator.setStartup(F.createEmptyElementType());
        lifespan.setInitiator(initiator);
        TerminatorType terminator = F.createTerminatorType();
        InstanceType terminating = F.createInstanceType();
        terminating.setName("E2");
        terminating.setOperator(OperatorBasicAttr.NOT_LITERAL);
        terminating.getAttribute().add(property("b", "x"));
        terminator.setInstance(terminating);
        lifespan.setTerminator(terminator);
        sit.setLifespan(lifespan);
        out.getSituation().add(sit);

        TimerElementType timer = F.createTimerElementType();
        timer.setTime("555");
        LifespanIdentifier temporal = F.createLifespanIdentifier();
        temporal.setLifespan("LS1");
        temporal.setSituation("Sit1");
        temporal.setStartup(F.createEmptyElementType());
        timer.setTemporalSituation(temporal);
        out.getTimerElement().add(timer);

        DocumentRoot root = F.createDocumentRoot();
        root.setOutput(out);
        // Saving to an in-memory stream keeps the test off the file system; the same bytes are
        // then fed to load.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        SdoResourceUtil.getInstance().save(root, bytes);

        OutputType back = SdoResourceUtil.getInstance()
                .load(new ByteArrayInputStream(bytes.toByteArray())).getOutput();

        // If the check fails, the assertion message is the UTF-8 text that was written, so the
        // serialized XML shows up in the report.
        assertTrue(bytes.toString("UTF-8"), EcoreUtil.equals(out, back));
        SituationType sitBack = (SituationType) back.getSituation().get(0);
        assertEquals(DetectionModeType.IMMEDIATE_LITERAL, sitBack.getDetectionMode());
        assertEquals(OperatorAttr.SEQUENCE_LITERAL, sitBack.getOperator());
        assertTrue(sitBack.isInternal());
        // The local key value was never set, so it must still be null after reloading.
        assertNull(sitBack.getLocalKeyValue());
        assertEquals("LS1", sitBack.getLifespan().getName());
        assertNotNull(sitBack.getLifespan().getInitiator().getStartup());
        TerminatorType termBack = sitBack.getLifespan().getTerminator();
        assertEquals(OperatorBasicAttr.NOT_LITERAL, termBack.getInstance().getOperator());
        // Only the instance branch of the terminator was filled, so the noTerminator alternative
        // has to come back unset.
        assertNull(termBack.getNoTerminator());
        TimerElementType timerBack = (TimerElementType) back.getTimerElement().get(0);
        assertEquals("555", timerBack.getTime());
        assertEquals("Sit1", timerBack.getTemporalSituation().getSituation());
        // The event's operator was never set, so isSetOperator must be false after load: the unset
        // state survives the round trip, not just a default value.
        assertFalse(((EventInstanceType) back.getEventInstance().get(0)).isSetOperator());
    }

    /**
     * Creates one attribute entry; both name and value are plain strings, so "count" holds "2",
     * not a number.
     */
    private static PropertyType property(String name, String value) {
        PropertyType p = F.createPropertyType();
        p.setName(name);
        p.setValue(value);
        return p;
    }
}
