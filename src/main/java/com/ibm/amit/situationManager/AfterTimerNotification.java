package com.ibm.amit.situationManager;

import com.ibm.amit.situationManager.runtimeData.MultipleKeyValue;

/*
 * AfterTimerNotification class extends the TimerNotification class, and used with
 * lifecycle AFTER Notification.
 * 
 */
public class AfterTimerNotification extends TimerNotification {

	/*
	 * serial version UID of this class.
	 */
	public static final long serialVersionUID = 0L;
	
	/*
	 * pointer to a key.
	 */
	private MultipleKeyValue localKey;


	/**
	 * Constructor.
	 * 
	 * @param lcycleId
	 *            The <code>lcycleId</code> associated with this notification.
	 * @param sitId
	 *            The situation cluster id associated with this notification.
	 * @param msgType
	 *            The message type.
	 * @param localKey
	 *            The key associated with this notification.
	 */
	public AfterTimerNotification(long lcycleId, String sitId, int msgType, MultipleKeyValue localKey) {
		super(lcycleId, sitId, msgType);
		// The key is stored by reference as passed, so later changes to that MultipleKeyValue
		// object are visible through getLocalKey().
		this.localKey = localKey;
	}

	/*
	 * returns the key value associated with cluster.
	 */
	public MultipleKeyValue getLocalKey() {
		// Returns the same object given to the constructor, or null if null was passed.
		return localKey;
	}
}
