/*
 * Stand-in for com.ibm.eep.exceptions.ElementNotFoundException of the IBM EEP expression
 * library, which is not available; written from AMIT's callers.
 */
package com.ibm.eep.exceptions;

public class ElementNotFoundException extends Exception {
    private static final long serialVersionUID = 0L;

    public ElementNotFoundException(String message) {
        super(message);
    }
}
