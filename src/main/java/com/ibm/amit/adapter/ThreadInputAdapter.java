/*
 * Forwards input calls to the ILoader given to initialize. A map and name are wrapped in a
 * StringInputInstance, a PlainInputInstance is passed through, and definitions are loaded or
 * unloaded from a stream. initialize must run before any other call, because loader starts as
 * null. When the loader throws OperationNotSupportedException the call returns null: the two
 * instance methods print its stack trace, and the definition methods drop it silently.
 */
package com.ibm.amit.adapter;

import com.ibm.amit.adapter.exceptions.OperationNotSupportedException;
import com.ibm.amit.exceptions.ProcessingException;

import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ThreadInputAdapter implements AmitInputAdapter {
	private ILoader loader=null;

	/**
	 * The properties are ignored; only the loader is kept for later calls.
	 */
	public void initialize(ILoader loader,Properties prop) {
		this.loader=loader;
	}

	public List addInstance(Map data, String name) throws ProcessingException {
		try {
			return loader.addInstance(new StringInputInstance(data,name));
		} catch (OperationNotSupportedException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	public List plainAddInstance(PlainInputInstance instance) throws ProcessingException {
		try {
			return loader.addInstance(instance);
		} catch (OperationNotSupportedException e) {
			e.printStackTrace();
		}
		return null;
	}

	public Collection loadDefinitionFull(InputStream is)
			throws ProcessingException {
		try {
			// 1 - full definition
			return loader.loadDefinition(is,1);
		} catch (OperationNotSupportedException e) {
		}
		
		return null;
	}
	
	public Collection loadDefinition(InputStream is)
	throws ProcessingException {
		try {
			// 2 - external definition only
			return loader.loadDefinition(is,2);
		} catch (OperationNotSupportedException e) {
		}
		
		return null;
	}

	public Collection unloadDefinition(InputStream is)
			throws ProcessingException {
		
		try {
				return loader.unloadDefinition(is);
		} catch (OperationNotSupportedException e) {
		}
		
		return null;
	}

	public void cleanup() {
	}
	

}
