import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/** Amit started from an ini file, as README runs it: java -jar target/amit.jar <ini>. */
public class AmitTest {

	/** The console: its lines, and when each ended (ms from the start). */
	static class Console extends OutputStream {
		/**
		 * Times are counted from when this Console is built, so they are milliseconds since run or
		 * the test redirected System.out.
		 */
		final long start = System.nanoTime();
		final List lines = new ArrayList();
		final List times = new ArrayList();
		private final StringBuilder line = new StringBuilder();

		/**
		 * Only write(int) is overridden. OutputStream's bulk write feeds it one byte at a time,
		 * and each byte is cast to a char, so only single-byte characters come through as printed.
		 */
		public synchronized void write(int b) {
			// A line is recorded, with its time, only when '\n' arrives. '\r' is dropped so CRLF
			// output matches the same text. Text after the last newline is never recorded.
			if (b == '\n') {
				lines.add(line.toString());
				times.add(new Long((System.nanoTime() - start) / 1000000));
				line.setLength(0);
			} else if (b != '\r')
				line.append((char) b);
		}

		/**
		 * Matches by prefix and returns the first match at or after from, or -1. Calling again
		 * with the last index + 1 walks through every match.
		 */
		synchronized int indexOf(String text, int from) {
			for (int i = from; i < lines.size(); i++)
				if (((String) lines.get(i)).startsWith(text))
					return i;
			return -1;
		}

		synchronized long time(int index) {
			return ((Long) times.get(index)).longValue();
		}
	}

	/** Runs Amit.main on the ini file until the Amit thread ends; the threads it started must be gone. */
	private static Console run(String iniFile) throws Exception {
		// Snapshot of the live threads before the start, so that only threads this run started can
		// count as left running.
		Set before = new HashSet(Thread.getAllStackTraces().keySet());
		Console console = new Console();
		PrintStream out = System.out;
		// System.out is replaced for the whole process, so output from every thread lands in the
		// Console. It is restored in finally even if main throws.
		System.setOut(new PrintStream(console, true));
		try {
			Amit.main(new String[] { iniFile });
			// Only threads named "Amit Thread" are joined, each for at most 30 s. One still alive
			// after that fails the check below.
			for (Iterator it = Thread.getAllStackTraces().keySet().iterator(); it.hasNext();) {
				Thread t = (Thread) it.next();
				if (t.getName().equals("Amit Thread"))
					t.join(30000);
			}
		} finally {
			System.setOut(out);
		}
		for (Iterator it = Thread.getAllStackTraces().keySet().iterator(); it.hasNext();) {
			Thread t = (Thread) it.next();
			// A thread fails the test only if it was absent from the snapshot and is still alive.
			assertFalse("thread left running: " + t.getName(), !before.contains(t) && t.isAlive());
		}
		return console;
	}

	@Test
	public void startsFromIniPlaysXmlScenarioPacedWaitsAndStops() throws Exception {
		Console c = run("src/test/resources/start/Amit.ini");
		assertTrue(c.lines.toString(), c.indexOf("Definitions Parsing Succeeded.", 0) >= 0);
		assertTrue(c.lines.toString(), c.indexOf("Situation OrderPaid detected: {customer=c1, paid=100.0}", 0) >= 0);

		// InstancesDataRate=0.1: 100 ms before each instance
		List events = new ArrayList();
		for (int i = c.indexOf("Event: ", 0); i >= 0; i = c.indexOf("Event: ", i + 1))
			events.add(new Integer(i));
		assertEquals(4, events.size());
		for (int k = 1; k < events.size(); k++)
			assertTrue("pacing", c.time(((Integer) events.get(k)).intValue()) - c.time(((Integer) events.get(k - 1)).intValue()) >= 90);
		int last = c.indexOf("Event Order: {amount=70, customer=c2}", 0);

		// ScenarioEndDelay=800: the timer of c2's payment window (300 ms) fires before the shutdown
		int alive = c.indexOf("Number of alive threads: ", 0);
		// The alive-threads line must appear at least twice.
		assertTrue(c.lines.toString(), alive >= 0 && c.indexOf("Number of alive threads: ", alive + 1) > alive);
		// 790 = the 800 ms end delay less 10 ms of slack, measured from the last event line.
		assertTrue("end delay", last >= 0 && c.time(alive) - c.time(last) >= 790);
		int unpaid = c.indexOf("UnpaidOrder: {}", 0);
		// UnpaidOrder must come before the first alive-threads line, that is, before the shutdown.
		assertTrue(c.lines.toString(), unpaid >= 0 && unpaid < alive);
	}

	@Test
	public void missingConfigurationFileFailsTheStart() throws Exception {
		Console console = new Console();
		PrintStream out = System.out;
		System.setOut(new PrintStream(console, true));
		try {
			// Failure shows in initSuccess rather than as an exception. System.out is captured to
			// check the message.
			assertFalse(new Amit("src/test/resources/start/noSuchConf.xml", "AMIT1", "InMemory").initSuccess);
		} finally {
			System.setOut(out);
		}
		assertTrue(console.lines.toString(), console.indexOf("Configuration file not found", 0) >= 0);
	}

	@Test
	public void playsPlainScenarioReportingMistakesAndGoesOn() throws Exception {
		Console c = run("src/test/resources/start/AmitPlain.ini");
		assertTrue(c.lines.toString(), c.indexOf("Definitions Parsing Succeeded.", 0) >= 0);
		// an event the definitions don't declare, then an instance whose amount is not a double
		int refund = c.indexOf("Event Refund: {amount=100.0, customer=c1}", 0);
		int lots = c.indexOf("Event Payment: {amount=lots, customer=c1}", 0);
		// Each bad instance must be followed by an exception report, and the run must reach the
		// next event.
		assertTrue(c.lines.toString(), refund >= 0 && c.indexOf("Exception occurred", refund) > refund);
		assertTrue(c.lines.toString(), lots > refund && c.indexOf("Exception occurred", lots) > lots);
		assertTrue(c.lines.toString(), c.indexOf("com.ibm.amit.dispatcher.exceptions.InstanceDataMessageBuildingException: event Refund is not defined", 0) >= 0);
		assertTrue(c.lines.toString(), c.indexOf("com.ibm.amit.dispatcher.exceptions.RuntimeInstanceValidationException: Restriction check for attribute amount failed.", 0) >= 0);
		// the run goes on
		int paid = c.indexOf("Situation OrderPaid detected: {customer=c1, paid=100.0}", 0);
		assertTrue(c.lines.toString(), paid > lots);
	}
}
