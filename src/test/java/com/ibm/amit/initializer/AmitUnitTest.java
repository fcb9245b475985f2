/*
 * Starts an embedded unit in three ways, and each time sends an Order and then a Payment for
 * customer c1 through a ThreadInputAdapter, expecting OrderPaid. Two tests build the unit through
 * AmitTestSupport from examples/amitConf.xml. The third builds an ExternalConfiguration in code,
 * with a thread input adapter and the sample thread listener, and starts an AmitUnit over a
 * MemoryConfigurator. Each test stops its unit in a finally block, so a failed assertion still
 * shuts it down.
 */
package com.ibm.amit.initializer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.ibm.amit.AmitTestSupport;
import com.ibm.amit.adapter.AdapterConstants;
import com.ibm.amit.adapter.ThreadInputAdapter;
import com.ibm.amit.api.output.IOutputSituation;
import com.ibm.amit.exceptions.ParseException;

/** AmitUnit embedded: built from a configuration file or an ExternalConfiguration, fed through ThreadInputAdapter. */
public class AmitUnitTest {

	/**
	 * The Order must detect nothing, and the Payment reuses the same map. The Payment's raw output
	 * list is returned for the caller to inspect.
	 */
	private static List pay(ThreadInputAdapter adapter) throws Exception {
		Map data = new HashMap();
		data.put("customer", "c1");
		data.put("amount", "100.0");
		assertEquals(Collections.EMPTY_LIST, AmitTestSupport.names(adapter.addInstance(data, "Order")));
		return adapter.addInstance(data, "Payment");
	}

	@Test
	public void fromConfigurationFile() throws Exception {
		AmitTestSupport amit = new AmitTestSupport("examples/amitConf.xml");
		try {
			// The helper's adapter is the very object the unit hands out.
			assertSame(amit.adapter, amit.unit.getThreadInputAdapter());
			// Definitions that load without error give an empty list.
			assertEquals(Collections.EMPTY_LIST, amit.adapter.loadDefinition(new FileInputStream("examples/definitions.xml")));
			List situations = pay(amit.unit.getThreadInputAdapter());
			assertEquals(1, situations.size());
			IOutputSituation paid = (IOutputSituation) situations.get(0);
			assertEquals("OrderPaid", paid.getName());
			assertEquals("c1", paid.getAttributeValue("customer"));
			// The paid attribute comes back as a Double, since the amount was sent as the string
			// "100.0".
			assertEquals(new Double(100.0), paid.getAttributeValue("paid"));
		} finally {
			amit.stop();
		}
	}

	@Test
	public void fromExternalConfiguration() throws Exception {
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(System.out));
		ExternalConfiguration conf = new ExternalConfiguration(bw, null);
		conf.setInputAdapter("ThreadInputAdapter", "com.ibm.amit.adapter.ThreadInputAdapter", AdapterConstants.ALL, null);
		conf.setOutputAdapter("com.ibm.amit.adapter.sample.ThreadSystemListener", null);
		AmitUnit unit = new AmitUnit(bw, "AMIT1", new MemoryConfigurator(conf));
		try {
			// Modules must initialize before the adapter can be looked up by the name given to
			// setInputAdapter.
			assertTrue(unit.initializeModules());
			ThreadInputAdapter adapter = (ThreadInputAdapter) unit.getInputAdapterByName("ThreadInputAdapter");
			adapter.loadDefinition(new FileInputStream("examples/definitions.xml"));
			assertEquals(Arrays.asList(new String[] { "OrderPaid" }), AmitTestSupport.names(pay(adapter)));
		} finally {
			unit.stopAll();
		}
	}

	@Test
	public void definitionsWithAnErrorAreReportedAndTheUnitGoesOn() throws Exception {
		AmitTestSupport amit = new AmitTestSupport("examples/amitConf.xml");
		try {
			try {
				// Pointing the situation at a lifespan that is not defined makes the load fail.
				amit.load(new String(Files.readAllBytes(Paths.get("examples/definitions.xml")), "UTF-8").replace("lifespan=\"Always\"", "lifespan=\"Never\""));
				fail("definitions with an error loaded");
			} catch (ParseException e) {
				assertTrue(e.getErrors().toString(), e.getErrors().toString().indexOf("Lifespan Never definition does not exist") >= 0);
			}
			// The same unit then loads the correct file and detects normally, so a failed load
			// left it usable.
			amit.adapter.loadDefinition(new FileInputStream("examples/definitions.xml"));
			assertEquals(Arrays.asList(new String[] { "OrderPaid" }), AmitTestSupport.names(pay(amit.adapter)));
		} finally {
			amit.stop();
		}
	}
}
