/*
 * Checked exception for a wrong adapter type, with optional detail message.
 */
package com.ibm.amit.adapter.exceptions;

public class WrongAdapterTypeException extends Exception {

    public WrongAdapterTypeException() {
        super();
    }

    public WrongAdapterTypeException(String msg) {
        super(msg);
    }
}
