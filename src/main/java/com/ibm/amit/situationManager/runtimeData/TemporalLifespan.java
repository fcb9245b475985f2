package com.ibm.amit.situationManager.runtimeData;

import com.ibm.amit.exceptions.IrrecoverableProcessingException;
import com.ibm.amit.exceptions.RecoverableProcessingException;
import com.ibm.amit.metadata.situationManager.IEvent;
import com.ibm.amit.metadata.situationManager.ISituation;
import com.ibm.amit.situationManager.ITimerNotification;

public abstract class TemporalLifespan extends GeneralLifespan implements ITemporalLifespan {
	public static final long serialVersionUID = 0L;

	public TemporalLifespan() {
		super();
	}

	/**
	 * Package-private, so only classes in this package can build one with a situation and event.
	 */
	TemporalLifespan(ISituation situation, IEvent event) {
		super(situation, event);
	}

	/**
	 * Method operatorCompose. Nothing to be done upon composition of source
	 * situations into composite one.
	 */
	protected final boolean operatorCompose() {
		return false;
	}
	
	/**
	 * Function to callback when periodic timer task was expired
	 * @param notification 
	 */
	public abstract void timerNotification(ITimerNotification notification) throws IrrecoverableProcessingException, RecoverableProcessingException;
}
