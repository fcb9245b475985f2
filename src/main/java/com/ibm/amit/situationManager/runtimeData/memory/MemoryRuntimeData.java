/*
 * Keeps one MemoryCluster per situation description, building each from the situation metadata
 * that the current ICommonUtils supplies.
 */
package com.ibm.amit.situationManager.runtimeData.memory;

import com.ibm.amit.exceptions.IrrecoverableProcessingException;
import com.ibm.amit.exceptions.RecoverableProcessingException;
import com.ibm.amit.situationManager.ICommonUtils;
import com.ibm.amit.situationManager.runtimeData.AbstractCluster;
import com.ibm.amit.situationManager.runtimeData.ICluster;
import com.ibm.amit.situationManager.runtimeData.IRuntimeData;

import java.util.HashMap;
import java.util.Map;

public class MemoryRuntimeData implements IRuntimeData {

	private ICommonUtils commonUtils = null;
	private Map clustersMap = new HashMap();
	
	public MemoryRuntimeData(ICommonUtils utils) {
		commonUtils = utils;		
	}
			
	/**
	 * Only clusters added after this call are built from the new utilities.
	 */
	public void setSituationManagerUtils(ICommonUtils sitUtils) {
		commonUtils = sitUtils;
	}
	
	/**
	 * Returns null when no cluster is registered for desc.
	 */
	public ICluster getCluster(String desc) 
		throws RecoverableProcessingException, IrrecoverableProcessingException {
		
		return (ICluster) clustersMap.get(desc);
	}
	
	/**
	 * Builds the cluster and sets its initial state before storing it, replacing any cluster
	 * already held for sitDesc.
	 */
	public ICluster addCluster(String sitDesc, int initialState) 
		throws RecoverableProcessingException, IrrecoverableProcessingException {
		
		AbstractCluster cluster = new MemoryCluster(commonUtils.getMetaData().getSituation(sitDesc));
		cluster.initializeSituation(initialState);
		clustersMap.put(sitDesc, cluster);
		
		return cluster;
	}
	
	public ICluster removeCluster(String desc) 
		throws RecoverableProcessingException, IrrecoverableProcessingException {
		
		return (ICluster)clustersMap.remove(desc);
	}
}
