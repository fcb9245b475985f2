/*
 * Base class for processing-reply listeners: register is final and always files this listener in
 * the adapter's processing-reply registry, and subclasses supply the two callbacks, one for an
 * input event's reply and one for a timer notification's reply.
 */
package com.ibm.amit.adapter;

import com.ibm.amit.adapter.exceptions.ListenerAllreadyExistException;
import com.ibm.amit.api.output.IOutputInstance;
import com.ibm.amit.api.output.IOutputTimerNotification;

import java.util.List;

public abstract class AbstractProcessingReplyListener implements AmitListener {
    /**
     * final implementation
     */
    public final void register(AmitOutputAdapter adapter, Integer priority) throws ListenerAllreadyExistException {
        // A ListenerAllreadyExistException from the adapter passes straight to the caller.
        adapter.registerProcessingReplyListener(this, priority);
    }
    
    public abstract void onEventReply(String externalEventId,
                                      IOutputInstance outputInstance,
                                      List outputTypes);
    
    public abstract void onTimerReply(IOutputTimerNotification pTimerNotification,
                                      List outputTypes);

}
