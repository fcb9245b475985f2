/*
 * Carries which timer fired for which situation and lifespan, with an integer type that selects
 * the label used by toString.
 */
package com.ibm.amit.situationManager;

import com.ibm.amit.api.output.IOutputTimerNotification;

import java.io.Serializable;

/**
 * Class that represents a notification
 * of firing of a timer for a situation instance.
 */
public class TimerNotification implements ITimerNotification, IOutputTimerNotification, Serializable {
	
	public static final long serialVersionUID = 00000000;

	/**
	 * Also set by subclasses; SamplesTimerNotification passes 4, which has no toString label.
	 */
	private int type;
	private long lifespanId; 	//id of the container lifespan
	private String clusterDesc;		//cluster description
	
	public TimerNotification(long lifespanId, String clusterDesc, int type) {
		this.lifespanId = lifespanId;
		this.type = type;
		this.clusterDesc = clusterDesc;
	}
	
	public String getSituationName() {
		return clusterDesc;
	}
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	public long getLifespanId() {
		return lifespanId;
	}


	/**
	 * Types 1, 2, 3 and 5 get a prefix and any other gets none; the lifespan id follows the
	 * description with no separator, so type 2, "S", 7 gives "expiration interval - S7".
	 */
	public String toString() {
		StringBuffer strBuf = new StringBuffer("");
		switch (type) {
		case 1:
			strBuf.append("expiration time - ");
			break;
		case 2:
			strBuf.append("expiration interval - ");
			break;
		case 3:
			strBuf.append("temporal situation - ");
			break;
		case 5:
			strBuf.append("initiation time - ");
		}
		strBuf.append(clusterDesc);
		strBuf.append(lifespanId);
		return strBuf.toString();
	}
}
