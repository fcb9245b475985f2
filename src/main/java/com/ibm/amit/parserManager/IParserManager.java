/*
 * Declares the parsing contract: a definitions stream parsed against an earlier reply, an internal
 * set checked against a schema, and a schema pre-check.
 */
package com.ibm.amit.parserManager;

import com.ibm.amit.exceptions.ProcessingException;

import java.io.InputStream;

public interface IParserManager {
	public IParserManagerReply parseDefSet(InputStream defSet, int parsingMode, IParserManagerReply previousReply) throws ProcessingException;  

	public IParserManagerReply parseInternalSet(InputStream internalSet, InputStream schema) throws ProcessingException;  
	
	public boolean preParseSchema (InputStream schema) throws  ProcessingException;  
}
