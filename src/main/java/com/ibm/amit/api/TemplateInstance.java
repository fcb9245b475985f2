package com.ibm.amit.api;

import java.io.Serializable;

/**
 * The TemplateInstance is an interface for a AmitComplexInputInstance instance
 * and its subclasses
 */

public interface TemplateInstance extends AmitInputInstance, Serializable {
    /*
    * The serialVersionUID for Java Serialization
     */
    static final long serialVersionUID = 0L;


    /**
        * Return event instance name
     * For simple inputs the name is fake.
        */
 public String getInstanceName();
}
