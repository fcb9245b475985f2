package com.ibm.amit.actionManager.exceptions;

import com.ibm.amit.exceptions.IrrecoverableProcessingException;

/**
 * <P>
 * Thrown if, during the initialization phase of a plugin, the plugin obtains data of 
 * a wrong format or several plugin definitions of the same plugin name.
 * </P>
 */
public class PluginInitializationException extends IrrecoverableProcessingException {

    /**
     * Constructor
     */
    public PluginInitializationException() {
        super();
    }
    
    /**
     * Detail message form; as an IrrecoverableProcessingException subtype it is caught by any
     * handler for that type.
     */
    public PluginInitializationException(final String msg) {
        super(msg);
    }

}
