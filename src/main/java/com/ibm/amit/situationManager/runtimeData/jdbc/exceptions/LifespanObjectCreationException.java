/*
 * Checked exception for failures while creating a lifespan object; each of its four constructors
 * passes its message and cause unchanged to Exception.
 */
package com.ibm.amit.situationManager.runtimeData.jdbc.exceptions;

/**
 * Exception for Lifespan object creation errors.
 */
public class LifespanObjectCreationException extends Exception {

    public LifespanObjectCreationException() {
        super();
    }

    public LifespanObjectCreationException(String message) {
        super(message);
    }

    public LifespanObjectCreationException(String message, Throwable cause) {
        super(message, cause);
    }

    public LifespanObjectCreationException(Throwable cause) {
        super(cause);
    }
}
