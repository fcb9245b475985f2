package com.ibm.amit.situationManager.runtimeData;

import java.io.Serializable;

/** This class used as a data holder.<p>
 * The data holds a unique key that identify it, and boolean flag to show if
 * this data obseleted.
 * */
public class LifespanData implements Serializable {
	/**
	 * Lifespan.compose and retrieveData set reject and localKeyValue directly through package
	 * access, bypassing the setters below.
	 */
	public static final long serialVersionUID = Lifespan.serialVersionUID;

	/** The local key to this data. */
	MultipleKeyValue localKeyValue;
	/** The reject flag, indicates if this data should be removed from data structure. */
	boolean reject = false;

	/** Return this data local key value.
	 *  @return the local key value. */
	public MultipleKeyValue getLocalKeyValue() {
		return localKeyValue;
	}

	/** check if this data is Reject data.
	 *  @return true is this data is reject data. */
	public boolean isReject() {
		return reject;
	}

	/** Set this data local key value.
	 *  @param localKeyValue new local key value. */
	public void setLocalKeyValue(MultipleKeyValue localKeyValue) {
		this.localKeyValue = localKeyValue;
	}

	/** Set this data reject flag.
	 *  @param reject true if this data is reject data. */
	public void setReject(boolean reject) {
		this.reject = reject;
	}
}
// end of LifespanData.java
