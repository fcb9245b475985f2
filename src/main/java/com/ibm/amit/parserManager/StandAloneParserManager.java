package com.ibm.amit.parserManager;

import com.ibm.amit.errorHandler.IAmitLogger;
import com.ibm.amit.errorHandler.IErrorHandler;
import com.ibm.amit.exceptions.ParseException;
import com.ibm.amit.exceptions.ProcessingException;
import com.ibm.amit.parser.AmtParseException;
import com.ibm.amit.parser.Parser;
import com.ibm.eep.Eep;

import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Document;

public class StandAloneParserManager extends ParserManager implements IStandAloneParserManager{

	public StandAloneParserManager(IAmitLogger programLogger, IErrorHandler errorHandler, Eep eep) {
		super (programLogger,errorHandler,eep);
	}
	/**
	 * Parses a new definitions file, removing all the definitions stored in the previous reply,
	 * that were not modified. 
	 * 
	 *  @param defSet definitions file to parse
	 *  @param previousReply that holds the parsing data of the currently active definitions
	 *  
	 *  @return New parsing reply which reflects the new defintions, minuse the definitions for
	 *  which the xml nodes are identical to these in the same definitions in the previous parsing reply.   
	 */
	@Override
	public IParserManagerReply  parseDefSetRemoveDefs(InputStream defSet, IParserManagerReply previousReply) throws ProcessingException{
		
		ParserManager.ReplyImpl newReply = new ParserManager.ReplyImpl();
		
		Document document = null;
		try {			
			 document = Parser.toDomTree(defSet);				 		
		}catch(AmtParseException ex){			
			throw new ParseException(ex.getErrors());
		}
		newReply.document = document;
		
		previousReply = new ParserManager.ReplyImpl(previousReply);		
		
		parseDefSet( (ParserManager.ReplyImpl) previousReply,newReply,false,true);
		
		try {
			defSet.close();
		} catch (IOException e1) {
			errorHandler.handleException(e1,4,this, "parseDefSet","Could not close definitions file input stream.","RuntimeException");
		}

		return newReply;
		
	}
	

}
