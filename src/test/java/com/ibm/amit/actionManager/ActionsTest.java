/*
 * Tests the action manager end to end: a recording plug-in, loaded by ActionClassLoader, appends
 * one line for each init, execute and compensate call to a shared file, and a listener collects
 * the completed-action replies. Each test loads the definitions text and sends Order and Payment
 * pairs that detect Paid. It then polls the file or the reply list, because actions run on their
 * own thread and their results arrive later.
 */
package com.ibm.amit.actionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ibm.amit.AmitTestSupport;
import com.ibm.amit.adapter.AbstractActionListener;
import com.ibm.amit.exceptions.ProcessingException;

/** Plug-ins loaded from a folder and run by the ActionManager thread when their situation is detected. */
public class ActionsTest {

	/**
	 * One file for all plug-in instances; start deletes it so each test reads only the lines its
	 * own run wrote.
	 */
	static final File OUT = new File("target/actions-test.txt");

	/** Loaded by ActionClassLoader from target/test-classes; writes what it gets to its "out" property. */
	public static class RecordingPlugin implements IActionPlugin {
		/**
		 * Set in init(Properties) from the plug-in's "out" property; write uses it, so init has to
		 * run before execute.
		 */
		private String out;
		public void init(String propertiesFile) { }
		public void init(Properties properties) {
			out = properties.getProperty("out");
			write("init " + getClass().getClassLoader().getClass().getSimpleName());
		}
		public void execute(PlugInMessage m) throws Exception {
			// An action whose "fail" property is "true" throws here, which is how the failure test
			// reaches compensate.
			if ("true".equals(m.getActionProperty("fail")))
				throw new Exception("failed " + m.getActionName());
			write("execute " + m.getActionName() + " " + m.getName() + " " + m.getInstanceParameter("customer")
					+ " " + m.getInstanceParameter("creationType") + " " + m.getInstanceParameter("certainty")
					+ (m.getInstanceParameter("detectionTime") == null ? " noDetectionTime " : " ") + m.getActionProperties());
		}
		public void compensate(PlugInMessage m, Exception cause) {
			write("compensate " + m.getActionName() + " " + cause.getMessage());
		}
		/**
		 * Synchronized, and the file is reopened in append mode for each line, so lines from one
		 * instance don't interleave and earlier lines are kept; write errors are ignored.
		 */
		private synchronized void write(String line) {
			try (FileWriter w = new FileWriter(out, true)) { w.write(line + "\n"); } catch (Exception e) { }
		}
		public Iterator getInitPropertiesNames() { return null; }
		public Iterator getActionPropertiesNames() { return null; }
		public String getPluginClassName() { return null; }
		public String getPluginLocation() { return null; }
		public String getPropertiesFilePath() { return null; }
		public void cleanup() { }
	}

	/** The action listener of src/test/resources/actions/amitConf.xml. */
	public static class Replies extends AbstractActionListener {
		/**
		 * A synchronized list, because replies are added on the action thread while the test
		 * thread reads them.
		 */
		static final List replies = Collections.synchronizedList(new ArrayList());
		public void init(Properties properties) { }
		public void cleanup() { }
		public void onActionsCompletedReply(String actionToken, String triggeringEventId, List results) {
			replies.add(actionToken + " " + triggeringEventId + " " + results);
		}
	}

	AmitTestSupport amit;
	String definitions;

	@Before
	public void start() throws Exception {
		OUT.delete();
		Replies.replies.clear();
		// The definitions are kept as text so a test can edit them before loading, as the
		// missing-class test does.
		definitions = new String(Files.readAllBytes(new File("src/test/resources/actions/definitions.xml").toPath()), "UTF-8");
		amit = new AmitTestSupport("src/test/resources/actions/amitConf.xml");
	}

	@After
	public void stop() {
		amit.stop();
	}

	/**
	 * The Order must come first: a Payment after it for the same customer is what yields exactly
	 * Paid.
	 */
	void pay(String customer, String amount) throws Exception {
		amit.send("Order", "customer=" + customer);
		assertEquals(Arrays.asList("Paid"), amit.send("Payment", "customer=" + customer, "amount=" + amount));
	}

	/** Waits for the plug-in's lines up to the last one expected, then returns them all. */
	static List lines(String last) throws Exception {
		// Polls up to 100 times at 50 ms, about five seconds, rereading the whole file each time;
		// a file not yet created counts as empty.
		for (int i = 0; i < 100; i++) {
			List lines = OUT.exists() ? Files.readAllLines(OUT.toPath()) : Collections.EMPTY_LIST;
			if (lines.contains(last))
				return lines;
			Thread.sleep(50);
		}
		fail("plug-in never wrote: " + last);
		return null;
	}

	/**
	 * Returns after about five seconds even if fewer replies came, leaving the count check to the
	 * caller's assertion.
	 */
	static void waitForReplies(int count) throws Exception {
		for (int i = 0; i < 100 && Replies.replies.size() < count; i++)
			Thread.sleep(50);
	}

	@Test
	public void pluginFromFolderRunsWhenItsSituationIsDetected() throws Exception {
		amit.load(definitions);
		// an action on an incoming event too, for c2
		amit.load("<amt><eventActions><eventAction eventType='Order' updateDefinition='add'>"
				+ "<performAction name='Thank' condition='Order.customer = \"c2\"'/></eventAction></eventActions></amt>");
		pay("c1", "100");
		pay("c2", "10");
		pay("c3", "70");
		// init gets the plug-in's properties; the action's condition holds for c1 and c3 only
		List lines = lines("execute Thank Paid c3 SituationEvent 1.0 {channel=mail}");
		assertTrue(lines.contains("init ActionClassLoader"));
		// removeAll drops every init line, however many there are, so the comparison covers only
		// the execute lines.
		lines.removeAll(Collections.singleton("init ActionClassLoader"));
		assertEquals(Arrays.asList("execute Thank Paid c1 SituationEvent 1.0 {channel=mail}",
				"execute Thank Order c2 IncomingEvent 1.0 {channel=mail}", "execute Thank Paid c3 SituationEvent 1.0 {channel=mail}"), lines);
	}

	@Test
	public void failingExecuteIsCompensatedAndTheReplyListsTheActionsDone() throws Exception {
		amit.load(definitions);
		// Fail and Thank are actions and Recorder is a plug-in, so each lookup answers false for a
		// name of the other kind.
		assertTrue(amit.unit.doesActionDefinitionExist("Fail"));
		assertFalse(amit.unit.doesActionDefinitionExist("Recorder"));
		assertTrue(amit.unit.doesPluginDefinitionExist("Recorder"));
		assertFalse(amit.unit.doesPluginDefinitionExist("Thank"));
		assertEquals(Collections.singleton("Paid"), amit.unit.getSituationsWithRequiredReply());
		assertTrue(amit.unit.situationShouldWaitForActions("Paid"));
		assertFalse(amit.unit.situationShouldWaitForActions("Order"));

		// Customer bad makes the Fail action throw; compensate then gets that exception, whose
		// message is "failed Fail".
		pay("bad", "100");
		List lines = lines("compensate Fail failed Fail");
		assertTrue(lines.contains("execute Thank Paid bad SituationEvent 1.0 {channel=mail}"));
		waitForReplies(1);
		// The reply joins token, event id and results with spaces; the event id prints as empty,
		// giving two spaces, and the results list only Thank, the action that completed.
		assertEquals(Arrays.asList("Paid  [Thank]"), Replies.replies);
	}

	@Test
	public void missingPluginClassIsReportedAndTheEngineGoesOn() throws Exception {
		try {
			// Swapping the class name in the definitions text makes the load fail with a
			// ProcessingException that names the class.
			amit.load(definitions.replace("com.ibm.amit.actionManager.ActionsTest$RecordingPlugin", "NoSuchPlugin"));
			fail("a plug-in class that can't be found fails the load");
		} catch (ProcessingException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("NoSuchPlugin"));
		}
		// situations are still detected, and the action thread replies for each of them
		pay("c1", "100");
		pay("c2", "100");
		waitForReplies(2);
		// With no plug-in loaded, each Paid still gets a reply, with an empty results list.
		assertEquals(Arrays.asList("Paid  []", "Paid  []"), Replies.replies);
	}
}
