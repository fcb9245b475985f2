/*
 * Starts the program with logsConf.xml and checks the AMIT1_ log files in target/logs, which is
 * emptied first. It first checks that definitions and events reach the data log while the program
 * log is not written. It then raises the program level and silences the data log at runtime, and
 * checks that a rejected event now reaches the program log.
 */
package com.ibm.amit.initializer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.ibm.amit.AmitTestSupport;

/** loggingOptions: the program and data log files, and AmitUnit.change*LoggerLevel. */
public class LoggingOptionsTest {

	/**
	 * Relative to the working directory; the configuration is expected to write here.
	 */
	private static final File DIR = new File("target/logs");

	/** The text of the log file and of its older copy (.1). */
	private static String log(String name) throws Exception {
		// Reads the older copy first and then the current file, so text survives a rotation; a
		// missing file adds nothing.
		String text = "";
		for (String suffix : new String[] { ".1", "" }) {
			File f = new File(DIR, "AMIT1_" + name + suffix);
			if (f.exists())
				text += new String(Files.readAllBytes(f.toPath()), "UTF-8");
		}
		return text;
	}

	@Test
	public void logFilesFollowTheOptionsAndTheLevelChanges() throws Exception {
		// listFiles is only called when the directory exists; otherwise there is nothing to
		// delete.
		for (File f : DIR.exists() ? DIR.listFiles() : new File[0])
			f.delete();
		AmitTestSupport amit = new AmitTestSupport("src/test/resources/output/logsConf.xml");
		try {
			String definitions = new String(Files.readAllBytes(new File("src/test/resources/output/definitions.xml").toPath()), "UTF-8");
			amit.load(definitions);
			assertTrue(log("data.log"), log("data.log").contains("DEFINITION_INC: " + definitions));
			amit.send("Order", "customer=c1");
			// data level 2: events, and the monitor's documents
			String data = log("data.log");
			assertTrue(data, data.contains("EVENT: Order: customer = c1;"));
			assertTrue(data, data.contains("DEBUG_DATA: "));
			// program level 0: nothing
			assertFalse(new File(DIR, "AMIT1_program.log").exists());

			// Program level 3 turns program logging on and data level 0 turns data logging off,
			// without a restart.
			amit.unit.changeProgramLoggerLevel(3);
			amit.unit.changeDataLoggerLevel(0);
			amit.send("Order", "customer=c2");
			assertFalse(log("data.log"), log("data.log").contains("customer = c2"));
			try {
				// An Order without its customer fails validation; the exception is swallowed
				// because only what gets logged is checked.
				amit.send("Order");
				fail("an Order without its key attribute");
			} catch (Exception e) {
			}
			String program = log("program.log");
			assertTrue(program, program.contains("Restriction check for attribute customer failed"));
		} finally {
			amit.stop();
		}
	}
}
