/*
 * Stand-in for com.ibm.eep.exceptions.UndefinedTypeException of the IBM EEP expression
 * library, which is not available; written from AMIT's callers.
 */
package com.ibm.eep.exceptions;

public class UndefinedTypeException extends Exception {
    private static final long serialVersionUID = 0L;

    public UndefinedTypeException(String message) {
        super(message);
    }
}
