package com.ibm.amit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ibm.amit.adapter.sample.ThreadSystemListener;
import com.ibm.amit.api.output.IOutputInstance;
import com.ibm.amit.exceptions.ParseException;
import com.ibm.amit.exceptions.ProcessingException;

/** Definitions that change while AMIT runs (incremental, full, remove), and templates. */
public class DefinitionUpdateTest {

	private static final String DIR = "src/test/resources/defs/";

	/** Keeps the situation-aborted reports (message 25), which reach the listeners on the output thread. */
	public static class AbortListener extends ThreadSystemListener {
		/**
		 * Static, because the test reads it without a reference to the listener. Synchronized,
		 * because reports are added on the output thread while the test thread reads. Cleared
		 * before each test.
		 */
		static final List aborted = Collections.synchronizedList(new ArrayList());

		public void onSituationAborted(String message) {
			aborted.add(message);
		}
	}

	private AmitTestSupport amit;

	@Before
	public void start() throws Exception {
		AbortListener.aborted.clear();
		// A new unit and a fresh base.xml for each test, so no definitions or open lifespans carry
		// over.
		amit = new AmitTestSupport(DIR + "amitConf.xml");
		amit.adapter.loadDefinition(file("base.xml"));
	}

	@After
	public void stop() {
		// Stops the unit's threads so they do not run into the next test.
		amit.stop();
	}

	private static InputStream file(String name) throws Exception {
		return new FileInputStream(DIR + name);
	}

	private static List list(String... names) {
		return Arrays.asList(names);
	}

	/** Waits for the aborted reports of exactly these situations. */
	private static void assertAborted(String... situations) throws InterruptedException {
		// Waits up to 100 × 20 ms = 2 s for enough reports. With no names the loop ends at once,
		// and only the 50 ms below checks that nothing was aborted.
		for (int i = 0; i < 100 && AbortListener.aborted.size() < situations.length; i++)
			Thread.sleep(20);
		// The extra 50 ms lets an unexpected extra report arrive, so it fails the exact check.
		Thread.sleep(50);
		List expected = new ArrayList();
		for (int i = 0; i < situations.length; i++)
			expected.add("Warning: Situation: \"" + situations[i] + "\" has been aborted!!");
		// The set comparison ignores the order of reports. The size check catches duplicates.
		assertEquals(new HashSet(expected), new HashSet(AbortListener.aborted));
		assertEquals(expected.size(), AbortListener.aborted.size());
	}

	private void assertUndefined(String eventName) throws Exception {
		try {
			amit.send(eventName);
			fail(eventName + " should no longer be defined");
		} catch (ProcessingException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("event " + eventName + " is not defined"));
		}
	}

	@Test
	public void incrementalUpdateAddsModifiesAndRemovesAndAbortsTheOpenLifespans() throws Exception {
		assertEquals(list("BigOrder"), amit.send("Order", "customer=c1", "amount=200"));

		amit.adapter.loadDefinition(file("incremental.xml"));

		// the modified and the removed situation are ended and reported as aborted
		assertAborted("OrderPaid", "BigOrder");
		// c1's Order went with OrderPaid's aborted lifespan
		assertEquals(list(), amit.send("Payment", "customer=c1", "amount=100"));
		// added
		assertEquals(list("SmallOrder"), amit.send("Order", "customer=c2", "amount=5"));
		// modified: paid = Payment.amount * 2
		Map payment = new HashMap();
		payment.put("customer", "c2");
		payment.put("amount", "10");
		// Calls addInstance directly so the output instance's data can be read, not just its name.
		List paid = amit.adapter.addInstance(payment, "Payment");
		assertEquals(list("OrderPaid"), AmitTestSupport.names(paid));
		// 10 * 2 = 20, held as a Double.
		assertEquals(Double.valueOf(20), ((IOutputInstance) paid.get(0)).getData().get("paid"));
		// removed
		assertEquals(list(), amit.send("Order", "customer=c3", "amount=200"));
	}

	@Test
	public void fullUpdateRemovesWhatTheNewFileNoLongerHoldsAndKeepsTheRest() throws Exception {
		assertEquals(list("BigOrder"), amit.send("Order", "customer=c1", "amount=200"));

		// full.xml is base.xml without BigOrder (event type and situation); updateDefinition is not read
		amit.adapter.loadDefinitionFull(file("full.xml"));

		assertAborted("BigOrder");
		assertUndefined("BigOrder");
		assertEquals(list(), amit.send("Order", "customer=c2", "amount=200"));
		// OrderPaid is unchanged: its lifespan, with c1's Order, stays open
		assertEquals(list("OrderPaid"), amit.send("Payment", "customer=c1", "amount=100"));
	}

	@Test
	public void removeModeRemovesTheNamedDefinitions() throws Exception {
		amit.send("Order", "customer=c1", "amount=50");

		// remove.xml names BigOrder's event type and situation
		amit.adapter.unloadDefinition(file("remove.xml"));

		assertAborted("BigOrder");
		assertUndefined("BigOrder");
		assertEquals(list(), amit.send("Order", "customer=c2", "amount=200"));
		assertEquals(list("OrderPaid"), amit.send("Payment", "customer=c1", "amount=100"));
	}

	@Test
	public void failedUpdateIsReportedAndKeepsTheOldSet() throws Exception {
		amit.send("Order", "customer=c1", "amount=50");

		try {
			// The document is cut off before its closing tags.
			amit.load("<amt><situations><situation name=\"X\" lifespan=\"Always\">");
			fail("a file that is not well formed is rejected");
		} catch (ParseException e) {
		}
		try {
			// A bare '<' inside text content.
			amit.load("<amt><situations>a < b</situations></amt>");
			fail("markup that is not well formed in a section is rejected");
		} catch (ParseException e) {
		}
		try {
			amit.load("<amt xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><eventTypes><eventType name=\"Bad\" updateDefinition=\"add\">"
					+ "<attributeType name=\"s\" xsi:type=\"string\"><length value=\"abc\"/></attributeType></eventType></eventTypes></amt>");
			fail("a length that is not a number is rejected");
		} catch (ParseException e) {
		}
		try {
			amit.adapter.loadDefinition(file("unknownLifespan.xml"));
			fail("a situation on an unknown lifespan is rejected");
		} catch (ParseException e) {
			// The parse errors are collected in getErrors rather than in the message.
			assertTrue(e.getErrors().toString(), e.getErrors().toString().contains("Lifespan NoSuchLifespan definition does not exist"));
		}
		try {
			amit.adapter.unloadDefinition(file("removeInUse.xml"));
			fail("removing an event type that situations use is rejected");
		} catch (ParseException e) {
			assertTrue(e.getErrors().toString(), e.getErrors().toString().contains("Operand event Payment definition does not exist"));
		}

		// nothing was aborted: the old set, with c1's open Order, is still in force
		assertAborted();
		assertEquals(list("OrderPaid"), amit.send("Payment", "customer=c1", "amount=100"));
		assertEquals(list("BigOrder"), amit.send("Order", "customer=c2", "amount=200"));
	}

	@Test
	public void templateInstancesGiveSituationsThatFollowTheirChanges() throws Exception {
		// rule set OverLimit: a lifespan opened by a customer's Order, a situation for each later Order over $limit$
		amit.adapter.loadDefinition(file("template.xml"));

		assertEquals(list(), amit.send("Order", "customer=c1", "amount=5"));
		assertEquals(list("Over10"), amit.send("Order", "customer=c1", "amount=20"));
		// 60 is over both 10 and 50. A set is used because the order of detection is not fixed.
		assertEquals(new HashSet(list("Over10", "Over50")), new HashSet(amit.send("Order", "customer=c1", "amount=60")));

		// an update that leaves the rule set alone copies its instances, the \null marker too
		amit.load("<amt><eventTypes><eventType name=\"Note\" updateDefinition=\"add\"/></eventTypes></amt>");

		// Over10's limit becomes 80, Over50 is removed
		amit.adapter.loadDefinition(file("templateChange.xml"));

		assertAborted("Over10", "Over50");
		// The abort closed the lifespan, so this Order only opens a new one.
		assertEquals(list(), amit.send("Order", "customer=c1", "amount=60"));
		// 70 is under the new limit of 80.
		assertEquals(list(), amit.send("Order", "customer=c1", "amount=70"));
		// 90 is over 80, so only Over10 remains to detect it.
		assertEquals(list("Over10"), amit.send("Order", "customer=c1", "amount=90"));

		// the rule set and its instance removed by one file
		amit.load("<amt><templates><templateRuleSet name=\"OverLimit\" updateDefinition=\"remove\"/></templates><templateInstances>"
				+ "<templateInstance name=\"Over10\" templateName=\"OverLimit\" updateDefinition=\"remove\"/></templateInstances></amt>");
		assertEquals(list(), amit.send("Order", "customer=c1", "amount=90"));
	}
}
