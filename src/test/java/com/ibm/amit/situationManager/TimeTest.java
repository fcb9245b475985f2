/*
 * Tests time-based situation detection end to end. Each test builds a fresh AmitTestSupport, loads
 * one definitions file from src/test/resources/time after a placeholder substitution, and feeds
 * events through amit.adapter. Detections made at once come back from addInstance. Detections made
 * later on the timer thread reach TimerReplies, which adds them to a static queue that the test
 * thread polls with timeouts. Both kinds are turned into name{attributes} strings so that
 * assertions compare plain text. Because timer timing varies, counts and due times are checked
 * against tolerance windows rather than exact values.
 */
package com.ibm.amit.situationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ibm.amit.AmitTestSupport;
import com.ibm.amit.adapter.AbstractProcessingReplyListener;
import com.ibm.amit.api.output.IOutputInstance;
import com.ibm.amit.api.output.IOutputTimerNotification;
import com.ibm.amit.utils.AmitUtils;

/**
 * Detection over time (every, after, at, report, percentage, crosses, expiration, timed
 * initiation) through AmitUnit and ThreadInputAdapter. Situations detected on the timer thread
 * are caught by a processing-reply listener, as TestingProcessingListener prints them.
 */
public class TimeTest {

	/** Processing-reply listener named by src/test/resources/time/amitConf.xml: keeps the timer replies. */
	public static class TimerReplies extends AbstractProcessingReplyListener {
		/**
		 * Static, so the test thread can reach it without a reference to the listener instance the
		 * configuration creates. It is a blocking queue so that polls can wait with a timeout
		 * while the timer thread adds to it. It outlives each test, which is why start clears it.
		 */
		static final LinkedBlockingQueue situations = new LinkedBlockingQueue();

		/**
		 * Event replies are ignored here; detections caused directly by an event are read from the
		 * list that addInstance returns.
		 */
		public void onEventReply(String externalEventId, IOutputInstance outputInstance, List outputTypes) {
		}

		public void onTimerReply(IOutputTimerNotification timer, List outputTypes) {
			// Each element is later cast to IOutputInstance by describe, so a notification's
			// output list must hold only such instances.
			situations.addAll(outputTypes);
		}

		public void init(Properties properties) {
		}

		public void cleanup() {
		}
	}

	private AmitTestSupport amit;

	@Before
	public void start() {
		// Cleared before the new engine starts, so that detections queued during a previous test
		// cannot satisfy or break this one.
		TimerReplies.situations.clear();
		amit = new AmitTestSupport("src/test/resources/time/amitConf.xml");
	}

	@After
	public void stop() {
		// samplingTakesOneInstanceARate replaces amit partway through; this stops whichever engine
		// is current at the end.
		amit.stop();
	}

	private void load(String file, String placeholder, String value) throws Exception {
		// With an empty placeholder and value, xml.replace("", "") inserts nothing between the
		// characters, so the file loads unchanged.
		String xml = new String(Files.readAllBytes(Paths.get("src/test/resources/time", file)), "UTF-8");
		// load must return something whose string form is "[]", such as an empty list; otherwise
		// the test fails with the file name as its message.
		assertEquals(file, "[]", String.valueOf(amit.load(xml.replace(placeholder, value))));
	}

	/** A definitions date (whole seconds) at least the given time from now and less than a second more. */
	private static String soon(long millis) {
		// Rounds up to the next whole second strictly after now plus millis, because the date
		// format holds only seconds. For example, now = 10,200 ms and millis = 300 give (10,200 +
		// 300 + 1,000) / 1,000 * 1,000 = 11,000, which is 800 ms away.
		long second = (System.currentTimeMillis() + millis + 1000) / 1000 * 1000;
		// This is the same pattern the tests pass to parseDate when they work out the due time.
		return AmitUtils.formatDate(new Date(second), "dd/MM/yyyy-HH:mm:ss");
	}

	/** Sends an event; returns the situations detected at once, as name{attributes}. */
	private List send(String event, String... attributes) throws Exception {
		Map data = new HashMap();
		for (int i = 0; i < attributes.length; i++) {
			// Splits at the first '=', so a value may itself contain '='. An argument with no '='
			// makes substring(0, -1) throw. Values stay strings.
			int eq = attributes[i].indexOf('=');
			data.put(attributes[i].substring(0, eq), attributes[i].substring(eq + 1));
		}
		return describe(amit.adapter.addInstance(data, event));
	}

	/** The timer detections that arrive within the given time, as name{attributes}. */
	private static List timerSituations(long millis) throws InterruptedException {
		List all = new ArrayList();
		long end = System.currentTimeMillis() + millis;
		// The time left is recomputed after each poll, so the total wait stays about millis
		// however many items arrive. For example, with millis = 550, an item at 100 ms leaves
		// about 450 ms for the next poll.
		for (long left = millis; left > 0; left = end - System.currentTimeMillis()) {
			Object situation = TimerReplies.situations.poll(left, TimeUnit.MILLISECONDS);
			if (situation != null)
				all.add(situation);
		}
		return describe(all);
	}

	/** The first timer detection within the given time, or null. */
	private static String nextTimerSituation(long millis) throws InterruptedException {
		// A single poll returns as soon as the first detection arrives, so callers can check the
		// clock right at its arrival.
		Object situation = TimerReplies.situations.poll(millis, TimeUnit.MILLISECONDS);
		return situation == null ? null : (String) describe(Collections.singletonList(situation)).get(0);
	}

	private static List describe(List situations) {
		List described = new ArrayList();
		for (Iterator it = situations.iterator(); it.hasNext();) {
			IOutputInstance situation = (IOutputInstance) it.next();
			StringBuffer text = new StringBuffer(situation.getName()).append('{');
			// Only these attributes, in this fixed order, are printed, so the strings compare
			// exactly. Null attributes are left out, and a situation with none of them prints as
			// Tick{}.
			String[] names = {"n", "id", "v", "hi", "lo", "avg", "total", "pct"};
			for (int i = 0; i < names.length; i++)
				if (situation.getAttributeValue(names[i]) != null)
					text.append(names[i]).append('=').append(situation.getAttributeValue(names[i])).append(' ');
			// trim removes the space after the last attribute: "Stats{n=1.0 hi=5.0 }" becomes
			// "Stats{n=1.0 hi=5.0}".
			described.add(text.toString().trim() + "}");
		}
		return described;
	}

	@Test
	public void everyReportsAtEachInterval() throws Exception {
		load("every.xml", "", "");
		assertEquals("Tick{}", nextTimerSituation(1000));
		List ticks = timerSituations(550);
		// A range of 4 to 6 rather than an exact count allows for ticks that fall just inside or
		// just outside the 550 ms window.
		assertTrue(ticks.toString(), ticks.size() >= 4 && ticks.size() <= 6);
		assertEquals(ticks.size(), Collections.frequency(ticks, "Tick{}"));
	}

	@Test
	public void afterReportsEachInstanceAsItsCorrelateSays() throws Exception {
		load("after.xml", "", "");
		assertEquals(Collections.EMPTY_LIST, send("Ping", "id=a", "n=1", "wait=5000"));
		assertEquals(Collections.EMPTY_LIST, send("Ping", "id=a", "n=2", "wait=5000"));
		assertEquals(Collections.EMPTY_LIST, timerSituations(100));
		List late = timerSituations(400);
		// add: one report per instance; ignore: the first while it waits; replace: the last
		assertEquals(2, Collections.frequency(late, "LateAdd{n=1}") + Collections.frequency(late, "LateAdd{n=2}"));
		assertTrue(late.toString(), late.contains("LateAdd{n=1}") && late.contains("LateAdd{n=2}"));
		assertTrue(late.toString(), late.contains("LateIgnore{n=1}") && !late.contains("LateIgnore{n=2}"));
		assertTrue(late.toString(), late.contains("LateReplace{n=2}") && !late.contains("LateReplace{n=1}"));
		// Exactly four reports: LateAdd twice (once for n=1, once for n=2), LateIgnore once and
		// LateReplace once.
		assertEquals(late.toString(), 4, late.size());
		// ignore takes a new instance once the waiting one is reported
		send("Ping", "id=a", "n=3", "wait=5000");
		assertTrue(timerSituations(400).contains("LateIgnore{n=3}"));
	}

	@Test
	public void afterWaitsTheIntervalItsExpressionGives() throws Exception {
		load("after.xml", "", "");
		send("Ping", "id=slow", "n=1", "wait=700");
		send("Ping", "id=quick", "n=2", "wait=100");
		List early = timerSituations(400);
		assertTrue(early.toString(), early.contains("LateBy{id=quick}") && !early.contains("LateBy{id=slow}"));
		// The further 600 ms brings the total to about 1,000 ms after the send, which is past
		// slow's wait of 700 ms.
		assertTrue(timerSituations(600).contains("LateBy{id=slow}"));
	}

	@Test
	public void atReportsAtItsTime() throws Exception {
		String time = soon(300);
		load("at.xml", "$TIME$", time);
		long due = AmitUtils.parseDate(time, "dd/MM/yyyy-HH:mm:ss").getTime();
		assertEquals("Alarm{}", nextTimerSituation(2000));
		// Allows the alarm to arrive up to 50 ms before the parsed due time.
		assertTrue(System.currentTimeMillis() >= due - 50);
		// No further alarm arrives in the next 200 ms, so the alarm is reported once.
		assertEquals(Collections.EMPTY_LIST, timerSituations(200));
	}

	@Test
	public void reportComposesMaxMinAverageSumAndCount() throws Exception {
		load("aggregation.xml", "$SAMPLING$", "");
		assertEquals(Arrays.asList("Stats{n=1.0 hi=5.0 lo=5.0 avg=5.0 total=5.0}"), send("Reading", "v=5"));
		send("Reading", "v=25");
		// Readings 5, 25 and 15 give n=3, hi=25, lo=5, total=45 and avg=45/3=15, all printed as
		// doubles.
		assertTrue(send("Reading", "v=15").contains("Stats{n=3.0 hi=25.0 lo=5.0 avg=15.0 total=45.0}"));
	}

	@Test
	public void percentageDetectsWhenTheShareReachesItsQuantity() throws Exception {
		load("aggregation.xml", "$SAMPLING$", "");
		assertTrue(send("Reading", "v=5").contains("Stats{n=1.0 hi=5.0 lo=5.0 avg=5.0 total=5.0}"));
		assertTrue(!send("Reading", "v=15").toString().contains("MostlyHigh"));
		// Two of the three readings count, and 2/3*100 as a double prints as 66.66666666666666;
		// after v=1 the share is 2 of 4, and the test expects no detection.
		assertTrue(send("Reading", "v=25").contains("MostlyHigh{pct=66.66666666666666}"));
		assertTrue(!send("Reading", "v=1").toString().contains("MostlyHigh"));
	}

	@Test
	public void crossesDetectsMovesAcrossItsBoundaries() throws Exception {
		load("aggregation.xml", "$SAMPLING$", "");
		assertEquals(Collections.EMPTY_LIST, send("Level", "v=5"));
		assertEquals(Arrays.asList("Crossed{v=15.0}"), send("Level", "v=15"));
		assertEquals(Collections.EMPTY_LIST, send("Level", "v=18"));
		assertEquals(Arrays.asList("Crossed{v=25.0}"), send("Level", "v=25"));
		assertEquals(Arrays.asList("Crossed{v=12.0}"), send("Level", "v=12"));
		// on a boundary is not across it
		assertEquals(Collections.EMPTY_LIST, send("Level", "v=10"));
		assertEquals(Arrays.asList("Crossed{v=5.0}"), send("Level", "v=5"));
	}

	@Test
	public void samplingTakesOneInstanceARate() throws Exception {
		// A sample rate of 2 takes every second instance: v=1 and v=3 are counted and v=2 is
		// skipped, so n=2, total=4 and avg=2.
		load("aggregation.xml", "$SAMPLING$", "sampleRate=\"2\"");
		assertTrue(send("Reading", "v=1").contains("Stats{n=1.0 hi=1.0 lo=1.0 avg=1.0 total=1.0}"));
		assertTrue(!send("Reading", "v=2").toString().contains("Stats"));
		assertTrue(send("Reading", "v=3").contains("Stats{n=2.0 hi=3.0 lo=1.0 avg=2.0 total=4.0}"));
		amit.stop();

		// A fresh engine starts the time-based sampling run with empty aggregation state; stop in
		// the @After method ends it.
		amit = new AmitTestSupport("src/test/resources/time/amitConf.xml");
		load("aggregation.xml", "$SAMPLING$", "sampleRate=\"300\" sampleMeasurementUnit=\"milliseconds\"");
		assertTrue(send("Reading", "v=1").contains("Stats{n=1.0 hi=1.0 lo=1.0 avg=1.0 total=1.0}"));
		assertTrue(!send("Reading", "v=2").toString().contains("Stats"));
		// 400 ms is more than the 300 ms sampling period, so v=3 falls in a new period and is
		// taken.
		Thread.sleep(400);
		assertTrue(send("Reading", "v=3").contains("Stats{n=2.0 hi=3.0 lo=1.0 avg=2.0 total=4.0}"));
	}

	@Test
	public void expiredLifespanTerminatesOrDiscards() throws Exception {
		String time = soon(800);
		load("expiration.xml", "$TIME$", time);
		assertEquals(Collections.EMPTY_LIST, send("Open"));
		assertEquals(Collections.EMPTY_LIST, send("Ping", "n=1"));
		// after 300 ms the deferred situation of the terminated lifespan is evaluated; the discarded one is not
		List expired = timerSituations(600);
		assertTrue(expired.toString(), expired.contains("Kept{n=1}"));
		assertTrue(expired.toString(), !expired.contains("Dropped{n=1}"));
		int beats = Collections.frequency(expired, "Beat{}");
		// Two or three beats are accepted, because a beat may land on either side of the 600 ms
		// window edge.
		assertTrue(expired.toString(), beats >= 2 && beats <= 3);
		// expiration time
		long due = AmitUtils.parseDate(time, "dd/MM/yyyy-HH:mm:ss").getTime();
		assertEquals("Until{n=1}", nextTimerSituation(2000));
		assertTrue(System.currentTimeMillis() >= due - 50);
		assertEquals(Collections.EMPTY_LIST, timerSituations(200));
	}

	@Test
	public void timedInitiationStartsTheLifespanAtItsTime() throws Exception {
		String time = soon(300);
		load("initiation.xml", "$TIME$", time);
		// An event sent before the initiation time is not detected.
		assertEquals(Collections.EMPTY_LIST, send("Ping", "n=1"));
		long due = AmitUtils.parseDate(time, "dd/MM/yyyy-HH:mm:ss").getTime();
		// The max with 0 keeps the sleep time non-negative, since Thread.sleep throws on a
		// negative value if the due time has already passed.
		Thread.sleep(Math.max(0, due - System.currentTimeMillis()) + 300);
		assertEquals(Arrays.asList("Seen{n=2}"), send("Ping", "n=2"));
	}
}
