/*
 * Checked exception for an output adapter that failed to initialize, with or without a detail
 * message.
 */
package com.ibm.amit.adapter.exceptions;

public class OutputAdapterInitializationException extends Exception {

    public OutputAdapterInitializationException() {
        super();
    }

    public OutputAdapterInitializationException(String msg) {
        super(msg);
    }
}
