package com.ibm.amit.situationManager.runtimeData;

import com.ibm.amit.metadata.situationManager.ISituation;

/**
 * Extending <code>AggregationLifespanData</code> for enabling holding
 * additional particular data necessary for supporting the crosses operator.
 */
public class CrossesLifespanData extends AggregationLifespanData {
	public static final long serialVersionUID = 0L;

	// -----------------------------------------------------------------
	// ======= Data members ========
	// Situation area that was assigned to the last event that arrived.
	// Used to determine whether a transition from last event has taken
	// place, and the direction of it
	int lastKnownArea;

	// -----------------------------------------------------------------
	// ======= Methods ========
	/**
	 * A regular constructor for instances of this class
	 */
	public CrossesLifespanData(ISituation sit) {
		super(sit);

		// Starting at 1 means areas 0 to 2 never trigger a first crossing; area 3 or higher is
		// needed.
		lastKnownArea = 1;
	}

	/**
	 * Returns the last known area.
	 */
	public int getLastKnownArea() {
		return lastKnownArea;
	}

	/**
	 * Sets the last known area.
	 */
	public void setLastKnownArea(int lastKnownArea) {
		this.lastKnownArea = lastKnownArea;
	}
}
