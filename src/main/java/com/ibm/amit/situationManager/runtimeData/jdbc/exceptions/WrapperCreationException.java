/*
 * Checked exception for failures while creating a wrapper object; its four constructors only hand
 * their message and cause to Exception.
 */
package com.ibm.amit.situationManager.runtimeData.jdbc.exceptions;

/**
 * Exception for wrapper object creation errors.
 */
public class WrapperCreationException extends Exception {

    public WrapperCreationException() {
        super();
    }

    public WrapperCreationException(String message) {
        super(message);
    }

    public WrapperCreationException(String message, Throwable cause) {
        super(message, cause);
    }

    public WrapperCreationException(Throwable cause) {
        super(cause);
    }
}
