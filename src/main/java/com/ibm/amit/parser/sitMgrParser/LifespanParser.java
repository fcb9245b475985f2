/*
 * Builds Lifespan metadata and adds it to the new SitMgrMetaData from one of three sources: a
 * lifespan XML element (parse), a lifespan already present in the current metadata
 * (parseCopiedLifespan), or a lifespan template applied to a rule set instance (parseInstance).
 * Each entry point sets the shared instance fields (the Lifespan under construction, its name, its
 * source line, the label used in messages), then fills keys, initiators and terminators, and runs
 * the key-membership and absolute-time checks before adding the lifespan. Event and key names are
 * resolved against the new metadata, and each reference is recorded in the parser dependencies.
 * Detected problems are reported through addParserError instead of being thrown; a helper may
 * return early, but the entry point keeps going.
 */
package com.ibm.amit.parser.sitMgrParser;

import com.ibm.amit.api.EepExpression;
import com.ibm.amit.exceptions.ElementExistException;
import com.ibm.amit.exceptions.InvalidDataException;
import com.ibm.amit.exceptions.NoSuchElementException;
import com.ibm.amit.metadata.situationManager.AmitTerminator;
import com.ibm.amit.metadata.situationManager.Event;
import com.ibm.amit.metadata.situationManager.IEvent;
import com.ibm.amit.metadata.situationManager.Initiator;
import com.ibm.amit.metadata.situationManager.Lifespan;
import com.ibm.amit.metadata.situationManager.MetaDataUtil;
import com.ibm.amit.metadata.situationManager.SitMgrDependencies;
import com.ibm.amit.metadata.situationManager.SitMgrMetaData;
import com.ibm.amit.metadata.situationManager.TimedInitiator;
import com.ibm.amit.metadata.templateManager.InitiatorTemplate;
import com.ibm.amit.metadata.templateManager.LifespanTemplate;
import com.ibm.amit.metadata.templateManager.TemplateRuleSetInstance;
import com.ibm.amit.metadata.templateManager.TerminatorTemplate;
import com.ibm.amit.metadata.templateManager.TimedInitiatorTemplate;
import com.ibm.amit.parser.BaseParser;
import com.ibm.amit.parser.ParserConstants;
import com.ibm.amit.utils.AmitUtils;
import com.ibm.amit.utils.IUniqueIDGenerator;
import com.ibm.eep.Eep;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.xerces.dom.NodeImpl;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Per-lifespan state lives in instance fields that the helpers share, so one parser object works
 * on one lifespan at a time; each entry point sets the fields it relies on before calling the
 * helpers.
 */
public class LifespanParser extends SitMgrBaseParser implements ParserConstants
{
	/**
	 * Decides whether parseCopiedLifespan marks the carried-over lifespan as modified; that method
	 * sets it to false at its start.
	 */
	private boolean modifiedLifespan = false;
	/**
	 * Lifespan being assembled by the current entry point; every helper reads or updates it, so
	 * the helpers may only run after an entry point has created it.
	 */
	private Lifespan newLifespan;
	private String lifespanName;
	/**
	 * Source line used as the location of lifespan-wide errors; parse reads it from the node's
	 * "Line" user data, and parseCopiedLifespan sets it to an empty string.
	 */
	private String lifespanNodeLineNum;
	/**
	 * Running slot number given to each event initiator slot of the current lifespan, counted
	 * across all events and reset to 0 by parse and parseInstance; addEventInitiator turns these
	 * numbers into expression element indexes.
	 */
	private int intiatorEventsCounter;
	/**
	 * Running slot number for event terminator slots, reset together with the initiator counter.
	 */
	private int terminatorEventsCounter;
	/**
	 * First argument of every addParserError call: "Lifespan" for XML and plain carried-over
	 * lifespans, "LifespanTemplateInstance" for template-based ones.
	 */
	private String definitionType;
	/**
	 * Dependency table of the new metadata, fed with each key and event name a lifespan refers to,
	 * including names that fail to resolve.
	 */
	SitMgrDependencies newDependencies;

	/**
	 * Builds a parser over the current and new metadata that reports into the given error and
	 * warning lists.
	 */
	public LifespanParser(
		Eep eep,
		SitMgrMetaData currMetaDataObj,
		SitMgrMetaData newMetaDataObj,
		LinkedList parserErrors,
		LinkedList parserWarnings)
	{

		super(eep, currMetaDataObj, newMetaDataObj, parserErrors, parserWarnings);
		// Taken once from the new metadata so that every entry point records dependencies in the
		// same table.
		this.newDependencies = newMetaDataObj.getParserDependencies();
	}

	/**
	 * Same as the other constructor, but also passes the ID generator to the base parser.
	 */
	public LifespanParser(
		Eep eep,
		SitMgrMetaData currMetaDataObj,
		SitMgrMetaData newMetaDataObj,
		LinkedList parserErrors,
		LinkedList parserWarnings,
		IUniqueIDGenerator IDgeneratorObj)
	{

		super(
			eep,
			currMetaDataObj,
			newMetaDataObj,
			parserErrors,
			parserWarnings,
			IDgeneratorObj);
		// Taken once from the new metadata so that every entry point records dependencies in the
		// same table.
		this.newDependencies = newMetaDataObj.getParserDependencies();
	}

	/** Responsible for parsing a single lifespan node from the sitMgr XML document. */
	public void parse(Node lifespanNode)
	{
		//there are Lifespan word inside Lifespan message for message output 
		this.definitionType = "Lifespan";
		// Alias name to event name, shared by the initiator and terminator helpers, so an alias
		// reused anywhere in this lifespan is reported; it is stored on the lifespan after all
		// children are read.
		HashMap aliases = new HashMap();
		// Expression element name to Integer index; only addEventInitiator fills it (through the
		// terminator helpers), and it is stored with setElements at the end.
		HashMap elementsIndexes = new HashMap();
		// Counters restart for each lifespan, so slot numbers are local to it.
		intiatorEventsCounter = 0;
		terminatorEventsCounter = 0;
		// The cast requires Xerces DOM nodes; any other Node implementation throws
		// ClassCastException here.
		lifespanNodeLineNum =
			(String) ((NodeImpl) lifespanNode).getUserData("Line");
		lifespanName = BaseParser.getAttribute(lifespanNode, "name");
		newLifespan = new Lifespan();
		newLifespan.setDesc(lifespanName);

		NodeList lifespanSubNodes = lifespanNode.getChildNodes();
		int numOfNodes = lifespanSubNodes.getLength();
		// Children are handled in document order and matched by exact node name, so text, comment
		// and unknown nodes fall through. Order matters: the terminator helpers read the startup
		// flag and initiators already stored on the lifespan, so an initiator placed after a
		// terminator is not seen by it.
		for (int i = 0; i < numOfNodes; i++)
		{
			Node lifespanSubNode = lifespanSubNodes.item(i);
			String lifespanSubNodeName = lifespanSubNode.getNodeName();
			if (lifespanSubNodeName.equals("keyBy"))
				parseKeyBy(lifespanSubNode);
			// Each initiator or terminator element sets fresh lists on the lifespan, so with
			// several such elements the lists of the last one remain, while aliases and counters
			// keep accumulating.
			if (lifespanSubNodeName.equals("initiator"))
				parseInitiator(lifespanSubNode, aliases);
			if (lifespanSubNodeName.equals("terminator"))
				parseTerminator(lifespanSubNode, aliases, elementsIndexes);
		}
		newLifespan.setAliases(aliases);
		// Both checks run after all children, so they see the complete key list, initiators,
		// terminators and times.
		this.checkEventInitiatorsAndTerminatorsKey();
		this.checkLifespanAbsoluteTimes();
		try
		{
			// A duplicate name is only reported; the method continues, so the elements map and the
			// modified mark are still applied.
			this.newMetaData.addLifespan(lifespanName, newLifespan);
		}
		catch (ElementExistException e)
		{
			addParserError(
					definitionType,
					lifespanName,
					lifespanNodeLineNum,
					new StringBuffer("Lifespan ").append(lifespanName).append(" already exists in the new Definition set.").toString());
		}

		this.newLifespan.setElements(elementsIndexes);
		// The lifespan is marked as modified even when the add above failed.
		this.newMetaData.addModifiedLifespan(lifespanName);
	}

	/**
	 * Applies only to a lifespan that opens solely on absolute initiation times and closes solely
	 * on an absolute expiration time: expiration time set, at least one timed initiator, no
	 * startup flag, no expiration interval, and no event initiators or terminators. In that case
	 * it reports an error when even the earliest initiation time is later than the expiration
	 * time.
	 */
	private void checkLifespanAbsoluteTimes()
	{
		if ((newLifespan.getExpirationTime() != 0)
			&& (!newLifespan.getTimedInitiators().isEmpty())
			&& (!newLifespan.getStartup())
			&& (newLifespan.getExpirationInterval() == 0)
			&& (newLifespan.getEventInitiators().isEmpty())
			&& (newLifespan.getEventTerminators().isEmpty()))
		{
			// 0 doubles as "no minimum yet", so a time of 0 (for example, one left by a failed
			// date parse) is replaced by the next time seen. Example: times 5000 then 3000 give
			// 3000; with expiration 2000 the error fires, with 4000 it does not.
			long minInitTime = 0;
			ArrayList lifespanTimedInitiators = newLifespan.getTimedInitiators();
			Iterator it = lifespanTimedInitiators.iterator();
			TimedInitiator timedInitiator = null;
			while (it.hasNext())
			{
				timedInitiator = (TimedInitiator) it.next();
				if ((minInitTime == 0) || (timedInitiator.getInitiationTime() < minInitTime))
					minInitTime = timedInitiator.getInitiationTime();
			}
			if (minInitTime > newLifespan.getExpirationTime())
			{
				addParserError(
					definitionType,
					lifespanName,
					lifespanNodeLineNum,
					new StringBuffer("Lifespan ").append(lifespanName).append(" has absolute time initiators and terminator conflict.").toString());
			}
		}
	}

	/** Responsible for parsing the keyBy nodes from the sitMgr XML document. */
	private void parseKeyBy(Node keyByNode)
	{
		// Registers one key the lifespan is partitioned by. The dependency is recorded before the
		// lookup, so an undefined key is still linked to this lifespan.
		String keyName = BaseParser.getAttribute(keyByNode, "name");
		String keyByNodeLineNum =
			(String) ((NodeImpl) keyByNode).getUserData("Line");
		this.newDependencies.addKeyInfluenceOnLifespan(keyName, lifespanName);
		try
		{
			// The lookup only proves that the key exists; the returned value is discarded.
			this.newMetaData.getKey(keyName);
		}
		catch (NoSuchElementException e)
		{
			addParserError(
					definitionType,
					lifespanName,
					keyByNodeLineNum,
					new StringBuffer("Key ").append(keyName).append(" definition does not exist in the new Definition set.").toString());
		}
		// The key name is added even when it is undefined, so
		// checkEventInitiatorsAndTerminatorsKey also tests the events against it.
		newLifespan.addKeyDesc(keyName);
	}

	/**
	 * Handles one initiator element: the startup flag, event initiators and absolute initiation
	 * times. Both lists are local and replace the lifespan's lists at the end, after every child
	 * has been handled.
	 */
	private void parseInitiator(Node initiatorNode, HashMap aliases)
	{
		ArrayList lifespanInitiators = new ArrayList();
		ArrayList lifespanTimedInitiators = new ArrayList();
		String initiatorNodeLineNum =
			(String) ((NodeImpl) initiatorNode).getUserData("Line");
		NodeList initiatorSubNodes = initiatorNode.getChildNodes();
		int numOfNodes = initiatorSubNodes.getLength();
		// getChildNodes also counts text nodes, so only a node with no child nodes at all is
		// treated as empty; whitespace text, when the parser keeps it, counts as a child.
		if (numOfNodes == 0)
		{
			addParserError(
					definitionType, lifespanName, initiatorNodeLineNum, "Lifespan initiator node is empty.");
			return;
		}

		for (int i = 0; i < numOfNodes; i++)
		{
			Node initiatorSubNode = initiatorSubNodes.item(i);
			String initiatorSubNodeName = initiatorSubNode.getNodeName();
			// Startup is only ever set to true here; this path never clears it.
			if (initiatorSubNodeName.equals("startup"))
				newLifespan.setStartup(true);
			if (initiatorSubNodeName.equals("eventInitiator"))
				parseEventInitiator(initiatorSubNode, aliases, lifespanInitiators);
			if (initiatorSubNodeName.equals("initiationTime"))
				parseInitiationTime(initiatorSubNode, lifespanTimedInitiators);
		}
		newLifespan.setEventInitiators(lifespanInitiators);
		newLifespan.setTimedInitiators(lifespanTimedInitiators);
	}

	/**
	 * A missing time attribute adds nothing. Otherwise a TimedInitiator is always added, even
	 * after a bad date or correlate; a failed date leaves its time at 0, which
	 * checkLifespanAbsoluteTimes skips when looking for the earliest time.
	 */
	private void parseInitiationTime(Node initiationTimeNode, ArrayList timedInitiators)
	{
		String timeStr = BaseParser.getAttribute(initiationTimeNode, "time");
		String correlate = BaseParser.getAttribute(initiationTimeNode, "correlate");
		long time = 0;
		TimedInitiator init;
		String initTimeNodeLineNum =
			(String) ((NodeImpl) initiationTimeNode).getUserData("Line");
		if (timeStr != null)
		{
			try
			{
				// The date must match the pattern day/month/four-digit year, a dash, then
				// hour:minute:second; anything else lands in the ParseException branch.
				time = AmitUtils.parseDate(timeStr, "dd/MM/yyyy-HH:mm:ss").getTime();
			}
			catch (ParseException e)
			{
				addParserError(
						definitionType,
						lifespanName,
						initTimeNodeLineNum,
						new StringBuffer("The lifespan initiator ")
								.append("initiationTime")
								.append(" has illegal initiation time format ")
								.append(timeStr)
								.append(" .")
								.toString());
			}
			init = new TimedInitiator();
			init.setInitiationTime(time);
			try
			{
				// An unknown correlate name raises InvalidDataException; the NullPointerException
				// branch is reported as a missing correlate attribute.
				init.setCorrelationType(MetaDataUtil.getCorrelateID(correlate));
			}
			catch (InvalidDataException e)
			{
				addParserError(
						definitionType,
						lifespanName,
						initTimeNodeLineNum,
						new StringBuffer()
								.append("InitiationTime")
								.append(" has illegal correlate format ")
								.append(correlate)
								.append(" .")
								.toString());
			}
			catch (NullPointerException ne){
				addParserError(
						definitionType,
						lifespanName,
						initTimeNodeLineNum,
						new StringBuffer()
								.append("Missing correlate attribute for ")
								.append("InitiationTime")
								.toString());			
			}
			timedInitiators.add(init);
		}
	}

	private void parseEventInitiator(
		Node eventInitiatorNode,
		HashMap aliases,
		ArrayList lifespanInitiators)
	{
		// Builds one event initiator slot from the element's name, as, correlate and where
		// attributes.
		String eventName = BaseParser.getAttribute(eventInitiatorNode, "name");
		String aliasName = BaseParser.getAttribute(eventInitiatorNode, "as");
		String correlate = BaseParser.getAttribute(eventInitiatorNode, "correlate");
		String eepExpressionStr =
			BaseParser.getAttribute(eventInitiatorNode, "where");
		Event event;
		EepExpression eepExpression = null;

		String eventInitiatorNodeLineNum =
			(String) ((NodeImpl) eventInitiatorNode).getUserData("Line");
		// The dependency is recorded before the event lookup, so it is kept even when the event is
		// unknown.
		newDependencies.addEventInfluenceOnLifespan(eventName, lifespanName);
		// First use wins: an alias already taken by an earlier initiator or terminator of this
		// lifespan keeps its first event, and the new use is only reported.
		if (aliasName != null)
		{
			if (!aliases.containsKey(aliasName))
				aliases.put(aliasName, eventName);
			else
			{
				addParserError(
						definitionType,
						lifespanName,
						eventInitiatorNodeLineNum,
						new StringBuffer("EventInitiator ")
								.append(eventName)
								.append(" alias name ")
								.append(aliasName)
								.append(" is already in use.")
								.toString());
			}
		}

		try
		{
			// An unknown event stops here: no slot is created and no active users are registered,
			// but an alias claimed above stays in the map.
			event = (Event) newMetaData.getEvent(eventName);
		}
		catch (NoSuchElementException e)
		{
			addParserError(
					definitionType,
					lifespanName,
					eventInitiatorNodeLineNum,
					new StringBuffer("EventInitiator ")
							.append(eventName)
							.append(" definition does not exist in the new definition set.")
							.toString());
			return;
		}

		//building hash events containg only the current event
		HashMap events = new HashMap();
		// These maps are local to this initiator, so its WHERE condition is resolved only against
		// this event and its alias, not against other initiators.
		HashMap eventsIndexes = new HashMap();
		BaseParser.createElementsForThresholdExprParsing(eventName, event, aliasName, events, eventsIndexes);
		
		//parsing of the WHERE condition expression (if exists ).
		try{
			// Any exception from expression parsing is reported and eepExpression stays null; the
			// slot is still created with the raw condition string.
			eepExpression = getEepExpressionOrTrue(eepExpressionStr,events, eventsIndexes, eep);	
		}
		catch(Exception e){
			String exMsg = e.getMessage();
			if (exMsg == null)
				exMsg = "";
			addParserError(definitionType, lifespanName,eventInitiatorNodeLineNum, new StringBuffer("EventInitiator ").append(eventName).append(" has illegal WHERE condition ").append(eepExpressionStr).append(" . ").append(exMsg).toString());
		}
		
		String name;
		
		// Finds or creates the single Initiator for this event, then appends a new data slot at
		// the next index; for example, a second eventInitiator on the same event becomes slot 1 of
		// the same Initiator.
		Initiator initiator = addInitiatorWithEvent(event, lifespanInitiators, eepExpressionStr, eventInitiatorNodeLineNum);
		// The size taken before addData is the index of the new slot.
		int index = initiator.getDataSize();
		initiator.addData();
		initiator.setConditionStr(index, eepExpressionStr); 

		if (aliasName == null)
			name = eventName;
		else
			name = aliasName;

		// The slot description is the alias when one is given, otherwise the event name;
		// addEventInitiator later uses it as an expression element name.
		initiator.setDesc(index, name);
		// Post-increment: the first event initiator slot of the lifespan gets 0 and the next gets
		// 1, whichever events they belong to.
		initiator.setInitiatorsCounter(index, intiatorEventsCounter++);
		try
		{
			initiator.setCorrelate(index, MetaDataUtil.getCorrelateID(correlate));
		}
		catch (InvalidDataException e)
		{
			addParserError(
					definitionType,
					lifespanName,
					eventInitiatorNodeLineNum,
					new StringBuffer("EventInitiator ")
							.append(eventName)
							.append(" has illegal correlate format ")
							.append(correlate)
							.append(" .")
							.toString());
		}
		catch(NullPointerException ne)
		{
			addParserError(
					definitionType,
					lifespanName,
					eventInitiatorNodeLineNum,
					new StringBuffer("Missing correlate attribute for ")
							.append("EventInitiator ")
							.append(eventName)
							.append(" .")
							.toString());					
		}	
		// Runs even when the WHERE parse failed, in which case the expression passed is null.
		addActiveUsers(lifespanName, eventName, eepExpression, aliases);
	}

	/**
	 * Keeps one Initiator per event name. It returns the existing Initiator for a repeated event,
	 * or else creates one, appends it and returns it. Before returning an existing one, it
	 * compares the new condition with every slot. The duplicate is reported once per matching slot
	 * but is still returned, so the caller appends the duplicate slot anyway.
	 */
	private Initiator addInitiatorWithEvent(
		Event event,
		ArrayList lifespanInitiators,
		String eepExpressionStr, String eventInitiatorNodeLineNum)
	{
		String eventName = event.getDesc();
		Iterator it=lifespanInitiators.iterator();
		Initiator initiator;
		while (it.hasNext())
		{
			initiator = (Initiator) it.next();
			String initiatorEventName = ((Event) initiator.getInitiatorEvent()).getDesc();
			if (initiatorEventName.equals(eventName))
			{
				String condStr;
				for (int i=0; i<initiator.getDataSize(); i++)
				{
					condStr = initiator.getConditionStr(i);
					// Since && binds tighter than ||, this reads: both conditions absent, or both
					// present and equal. For example, null and null match, "x>1" and "x>1" match,
					// and null and "x>1" do not.
					if((condStr == null) && (eepExpressionStr == null) || (condStr != null) && (eepExpressionStr != null) && (condStr.equals(eepExpressionStr)))
					{
						addParserError(
										definitionType,
										lifespanName,
										eventInitiatorNodeLineNum,
										"Duplicate event initiator - same event name and condition.");
					}
				} 
				return initiator;	
			}
		}
		Initiator initiator1 = new Initiator();
		initiator1.setInitiatorEvent(event);
		lifespanInitiators.add(initiator1);
		return initiator1;
	}
	
	/**
	 * Handles one terminator element. Event terminators are collected in a local list that
	 * replaces the lifespan's list, while the expiration interval and expiration time are written
	 * straight onto the lifespan.
	 */
	private void parseTerminator(Node terminatorNode, HashMap aliases, HashMap eventsIndexes)
	{
		ArrayList lifespanTerminators = new ArrayList();
		String terminatorNodeLineNum = (String)((NodeImpl)terminatorNode).getUserData("Line");
		NodeList terminatorSubNodes = terminatorNode.getChildNodes();
		int numOfNodes = terminatorSubNodes.getLength();
		// As with initiators, only a node without any child nodes is reported as empty.
		if (numOfNodes == 0)
		{
			addParserError(definitionType,lifespanName,terminatorNodeLineNum,"Lifespan terminator node is empty.");
			return;
		}
		
		for (int i=0; i< numOfNodes; i++)
		{
			Node terminatorSubNode = terminatorSubNodes.item(i);
			String terminatorSubNodeName = terminatorSubNode.getNodeName();
			if (terminatorSubNodeName.equals("eventTerminator"))
				parseEventTerminator(terminatorSubNode, aliases, lifespanTerminators, eventsIndexes);
			if (terminatorSubNodeName.equals("expirationInterval"))
				parseExpirationInterval(terminatorSubNode);
			if (terminatorSubNodeName.equals("expirationTime"))
				parseExpirationTime(terminatorSubNode);
			// noTerminator is accepted and adds nothing; an element holding only it still sets an
			// empty terminator list.
			if (terminatorSubNodeName.equals("noTerminator"))
			{} 
		}
		
		newLifespan.setEventTerminators(lifespanTerminators);
	}

	private void parseEventTerminator(Node eventTerminatorNode, HashMap aliases, ArrayList lifespanTerminators, HashMap eventsIndexes)
	{
		// Builds one event terminator slot from the element's name, as, quantifier,
		// terminationType and where attributes.
		String eventName = BaseParser.getAttribute(eventTerminatorNode, "name");
		String aliasName = BaseParser.getAttribute(eventTerminatorNode, "as");
		String quantifier = BaseParser.getAttribute(eventTerminatorNode, "quantifier");
		String terminationType = BaseParser.getAttribute(eventTerminatorNode, "terminationType"); 
		String eepExpressionStr = BaseParser.getAttribute(eventTerminatorNode, "where");
		String eventTerminatorNodeLineNum = (String)((NodeImpl)eventTerminatorNode).getUserData("Line");
		Event event;
		EepExpression eepExpression = null;
		
		newDependencies.addEventInfluenceOnLifespan(eventName,lifespanName);
		try
		{
			// Unlike the initiator path, the event lookup comes before alias registration, so an
			// unknown event leaves its alias unclaimed.
			event = (Event)newMetaData.getEvent(eventName);
		}
		catch (NoSuchElementException e)
		{
			addParserError(definitionType,lifespanName,eventTerminatorNodeLineNum,new StringBuffer("EventTerminator ").append(eventName).append(" definition does not exist in the new definition set.").toString());
			return;
		}   
		if (aliasName != null)
		{
			if (!aliases.containsKey(aliasName))
				aliases.put(aliasName, eventName);
			else
			{
				addParserError(definitionType,lifespanName,eventTerminatorNodeLineNum,new StringBuffer("EventTerminator ").append(eventName).append(" alias name ").append(aliasName).append(" is already in use.").toString());
			}
		}
		
		//building hash events containg only the current event
		HashMap events = new HashMap();
		// The expression maps bind the terminating event under a null key, its name and, if given,
		// its alias; initiator slot names may be added just below.
		events.put(null, event);
		events.put(eventName, event);
		if (aliasName != null)
			events.put(aliasName, event); 
		ArrayList eventInitiators = newLifespan.getEventInitiators();
		// Only when the lifespan has no startup flag, no timed initiators and exactly one
		// Initiator (one initiating event, possibly with several slots) are that Initiator's slot
		// names added to the maps used for this WHERE condition. eventsIndexes here is the
		// lifespan-wide map.
		if ((!newLifespan.getStartup()) && (newLifespan.getTimedInitiators().size() == 0)&&(eventInitiators.size() == 1))
				addEventInitiator(eventInitiators, events, eventsIndexes);
		
		//parsing of the WHERE condition expression (if exists ).
		try{
			// Only InvalidDataException is caught here, while the initiator path catches every
			// exception; after a failure the slot is still created with a null expression.
			eepExpression = getEepExpressionOrTrue(eepExpressionStr, events, eventsIndexes, eep);	
		}
		catch(InvalidDataException e){
			addParserError(definitionType,lifespanName,eventTerminatorNodeLineNum,new StringBuffer("EventTerminator ").append(eventName).append(" has illegal WHERE expression ").append(eepExpressionStr).append(" . ").append(e.getMessage()).toString());
		}
		
		
		String name;
		// Groups terminators per event the same way initiators are grouped, with the same
		// duplicate-condition report.
		AmitTerminator terminator = addTerminatorWithEvent(event, lifespanTerminators, eepExpressionStr,eventTerminatorNodeLineNum);
		int index=terminator.getDataSize();
		terminator.addData();
		terminator.setConditionStr(index, eepExpressionStr);
		
		if(aliasName == null)
			name = eventName;
		else
			name = aliasName;
		
		terminator.setDesc(index, name);
		// Terminator slots are numbered across the whole lifespan, the same way initiator slots
		// are.
		terminator.setTerminatorCounter(index, terminatorEventsCounter++);
		try
		{
			// The quantifier name is mapped to its ID; an unknown name and the
			// NullPointerException case are reported separately as illegal and missing.
			terminator.setQuantifier(index, MetaDataUtil.getQuantifierID(quantifier));
		}
		catch(InvalidDataException e)
		{
			addParserError(definitionType,lifespanName,eventTerminatorNodeLineNum,new StringBuffer("EventTerminator ").append(eventName).append(" has illegal quantifier ").append(quantifier).append(" .").toString());
		}
		catch(NullPointerException ne)
		{
			addParserError(definitionType,lifespanName,eventTerminatorNodeLineNum,new StringBuffer("Missing quantifier attribute for EventTerminator ").append(eventName).append(" .").toString());
		}	
		
		try
		{
			// The termination type name is mapped with the same ID mapping that the expiration
			// interval and expiration time use.
			terminator.setTermType(index, MetaDataUtil.getTerminatorTypeID(terminationType));
		}
		catch(InvalidDataException e)
		{
			addParserError(definitionType,lifespanName,eventTerminatorNodeLineNum,new StringBuffer("EventTerminator  ").append(eventName).append(" has illegal termination type ").append(terminationType).append(" .").toString());
		}	
		catch(NullPointerException ne)
		{
			addParserError(definitionType,lifespanName,eventTerminatorNodeLineNum,new StringBuffer("Missing terminationType attribute for EventTerminator ").append(eventName).append(" .").toString());
		}
		addActiveUsers(lifespanName, eventName, eepExpression, aliases);
	}

	/**
	 * Adds every slot of the given initiators to a terminator's expression maps. Each slot name
	 * maps to its event, and to index startIx plus its initiator counter, where startIx is the
	 * number of entries already in events. Example: events holds null, "T" and alias "t" (3
	 * entries), so a slot with counter 0 gets index 3 and one with counter 1 gets 4. Each
	 * terminator rewrites these shared entries, and the last write is what setElements stores.
	 */
	private void addEventInitiator(ArrayList eventInitiators, HashMap events, HashMap eventsIndexes)
	{
		Event eventInitiator;
		int startIx = events.size();

		Iterator it = eventInitiators.iterator();
		while (it.hasNext())
		{
			Initiator initiator = (Initiator) it.next();
			Event event = (Event) initiator.getInitiatorEvent();
			String eventName = event.getDesc();
			int initiatorDataSize = initiator.getDataSize();
			for(int i=0; i<initiatorDataSize; i++)
			{
				String eventInitiatorName = initiator.getDesc(i);
				try
				{
					// The event is looked up by the Initiator's event name for every slot; on
					// failure the method returns at once, leaving the remaining slots unmapped.
					eventInitiator = (Event) newMetaData.getEvent(eventName);
				}
				catch (NoSuchElementException e)
				{
					addParserError(definitionType,lifespanName,lifespanNodeLineNum,new StringBuffer("EventInitiator ").append(eventInitiatorName).append(" definition does not exist in the new definition set.").toString());
					return;
				}			
			
				events.put(eventInitiatorName, eventInitiator);
				int eventInitiatorCounter = initiator.getInitiatorsCounter(i);
				Integer eventInitiatorIx = new Integer(startIx+eventInitiatorCounter);
				eventsIndexes.put(eventInitiatorName, eventInitiatorIx);
			}
		}
	}

	/**
	 * Counterpart of addInitiatorWithEvent for terminators. The last parameter carries the
	 * terminator's line despite its name, and a matching condition is reported once per slot but
	 * the existing terminator is still returned.
	 */
	private AmitTerminator addTerminatorWithEvent(
		Event event,
		ArrayList lifespanTerminators,
		String eepExpressionStr, String eventInitiatorNodeLineNum)
	{
		String eventName = event.getDesc();
		Iterator it=lifespanTerminators.iterator();
		AmitTerminator terminator;
		while (it.hasNext())
		{
			terminator = (AmitTerminator) it.next();
			String terminatorEventName = ((Event) terminator.getTerminatorEvent()).getDesc();
			if (terminatorEventName.equals(eventName))
			{
				String condStr;
				for (int i=0; i<terminator.getDataSize(); i++)
				{
					condStr = terminator.getConditionStr(i);
					if((condStr == null) && (eepExpressionStr == null) || (condStr != null) && (eepExpressionStr != null) && (condStr.equals(eepExpressionStr)))
					{
						addParserError(
										definitionType,
										lifespanName,
										eventInitiatorNodeLineNum,
										"Duplicate event terminator - same event name and condition.");
					}
				} 
				return terminator;
			}
		}
		AmitTerminator terminator1 = new AmitTerminator();
		terminator1.setTerminatorEvent(event);
		lifespanTerminators.add(terminator1);
		return terminator1;
	}
	
	/**
	 * A missing timeInterval attribute reaches new Long(null), which throws NumberFormatException
	 * and is reported as an illegal interval.
	 */
	private void parseExpirationInterval(Node expirationIntervalNode)
	{
		String terminationType = 
			BaseParser.getAttribute(expirationIntervalNode, "terminationType");
		String timeIntervalStr = 
			BaseParser.getAttribute(expirationIntervalNode, "timeInterval");
		long timeInterval = 0;
		String expIntervalNodeLineNum = (String)((NodeImpl)expirationIntervalNode).getUserData("Line");
		
		//parsing the expiration interval time.
		try
		{
			timeInterval = (new Long(timeIntervalStr)).longValue();
			// Zero is reported but still stored on the lifespan, so later checks see an interval
			// of 0.
			if (timeInterval == 0)
				addParserError(definitionType,lifespanName,expIntervalNodeLineNum,"0 is meaningless for lifespan expiration interval.");
			newLifespan.setExpirationInterval(timeInterval);			
		}
		catch (NumberFormatException e)
		{
			addParserError(definitionType,lifespanName,expIntervalNodeLineNum,new StringBuffer("The lifespan terminator ").append("expirationInterval").append(" has illegal expiration time interval ").append(timeIntervalStr).append(" .").toString());
		}
		
		//parsing the expiration interval type.
		try
		{
			// The type is parsed separately from the interval, so a bad interval does not block
			// it.
			newLifespan.setExpirationIntervalType(MetaDataUtil.getTerminatorTypeID(terminationType));
		}
		catch(InvalidDataException e)
		{
			addParserError(definitionType,lifespanName,expIntervalNodeLineNum,new StringBuffer("The lifespan terminator ").append("expirationInterval").append(" has illegal termination type ").append(terminationType).append(" .").toString());
		}
	}
	
	
	/**
	 * Without a time attribute, the expiration time is left as it is. With a bad one, the error is
	 * reported and 0 is stored, which checkLifespanAbsoluteTimes treats as no expiration time.
	 */
	private void parseExpirationTime(Node expirationTimeNode)
	{	
		String timeStr = BaseParser.getAttribute(expirationTimeNode, "time");
		String terminationType = BaseParser.getAttribute(expirationTimeNode, "terminationType");
		long time = 0;
		String expTimeNodeLineNum = (String)((NodeImpl)expirationTimeNode).getUserData("Line");

		//parsing the expiration time in format dd/MM/yyyy-HH:mm:ss
		if (timeStr != null)
		{
			try 
			{
				time = AmitUtils.parseDate(timeStr, "dd/MM/yyyy-HH:mm:ss").getTime();
			}
			catch (ParseException e)
			{
				addParserError(definitionType,lifespanName,expTimeNodeLineNum,new StringBuffer("The lifespan terminator ").append("expirationTime").append(" has illegal expiration time format ").append(timeStr).append(" .").toString());
			}
			newLifespan.setExpirationTime(time);
		}
		
		//parsing the expiration time type.
		try
		{
			// The termination type is parsed whether or not a time attribute was present.
			newLifespan.setExpirationTimeType(MetaDataUtil.getTerminatorTypeID(terminationType));
		}
		catch(InvalidDataException e)
		{
			addParserError(definitionType,lifespanName,expTimeNodeLineNum,new StringBuffer("The lifespan terminator ").append("expirationTime").append(" has illegal termination type format ").append(terminationType).append(" .").toString());
		}		
	}
	
	/**
	 * For every key named on the lifespan, every initiator event and every terminator event must
	 * have that key. Each missing event–key pair yields its own error at the lifespan's line.
	 * Example: keys A and B with one initiator event lacking B give one error; a terminator event
	 * lacking both gives two.
	 */
	private void checkEventInitiatorsAndTerminatorsKey()
	{
		int numOfKeys = this.newLifespan.getKeysNum();
		// Counts 1 to numOfKeys and reads index i-1, which covers key indexes 0 to numOfKeys-1.
		for(int i=1; i<=numOfKeys; i++)
		{
			String keyName = this.newLifespan.getKeyDesc(i-1);
			Iterator initiatorIt = this.newLifespan.getInitiatorIterator();
			while (initiatorIt.hasNext())
			{
				Initiator initiator = (Initiator) initiatorIt.next();
				IEvent event = initiator.getInitiatorEvent();
				if (event.hasKey(keyName) == false)
				{
					addParserError(
							definitionType,
							lifespanName,	
							this.lifespanNodeLineNum,
							new StringBuffer("The lifespan initiator event ").append(
									event.getDesc()).append(
											" does not participate in the key ").append(
															keyName).toString());										
				}
			}
			Iterator terminatorIt = this.newLifespan.getTerminatorIterator();
			while (terminatorIt.hasNext())
			{
				AmitTerminator terminator = (AmitTerminator) terminatorIt.next();
				IEvent event = terminator.getTerminatorEvent();
				if (event.hasKey(keyName) == false)
				{
					addParserError(
							definitionType,
							lifespanName,	
							this.lifespanNodeLineNum,
							new StringBuffer("The lifespan terminator event ").append(
									event.getDesc()).append(
											" does not participate in the key ").append(
															keyName).toString());										
				}				
			}
		}
	}
	
	

	/**
	 * Rebuilds a lifespan that exists in the current metadata inside the new metadata. It copies
	 * its expiration settings and aliases, rebinds initiator and terminator events and keys to the
	 * new definitions, and reparses every condition. A missing source lifespan is reported and
	 * nothing is added.
	 */
	public void parseCopiedLifespan(String copiedLifespanName)
	{
		definitionType = "Lifespan";
		this.modifiedLifespan = false;
		this.lifespanNodeLineNum = "";
		this.lifespanName = copiedLifespanName;
		
		Lifespan orgLifespan;
		try
		{
			orgLifespan = (Lifespan) this.currMetaData.getLifespan(this.lifespanName);
		}
		catch (NoSuchElementException e)
		{
			addParserError(
					definitionType,
					lifespanName,
					lifespanNodeLineNum,
					"Lifespan definition does not exist in the original definition set.");
			return;
		}
		String templateRuleSetName = orgLifespan.getTemplateRuleSetName();
		// A lifespan that came from a template rule set keeps that link, and its errors are
		// labelled as a template instance.
		if (templateRuleSetName != null)
			definitionType = "LifespanTemplateInstance";
		newLifespan = new Lifespan();
		newLifespan.setDesc(this.lifespanName);
		long expInterval = orgLifespan.getExpirationInterval();
		newLifespan.setExpirationInterval(expInterval);
		int expIntervalType = orgLifespan.getExpirationIntervalType();
		newLifespan.setExpirationIntervalType(expIntervalType);
		long expTime = orgLifespan.getExpirationTime();
		newLifespan.setExpirationTime(expTime);
		int expTimeType = orgLifespan.getExpirationTimeType();
		newLifespan.setExpirationTimeType(expTimeType);
		HashMap aliases = orgLifespan.getAliases();
		newLifespan.setAliases(aliases);
		// Initiators must be copied before terminators, because the terminator copy reads the new
		// lifespan's startup flag, timed initiators and event initiators; keys come after both,
		// but before the key check.
		this.parseCopiedInitiator(orgLifespan);
		this.parseCopiedTerminator(orgLifespan);
		this.parseCopiedKeyBy(orgLifespan);
		this.checkEventInitiatorsAndTerminatorsKey();
		this.checkLifespanAbsoluteTimes();
		newLifespan.setTemplateRuleSetName(templateRuleSetName);
		// The lifespan is only registered as modified when the flag is true; this method sets it
		// to false above.
		if (this.modifiedLifespan == true)
			this.newMetaData.addModifiedLifespan(this.lifespanName);
			
		try
		{
			this.newMetaData.addLifespan(this.lifespanName, newLifespan);
		}
		catch (ElementExistException e)
		{
			addParserError(
					definitionType,
					this.lifespanName,
					lifespanNodeLineNum,
					"Lifespan definition already exists in the new definition set.");
		}
	}
	
	/**
	 * Copies startup, event initiators and timed initiators from the original lifespan. Each event
	 * initiator is copied with basicCopy and rebound to the same-named event of the new metadata,
	 * and each of its conditions is checked for duplicates and reparsed.
	 */
	private void parseCopiedInitiator(Lifespan orgLifespan)
	{
		ArrayList lifespanEventInitiators = new ArrayList();
		boolean startup = orgLifespan.getStartup();
		this.newLifespan.setStartup(startup);
		
		Iterator it = orgLifespan.getInitiatorIterator();
		String eventName;
		HashMap events;
		HashMap eventsIndexes;
		while (it.hasNext())
		{
			Initiator orgInitiator = (Initiator) it.next();
			Initiator newInitiator = orgInitiator.basicCopy();
			Event orgInitiatorEvent = (Event) orgInitiator.getInitiatorEvent();
			eventName = orgInitiatorEvent.getDesc();
			newDependencies.addEventInfluenceOnLifespan(eventName, lifespanName);
			Event newInitiatorEvent;
			try
			{
				newInitiatorEvent = (Event) this.newMetaData.getEvent(eventName);
			}
			catch (NoSuchElementException e)
			{
				// If the event no longer exists, the copy keeps the original event object and is
				// still added, without its conditions being rechecked.
				addParserError(
						definitionType,
						lifespanName,
						lifespanNodeLineNum,
						new StringBuffer("EventInitiator ")
								.append(eventName)
								.append(" definition does not exist in the new definition set.")
								.toString());
				newInitiator.setInitiatorEvent(orgInitiatorEvent);
				lifespanEventInitiators.add(newInitiator);
				continue;
			}
		
			newInitiator.setInitiatorEvent(newInitiatorEvent);
			EepExpression eepExpression = null;
			
			// building hash events containg only the current event if necessary
			events = new HashMap();
			eventsIndexes = new HashMap();
			// The first slot's description (its alias or event name) is used as the alias for
			// every slot of this Initiator.
			BaseParser.createElementsForThresholdExprParsing(eventName, newInitiatorEvent, orgInitiator.getDesc(0), events, eventsIndexes);
			
			// parsing each part of the WHERE condition expression for finding syntax error
			int initiatorDataSize = newInitiator.getDataSize();
			for(int i=0; i<initiatorDataSize; i++)
			{
				String eepExpressionStr = newInitiator.getConditionStr(i);
				// Compares slot i with each earlier slot j, so two equal conditions give one
				// error, and three equal ones give three (pairs 0-1, 0-2, 1-2).
				for(int j=0; j<i; j++)
				{
					String otherCond = newInitiator.getConditionStr(j);
					if (((otherCond == null) && (eepExpressionStr == null)) || ((otherCond != null) && (eepExpressionStr != null) && (otherCond.equals(eepExpressionStr))))
					{
						addParserError(
								definitionType,
								lifespanName,
								lifespanNodeLineNum,
								"Duplicate event initiator - same event name and condition.");
					}
				}
				try
				{
					// Conditions are reparsed against the new event definition, so changes to that
					// event show up as errors here.
					eepExpression = getEepExpressionOrTrue(eepExpressionStr, events, eventsIndexes, eep);
				}
				catch(Exception e)
				{
					String exMsg = e.getMessage();
					if (exMsg == null)
						exMsg = "";
					addParserError(definitionType, lifespanName, lifespanNodeLineNum, new StringBuffer("EventInitiator ").append(newInitiator.getDesc(i)).append(" has illegal WHERE expression. ").append(exMsg).toString());
				}
				// After a failed parse, eepExpression still holds the value from the previous loop
				// pass, or null on the first pass.
				newInitiator.setCondition(i,eepExpression);
				HashMap aliases = orgLifespan.getAliases();
				addActiveUsers(this.lifespanName, eventName, eepExpression, aliases);
			}
			lifespanEventInitiators.add(newInitiator);
		}		
		newLifespan.setEventInitiators(lifespanEventInitiators);
		// Timed initiators are copied with copy() and are not revalidated.
		it = orgLifespan.getTimedInitiators().iterator();
		ArrayList lifespanTimedInitiators = new ArrayList();
		while(it.hasNext())
		{
			TimedInitiator orgTimedInitiator = (TimedInitiator) it.next();
			lifespanTimedInitiators.add(orgTimedInitiator.copy());
		}
		newLifespan.setTimedInitiators(lifespanTimedInitiators);
	}
	
	/**
	 * Copies event terminators the same way initiators are copied: basicCopy, rebind to the new
	 * event, then check duplicates and reparse each condition.
	 */
	private void parseCopiedTerminator(Lifespan orgLifespan)
	{
		ArrayList lifespanEventTerminators = new ArrayList();
		Iterator it = orgLifespan.getTerminatorIterator();
		String eventName;
		HashMap events;
		HashMap eventsIndexes;
		while (it.hasNext())
		{
			AmitTerminator orgTerminator = (AmitTerminator) it.next();
			AmitTerminator newTerminator = orgTerminator.basicCopy();
			Event orgTerminatorEvent = (Event) orgTerminator.getTerminatorEvent();
			eventName = orgTerminatorEvent.getDesc();
			newDependencies.addEventInfluenceOnLifespan(eventName, lifespanName);
			Event newTerminatorEvent;
			try
			{
				newTerminatorEvent = (Event) this.newMetaData.getEvent(eventName);
			}
			catch (NoSuchElementException e)
			{
				addParserError(
						definitionType,
						lifespanName,
						lifespanNodeLineNum,
						new StringBuffer("EventTerminator ")
								.append(eventName)
								.append(" definition does not exist in the new definition set.")
								.toString());
				// If the event no longer exists, the copy keeps the original event object and is
				// still added, without its conditions being rechecked.
				newTerminator.setTerminatorEvent(orgTerminatorEvent);
				lifespanEventTerminators.add(newTerminator);
				continue;
			}
		
			newTerminator.setTerminatorEvent(newTerminatorEvent);
			EepExpression eepExpression = null;

			// building hash events containg only the current event if necessary
			events = new HashMap();
			eventsIndexes = new HashMap();
			events.put(null, newTerminatorEvent);
			events.put(eventName, newTerminatorEvent);
			// The first slot's description differs from the event name only when that slot was
			// aliased, and only then is it added as an extra name.
			if (!orgTerminator.getDesc(0).equals(eventName))
				events.put(orgTerminator.getDesc(0), newTerminatorEvent);
			// This relies on parseCopiedInitiator having already stored the new lifespan's
			// initiators and startup flag.
			ArrayList eventInitiators = newLifespan.getEventInitiators();
			if ((!newLifespan.getStartup()) && (newLifespan.getTimedInitiators().size() == 0)&&(eventInitiators.size() == 1))
					addEventInitiator(eventInitiators, events, eventsIndexes);

			// parsing each part of the WHERE condition expression for finding syntax error
			int terminatorDataSize = newTerminator.getDataSize();
			for(int i=0; i<terminatorDataSize; i++)
			{
				String eepExpressionStr = newTerminator.getConditionStr(i);
				for(int j=0; j<i; j++)
				{
					String otherCond = newTerminator.getConditionStr(j);
					if (((otherCond == null) && (eepExpressionStr == null)) || ((otherCond != null) && (eepExpressionStr != null) && (otherCond.equals(eepExpressionStr))))
					{
						addParserError(
								definitionType,
								lifespanName,
								lifespanNodeLineNum,
								"Duplicate event terminator - same event name and condition.");
					}
				}
				try
				{
					eepExpression = getEepExpressionOrTrue(eepExpressionStr, events, eventsIndexes, eep);
				}
				catch(InvalidDataException e)
				{
					addParserError(definitionType, lifespanName, lifespanNodeLineNum, new StringBuffer("EventTerminator ").append(newTerminator.getDesc(i)).append(" has illegal WHERE expression. ").append(e.getMessage()).toString());
					// On a bad condition, this loop neither sets the slot's condition nor
					// registers active users for it, and moves on to the next slot.
					continue;
				}
				newTerminator.setCondition(i, eepExpression);
				HashMap aliases = orgLifespan.getAliases();
				addActiveUsers(this.lifespanName, eventName, eepExpression, aliases);
			}
			lifespanEventTerminators.add(newTerminator);
		}		
		newLifespan.setEventTerminators(lifespanEventTerminators);
	}
	
	/**
	 * Same as the XML key parsing, but it reads the key names from the original lifespan and
	 * reports errors at the empty location.
	 */
	private void parseCopiedKeyBy(Lifespan orgLifespan)
	{
		int keysNum = orgLifespan.getKeysNum();
		for(int i=0; i<keysNum; i++)
		{
			String keyName = orgLifespan.getKeyDesc(i);
			this.newDependencies.addKeyInfluenceOnLifespan(keyName, lifespanName);
			try
			{
				this.newMetaData.getKey(keyName);
			}
			catch (NoSuchElementException noSuchElemEx)
			{
				addParserError(
										definitionType,
										lifespanName,
										lifespanNodeLineNum,
										new StringBuffer("Key ").append(keyName).append(" definition does not exist in the new Definition set.").toString());
			}
			newLifespan.addKeyDesc(keyName);
		}
	}

	/**
	 * Responsible for parsing a single lifespan node from the
	 * sitMgr template XML document.
	 */
	public void parseInstance(LifespanTemplate lifespanTemplate,
			TemplateRuleSetInstance ruleSetInstance)
	{
		// Template entry point. It mirrors parse, but its values come from the template after
		// parameter substitution, and errors carry an empty location because templates have no
		// source line.
		definitionType = "LifespanTemplateInstance";
		HashMap aliases = new HashMap();
		HashMap elementsIndexes = new HashMap();
		intiatorEventsCounter = 0;
		terminatorEventsCounter = 0;
		lifespanName = lifespanTemplate.getName();
		String templateRuleSetName = ruleSetInstance.getTemplateRuleSet().getName();
		// A lifespan template named after its own rule set takes the instance name, so each
		// instance gets its own lifespan; any other name is used unchanged.
		if (lifespanName.equals(templateRuleSetName))
			lifespanName = ruleSetInstance.getInstanceName();
		newLifespan = new Lifespan();
		newLifespan.setDesc(lifespanName);
		this.parseKeyBy(lifespanTemplate, ruleSetInstance);
		// Initiators are parsed before terminators because parseTerminator reads the initiators
		// and startup flag already stored.
		this.parseInitiators(lifespanTemplate, ruleSetInstance, aliases);		
		this.parseTerminators(lifespanTemplate, ruleSetInstance, aliases, elementsIndexes);
		newLifespan.setAliases(aliases);
		this.checkEventInitiatorsAndTerminatorsKey();
		this.checkLifespanAbsoluteTimes();		
		newLifespan.setTemplateRuleSetName(templateRuleSetName);
		try
		{
			this.newMetaData.addLifespan(lifespanName, newLifespan);
			// The rule set instance records the lifespan only when adding it succeeds.
			ruleSetInstance.addLifespanName(lifespanName);
		}
		catch (ElementExistException e)
		{
			addParserError(definitionType,lifespanName,lifespanNodeLineNum,new StringBuffer("Lifespan ").append(lifespanName).append(" already exists in the new Definition set.").toString());
		}
		this.newLifespan.setElements(elementsIndexes);
		this.newMetaData.addModifiedLifespan(lifespanName);
	}

	private void parseTerminators(LifespanTemplate lifespanTemplate,
			TemplateRuleSetInstance ruleSetInstance, HashMap aliases,
			HashMap elementsIndexes)
	{
		// Startup is set again here, before any terminator reads it, even though parseInitiators
		// may have returned before setting it.
		newLifespan.setStartup(lifespanTemplate.isStartup());
		parseExpirationInterval(lifespanTemplate, ruleSetInstance);
		parseExpirationTime(lifespanTemplate, ruleSetInstance);
		// Each terminator template adds a slot to the list through the same grouping as the XML
		// path.
		Iterator it = lifespanTemplate.getTeminatorIterator();
		ArrayList lifespanTerminators = new ArrayList();
		while(it.hasNext())
		{
			TerminatorTemplate terminatorTemplate = (TerminatorTemplate) it.next();
			parseTerminator(terminatorTemplate, ruleSetInstance, aliases, lifespanTerminators, elementsIndexes);
		}
		newLifespan.setEventTerminators(lifespanTerminators);
	}

	private void parseExpirationTime(LifespanTemplate lifespanTemplate,
			TemplateRuleSetInstance ruleSetInstance)
	{
		String timeStr = lifespanTemplate.getExpirationTime();
		// Both strings pass through plantInstanceParameters before parsing; a null time or a null
		// type skips its part.
		timeStr = ruleSetInstance.plantInstanceParameters(timeStr);
		String terminationType = lifespanTemplate.getExpirationTimeType();
		terminationType = ruleSetInstance.plantInstanceParameters(terminationType);
		long time = 0;

		//parsing the expiration time in format dd/MM/yyyy-HH:mm:ss
		if (timeStr != null)
		{
			try
			{
				time = AmitUtils.parseDate(timeStr, "dd/MM/yyyy-HH:mm:ss").getTime();
			}
			catch (ParseException e)
			{
				// A bad date is reported and 0 is stored, which the absolute-time check treats as
				// no expiration time.
				addParserError(definitionType,lifespanName,"",new StringBuffer("The lifespan terminator expirationTime has illegal expiration time format ").append(timeStr).append(" .").toString());
			}
			newLifespan.setExpirationTime(time);
		}

		//parsing the expiration time type.
		if (terminationType != null)
		{
			try
			{
				newLifespan.setExpirationTimeType(MetaDataUtil.getTerminatorTypeID(terminationType));
			}
			catch(InvalidDataException e)
			{
				addParserError(definitionType,lifespanName,"",new StringBuffer("The lifespan terminator expirationTime has illegal termination type format ").append(terminationType).append(" .").toString());
			}
		}
	}

	private void parseExpirationInterval(LifespanTemplate lifespanTemplate,
			TemplateRuleSetInstance ruleSetInstance)
	{
		String terminationType = lifespanTemplate.getExpirationIntervalType();
		// Unlike the XML path, a null interval or type here is simply skipped rather than
		// reported.
		terminationType = ruleSetInstance.plantInstanceParameters(terminationType);
		String timeIntervalStr = lifespanTemplate.getExpirationInterval();
		timeIntervalStr = ruleSetInstance.plantInstanceParameters(timeIntervalStr);
		long timeInterval = 0;

		//parsing the expiration interval time.
		try
		{
			if (timeIntervalStr != null)
			{
				timeInterval = (new Long(timeIntervalStr)).longValue();
				if (timeInterval == 0)
					addParserError(definitionType,lifespanName,"","0 is meaningless for lifespan expiration interval.");
				// Zero is reported but still stored on the lifespan.
				newLifespan.setExpirationInterval(timeInterval);
			}
		}
		catch (NumberFormatException e)
		{
			addParserError(definitionType,lifespanName,"",new StringBuffer("The lifespan terminator expirationInterval has illegal expiration time interval ").append(timeIntervalStr).append(" .").toString());
		}

		//parsing the expiration interval type.
		try
		{
			if (terminationType != null)
				newLifespan.setExpirationIntervalType(MetaDataUtil.getTerminatorTypeID(terminationType));
		}
		catch(InvalidDataException e)
		{
			addParserError(definitionType,lifespanName,"",new StringBuffer("The lifespan terminator expirationInterval has illegal termination type ").append(terminationType).append(" .").toString());
		}
	}

	private void parseTerminator(TerminatorTemplate terminatorTemplate,
			TemplateRuleSetInstance ruleSetInstance, HashMap aliases,
			ArrayList lifespanTerminators, HashMap eventsIndexes)
	{
		// Template version of parseEventTerminator: every attribute is substituted first, then
		// processed in the same steps, with an empty location in every error.
		String eventName = terminatorTemplate.getEventName();
		eventName = ruleSetInstance.plantInstanceParameters(eventName);
		String aliasName = terminatorTemplate.getAlias();
		aliasName = ruleSetInstance.plantInstanceParameters(aliasName);
		String quantifier = terminatorTemplate.getQuantifier();
		quantifier = ruleSetInstance.plantInstanceParameters(quantifier);
		String terminationType = terminatorTemplate.getTerminationType();
		terminationType = ruleSetInstance.plantInstanceParameters(terminationType);
		String eepExpressionStr = terminatorTemplate.getConditionStr();
		eepExpressionStr = ruleSetInstance.plantInstanceParameters(eepExpressionStr);
		Event event;
		EepExpression eepExpression = null;

		newDependencies.addEventInfluenceOnLifespan(eventName,lifespanName);
		try
		{
			event = (Event)newMetaData.getEvent(eventName);
		}
		catch (NoSuchElementException e)
		{
			addParserError(definitionType,lifespanName,"",new StringBuffer("EventTerminator ").append(eventName).append(" definition does not exist in the new definition set.").toString());
			return;
		}
		if (aliasName != null)
		{
			if (!aliases.containsKey(aliasName))
				aliases.put(aliasName, eventName);
			else
			{
				addParserError(definitionType,lifespanName,"",new StringBuffer("EventTerminator ").append(eventName).append(" alias name ").append(aliasName).append(" is already in use.").toString());
			}
		}

		//building hash events containg only the current event
		HashMap events = new HashMap();
		events.put(null, event);
		events.put(eventName, event);
		if (aliasName != null)
			events.put(aliasName, event);
		ArrayList eventInitiators = newLifespan.getEventInitiators();
		// The same single-Initiator test as the XML path; it relies on parseInitiators having
		// already stored the initiators.
		if ((!newLifespan.getStartup()) && (newLifespan.getTimedInitiators().size() == 0)&&(eventInitiators.size() == 1))
				addEventInitiator(eventInitiators, events, eventsIndexes);

		//parsing of the WHERE condition expression (if exists ).
		try{
			// Only InvalidDataException is caught; after a failure the slot is still created with
			// a null expression.
			eepExpression = getEepExpressionOrTrue(eepExpressionStr, events, eventsIndexes, eep);
		}
		catch(InvalidDataException e){
			addParserError(definitionType,lifespanName,"",new StringBuffer("EventTerminator ").append(eventName).append(" has illegal WHERE expression ").append(eepExpressionStr).append(" . ").append(e.getMessage()).toString());
		}

		String name;
		AmitTerminator terminator = addTerminatorWithEvent(event, lifespanTerminators, eepExpressionStr, "");
		int index=terminator.getDataSize();
		terminator.addData();
		terminator.setConditionStr(index, eepExpressionStr);

		if(aliasName == null)
			name = eventName;
		else
			name = aliasName;

		terminator.setDesc(index, name);
		terminator.setTerminatorCounter(index, terminatorEventsCounter++);
		try
		{
			terminator.setQuantifier(index, MetaDataUtil.getQuantifierID(quantifier));
		}
		catch(InvalidDataException e)
		{
			addParserError(definitionType,lifespanName,"",new StringBuffer("EventTerminator ").append(eventName).append(" has illegal quantifier ").append(quantifier).append(" .").toString());
		}
		catch(NullPointerException ne)
		{
			addParserError(definitionType,lifespanName,"",new StringBuffer("Missing quantifier attribute for EventTerminator ").append(eventName).append(" .").toString());
		}

		try
		{
			terminator.setTermType(index, MetaDataUtil.getTerminatorTypeID(terminationType));
		}
		catch(InvalidDataException e)
		{
			addParserError(definitionType,lifespanName,"",new StringBuffer("EventTerminator  ").append(eventName).append(" has illegal termination type ").append(terminationType).append(" .").toString());
		}
		catch(NullPointerException ne)
		{
			addParserError(definitionType,lifespanName,"",new StringBuffer("Missing terminationType attribute for EventTerminator ").append(eventName).append(" .").toString());
		}
		addActiveUsers(lifespanName, eventName, eepExpression, aliases);
	}
	
	/** Responsible for parsing the initiators of a lifespan template. */
	private void parseInitiators(LifespanTemplate lifespanTemplate,
			TemplateRuleSetInstance ruleSetInstance, HashMap aliases)
	{
		// Builds event and timed initiators from the template. It reports an empty initiator only
		// when there are no event initiators, no timed initiators and no startup flag, which
		// differs from the XML path's child-node test.
		Iterator it = lifespanTemplate.getInitiatorIterator();
		int numOfInitiators = lifespanTemplate.getInitiatorsNum();
		int numOfTimedInitiators = lifespanTemplate.getTimedInitiatorsNum();
		if((numOfInitiators == 0) && (numOfTimedInitiators == 0) && (!lifespanTemplate.isStartup()))
		{
			addParserError(
					definitionType, lifespanName, "", "Lifespan initiator node is empty.");
			return;
		}
		// Set before the templates are walked, so the flag is in place by the time
		// parseTerminators runs.
		newLifespan.setStartup(lifespanTemplate.isStartup());
		ArrayList lifespanInitiators = new ArrayList();
		while(it.hasNext())
		{
			InitiatorTemplate initiatorTemplate = (InitiatorTemplate) it.next();
			parseInitiator(initiatorTemplate, ruleSetInstance, aliases, lifespanInitiators);
		}		
		
		ArrayList lifespanTimedInitiators = new ArrayList();
		it = lifespanTemplate.getTimedInitiatorsIterator();
		while(it.hasNext())
		{
			TimedInitiatorTemplate timedInitTemplate = (TimedInitiatorTemplate) it.next();
			parseTimedInitiator(timedInitTemplate, ruleSetInstance, lifespanTimedInitiators);
		}
		
		newLifespan.setEventInitiators(lifespanInitiators);
		newLifespan.setTimedInitiators(lifespanTimedInitiators);
	}

	private void parseInitiator(InitiatorTemplate initiatorTemplate,
			TemplateRuleSetInstance ruleSetInstance, HashMap aliases,
			ArrayList lifespanInitiators)
	{
		// Template version of parseEventInitiator: values are substituted first, and the alias is
		// registered before the event lookup, as in the XML initiator path.
		String eventName = initiatorTemplate.getEventName();
		eventName = ruleSetInstance.plantInstanceParameters(eventName);
		String aliasName = initiatorTemplate.getAlias();
		aliasName = ruleSetInstance.plantInstanceParameters(aliasName);
		String correlate = initiatorTemplate.getCorrelate();
		correlate = ruleSetInstance.plantInstanceParameters(correlate);
		String eepExpressionStr = initiatorTemplate.getConditionStr();
		eepExpressionStr = ruleSetInstance.plantInstanceParameters(eepExpressionStr);
		Event event;
		EepExpression eepExpression = null;

		newDependencies.addEventInfluenceOnLifespan(eventName, lifespanName);
		if (aliasName != null)
		{
			if (!aliases.containsKey(aliasName))
				aliases.put(aliasName, eventName);
			else
			{
				addParserError(
						definitionType,
						lifespanName,
						"",
						new StringBuffer("EventInitiator ")
								.append(eventName)
								.append(" alias name ")
								.append(aliasName)
								.append(" is already in use.")
								.toString());
			}
		}

		try
		{
			event = (Event) newMetaData.getEvent(eventName);
		}
		catch (NoSuchElementException e)
		{
			addParserError(
					definitionType,
					lifespanName,
					"",
					new StringBuffer("EventInitiator ")
							.append(eventName)
							.append(" definition does not exist in the new definition set.")
							.toString());
			return;
		}

		//building hash events containing only the current event
		HashMap events = new HashMap();
		HashMap eventsIndexes = new HashMap();
		// These maps are local to this initiator, so its WHERE condition sees only this event and
		// its alias.
		BaseParser.createElementsForThresholdExprParsing(eventName, event, aliasName, events, eventsIndexes);
		
		//parsing of the WHERE condition expression (if exists ).
		try{
			eepExpression = getEepExpressionOrTrue(eepExpressionStr,events, eventsIndexes, eep);	
		}
		catch(Exception e){
			String exMsg = e.getMessage();
			if (exMsg == null)
				exMsg = "";
			addParserError(definitionType, lifespanName,"", new StringBuffer("EventInitiator ").append(eventName).append(" has illegal WHERE expression ").append(eepExpressionStr).append(" . ").append(exMsg).toString());
		}
		
		// An empty string is passed as the line, so duplicate-condition errors carry no location.
		Initiator initiator = addInitiatorWithEvent(event, lifespanInitiators, eepExpressionStr, "");
		int index = initiator.getDataSize();
		initiator.addData();
		initiator.setConditionStr(index, eepExpressionStr);

		String name;
		if (aliasName == null)
			name = eventName;
		else
			name = aliasName;

		initiator.setDesc(index, name);
		// Slot numbers continue across every initiator template of this lifespan.
		initiator.setInitiatorsCounter(index, intiatorEventsCounter++);
		try
		{
			initiator.setCorrelate(index, MetaDataUtil.getCorrelateID(correlate));
		}
		catch (InvalidDataException e)
		{
			addParserError(
					definitionType,
					lifespanName,
					"",
					new StringBuffer("EventInitiator ")
							.append(eventName)
							.append(" has illegal correlate format ")
							.append(correlate)
							.append(" .")
							.toString());
		}
		catch(NullPointerException ne)
		{
			addParserError(
					definitionType,
					lifespanName,
					"",
					new StringBuffer("Missing correlate attribute for ")
							.append("EventInitiator ")
							.append(eventName)
							.append(" .")
							.toString());					
		}	
		addActiveUsers(lifespanName, eventName, eepExpression, aliases);
	}

	private void parseTimedInitiator(
			TimedInitiatorTemplate timedInitiatorTemplate,
			TemplateRuleSetInstance ruleSetInstance, ArrayList lifespanTimedInitiators)
	{
		// The correlation is parsed before the time; the initiator is added even when either one
		// fails.
		String correlate = timedInitiatorTemplate.getCorrelationTypeStr();
		correlate = ruleSetInstance.plantInstanceParameters(correlate);
		TimedInitiator initiator = new TimedInitiator();
		try
		{
			initiator.setCorrelationType(MetaDataUtil.getCorrelateID(correlate));
		}
		catch (InvalidDataException e)
		{
			addParserError(
					definitionType,
					lifespanName,
					"",
					new StringBuffer()
							.append("TimedInitiator has illegal correlate format ")
							.append(correlate)
							.append(" .")
							.toString());
		}
		catch (NullPointerException ne){
			addParserError(
					definitionType,
					lifespanName,
					"",
					"Missing correlate attribute for TimedInitiator.");			
		}

		String timeStr = timedInitiatorTemplate.getInitTimeStr();
		// A null time after substitution leaves the initiation time unset by this method; a bad
		// one is reported and stored as 0.
		timeStr = ruleSetInstance.plantInstanceParameters(timeStr);
		long time = 0;
		if (timeStr != null)
		{
			try
			{
				time = AmitUtils.parseDate(timeStr, "dd/MM/yyyy-HH:mm:ss").getTime();
			}
			catch (ParseException e)
			{
				addParserError(
						definitionType,
						lifespanName,
						"",
						new StringBuffer("The lifespan initiator ")
								.append("initiationTime")
								.append(" has illegal initiation time format ")
								.append(timeStr)
								.append(" .")
								.toString());
			}
			initiator.setInitiationTime(time);
		}
		lifespanTimedInitiators.add(initiator);
	}

	/** Responsible for parsing the key names of a lifespan template. */
	private void parseKeyBy(LifespanTemplate lifespanTemplate,
			TemplateRuleSetInstance ruleSetInstance)
	{
		// Template version of key parsing: each name is substituted, recorded as a dependency,
		// checked for existence and added to the lifespan even when it is undefined.
		Iterator it = lifespanTemplate.getKeyNameIterator();
		while (it.hasNext())
		{
			String keyName = (String) it.next();
			keyName = ruleSetInstance.plantInstanceParameters(keyName);
			newDependencies.addKeyInfluenceOnLifespan(keyName, lifespanName);
			try
			{
				newMetaData.getKey(keyName);
			}
			catch (NoSuchElementException e)
			{
				addParserError(
						definitionType,
						lifespanName,
						"",
						new StringBuffer("Key ")
								.append(keyName)
								.append(
										" definition does not exist in the new Definition set.")
								.toString());
			}
			newLifespan.addKeyDesc(keyName);
		}
	}
}
