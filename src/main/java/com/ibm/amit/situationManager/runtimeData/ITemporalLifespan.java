/*
 * Extends the lifespan contract with a callback that delivers a timer notification, reporting
 * failures as processing exceptions.
 */
package com.ibm.amit.situationManager.runtimeData;

import com.ibm.amit.exceptions.IrrecoverableProcessingException;
import com.ibm.amit.exceptions.RecoverableProcessingException;
import com.ibm.amit.situationManager.ITimerNotification;

public interface ITemporalLifespan extends ILifespan {
	    public void timerNotification(ITimerNotification notification) throws RecoverableProcessingException, IrrecoverableProcessingException;
	}
