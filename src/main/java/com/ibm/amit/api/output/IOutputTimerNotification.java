package com.ibm.amit.api.output;

import java.io.Serializable;

/**
 * Timer notification; getType() returns one of the notification type constants.
 */

public interface IOutputTimerNotification extends Serializable {
	
	public final static long serialVersionUID = 0;

	/**
	 * the types of notification
	 */
	public final static int EXPIRATION_TIME = 0x01;
	public final static int EXPIRATION_INTERVAL = 0x02;
	public final static int TEMPORAL = 0x03;
	public final static int SMAPLE_MEASUREMENT = 0x04;
	public final static int INITIATION_TIME = 0x05;
	
	/**
	 * Codes are distinct values, not bit flags: TEMPORAL 0x03 equals EXPIRATION_TIME |
	 * EXPIRATION_INTERVAL, so compare with ==.
	 */
	public int getType();

	public String getSituationName();
	
	
}
