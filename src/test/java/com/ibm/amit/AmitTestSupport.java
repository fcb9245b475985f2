package com.ibm.amit;

import static org.junit.Assert.assertTrue;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.ibm.amit.adapter.AmitListener;
import com.ibm.amit.adapter.ThreadInputAdapter;
import com.ibm.amit.api.output.IOutputInstance;
import com.ibm.amit.initializer.AmitUnit;
import com.ibm.amit.initializer.IConfigurator;

/** Starts AmitUnit and ThreadInputAdapter as Amit joins them, and feeds them. */
public class AmitTestSupport {

	public final AmitUnit unit;
	public final ThreadInputAdapter adapter;

	/** Starts an in-memory AmitUnit from a configuration file (default: src/test/resources/amitConf.xml). */
	public AmitTestSupport(String confFile) {
		this(confFile, null);
	}

	/** The same, with a listener added by AmitUnit.addOnlineListener before initializeModules (null: none). */
	public AmitTestSupport(String confFile, AmitListener onlineListener) {
		// The writer wraps System.out as it is at construction. A test that redirects System.out
		// must do so before building this.
		unit = new AmitUnit(confFile, new BufferedWriter(new OutputStreamWriter(System.out)), "AMIT1");
		if (onlineListener != null)
			unit.addOnlineListener(onlineListener);
		unit.initializeModules();
		// Fails at once when initialization fails, rather than later on an unusable adapter.
		assertTrue("AmitUnit initialization", unit.isInitSuccess());
		// The configuration must hold an input adapter named "ThreadInputAdapter" of this class,
		// or the cast throws ClassCastException.
		adapter = (ThreadInputAdapter) unit.getInputAdapterByName("ThreadInputAdapter");
	}

	/** Starts an AmitUnit built on a configurator, as Amit does for ConfigurationType=JDBC. */
	public AmitTestSupport(IConfigurator configurator) {
		unit = new AmitUnit(new BufferedWriter(new OutputStreamWriter(System.out)), "AMIT1", configurator);
		unit.initializeModules();
		assertTrue("AmitUnit initialization", unit.isInitSuccess());
		adapter = (ThreadInputAdapter) unit.getInputAdapterByName("ThreadInputAdapter");
	}

	public AmitTestSupport() {
		this("src/test/resources/amitConf.xml");
	}

	/** Loads definitions incrementally; returns the warnings, or null. */
	public Collection load(String definitionsXml) throws Exception {
		return adapter.loadDefinition(new ByteArrayInputStream(definitionsXml.getBytes("UTF-8")));
	}

	/** Sends an event given as "name=value" pairs; returns the names of the situations detected. */
	public List send(String eventName, String... attributes) throws Exception {
		Map data = new HashMap();
		for (int i = 0; i < attributes.length; i++) {
			// Splits at the first '=', so "a=b=c" gives a -> "b=c". A pair with no '=' makes
			// substring(0, -1) throw. The same name given twice keeps the last value, and values
			// stay strings.
			int eq = attributes[i].indexOf('=');
			data.put(attributes[i].substring(0, eq), attributes[i].substring(eq + 1));
		}
		return names(adapter.addInstance(data, eventName));
	}

	public static List names(List situations) {
		List names = new ArrayList();
		// A null list of situations gives an empty list of names.
		if (situations != null)
			for (Iterator it = situations.iterator(); it.hasNext();)
				names.add(((IOutputInstance) it.next()).getName());
		return names;
	}

	public void stop() {
		unit.stopAll();
	}
}
