package com.ibm.amit.actionManager;

import com.ibm.amit.dispatcher.InstanceData;
import com.ibm.amit.exceptions.ProcessingException;

public interface IActionManager {

    /**
     * Runs the actions mapped to the instance's name and sends a reply if one is required.
     */
    void handleInstance(InstanceData instance);
    
    /**
     * Called when the action metadata has been updated.
     */
    void metadataUpdated() throws ProcessingException;
}
