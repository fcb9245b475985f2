/*
 * Stand-in for com.ibm.eep.exceptions.IncompatibleTypeException of the IBM EEP expression
 * library, which is not available; written from AMIT's callers.
 */
package com.ibm.eep.exceptions;

public class IncompatibleTypeException extends Exception {
    private static final long serialVersionUID = 0L;

    public IncompatibleTypeException(String message) {
        super(message);
    }
}
