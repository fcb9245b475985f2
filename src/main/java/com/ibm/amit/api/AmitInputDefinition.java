package com.ibm.amit.api;

import java.io.Serializable;

/**
 * This interface represents the Definition of the Input for AMIT application. It is used to contain
 * the data, and the required parsing mode parameter which is used by the AMIT engine.
 */
public interface AmitInputDefinition extends Serializable {
    /**
     * Values that getParsingMode is expected to return; no other parsing mode is defined in this
     * interface.
     */
    int FULL_PARSING_MODE = 1;
    int INCREMENTAL_PARSING_MODE = 2;

    /**
     * Return the stream of bytes that represent the Input data of the AMIT engine.
     */
    byte[] getData();

    /**
     * Return the parsing mode requested for the input.
     * The parsing mode can be: FULL_PARSING_MODE or INCREMENTAL_PARSING_MODE
     */
    int getParsingMode();


}
