/*
 * Exercises the sample output listeners end to end through AmitTestSupport. Each test builds a
 * unit from a configuration file and drives it with play, which loads the shared definitions and
 * sends three events. It then checks what one listener produced: captured standard output, an XML
 * file, messages on a queue, an online listener added at run time, or Swing windows. Output
 * arrives asynchronously, so the checks poll with waitFor or sleep before reading. Each test stops
 * the unit in a finally block, and the console test also restores System.out there.
 */
package com.ibm.amit.adapter.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

import com.ibm.amit.AmitTestSupport;
import com.ibm.amit.adapter.AbstractOutputListener;
import com.ibm.amit.api.output.sdo.OutputType;
import com.ibm.amit.messenger.Message;

/** The sample output listeners, configured as Amit configures them. */
public class OutputListenersTest {

	/**
	 * Directory of the shared definitions and of one configuration file per listener, relative to
	 * the working directory the tests run in.
	 */
	private static final String DIR = "src/test/resources/output/";

	/**
	 * Reads a whole file as UTF-8 text; used both for the input definitions and for the XML the
	 * SDO listener writes.
	 */
	static String read(String file) throws Exception {
		return new String(Files.readAllBytes(Paths.get(file)), "UTF-8");
	}

	/** Loads the definitions, sends Order c1, Payment c1 (OrderPaid) and Order c2 (UnpaidOrder after 200 ms). */
	private static void play(AmitTestSupport amit) throws Exception {
		amit.load(read(DIR + "definitions.xml"));
		amit.send("Order", "customer=c1");
		// Payment right after Order for the same customer must detect OrderPaid in the synchronous
		// reply; c2 never pays, so its UnpaidOrder can only come from the timer.
		assertEquals("[OrderPaid]", amit.send("Payment", "customer=c1").toString());
		amit.send("Order", "customer=c2");
	}

	/**
	 * Polls up to 100 times at 20 ms, so about two seconds at most, until part appears. It returns
	 * false rather than throwing, so the caller's assert can print the whole text. StringBuffer is
	 * used because listener threads append while this thread reads.
	 */
	private static boolean waitFor(StringBuffer text, String part) throws InterruptedException {
		for (int i = 0; i < 100 && text.indexOf(part) < 0; i++)
			Thread.sleep(20);
		return text.indexOf(part) >= 0;
	}

	@Test
	public void systemAndProcessingListenersPrint() throws Exception {
		final StringBuffer out = new StringBuffer();
		PrintStream stdout = System.out;
		// Appends each chunk passed to the three-argument write to out, decoding it with the
		// platform default charset; autoflush on the PrintStream pushes each println through
		// promptly.
		System.setOut(new PrintStream(new ByteArrayOutputStream() {
			public synchronized void write(byte[] b, int off, int len) {
				out.append(new String(b, off, len));
			}
		}, true));
		// Stays null if the constructor throws, so the finally block stops only a unit that was
		// actually built.
		AmitTestSupport amit = null;
		try {
			amit = new AmitTestSupport(DIR + "consoleConf.xml");
			play(amit);
			// Waits for the timer-detected UnpaidOrder of c2, whose empty attribute map prints as
			// {}.
			assertTrue(out.toString(), waitFor(out, "Detected situations:\nUnpaidOrder: {}"));
			// a modified situation ends its open lifespans: reported as aborted
			amit.send("Order", "customer=c3");
			// The c3 Order sent just before gives UnpaidOrder an open lifespan for this
			// modification to end.
			amit.load("<amt><situations><situation name=\"UnpaidOrder\" lifespan=\"PaymentWindow\" updateDefinition=\"modify\">"
					+ "<not><operandNot eventType=\"Payment\"/></not></situation></situations></amt>");
			assertTrue(out.toString(), waitFor(out, "Warning: Situation: \"UnpaidOrder\" has been aborted!!"));
		} finally {
			// Restored before any assertion below can fail, so a failure message goes to the real
			// console and not into the capture.
			System.setOut(stdout);
			if (amit != null)
				amit.stop();
		}
		// These checks run after stop, on everything captured, including the startup banner and
		// each reply.
		String text = out.toString();
		assertTrue(text, text.contains("Amit Started\nAmit Module has started successfully"));
		assertTrue(text, text.contains("Processing Reply for event - Payment(null):\n{customer=c1}\nDetected situations:\nOrderPaid: {customer=c1}"));
		assertTrue(text, text.contains("Processing Reply for event - Order(null):\n{customer=c2}\nDetected situations: None."));
		assertTrue(text, text.contains("Processing Reply for timer - expiration interval - UnpaidOrder"));
	}

	@Test
	public void sdoListenerWritesTheMonitorDocuments() throws Exception {
		// Removes the output of earlier runs so the assertions read only this run's file; delete
		// simply returns false when the file is absent.
		new File("target/sdoOutput.xml").delete();
		AmitTestSupport amit = new AmitTestSupport(DIR + "sdoConf.xml");
		try {
			play(amit);
			// Gives the 200 ms UnpaidOrder timer time to fire and be written before the unit
			// stops.
			Thread.sleep(600);
		} finally {
			amit.stop();
		}
		String xml = read("target/sdoOutput.xml");
		// The expected detectionTime and id attributes are empty strings, which keeps the expected
		// text the same from run to run.
		assertTrue(xml, xml.contains("<sdo:eventInstance detectionTime=\"\" id=\"\" name=\"Payment\">\n    <sdo:attribute name=\"customer\" value=\"c1\"/>"));
		assertTrue(xml, xml.contains("<sdo:situation detectionMode=\"immediate\" detectionTime=\"\" id=\"\" internal=\"false\" localKeyValue=\"{CustomerKey=c1}\" name=\"OrderPaid\" operator=\"sequence\">"));
		assertTrue(xml, xml.contains("<sdo:timerElement time=\"\">\n    <sdo:isExpirationInterval lifespan=\"PaymentWindow\" situation=\"UnpaidOrder\">"));
		assertTrue(xml, xml.contains("name=\"UnpaidOrder\" operator=\"not\""));
		// No certainty attribute may appear anywhere in the written document.
		assertFalse(xml, xml.contains("certainty"));
	}

	@Test
	public void toolingListenerRepostsEachDocument() throws Exception {
		// Passed to AmitTestSupport directly rather than through a configuration file, so the test
		// can read the listener's messenger.
		ToolingOutputListener tooling = new ToolingOutputListener();
		AmitTestSupport amit = new AmitTestSupport("src/test/resources/amitConf.xml", tooling);
		try {
			play(amit);
			int events = 0, situations = 0;
			// Polls ToolingQueue without blocking, napping 20 ms when it is empty, for at most 100
			// tries, and stops once four event instances are counted. A message can hold several
			// events and situations, so both are summed rather than counting messages.
			for (int i = 0; i < 100 && events < 4; i++) {
				Message msg = tooling.getMessenger().getMessageNoWait("ToolingQueue");
				if (msg == null) {
					Thread.sleep(20);
					continue;
				}
				// Each reposted message must have type 81 and OutputType data, or the cast below
				// fails.
				assertEquals(81, msg.getType());
				events += ((OutputType) msg.getData()).getEventInstance().size();
				situations += ((OutputType) msg.getData()).getSituation().size();
			}
			assertEquals(4, events); // the startup and the three events
			assertEquals(1, situations);
		} finally {
			amit.stop();
		}
	}

	@Test
	public void listenerAddedWhileRunningGetsTheDocuments() throws Exception {
		final StringBuffer situations = new StringBuffer();
		AmitTestSupport amit = new AmitTestSupport(DIR + "sdoConf.xml");
		try {
			// Registered on the already running unit before play, so the documents from the events
			// sent afterwards reach it; init and cleanup do nothing.
			amit.unit.addOnlineListener(new AbstractOutputListener() {
				public void init(Properties properties) { }
				public void cleanup() { }
				public void onSituationManagerOutput(OutputType output) {
					// Appends each document's situation count as digits, so the text 1 shows up
					// once a document holding one situation arrives.
					situations.append(output.getSituation().size());
				}
			});
			play(amit);
			assertTrue(situations.toString(), waitFor(situations, "1"));
		} finally {
			amit.stop();
		}
	}

	/** Needs a display (Xvfb in CI); .ci/run sets AMIT_WINDOW_TESTS=required so that they are never skipped there. */
	@Test
	public void windowsListTheOutput() throws Exception {
		// Without a display the test is skipped, unless AMIT_WINDOW_TESTS is required; then the
		// assumption holds and the test goes on and fails instead of being skipped.
		if (GraphicsEnvironment.isHeadless())
			Assume.assumeTrue("no display: window test skipped", "required".equals(System.getenv("AMIT_WINDOW_TESTS")));
		AmitTestSupport amit = new AmitTestSupport(DIR + "displayConf.xml");
		Frame output = null, replies = null;
		try {
			play(amit);
			Thread.sleep(600);
			// Finds both listener windows by title among all frames of the JVM; only displayable
			// frames count, so frames already disposed are ignored.
			Frame[] frames = Frame.getFrames();
			for (int i = 0; i < frames.length; i++) {
				if (frames[i].isDisplayable() && frames[i].getTitle().startsWith("AMIT: Active Middleware Technology"))
					output = frames[i];
				if (frames[i].isDisplayable() && frames[i].getTitle().equals("Replies under test"))
					replies = frames[i];
			}
			assertNotNull("DisplayOutputListener window", output);
			assertNotNull("DisplayProcReplyListener window", replies);
			// In depth-first order under the first child, text area 0 holds the events and text
			// area 1 the situations.
			String events = texts(output.getComponents()[0], 0), situations = texts(output.getComponents()[0], 1);
			assertTrue(events, events.startsWith(" Order customer = c1; externalId = null; \n Payment customer = c1; externalId = null; \n\n"
					+ " Order customer = c2; externalId = null; \n"));
			assertTrue(events, events.contains("    Timer Element: expiration interval - UnpaidOrder\n"));
			assertTrue(situations, situations.startsWith("\n\n OrderPaid: customer = c1; externalId = ; \n"));
			assertTrue(situations, situations.contains(" UnpaidOrder: externalId = ; \n"));
			String replyEvents = texts(replies.getComponents()[0], 0), replySituations = texts(replies.getComponents()[0], 1);
			assertTrue(replyEvents, replyEvents.startsWith(" Order: ") && replyEvents.contains(" Payment: ")
					&& replyEvents.contains("customer = c2;") && replyEvents.contains("    Timer Element: expiration interval - UnpaidOrder\n"));
			assertTrue(replySituations, replySituations.startsWith("\n No Situation Detected\n\n OrderPaid: ")
					&& replySituations.contains(" UnpaidOrder: externalId = ; \n"));
			// past thirty rows, both windows scroll down to the new ones
			for (int i = 0; i < 30; i++)
				amit.send("Order", "customer=m" + i);
			// Lets both windows append the 30 extra rows and scroll before the view positions are
			// read.
			Thread.sleep(300);
			assertTrue("DisplayOutputListener scrolls", scrolled(output));
			assertTrue("DisplayProcReplyListener scrolls", scrolled(replies));
		} finally {
			amit.stop();
		}
		// Stopping the unit must have disposed both windows.
		assertFalse(output.isDisplayable());
		assertFalse(replies.isDisplayable());
	}

	/** Whether the view of the frame's text areas has scrolled down. */
	private static boolean scrolled(Frame frame) {
		// Checks only the first text area: the y offset of its enclosing viewport is positive once
		// the view has moved down.
		JTextArea area = find(frame.getComponents()[0], new int[] { 0 });
		return ((JViewport) SwingUtilities.getAncestorOfClass(JViewport.class, area)).getViewPosition().y > 0;
	}

	/** The text of the n-th text area under the component. */
	private static String texts(Component c, int n) {
		// One-element array, so the recursive find shares a single countdown across all its calls.
		int[] count = { n };
		JTextArea area = find(c, count);
		return area == null ? null : area.getText();
	}

	/**
	 * Depth-first search that decrements count[0] at each text area it meets and returns the area
	 * where the count was zero. Because of the post-decrement, a count of 0 picks the first area
	 * and 1 the second. It returns null when there are fewer areas than that.
	 */
	private static JTextArea find(Component c, int[] count) {
		if (c instanceof JTextArea && count[0]-- == 0)
			return (JTextArea) c;
		if (c instanceof Container)
			for (int i = 0; i < ((Container) c).getComponentCount(); i++) {
				JTextArea a = find(((Container) c).getComponent(i), count);
				if (a != null)
					return a;
			}
		return null;
	}
}
