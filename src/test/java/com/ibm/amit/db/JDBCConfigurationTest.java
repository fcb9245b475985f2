/*
 * Runs the program with a JDBC configuration against file-based H2 databases, one directory per
 * test under target/jdbc-test. fresh empties a directory. start puts that directory in place of
 * DBDIR in the configuration template, parses it, and starts AmitTestSupport over a
 * JDBCConfigurator. column opens its own connection to the same database and checks the rows the
 * program wrote. The Replies listener collects the names of timer-driven situations in a static
 * list that PersistentLifespansTest shares, so tests clear it before starting.
 */
package com.ibm.amit.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

import com.ibm.amit.AmitTestSupport;
import com.ibm.amit.adapter.AbstractProcessingReplyListener;
import com.ibm.amit.api.output.IOutputInstance;
import com.ibm.amit.api.output.IOutputTimerNotification;
import com.ibm.amit.initializer.ConfigurationParser;
import com.ibm.amit.initializer.JDBCConfigurator;

/** ConfigurationType=JDBC on H2 in DB2 mode, a database per test under target/jdbc-test. */
public class JDBCConfigurationTest {

	/** The listener of src/test/resources/jdbc/amitConf.xml: what timers detected, as it comes through AMIT.MESSAGES. */
	public static class Replies extends AbstractProcessingReplyListener {
		/**
		 * Static and synchronized because the program creates the listener itself and calls it
		 * from its own threads, while the tests read the list directly.
		 */
		static final List timers = Collections.synchronizedList(new ArrayList());
		public void init(Properties properties) { }
		public void cleanup() { }
		public void onEventReply(String externalEventId, IOutputInstance outputInstance, List outputTypes) { }
		public void onTimerReply(IOutputTimerNotification timer, List outputTypes) {
			// Only timer replies are recorded; event replies already come back to the tests as the
			// return value of send.
			timers.addAll(AmitTestSupport.names(outputTypes));
		}
	}

	/**
	 * Kept in a field so the After method can stop it even when an assertion fails; it stays null
	 * if start threw before the assignment.
	 */
	AmitTestSupport amit;

	@After
	public void stop() {
		if (amit != null)
			amit.stop();
	}

	/**
	 * Deletes only the plain files directly inside the directory. A directory that does not exist
	 * yet gives null from listFiles, which the loop condition guards. The returned path is
	 * relative to the working directory.
	 */
	static String fresh(String name) throws Exception {
		String dir = "target/jdbc-test/" + name;
		File[] files = new File(dir).listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			files[i].delete();
		return dir;
	}

	static AmitTestSupport start(String dir) throws Exception {
		// The template holds the placeholder DBDIR where the database location goes, so each test
		// gets its own database files.
		String conf = read("src/test/resources/jdbc/amitConf.xml").replace("DBDIR", dir);
		ConfigurationParser parser = new ConfigurationParser(new BufferedWriter(new OutputStreamWriter(System.out)));
		// parse returns false for a configuration it cannot accept; asserting here stops the test
		// before a unit is built from a bad configuration.
		assertTrue(parser.parse(new ByteArrayInputStream(conf.getBytes("UTF-8"))));
		return new AmitTestSupport(new JDBCConfigurator(parser));
	}

	static String read(String file) throws Exception {
		return new String(Files.readAllBytes(new File(file).toPath()), "UTF-8");
	}

	/** The first column of a query on the test's database. */
	static List column(String dir, String sql) throws Exception {
		List values = new ArrayList();
		// The URL uses the same relative file path and DB2 mode as the program, so the query sees
		// the rows the program wrote; try-with-resources closes the result set and connection
		// after each query.
		try (Connection c = DriverManager.getConnection("jdbc:h2:file:./" + dir + "/amit;MODE=DB2");
				ResultSet rs = c.createStatement().executeQuery(sql)) {
			while (rs.next())
				values.add(rs.getString(1));
		}
		return values;
	}

	@Test
	public void startsAndDetects() throws Exception {
		String dir = fresh("detect");
		amit = start(dir);
		// The directory was just emptied, so there is nothing to recover on this first start.
		assertFalse(amit.unit.isDefinitionsRecovered());
		amit.load(read("src/test/resources/jdbc/definitions.xml"));
		assertEquals(Collections.EMPTY_LIST, amit.send("Order", "customer=c1"));
		assertEquals(Arrays.asList("OrderPaid"), amit.send("Payment", "customer=c1"));
		// a row per definitions update: the internal set, then the loaded file
		assertEquals(Arrays.asList("2"), column(dir, "SELECT COUNT(*) FROM AMIT.DEFINITIONS WHERE NODEID = 'AMIT1'"));
		// The open lifespan of the detected situation is stored as a row in AMIT.RUNTIMELIFESPAN.
		assertEquals(Arrays.asList("OrderPaid"), column(dir, "SELECT SITUATIONNAME FROM AMIT.RUNTIMELIFESPAN"
				+ " WHERE SITUATIONNAME = 'OrderPaid'"));
	}

	@Test
	public void secondStartRecoversDefinitionsAndLifespans() throws Exception {
		String dir = fresh("recover");
		amit = start(dir);
		amit.load(read("src/test/resources/jdbc/definitions.xml"));
		assertEquals(Collections.EMPTY_LIST, amit.send("Order", "customer=c1"));
		// Stopping and starting again on the same directory reloads the definitions and the
		// lifespan opened by the Order from the database. That lets a Payment alone complete
		// OrderPaid.
		amit.stop();
		amit = start(dir);
		assertTrue(amit.unit.isDefinitionsRecovered());
		assertEquals(Arrays.asList("OrderPaid"), amit.send("Payment", "customer=c1"));
	}

	@Test
	public void timersDetectThroughTheTasksAndMessagesTables() throws Exception {
		String dir = fresh("timer");
		// The list is static and shared across tests and classes, so it is emptied before the unit
		// starts sending replies.
		Replies.timers.clear();
		amit = start(dir);
		amit.load(read("src/test/resources/jdbc/definitions.xml"));
		amit.load(read("src/test/resources/jdbc/timers.xml"));
		assertEquals(Collections.EMPTY_LIST, amit.send("Order", "customer=c2"));
		// due times in AMIT.TASKS; the timers of after and every also in AMIT.TIMERTASKS
		assertEquals(Arrays.asList("4"), column(dir, "SELECT COUNT(*) FROM AMIT.TASKS"));
		assertEquals(Arrays.asList("2"), column(dir, "SELECT COUNT(*) FROM AMIT.TIMERTASKS"));
		// Polls every 100 ms for up to 200 rounds (20 s) until all three timer situations have
		// been reported.
		for (int i = 0; i < 200 && !Replies.timers.containsAll(Arrays.asList("UnpaidOrder", "Late", "Tick")); i++)
			Thread.sleep(100);
		// Copying through a TreeSet sorts the names and drops repeats, so the check ignores
		// arrival order and repeated Tick replies.
		assertEquals(Arrays.asList("Late", "Tick", "UnpaidOrder"), new ArrayList(new java.util.TreeSet(Replies.timers)));
		// After the timers fire, their rows are gone from both task tables.
		assertEquals(Arrays.asList("0"), column(dir, "SELECT COUNT(*) FROM AMIT.TASKS"));
		assertEquals(Arrays.asList("0"), column(dir, "SELECT COUNT(*) FROM AMIT.TIMERTASKS"));
		// Once UnpaidOrder is detected by its timer, its lifespan row is removed.
		assertEquals(Collections.EMPTY_LIST, column(dir, "SELECT ID FROM AMIT.RUNTIMELIFESPAN WHERE SITUATIONNAME = 'UnpaidOrder'"));
	}

	@Test
	public void partialGlobalKeyOfTwoSegmentsFindsItsLifespan() throws Exception {
		// Open events differing only in region open separate lifespans for c1; only the north one
		// gets an Order, and a Complaint carrying just customer and region (two segments of the
		// key) has to find the matching lifespan.
		amit = start(fresh("partial"));
		amit.load(read("src/test/resources/jdbc/partialKey.xml"));
		amit.send("Open", "customer=c1", "region=north", "channel=web");
		amit.send("Open", "customer=c1", "region=south", "channel=web");
		amit.send("Order", "customer=c1", "region=north", "channel=web");
		assertEquals(Collections.EMPTY_LIST, amit.send("Complaint", "customer=c1", "region=south"));
		assertEquals(Arrays.asList("Unhappy"), amit.send("Complaint", "customer=c1", "region=north"));
	}
}
