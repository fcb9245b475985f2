package com.ibm.amit.metadata.situationManager;

/**
 * this class represents a time based initiator of a situation
 */
public class TimedInitiator implements ITimedInitiator {
	
	public static final  long serialVersionUID = 0;

	//the situation timed initiator belongs to
	private Situation situation;
	private int correlationType;
	private long initiationTime;

	public ISituation getSituation() {
		return this.situation;
	}
	public String getSituationName() {
		// The situation must be set before the name is read.
		return situation.getDesc();
	}
	public int getCorrelationType() {
		return this.correlationType;
	}
	public long getInitiationTime() {
		return this.initiationTime;
	}
	public void setCorrelationType(int correlationType) {
		this.correlationType = correlationType;
	}
	public void setInitiationTime(long initiationTime) {
		this.initiationTime = initiationTime;
	}
	public void setSituation(Situation situation) {
		this.situation=situation;
	}
	/**
	 * creates a copy of the time initiator
	 */
	public TimedInitiator copy() {
		// This is a shallow copy: the new initiator refers to the same Situation object as this
		// one, so changes to the situation show through both.
		TimedInitiator init = new TimedInitiator();
		init.situation = situation;
		init.correlationType = correlationType;
		init.initiationTime = initiationTime;
		return init;
	}
}
