/*
 * Turns an XML definitions stream into a ReplyImpl by running a fixed chain of parsers over one
 * DOM tree. The event parser runs first, then the situation manager, template manager and action
 * manager parsers, each fed the earlier replies it needs. The previous reply supplies each
 * parser's last result, so parsing can be incremental. finalizeReply merges the messages and
 * builds dispatcher data only when all stored replies succeeded.
 */
package com.ibm.amit.parserManager;

import com.ibm.amit.errorHandler.IAmitLogger;
import com.ibm.amit.errorHandler.IErrorHandler;
import com.ibm.amit.exceptions.NoSuchElementException;
import com.ibm.amit.exceptions.ParseException;
import com.ibm.amit.exceptions.ProcessingException;
import com.ibm.amit.metadata.EventTypesMetadata;
import com.ibm.amit.metadata.Metadata;
import com.ibm.amit.metadata.actionManager.ActionManagerMetadata;
import com.ibm.amit.metadata.actionManager.IActionManagerMetadata;
import com.ibm.amit.metadata.dispatcher.DispatcherData;
import com.ibm.amit.metadata.situationManager.SitMgrMetaData;
import com.ibm.amit.metadata.templateManager.TemplateMgrMetaData;
import com.ibm.amit.parser.AmtParseException;
import com.ibm.amit.parser.EventParserReply;
import com.ibm.amit.parser.Parser;
import com.ibm.amit.parser.ParserReply;
import com.ibm.amit.parser.actMgrParser.ActMgrParser;
import com.ibm.amit.parser.eventParser.EventParser;
import com.ibm.amit.parser.sitMgrParser.SitMgrParser;
import com.ibm.amit.parser.templateMgrParser.TemplateMgrParser;
import com.ibm.eep.Eep;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.w3c.dom.Document;

public class ParserManager implements  IParserManager{

	/**
	 * Keyed by Integer tech id; parseDefSet casts each lookup to a concrete parser class, so keys
	 * and classes must stay paired as the constructor sets them.
	 */
	protected HashMap parsers;
	protected EventParser eventParser;
		
	/**
	 * When set, GUI calls do not parse iteratively; see the iterativeParsing choice.
	 */
	protected boolean exportActivated = false;
	protected boolean inUpdate = true;
	
	protected IErrorHandler errorHandler;
	protected IAmitLogger programLogger;
	
	public ParserManager(IAmitLogger programLogger,IErrorHandler errorHandler,Eep eep) {
		
		
		this.parsers = new HashMap();
		
		this.eventParser = new EventParser(eep);
		
		this.programLogger = programLogger;	
		this.errorHandler = errorHandler;
		
		// keys are parser tech ids: 1 situation manager, 4 action manager, 5 template manager
		parsers.put(new Integer(1), new SitMgrParser(eep,programLogger,errorHandler));
		parsers.put(new Integer(4), new ActMgrParser(eep));	
		parsers.put(new Integer(5), new TemplateMgrParser(eep));	
				
	}
	
	/**
	 * Mode 2 wraps previousReply, so it may be any IParserManagerReply; other modes cast it
	 * straight to ReplyImpl and pass its DOM as the previous definitions.
	 */
	public IParserManagerReply  parseDefSet(InputStream defSet, int parsingMode, IParserManagerReply previousReply) throws ProcessingException{

		ReplyImpl newReply = new ReplyImpl();
		
		Document document = null;
		try {			
			 // A malformed stream throws ParseException here, before the stream is closed.
			 document = Parser.toDomTree(defSet);				 		
		}catch(AmtParseException ex){		
			throw new ParseException(ex.getErrors());
		}
		newReply.document = document;
		// The copy keeps the previous parser replies but has a null document, so the parsers get
		// no previous DOM tree; the map and messages are shared, not copied.
		if (parsingMode == 2){
			 previousReply = new ReplyImpl(previousReply);		
		}
		
		parseDefSet( (ReplyImpl) previousReply,newReply,false,false);
		
		
		try {
			// A close failure goes to the error handler at level 4, and the reply is still
			// returned.
			defSet.close();
		} catch (IOException e1) {
			errorHandler.handleException(e1,4,this, "parseDefSet","Could not close definitions file input stream.","RuntimeException");
		}
		return newReply;
		
	}
	
	/**
	 * The empty ReplyImpl used as the previous reply has an empty replies map, so each lookup of a
	 * previous parser reply gets null and the set is parsed from scratch.
	 */
	public IParserManagerReply parseInternalSet(InputStream internalSet, InputStream schema) throws ProcessingException{

		try {
			Parser.preParseSchema(schema);
		}
		catch(AmtParseException ex){
			throw new ParseException(ex.getErrors());
		}
		
		ReplyImpl reply = (ReplyImpl)this.parseDefSet(internalSet,2,new ReplyImpl());
		
		reply.document = null;
		
		// A failed parse is only logged; the reply is still returned and inUpdate is still
		// cleared.
		if(!((IParserManagerReply)reply).getSuccess()){
			log(2 , this, "handleMsg", "Init Parsing Failed");
		}
	
		setInUpdate(false);

		return reply;
		
		
	}
	
	/**
	 * Returns true or throws ParseException; it never returns false.
	 */
	public boolean preParseSchema (InputStream schema) throws  ProcessingException{
		
		try {
			Parser.preParseSchema(schema);
			return true; // no exception means that the schema is valid
		}
		catch(AmtParseException ex){
			throw new ParseException(ex.getErrors());
		}
	}

	/**
	 * forGUI only affects iterativeParsing; removeDefs is handed to each of the four parsers.
	 */
	protected void parseDefSet( ReplyImpl previousReply,ReplyImpl newReply, boolean forGUI, boolean removeDefs) {

		
		Map newRepliesMap = newReply.getParserReplies();
		Map prevRepliesMap = previousReply.getParserReplies();
		
		
		// Only the situation manager parser receives this flag.
		boolean iterativeParsing = false;
		if(forGUI &&(!exportActivated)){
			iterativeParsing = true;
		}

		
		try{ 
			
			IncrementalParsingData incrementalParsingData = new IncrementalParsingData();
			newReply.incrementalParsingData = incrementalParsingData; // Hold the data recorded in the incremental parsing
			
			// Events Parsing
			EventParserReply prevEventParserReply = null;
			// Previous replies are looked up by tech id: 0 events, 1 situation manager, 5 template
			// manager, 4 action manager; a missing entry gives null.
			if(prevRepliesMap != null){
				prevEventParserReply = (EventParserReply)prevRepliesMap.get(new Integer(0));
			}
			EventParserReply newEventParserReply = eventParser.parse(prevEventParserReply, newReply.getDefinitionDocument(), previousReply.getDefinitionDocument(),removeDefs);
			// Stored under the event parser's own tech id, while the lookups here and in
			// buildDispatcherData use 0, so the two must agree.
			newRepliesMap.put(new Integer(newEventParserReply.getTechID()),newEventParserReply);
			incrementalParsingData.setEventsIncrementalData(eventParser.getIncrementalData());

			// Situation Managers Parsing
			SitMgrParser sitMgrParser = (SitMgrParser) parsers.get(new Integer(1));
			
			ParserReply prevSitMgrParserReply = null;
			if(prevRepliesMap != null){
				prevSitMgrParserReply = (ParserReply) prevRepliesMap.get(new Integer(1));
			}
			
			// This first situation manager reply is not stored yet, because the template step may
			// replace it.
			ParserReply sitMgrParserReply = sitMgrParser.parse(prevSitMgrParserReply, newReply.getDefinitionDocument(),newEventParserReply,iterativeParsing,previousReply.getDefinitionDocument(),removeDefs);

			incrementalParsingData.setSitMgrIncrementalData(sitMgrParser.getIncrementalData());

			
			// Template Managers Parsing
			ParserReply templateMgrReply = null; 
				TemplateMgrParser templateMgrParser = (TemplateMgrParser) parsers.get(new Integer(5));
				
				ParserReply prevTemplateMgrParserReply = null;
				if(prevRepliesMap != null){
					prevTemplateMgrParserReply = (ParserReply) prevRepliesMap.get(new Integer(5));
				}				
				templateMgrReply = templateMgrParser.parse(prevTemplateMgrParserReply,
										newReply.getDefinitionDocument(),
										sitMgrParserReply,
										previousReply.getDefinitionDocument(),
										removeDefs
										);
				
				newRepliesMap.put(new Integer(5),templateMgrReply);
				incrementalParsingData.setTemplateMgrParserIncData(templateMgrParser.getIncrementalData());
				
				TemplateMgrMetaData templateMgrMetaData = (TemplateMgrMetaData) templateMgrReply.getMetaData();
				// Instance changes from the template manager make the situation manager parse
				// again with the template metadata; its reply and incremental data replace the
				// first run's.
				if((templateMgrMetaData != null) && templateMgrMetaData.hasInstancesModification()){
					
					sitMgrParserReply = sitMgrParser.parse(prevSitMgrParserReply, newReply.getDefinitionDocument(),newEventParserReply,templateMgrMetaData,iterativeParsing,previousReply.getDefinitionDocument(),removeDefs);
					incrementalParsingData.setSitMgrIncrementalData(sitMgrParser.getIncrementalData());
				}
	
				// put back the result of situation manager parser with new meta-data, 
				// replacing the previous meta-data
				newRepliesMap.put(new Integer(1),sitMgrParserReply);
			
			// Action Managers Parsing
			ActMgrParser actMgrParser = (ActMgrParser) parsers.get(new Integer(4));
			
			ParserReply prevActMgrParserReply = null;
			if(prevRepliesMap != null){
				prevActMgrParserReply = (ParserReply) prevRepliesMap.get(new Integer(4));
			}
			
			// The action manager parser takes metadata rather than a reply; this stays null when
			// there was no previous action manager reply.
			ActionManagerMetadata prevActMgrMetaData = null;
			if(prevActMgrParserReply != null){
				prevActMgrMetaData = (ActionManagerMetadata) prevActMgrParserReply.getMetaData();
			}
			
			ParserReply actMgrParserReply = actMgrParser.parse(prevActMgrMetaData, 
					newReply.getDefinitionDocument(),
					newEventParserReply ,
					templateMgrMetaData,
					previousReply.getDefinitionDocument(),
					removeDefs);
			
				newRepliesMap.put(new Integer(4),actMgrParserReply);
			
				incrementalParsingData.setActMgrIbcrementalData(actMgrParser.getIncrementalData());
						
		}catch(Exception e){
			e.printStackTrace();
			log(4,this,"parseDefSet",e.getMessage(),e,"OfflineException");
			newReply.success = false;
			return;
		}

		finalizeReply(newReply,forGUI);
	}

	/**
	 * Errors are copied only from failed replies, warnings from all, in HashMap order. Example:
	 * events succeed with two warnings and the action manager fails with one error: success is
	 * false, there are three messages, and no dispatcher data is built. forGUI is not read.
	 */
	protected ReplyImpl finalizeReply(ReplyImpl newReply,boolean forGUI) {

		
		boolean success = true;
		
		//Build parser manager reply from other parsers' replies
		Map parserReplies = newReply.getParserReplies();
		Collection parsingMsg = newReply.getParsingMessages();
		Iterator iter = parserReplies.values().iterator();		
		while(iter.hasNext()){
			ParserReply reply = (ParserReply) iter.next();	
			
			if(! reply.isSuccess()){
				success = false;
				
				if(reply.hasErrors()){
					parsingMsg.addAll(reply.getErrors());		
				}
			} 
			
			if(reply.hasWarnings()) {
				parsingMsg.addAll(reply.getWarnings());				
			}													
			
		}		
		
		newReply.success = success;
		
		if (success) {
			newReply.dispatcherData = buildDispatcherData(newReply);
		}
		
		return newReply;
	}
	
	/**
	 * @param newReply The reply to take the meta data from
	 * @return The dispatcher data built from the parser replies
	 */	
	protected DispatcherData buildDispatcherData(IParserManagerReply newReply){
		
		// Starts from the event types of the reply under key 0. It then walks each stored reply
		// except the template manager's (5), adding its optimization data, the event reply's
		// included. For the action manager's reply (4) it also marks the events that have actions.
		DispatcherData dispData = new DispatcherData();
		
		Map parserRepliesMap = newReply.getParserReplies();
		ParserReply eventParserReply = (ParserReply)parserRepliesMap.get(new Integer(0));
		EventTypesMetadata eventTypesMetadata = (EventTypesMetadata) eventParserReply.getMetaData();
		HashMap eventTypes = eventTypesMetadata.getEventTypes();
		dispData.addEventsData(eventTypes);
				
		Iterator iter = parserRepliesMap.keySet().iterator(); 
		while(iter.hasNext()){
			
			// get the current parser reply
			Integer techID = (Integer) iter.next();
			
			if(techID.equals(new Integer(5))){
				continue;
			}
			
			Metadata currMetadata = ((ParserReply)parserRepliesMap.get(techID)).getMetaData();
			
			if(techID.equals(new Integer(4))){
				updateDispData((IActionManagerMetadata) currMetadata,dispData);
			}
			
			// Missing optimization data is logged at level 4, and the remaining replies are still
			// processed.
			try {
				dispData.addOptimizationData(currMetadata.getOptimizationData());
			} catch (NoSuchElementException e) {
				e.printStackTrace();
				log(4,this,"bulidDispatcherMessage","Exception while retrieving optimization data",e,"RuntimeException");
			}
		}	
			
		return dispData;
	}
	
		/**
		 * Flags in the dispatcher data each event description listed by the action mapping; the
		 * elements are cast to String.
		 */
		private void updateDispData(IActionManagerMetadata metadata, DispatcherData dispData){
		Iterator actionIter = metadata.getActionMapping().getEvents();
		
		while(actionIter.hasNext()){
			String eventDesc = (String) actionIter.next();
			dispData.setHasAction(eventDesc);
		}
	}	

	protected void setInUpdate(boolean b) {
		this.inUpdate = b;
		
	}
	
	/**
	 * With both a logger and an error handler the message goes only to the handler, and with only
	 * a logger it goes to the logger. With no logger nothing is recorded, even if a handler is
	 * set.
	 */
	protected void log(int level, Object instance, String method, String msg, Throwable throwable, String exType){
		if(this.programLogger != null && this.errorHandler!=null)
			this.errorHandler.handleException(throwable,level,instance,method,msg,exType);
		else 
			if(this.programLogger != null) this.programLogger.log(level,instance,method,msg,throwable);
	}
	
	protected void log(int level, Object instance, String method, String msg){
		if(this.programLogger != null)
			this.programLogger.log(level,instance,method,msg);
	}
	
	
	/**
	 * Mutable result holder whose fields ParserManager and StandAloneParserManager write directly.
	 */
	public static class ReplyImpl implements IParserManagerReply,Serializable {
		public ReplyImpl() {
			success = false;
			parserReplies = new HashMap();
			parsingMessages = new LinkedList();
		}

		/**
		 * Shares the given reply's replies map and messages collection by reference and leaves the
		 * document null.
		 */
		public ReplyImpl(IParserManagerReply r) {
			success = r.getSuccess();
			dispatcherData = r.getDispatcherData();
			parserReplies = r.getParserReplies();
			parsingMessages = r.getParsingMessages();
			document = null;
			incrementalParsingData = r.getIncrementalParsingData();
		}
		
		/**
		 * Package-private; stays false until finalizeReply finds each stored reply successful.
		 */
		boolean success;
		public DispatcherData dispatcherData;
		public Map parserReplies;
		public  Document document;
		public Collection parsingMessages;
		
		static public final long serialVersionUID = 0;
		
		/**
		 * Transient, so it is null after deserialization.
		 */
		public transient IncrementalParsingData incrementalParsingData;
		
		
	    public boolean getSuccess(){return success;}
	    public DispatcherData getDispatcherData(){return dispatcherData;}
		
	    
		/**
		 * Null when the reply failed or has no entry under key 1; getActionManagerMetadata follows
		 * the same rule with key 4.
		 */
		public SitMgrMetaData getSitMgrMetadata() {
			ParserReply sitMgrParserReply = (ParserReply) (success ? parserReplies.get(new Integer(1)) : null);
	    	return (sitMgrParserReply !=null ? (SitMgrMetaData) sitMgrParserReply.getMetaData() : null);
		}
	
	
		public IActionManagerMetadata getActionManagerMetadata(){
			
			ParserReply actMgrParserReply = success ? (ParserReply)parserReplies.get(new Integer(4)) : null;
			return actMgrParserReply !=null ? (IActionManagerMetadata) actMgrParserReply.getMetaData() : null;
		
		}
		
		public Collection getParsingMessages() {
			return parsingMessages;
		}
		
				
		
		public Map getParserReplies() {
			return parserReplies;
		}
		
		public Document getDefinitionDocument() {
			return document;
		}
		/**
		 * @return the incrementalParsingData
		 */
		public IncrementalParsingData getIncrementalParsingData() {
			return incrementalParsingData;
		}

	
	}

}
