package com.ibm.amit.adapter;

import com.ibm.amit.adapter.exceptions.ListenerAllreadyExistException;
import com.ibm.amit.api.output.sdo.OutputType;

/**
 * This class defines the methods to be implemented by a Listener that wants to receive output
 * from AMIT. It is also necessary that Listeners, when 'registering' the Listener with the 
 * Amit - OutputAdapter, associate a priority (or precedence) with their implementation.
 * The main implementation of this interface is to return the 'register' method using a call
 * to <code>adapter.registerOutputListener(this, priority)</code>.
 */
public abstract class AbstractOutputListener implements AmitListener {
    /**
     * final implementation
     */
    public final void register(AmitOutputAdapter adapter, Integer priority) throws ListenerAllreadyExistException {
        // Final, so a subclass can never register on another listener list; the priority passed in
        // goes unchanged to the adapter.
        adapter.registerOutputListener(this, priority);
    }

    /**
     * Callback that receives situation manager output once the listener is registered.
     */
    public abstract void onSituationManagerOutput(OutputType output);
}
