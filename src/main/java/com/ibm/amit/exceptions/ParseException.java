/*
 * Irrecoverable error with the fixed message "Parsing error" that keeps the caller's collection
 * reference and returns it from getErrors.
 */
package com.ibm.amit.exceptions;

import java.util.Collection;

public class ParseException extends IrrecoverableProcessingException {

	private Collection errors;
	
	public ParseException(Collection errors) {
		super("Parsing error");
		this.errors = errors;
	}
	
	public Collection getErrors() { return this.errors; }
}
