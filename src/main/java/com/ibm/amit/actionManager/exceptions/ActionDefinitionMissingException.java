package com.ibm.amit.actionManager.exceptions;

/**
 * <P>
 * Thrown if, at AMIT's Action Manager initialization stage, it does not contain an appropriate Action Definition for an Action.
 * </P>
 */
public class ActionDefinitionMissingException extends Exception {
    /**
     * Constructor
     */
    public ActionDefinitionMissingException() {
        super();
    }

    /**
     * Same as the no-argument form, but with a detail message describing the failure.
     */
    public ActionDefinitionMissingException(final String msg) {
        super(msg);
    }

}
