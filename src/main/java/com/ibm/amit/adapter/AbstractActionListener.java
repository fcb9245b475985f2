/*
 * Base class for action-reply listeners: register is final and always files this listener with the
 * adapter as an action listener, so subclasses only implement the reply callback.
 */
package com.ibm.amit.adapter;

import com.ibm.amit.adapter.exceptions.ListenerAllreadyExistException;

import java.util.List;

public abstract class AbstractActionListener implements AmitListener {
    /**
     * final implementation
     */
    public final void register(AmitOutputAdapter adapter, Integer priority) throws ListenerAllreadyExistException {
        adapter.registerActionListener(this, priority);
    }
    
    
    public abstract void onActionsCompletedReply(String actionToken,
                                                 String triggeringEventId, 
                                                 List results);
}
