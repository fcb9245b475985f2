/*
 * Abstract lifespan base that only forwards its constructor arguments to GeneralLifespan and lets
 * composition go ahead only while the lifespan data's reject flag is false.
 */
package com.ibm.amit.situationManager.runtimeData;

import com.ibm.amit.metadata.situationManager.IEvent;
import com.ibm.amit.metadata.situationManager.ISituation;

public abstract class AbsenceLifespan extends GeneralLifespan {

	public static final long serialVersionUID = 0L;

	public AbsenceLifespan() {
		super();
	}

	public AbsenceLifespan(ISituation currSituation, IEvent currEvent) {
		super(currSituation, currEvent);
	}

	/**
	 * Composes only when the lifespan data was not rejected.
	 */
	protected boolean operatorCompose() {
		return !data.reject; 
	}
}
