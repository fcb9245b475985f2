package com.ibm.amit.situationManager;

/**
 * Timer notification for situations whose time window is represented by
 * a fixed number of samples. 
 */
public class SamplesTimerNotification extends TimerNotification {
	
	public static final long serialVersionUID = 00000000;
	
	/* 
	 * operand number of this timer.
	 */
	private int opNum; 	
	
	public SamplesTimerNotification(long lifespanId, String clusterDesc, int opNum) {
		// Type 4 has no label in TimerNotification.toString, so only the situation name and
		// lifespan id print.
		super(lifespanId, clusterDesc, 4);
		this.opNum = opNum;
	}
	public int getOpNum() {
		return opNum;
	}
}
