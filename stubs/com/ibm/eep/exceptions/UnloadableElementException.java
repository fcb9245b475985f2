/*
 * Stand-in for com.ibm.eep.exceptions.UnloadableElementException of the IBM EEP expression
 * library, which is not available; written from AMIT's callers.
 */
package com.ibm.eep.exceptions;

public class UnloadableElementException extends Exception {
    private static final long serialVersionUID = 0L;

    public UnloadableElementException(String message) {
        super(message);
    }
}
