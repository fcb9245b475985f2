/*
 * Stand-in for com.ibm.eep.exceptions.UnreadableFileException of the IBM EEP expression
 * library, which is not available; written from AMIT's callers.
 */
package com.ibm.eep.exceptions;

public class UnreadableFileException extends Exception {
    private static final long serialVersionUID = 0L;

    public UnreadableFileException(String message) {
        super(message);
    }
}
