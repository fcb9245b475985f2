/*
 * Timer notification for expiration and interval timers that also carries how the expired lifespan
 * should end.
 */
package com.ibm.amit.situationManager;

public class ExpirationTimerNotification extends TimerNotification {

	public static final long serialVersionUID = 0;
	
	/**
	 * Read by the situation manager: 1 removes the lifespan, 2 discards it, other values leave it.
	 */
	private int expirationType;	

	public ExpirationTimerNotification(long lifespanId, String clusterDesc, int type, int expirationType) {
		super(lifespanId, clusterDesc, type);
		this.expirationType = expirationType;
		
	}


	/**
	 * @return Returns the expirationType.
	 */
	public int getExpirationType() {
		return expirationType;
	}
	

}
