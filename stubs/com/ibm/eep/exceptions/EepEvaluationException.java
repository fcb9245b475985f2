/*
 * Stand-in for com.ibm.eep.exceptions.EepEvaluationException of the IBM EEP expression
 * library, which is not available; written from AMIT's callers.
 */
package com.ibm.eep.exceptions;

public class EepEvaluationException extends Exception {
    private static final long serialVersionUID = 0L;

    public EepEvaluationException(String message) {
        super(message);
    }
}
