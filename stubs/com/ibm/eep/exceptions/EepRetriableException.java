/*
 * Stand-in for com.ibm.eep.exceptions.EepRetriableException of the IBM EEP expression
 * library, which is not available; written from AMIT's callers.
 */
package com.ibm.eep.exceptions;

public class EepRetriableException extends Exception {
    private static final long serialVersionUID = 0L;
}
