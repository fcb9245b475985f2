package com.ibm.amit.actionManager.exceptions;

/**
 * <P>
 * A plugin was requested, but no plugin is defined with the requested trigger.</P>
 * <P>
 * The exception is a runtime exception, which should never really be thrown in normal run of the program.</P> 
 */
public class NoSuchPluginException extends RuntimeException {

    /**
     * Constructor
     */
    public NoSuchPluginException() {
        super();
    }
    
    /**
     * Detail message form; being unchecked, it propagates without a throws clause on callers.
     */
    public NoSuchPluginException(final String msg) {
        super(msg);
    }
}
