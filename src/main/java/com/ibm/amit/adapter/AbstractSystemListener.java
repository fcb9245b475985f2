package com.ibm.amit.adapter;

import com.ibm.amit.adapter.exceptions.ListenerAllreadyExistException;

/**
 * This class defines the methods to be implemented by a Listener that wants to receive output
 * from AMIT. It is also necessary that Listeners, when 'registering' the Listener with the 
 * Amit - OutputAdapter, associate a priority (or precedence) with their implementation.
 * The main implementation of this interface is to return the 'register' method using a call
 * to <code>adapter.registerSystemListener(this, priority)</code>.
 */


public abstract class AbstractSystemListener implements AmitListener {
    /**
     * final implementation
     */
    public final void register(AmitOutputAdapter adapter, Integer priority) throws ListenerAllreadyExistException {
        // Final, so a system listener always joins the system listener list with the caller's
        // priority.
        adapter.registerSystemListener(this, priority);
    }
    
    public abstract void onRuntimeError(String processingPhase);
    public abstract void onRuntimeWarning(String processingPhase);
    public abstract void onRuntimeInfo(String processingPhase);
    /**
     * Receives the same arguments the start attempt was given.
     */
    public abstract void onAmitStartFailed(String[] args);
    public abstract void onAmitStarted(String[] args);
    /**
     * Carries the throwable with the causing external event id and processing phase, so the
     * failure can be traced back to its input.
     */
    public abstract void onRuntimeException(Throwable e, String causingExternalEventId, String processingPhase, String eventDescription);
    public abstract void onSituationAborted(String causingExternalEventId);
    /**
     * The argument names what caused the cycle limit to be reached.
     */
    public abstract void onRuntimeCyclesLimitReached(String causedBy);
}
