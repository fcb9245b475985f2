/*
 * Wraps IRuntimeData so that clusters handed out for lookup and creation come back wrapped in a
 * ClusterMonitor. Those wrapped clusters report terminated lifespans to the monitor. Each wrapper
 * takes the monitor that commonUtils returns at the moment it is created.
 */
package com.ibm.amit.situationManager.monitoring;

import com.ibm.amit.exceptions.IrrecoverableProcessingException;
import com.ibm.amit.exceptions.RecoverableProcessingException;
import com.ibm.amit.situationManager.ICommonUtils;
import com.ibm.amit.situationManager.runtimeData.ICluster;
import com.ibm.amit.situationManager.runtimeData.IRuntimeData;

/**
 * <code>RuntimeDataMonitor</code>
 */
public class RuntimeDataMonitor implements IRuntimeData {
	private IRuntimeData runtimeData;
	private ICommonUtils commonUtils;
	
	public RuntimeDataMonitor(ICommonUtils commonUtils, IRuntimeData runtimeData) {
		this.commonUtils = commonUtils;
		this.runtimeData = runtimeData;
	}
	/**
	 * Changing the utils affects only clusters wrapped after this call; existing wrappers keep the
	 * monitor they were given.
	 */
	public void setSituationManagerUtils(ICommonUtils commonUtils) {
		this.commonUtils = commonUtils;	
	}
	/**
	 * A new wrapper is built on every call; a missing cluster stays null rather than being
	 * wrapped.
	 */
	public ICluster getCluster(String desc) throws RecoverableProcessingException, IrrecoverableProcessingException {
		ICluster origCluster = runtimeData.getCluster(desc);
		if (origCluster == null) {
			return null;
		} else {
			ICluster cluster = new ClusterMonitor(origCluster, commonUtils.getMonitor());
			return cluster;
		}
	}
	public ICluster addCluster(String sitDesc, int initialState) throws RecoverableProcessingException, IrrecoverableProcessingException {
		// Unlike getCluster, the result is wrapped without a null check.
		ICluster cluster =new ClusterMonitor(runtimeData.addCluster(sitDesc, initialState), commonUtils.getMonitor());
		return cluster;
	}

	public ICluster removeCluster(String desc) throws RecoverableProcessingException, IrrecoverableProcessingException {
		// Removal returns the underlying cluster unwrapped, so it does not report to the monitor.
		return runtimeData.removeCluster(desc);
	}
}
