package com.ibm.amit.parser;

import com.ibm.amit.metadata.Metadata;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import org.apache.xerces.parsers.XMLGrammarPreparser;
import org.apache.xerces.util.XMLGrammarPoolImpl;
import org.apache.xerces.xni.grammars.XMLGrammarDescription;
import org.apache.xerces.xni.parser.XMLInputSource;
import org.apache.xerces.xni.parser.XMLParseException;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public abstract class Parser{
  /**
   * Modification kinds; EventParserReply records event names under NEW_DEF, UPDATE_DEF and
   * REMOVE_DEF, while COPY_DEF matches none of its lists and is not recorded there.
   */
  public static final int COPY_DEF   = 0;
  public static final int NEW_DEF    = 1;
  public static final int UPDATE_DEF = 2;
  public static final int REMOVE_DEF = 3;
  
  /********************************* XERCES FEATURES *********************************/
  protected static final String  NAMESPACES_FEATURE_ID                   = "http://xml.org/sax/features/namespaces";
  protected static final String  SCHEMA_VALIDATION_FEATURE_ID            = "http://apache.org/xml/features/validation/schema";
  protected static final String  SCHEMA_FULL_CHECKING_FEATURE_ID         = "http://apache.org/xml/features/validation/schema-full-checking";
  protected static final String  VALIDATION_FEATURE_ID                   = "http://xml.org/sax/features/validation";
  protected static final String  SCHEMA_NORMALIZED_VALUE_ID              = "http://apache.org/xml/features/validation/schema/normalized-value";
  protected static final String  SCHEMA_ELEMENT_DEFAULT_ID               = "http://apache.org/xml/features/validation/schema/element-default";
  protected static final String  DEFERRED_NODE_EXPANSION_ID              = "http://apache.org/xml/features/dom/defer-node-expansion";
  /**
   * Null until the first preParseSchema call; shared by every parser built here afterwards.
   */
  private static XMLGrammarPoolImpl grammarPool = null;
  private static final String GRAMMAR_POOL   = "http://apache.org/xml/properties/internal/grammar-pool";

  public abstract ParserReply parse(Metadata currentSet, Document newDom, EventParserReply eventParserReply, 
  													Document destNewDom,boolean isSileFS) throws AmtParseException;

  public ParserReply parse(Metadata currentSet, InputStream newSet, EventParserReply eventParserReply, 
  				Document destNewDom) throws AmtParseException {
  	// Validation errors surface here as AmtParseException, so the subclass only sees a document
  	// that passed; the final flag is always false on this path.
  	Document dom = toDomTree(newSet);
  	return parse(currentSet, dom, eventParserReply, destNewDom,false);
  }
  
  public static void preParseSchema(InputStream schema) throws AmtParseException {
  			
		// Created lazily; later calls add their grammars to the same pool.
		if(grammarPool == null)
		  grammarPool = new XMLGrammarPoolImpl();
  		
  		XMLGrammarPreparser preparser = new XMLGrammarPreparser();
  		// No DOMLineParser exists during preparsing, so the handler gets null; it is queried
  		// through hasParseErrors after the preparse.
  		ParserErrorHandler errHandler = new ParserErrorHandler(null);
  		
	  	// register preparsers
	  	preparser.registerPreparser(XMLGrammarDescription.XML_SCHEMA, null);		  	
	  	// Set before preparseGrammar so the resulting grammar is stored in the shared pool.
	  	preparser.setProperty(GRAMMAR_POOL, grammarPool);
		
	  	// Set parser features.
	  	preparser.setFeature(NAMESPACES_FEATURE_ID, true);
	  	preparser.setFeature(VALIDATION_FEATURE_ID, true);
	  	preparser.setFeature(SCHEMA_VALIDATION_FEATURE_ID, true);
	  	preparser.setFeature(SCHEMA_FULL_CHECKING_FEATURE_ID, true);
	  	preparser.setFeature(SCHEMA_ELEMENT_DEFAULT_ID, true);
	  	preparser.setFeature(SCHEMA_NORMALIZED_VALUE_ID, true);
	  	
	  	preparser.setErrorHandler(errHandler);
	  	
	  	// prepare the inputSource
	  	
	  	XMLInputSource inputSource = new XMLInputSource(null, null, null, schema, "UTF-8");	  		  	   
	  	
	  	try
	  	{		  		
	  		preparser.preparseGrammar(XMLGrammarDescription.XML_SCHEMA, inputSource);		  		
	  	}
	  	catch(IOException ioEx)
	  	{	  		
	  		// I/O failures become one ParserError with empty definition, name and line fields.
	  		throw new AmtParseException(new ParserError("", "", "", ioEx.getMessage()));
	  	}
	  	catch(XMLParseException xmlEx)
	  	{
	  		// this is handled outside this try catch block
	  	}	  		  	   
	  	
	  	// All problems the handler recorded during preparsing are thrown together in one
	  	// exception.
	  	if(errHandler.hasParseErrors()) {
			throw new AmtParseException(errHandler.getParseErrors());
	  	}
  }
  
  /**
   * Synchronized on the Parser class, so this and the other two DOM builders never run
   * concurrently; the stream is decoded as UTF-8 by the reader, which takes precedence over any
   * encoding named in the XML declaration.
   */
  public synchronized static Document toDomTree(InputStream newSet) throws AmtParseException { 
    DOMLineParser parser = new DOMLineParser();
  	ParserErrorHandler errHandler = new ParserErrorHandler(parser);
  	
  	try {
    	parser.setFeature(NAMESPACES_FEATURE_ID,true);
    	parser.setFeature(SCHEMA_VALIDATION_FEATURE_ID,true);
    	parser.setFeature(SCHEMA_FULL_CHECKING_FEATURE_ID, true);
    	parser.setFeature(SCHEMA_ELEMENT_DEFAULT_ID, true);
		parser.setFeature(SCHEMA_NORMALIZED_VALUE_ID, true);
		parser.setFeature(VALIDATION_FEATURE_ID, true);
		// Disabling deferred expansion makes the parser build every node during parse instead of
		// on first access.
		parser.setFeature(DEFERRED_NODE_EXPANSION_ID, false);
		// External general and parameter entities are not included, so entity references do not
		// pull in outside resources.
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// The pool is attached only if preParseSchema has already run.
		if(grammarPool != null)
		  parser.setProperty(GRAMMAR_POOL, grammarPool);
  	} catch (SAXException se) {
  		// Raised when the parser does not recognize or support one of the features or the
  		// property.
  		throw new AmtParseException(new ParserError("","","",se.getMessage()));
	}
  	parser.setErrorHandler(errHandler);
  	
    InputSource in;
    try {
    	in = new InputSource(new InputStreamReader(newSet,"UTF-8"));
    	parser.parse(in);
    } catch (UnsupportedEncodingException e) {
  		throw new AmtParseException(new ParserError("","","",e.getMessage()));    	
    } catch (SAXException e) {
		throw new AmtParseException(new ParserError("","","",e.getMessage()));
	} catch (IOException e) {
		throw new AmtParseException(new ParserError("","","",e.getMessage()));
	}
    // Checked before the handler's errors, so this failure is reported even when validation errors
    // were also recorded.
    if (!parser.linePropertyAvailable()) {
      throw new AmtParseException(new ParserError("","","","Unable to access property 'current-element-node'."));
    }
  	if(errHandler.hasParseErrors()) {
  		throw new AmtParseException(errHandler.getParseErrors());  		
  	}
    return parser.getDocument();
  }

/**
 * Same configuration as the stream variant, but reads characters through a StringReader, so no
 * decoding step or UnsupportedEncodingException applies.
 */
public synchronized  static Document toDomTree(String newSet) throws
		AmtParseException {
	DOMLineParser parser = new DOMLineParser();

	ParserErrorHandler errHandler = new ParserErrorHandler(parser);
  	
  	try {
    	parser.setFeature(NAMESPACES_FEATURE_ID,true);
    	parser.setFeature(SCHEMA_VALIDATION_FEATURE_ID,true);
    	parser.setFeature(SCHEMA_FULL_CHECKING_FEATURE_ID, true);
    	parser.setFeature(SCHEMA_ELEMENT_DEFAULT_ID, true);
		parser.setFeature(SCHEMA_NORMALIZED_VALUE_ID, true);
		parser.setFeature(VALIDATION_FEATURE_ID, true);
		parser.setFeature(DEFERRED_NODE_EXPANSION_ID, false);
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		if(grammarPool != null)
		  parser.setProperty(GRAMMAR_POOL, grammarPool);
  	} catch (SAXException se) {
  		throw new AmtParseException(new ParserError("","","",se.getMessage()));
	}
  	parser.setErrorHandler(errHandler);

	StringReader stringReader = new StringReader(newSet);
	InputSource in = new InputSource(stringReader);
    try {
    	parser.parse(in);
    } catch (SAXException e) {
		throw new AmtParseException(new ParserError("","","",e.getMessage()));
	} catch (IOException e) {
		throw new AmtParseException(new ParserError("","","",e.getMessage()));
	}
    if (!parser.linePropertyAvailable()) {
      throw new AmtParseException(new ParserError("","","","Unable to access property 'current-element-node'."));
    }
  	if(errHandler.hasParseErrors()) {
  		throw new AmtParseException(errHandler.getParseErrors());  		
  	}
    return parser.getDocument();
  }
  
  /**
   * Sets none of the namespace or validation features, leaving them at the parser's defaults, yet
   * still attaches the grammar pool and reports handler errors the same way.
   */
  public synchronized static Document toDomTreeUnvalidated(InputStream newSet) throws AmtParseException {
  	DOMLineParser parser = new DOMLineParser();
  	ParserErrorHandler errHandler = new ParserErrorHandler(parser);
  	
  	try {
		parser.setFeature(DEFERRED_NODE_EXPANSION_ID, false);
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		if(grammarPool != null)
		  parser.setProperty(GRAMMAR_POOL, grammarPool);
  	} catch (SAXException se) {
  		throw new AmtParseException(new ParserError("","","",se.getMessage()));
	}
  	parser.setErrorHandler(errHandler);
  	
    InputSource in;
    try {
    	  in = new InputSource(new InputStreamReader(newSet,"UTF-8"));
    	  parser.parse(in);
    } catch (UnsupportedEncodingException e) {
		  throw new AmtParseException(new ParserError("","","",e.getMessage()));    	
    } catch (SAXException e) {
  	    throw new AmtParseException(new ParserError("","","",e.getMessage()));
	  } catch (IOException e) {
		  throw new AmtParseException(new ParserError("","","",e.getMessage()));
	  }
	if (!parser.linePropertyAvailable()) {
	  throw new AmtParseException(new ParserError("","","","Unable to access property 'current-element-node'."));
	}
  	if(errHandler.hasParseErrors()) {
  		throw new AmtParseException(errHandler.getParseErrors());  		
  	}
  	
    return parser.getDocument();
  }

}
