/*
 * Adds the stand-alone definition calls to DefinitionManagerMonitor by forwarding them to the same
 * wrapped manager, without any monitoring step.
 */
package com.ibm.amit.situationManager.monitoring;

import com.ibm.amit.definitionManager.IStandAloneDefinitionManager;
import com.ibm.amit.exceptions.ProcessingException;
import com.ibm.amit.situationManager.ICommonUtils;

import java.io.InputStream;
import java.util.Collection;

/**
 * <code>StandAloneDefinitionManagerMonitor</code>
 */
public class StandAloneDefinitionManagerMonitor extends DefinitionManagerMonitor implements IStandAloneDefinitionManager {

	public StandAloneDefinitionManagerMonitor(IStandAloneDefinitionManager defMgr, ICommonUtils commonUtils) {
		super(defMgr, commonUtils);
	}

	/* (non-Javadoc)
	 * @see com.ibm.amit.definitionManager.IStandAloneDefinitionManager#isDefinitionsRecovered()
	 */
	public boolean isDefinitionsRecovered() {
		// The cast relies on the constructor having stored an IStandAloneDefinitionManager in
		// defMgr.
		return ((IStandAloneDefinitionManager)defMgr).isDefinitionsRecovered();
	}
	
	public Collection updateMetadataRemoveDefs(InputStream definitions) throws ProcessingException {
		// Unlike updateMetadata, removing definitions here does not flush monitoring data.
		return ((IStandAloneDefinitionManager)defMgr).updateMetadataRemoveDefs(definitions);
	}

}
