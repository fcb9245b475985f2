/*
 * Timer notification that initiates a situation when its timer fires.
 */
package com.ibm.amit.situationManager;

public class InitiationTimerNotification extends TimerNotification {

	public static final long serialVersionUID = 0;
	
	/**
	 * Type 1 always initiates; other values initiate only when the cluster is empty.
	 */
	private int correlationType;

	public InitiationTimerNotification(String clusterDesc, int type, int correlationType) {
		// Passes -1 because no lifespan exists yet.
		super(-1, clusterDesc, type);
		this.correlationType = correlationType;
	}
	
	public int getCorrelationType() {
		return correlationType;
	}

}
