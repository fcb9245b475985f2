/*
 * Serializable timer event whose type picks the situation manager's handling branch.
 */
package com.ibm.amit.situationManager;

import java.io.Serializable;

public interface ITimerNotification extends Serializable {

	static final long serialVersionUID = 0;
	
	public long getLifespanId();	
	public String getSituationName();
	public int getType();
}
