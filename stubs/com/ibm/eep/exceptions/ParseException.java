/*
 * Stand-in for com.ibm.eep.exceptions.ParseException of the IBM EEP expression
 * library, which is not available; written from AMIT's callers.
 */
package com.ibm.eep.exceptions;

public class ParseException extends Exception {
    private static final long serialVersionUID = 0L;

    public ParseException(String message) {
        super(message);
    }
}
