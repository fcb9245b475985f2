/*
 * Starts the program from a configuration file written into a fresh test directory, for a
 * persistent situation whose operand instances are stored in H2. The database lives in that
 * directory. It sends events for two customers and polls the link tables until three operands are
 * stored. It then waits until the situation has been reported through the shared Replies listener
 * and the stored rows have been removed. The directory, file and query helpers come from
 * JDBCConfigurationTest.
 */
package com.ibm.amit.db;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;

import com.ibm.amit.AmitTestSupport;

/** A persistent situation of the in-memory configuration, its instances kept in longLifespansDB (H2, DB2 mode). */
public class PersistentLifespansTest {

	AmitTestSupport amit;

	@After
	public void stop() {
		if (amit != null)
			amit.stop();
	}

	@Test
	public void detectedAtTheEndOfTheLifespanFromStoredInstances() throws Exception {
		// fresh only empties the directory, so mkdirs is needed before the configuration file can
		// be written into it.
		String dir = JDBCConfigurationTest.fresh("persistent");
		File conf = new File(dir, "amitConf.xml");
		conf.getParentFile().mkdirs();
		Files.write(conf.toPath(), JDBCConfigurationTest.read("src/test/resources/jdbc/amitConfPersistent.xml")
				.replace("DBDIR", dir).getBytes("UTF-8"));
		// The reply list is static and shared with JDBCConfigurationTest, so earlier replies are
		// cleared before this unit starts.
		JDBCConfigurationTest.Replies.timers.clear();
		amit = new AmitTestSupport(conf.getPath());
		amit.load(JDBCConfigurationTest.read("src/test/resources/jdbc/persistent.xml"));
		amit.send("Visit", "customer=c1");
		assertEquals(Collections.EMPTY_LIST, amit.send("Order", "customer=c1", "amount=100"));
		assertEquals(Collections.EMPTY_LIST, amit.send("Payment", "customer=c1", "amount=100"));
		amit.send("Visit", "customer=c2");
		amit.send("Order", "customer=c2", "amount=50");
		// the LongLSDBWriter thread stores the operands instead of the lifespans
		String links = "SELECT P.EVENTNAME FROM AMIT.AMIT_PINSTANCES P"
				+ " JOIN AMIT.AMIT_PINSTANCES_SITUATIONS S ON P.EVENTID = S.EVENTID WHERE S.SITUATIONNAME = 'Settled' ORDER BY P.EVENTID";
		// The rows are written by another thread, so this polls every 20 ms for up to 50 rounds
		// until three links exist.
		for (int i = 0; i < 50 && JDBCConfigurationTest.column(dir, links).size() < 3; i++)
			Thread.sleep(20);
		// Ordered by event id: c1's Order and Payment, then c2's Order; Visit events are not
		// stored as operands here.
		assertEquals(Arrays.asList("Order", "Payment", "Order"), JDBCConfigurationTest.column(dir, links));
		// One lifespan per customer, so the links point to two distinct lifespan ids.
		assertEquals(Arrays.asList("2"), JDBCConfigurationTest.column(dir, "SELECT COUNT(DISTINCT SITLID) FROM AMIT.AMIT_PINSTANCES_SITUATIONS"));
		// at the end of each lifespan its instances are read back, then their rows removed
		for (int i = 0; i < 100 && (JDBCConfigurationTest.Replies.timers.isEmpty()
				|| JDBCConfigurationTest.column(dir, "SELECT EVENTID FROM AMIT.AMIT_PINSTANCES").size() > 0); i++)
			Thread.sleep(50);
		// The exact list means Settled was reported once, although two lifespans ended.
		assertEquals(Arrays.asList("Settled"), JDBCConfigurationTest.Replies.timers);
		assertEquals(Arrays.asList("0"), JDBCConfigurationTest.column(dir, "SELECT COUNT(*) FROM AMIT.AMIT_PINSTANCES"));
		assertEquals(Arrays.asList("0"), JDBCConfigurationTest.column(dir, "SELECT COUNT(*) FROM AMIT.AMIT_PINSTANCES_SITUATIONS"));
	}
}
