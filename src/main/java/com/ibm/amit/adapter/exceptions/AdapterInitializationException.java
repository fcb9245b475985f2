/*
 * Checked exception for an adapter that failed to initialize, with optional detail message.
 */
package com.ibm.amit.adapter.exceptions;

public class AdapterInitializationException extends Exception {

    public AdapterInitializationException() {
        super();
    }

    public AdapterInitializationException(String msg) {
        super(msg);
    }
}
