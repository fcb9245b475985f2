package com.ibm.amit.situationManager.runtimeData.jdbc.exceptions;

import com.ibm.amit.exceptions.RecoverableProcessingException;

/**
 * RuntimeDataDBAccessException domain generic Exception.
 * It is used to signal DB failures when accessing situation runtime data.
 */
public class RuntimeDataDBAccessException extends RecoverableProcessingException {

    public RuntimeDataDBAccessException() {
        super();
    }

    public RuntimeDataDBAccessException(String message) {
        super(message);
    }

    /**
     * Being a RecoverableProcessingException, it is caught by handlers of that type; pass the
     * driver exception as the cause to keep it.
     */
    public RuntimeDataDBAccessException(String message, Throwable cause) {
        super(message, cause);
    }

    public RuntimeDataDBAccessException(Throwable cause) {
        super(cause);
    }
}
