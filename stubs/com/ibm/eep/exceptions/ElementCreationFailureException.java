/*
 * Stand-in for com.ibm.eep.exceptions.ElementCreationFailureException of the IBM EEP expression
 * library, which is not available; written from AMIT's callers.
 */
package com.ibm.eep.exceptions;

public class ElementCreationFailureException extends Exception {
    private static final long serialVersionUID = 0L;

    public ElementCreationFailureException(String message) {
        super(message);
    }
}
