/*
 * Exercises event type definitions against a program started fresh before each test from the
 * events configuration, each test loading its own definitions file. Instances go in through
 * amit.send or directly through adapter.addInstance with an attribute map, and the detected
 * situations come back as output instances whose attribute values are checked. A rejected instance
 * throws RuntimeInstanceValidationException to the caller and is also reported to system
 * listeners. Warnings collects those reports in a static list that reported polls. accepted
 * changes one attribute of the GOOD baseline at a time, so each restriction is checked on its own.
 */
package com.ibm.amit.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ibm.amit.AmitTestSupport;
import com.ibm.amit.adapter.sample.ThreadSystemListener;
import com.ibm.amit.api.output.IOutputInstance;
import com.ibm.amit.dispatcher.exceptions.RuntimeInstanceValidationException;
import com.ibm.amit.exceptions.ParseException;
import com.ibm.amit.utils.AmitUtils;

/** Event types as instances meet them: restrictions, defaults, dates, arrays, derived events, cycles. */
public class EventTypesTest {

	/** Keeps the warnings and exceptions the program reports to its system listeners. */
	public static class Warnings extends ThreadSystemListener {
		/**
		 * Static and synchronized because the program creates the listener and calls it from its
		 * own threads; start clears it before each test.
		 */
		static final List seen = Collections.synchronizedList(new ArrayList());

		public void onRuntimeWarning(String warning) {
			seen.add(warning);
		}

		public void onRuntimeException(Throwable t, String type, String desc, String triggeringInstanceID) {
			// Exceptions are kept by message only, so reported matches warning texts and exception
			// messages alike.
			seen.add(t.getMessage());
		}
	}

	private AmitTestSupport amit;

	@Before
	public void start() throws Exception {
		// Cleared before the unit starts so reports left from an earlier test cannot satisfy
		// reported.
		Warnings.seen.clear();
		amit = new AmitTestSupport("src/test/resources/events/amitConf.xml");
	}

	@After
	public void stop() {
		amit.stop();
	}

	private void load(String file) throws Exception {
		amit.load(new String(Files.readAllBytes(Paths.get("src/test/resources/events", file)), "UTF-8"));
	}

	private IOutputInstance only(List situations, String name) {
		// Asserts that exactly one situation, with this name, was detected, and then returns it.
		assertEquals(Arrays.asList(new String[] { name }), AmitTestSupport.names(situations));
		return (IOutputInstance) situations.get(0);
	}

	private static boolean reported(String text) throws InterruptedException {
		// Polls up to 100 times with 20 ms pauses (about 2 s). Iterating a synchronizedList needs
		// its lock, hence the synchronized block.
		for (int i = 0; i < 100; i++) {
			synchronized (Warnings.seen) {
				for (int j = 0; j < Warnings.seen.size(); j++)
					if (String.valueOf(Warnings.seen.get(j)).contains(text))
						return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	@Test
	public void derivedEventsAndRules() throws Exception {
		load("derived.xml");
		// extends: the Car counts as a Vehicle; the reference derives Speeding, whose situation feeds Escalation
		assertEquals(Arrays.asList(new String[] { "VehicleSeen", "SpeedAlert", "Escalation" }),
				amit.send("Car", "plate=C3", "speed=170", "doors=2"));
		Map data = new HashMap();
		data.put("plate", "C2");
		data.put("speed", "130");
		data.put("doors", "4");
		// addInstance is used instead of send because it returns the output instances, whose
		// attribute values are read next.
		List situations = amit.adapter.addInstance(data, "Car");
		assertEquals(Arrays.asList(new String[] { "VehicleSeen", "SpeedAlert" }), AmitTestSupport.names(situations));
		// For speed 130 the derived excess is 30, delivered as an Integer; the plate comes through
		// from the Car.
		assertEquals(new Integer(30), ((IOutputInstance) situations.get(1)).getAttributeValue("excess"));
		assertEquals("C2", ((IOutputInstance) situations.get(1)).getAttributeValue("plate"));
		// the condition is false: nothing derived
		assertEquals(Arrays.asList(new String[] { "VehicleSeen" }), amit.send("Car", "plate=C1", "speed=90", "doors=4"));
		// basedOn copies the attributes only; isRule returns the derived event
		data.clear();
		data.put("plate", "T1");
		data.put("speed", "80");
		data.put("load", "12.5");
		IOutputInstance rule = only(amit.adapter.addInstance(data, "Truck"), "Overload");
		// A load of 12.5 gives an over value of 2.5 as a Double; a load of 5 in the next send
		// derives nothing.
		assertEquals(new Double(2.5), rule.getAttributeValue("over"));
		assertEquals("T1", rule.getAttributeValue("plate"));
		assertEquals(Collections.EMPTY_LIST, amit.send("Truck", "plate=T2", "speed=80", "load=5"));
	}

	@Test
	public void situationCyclesStopAtTheLimitWithAWarning() throws Exception {
		load("cycles.xml");
		// runOptions cycles="1": Ping -> Pong -> Ping, then the cycle is cut and reported
		assertEquals(Arrays.asList(new String[] { "Pong", "Ping" }), amit.send("Ping", "n=0"));
		assertTrue(reported("Cycle detected: [Ping, Pong, Ping]"));
	}

	/**
	 * A Reading that passes every restriction; each entry is name=value, and accepted swaps
	 * exactly one of them.
	 */
	private static final String[] GOOD = { "code=abc", "label=abc", "zone=B7", "color=red", "level=3", "grade=2",
			"serial=123", "rank=5", "temp=12.5", "ratio=1.5", "weight=12.5", "depth=3.5", "offset=1.5",
			"slot=01/04/2025-11:00:00" };

	/** Sends a valid Reading with one attribute changed; returns whether it was accepted. */
	private boolean accepted(String change) throws Exception {
		// The attribute name is the text before the first '='.
		String name = change.substring(0, change.indexOf('='));
		// Cloned so the shared baseline stays unchanged between calls; a name that is not in GOOD
		// leaves the copy as it is.
		String[] attributes = (String[]) GOOD.clone();
		for (int i = 0; i < attributes.length; i++)
			if (attributes[i].startsWith(name + "="))
				attributes[i] = change;
		// Acceptance means exactly the Accepted situation. A rejection must carry this attribute's
		// restriction message, and any other exception propagates and fails the test.
		try {
			assertEquals(Arrays.asList(new String[] { "Accepted" }), amit.send("Reading", attributes));
			return true;
		} catch (RuntimeInstanceValidationException e) {
			assertEquals("Restriction check for attribute " + name + " failed", e.getMessage());
			return false;
		}
	}

	@Test
	public void restrictionsAcceptAndReject() throws Exception {
		load("restrictions.xml");
		String[] accepted = { "code=xyz", "label=ab", "label=abcd", "zone=Z0", "color=blue", "level=1", "level=9",
				"grade=1", "serial=1", "rank=1", "rank=5", "temp=0.5", "temp=100", "ratio=0.5", "weight=0.5",
				"weight=98.5", "depth=10.5", "offset=-12.5", "slot=02/04/2025-15:30:00" };
		String[] rejected = { "code=abcd", "code=ab", "label=a", "label=abcde", "zone=b7", "color=green", "level=0",
				"level=10", "grade=3", "serial=1234", "serial=234", "rank=0", "rank=6", "temp=0", "temp=100.5",
				"temp=12.25", "ratio=2.5", "weight=0.4", "weight=99", "weight=12.25", "depth=10.25", "offset=10000000",
				"slot=03/04/2025-11:00:00" };
		// Each value is tried alone against an otherwise valid Reading, so a failure names the
		// single value at fault.
		for (int i = 0; i < accepted.length; i++)
			assertTrue(accepted[i], accepted(accepted[i]));
		for (int i = 0; i < rejected.length; i++)
			assertFalse(rejected[i], accepted(rejected[i]));
		// a rejected instance is reported, and the next one goes through
		assertTrue(reported("Restriction check for attribute depth failed"));
		assertTrue(accepted("code=abc"));
		// whiteSpace="trim": the value is trimmed before its length is checked
		Map data = new HashMap();
		// Rebuilds the baseline as a map by splitting each entry at its first '='.
		for (int i = 0; i < GOOD.length; i++)
			data.put(GOOD[i].substring(0, GOOD[i].indexOf('=')), GOOD[i].substring(GOOD[i].indexOf('=') + 1));
		// "  abcd " is seven characters; trimmed to four it fits, while abcde (five) is rejected,
		// so the trim must happen before the length check.
		data.put("label", "  abcd ");
		assertEquals("abcd", only(amit.adapter.addInstance(data, "Reading"), "Accepted").getAttributeValue("label"));
		// a date default that is not one of the enumerated dates fails the load
		try {
			// Definitions given inline; the date default is not in the enumeration, so the load
			// must fail with a ParseException naming the slot default.
			amit.load("<amt xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'><eventTypes><eventType name='Late'"
					+ " updateDefinition='add'><attributeType name='slot' xsi:type='date' defaultValue='05/04/2025-11:00:00'>"
					+ "<enumeration value='01/04/2025-11:00:00'/></attributeType></eventType></eventTypes></amt>");
			fail("a default value outside the enumeration");
		} catch (ParseException e) {
			assertTrue(String.valueOf(e.getErrors()), String.valueOf(e.getErrors()).contains("slot default value"));
		}
	}

	@Test
	public void defaultsNullDatesAndArrays() throws Exception {
		load("values.xml");
		// Only sizes is given, so every other attribute takes its default. The singleton map is
		// copied into a HashMap so the map is mutable.
		IOutputInstance shipped = only(amit.adapter.addInstance(new HashMap(Collections.singletonMap("sizes", "[1,2,3]")),
				"Shipment"), "Shipped");
		assertEquals("ups", shipped.getAttributeValue("carrier"));
		// The note attribute has no value but its key is still present in the instance data.
		assertNull(shipped.getAttributeValue("note"));
		assertTrue(shipped.getData().containsKey("note"));
		assertEquals(new Integer(1), shipped.getAttributeValue("boxes"));
		assertEquals(Boolean.FALSE, shipped.getAttributeValue("fragile"));
		assertEquals(AmitUtils.parseDate("01/02/2020-10:00:00", "dd/MM/yyyy-HH:mm:ss"), shipped.getAttributeValue("sent"));
		assertEquals("[[1.0, 2.0]]", String.valueOf(shipped.getAttributeValue("grid")));
		assertEquals("[a, b]", String.valueOf(shipped.getAttributeValue("tags")));

		Map data = new HashMap();
		data.put("carrier", "dhl");
		data.put("boxes", "4");
		data.put("fragile", "TRUE");
		data.put("sent", "31/12/2021-23:59:58");
		data.put("sizes", "[5]");
		data.put("grid", "[[1.5],[2.5,3.5]]");
		data.put("tags", "[x, y, z]");
		shipped = only(amit.adapter.addInstance(data, "Shipment"), "Shipped");
		assertEquals("dhl", shipped.getAttributeValue("carrier"));
		assertEquals(new Integer(4), shipped.getAttributeValue("boxes"));
		assertEquals(Boolean.TRUE, shipped.getAttributeValue("fragile"));
		assertEquals(AmitUtils.parseDate("31/12/2021-23:59:58", "dd/MM/yyyy-HH:mm:ss"), shipped.getAttributeValue("sent"));
		assertEquals(Arrays.asList(new Integer[] { new Integer(5) }), shipped.getAttributeValue("sizes"));
		assertEquals("[[1.5], [2.5, 3.5]]", String.valueOf(shipped.getAttributeValue("grid")));
		assertEquals("[x, y, z]", String.valueOf(shipped.getAttributeValue("tags")));

		// too long for [3]; the second dimension of [][2]; an item of another type; no value and no default
		String[][] bad = { { "sizes", "[1,2,3,4]" }, { "grid", "[[1.0,2.0,3.0]]" }, { "sizes", "[1,x]" },
				{ "sizes", null }, { "sent", "2021-12-31" } };
		// Each bad case starts from a map with only sizes=[1], then either replaces one attribute
		// or, when the value is null, removes it.
		for (int i = 0; i < bad.length; i++) {
			data = new HashMap(Collections.singletonMap("sizes", "[1]"));
			if (bad[i][1] == null)
				data.remove(bad[i][0]);
			else
				data.put(bad[i][0], bad[i][1]);
			try {
				amit.adapter.addInstance(data, "Shipment");
				fail(bad[i][0] + "=" + bad[i][1]);
			} catch (RuntimeInstanceValidationException e) {
				// The message must name the attribute that failed, as "name failed".
				assertTrue(e.getMessage(), e.getMessage().contains(bad[i][0] + " failed"));
			}
		}
	}
}
