/*
 * Checked exception whose wrapping constructor keeps only the message of the given exception, not
 * the exception itself as a cause.
 */
package com.ibm.amit.templateManager;

public class TemplateInstanceException extends Exception {
    public TemplateInstanceException(String msg) {
        super(msg);
    }
    
    public TemplateInstanceException(Exception ex) {
        super(ex.getMessage());
    }
}
