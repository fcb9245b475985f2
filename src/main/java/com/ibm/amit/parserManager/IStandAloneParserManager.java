/*
 * Adds a definitions-set parse against a previous reply, which StandAloneParserManager runs with
 * definition removal on.
 */
package com.ibm.amit.parserManager;

import com.ibm.amit.exceptions.ProcessingException;

import java.io.InputStream;

public interface IStandAloneParserManager extends IParserManager {
			
    public IParserManagerReply  parseDefSetRemoveDefs(InputStream defSet, IParserManagerReply previousReply) throws ProcessingException;

}
