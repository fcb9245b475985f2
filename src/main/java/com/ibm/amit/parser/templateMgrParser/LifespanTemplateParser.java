/*
 * Builds a LifespanTemplate either from an XML DOM node (parse) or from an existing
 * LifespanTemplate being copied (parseCopiedLifespanTemplate). Each key, initiator and terminator
 * is checked against the situation-manager metadata and the template rule set, and validation
 * failures are recorded with addParserError while parsing carries on. Both entry points first set
 * the shared fields templateName, lifespanTemplateNodeLineNum, definitionType and
 * lifespanTemplate, which every helper then reads, so helpers are only meaningful after an entry
 * point has set them. Each non-parameterized key and event name is recorded as a dependency in
 * newDependencies. Both paths finish by checking that the initiator and terminator events carry
 * every key, and then registering the finished template in the rule set.
 */
package com.ibm.amit.parser.templateMgrParser;

import com.ibm.amit.exceptions.ElementExistException;
import com.ibm.amit.exceptions.InvalidDataException;
import com.ibm.amit.exceptions.NoSuchElementException;
import com.ibm.amit.metadata.situationManager.IEvent;
import com.ibm.amit.metadata.situationManager.MetaDataUtil;
import com.ibm.amit.metadata.situationManager.SitMgrMetaData;
import com.ibm.amit.metadata.templateManager.InitiatorTemplate;
import com.ibm.amit.metadata.templateManager.LifespanTemplate;
import com.ibm.amit.metadata.templateManager.TemplateMgrDependencies;
import com.ibm.amit.metadata.templateManager.TemplateMgrMetaData;
import com.ibm.amit.metadata.templateManager.TemplateRuleSet;
import com.ibm.amit.metadata.templateManager.TerminatorTemplate;
import com.ibm.amit.metadata.templateManager.TimedInitiatorTemplate;
import com.ibm.amit.parser.BaseParser;
import com.ibm.amit.parser.ParserConstants;
import com.ibm.amit.utils.AmitUtils;
import com.ibm.eep.Eep;

import java.text.ParseException;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.xerces.dom.NodeImpl;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LifespanTemplateParser extends TemplateBaseParser implements ParserConstants {
		
	/**
	 * Name of the template being built. It is set at the start of each entry point and used in
	 * every error message and dependency record.
	 */
	private String templateName;
	/**
	 * Value of the "Line" user data on the lifespan element, or an empty string for copied
	 * templates. getAndSpellAttribute and the key check report errors against this line, not the
	 * line of the sub-element.
	 */
	private String lifespanTemplateNodeLineNum;
	/**
	 * Template under construction. Each entry point replaces it with a new instance, so one parser
	 * instance builds one template at a time.
	 */
	private LifespanTemplate lifespanTemplate;
	/**
	 * Set to "TemplateLifespan" by each entry point rather than by the constructor, so it is null
	 * until parse or parseCopiedLifespanTemplate has run.
	 */
	private String definitionType;
	/**
	 * Dependency registry taken from the new metadata once, in the constructor. It records which
	 * keys and events each lifespan template relies on.
	 */
	private TemplateMgrDependencies newDependencies;
	
	public LifespanTemplateParser(Eep eepObj, SitMgrMetaData sitMgrMetaDataObj,
					TemplateMgrMetaData oldMetaDataObj, TemplateMgrMetaData newMetaDataObj, 
					LinkedList parserErrors, LinkedList parserWarnings, TemplateRuleSet templateRuleSet) {
		super(eepObj,sitMgrMetaDataObj, oldMetaDataObj, newMetaDataObj, parserErrors, parserWarnings);
		// Stores the rule set that isParameterized and addLifespanTemplate consult throughout this
		// class.
		setTemplateRuleSet(templateRuleSet);
		newDependencies = newMetaDataObj.getTemplatesDependencies();
	}		
	
	/**
	 * Reads the template name and line, then dispatches each keyBy, initiator and terminator child
	 * in document order. Repeated elements are each processed, so two keyBy children add two keys.
	 * The cross-check of events against keys and the registration in the rule set run only after
	 * every child has been handled.
	 */
	public void parse(Node lifespanTemplateNode){
		definitionType = "TemplateLifespan";
		// The cast requires the DOM to be built by Xerces so that NodeImpl user data is available.
		// Any other Node implementation makes this cast throw.
		lifespanTemplateNodeLineNum = (String)((NodeImpl)lifespanTemplateNode).getUserData("Line");
		templateName = BaseParser.getAttribute(lifespanTemplateNode, "name");
		lifespanTemplate = new LifespanTemplate(templateName);
		
		NodeList lifespanSubNodes = lifespanTemplateNode.getChildNodes();
		int numOfNodes = lifespanSubNodes.getLength();
		Node lifespanSubNode;
		String lifespanSubNodeName;
		// Three independent ifs rather than else-if; each child name matches at most one. Children
		// with any other name, including text and comment nodes, fall through untouched.
		for (int i=0; i<numOfNodes; i++){
			lifespanSubNode = lifespanSubNodes.item(i);
			lifespanSubNodeName = lifespanSubNode.getNodeName();
			if (lifespanSubNodeName.equals("keyBy")) 
				parseKeyBy(lifespanSubNode);
			if (lifespanSubNodeName.equals("initiator")) 
				parseInitiator(lifespanSubNode);			
			if (lifespanSubNodeName.equals("terminator"))
				parseTerminator(lifespanSubNode);
		}
		// Placed after the loop because it needs the complete key, initiator and terminator lists.
		// A keyBy appearing after an initiator in the XML is therefore still checked against that
		// initiator.
		checkEventInitiatorsAndTerminatorsKey();
		try{
			templateRuleSet.addLifespanTemplate(lifespanTemplate);
		}
		catch (ElementExistException eee){
			addParserError(definitionType, templateName, lifespanTemplateNodeLineNum,
							new StringBuffer("Lifespan ").append(templateName)
							.append(" definition does not exist in the new Definition set.").toString());
		}		
	}
	
	/**
	 * The key is added to the template even when the metadata lacks it, so
	 * checkEventInitiatorsAndTerminatorsKey still sees it. Only non-parameterized keys get a
	 * dependency entry.
	 */
	private void parseKeyBy(Node keyByNode){
		String keyName = getAndSpellAttribute(keyByNode, "name");
		String keyByNodeLineNum = (String)((NodeImpl)keyByNode).getUserData("Line");
		//if key is not parameters then check if exists in the new metadata	
		if ((!templateRuleSet.isParameterized(keyName)) && (!sitMgrMetaData.hasKey(keyName))){
			addParserError(definitionType, templateName, keyByNodeLineNum, 
							new StringBuffer("Key ").append(keyName).append(" definition does not exist in the new definition set.").toString()); 
		}	
		lifespanTemplate.addKeyDesc(keyName);
		if (!templateRuleSet.isParameterized(keyName))
			newDependencies.addKeyInfluenceOnLifespanTemplate(keyName, templateName);				
	}
	
	/**
	 * getChildNodes counts every child node, so the empty error fires only for an element with no
	 * children of any kind, such as an element written as self-closing. Whitespace text alone is
	 * enough to avoid it.
	 */
	private void parseInitiator(Node initiatorNode){
		String initiatorNodeLineNum = (String)((NodeImpl)initiatorNode).getUserData("Line");
		NodeList initiatorSubNodes = initiatorNode.getChildNodes();
		int numOfNodes = initiatorSubNodes.getLength();
		if (numOfNodes == 0) {
			addParserError(definitionType, templateName, initiatorNodeLineNum, 
									"Lifespan initiator node is empty.");
			return;
		}
		Node initiatorSubNode;
		String initiatorSubNodeName;
		for (int i=0; i<numOfNodes; i++){
			initiatorSubNode = initiatorSubNodes.item(i);
			initiatorSubNodeName = initiatorSubNode.getNodeName();
			// The startup flag is only ever set to true here. An initiator without a startup child
			// leaves whatever value the template already had.
			if (initiatorSubNodeName.equals("startup"))
				lifespanTemplate.setStartup(true);				
			if (initiatorSubNodeName.equals("eventInitiator")) 
				parseEventInitiator(initiatorSubNode);
			if (initiatorSubNodeName.equals("initiationTime"))
				parseTimedInitiator(initiatorSubNode);
		}
	}
	
	/**
	 * The initiator's name is its alias when one is given, otherwise its event name. Errors for a
	 * reused alias, an unknown event or a bad correlate are all recorded, but the initiator is
	 * still added to the template. Every attribute is read through getAndSpellAttribute first, so
	 * format errors are reported before the semantic checks.
	 */
	private void parseEventInitiator(Node eventInitiatorNode){
		String eventName = getAndSpellAttribute(eventInitiatorNode, "name");
		String aliasName = getAndSpellAttribute(eventInitiatorNode, "as");
		String correlate = getAndSpellAttribute(eventInitiatorNode, "correlate");
		String eepExpressionStr = getAndSpellAttribute(eventInitiatorNode, "where");
		InitiatorTemplate initiator = new InitiatorTemplate();
		String eventInitiatorNodeLineNum = (String)((NodeImpl)eventInitiatorNode).getUserData("Line");
		initiator.setEventName(eventName);		
		initiator.setAlias(aliasName);
		String name;
		if (aliasName == null)
			name = eventName;
		else
			name = aliasName;
		initiator.setName(name);
		// Aliases share one set on the template with terminator aliases. For example, an initiator
		// with as="a" followed by a terminator with as="a" gives an error on the terminator.
		if (aliasName != null){
			if (lifespanTemplate.hasAlias(name))
				addParserError(definitionType, templateName, eventInitiatorNodeLineNum,
						new StringBuffer("EventInitiator ").append(eventName).append(" alias name ").append(aliasName).append(" is already in use.").toString());
			// The alias is added even after a duplicate error, so the set keeps one entry per
			// distinct alias.
			lifespanTemplate.addAlias(aliasName);	
		}
		if ((!templateRuleSet.isParameterized(eventName)) && (!sitMgrMetaData.hasEvent(eventName))){
			addParserError(definitionType, templateName, eventInitiatorNodeLineNum,
							new StringBuffer("EventInitiator ").append(eventName).append(" definition does not exist in the new definition set.").toString());
		}
		if (!templateRuleSet.isParameterized(eventName))
			newDependencies.addEventInfluenceOnLifespanTemplate(eventName, templateName);		
		initiator.setConditionStr(eepExpressionStr);
		initiator.setCorrelate(correlate);
		try{
			// Called only to validate; the returned ID is discarded. Unlike quantifier and
			// termination type in the terminator methods, correlate is checked without an
			// isParameterized test.
			MetaDataUtil.getCorrelateID(correlate);
		}
		catch (InvalidDataException ide){
			addParserError(definitionType, templateName, eventInitiatorNodeLineNum,
							new StringBuffer("EventInitiator ").append(eventName).append(" has illegal correlate format ").append(correlate).append(" .").toString());
		}
		catch (NullPointerException npe){
			addParserError(definitionType, templateName, eventInitiatorNodeLineNum,
							new StringBuffer("Missing correlate attribute for EventInitiator ").append(eventName).append(" .").toString());
		}		
		lifespanTemplate.addIntiator(initiator);
	}
	
	/**
	 * Validates the correlate first and then the time attribute, and adds the timed initiator
	 * whatever errors were recorded. Both values are stored as raw strings; validation only
	 * decides whether errors are reported.
	 */
	private void parseTimedInitiator(Node timedInitiatorNode) {
		String correlate = getAndSpellAttribute(timedInitiatorNode, "correlate");
		TimedInitiatorTemplate initiator = new TimedInitiatorTemplate();
		String timedInitiatorNodeLineNum = (String)((NodeImpl)timedInitiatorNode).getUserData("Line");
		initiator.setCorrelationTypeStr(correlate);
		try{
			MetaDataUtil.getCorrelateID(correlate);
		}
		catch (InvalidDataException ide){
			addParserError(definitionType, templateName, timedInitiatorNodeLineNum,
							new StringBuffer("TimedInitiator has illegal correlate format ").append(correlate).append(" .").toString());
		}
		catch (NullPointerException npe){
			addParserError(definitionType, templateName, timedInitiatorNodeLineNum,
							"Missing correlate attribute for TimedInitiator.");
		}
		String timeStr = getAndSpellAttribute(timedInitiatorNode, "time");
		initiator.setInitTimeStr(timeStr);
		try{
			// Parameterized times skip date parsing. Literal times must match the pattern
			// day/month/four-digit-year, a dash, then 24-hour hours:minutes:seconds, and the
			// parsed value is discarded.
			if ((!templateRuleSet.isParameterized(timeStr)))
				AmitUtils.parseDate(timeStr, "dd/MM/yyyy-HH:mm:ss").getTime();
		}
		catch (ParseException pe){
			addParserError(definitionType, templateName, timedInitiatorNodeLineNum,
					new StringBuffer("The lifespan initiator initiationTime has illegal initiation time format ").append(timeStr).append(" .").toString());
		}
		catch (Exception e){
			addParserError(definitionType, templateName, timedInitiatorNodeLineNum,
							"The lifespan initiator initiationTime has missing initiation time.");
		}	
		lifespanTemplate.addTimedInitiator(initiator);
	}
	
	/**
	 * Same structure as parseInitiator: the empty error needs an element with no child nodes at
	 * all. Unknown children are ignored, and noTerminator children cause no change to the
	 * template.
	 */
	private void parseTerminator(Node terminatorNode){
		String terminatorNodeLineNum = (String)((NodeImpl)terminatorNode).getUserData("Line");
		NodeList terminatorSubNodes = terminatorNode.getChildNodes();
		int numOfNodes = terminatorSubNodes.getLength();
		if (numOfNodes == 0) {
			addParserError(definitionType, templateName, terminatorNodeLineNum, "Lifespan terminator node is empty.");
			return;
		}
		Node terminatorSubNode;
		String terminatorSubNodeName;
		for (int i=0; i<numOfNodes; i++){
			terminatorSubNode = terminatorSubNodes.item(i);
			terminatorSubNodeName = terminatorSubNode.getNodeName();
			if (terminatorSubNodeName.equals("eventTerminator")) 
				parseEventTerminator(terminatorSubNode);
			if (terminatorSubNodeName.equals("expirationInterval"))
				parseExpirationInterval(terminatorSubNode);
			if (terminatorSubNodeName.equals("expirationTime"))
				parseExpirationTime(terminatorSubNode);
			if (terminatorSubNodeName.equals("noTerminator")){
			}
					
		}		
	}
	
	/**
	 * Checks run in this order: event existence, dependency registration, alias uniqueness,
	 * quantifier, then termination type. This order fixes the order of reported errors. The
	 * terminator is added to the template even when some checks fail.
	 */
	private void parseEventTerminator(Node eventTerminatorNode){
		String eventName = getAndSpellAttribute(eventTerminatorNode, "name");
		String aliasName = getAndSpellAttribute(eventTerminatorNode, "as");
		String quantifier = getAndSpellAttribute(eventTerminatorNode, "quantifier");
		String terminationType = getAndSpellAttribute(eventTerminatorNode, "terminationType");
		String eepExpressionStr = getAndSpellAttribute(eventTerminatorNode, "where");
		TerminatorTemplate terminator = new TerminatorTemplate();
		String eventTerminatorNodeLineNum = (String)((NodeImpl)eventTerminatorNode).getUserData("Line");
		// Parameterized event names cannot be looked up, so the existence check and the dependency
		// registration below are both skipped for them.
		if ((!templateRuleSet.isParameterized(eventName)) && (!sitMgrMetaData.hasEvent(eventName)))
			addParserError(definitionType, templateName, eventTerminatorNodeLineNum,
							new StringBuffer("EventTerminator ").append(eventName).append(" definition does not exist in the new definition set.").toString());
		terminator.setEventName(eventName);		
		terminator.setAlias(aliasName);
		if (!templateRuleSet.isParameterized(eventName))
			newDependencies.addEventInfluenceOnLifespanTemplate(eventName, templateName);		
		String name;
		if (aliasName == null)
			name = eventName;
		else
			name = aliasName;
		terminator.setName(name);
		if (aliasName != null){
			if (lifespanTemplate.hasAlias(name)){
				addParserError(definitionType, templateName, eventTerminatorNodeLineNum,
						new StringBuffer("EventTerminator ").append(eventName).append(" alias name ").append(aliasName).append(" is already in use.").toString());
			}
			lifespanTemplate.addAlias(aliasName);	
		}
		terminator.setConditionStr(eepExpressionStr);
		terminator.setQuantifier(quantifier);
		// Quantifier and termination type are validated only when not parameterized. A
		// NullPointerException during either check is reported as a missing attribute.
		try{
			if (!templateRuleSet.isParameterized(quantifier))
				MetaDataUtil.getQuantifierID(quantifier);
		}
		catch (InvalidDataException ide){
			addParserError(definitionType, templateName, eventTerminatorNodeLineNum,
					new StringBuffer("EventTerminator ").append(eventName).append(" has illegal quantifier ").append(quantifier).append(" .").toString());
		}
		catch (NullPointerException npe){
			addParserError(definitionType, templateName, eventTerminatorNodeLineNum,
							new StringBuffer("Missing quantifier attribute for EventTerminator ").append(eventName).append(" .").toString());
		}	
		terminator.setTerminationType(terminationType);	
		try{
			if (!templateRuleSet.isParameterized(terminationType))
				MetaDataUtil.getTerminatorTypeID(terminationType);
		}
		catch (InvalidDataException ide){
			addParserError(definitionType, templateName, eventTerminatorNodeLineNum,
							new StringBuffer("EventTerminator  ").append(eventName).append(" has illegal termination type ").append(terminationType).append(" .").toString());
		}
		catch (NullPointerException npe){
			addParserError(definitionType, templateName, eventTerminatorNodeLineNum,
							new StringBuffer("Missing terminationType attribute for EventTerminator ").append(eventName).append(" .").toString());
		}
		lifespanTemplate.addTerminator(terminator);
	}
	
	/**
	 * The interval string must parse as a Java long. For example, "5000" passes, while "5s" raises
	 * NumberFormatException and is reported as illegal. Any other exception during the check is
	 * reported as undefined.
	 */
	private void parseExpirationInterval(Node expirationIntervalNode){
		String terminationType = getAndSpellAttribute(expirationIntervalNode, "terminationType");
		String timeIntervalStr = getAndSpellAttribute(expirationIntervalNode, "timeInterval");
		String expIntervalNodeLineNum = (String)((NodeImpl)expirationIntervalNode).getUserData("Line");
		// Stored before validation, so an invalid value is still kept on the template, which makes
		// the template carry exactly what the XML said.
		lifespanTemplate.setExpirationInterval(timeIntervalStr);
		try{
			if (!templateRuleSet.isParameterized(timeIntervalStr))
				new Long(timeIntervalStr).longValue();
		}
		catch (NumberFormatException nfe){
			addParserError(definitionType, templateName, expIntervalNodeLineNum,
							new StringBuffer("The lifespan terminator expirationInterval has illegal expiration time interval ").append(timeIntervalStr).append(" .").toString());
		}
		catch (Exception e){
			addParserError(definitionType, templateName, expIntervalNodeLineNum,
					new StringBuffer("The lifespan terminator expirationInterval has undefined expiration time interval ").append(timeIntervalStr).append(" .").toString());
		}
		// The termination type is stored unconditionally, then validated through
		// getTerminatorTypeID only when it is not parameterized.
		lifespanTemplate.setExpirationIntervalType(terminationType);
		try{
			if (!templateRuleSet.isParameterized(terminationType))
				MetaDataUtil.getTerminatorTypeID(terminationType);
		}
		catch (InvalidDataException ide){
			addParserError(definitionType, templateName, expIntervalNodeLineNum,
							new StringBuffer("The lifespan terminator expirationInterval has illegal termination type ").append(terminationType).append(" .").toString());
		}
		catch (Exception e){
			addParserError(definitionType, templateName, expIntervalNodeLineNum,
					new StringBuffer("The lifespan terminator expirationInterval has unknown termination type ").append(terminationType).append(" .").toString());
		}
	}
	
	/**
	 * Same pattern as parseExpirationInterval, but the time is checked as a date in the same
	 * format as initiation times. Both values are stored on the template before they are
	 * validated.
	 */
	private void parseExpirationTime(Node expirationTimeNode){
		String timeStr = getAndSpellAttribute(expirationTimeNode, "time");
		String terminationType = getAndSpellAttribute(expirationTimeNode, "terminationType");
		String expTimeNodeLineNum = (String)((NodeImpl)expirationTimeNode).getUserData("Line");
		lifespanTemplate.setExpirationTime(timeStr);
		try{
			if (!templateRuleSet.isParameterized(timeStr))
				AmitUtils.parseDate(timeStr, "dd/MM/yyyy-HH:mm:ss").getTime();
		}
		catch (ParseException pe){
			addParserError(definitionType, templateName, expTimeNodeLineNum,
							new StringBuffer("The lifespan terminator expirationTime has illegal expiration time format ").append(timeStr).append(" .").toString());
		}
		catch (Exception e){
			addParserError(definitionType, templateName, expTimeNodeLineNum,
					new StringBuffer("The lifespan terminator expirationTime has missing expiration time format ").append(timeStr).append(" .").toString());
		}
		lifespanTemplate.setExpirationTimeType(terminationType);
		try{
			if (!templateRuleSet.isParameterized(terminationType))
				MetaDataUtil.getTerminatorTypeID(terminationType);
		}
		catch (InvalidDataException ide){
			addParserError(definitionType, templateName, expTimeNodeLineNum,
							new StringBuffer("The lifespan terminator expirationTime has illegal termination type format ").append(terminationType).append(" .").toString());
		}
		catch (Exception e){
			addParserError(definitionType, templateName, expTimeNodeLineNum,
							new StringBuffer("The lifespan terminator expirationTime has undefined termination type format ").append(terminationType).append(" .").toString());
		}
	}
	
	/**
	 * check if the events which are the initiators and terminators are defined with the key
	 *
	 */
	private void checkEventInitiatorsAndTerminatorsKey() {
		// For each non-parameterized key, every event initiator and event terminator whose event
		// is named, non-parameterized and present in the metadata must declare that key. One error
		// is recorded per key and event pair; for example, two keys and one initiator lacking both
		// give two errors. Timed initiators are not visited.
		Iterator keyIt = lifespanTemplate.getKeyNameIterator();
		// go over all keys
		while (keyIt.hasNext()){
  			String keyName = (String) keyIt.next();
  			// Parameterized keys cannot be matched against an event's key list, so they are
  			// skipped for all events.
  			if (templateRuleSet.isParameterized(keyName))
  				continue;
  			// get all the event initiators
			Iterator initiatorIt = lifespanTemplate.getInitiatorIterator();
		    while (initiatorIt.hasNext()){
		    	InitiatorTemplate initiator = (InitiatorTemplate) initiatorIt.next();
		    	// get the event name
		    	String eventName = initiator.getEventName();
		    	// is the event definition parameterized?
		    	if (eventName == null || templateRuleSet.isParameterized(eventName))
		    		continue;
		    	IEvent event;
		    	try {
		    		event = sitMgrMetaData.getEvent(eventName);
		    	}
		    	catch (NoSuchElementException e) {
		    		continue;
		    	}
		    	if (!event.hasKey(keyName)){
					addParserError(definitionType, templateName, lifespanTemplateNodeLineNum,
						new StringBuffer("The lifespanTemplate initiator event ").append(event.getDesc()).append(" does not participate in the key ").append(keyName).toString());
		    	}
		    }
			// get all the event terminators
			Iterator terminatorIt = lifespanTemplate.getTerminatorIterator();
		    while (terminatorIt.hasNext()){
		    	TerminatorTemplate terminator = (TerminatorTemplate) terminatorIt.next();
		    	// get the event name
		    	String eventName = terminator.getEventName();
		    	// is the event definition parameterized?
		    	if (eventName == null || templateRuleSet.isParameterized(eventName))
		    		continue;
		    	IEvent event;
		    	try {
		    		event = sitMgrMetaData.getEvent(eventName);
		    	}
		    	catch (NoSuchElementException e) {
		    		continue;
		    	}
		    	// Errors use the template's own line, because initiators and terminators keep no
		    	// line of their own.
		    	if (!event.hasKey(keyName)){
					addParserError(definitionType, templateName, lifespanTemplateNodeLineNum,
						new StringBuffer("The lifespanTemplate terminator event ").append(event.getDesc()).append(" does not participate in the key ").append(keyName).toString());
		    	}
		    }
		} // end keys loop
	}
	
	/* reads the attribute, spells its format
	 * and adds a parser error if required
	 */
	String getAndSpellAttribute(Node node, String attributeName){
		// Returns null straight away for an absent attribute, so a missing attribute gives no
		// format error here. Callers report it through their own null handling.
		String attributeValue = BaseParser.getAttribute(node, attributeName);
		if (attributeValue == null)
			return attributeValue;
		try{
			// On a spelling failure, the error is recorded and the unchanged value is still
			// returned, so the caller keeps validating it semantically.
			spellAttribute(attributeValue);
		}
		catch (InvalidDataException ex){
			addParserError(definitionType, templateName, lifespanTemplateNodeLineNum, 
									new StringBuffer("Format error in attribute ")
									.append(attributeName).append(". ")
									.append(ex.getMessage()).toString());
		}
		return attributeValue;
	}
	
	
	/**
	 * Rebuilds a template from an existing one with the same checks as parse. Errors carry an
	 * empty line. The order is initiators, then terminators, then keys, so a duplicate alias
	 * between the two groups is reported against the terminator. The keys are in place before the
	 * cross-check runs.
	 */
	public void parseCopiedLifespanTemplate(LifespanTemplate oldLifespanTemplate) {
		definitionType = "TemplateLifespan";
		lifespanTemplateNodeLineNum = "";
		templateName = oldLifespanTemplate.getName();
		lifespanTemplate = new LifespanTemplate(templateName);
		
		parseInitiators(oldLifespanTemplate);
		parseTerminators(oldLifespanTemplate);
		
		// Keys must be added before checkEventInitiatorsAndTerminatorsKey, which iterates the new
		// template's key list.
		parseCopiedKeyBy(oldLifespanTemplate);
		
		checkEventInitiatorsAndTerminatorsKey();
		try{
			templateRuleSet.addLifespanTemplate(lifespanTemplate);
		}
		catch (ElementExistException eee){
			addParserError(definitionType, templateName, lifespanTemplateNodeLineNum,
							new StringBuffer("Lifespan ").append(templateName)
							.append(" definition does not exist in the new Definition set.").toString());
		}	
		
	}

	/**
	 * Applies the same existence and dependency rules as parseKeyBy to each key of the old
	 * template. Here the dependency is registered before the key is added, and errors carry an
	 * empty line.
	 */
	private void parseCopiedKeyBy(LifespanTemplate oldLifespanTemplate) {
		Iterator it = oldLifespanTemplate.getKeyNameIterator();
		while(it.hasNext()){
			String keyName = (String)it.next();
			//if key is not parameters then check if exists in the new metadata	
			if ((!templateRuleSet.isParameterized(keyName)) && (!sitMgrMetaData.hasKey(keyName))){
				addParserError(definitionType, templateName , "", 
									new StringBuffer("Key ").append(keyName).append(" definition does not exist in the new definition set.").toString()); 
			}
			if (!templateRuleSet.isParameterized(keyName))
				newDependencies.addKeyInfluenceOnLifespanTemplate(keyName, templateName);				
			lifespanTemplate.addKeyDesc(keyName);
		}
	}

	/**
	 * Copies each event terminator, then the expiration interval and expiration time. Each
	 * expiration pair is processed only when at least one of its two values is non-null in the old
	 * template, so a template without that expiration gains no undefined errors.
	 */
	private void parseTerminators(LifespanTemplate oldLifespanTemplate) {
		Iterator it = oldLifespanTemplate.getTerminatorIterator();
		TerminatorTemplate oldTerminator;
		while(it.hasNext()){
			oldTerminator = (TerminatorTemplate)it.next();
			parseCopiedTeminator(oldTerminator);
		}		
		String terminationType = oldLifespanTemplate.getExpirationIntervalType();
		String timeIntervalStr = oldLifespanTemplate.getExpirationInterval();
		// For example, an interval of "100" with a null type passes this test. The interval is
		// validated, and the null type then goes through the termination-type check.
		if ((terminationType != null) || (timeIntervalStr != null)){
			lifespanTemplate.setExpirationInterval(timeIntervalStr);
			try{
				if (!templateRuleSet.isParameterized(timeIntervalStr))
					new Long(timeIntervalStr).longValue();
			}
			catch (NumberFormatException nfe){
				addParserError(definitionType, templateName, "", 
						new StringBuffer("The lifespan terminator expirationInterval has illegal expiration time interval ")
						.append(timeIntervalStr).append(" .").toString());
			}
			catch (Exception e){
				addParserError(definitionType, templateName, "", 
						new StringBuffer("The lifespan terminator expirationInterval has undefined expiration time interval ")
						.append(timeIntervalStr).append(" .").toString());
			}
			lifespanTemplate.setExpirationIntervalType(terminationType);
			try{
				if (!templateRuleSet.isParameterized(terminationType))
					MetaDataUtil.getTerminatorTypeID(terminationType);
			}
			catch (InvalidDataException ide){
				addParserError(definitionType, templateName, "", 
						new StringBuffer("The lifespan terminator expirationInterval has illegal termination type ")
						.append(terminationType).append(" .").toString());
			}
			catch (Exception e){
				addParserError(definitionType, templateName, "", 
						new StringBuffer("The lifespan terminator expirationInterval has undefined termination type ")
						.append(terminationType).append(" .").toString());
			}
		}
		String timeStr = oldLifespanTemplate.getExpirationTime();
		terminationType = oldLifespanTemplate.getExpirationTimeType();
		// Same rule for the expiration time pair: both values are copied and validated as soon as
		// either one is present.
		if ((timeStr != null) || (terminationType != null)){
			lifespanTemplate.setExpirationTime(timeStr);
			try{
				if (!templateRuleSet.isParameterized(timeStr))
					AmitUtils.parseDate(timeStr, "dd/MM/yyyy-HH:mm:ss").getTime();
			}
			catch (ParseException pe){
				addParserError(definitionType, templateName, "", 
						new StringBuffer("The lifespan terminator expirationTime has illegal expiration time format ")
						.append(timeStr).append(" .").toString());
			}
			catch (Exception e){
				addParserError(definitionType, templateName, "", 
						"The lifespan terminator expirationTime is undefined.");
			}
			lifespanTemplate.setExpirationTimeType(terminationType);
			try{
				if (!templateRuleSet.isParameterized(terminationType))
					MetaDataUtil.getTerminatorTypeID(terminationType);
			}
			catch (InvalidDataException ide){
				addParserError(definitionType, templateName, "", 
						new StringBuffer("The lifespan terminator expirationTime termination type has illegal termination type format ")
						.append(terminationType).append(" .").toString());
			}
			catch (Exception e){
				addParserError(definitionType, templateName, "", 
						"The lifespan terminator expirationTime termination type  is undefined.");
			}
		}
	}

	/**
	 * The terminator is copied through the TerminatorTemplate copy constructor, and the copy is
	 * what gets added. Its event, alias, quantifier and termination type are re-validated in the
	 * same way as parseEventTerminator.
	 */
	private void parseCopiedTeminator(TerminatorTemplate oldTerminator) {
		TerminatorTemplate newTerminator = new TerminatorTemplate(oldTerminator); 
		String eventName = newTerminator.getEventName();
		if ((!templateRuleSet.isParameterized(eventName)) && (!sitMgrMetaData.hasEvent(eventName)))
			addParserError(definitionType, templateName , "", 
					new StringBuffer("EventTerminator ").append(eventName).append(" definition does not exist in the new definition set.").toString());
		String aliasName = newTerminator.getAlias();
		if (aliasName != null){
			// The duplicate test uses the alias itself. This shares the alias set filled by
			// parseCopiedInitiator, which runs first.
			if (lifespanTemplate.hasAlias(aliasName))
				addParserError(definitionType, templateName, "", 
						new StringBuffer("EventTerminator ").append(eventName).append(" alias name ").append(aliasName).append(" is already in use.").toString());
			lifespanTemplate.addAlias(aliasName);	
		}
		if (!templateRuleSet.isParameterized(eventName))
			newDependencies.addEventInfluenceOnLifespanTemplate(eventName, templateName);				
		String quantifier = newTerminator.getQuantifier();
		try{
			if (!templateRuleSet.isParameterized(quantifier))
				MetaDataUtil.getQuantifierID(quantifier);
		}
		catch (InvalidDataException ide){
			addParserError(definitionType, templateName, "", 
					new StringBuffer("EventTerminator ").append(eventName).append(" has illegal quantifier ").append(quantifier).append(" .").toString());
		}
		catch (NullPointerException npe){
			addParserError(definitionType, templateName, "", 
							new StringBuffer("Missing quantifier attribute for EventTerminator ").append(eventName).append(" .").toString());
		}	
		String terminationType = newTerminator.getTerminationType();		
		try{
			if (!templateRuleSet.isParameterized(terminationType))
				MetaDataUtil.getTerminatorTypeID(terminationType);
		}
		catch (InvalidDataException ide){
			addParserError(definitionType, templateName, "",
							new StringBuffer("EventTerminator  ").append(eventName).append(" has illegal termination type ").append(terminationType).append(" .").toString());
		}
		catch (NullPointerException npe){
			addParserError(definitionType, templateName,"", 
							new StringBuffer("Missing terminationType attribute for EventTerminator ").append(eventName).append(" .").toString());
		}
		lifespanTemplate.addTerminator(newTerminator);
	}
	
	/**
	 * Copies the startup flag, then the event initiators, then the timed initiators. Unlike
	 * parseInitiator, which only tests whether the XML element has child nodes, the empty error
	 * here depends on the resulting content.
	 */
	private void parseInitiators(LifespanTemplate oldLifespanTemplate) {
		boolean startup = oldLifespanTemplate.isStartup();
		lifespanTemplate.setStartup(startup);
		
		Iterator it = oldLifespanTemplate.getInitiatorIterator();
		InitiatorTemplate oldInitiator;
		while (it.hasNext()){
			oldInitiator = (InitiatorTemplate) it.next();
			parseCopiedInitiator(oldInitiator);
		}
		
		it = oldLifespanTemplate.getTimedInitiatorsIterator();
		TimedInitiatorTemplate oldTimedInitiator;
		while (it.hasNext()){
			oldTimedInitiator = (TimedInitiatorTemplate) it.next();
			parseCopiedTimedInitiator(oldTimedInitiator);
		}
		// For example, startup false with no event initiators but one timed initiator raises no
		// error. Startup true with no initiators of either kind also passes.
		if ((!startup) && (lifespanTemplate.getInitiatorsNum() == 0) && (lifespanTemplate.getTimedInitiatorsNum() == 0)){
			addParserError(definitionType, templateName, "", 
									"Lifespan initiator node is empty.");
			return;
		}	
	}

	/**
	 * The alias is checked before event existence, the reverse of the terminator methods, which
	 * affects the order in which errors appear. The correlate is validated even for parameterized
	 * events.
	 */
	private void parseCopiedInitiator(InitiatorTemplate oldInitiator) {
		InitiatorTemplate newInitiator = new InitiatorTemplate(oldInitiator);
		String eventName = newInitiator.getEventName();
		String aliasName = newInitiator.getAlias();
		if (aliasName != null){
			if (lifespanTemplate.hasAlias(aliasName))
				addParserError(definitionType, templateName , "", 
						new StringBuffer("EventInitiator ").append(eventName).append(" alias name ").append(aliasName).append(" is already in use.").toString());
			lifespanTemplate.addAlias(aliasName);	
		}
		if ((!templateRuleSet.isParameterized(eventName)) && (!sitMgrMetaData.hasEvent(eventName))){
			addParserError(definitionType, templateName , "",
							new StringBuffer("EventInitiator ").append(eventName).append(" definition does not exist in the new definition set.").toString());
		}
		if (!templateRuleSet.isParameterized(eventName))
			newDependencies.addEventInfluenceOnLifespanTemplate(eventName, templateName);		
		String correlate = newInitiator.getCorrelate();
		try{
			MetaDataUtil.getCorrelateID(correlate);
		}
		catch (InvalidDataException ide){
			addParserError(definitionType, templateName , "",
					new StringBuffer("EventInitiator ").append(eventName).append(" has illegal correlate format ").append(correlate).append(" .").toString());
		}
		catch (NullPointerException npe){
			addParserError(definitionType, templateName , "",
							new StringBuffer("Missing correlate attribute for EventInitiator ").append(eventName).append(" .").toString());
		}		
		lifespanTemplate.addIntiator(newInitiator);
	}

	/**
	 * The correlate is validated first. The time, read from the original initiator, is validated
	 * only when either the time or the correlate is non-null. The copy is added to the template in
	 * every case.
	 */
	private void parseCopiedTimedInitiator(TimedInitiatorTemplate oldInitiator) {
		TimedInitiatorTemplate newInitiator = new TimedInitiatorTemplate(oldInitiator);
		String correlate = newInitiator.getCorrelationTypeStr();
		try{
			MetaDataUtil.getCorrelateID(correlate);
		}
		catch (InvalidDataException ide){
			addParserError(definitionType, templateName , "",
					new StringBuffer("TimedInitiator has illegal correlate format ").append(correlate).append(" .").toString());
		}
		catch (NullPointerException npe){
			addParserError(definitionType, templateName , "",
							"Missing correlate attribute for TimedInitiator.");
		}
		String timeStr = oldInitiator.getInitTimeStr();
		// When both the time and the correlate are null, the time check is skipped, so no
		// initiation-time error is recorded for this initiator.
		if ((timeStr != null) || (correlate != null)){
			try{
				if ((!templateRuleSet.isParameterized(timeStr)))
					AmitUtils.parseDate(timeStr, "dd/MM/yyyy-HH:mm:ss").getTime();
			}
			catch (ParseException pe){
				addParserError(definitionType, templateName , "",
						new StringBuffer("The lifespan initiator initiationTime has illegal initiation time format ").append(timeStr).append(" .").toString());
			}
			catch (Exception e){
				addParserError(definitionType, templateName , "",
								"The lifespan initiator initiationTime is undefined.");
			}	
		}
		lifespanTemplate.addTimedInitiator(newInitiator);
	}

}
