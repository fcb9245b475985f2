/*
 * Stand-in for com.ibm.eep.exceptions.EEPDBException of the IBM EEP expression
 * library, which is not available; written from AMIT's callers.
 */
package com.ibm.eep.exceptions;

public class EEPDBException extends Exception {
    private static final long serialVersionUID = 0L;

    public EEPDBException(String message) {
        super(message);
    }
}
