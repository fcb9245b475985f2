package com.ibm.amit.situationManager;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ibm.amit.AmitTestSupport;
import com.ibm.amit.api.output.IOutputInstance;

/**
 * The joining (all, sequence), counting (nth, atleast, atmost) and absence (not, unless) operators, then the rules
 * they rest on: keys, lifespan initiators and terminators, detection and repeat modes, thresholds. The events, keys
 * and lifespans are in src/test/resources/ops/definitions.xml; each test adds its situations S1 to S4.
 */
public class OperatorsTest {

	private static final List NONE = Collections.EMPTY_LIST;

	private AmitTestSupport amit;
	/**
	 * The raw output of the latest send, which attribute() searches.
	 */
	private List last;

	@Before
	public void start() throws Exception {
		amit = new AmitTestSupport();
		// The path is relative to the working directory, so the tests must run from the project
		// root.
		amit.load(new String(Files.readAllBytes(Paths.get("src/test/resources/ops/definitions.xml")), "UTF-8"));
	}

	@After
	public void stop() {
		amit.stop();
	}

	/** Adds situations, each given as name, lifespan and body (operator and situation attributes). */
	private void situations(String... s) throws Exception {
		StringBuffer xml = new StringBuffer("<amt><situations>");
		// Arguments go in threes, so a count that is not a multiple of three throws
		// ArrayIndexOutOfBoundsException. Values are put inside single quotes unescaped, so a name
		// or lifespan must not contain one.
		for (int i = 0; i < s.length; i += 3)
			xml.append("<situation name='" + s[i] + "' lifespan='" + s[i + 1] + "' updateDefinition='add'>" + s[i + 2]
					+ "</situation>");
		amit.load(xml.append("</situations></amt>").toString());
	}

	/** Sends an event; returns the situations detected, sorted, as "name" or "name=n". */
	private List send(String event, String... attributes) throws Exception {
		Map data = new HashMap();
		// Each attribute is split at its first '=', so a value may itself contain '='. An
		// attribute without '=' makes substring throw. Values are always passed as strings.
		for (int i = 0; i < attributes.length; i++)
			data.put(attributes[i].substring(0, attributes[i].indexOf('=')),
					attributes[i].substring(attributes[i].indexOf('=') + 1));
		last = amit.adapter.addInstance(data, event);
		List detected = new ArrayList();
		for (Iterator it = last.iterator(); it.hasNext();) {
			IOutputInstance s = (IOutputInstance) it.next();
			// Only situations with an attribute n get a suffix, so the SUM situations read like
			// "S1=3".
			detected.add(s.getAttributeValue("n") == null ? s.getName() : s.getName() + "=" + s.getAttributeValue("n"));
		}
		// Sorting makes the assertions independent of the order in which the engine reports
		// detections.
		Collections.sort(detected);
		return detected;
	}

	private static List list(String... names) {
		return Arrays.asList(names);
	}

	/** The value of an attribute of a situation the last event detected. */
	private Object attribute(String situation, String name) {
		for (Iterator it = last.iterator(); it.hasNext();) {
			IOutputInstance s = (IOutputInstance) it.next();
			if (s.getName().equals(situation))
				return s.getAttributeValue(name);
		}
		// If several detections share the name, the first one's value is returned.
		throw new AssertionError(situation + " not detected");
	}

	private static final String ALL = "<operandAll eventType='A'/><operandAll eventType='B'/>";
	private static final String SUM = "<situationAttribute attributeName='n' expression='A.v + B.v'/>";

	@Test
	public void all() throws Exception {
		situations("S1", "Always", "<all detectionMode='immediate'>" + ALL + "</all>" + SUM);
		assertEquals(NONE, send("B", "k=x", "v=1"));
		// B.v 1 plus A.v 2 gives 3.
		assertEquals(list("S1=3"), send("A", "k=x", "v=2"));
		// both were consumed
		assertEquals(NONE, send("A", "k=x", "v=5"));
	}

	@Test
	public void sequence() throws Exception {
		situations("S1", "Always", "<sequence detectionMode='immediate'><operandSequence eventType='A'/>"
				+ "<operandSequence eventType='B'/></sequence><situationAttribute attributeName='n' expression='B.v - A.v'/>");
		assertEquals(NONE, send("B", "k=x", "v=1"));
		assertEquals(NONE, send("A", "k=x", "v=1"));
		// The first B comes before any A and starts nothing. A v=1 then B v=5 gives 5 - 1 = 4.
		assertEquals(list("S1=4"), send("B", "k=x", "v=5"));
	}

	@Test
	public void nth() throws Exception {
		situations("S1", "Always", "<nth detectionMode='immediate' quantity='3'><operandNth eventType='A' quantifier='each'/>"
				+ "</nth><situationAttribute attributeName='vs' expression='A.v'/>");
		assertEquals(NONE, send("A", "k=x", "v=1"));
		assertEquals(NONE, send("A", "k=x", "v=2"));
		assertEquals(list("S1"), send("A", "k=x", "v=3"));
		// vs holds the values of all three instances that made up the detection.
		assertEquals("[1, 2, 3]", String.valueOf(attribute("S1", "vs")));
		assertEquals(NONE, send("A", "k=x", "v=4"));
	}

	@Test
	public void atleast() throws Exception {
		// the count is the sum of the weights
		situations("S1", "Always", "<atleast detectionMode='immediate' quantity='10'>"
				+ "<operandAtleast eventType='A' quantifier='each' weight='w'/></atleast>"
				+ "<situationAttribute attributeName='c' expression='A.count'/>"
				+ "<situationAttribute attributeName='vs' expression='A.v'/>");
		assertEquals(NONE, send("A", "k=x", "v=1", "w=4.5"));
		assertEquals(list("S1"), send("A", "k=x", "v=2", "w=6"));
		// 4.5 + 6 = 10.5, which reaches the quantity 10.
		assertEquals(new Double(10.5), attribute("S1", "c"));
		assertEquals("[1, 2]", String.valueOf(attribute("S1", "vs")));
		// Only the 9.5 after the detection counts here, and it is below 10.
		assertEquals(NONE, send("A", "k=x", "v=3", "w=9.5"));
		// no weight: the instance counts nothing
		assertEquals(NONE, send("A", "k=x", "v=4"));
	}

	@Test
	public void atmost() throws Exception {
		situations("S1", "Window", "<atmost detectionMode='deferred' quantity='1'>"
				+ "<operandAtmost eventType='A' quantifier='each'/></atmost>");
		send("Start", "k=x");
		send("A", "k=x", "v=1");
		// One A in the window is within atmost 1. Two As in the next window are over it.
		assertEquals(list("S1"), send("Stop", "k=x"));
		send("Start", "k=x");
		send("A", "k=x", "v=1");
		send("A", "k=x", "v=2");
		assertEquals(NONE, send("Stop", "k=x"));
	}

	@Test
	public void countingFirstOperandWithoutInstanceOrWithFailingCandidate() throws Exception {
		String atleast = "quantity='100'><operandAtleast eventType='A' weight='w'/></atleast>";
		situations("S1", "PerKey", "<atleast detectionMode='deferred' " + atleast,
				"S2", "PerKey", "<atleast detectionMode='immediate' " + atleast);
		// no instance when the lifespan ends: nothing detected, the run goes on
		send("Start", "k=u3");
		assertEquals(NONE, send("Stop", "k=u3"));
		// a candidate that fails is retracted once: the next one reaches the quantity alone
		send("Start", "k=u1");
		assertEquals(NONE, send("A", "k=u1", "v=1", "w=30"));
		assertEquals(list("S2"), send("A", "k=u1", "v=2", "w=110"));
		assertEquals(list("S1"), send("Stop", "k=u1"));
	}

	@Test
	public void not() throws Exception {
		situations("S1", "Window", "<not><operandNot eventType='A'/></not>");
		assertEquals(NONE, send("Start", "k=x"));
		assertEquals(list("S1"), send("Stop", "k=x"));
		send("Start", "k=x");
		send("A", "k=x", "v=1");
		assertEquals(NONE, send("Stop", "k=x"));
	}

	@Test
	public void unless() throws Exception {
		situations("S1", "Window", "<unless><operandUnless eventType='A'/><operandNot eventType='B'/></unless>"
				+ "<situationAttribute attributeName='n' expression='A.v'/>");
		send("Start", "k=x");
		assertEquals(NONE, send("A", "k=x", "v=7"));
		assertEquals(list("S1=7"), send("Stop", "k=x"));
		send("Start", "k=x");
		send("A", "k=x", "v=7");
		send("B", "k=x", "v=1");
		assertEquals(NONE, send("Stop", "k=x"));
		send("Start", "k=x");
		assertEquals(NONE, send("Stop", "k=x"));
	}

	@Test
	public void instancesOfDifferentKeysNeverMeet() throws Exception {
		situations("S1", "PerKey", "<all detectionMode='immediate'>" + ALL + "</all>" + SUM
				+ "<situationAttribute attributeName='k' expression='key.K'/>",
				// the operator's key, plain and from a key expression
				"S2", "Always", "<all detectionMode='immediate'>" + ALL + "<keyBy name='K'/></all>" + SUM,
				"S3", "Always", "<all detectionMode='immediate'>" + ALL + "<keyBy name='Tens'/></all>" + SUM);
		assertEquals(NONE, send("Start", "k=x"));
		assertEquals(NONE, send("A", "k=x", "v=11"));
		assertEquals(NONE, send("B", "k=y", "v=25"));
		// A x 11 and B x 17 give 28. B y 25 stays apart under the other key.
		assertEquals(list("S1=28", "S2=28", "S3=28"), send("B", "k=x", "v=17"));
		assertEquals("x", attribute("S1", "k"));
		// no lifespan for y: only the operators' keys join B y 25 and A y 21
		assertEquals(list("S2=46", "S3=46"), send("A", "k=y", "v=21"));
		// K and Tens disagree: A x 12 and B y 18 share only their tens
		assertEquals(NONE, send("A", "k=x", "v=12"));
		// 12 + 18 = 30.
		assertEquals(list("S3=30"), send("B", "k=y", "v=18"));
		// the lifespan of x has ended: A x 12 and B x 3 join in S2 only
		assertEquals(NONE, send("Stop", "k=x"));
		// 12 + 3 = 15.
		assertEquals(list("S2=15"), send("B", "k=x", "v=3"));
	}

	private static final String DEFERRED = "<all detectionMode='deferred'>" + ALL + "</all>" + SUM;

	@Test
	public void terminateDetectsDiscardDoesNot() throws Exception {
		situations("S1", "Window", DEFERRED, "S2", "Discarded", DEFERRED,
				"S3", "Discarded", "<all detectionMode='delayed'>" + ALL + "</all>" + SUM,
				// what was sent before the discard stays sent
				"S4", "Discarded", "<all detectionMode='immediate'>" + ALL + "</all>" + SUM);
		send("Start", "k=x");
		send("A", "k=x", "v=1");
		// The immediate S4 reports 1 + 2 at B. Of the deferred and delayed ones, only the
		// terminated lifespan reports at Stop.
		assertEquals(list("S4=3"), send("B", "k=x", "v=2"));
		assertEquals(list("S1=3"), send("Stop", "k=x"));
		situations("S2", "Discarded", "<not><operandNot eventType='A'/></not>",
				"S3", "Discarded", "<unless><operandUnless eventType='A'/><operandNot eventType='B'/></unless>");
		send("Start", "k=x");
		send("A", "k=x", "v=1");
		assertEquals(NONE, send("Stop", "k=x"));
	}

	@Test
	public void initiatorsAndTerminators() throws Exception {
		// the first, the last or each open lifespan ends at a Stop
		situations("S1", "Window", DEFERRED, "S2", "LastStop", DEFERRED, "S3", "EachStop", DEFERRED,
				// correlate ignore: a Start while one is open opens none; only Start k=go opens one
				"S4", "OneAtATime", DEFERRED);
		send("Start", "k=go");
		send("A", "k=x", "v=1");
		send("Start", "k=go");
		send("B", "k=x", "v=2");
		// the first lifespan saw A and B, the second only B
		assertEquals(list("S1=3", "S3=3", "S4=3"), send("Stop", "k=x"));
		assertEquals(list("S2=3"), send("Stop", "k=x"));
		// No lifespan is left open for this Stop.
		assertEquals(NONE, send("Stop", "k=x"));
		send("Start", "k=no");
		send("A", "k=x", "v=1");
		send("B", "k=x", "v=2");
		// OneAtATime opens nothing for k=no, so S4 is absent.
		assertEquals(list("S1=3", "S2=3", "S3=3"), send("Stop", "k=x"));
	}

	@Test
	public void initiatorConditionWithoutValueOpensNoLifespan() throws Exception {
		situations("S1", "BigA", "<not><operandNot eventType='B'/></not>");
		// no w: the condition has no value
		assertEquals(NONE, send("A", "k=x", "v=1"));
		assertEquals(NONE, send("Stop", "k=x"));
		send("A", "k=x", "v=1", "w=5");
		assertEquals(list("S1"), send("Stop", "k=x"));
	}

	@Test
	public void detectionAndRepeatModes() throws Exception {
		situations("S1", "Window", "<all detectionMode='immediate'>" + ALL + "</all>" + SUM,
				// composed at the end: one detection, of the first instances
				"S2", "Window", DEFERRED,
				// composed at each instance, sent at the end
				"S3", "Window", "<all detectionMode='delayed'>" + ALL + "</all>" + SUM,
				"S4", "Window", "<all detectionMode='immediate' repeatMode='once'>" + ALL + "</all>" + SUM);
		send("Start", "k=x");
		send("A", "k=x", "v=1");
		// Both immediate situations give 1 + 2. S4, with repeatMode once, reports nothing after
		// this.
		assertEquals(list("S1=3", "S4=3"), send("B", "k=x", "v=2"));
		send("A", "k=x", "v=10");
		// 10 + 20 = 30, from S1 only.
		assertEquals(list("S1=30"), send("B", "k=x", "v=20"));
		assertEquals(list("S2=3", "S3=3", "S3=30"), send("Stop", "k=x"));
	}

	@Test
	public void thresholdOverrideRetainAndWhere() throws Exception {
		situations("S1", "Always", "<all detectionMode='immediate'><operandAll eventType='A' threshold='v &gt; 3'/>"
				+ "<operandAll eventType='B'/></all>" + SUM,
				"S2", "Always", "<all detectionMode='immediate'><operandAll eventType='A' override='true'/>"
				+ "<operandAll eventType='B'/></all>" + SUM,
				"S3", "Always", "<all detectionMode='immediate'><operandAll eventType='A' retain='true'/>"
				+ "<operandAll eventType='B'/></all>" + SUM,
				"S4", "Always", "<all detectionMode='immediate' where='A.v &lt; B.v'>" + ALL + "</all>" + SUM);
		send("A", "k=x", "v=5");
		send("A", "k=x", "v=1");
		// S1 never saw A 1, S2 kept only A 1, S3 and S4 take the first A, S4 the first with A.v < B.v
		assertEquals(list("S1=7", "S2=3", "S3=7", "S4=3"), send("B", "k=x", "v=2"));
		// S3 kept A 5; S4 still has it
		assertEquals(list("S3=13", "S4=13"), send("B", "k=x", "v=8"));
	}
}
