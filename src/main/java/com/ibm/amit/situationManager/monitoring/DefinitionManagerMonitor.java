/*
 * Wraps an IDefinitionManager and passes both calls through. After updateMetadata succeeds, it
 * asks the monitor to flush, with null instance and null situations, the monitoring data gathered
 * so far. parseInternalSet passes through with no flush.
 */
package com.ibm.amit.situationManager.monitoring;

import com.ibm.amit.definitionManager.IDefinitionManager;
import com.ibm.amit.exceptions.ProcessingException;
import com.ibm.amit.situationManager.ICommonUtils;

import java.io.InputStream;
import java.util.Collection;

/**
 * <code>DefinitionManagerMonitor</code>
 */
public class DefinitionManagerMonitor implements IDefinitionManager {

	/**
	 * Protected so the stand-alone subclass can cast it to its wider interface.
	 */
	protected IDefinitionManager defMgr;
	protected ICommonUtils commonUtils;

	public DefinitionManagerMonitor(IDefinitionManager defMgr, ICommonUtils commmonUtils) {
		this.defMgr = defMgr;
		this.commonUtils = commmonUtils;
	}

	public Collection updateMetadata(InputStream definitions, int mode) throws ProcessingException {
		// If the update throws, the flush below is skipped and the exception propagates.
		Collection ret = defMgr.updateMetadata(definitions, mode);
		
		// Flush the accumulated monitoring data after the definitions change
		IMonitor monitor = commonUtils.getMonitor();		
		// A missing monitor simply skips the flush.
		if (monitor != null) {
			monitor.flushEventProcessingData(null, null);
		}
		
		return ret;
	}
	
	public boolean parseInternalSet(InputStream internalSet, InputStream schema) throws ProcessingException {
		return defMgr.parseInternalSet(internalSet, schema);
	}


}
