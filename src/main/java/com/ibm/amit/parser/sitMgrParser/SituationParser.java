/*
 * Builds one Situation metadata object per call and adds it to the new metadata set, from one of
 * three sources: an XML situation element (parse), a situation already in the current metadata
 * (parseCopiedSituation), or a situation template plus a rule-set instance (parseInstance). Each
 * entry point resets the per-situation fields and reads the top-level settings. It then dispatches
 * on the operator to collect operands and local keys, and builds the elements and elementsIndexes
 * maps naming every operand, initiator, terminator and key that expressions may refer to. Only
 * after that are expressions compiled with the shared eep instance and recorded as active users.
 * Lifespan data, global keys and attribute mappings follow. Problems are appended to the parser
 * error list instead of thrown, so one call can report many errors; calls on one instance must not
 * overlap because the fields hold the situation in progress.
 */
package com.ibm.amit.parser.sitMgrParser;

import com.ibm.amit.exceptions.ElementExistException;
import com.ibm.amit.exceptions.InvalidDataException;
import com.ibm.amit.exceptions.NoSuchElementException;
import com.ibm.amit.metadata.situationManager.Attribute;
import com.ibm.amit.metadata.situationManager.Event;
import com.ibm.amit.metadata.situationManager.Lifespan;
import com.ibm.amit.metadata.situationManager.MetaDataUtil;
import com.ibm.amit.metadata.situationManager.Operand;
import com.ibm.amit.metadata.situationManager.SitMgrDependencies;
import com.ibm.amit.metadata.situationManager.SitMgrMetaData;
import com.ibm.amit.metadata.situationManager.Situation;
import com.ibm.amit.parser.BaseParser;
import com.ibm.amit.parser.ParserConstants;
import com.ibm.amit.utils.IUniqueIDGenerator;
import com.ibm.eep.Eep;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.apache.xerces.dom.NodeImpl;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import com.ibm.amit.utils.AmitUtils;
import java.text.ParseException;
import com.ibm.amit.api.EepExpression;
import com.ibm.eep.exceptions.UndefinedTypeException;
import com.ibm.amit.metadata.situationManager.IOperand;
import com.ibm.amit.metadata.situationManager.Key;
import com.ibm.amit.metadata.situationManager.AmitTerminator;
import com.ibm.amit.metadata.situationManager.Initiator;
import java.util.ArrayList;
import com.ibm.amit.metadata.situationManager.TimedInitiator;
import com.ibm.amit.metadata.templateManager.SituationTemplate;
import com.ibm.amit.metadata.templateManager.TemplateRuleSetInstance;
import java.util.Collection;
import com.ibm.amit.metadata.templateManager.SituationOperandTemplate;

/*
 * Parses situation definitions from XML nodes into the SitMgr metadata.
 */
/**
   Parses the Situation Definitions and activates validation methods. <br/>
 */
/**
 * This class is responsible for parsing situation definitions.
 */
public class SituationParser extends SitMgrBaseParser implements ParserConstants
{
	/**
	 * Set to true by parse and parseInstance. parseCopiedSituation clears it, and getLifespanData
	 * sets it again only when the situation's lifespan is among the modified lifespans. The copy
	 * path reads it to decide whether the situation is also registered as modified.
	 */
	private boolean modifiedSituation = false;
	/**
	 * Name of the situation being built, used in every error message and dependency record. For a
	 * template instance it is replaced by the instance name when the template and rule set share a
	 * name.
	 */
	private String situationName;
	/**
	 * Event carrying the same name as the situation, looked up in the new metadata.
	 * setSituationAttributes copies its attributes onto the situation, and returns at once when
	 * this is null.
	 */
	private Event newEvent;
	/**
	 * The situation under construction. Nearly every private helper reads or mutates it, so each
	 * entry point assigns a fresh instance before calling any helper.
	 */
	private Situation newSituation;
	/**
	 * Source line of the situation element, taken from the node's "Line" user data and attached to
	 * most errors. The copy and template paths set it to "" because they have no node.
	 */
	private String situationNodeLineNum;
	/**
	 * Registry of what influences each situation (events, keys, lifespans), taken from the new
	 * metadata at construction time.
	 */
	SitMgrDependencies newDependencies;
	/**
	 * Category reported with each error: "Situation", or "SituationTemplateInstance" for template
	 * instances and for copies of situations that carry a template rule-set name.
	 */
	String definitionType;

	/**
	 * Passes everything to the base parser and caches the dependency registry of the new metadata.
	 */
	public SituationParser(Eep eep,  SitMgrMetaData       currMetaDataObj,
		 SitMgrMetaData newMetaDataObj, LinkedList parserErrors, LinkedList parserWarnings)
	{
		super(eep, currMetaDataObj, newMetaDataObj, parserErrors, parserWarnings);
		// Read once here, so every parse made by this instance records its dependencies into the
		// registry of the metadata given at construction.
		newDependencies = newMetaDataObj.getParserDependencies();
		
	}
	
	/**
	 * Same as the other constructor, but also hands an ID generator to the base parser.
	 */
	public SituationParser(Eep eep, SitMgrMetaData currMetaDataObj, SitMgrMetaData newMetaDataObj, LinkedList parserErrors, LinkedList parserWarnings, IUniqueIDGenerator IDgeneratorObj) 
	{
		super(eep, currMetaDataObj,  newMetaDataObj, parserErrors, parserWarnings, IDgeneratorObj);
		newDependencies = newMetaDataObj.getParserDependencies();
		
	}
	
	/**
	 * Parses the xml element "situation" and adds the metaData 
	 * objects whose parents were "situation" definitions. Objects which represent 
	 * SituationManager metaData are Situations, Operands, Aliases, Attributes.
	 *
	 * @param situationNode      the node which represents the situation definition 
	 */
	public void parse(Node situationNode)
	{
		// Reset on every call because a previous parseCopiedSituation call may have switched it to
		// "SituationTemplateInstance".
		definitionType = "Situation";
		// Attributes are read as raw strings; each is validated below, and a bad or missing value
		// adds an error instead of stopping the parse.
		String lifespanName             = BaseParser.getAttribute(situationNode, "lifespan");
		String internal                 = BaseParser.getAttribute(situationNode, "internal");
		String persistent               = BaseParser.getAttribute(situationNode, "persistent");
		String certaintyThreshold       = BaseParser.getAttribute(situationNode, "certaintyThreshold");
		String initialActivation        = BaseParser.getAttribute(situationNode, "initialActivation");
		Lifespan newLifespan = null;
		HashMap lifespanAliases = null;
		HashMap aliases = new HashMap();
				
		// An XML-defined situation is always treated as modified and is added to the modified set
		// near the end of this method.
		modifiedSituation = true;
		// The cast assumes the DOM was built with Xerces and that a "Line" user data entry was
		// attached to each node; the resulting string is carried into error messages.
		situationNodeLineNum = (String)((NodeImpl)situationNode).getUserData("Line");
		// The situation's name also names its own event, looked up just below.
		situationName = BaseParser.getAttribute(situationNode,"name");
		// A situation depends on its own event, so a change to that event's definition must reach
		// this situation.
		newDependencies.addEventInfluenceOnSituation(situationName, situationName);
		try{
			// A missing event only adds an error. newEvent then keeps no new value, and no event
			// attributes are copied onto the situation.
			newEvent = (Event)newMetaData.getEvent(situationName);
		}catch(NoSuchElementException noSuchElemEx){
			addParserError(definitionType, situationName, situationNodeLineNum, new StringBuffer("Event ").append(situationName).append(" definition does not exist in the new Definition set.").toString());
		}
		try{
			// A missing lifespan leaves newLifespan null; lifespan aliases, expiration data,
			// initiators, terminators and global keys are then all skipped.
			newLifespan = (Lifespan)newMetaData.getLifespan(lifespanName);
		}catch(NoSuchElementException noSuchElemEx){
			addParserError(definitionType, situationName, situationNodeLineNum, new StringBuffer("Lifespan ").append(lifespanName).append(" definition does not exist in the new Definition set.").toString());
		}

		// A fresh Situation on each call, so nothing carries over from an earlier parse on this
		// instance.
		newSituation = new Situation();
		newSituation.setDesc(situationName);
		newSituation.setLifespanDesc(lifespanName);
		// A value that isBoolean rejects is reported and the situation keeps its default internal
		// flag.
		if (isBoolean(internal))
			newSituation.setInternal(Boolean.valueOf(internal).booleanValue());
		else
			addParserError(definitionType, situationName, situationNodeLineNum, new StringBuffer("The situation has internal attribute ").append(internal).append(" format error.").toString());
		// Persistence is read before the operator is parsed because parseOperand marks operand
		// events of persistent situations.
		if (isBoolean(persistent))			
			newSituation.setPersistent(Boolean.valueOf(persistent).booleanValue());
		else
			addParserError(definitionType, situationName, situationNodeLineNum, new StringBuffer("The situation has  persistant attribute ").append(persistent).append(" format error. It should be boolean").toString());
		// Double parsing accepts values such as "0.75". A missing attribute passes null, which
		// throws NullPointerException; the generic catch reports that as the same format error.
		try{
			newSituation.setCertaintyThreshold(new Double(certaintyThreshold).doubleValue());
		}
		catch (java.lang.NumberFormatException ex){
			addParserError(definitionType, situationName, situationNodeLineNum, new StringBuffer("The situation has certaintyThreshold attribute ").append(certaintyThreshold).append(" format error.").toString());
		}
		catch (Exception ex){
			addParserError(definitionType, situationName, situationNodeLineNum, new StringBuffer("The situation has certaintyThreshold attribute ").append(certaintyThreshold).append(" format error.").toString());
		}
		if (isBoolean(initialActivation))
			newSituation.setInitialActivation(Boolean.valueOf(initialActivation).booleanValue());
		else
			addParserError(definitionType, situationName, situationNodeLineNum, new StringBuffer("The situation has initialActivation attribute ").append(initialActivation).append(" format error.").toString());		
		// Add lifespan aliases
		if (newLifespan != null)
			lifespanAliases = newLifespan.getAliases();
		// Lifespan aliases go in first, so an operand alias with the same name, put later by
		// parseOperand, replaces the lifespan entry.
		if (lifespanAliases != null)
			aliases.putAll(lifespanAliases);
		// Both maps are shared by operator, lifespan and attribute parsing: elements maps a
		// visible name to its Event or Key, and elementsIndexes maps operand, initiator and
		// terminator names to their position.
		HashMap elements = new HashMap();
		HashMap elementsIndexes = new HashMap();
		// parse situation definition 
		NodeList situationSubNodes = situationNode.getChildNodes();
		int i;		
		Node situationSubNode;
		String nodeName;
		// Child nodes include text and comment nodes; only names that isOperatorNode accepts are
		// parsed.
		int numOfNodes= situationSubNodes.getLength();
		int numOfOperators = 0 ;
		// Every operator child is parsed, even when there are several. For example two "all"
		// children are both parsed into the same situation and then counted as 2, which triggers
		// the error below.
		for(i=0; i<numOfNodes; i++){
			situationSubNode = situationSubNodes.item(i);
			nodeName = situationSubNode.getNodeName();				
			if (isOperatorNode(nodeName)){
				numOfOperators++;
				parseOperator(situationSubNode, newLifespan, aliases, elements, elementsIndexes);
			}
		}
		// Covers both the empty case (no operator child at all) and the duplicate case.
		if (numOfOperators != 1)
			addParserError(definitionType, situationName, situationNodeLineNum,"The situation definition should have one and only one operator.");
		// Event attributes are copied only after the operator is parsed, and before the
		// situationAttribute mappings that look them up.
		setSituationAttributes();
		// Stores the combined lifespan and operand aliases.
		newSituation.setAliases(aliases);
		// Adds expiration settings, initiators, terminators and global keys, and may set
		// modifiedSituation. It must run before the attribute mappings so their expressions can
		// refer to initiator and terminator names.
		getLifespanData(lifespanName, newLifespan, aliases, elements,elementsIndexes);

		// detection mode 2 is deferred
		if (newSituation.isPersistent() && (newSituation.getDetectionMode() != 2))
			addParserError(definitionType, situationName, situationNodeLineNum, "Persistant situation may have deferred detection mode only.");
		// The operand count is known only after the operator children have been parsed.
		if (newSituation.isPersistent() && (newSituation.getOperandsNum() == 0))
			addParserError(definitionType, situationName, situationNodeLineNum, "A Situation with no operands can not be persistent.");
		// parse situation attributes
		for(i=0; i<numOfNodes; i++){
			// Second pass over the same children: attribute mappings are parsed only once
			// operands, keys and lifespan elements are all in the elements map.
			situationSubNode = situationSubNodes.item(i);
			nodeName = situationSubNode.getNodeName();
			// The node name check makes this pass ignore the operator children already handled.
			if (nodeName.equals("situationAttribute")){
				parseSituationAttribute(situationSubNode, elements, elementsIndexes, aliases);
			}
		}
		// Runs after all mappings, so an attribute is reported only if no situationAttribute gave
		// it an expression.
		setErrorOnActiveAttrWithoutMapping();
		//add situation to new metaData
		newMetaData.addModifiedSituation(situationName);
		// The situation is recorded as modified even when adding it fails as a duplicate just
		// below.
		try{
			newMetaData.addSituation(newSituation);
		}catch(ElementExistException e){
			addParserError(definitionType, situationName, situationNodeLineNum,"The situation already exists in the new definition set.");
		}

	}
	/**
	 * Reports each attribute that needs a value but has none. An attribute qualifies when it is
	 * active, or when any attribute is checked during an iterative parse. Built-in attributes,
	 * attributes with an expression string and attributes with a default value are exempt.
	 */
	private void setErrorOnActiveAttrWithoutMapping(){
		// Iterates the situation's attribute map, which setSituationAttributes filled from the
		// situation's event.
		Iterator it = newSituation.getAttributeIterator();
		String attributeName = null;
		while (it.hasNext()){
			// Each entry's value is the Attribute; its description is its name.
			Attribute attribute = (Attribute)((Map.Entry)it.next()).getValue();
			attributeName = ((Attribute)attribute).getDesc();
			// A mapping whose expression failed to compile still stores its string, so it is not
			// reported a second time here.
			if ((attribute.isActive() || isIterativeParse()) &&
			    (!Attribute.isBuiltIn(attributeName)) &&
				(attribute.getExprStr() == null) &&
				!attribute.isDefValueUsed())
			addParserError(definitionType, situationName, situationNodeLineNum, new StringBuffer("The situation definition should define mapping for the attribute: ").append(attribute.getDesc()).toString());
		}
	}
	/**
	 * Accepts exactly the thirteen operator element names that parseOperator dispatches on; any
	 * other child name is left for other passes or ignored.
	 */
	private boolean isOperatorNode(String nodeName){
		if (nodeName.equals("all") ||
			nodeName.equals("sequence") ||
			nodeName.equals("atleast") ||
			nodeName.equals("atmost") ||
			nodeName.equals("nth") ||
			nodeName.equals("not") ||
			nodeName.equals("unless") ||
			nodeName.equals("every") ||
			nodeName.equals("at") ||
			nodeName.equals("after") ||
			nodeName.equals("report") ||
			nodeName.equals("percentage") ||
			nodeName.equals("crosses"))
			return true;
		else 
			return false;
	}
	/**
	 * Sets the numeric operator id on the situation, lets the matching parser read operands, keys,
	 * modes and the where text, then compiles the condition expressions. Operators without a where
	 * attribute (not, every, at, after) get no buffer.
	 */
	private void parseOperator(Node operatorNode, Lifespan situationLifespan, HashMap aliases, HashMap elements, HashMap elementsIndexes){
		String nodeName = operatorNode.getNodeName();
		// Line of the operator element, used for errors about the operator itself.
		String operatorNodeLineNum = (String)((NodeImpl)operatorNode).getUserData("Line");
		// Filled by the operator parser from its where attribute and read after it returns; it
		// stays empty when the operator has none.
		StringBuffer whereConditionStr = new StringBuffer();
		try{
			// The numeric id is stored before dispatch because the expression relevance checks and
			// getOperatorID-based rules read it while operands are parsed.
			int operatorId = MetaDataUtil.getOperatorID(nodeName);
			newSituation.setOperator(operatorId);
		}catch(InvalidDataException e){
			addParserError(definitionType, situationName, operatorNodeLineNum, new StringBuffer("The situation has operator format error: unknown operator type .").append(nodeName).append(" .").toString());
			// Without a known id none of the operator's children are parsed.
			return;
		}
		// Dispatch by element name; the chain mirrors isOperatorNode, so the final else is reached
		// only for names accepted there but missing here.
		if (nodeName.equals("all"))
			parseAll(operatorNode, situationLifespan, aliases, whereConditionStr, elements,elementsIndexes);
		else if (nodeName.equals("sequence"))
			parseSequence(operatorNode, situationLifespan, aliases, whereConditionStr, elements,elementsIndexes);
		else if (nodeName.equals("atleast"))
			parseAtleast(operatorNode, situationLifespan, aliases, whereConditionStr, elements,elementsIndexes);
		else if (nodeName.equals("atmost"))
			parseAtmost(operatorNode, situationLifespan, aliases, whereConditionStr, elements,elementsIndexes);
		else if (nodeName.equals("nth"))
			parseNth(operatorNode, situationLifespan, aliases, whereConditionStr, elements,elementsIndexes);
		else if (nodeName.equals("not"))
			parseNot(operatorNode, situationLifespan, aliases, elements, elementsIndexes);
		else if (nodeName.equals("unless"))
			parseUnless(operatorNode, situationLifespan, aliases,whereConditionStr, elements, elementsIndexes);
		else if (nodeName.equals("every"))
			parseEvery(operatorNode, situationLifespan, aliases,elements, elementsIndexes);
		else if (nodeName.equals("at"))
			parseAt(operatorNode, situationLifespan, aliases,elements, elementsIndexes);
		else if (nodeName.equals("after"))
			parseAfter(operatorNode, situationLifespan, aliases,elements, elementsIndexes);
		else if (nodeName.equals("report"))
			parseReport(operatorNode, situationLifespan, aliases,whereConditionStr, elements, elementsIndexes);
		else if (nodeName.equals("percentage"))
			parsePercentage(operatorNode, situationLifespan, aliases,whereConditionStr, elements, elementsIndexes);
		else if (nodeName.equals("crosses"))
			parseCrosses(operatorNode, situationLifespan, aliases,whereConditionStr, elements, elementsIndexes);
		else{
			addParserError(definitionType, situationName, operatorNodeLineNum, new StringBuffer("The situation has operator format error: unknown operator type.").append(nodeName).append(" .").toString());
			return;
		}
		// Runs after the operator parser so that elements already holds every operand, key,
		// initiator and terminator the condition may name.
		parseOperatorConditionExpressions(whereConditionStr.toString(), nodeName, operatorNode, elements,elementsIndexes, aliases);
	}
	/**
	 * Compiles the where condition, and the interval for AFTER and the crosses expression for
	 * CROSSES. All of these may refer to operands, so this runs once the elements map is complete.
	 */
	private void parseOperatorConditionExpressions(String whereConditionStr, String nodeName, Node operatorNode,HashMap elements, HashMap elementsIndexes, HashMap aliases){
		// Errors about the interval and crosses attributes point at the operator element, not the
		// situation element.
		String operatorNodeLineNum = (String)((NodeImpl)operatorNode).getUserData("Line");
		//Parse where condition string
		if (!whereConditionStr.toString().equals(""))
			parseWhereCond(whereConditionStr, elements, elementsIndexes, aliases);
		// Only AFTER accepts an interval expression; EVERY reads its interval as a literal in
		// parseEvery.
		if (nodeName.equals("after")){
			String interval = BaseParser.getAttribute(operatorNode, "interval");
			// A missing interval leaves the situation's interval unset and builds no expression.
			if (interval != null){
				try{
					long intervalValue;
					// A literal such as "5000" becomes 5000. "0" is reported as an error but still
					// stored, so later checks see interval 0.
					intervalValue = new Long(interval).longValue();
					if (intervalValue == 0){
						addParserError(definitionType, situationName, operatorNodeLineNum, "0 is not allowed for AFTER interval.");
					}
					newSituation.setInterval(intervalValue);
				}catch(NumberFormatException e){
					//If the value isn't a literal parse it as an expression
					parseIntervalExpression(interval, elements,elementsIndexes, aliases, operatorNodeLineNum); 
				}
			}
		}
		// Builds a single crosses(...) expression out of three attributes.
		if (nodeName.equals("crosses")){
			String statusFunction = BaseParser.getAttribute(operatorNode, "statusFunction");
			String boundaries = BaseParser.getAttribute(operatorNode, "boundaries");
			String resolution = BaseParser.getAttribute(operatorNode, "resolution");
			// Only the format is checked and the parsed value is discarded. A missing resolution
			// throws too and is reported as a format error, after which the null check below
			// stops.
			try{
				Long.parseLong(resolution);
			}catch (Exception e){
					addParserError(definitionType, situationName, operatorNodeLineNum, new StringBuffer("The situation operator has illegal resolution attribute format ").append(resolution).append(" .").toString());
			}
			// Any of the three missing means no crosses expression is built.
			if (resolution == null || boundaries == null || statusFunction == null){
				return;
			}
			// Text is joined as "crosses(" + statusFunction + "," + resolution + "," and then
			// boundaries without its first character. With statusFunction "f", resolution "5" and
			// boundaries "x1,2)" the result is "crosses(f,5,1,2)".
			String crossesExpressionStr = new StringBuffer("crosses(").append(statusFunction).append(",").append(resolution).append(",").append(boundaries.substring(1)).toString();
			parseCrossesExpression(crossesExpressionStr, elements,elementsIndexes, aliases, operatorNodeLineNum);
		}
					
	}
	/**
	 * Handles the "all" operator: reads its where text, detection and repeat modes, then operands,
	 * then keys, builds the elements map and finally compiles each operand's expressions. The
	 * later operator parsers follow the same order, which the steps below depend on.
	 */
	private void parseAll(Node allNode, Lifespan situationLifespan, HashMap aliases, StringBuffer whereConditionStr, HashMap elements, HashMap elementsIndexes){
		String detectionMode = BaseParser.getAttribute(allNode, "detectionMode");
		String repeatMode = BaseParser.getAttribute(allNode, "repeatMode");
		String operatorNodeLineNum = (String)((NodeImpl)allNode).getUserData("Line");
		int detectionModeID;
		int repeatModeID;
		Operand currOperand;
		// Raw where text; it is compiled later by parseOperatorConditionExpressions.
		String whereStr = BaseParser.getAttribute(allNode, "where");

		// The buffer is empty on entry, so inserting at position 0 simply sets it.
		if (whereStr != null)
			whereConditionStr.insert(0,whereStr);
		// When the attribute is absent the situation keeps its default detection mode.
		if (detectionMode != null){
			try{
				detectionModeID = MetaDataUtil.getDetectionModeID(detectionMode);
				// Setting a mode here does not check it against persistence; parse checks that
				// after the operator returns.
				newSituation.setDetectionMode(detectionModeID);
			}catch(InvalidDataException e){
				addParserError(definitionType, situationName, operatorNodeLineNum, new StringBuffer("The situation operator ALL has illegal detection mode ").append(detectionMode).append(" .").toString());
			}
		}
		// Same rule as for the detection mode: absent means the default, and an unknown name adds
		// an error.
		if (repeatMode != null){
			try{
				repeatModeID = MetaDataUtil.getRepeatID(repeatMode);
				newSituation.setRepeat(repeatModeID);
			}catch(InvalidDataException e){
				addParserError(definitionType, situationName, operatorNodeLineNum, new StringBuffer("The situation operator ALL has illegal repeat mode ").append(repeatMode).append(" .").toString());
			}
		}
		NodeList allSubNodes = allNode.getChildNodes();
		int i;
		int numOfNodes = allSubNodes.getLength();
		Node allSubNode;
		String allSubNodeName;
		// First pass: only operandAll children become operands, in document order, which becomes
		// their index order in elementsIndexes.
		for(i=0; i<numOfNodes; i++){
			allSubNode = allSubNodes.item(i);
			allSubNodeName = allSubNode.getNodeName();
			if (allSubNodeName.equals("operandAll"))
				parseOperand(allSubNode, "all",  aliases);
		}

		// Keys are parsed in a separate pass after all operands because checkLocalKey verifies
		// each key against every operand already added; a keyBy placed before an operand in the
		// XML is still checked against it.
		for(i=0; i<numOfNodes; i++){
			allSubNode = allSubNodes.item(i);
			allSubNodeName = allSubNode.getNodeName();
			if (allSubNodeName.equals("keyBy"))
				parseKeyBy(allSubNode);
		}

		// Built after keys because updateElementsWithKeys reads the situation's local keys;
		// operands get indexes 0, 1, ... in order, skipping operands whose event is missing.
		createElementsForConditionExprParsing(situationLifespan, elements, elementsIndexes);
		
		//parse operands expressions
		int numOfOperands = newSituation.getOperandsNum();
		for(i=0;i<numOfOperands;i++){
			currOperand = (Operand)newSituation.getOperand(i);
			parseOperandExpressions(currOperand, currOperand.getDesc(), (Event)currOperand.getEvent(), aliases, elements, elementsIndexes);
		}		
	}
	/**
	 * Handles "sequence" the same way as "all", reading operandSequence children; operand order
	 * matters for this operator and is the document order.
	 */
	private void parseSequence(Node sequenceNode, Lifespan situationLifespan, HashMap aliases, StringBuffer whereConditionStr, HashMap elements, HashMap elementsIndexes){
		String detectionMode = BaseParser.getAttribute(sequenceNode, "detectionMode");
		String repeatMode = BaseParser.getAttribute(sequenceNode, "repeatMode");
		String operatorNodeLineNum = (String)((NodeImpl)sequenceNode).getUserData("Line");
		int detectionModeID;
		int repeatModeID;
		Operand currOperand;
		// The where text is kept for compilation after the operator returns.
		String whereStr = BaseParser.getAttribute(sequenceNode, "where");

		if (whereStr != null)
			whereConditionStr.insert(0,whereStr);
		if (detectionMode != null){
			try{
				detectionModeID = MetaDataUtil.getDetectionModeID(detectionMode);
				newSituation.setDetectionMode(detectionModeID);
			}catch(InvalidDataException e){
				addParserError(definitionType, situationName, operatorNodeLineNum, new StringBuffer("The situation operator SEQUENCE has illegal detection mode ").append(detectionMode).append(" .").toString());
			}
		}
		if (repeatMode != null){
			try{
				repeatModeID = MetaDataUtil.getRepeatID(repeatMode);
				newSituation.setRepeat(repeatModeID);
			}catch(InvalidDataException e){
				addParserError(definitionType, situationName, operatorNodeLineNum, new StringBuffer("The situation operator SEQUENCE has illegal repeat mode ").append(repeatMode).append(" .").toString());
			}
		}
		// Any non-operand child, including keyBy, is skipped in the first pass.
		NodeList sequenceSubNodes = sequenceNode.getChildNodes();
		int i;
		int numOfNodes = sequenceSubNodes.getLength();
		Node sequenceSubNode;
		String sequenceSubNodeName;
		for(i=0; i<numOfNodes; i++){
			sequenceSubNode = sequenceSubNodes.item(i);
			sequenceSubNodeName = sequenceSubNode.getNodeName();
			if (sequenceSubNodeName.equals("operandSequence"))
				parseOperand(sequenceSubNode, "sequence",  aliases);
		}

		// Keys after operands, for the reason given in parseAll.
		for(i=0; i<numOfNodes; i++){
			sequenceSubNode = sequenceSubNodes.item(i);
			sequenceSubNodeName = sequenceSubNode.getNodeName();
			if (sequenceSubNodeName.equals("keyBy"))
				parseKeyBy(sequenceSubNode);
		}

		// Operand indexes follow the order in which operandSequence elements appear.
		createElementsForConditionExprParsing(situationLifespan, elements, elementsIndexes);
		
		//parse operands expressions
		int numOfOperands = newSituation.getOperandsNum();
		for(i=0;i<numOfOperands;i++){
			currOperand = (Operand)newSituation.getOperand(i);
			parseOperandExpressions(currOperand, currOperand.getDesc(), (Event)currOperand.getEvent(), aliases, elements, elementsIndexes);
		}		
	}
	/**
	 * Handles "atmost": like "all" but it has no repeat mode and requires a quantity.
	 */
	private void parseAtmost(Node atmostNode, Lifespan situationLifespan, HashMap aliases, StringBuffer whereConditionStr, HashMap elements, HashMap elementsIndexes){
		String detectionMode = BaseParser.getAttribute(atmostNode, "detectionMode");
		String quantity = BaseParser.getAttribute(atmostNode, "quantity");
		String operatorNodeLineNum = (String)((NodeImpl)atmostNode).getUserData("Line");
		int detectionModeID;
		Operand currOperand;
		// The where text of a counting operator may refer to operands only through their count
		// attribute, which parseWhereCond enforces.
		String whereStr = BaseParser.getAttribute(atmostNode, "where");
		int quantityValue = 0;

		if (whereStr != null)
			whereConditionStr.insert(0,whereStr);
		if (detectionMode != null){
			try{
				detectionModeID = MetaDataUtil.getDetectionModeID(detectionMode);
				newSituation.setDetectionMode(detectionModeID);
			}catch(InvalidDataException e){
				addParserError(definitionType, situationName, operatorNodeLineNum, new StringBuffer("The situation operator ATMOST has illegal detection mode ").append(detectionMode).append(" .").toString());
			}
		}
		// An empty or missing quantity is an error. The value is parsed as a double and truncated:
		// "3.7" gives 3 and "abc" gives a format error.
		if (quantity != null && (quantity.length() != 0)){
			try{
				// intValue truncates toward zero, so "-0.5" gives 0.
				quantityValue = new Double(quantity).intValue();
				newSituation.setQuantity(quantityValue);
			}catch(NumberFormatException e){
				addParserError(definitionType, situationName, operatorNodeLineNum, new StringBuffer("The situation operator ATMOST has illegal quantity ").append(quantity).append(" .").toString());
			}
		}
		else{
				addParserError(definitionType, situationName, operatorNodeLineNum,"Quantity must be specified for ATMOST situation");
		}

		NodeList atmostSubNodes = atmostNode.getChildNodes();
		int i;
		int numOfNodes = atmostSubNodes.getLength();
		Node atmostSubNode;
		String atmostSubNodeName;
		// Only operandAtmost children become operands.
		for(i=0; i<numOfNodes; i++){
			atmostSubNode = atmostSubNodes.item(i);
			atmostSubNodeName = atmostSubNode.getNodeName();
			if (atmostSubNodeName.equals("operandAtmost"))
				parseOperand(atmostSubNode, "atmost",  aliases);
		}

		// Second pass for keys; each key is checked against all operands added above.
		for(i=0; i<numOfNodes; i++){
			atmostSubNode = atmostSubNodes.item(i);
			atmostSubNodeName = atmostSubNode.getNodeName();
			if (atmostSubNodeName.equals("keyBy"))
				parseKeyBy(atmostSubNode);
		}
		// Elements after keys, operand expressions after elements, as in parseAll.
		createElementsForConditionExprParsing(situationLifespan, elements, elementsIndexes);
		
		//parse operands expressions
		int numOfOperands = newSituation.getOperandsNum();
		for(i=0;i<numOfOperands;i++){
			currOperand = (Operand)newSituation.getOperand(i);
			parseOperandExpressions(currOperand, currOperand.getDesc(), (Event)currOperand.getEvent(), aliases, elements, elementsIndexes);
		}		
	}
	

	/**
	 * Handles "atleast": detection and repeat modes plus a required quantity, then operands, keys,
	 * elements and operand expressions in that order.
	 */
	private void parseAtleast(Node atleastNode,Lifespan newLifespan,HashMap aliases,StringBuffer whereConditionStr,HashMap elements,HashMap elementsIndexes) {
		String detectionMode = BaseParser.getAttribute(atleastNode,"detectionMode");
		String repeatMode = BaseParser.getAttribute(atleastNode,"repeatMode");
		String quantity = BaseParser.getAttribute(atleastNode,"quantity");
		String operatorNodeLineNum = (String)((NodeImpl)atleastNode).getUserData("Line");
		String whereStr = BaseParser.getAttribute(atleastNode,"where");
		if(whereStr != null){
			whereConditionStr.insert(0,whereStr);
		}
		if(detectionMode != null){
			try{
				newSituation.setDetectionMode(MetaDataUtil.getDetectionModeID(detectionMode));
			} catch(InvalidDataException e){
				addParserError(definitionType,situationName,operatorNodeLineNum,
					new StringBuffer("The situation operator ATLEAST has illegal detection mode ").append(detectionMode).append(" .").toString());
			}
		}

		if(repeatMode != null){
			try{
				newSituation.setRepeat(MetaDataUtil.getRepeatID(repeatMode));
			} catch(InvalidDataException e){
				addParserError(definitionType,situationName,operatorNodeLineNum,
					new StringBuffer("The situation operator ATLEAST has illegal repeat mode ").append(repeatMode).append(" .").toString());
			}
		}

		// Same quantity rule as ATMOST: "2" gives 2, "2.9" gives 2, empty or missing adds an
		// error.
		if(quantity != null && quantity.length() != 0){
			try{
				newSituation.setQuantity((new Double(quantity)).intValue());
			} catch(NumberFormatException e){
				addParserError(definitionType,situationName,operatorNodeLineNum,
					new StringBuffer("The situation operator ATLEAST has illegal quantity ").append(quantity).append(" .").toString());
			}
		} else {
			addParserError(definitionType,situationName,operatorNodeLineNum,"Quantity must be specified for ATLEAST situation");
		}

		// The child list is walked twice, first for operandAtleast and then for keyBy.
		NodeList atleastSubNodes = atleastNode.getChildNodes();
		int numOfNodes = atleastSubNodes.getLength();
		for(int i = 0; i < numOfNodes; i++){
			Node atleastSubNode = atleastSubNodes.item(i);
			String atleastSubNodeName = atleastSubNode.getNodeName();
			if(atleastSubNodeName.equals("operandAtleast")){
				parseOperand(atleastSubNode,"atleast",aliases);
			} 
		}

		for(int i = 0; i < numOfNodes; i++){
			Node atleastSubNode = atleastSubNodes.item(i);
			String atleastSubNodeName = atleastSubNode.getNodeName();
			if(atleastSubNodeName.equals("keyBy")){
				parseKeyBy(atleastSubNode);
			} 
		}

		// Operand expressions need this map, so it must be built before the loop below.
		createElementsForConditionExprParsing(newLifespan,elements,elementsIndexes);

		// Includes any operands added by an earlier operator child, since parse runs every
		// operator child it finds.
		int numOfOperands = newSituation.getOperandsNum();
		for(int i = 0; i < numOfOperands; i++){
			Operand currOperand = (Operand)newSituation.getOperand(i);
			parseOperandExpressions(currOperand,currOperand.getDesc(),(Event)currOperand.getEvent(),aliases,elements,elementsIndexes);
		}
	}
	
	/**
	 * Handles "nth" with the same attributes and order as atleast.
	 */
	private void parseNth(Node nthNode,Lifespan newLifespan,HashMap aliases,StringBuffer whereConditionStr,HashMap elements,HashMap elementsIndexes) {
		String detectionMode = BaseParser.getAttribute(nthNode,"detectionMode");
		String repeatMode = BaseParser.getAttribute(nthNode,"repeatMode");
		String quantity = BaseParser.getAttribute(nthNode,"quantity");
		String operatorNodeLineNum = (String)((NodeImpl)nthNode).getUserData("Line");
		String whereStr = BaseParser.getAttribute(nthNode,"where");
		if(whereStr != null){
			whereConditionStr.insert(0,whereStr);
		}
		if(detectionMode != null){
			try{
				newSituation.setDetectionMode(MetaDataUtil.getDetectionModeID(detectionMode));
			} catch(InvalidDataException e){
				addParserError(definitionType,situationName,operatorNodeLineNum,
						new StringBuffer("The situation operator Nth has illegal detection mode ").append(detectionMode).append(" .").toString());
			}
		}

		if(repeatMode != null){
			try{
				newSituation.setRepeat(MetaDataUtil.getRepeatID(repeatMode));
			} catch(InvalidDataException e){
				addParserError(definitionType,situationName,operatorNodeLineNum,
						new StringBuffer("The situation operator Nth has illegal repeat mode ").append(repeatMode).append(" .").toString());
			}
		}

		// The quantity is truncated to an int, so "4.0" gives 4.
		if(quantity != null && quantity.length() != 0){
			try{
				newSituation.setQuantity((new Double(quantity)).intValue());
			} catch(NumberFormatException e){
				addParserError(definitionType,situationName,operatorNodeLineNum,
						new StringBuffer("The situation operator Nth has illegal quantity ").append(quantity).append(" .").toString());
			}
		} else {
			addParserError(definitionType,situationName,operatorNodeLineNum,"Quantity must be specified for Nth situation");
		}

		// Operands come from operandNth children only.
		NodeList nthSubNodes = nthNode.getChildNodes();
		int numOfNodes = nthSubNodes.getLength();
		for(int i = 0; i < numOfNodes; i++){
			Node nthSubNode = nthSubNodes.item(i);
			String nthSubNodeName = nthSubNode.getNodeName();
			if(nthSubNodeName.equals("operandNth")){
				parseOperand(nthSubNode,"nth",aliases);
			} 
		}

		// Keys are checked against every nth operand added in the first pass.
		for(int i = 0; i < numOfNodes; i++){
			Node nthSubNode = nthSubNodes.item(i);
			String nthSubNodeName = nthSubNode.getNodeName();
			if(nthSubNodeName.equals("keyBy")){
				parseKeyBy(nthSubNode);
			} 
		}

		// Built after keys so the keys are visible to operand expressions.
		createElementsForConditionExprParsing(newLifespan,elements,elementsIndexes);

		int numOfOperands = newSituation.getOperandsNum();
		for(int i = 0; i < numOfOperands; i++){
			Operand currOperand = (Operand)newSituation.getOperand(i);
			parseOperandExpressions(currOperand,currOperand.getDesc(),(Event)currOperand.getEvent(),aliases,elements,elementsIndexes);
		}
	}
	
	/**
	 * Handles "unless". The detection mode is fixed to deferred and not read from the XML. Both
	 * operandUnless and operandNot children become operands.
	 */
	private void parseUnless(Node unlessNode,Lifespan newLifespan,HashMap aliases,StringBuffer whereConditionStr,HashMap elements,HashMap elementsIndexes) {
		// Fixed value; a detectionMode attribute on the element is ignored.
		String detectionMode = "deferred";
		String operatorNodeLineNum = (String)((NodeImpl)unlessNode).getUserData("Line");
		String whereStr = BaseParser.getAttribute(unlessNode,"where");
		if(whereStr != null){
			whereConditionStr.insert(0,whereStr);
		}
		try{
			// This assignment always runs, so an unless situation always gets the deferred mode id
			// unless the lookup fails.
			newSituation.setDetectionMode(MetaDataUtil.getDetectionModeID(detectionMode));
		} catch(InvalidDataException e){
			addParserError(definitionType,situationName,operatorNodeLineNum,
				new StringBuffer("The situation operator UNLESS has illegal detection mode ").append(detectionMode).append(" .").toString());
		}

		NodeList unlessSubNodes = unlessNode.getChildNodes();
		int numOfNodes = unlessSubNodes.getLength();
		for(int i = 0; i < numOfNodes; i++){
			Node unlessSubNode = unlessSubNodes.item(i);
			String unlessSubNodeName = unlessSubNode.getNodeName();
			// Operands named in operandUnless get their alias added to the shared aliases map.
			if(unlessSubNodeName.equals("operandUnless")){
				parseOperand(unlessSubNode,"unless",aliases);
			} 

			// operandNot children are passed "not", so parseOperand keeps their alias out of the
			// shared aliases map; the alias still becomes the operand's name.
			if(unlessSubNodeName.equals("operandNot")){
				parseOperand(unlessSubNode,"not",aliases);
			} 
		}

		// Keys are checked against both kinds of operand.
		for(int i = 0; i < numOfNodes; i++){
			Node unlessSubNode = unlessSubNodes.item(i);
			String unlessSubNodeName = unlessSubNode.getNodeName();
			if(unlessSubNodeName.equals("keyBy")){
				parseKeyBy(unlessSubNode);
			} 
		}

		// Both unless and not operands receive element indexes in document order.
		createElementsForConditionExprParsing(newLifespan,elements,elementsIndexes);

		int numOfOperands = newSituation.getOperandsNum();
		for(int i = 0; i < numOfOperands; i++){
			Operand currOperand = (Operand)newSituation.getOperand(i);
			parseOperandExpressions(currOperand,currOperand.getDesc(),(Event)currOperand.getEvent(),aliases,elements,elementsIndexes);
		}
	}

	/**
	 * Handles "not" with a fixed deferred mode. It reads operandNot children only; it does not
	 * read keyBy or a where attribute.
	 */
	private void parseNot(Node notNode,Lifespan newLifespan,HashMap aliases,HashMap elements,HashMap elementsIndexes) {
		String detectionMode = "deferred";
		String operatorNodeLineNum = (String)((NodeImpl)notNode).getUserData("Line");
		// Always true, because the mode is the fixed string above.
		if(detectionMode != null){
			try{
				newSituation.setDetectionMode(MetaDataUtil.getDetectionModeID(detectionMode));
			} catch(InvalidDataException e){
				addParserError(definitionType,situationName,operatorNodeLineNum,
					new StringBuffer("The situation operator NOT has illegal detection mode ").append(detectionMode).append(" .").toString());
			}
		}

		NodeList notSubNodes = notNode.getChildNodes();
		int numOfNodes = notSubNodes.getLength();
		for(int i = 0; i < numOfNodes; i++){
			Node notSubNode = notSubNodes.item(i);
			String notSubNodeName = notSubNode.getNodeName();
			// Each operand is passed "not", so no alias enters the shared aliases map.
			if(notSubNodeName.equals("operandNot")){
				parseOperand(notSubNode,"not",aliases);
			} 
		}
		// Local keys are not read by this operator, so only lifespan keys reach the elements map.
		createElementsForConditionExprParsing(newLifespan,elements,elementsIndexes);

		int numOfOperands = newSituation.getOperandsNum();
		for(int i = 0; i < numOfOperands; i++){
			Operand currOperand = (Operand)newSituation.getOperand(i);
			parseOperandExpressions(currOperand,currOperand.getDesc(),(Event)currOperand.getEvent(),aliases,elements,elementsIndexes);
		}
	}

	/**
	 * Handles "every" with a fixed immediate mode and a literal interval. It adds no operands, so
	 * the loop at the end only sees operands left by another operator child.
	 */
	private void parseEvery(Node everyNode,Lifespan newLifespan,HashMap aliases,HashMap elements,HashMap elementsIndexes) {
		String detectionMode = "immediate";
		// Unlike AFTER, EVERY accepts only a literal interval; a non-numeric value is an error,
		// not an expression.
		String interval = BaseParser.getAttribute(everyNode,"interval");
		String operatorNodeLineNum = (String)((NodeImpl)everyNode).getUserData("Line");
		if(detectionMode != null){
			try{
				newSituation.setDetectionMode(MetaDataUtil.getDetectionModeID(detectionMode));
			} catch(InvalidDataException e){
				addParserError(definitionType,situationName,operatorNodeLineNum,
					new StringBuffer("The situation operator EVERY has illegal detection mode ").append(detectionMode).append(" .").toString());
			}
		}

		if(interval != null){
			try{
				// "60000" gives 60000. "0" is reported but still stored, and "1.5" fails Long
				// parsing and is reported as illegal.
				long intervalValue = (new Long(interval)).longValue();
				if(intervalValue == 0L){
					addParserError(definitionType,situationName,operatorNodeLineNum,"0 is not allowed for EVERY interval.");
				}
				newSituation.setInterval(intervalValue);
			} catch(NumberFormatException e){
				addParserError(definitionType,situationName,operatorNodeLineNum,
					new StringBuffer("The situation operator EVERY has illegal interval ").append(interval).append(" .").toString());
			}
		}
		// Still built so that lifespan initiators, terminators and keys are indexed for later
		// expressions.
		createElementsForConditionExprParsing(newLifespan,elements,elementsIndexes);

		int numOfOperands = newSituation.getOperandsNum();
		for(int i = 0; i < numOfOperands; i++){
			Operand currOperand = (Operand)newSituation.getOperand(i);
			parseOperandExpressions(currOperand,currOperand.getDesc(),(Event)currOperand.getEvent(),aliases,elements,elementsIndexes);
		}
	}

	/**
	 * Handles "at" with a fixed immediate mode and a time pattern; like every, it adds no operands
	 * itself.
	 */
	private void parseAt(Node atNode,Lifespan newLifespan,HashMap aliases,HashMap elements,HashMap elementsIndexes) {
		String detectionMode = "immediate";
		// Missing pattern means neither the string nor the numeric time is set.
		String timePattern = BaseParser.getAttribute(atNode,"timePattern");
		String operatorNodeLineNum = (String)((NodeImpl)atNode).getUserData("Line");
		if(detectionMode != null){
			try{
				newSituation.setDetectionMode(MetaDataUtil.getDetectionModeID(detectionMode));
			} catch(InvalidDataException e){
				addParserError(definitionType,situationName,operatorNodeLineNum,
					new StringBuffer("The situation operator AT has illegal detection mode ").append(detectionMode).append(" .").toString());
			}
		}

		if(timePattern != null){
			try{
				// The pattern must match day/month/year-hour:minute:second as given to parseDate;
				// a mismatch raises ParseException and is reported.
				long time = AmitUtils.parseDate(timePattern,"dd/MM/yyyy-HH:mm:ss").getTime();
				// The string and the numeric time are set together and only after a successful
				// parse, so they never disagree.
				newSituation.setTimePatternStr(timePattern);
				newSituation.setTimePattern(time);
			} catch(ParseException e){
				addParserError(definitionType,situationName,operatorNodeLineNum,
					new StringBuffer("The situation operator AT has illegal time pattern ").append(timePattern).append(" .").toString());
			}
		}
		createElementsForConditionExprParsing(newLifespan,elements,elementsIndexes);

		int numOfOperands = newSituation.getOperandsNum();
		for(int i = 0; i < numOfOperands; i++){
			Operand currOperand = (Operand)newSituation.getOperand(i);
			parseOperandExpressions(currOperand,currOperand.getDesc(),(Event)currOperand.getEvent(),aliases,elements,elementsIndexes);
		}
	}
	
	/**
	 * Handles "after" with a fixed immediate mode and an optional correlate mode. Its interval is
	 * read later in parseOperatorConditionExpressions, where it may also be an expression.
	 */
	private void parseAfter(Node afterNode,Lifespan newLifespan,HashMap aliases,HashMap elements,HashMap elementsIndexes) {
		String detectionMode = "immediate";
		// Absent correlate leaves the situation's default.
		String correlate = BaseParser.getAttribute(afterNode,"correlate");
		String operatorNodeLineNum = (String)((NodeImpl)afterNode).getUserData("Line");
		if(detectionMode != null){
			try{
				newSituation.setDetectionMode(MetaDataUtil.getDetectionModeID(detectionMode));
			} catch(InvalidDataException e){
				addParserError(definitionType,situationName,operatorNodeLineNum,
					new StringBuffer("The situation operator AFTER has illegal detection mode ").append(detectionMode).append(" .").toString());
			}
		}

		if(correlate != null){
			try{
				// Unknown correlate names make getCorrelateID throw and add an error.
				newSituation.setCorrelate(MetaDataUtil.getCorrelateID(correlate));
			} catch(InvalidDataException e){
				addParserError(definitionType,situationName,operatorNodeLineNum,
					new StringBuffer("The situation operator AFTER has illegal correlate ").append(correlate).append(" .").toString());
			}
		}

		NodeList afterSubNodes = afterNode.getChildNodes();
		int numOfNodes = afterSubNodes.getLength();
		for(int i = 0; i < numOfNodes; i++){
			Node afterSubNode = afterSubNodes.item(i);
			String afterSubNodeName = afterSubNode.getNodeName();
			// Operands come from operandAfter children.
			if(afterSubNodeName.equals("operandAfter")){
				parseOperand(afterSubNode,"after",aliases);
			} 
		}

		for(int i = 0; i < numOfNodes; i++){
			Node afterSubNode = afterSubNodes.item(i);
			String afterSubNodeName = afterSubNode.getNodeName();
			// Keys after operands, so each key is checked against every operand.
			if(afterSubNodeName.equals("keyBy")){
				parseKeyBy(afterSubNode);
			} 
		}

		// The interval expression parsed later uses this map, so it must exist before
		// parseOperatorConditionExpressions runs.
		createElementsForConditionExprParsing(newLifespan,elements,elementsIndexes);

		int numOfOperands = newSituation.getOperandsNum();
		for(int i = 0; i < numOfOperands; i++){
			Operand currOperand = (Operand)newSituation.getOperand(i);
			parseOperandExpressions(currOperand,currOperand.getDesc(),(Event)currOperand.getEvent(),aliases,elements,elementsIndexes);
		}
	}

	/**
	 * Handles "report": detection and repeat modes, operandReport children and keys. It has no
	 * quantity; report is one of the operators whose operands may carry min, max, average and sum
	 * expressions.
	 */
	private void parseReport(Node reportNode,Lifespan newLifespan,HashMap aliases,StringBuffer whereConditionStr,HashMap elements,HashMap elementsIndexes) {
		String detectionMode = BaseParser.getAttribute(reportNode,"detectionMode");
		String repeatMode = BaseParser.getAttribute(reportNode,"repeatMode");
		String operatorNodeLineNum = (String)((NodeImpl)reportNode).getUserData("Line");
		// The where condition of report is checked by checkVarsForAggregExpr because report is an
		// aggregation operator.
		String whereStr = BaseParser.getAttribute(reportNode,"where");
		if(whereStr != null){
			whereConditionStr.insert(0,whereStr);
		}
		if(detectionMode != null){
			try{
				newSituation.setDetectionMode(MetaDataUtil.getDetectionModeID(detectionMode));
			} catch(InvalidDataException e){
				addParserError(definitionType,situationName,operatorNodeLineNum,
					new StringBuffer("The situation operator REPORT has illegal detection mode ").append(detectionMode).append(" .").toString());
			}
		}

		if(repeatMode != null){
			try{
				newSituation.setRepeat(MetaDataUtil.getRepeatID(repeatMode));
			} catch(InvalidDataException e){
				addParserError(definitionType,situationName,operatorNodeLineNum,
					new StringBuffer("The situation operator REPORT has illegal repeat mode ").append(repeatMode).append(" .").toString());
			}
		}

		// The child list is walked twice so keys are checked against all operands.
		NodeList reportSubNodes = reportNode.getChildNodes();
		int numOfNodes = reportSubNodes.getLength();
		for(int i = 0; i < numOfNodes; i++){
			Node reportSubNode = reportSubNodes.item(i);
			String reportSubNodeName = reportSubNode.getNodeName();
			if(reportSubNodeName.equals("operandReport")){
				parseOperand(reportSubNode,"report",aliases);
			} 
		}

		for(int i = 0; i < numOfNodes; i++){
			Node reportSubNode = reportSubNodes.item(i);
			String reportSubNodeName = reportSubNode.getNodeName();
			if(reportSubNodeName.equals("keyBy")){
				parseKeyBy(reportSubNode);
			} 
		}

		// Aggregation expressions on each operand are compiled against this map.
		createElementsForConditionExprParsing(newLifespan,elements,elementsIndexes);

		int numOfOperands = newSituation.getOperandsNum();
		for(int i = 0; i < numOfOperands; i++){
			Operand currOperand = (Operand)newSituation.getOperand(i);
			parseOperandExpressions(currOperand,currOperand.getDesc(),(Event)currOperand.getEvent(),aliases,elements,elementsIndexes);
		}
	}
	
	/**
	 * Handles "percentage": like report, plus a required quantity read from the percentageQuantity
	 * attribute.
	 */
	private void parsePercentage(Node percentageNode,Lifespan newLifespan,HashMap aliases,StringBuffer whereConditionStr,HashMap elements,HashMap elementsIndexes) {
		String detectionMode = BaseParser.getAttribute(percentageNode,"detectionMode");
		String repeatMode = BaseParser.getAttribute(percentageNode,"repeatMode");
		// Read from "percentageQuantity", not "quantity"; both are stored with setQuantity.
		String quantity = BaseParser.getAttribute(percentageNode,"percentageQuantity");
		String operatorNodeLineNum = (String)((NodeImpl)percentageNode).getUserData("Line");
		String whereStr = BaseParser.getAttribute(percentageNode,"where");
		if(whereStr != null){
			whereConditionStr.insert(0,whereStr);
		}
		if(detectionMode != null){
			try{
				newSituation.setDetectionMode(MetaDataUtil.getDetectionModeID(detectionMode));
			} catch(InvalidDataException e){
				addParserError(definitionType,situationName,operatorNodeLineNum,
					new StringBuffer("The situation operator PERCENTAGE has illegal detection mode ").append(detectionMode).append(" .").toString());
			}
		}

		if(repeatMode != null){
			try{
				newSituation.setRepeat(MetaDataUtil.getRepeatID(repeatMode));
			} catch(InvalidDataException e){
				addParserError(definitionType,situationName,operatorNodeLineNum,
					new StringBuffer("The situation operator PERCENTAGE has illegal repeat mode ").append(repeatMode).append(" .").toString());
			}
		}

		// "50" gives 50 and "33.3" gives 33; empty or missing adds an error.
		if(quantity != null && quantity.length() != 0){
			try{
				newSituation.setQuantity((new Double(quantity)).intValue());
			} catch(NumberFormatException e){
				addParserError(definitionType,situationName,operatorNodeLineNum,
					new StringBuffer("The situation operator PERCENTAGE has illegal quantity ").append(quantity).append(" .").toString());
			}
		} else {
			addParserError(definitionType,situationName,operatorNodeLineNum,"Quantity must be specified for PERCENTAGE situation");
		}

		NodeList percentageSubNodes = percentageNode.getChildNodes();
		int numOfNodes = percentageSubNodes.getLength();
		for(int i = 0; i < numOfNodes; i++){
			Node percentageSubNode = percentageSubNodes.item(i);
			String percentageSubNodeName = percentageSubNode.getNodeName();
			// Operands come from operandPercentage children; percentage is the only operator where
			// satisfy expressions are compiled.
			if(percentageSubNodeName.equals("operandPercentage")){
				parseOperand(percentageSubNode,"percentage",aliases);
			} 
		}

		for(int i = 0; i < numOfNodes; i++){
			Node percentageSubNode = percentageSubNodes.item(i);
			String percentageSubNodeName = percentageSubNode.getNodeName();
			if(percentageSubNodeName.equals("keyBy")){
				parseKeyBy(percentageSubNode);
			} 
		}

		createElementsForConditionExprParsing(newLifespan,elements,elementsIndexes);

		int numOfOperands = newSituation.getOperandsNum();
		for(int i = 0; i < numOfOperands; i++){
			Operand currOperand = (Operand)newSituation.getOperand(i);
			parseOperandExpressions(currOperand,currOperand.getDesc(),(Event)currOperand.getEvent(),aliases,elements,elementsIndexes);
		}
	}


    /**
     * Handles "crosses": modes, operandCrosses children and keys. The status function, resolution
     * and boundaries become one expression later in parseOperatorConditionExpressions.
     */
    private void parseCrosses(Node crossesNode, Lifespan newLifespan, HashMap aliases, StringBuffer whereConditionStr,
            HashMap elements, HashMap elementsIndexes) {

        String detectionMode = BaseParser.getAttribute(crossesNode, "detectionMode");
        String repeatMode = BaseParser.getAttribute(crossesNode, "repeatMode");
        String operatorNodeLineNum = (String)((NodeImpl)crossesNode).getUserData("Line");

        // the operator's where condition goes in front of the collected condition
        String whereStr = BaseParser.getAttribute(crossesNode, "where");
        if (whereStr != null) {
            whereConditionStr.insert(0, whereStr);
        }

        // setting the detection mode
        if (detectionMode != null) {
            try {
                newSituation.setDetectionMode(MetaDataUtil.getDetectionModeID(detectionMode));
            } catch (InvalidDataException e) {
                addParserError(definitionType, situationName, operatorNodeLineNum, 
					"The situation operator CROSSES has illegal detection mode " + detectionMode + " .");
            }
        }

        // setting the repeat mode
        if (repeatMode != null) {
            try {
                newSituation.setRepeat(MetaDataUtil.getRepeatID(repeatMode));
            } catch (InvalidDataException e) {
                addParserError(definitionType, situationName, operatorNodeLineNum, 
					"The situation operator CROSSES has illegal repeat mode " + repeatMode + " .");
            }
        }

        NodeList crossesSubNodes = crossesNode.getChildNodes();
        int numOfNodes = crossesSubNodes.getLength();

        // operands first, key by afterwards
        for (int i = 0; i < numOfNodes; i++) {
            Node crossesSubNode = crossesSubNodes.item(i);
            String crossesSubNodeName = crossesSubNode.getNodeName();
            // Operands are passed "crosses", which only affects whether their alias enters the
            // shared aliases map (it does).
            if (crossesSubNodeName.equals("operandCrosses")) {
                parseOperand(crossesSubNode, "crosses", aliases);
            }
        }
        for (int i = 0; i < numOfNodes; i++) {
            Node crossesSubNode = crossesSubNodes.item(i);
            String crossesSubNodeName = crossesSubNode.getNodeName();
            if (crossesSubNodeName.equals("keyBy")) {
                parseKeyBy(crossesSubNode);
            }
        }

        // The crosses expression built later is compiled against this map.
        createElementsForConditionExprParsing(newLifespan, elements, elementsIndexes);

        // parse the expressions of every operand
        int numOfOperands = newSituation.getOperandsNum();
        // Crosses is one of the aggregation operators, so min, max, average and sum expressions
        // are compiled here.
        for (int i = 0; i < numOfOperands; i++) {
            Operand currOperand = (Operand)newSituation.getOperand(i);
            parseOperandExpressions(currOperand, currOperand.getDesc(), (Event)currOperand.getEvent(), aliases,
                    elements, elementsIndexes);
        }
    }

    /**
     * Turns one operand element into an Operand. Numeric and enumerated attributes are validated
     * now. Expression attributes are stored as raw strings and compiled only in
     * parseOperandExpressions, after every operand and key is known. The operand is added to the
     * situation even when its event is missing.
     */
    private void parseOperand(Node operandNode, String operatorName, HashMap aliases)
     {

        // Uses the inherited getAttribute; each missing attribute gives null, which the checks
        // below treat as not set.
        String operandEventName = getAttribute(operandNode, "eventType");
        String aliasName = getAttribute(operandNode, "as");
        String quantifier = getAttribute(operandNode, "quantifier");
        String threshold = getAttribute(operandNode, "threshold");
        String override = getAttribute(operandNode, "override");
        String retain = getAttribute(operandNode, "retain");
        String necessity = getAttribute(operandNode, "necessity");
        String quantifierType = getAttribute(operandNode, "quantifierType");
        String weight = getAttribute(operandNode, "weight");
        String counted = getAttribute(operandNode, "counted");
        String satisfy = getAttribute(operandNode, "satisfy");
        String max = getAttribute(operandNode, "max");
        String partMax = getAttribute(operandNode, "partMax");
        String min = getAttribute(operandNode, "min");
        String partMin = getAttribute(operandNode, "partMin");
        String average = getAttribute(operandNode, "average");
        String partAvg = getAttribute(operandNode, "partAvg");
        String sum = getAttribute(operandNode, "sum");
        String addToSum = getAttribute(operandNode, "addToSum");
        String sampleMeasurementUnit = getAttribute(operandNode, "sampleMeasurementUnit");
        String sampleRate = getAttribute(operandNode, "sampleRate");

        // Errors about this operand point at its own element.
        String operandNodeLineNum = (String)((NodeImpl)operandNode).getUserData("Line");

        // update situation containing the given event
        newDependencies.addEventInfluenceOnSituation(operandEventName, situationName);

        // update aliases
        if ((aliasName != null) && (!operatorName.equals("not"))) {
            // Lets situation-level expressions refer to the event through the alias; "not"
            // operands are left out of this shared map.
            aliases.put(aliasName, operandEventName);
        }

        // A fresh operand per element; nothing is shared between operands of the same event.
        Operand operand = new Operand();

	    String operandName;
        // The operand's name is its alias, or else its event name. Two operands of event "Order"
        // without aliases are both named "Order", so addCurrentElement reports the second as a
        // duplicate.
        if (aliasName == null) operandName = operandEventName;
        else operandName = aliasName;

        // name of the operand
        operand.setDesc(operandName);

        // name of the event which is the operand
        operand.setOperandEventDesc(operandEventName);

        // setting the quantifier
        if (quantifier != null) {
            // Unknown quantifier names make getQuantifierID throw; the operand then keeps its
            // default quantifier, and is not given 1.
            try {
                int quantifierId = MetaDataUtil.getQuantifierID(quantifier);
                operand.setQuantifier(quantifierId);
            } catch (InvalidDataException e) {
                addParserError(definitionType, situationName, operandNodeLineNum, 
					"The situation operand " + operandName + " has illegal quantifier attribute " + quantifier + " .");
            }
        } else operand.setQuantifier(1);

        // setting the quantifier type
        if (quantifierType != null) {
            // Same handling for the quantifier type; when absent the id 2 is set.
            try {
                int quantifierTypeId = MetaDataUtil.getQuantifierTypeID(quantifierType);
                operand.setQuantifierType(quantifierTypeId);
            } catch (InvalidDataException e) {
                addParserError(definitionType, situationName, operandNodeLineNum, 
					"The situation operand " + operandName + " has illegal quantifier type attribute " + quantifierType + " .");
            }
        } else operand.setQuantifierType(2);

        // setting the counted attribute
        if (counted != null) {
	        // A non-boolean value is reported and counted keeps its default.
	        if (isBoolean(counted)) {
                operand.setCounted(Boolean.valueOf(counted));
	        } else {
                addParserError(definitionType, situationName, operandNodeLineNum, 
					"The situation operand " + operandName + " has illegal counted attribute " + counted + " . " +
					"It should be boolean.");
	        }
        }
        
        // setting the necessity
        if (necessity != null) {
            // Necessity must parse as a double, for example "0.5"; "high" is reported.
            try {
                operand.setNecessity(new Double(necessity));
            } catch (NumberFormatException e) {
                addParserError(definitionType, situationName, operandNodeLineNum, 
					"The situation operand "  + operandName + " has illegal necessity format attribute " + necessity + " .");
            }
        }

        // setting the sample rate
        if (sampleRate != null) {
            // Only whole numbers parse: "10" is accepted, "1.5" is reported.
            try {
                operand.setSampleRate(Integer.parseInt(sampleRate));
            } catch (Exception e) {
                addParserError(definitionType, situationName, operandNodeLineNum, 
					"The situation operand "  + operandName + " has illegal sample rate attribute " + sampleRate + " .");
            }
        }
        
        // setting the sample measurement unit
        if (sampleMeasurementUnit != null) {
            // The unit name is mapped to an id by MetaDataUtil; any failure there is reported.
            try {
                int sampleMeasurementUnitId = MetaDataUtil.getSampleMasurementUnitID(sampleMeasurementUnit);
                operand.setSampleMeasurementUnit(sampleMeasurementUnitId);
            } catch (Exception e) {
                addParserError(definitionType, situationName, operandNodeLineNum, 
					"The situation operand "  + operandName + " has illegal sample measurement unit attribute " + sampleMeasurementUnit + " .");
            }
        }

       // set under the operand the expressions strings
        operand.setWeightString(weight);
        // Stored uncompiled because expressions may name operands declared later in the element.
        operand.setThresholdString(threshold);
        operand.setOverrideString(override);
        operand.setRetainString(retain);
        operand.setSatisfyString(satisfy);
        operand.setMaxString(max);
        // A missing flag becomes the string "false", so the paired max check in parseMaxExpression
        // finds "false" rather than null.
        if( partMax == null )
        {
        	partMax = "false";
        }
        operand.setPartMaxString(partMax);
        operand.setMinString(min);
        // Same default for the min flag.
        if( partMin == null )
        {
        	partMin = "false";
        }
        operand.setPartMinString(partMin);
        operand.setAverageString(average);
        // Same default for the average flag.
        if( partAvg == null )
        {
        	partAvg = "false";
        }
        operand.setPartAvgString(partAvg);
        operand.setSumString(sum);
        // Same default for the sum flag; checkVarsForAggregExpr compares this string exactly with
        // "true".
        if( addToSum == null )
        {
        	addToSum = "false";
        }
        operand.setAddToSumString(addToSum);
        
        // The operand event comes from the new metadata set.
        try {
            Event operandEvent = (Event)newMetaData.getEvent(operandEventName);
            operand.setEvent(operandEvent);
			
			// set the persistent flag in the event if the containing situation is persistent
			if (newSituation.isPersistent() && (!isIterativeParse())) {
                // Marks the event as feeding a persistent situation; skipped in iterative parses
                // so shared events are not changed.
                operandEvent.setOperandOfPersistent(Boolean.TRUE);
            }
            // if not in iterative mode, update the event definition
            // we make the operand events required
            if (!isIterativeParse()) {
				// Outside iterative parses the event is marked required and linked to this
				// situation as a sibling.
				operandEvent.setRequired(true);
				
				// inserting the new situation to the set of situations that are siblings of this event
            	operandEvent.addSibling(newSituation);
            }
        } catch (NoSuchElementException e) {
           	// A missing event leaves the operand without an Event;
           	// createElementsForConditionExprParsing and checkLocalKey report it again when they
           	// reach it.
           	addParserError(definitionType, situationName, operandNodeLineNum, 
				"The situation operand event " + operandEventName + " definition does not exist in the new definition set.");
        }
        // Added last, so keys and elements parsed afterwards see it.
        newSituation.addOperand(operand);
    }

    /**
     * Compiles every expression string of one operand, each against the shared elements map with
     * the operand's event placed under the null key. Each parser first checks whether the current
     * operator uses that expression and returns otherwise.
     */
    private void parseOperandExpressions(Operand newOperand, String operandEventName, Event operandEvent, HashMap aliasesMap,
            HashMap elements, HashMap elementsIndexes) {
        // Copying the aliases map
        HashMap aliases = new HashMap(aliasesMap);

        // inserting alias name to the 'aliases' hash also
        // but only if it is different than the event name
        String operandName = newOperand.getDesc();
        // Event name of the operand, compared below with its own name to see whether an alias was
        // given.
        String eventName = newOperand.getOperandEventDesc();
        // For an operand "big" on event "Order", the local copy gains big to Order. Because the
        // map is a copy, this mapping does not reach other operands or the situation.
        if ((operandName != null) && (!operandName.equals(eventName))) {
            aliases.put(operandName, eventName);
        }

        // we put the current scope operand event as the event element under the null key
        // while the operand's expressions are parsed
        elements.put(null, operandEvent);

        // Each expression is parsed in turn; a failure in one only adds an error and the rest
        // still run.
        String weight = newOperand.getWeightString();
        parseWeightExpression(weight, newOperand, operandEventName, elements, elementsIndexes, aliases);

        String threshold = newOperand.getThresholdString();
        parseThresholdExpression(threshold, newOperand, operandEventName, elements, elementsIndexes, aliases);

        String override = newOperand.getOverrideString();
        parseOverrideExpression(override, newOperand, operandEventName, elements, elementsIndexes, aliases);

        String retain = newOperand.getRetainString();
        parseRetainExpression(retain, newOperand, operandEventName, elements, elementsIndexes, aliases);

        String satisfy = newOperand.getSatisfyString();
        parseSatisfyExpression(satisfy, newOperand, operandEventName, elements, elementsIndexes, aliases);
        
        // Each flag (partMax, partMin, partAvg, addToSum) is compiled before its value expression;
        // the value parser then checks the flag string stored on the operand.
        String partMax = newOperand.getPartMaxString();
        parsePartMaxExpression(partMax, newOperand, operandEventName, elements, elementsIndexes, aliases);
        
        String max = newOperand.getMaxString();
        parseMaxExpression(max, newOperand, operandEventName, elements, elementsIndexes, aliases);
 
        String partMin = newOperand.getPartMinString();
        parsePartMinExpression(partMin, newOperand, operandEventName, elements, elementsIndexes, aliases);
        
        String min = newOperand.getMinString();
        parseMinExpression(min, newOperand, operandEventName, elements, elementsIndexes, aliases);
        
        String partAvg = newOperand.getPartAvgString();
        parsePartAvgExpression(partAvg, newOperand, operandEventName, elements, elementsIndexes, aliases);
        
        String average = newOperand.getAverageString();
        parseAverageExpression(average, newOperand, operandEventName, elements, elementsIndexes, aliases);
        
        String addToSum = newOperand.getAddToSumString();
        parseAddToSumExpression(addToSum, newOperand, operandEventName, elements, elementsIndexes, aliases);

        // Sum is checked against the addToSum flag parsed just above.
        String sum = newOperand.getSumString();
        parseSumExpression(sum, newOperand, operandEventName, elements, elementsIndexes, aliases);
        
        // the current scope operand event was registered with the null key; remove it again
        elements.remove(null);
    }


    /**
     * Compiles the weight expression, only for the counting operators. It requires a numeric
     * return type and records the expression as an active user of the fields it reads.
     */
    private void parseWeightExpression(String weightExpressionStr, Operand newOperand, String operandEventName, HashMap elements,
            HashMap elementsIndexes, HashMap aliases) {
        EepExpression weightEepExpression = null;
        try {

            // Returns before compiling when the operator does not use weights, so weight strings
            // on other operators are silently ignored.
            if (!isWeightExprRelevant(newSituation.getOperator())) return;

            // This variant is used for optional expressions; a null result skips the whole block
            // without error.
            weightEepExpression = getEepExpressionOrNull(weightExpressionStr, elements, elementsIndexes, eep);

	        if (weightEepExpression != null) {
                // Reports any variable naming another operand.
                checkLocalExprValidity(weightEepExpression, newOperand);

                // "number", "integer" and "double" are accepted; a "string" or "boolean" result is
                // reported and no weight is set.
                String expressionType = weightEepExpression.getExpression().getType();
                if (expressionType.equals("number") || expressionType.equals("integer") || expressionType.equals("double")) {
                	// weight return type is number
                    newOperand.setWeight(weightEepExpression);

                    // update field/event map of active users
                    addActiveUsers(situationName, operandEventName, weightEepExpression, aliases);
                } else {
                    addParserError(definitionType, situationName, situationNodeLineNum, 
						"The situation operand " + newOperand.getDesc() + " has illegal return type in weight expression " +
						weightExpressionStr + " . It should return a number.");
                }
	        }
        } catch (InvalidDataException e) {
            addParserError(definitionType, situationName, situationNodeLineNum, 
				"The situation operand " + newOperand.getDesc() + " has undefined return type in weight expression " +
			  	weightExpressionStr + " . " + e.getMessage());
        } catch (UndefinedTypeException e) {
            addParserError(definitionType, situationName, situationNodeLineNum, 
				"The situation operand " + newOperand.getDesc() + " has undefined return type in weight expression " +
			  	weightExpressionStr + " . " + e.getMessage());
        }
    }

    /**
     * True for ids 13, 14 and 15, which the template dispatch maps to nth, atmost and atleast.
     */
    private boolean isWeightExprRelevant(int operatorId) {
        if ((operatorId == 15) ||
            (operatorId == 14) ||
            (operatorId == 13)) {
            return true;
        } else return false;
    }

    /**
     * True for every operator id from 11 to 23 except 18 and 20, which the template dispatch maps
     * to every and at.
     */
    private boolean isThresholdExprRelevant(int operatorId) {
        if ((operatorId == 12) ||
            (operatorId == 11) ||
            (operatorId == 15) ||
            (operatorId == 14) ||
            (operatorId == 13) ||
            (operatorId == 23) ||
            (operatorId == 21) ||
            (operatorId == 22) ||
            (operatorId == 17) ||
            (operatorId == 19) ||
            (operatorId == 16)) {
            return true;
        } else return false;
    }

    /**
     * True for ids 11 to 15, 17 and 21 to 23; false for not (16), every (18), after (19) and at
     * (20).
     */
    private boolean isOverrideExprRelevant(int operatorId) {
        if ((operatorId == 12) ||
            (operatorId == 11) ||
            (operatorId == 15) ||
            (operatorId == 14) ||
            (operatorId == 13) ||
            (operatorId == 23) ||
            (operatorId == 21) ||
            (operatorId == 22) ||
            (operatorId == 17)) {
            return true;
        } else return false;
    }

    /**
     * True for ids 11, 12, 13, 15 and 21 to 23; compared with override, atmost (14) and unless
     * (17) are also excluded.
     */
    private boolean isRetainExprRelevant(int operatorId) {
        if ((operatorId == 12) ||
            (operatorId == 11) ||
            (operatorId == 15) ||
            (operatorId == 13) ||
            (operatorId == 23) ||
            (operatorId == 21) ||
            (operatorId == 22)) {
            return true;
        } else return false;
    }

    /**
     * Only id 22, which the template dispatch maps to percentage.
     */
    private boolean isSatisfyExprRelevant(int operatorId) {
        if (operatorId == 22) {
            return true;
        } else return false;
    }
    
    /**
     * Ids 21, 22 and 23: report, percentage and crosses. The remaining aggregation predicates
     * below use the same set.
     */
    private boolean isMaxExprRelevant(int operatorId) {
        if ((operatorId == 23) ||
            (operatorId == 21) ||
            (operatorId == 22)) {
            return true;
        } else return false;
    }
    
    private boolean isPartMaxExprRelevant(int operatorId) {
        if ((operatorId == 23) ||
            (operatorId == 21) ||
            (operatorId == 22)) {
            return true;
        } else return false;
    }
    
    private boolean isMinExprRelevant(int operatorId) {
        if ((operatorId == 23) ||
            (operatorId == 21) ||
            (operatorId == 22)) {
            return true;
        } else return false;
    }
    
    private boolean isPartMinExprRelevant(int operatorId) {
        if ((operatorId == 23) ||
            (operatorId == 21) ||
            (operatorId == 22)) {
            return true;
        } else return false;
    }
   
    private boolean isAverageExprRelevant(int operatorId) {
        if ((operatorId == 23) ||
            (operatorId == 21) ||
            (operatorId == 22)) {
            return true;
        } else return false;
    }
    
    private boolean isPartAvgExprRelevant(int operatorId) {
        if ((operatorId == 23) ||
            (operatorId == 21) ||
            (operatorId == 22)) {
            return true;
        } else return false;
    }
   
    private boolean isSumExprRelevant(int operatorId) {
        if ((operatorId == 23) ||
            (operatorId == 21) ||
            (operatorId == 22)) {
            return true;
        } else return false;
    }
    
    private boolean isAddToSumExprRelevant(int operatorId) {
        if ((operatorId == 23) ||
            (operatorId == 21) ||
            (operatorId == 22)) {
            return true;
        } else return false;
    }
   
    /**
     * Compiles an operand's threshold condition when the operator uses thresholds, checks that it
     * names only this operand, and stores both the compiled expression and its text.
     */
    private void parseThresholdExpression(String thresholdExpressionStr, Operand newOperand, String operandEventName,
            HashMap elements, HashMap elementsIndexes, HashMap aliases) {
        EepExpression thresholdEepExpression = null;

        // Checked outside the try, so an unused threshold is skipped without an error.
        if (!isThresholdExprRelevant(newSituation.getOperator())) return;
        try {
            // This variant is used for conditions; its result is passed on without a null check.
            thresholdEepExpression = getEepExpressionOrTrue(thresholdExpressionStr, elements, elementsIndexes, eep);

            // Errors are added here for variables that belong to other operands, but the
            // expression is stored anyway.
            checkLocalExprValidity(thresholdEepExpression, newOperand);

            newOperand.setThreshold(thresholdEepExpression);
            // The string is stored again alongside the compiled form.
            newOperand.setThresholdString(thresholdExpressionStr);

            // update field/event map of active users
            addActiveUsers(situationName, operandEventName, thresholdEepExpression, aliases);
        } catch (Exception e) {
            addParserError(definitionType, situationName, situationNodeLineNum, 
				"The situation operand " + newOperand.getDesc() + " has illegal threshold expression " +
				thresholdExpressionStr + " . " + e.getMessage());
        }
    }

    /**
     * Same steps as the threshold, for the override condition. Only InvalidDataException is
     * reported here; any other exception is left to the caller.
     */
    private void parseOverrideExpression(String overrideExpressionStr, Operand newOperand, String operandEventName,
            HashMap elements, HashMap elementsIndexes, HashMap aliases) {
        EepExpression overrideEepExpression = null;

        // Not, every, after and at skip override parsing.
        if (!isOverrideExprRelevant(newSituation.getOperator())) return;
        try {
            overrideEepExpression = getEepExpressionOrTrue(overrideExpressionStr, elements, elementsIndexes, eep);
                    
            checkLocalExprValidity(overrideEepExpression, newOperand);

            newOperand.setOverride(overrideEepExpression);
            newOperand.setOverrideString(overrideExpressionStr);

            // update field/event map of active users
            addActiveUsers(situationName, operandEventName, overrideEepExpression, aliases);
        } catch (InvalidDataException e) {
            addParserError(definitionType, situationName, situationNodeLineNum, 
				"The situation operand " + newOperand.getDesc() + " has illegal override expression " + 
				overrideExpressionStr + " . " + e.getMessage());
        }
    }

    /**
     * Same steps as the threshold, for the retain condition, again reporting only
     * InvalidDataException.
     */
    private void parseRetainExpression(String retainExpressionStr, Operand newOperand, String operandEventName,
            HashMap elements, HashMap elementsIndexes, HashMap aliases) {
        EepExpression retainEepExpression = null;

        // Atmost, not, unless, every, after and at skip retain parsing.
        if (!isRetainExprRelevant(newSituation.getOperator())) return;
        try {
            retainEepExpression = getEepExpressionOrTrue(retainExpressionStr, elements, elementsIndexes, eep);

            checkLocalExprValidity(retainEepExpression, newOperand);

            newOperand.setRetain(retainEepExpression);
            newOperand.setRetainString(retainExpressionStr);
            
            // update field/event map of active users
            addActiveUsers(situationName, operandEventName, retainEepExpression, aliases);
        } catch (InvalidDataException e) {
            addParserError(definitionType, situationName, situationNodeLineNum, 
				"The situation operand " + newOperand.getDesc() + " has illegal retain expression " + 
				retainExpressionStr + ". " + e.getMessage());
        }
    }

    /**
     * Compiles the satisfy condition, which only the percentage operator uses;
     * checkVarsForAggregExpr later reads its string to decide whether the operand takes part in
     * the percentage.
     */
    private void parseSatisfyExpression(String satisfyExpressionStr, Operand newOperand, String operandEventName,
            HashMap elements, HashMap elementsIndexes, HashMap aliases) {
        EepExpression satisfyEepExpression = null;

        if (!isSatisfyExprRelevant(newSituation.getOperator())) return;
        try {
            satisfyEepExpression = getEepExpressionOrTrue(satisfyExpressionStr, elements, elementsIndexes, eep);
            
            checkLocalExprValidity(satisfyEepExpression, newOperand);

            newOperand.setSatisfy(satisfyEepExpression);
            newOperand.setSatisfyString(satisfyExpressionStr);

            // update field/event map of active users
            addActiveUsers(situationName, operandEventName, satisfyEepExpression, aliases);
        } catch (Exception e) {
            addParserError(definitionType, situationName, situationNodeLineNum, 
				"The situation operand " + newOperand.getDesc() + " has illegal satisfy expression " +
				satisfyExpressionStr + " . " + e.getMessage());
        }
    }

    /**
     * Compiles the optional max expression for aggregation operators and checks it against the
     * partMax flag: both present, or neither.
     */
    private void parseMaxExpression(String maxExpressionStr, Operand newOperand, String operandEventName,
            HashMap elements, HashMap elementsIndexes, HashMap aliases) {
        EepExpression maxEepExpression = null;

        if (!isMaxExprRelevant(newSituation.getOperator())) return;
        try {

            // Null when no max is given. A compile error leaves it null too, so the pairing checks
            // below then treat it as missing.
            maxEepExpression = getEepExpressionOrNull(maxExpressionStr, elements, elementsIndexes, eep);
             
        } catch (Exception e) {
        	
        	// A missing exception message becomes "" so the error text does not end in "null".
        	String exMsg = e.getMessage();
        	if( exMsg == null )
        	{
        		exMsg = "";
        	}
            addParserError(definitionType, situationName, situationNodeLineNum, 
				"The situation operand " + newOperand.getDesc() + " has illegal max expression " +
				maxExpressionStr + " . " + exMsg);
        }

        // Stored only when compiled; a failed or absent max leaves the operand's max unset.
        if (maxEepExpression != null) {

            checkLocalExprValidity(maxEepExpression, newOperand);

            newOperand.setMax(maxEepExpression);
            newOperand.setMaxString(maxExpressionStr);

            // update field/event map of active users
            addActiveUsers(situationName, operandEventName, maxEepExpression, aliases);
        }

        // no max even though partMax is true
        if ((maxEepExpression == null) &&
                (newOperand.getPartMaxString() != null) && 
                (!(newOperand.getPartMaxString().equalsIgnoreCase("false")))) {
            // For example partMax "true" with no max attribute reports this error.
            addParserError(definitionType, situationName, situationNodeLineNum, 
				"The situation operand " + newOperand.getDesc() + " should have max expression when the partMax value is true.");
        }

        // max even though partMax is not true
        if ((maxEepExpression != null) &&
                ((newOperand.getPartMaxString() == null) || (newOperand.getPartMaxString().equalsIgnoreCase("false")))) {
            // For example max "Order.price" while partMax stays at its default "false" reports
            // this error.
            addParserError(definitionType, situationName, situationNodeLineNum, 
				"The situation operand " + newOperand.getDesc() + " should not have max expression " + maxExpressionStr + 
				" when the partMax value is false.");
        }
    }


	
	/**
	 * Compiles the partMax flag as an expression for aggregation operators and stores it with its
	 * text.
	 */
	private void parsePartMaxExpression(String partMaxExpressionStr,
			Operand newOperand, String operandEventName, HashMap elements,
			HashMap elementsIndexes, HashMap aliases) {
		EepExpression partMaxEepExpression = null;
		if (!isPartMaxExprRelevant(newSituation.getOperator()))
			return;
		try {
			// The string here is never null after parseOperand, which defaults it to "false"; in
			// the copy path it is whatever the original operand held.
			partMaxEepExpression = getEepExpressionOrTrue(partMaxExpressionStr, elements, elementsIndexes, eep);
			checkLocalExprValidity(partMaxEepExpression, newOperand);
			newOperand.setPartMax(partMaxEepExpression);
			newOperand.setPartMaxString(partMaxExpressionStr);
			addActiveUsers(situationName, operandEventName, partMaxEepExpression, aliases);
		} catch (Exception e) {
			addParserError(definitionType, situationName, situationNodeLineNum,
					new StringBuffer().append("The situation operand ").append(newOperand.getDesc())
							.append(" has illegal part max expression ").append(partMaxExpressionStr)
							.append(" . ").append(e.getMessage()).toString());
		}
	}

	/**
	 * Compiles min and applies the same pairing rule as max, against the partMin flag.
	 */
	private void parseMinExpression(String minExpressionStr,
			Operand newOperand, String operandEventName, HashMap elements,
			HashMap elementsIndexes, HashMap aliases) {
		EepExpression minEepExpression = null;
		if (!isMinExprRelevant(newSituation.getOperator()))
			return;
		try {
			// A compile failure is reported and leaves the expression null, which the pairing
			// checks then treat as missing.
			minEepExpression = getEepExpressionOrNull(minExpressionStr,
					elements, elementsIndexes, eep);
		} catch (Exception e) {
			String exMsg = e.getMessage();
			if (exMsg == null)
				exMsg = "";
			addParserError(definitionType, situationName, situationNodeLineNum,
					new StringBuffer().append("The situation operand ").append(newOperand.getDesc())
							.append(" has illegal min expression ").append(minExpressionStr)
							.append(" . ").append(exMsg).toString());
		}
		//only a non-null expression is validated and stored on the operand
		if (minEepExpression != null) {
			checkLocalExprValidity(minEepExpression, newOperand);
			newOperand.setMin(minEepExpression);
			newOperand.setMinString(minExpressionStr);
			addActiveUsers(situationName, operandEventName, minEepExpression,
					aliases);
		}
		//we will allow just have some combination. both min and partMin=true, or no min and no partMin 
		if (minEepExpression == null
				&& newOperand.getPartMinString() != null
				&& !newOperand.getPartMinString().equalsIgnoreCase("false")) {
			addParserError(
					definitionType,
					situationName,
					situationNodeLineNum,
					new StringBuffer().append("The situation operand ").append(newOperand.getDesc())
							.append(" should have min expression when the partMin value is true.").toString());
		}
		// Min present while partMin is missing or "false" (any case) is an error.
		if (minEepExpression != null
				&& (newOperand.getPartMinString() == null || newOperand
						.getPartMinString().equalsIgnoreCase("false")))
			addParserError(
					definitionType,
					situationName,
					situationNodeLineNum,
					new StringBuffer().append("The situation operand ").append(newOperand.getDesc())
							.append(" should not have min expression when the partMin value is false.").toString());
	}

	/**
	 * Compiles the partMin flag as an expression, read by the min check.
	 */
	private void parsePartMinExpression(String partMinExpressionStr,
			Operand newOperand, String operandEventName, HashMap elements,
			HashMap elementsIndexes, HashMap aliases) {
		EepExpression partMinEepExpression = null;
		if (!isPartMinExprRelevant(newSituation.getOperator()))
			return;
		try {
			partMinEepExpression = getEepExpressionOrTrue(partMinExpressionStr, elements, elementsIndexes, eep);
			checkLocalExprValidity(partMinEepExpression, newOperand);
			newOperand.setPartMin(partMinEepExpression);
			newOperand.setPartMinString(partMinExpressionStr);
			addActiveUsers(situationName, operandEventName, partMinEepExpression, aliases);
		} catch (Exception e) {
			addParserError(definitionType, situationName, situationNodeLineNum,
					new StringBuffer().append("The situation operand ").append(newOperand.getDesc())
							.append(" has illegal part min expression ").append(partMinExpressionStr)
							.append(". ").append(e.getMessage()).toString());
		}

	}

	/**
	 * Compiles average and pairs it with the partAvg flag the same way as max and min.
	 */
	private void parseAverageExpression(String averageExpressionStr,
			Operand newOperand, String operandEventName, HashMap elements,
			HashMap elementsIndexes, HashMap aliases) {
		EepExpression averageEepExpression = null;
		if (!isAverageExprRelevant(newSituation.getOperator()))
			return;
		try {
			averageEepExpression = getEepExpressionOrNull(averageExpressionStr,
					elements, elementsIndexes, eep);
		} catch (Exception e) {
			String exMsg = e.getMessage();
			if (exMsg == null)
				exMsg = "";
			addParserError(definitionType, situationName, situationNodeLineNum,
					new StringBuffer().append("The situation operand ").append(newOperand.getDesc())
							.append(" has illegal average expression ").append(averageExpressionStr)
							.append(" . ").append(exMsg).toString());
		}
		// Only a compiled average is validated, stored and registered.
		if (averageEepExpression != null) {
			checkLocalExprValidity(averageEepExpression, newOperand);
			newOperand.setAverage(averageEepExpression);
			newOperand.setAverageString(averageExpressionStr);
			addActiveUsers(situationName, operandEventName,
					averageEepExpression, aliases);
		}
		if (averageEepExpression == null
				&& newOperand.getPartAvgString() != null
				&& !newOperand.getPartAvgString().equalsIgnoreCase("false")) {
			addParserError(
					definitionType,
					situationName,
					situationNodeLineNum,
					new StringBuffer().append("The situation operand ").append(newOperand.getDesc())
							.append(" should have average expression when the partAvg value is true.").toString());
		}
		// Average present while partAvg is missing or "false" is an error.
		if (averageEepExpression != null
				&& (newOperand.getPartAvgString() == null || newOperand
						.getPartAvgString().equalsIgnoreCase("false")))
			addParserError(
					definitionType,
					situationName,
					situationNodeLineNum,
					new StringBuffer().append("The situation operand ").append(newOperand.getDesc())
							.append(" should not have average expression when the partAvg value is false.").toString());
	}

	/**
	 * Compiles the partAvg flag as an expression.
	 */
	private void parsePartAvgExpression(String partAvgExpressionStr,
			Operand newOperand, String operandEventName, HashMap elements,
			HashMap elementsIndexes, HashMap aliases) {
		EepExpression partAvgEepExpression = null;
		if (!isPartAvgExprRelevant(newSituation.getOperator()))
			return;
		try {
			partAvgEepExpression = getEepExpressionOrTrue(partAvgExpressionStr,
					elements, elementsIndexes, eep);
			checkLocalExprValidity(partAvgEepExpression, newOperand);
			newOperand.setPartAvg(partAvgEepExpression);
			newOperand.setPartAvgString(partAvgExpressionStr);
			addActiveUsers(situationName, operandEventName, partAvgEepExpression, aliases);
		} catch (Exception e) {
			addParserError(definitionType, situationName, situationNodeLineNum,
					new StringBuffer().append("The situation operand ").append(newOperand.getDesc())
							.append(" has illegal part average expression ").append(partAvgExpressionStr)
							.append(" . ").append(e.getMessage()).toString());
		}

	}

	/**
	 * Compiles sum and pairs it with the addToSum flag.
	 */
	private void parseSumExpression(String sumExpressionStr, Operand newOperand,
			String operandEventName, HashMap elements, HashMap elementsIndexes,
			HashMap aliases) {
		EepExpression sumEepExpression = null;
		if (!isSumExprRelevant(newSituation.getOperator()))
			return;
		try {
			sumEepExpression = getEepExpressionOrNull(sumExpressionStr, elements, elementsIndexes, eep);
		} catch (Exception e) {
			String exMsg = e.getMessage();
			if (exMsg == null)
				exMsg = "";
			addParserError(definitionType, situationName, situationNodeLineNum,
					new StringBuffer().append("The situation operand ").append(newOperand.getDesc())
							.append(" has illegal sum expression ").append(sumExpressionStr)
							.append(" . ").append(exMsg).toString());
		}
		if (sumEepExpression != null) {
			checkLocalExprValidity(sumEepExpression, newOperand);
			newOperand.setSum(sumEepExpression);
			newOperand.setSumString(sumExpressionStr);
			addActiveUsers(situationName, operandEventName, sumEepExpression, aliases);
		}
		// addToSum not "false" and no sum is an error; "FALSE" also counts as false here.
		if (sumEepExpression == null
				&& newOperand.getAddToSumString() != null
				&& !newOperand.getAddToSumString().equalsIgnoreCase("false")) {
			addParserError(
					definitionType,
					situationName,
					situationNodeLineNum,
					new StringBuffer().append("The situation operand ").append(newOperand.getDesc())
							.append(" should have sum expression when the addToSum value is true.").toString());
		}

		// Sum present while addToSum is missing or "false" is an error.
		if (sumEepExpression != null
				&& (newOperand.getAddToSumString() == null || newOperand
						.getAddToSumString().equalsIgnoreCase("false")))
			addParserError(
					definitionType,
					situationName,
					situationNodeLineNum,
					new StringBuffer().append("The situation operand ").append(newOperand.getDesc())
							.append(" should not have sum expression when the addToSum value is false.").toString());

	}

	/**
	 * Compiles the addToSum flag as an expression.
	 */
	private void parseAddToSumExpression(String addToSumExpressionStr,
			Operand newOperand, String operandEventName, HashMap elements,
			HashMap elementsIndexes, HashMap aliases) {
		EepExpression addToSumEepExpression = null;
		if (!isAddToSumExprRelevant(newSituation.getOperator()))
			return;
		try {
			addToSumEepExpression = getEepExpressionOrTrue(addToSumExpressionStr,
					elements, elementsIndexes, eep);
			checkLocalExprValidity(addToSumEepExpression, newOperand);
			newOperand.setAddToSum(addToSumEepExpression);
			newOperand.setAddToSumString(addToSumExpressionStr);
			addActiveUsers(situationName, operandEventName,
					addToSumEepExpression, aliases);
		} catch (Exception e) {
			addParserError(definitionType, situationName, situationNodeLineNum,
					new StringBuffer().append("The situation operand ").append(newOperand.getDesc())
							.append(" has illegal add to sum expression ").append(addToSumExpressionStr)
							.append(" . ").append(e.getMessage()).toString());
		}
	}

	/**
	 * Adds one local key to the situation. The key must exist in the new metadata and must be
	 * carried by every operand event already added.
	 */
	private void parseKeyBy(Node keyByNode) {
		String keyName = BaseParser.getAttribute(keyByNode, "name");
		String keyByNodeLineNum = (String) ((NodeImpl) keyByNode).getUserData("Line");
		// The dependency is recorded before the lookup, so it exists even when the key is missing.
		newDependencies.addKeyInfluenceOnSituation(keyName, situationName);
		int keyType;
		Key key;
		try {
			key = (Key) newMetaData.getKey(keyName);
		}
		catch (NoSuchElementException e) {
			addParserError(definitionType, situationName, keyByNodeLineNum, new StringBuffer("Key ")
				.append(keyName).append(" definition does not exist in the new definition set.").toString());
			// A missing key is neither added to the situation nor checked.
			return;
		}
		// The key's type is stored next to its name on the situation.
		keyType = key.getType();
		newSituation.addLocalKeyDesc(keyName, keyType);
		// Run per key, so an operand whose event is missing is reported once for each key.
		checkLocalKey(keyName);
	}

	/**
	 * Checks one key against every operand of the situation: a missing event is reported, and so
	 * is an event that lacks the key.
	 */
	private void checkLocalKey(String keyName) {
		int numOfOperands = newSituation.getOperandsNum();
		for (int i = 0; i < numOfOperands; i++) {
			Operand operand = (Operand) newSituation.getOperand(i);
			Event event = (Event) operand.getEvent();
			if (event == null) {
				addParserError(
						definitionType,
						situationName,
						situationNodeLineNum,
						new StringBuffer().append("Operand event ").append(operand.getDesc())
								.append(" definition does not exist in the new Definition set.").toString());
			} else if (!event.hasKey(keyName))
				addParserError(
						definitionType,
						situationName,
						situationNodeLineNum,
						new StringBuffer().append("The situation operand ").append(operand.getDesc())
								.append(" doesn't have local key ").append(keyName).append(" .").toString());
		}
	}

	/**
	 * Looks up one situationAttribute mapping and compiles its expression into the situation's
	 * attribute.
	 */
	private void parseSituationAttribute(Node situationAttributeNode,
			HashMap elementsForAttrExpr, HashMap elementsIndexes,
			HashMap aliases) {
		String attributeName = BaseParser.getAttribute(situationAttributeNode,
				"attributeName");
		String attributeExpressionStr = BaseParser.getAttribute(
				situationAttributeNode, "expression");
		Attribute attribute = null;
		String situationAttributeNodeLineNum  = (String) ((NodeImpl) situationAttributeNode).getUserData("Line");
		// The attribute must come from the situation's event, copied by setSituationAttributes,
		// which must therefore run before this method.
		if (!newSituation.hasAttribute(attributeName)) {
			addParserError(
					definitionType,
					situationName,
					situationAttributeNodeLineNum,
					new StringBuffer().append("The situation event ").append(situationName)
							.append(" doesn't have attribute ").append(attributeName).append(" .").toString());
			return;
		}
		// Both lookups failing give the same message; the second only guards the checked
		// exception.
		try {
			attribute = (Attribute) newSituation.getAttribute(attributeName);
		} catch (NoSuchElementException e) {
			addParserError(
					definitionType,
					situationName,
					situationAttributeNodeLineNum,
					new StringBuffer().append("The situation event ").append(situationName)
							.append(" doesn't have attribute ")
							.append(attributeName)
							.append(" .").toString());
			return;
		}
		// All situation-level elements are in scope here, including initiator and terminator names
		// added by getLifespanData.
		parseAttributeExpression(attributeExpressionStr, elementsForAttrExpr,
				elementsIndexes, attribute, aliases);

	}

	/**
	 * Compiles an attribute's expression, stores it on the attribute, and then checks its
	 * variables and its return type.
	 */
	private void parseAttributeExpression(String attributeExpressionStr,
			HashMap elementsForAttrExpr, HashMap elementsIndexes,
			Attribute attribute, HashMap aliases) {
		EepExpression attributeEepExpression = null;
		try {
			// Only InvalidDataException is reported; the expression stays null after a failure.
			attributeEepExpression = getEepExpressionOrNull(
					attributeExpressionStr, elementsForAttrExpr,
					elementsIndexes, eep);
		} catch (InvalidDataException e) {
			String exMsg = e.getMessage();
			if (exMsg == null)
				exMsg = "";
			addParserError(definitionType, situationName, situationNodeLineNum,
					new StringBuffer().append("The situation attribute ").append(attribute.getDesc())
							.append(" has illegal attribute expression ").append(attributeExpressionStr)
							.append(" . ").append(exMsg).toString());
		}
		// Both are stored even after a failed compile, so setErrorOnActiveAttrWithoutMapping sees
		// a string and does not report the attribute a second time.
		attribute.setExpr(attributeEepExpression);
		attribute.setExprStr(attributeExpressionStr);
		if (attributeEepExpression != null) {
			String[] expressionVariables = attributeEepExpression
					.getExpressionVariables();
			// For aggregation operators every variable must be an aggregate such as count, sum,
			// min, max, average or percentage; no active users are recorded.
			if (newSituation.isAggregationOperator())
				checkVarsForAggregExpr(expressionVariables, new StringBuffer(
						"situation attribute ").append(attribute.getDesc()).append(" expression").toString(),
						elementsForAttrExpr);
			else if (expressionVariables.length >= 1)
				addActiveUsers(situationName, null,
						attributeEepExpression,
						aliases);
			// Type checking runs for both branches.
			checkExpressionReturnType(attributeExpressionStr,
					attributeEepExpression, expressionVariables, attribute);
		}

	}

	/**
	 * Checks each variable of an aggregation expression. "key." names are skipped. "Op.sum",
	 * "Op.min", "Op.max" and "Op.average" need the operand's matching flag to be exactly "true".
	 * "percentage" is allowed only for the percentage operator, "count" always; anything else is
	 * illegal.
	 */
	private void checkVarsForAggregExpr(String[] expressionVariables,
			String exprDesc, HashMap elements) {
		for (int i = 0; i < expressionVariables.length; i++) {
			// Key references are always allowed and need no further checks.
			if (expressionVariables[i].startsWith("key."))
				continue;
			String eventName = null;
			String varAttrName = expressionVariables[i];
			IOperand operand = null;
			// The variable is split at its first dot into a prefix and the rest.
			int separatorIx = expressionVariables[i].indexOf(".");
			if (separatorIx != -1) {
				eventName = expressionVariables[i].substring(0, separatorIx);
				// When the prefix is not a known element, the whole variable is checked as one
				// name. "Foo.bar" with unknown Foo therefore falls through to the illegal-variable
				// error.
				if (elements.containsKey(eventName)) {
					varAttrName = expressionVariables[i].substring(separatorIx + 1);
					// The prefix names an initiator, terminator or key rather than an operand, so
					// the variable is accepted without checks.
					if (!newSituation.hasOperand(eventName))
						continue;
					try {
						operand = newSituation.getOperand(eventName);
					} catch (NoSuchElementException e) {
						operand = null;
					}
				} else
					eventName = null;
			}
			// An unqualified "sum" has no operand, so no flag is checked and it passes.
			if (varAttrName.equals("sum")) {
				// The flag must be the exact lowercase "true"; for "Order.sum" with addToSum
				// "false" this reports an error.
				if (eventName != null && operand != null && !operand.getAddToSumString().equals("true"))
					addParserError(
							definitionType,
							situationName,
							situationNodeLineNum,
							new StringBuffer().append("Operand ").append(eventName)
									.append(" used in ").append(exprDesc)
									.append(" does not have sum expression.").toString());
			} else if (varAttrName.equals("min")) {
				if (eventName != null && operand != null && !operand.getPartMinString().equals("true"))
					addParserError(
							definitionType,
							situationName,
							situationNodeLineNum,
							new StringBuffer().append("Operand ").append(eventName)
									.append(" used in ").append(exprDesc)
									.append(" does not have min expression.").toString());
			} else if (varAttrName.equals("max")) {
				if (eventName != null && operand != null && !operand.getPartMaxString().equals("true"))
					addParserError(
							definitionType,
							situationName,
							situationNodeLineNum,
							new StringBuffer().append("Operand ").append(eventName)
									.append(" used in ").append(exprDesc)
									.append(" does not have max expression.").toString());
			} else if (varAttrName.equals("average")) {
				if (eventName != null && operand != null && !operand.getPartAvgString().equals("true"))
					addParserError(
							definitionType,
							situationName,
							situationNodeLineNum,
							new StringBuffer().append("Operand ").append(eventName)
									.append(" used in ").append(exprDesc)
									.append(" does not have average expression.").toString());
			} else if (varAttrName.equals("percentage")) {
				// Using percentage in any other operator stops checking the remaining variables
				// after this error.
				if (newSituation.getOperator() != 22) {
					addParserError(
							definitionType,
							situationName,
							situationNodeLineNum,
							new StringBuffer().append("Using percentage in ")
									.append(exprDesc).append(" allowed only for percentage situation.").toString());
					return;
				}
				// When satisfy is present and not exactly "true", the operand does not count
				// toward the percentage.
				if (eventName != null && operand != null && operand.getSatisfyString() != null && !operand.getSatisfyString().equals("true"))
					addParserError(
							definitionType,
							situationName,
							situationNodeLineNum,
							new StringBuffer().append("Operand ").append(eventName)
									.append(" used in ").append(exprDesc)
									.append(" does not participate in percentage calculation.").toString());
			} else if (!varAttrName.equals("count"))
				addParserError(
						definitionType,
						situationName,
						situationNodeLineNum,
						new StringBuffer().append("Illegal variable ").append(expressionVariables[i])
								.append(" used in ").append(exprDesc).append(" .").toString());
		}
	}

	/**
	 * Verifies that an attribute expression's result fits the attribute's type. For counting
	 * operators it also restricts which operand fields the expression may read, and a single
	 * operand field other than count is treated as an array of values.
	 */
	private void checkExpressionReturnType(String attributeExpressionStr,
			EepExpression attributeEepExpression,
			String[] expressionVariables, Attribute attribute) {
		int operatorType = newSituation.getOperator();
		int startIx = 0;
		String attributeType = null;
		if (attributeEepExpression == null)
			return;
		try {
			attributeType = attribute.getEepStringType();
			// With zero or several variables under a counting operator, any operand field other
			// than count is an error; "A.count + B.count" passes, "A.price + B.count" does not.
			if (expressionVariables.length != 1
					&& (operatorType == 15
							|| operatorType == 14 
							|| operatorType == 13)) {
				for (int i = 0; i < expressionVariables.length; i++) {
					String variableName = expressionVariables[i];
					int separatorIx = variableName.indexOf(".");
					if (separatorIx != -1) {
						String eventName = variableName.substring(startIx, separatorIx);
						String attributeName = variableName.substring(separatorIx + 1);
						if (newSituation.hasOperand(eventName)
								&& !attributeName.equalsIgnoreCase("count"))
							addParserError(definitionType, situationName,
									situationNodeLineNum,
									new StringBuffer().append("The situation attribute expression ")
											.append(attributeExpressionStr).append("with multiple variables for counting operator ")
											.append(" can not use operand ").append(eventName).append(" .").toString());
					}
				}
			}
			String attributeExpressionType = attributeEepExpression
					.getExpression().getType();
			// Object results are accepted without further checks.
			if (attributeExpressionType.equals("object")
					|| attributeExpressionType.equals("native_object_array"))
				return;
			// With exactly one variable such as "Order.price" under a counting operator, the
			// result is converted to the array form of its type before the comparison.
			if (expressionVariables.length == 1 && (operatorType == 15 
					|| operatorType == 14
					|| operatorType == 13) ) {
				String variableName = expressionVariables[0];
				int separatorIx = variableName.indexOf(".");
				if (separatorIx != -1) {
					String eventName = variableName.substring(startIx, separatorIx);
					String attributeName = variableName.substring(separatorIx + 1);
					if (newSituation.hasOperand(eventName)
							&& !attributeName.equalsIgnoreCase("count"))
						attributeExpressionType = MetaDataUtil.convertTypeToArrayType(attributeExpressionType);
				}
			}
			// An attribute without a type can't be compared and is reported.
			if (attributeType == null) {
				addParserError(definitionType, situationName,
						situationNodeLineNum,
						new StringBuffer().append("The situation attribute ")
								.append(attribute.getDesc()).append(" has undefined type. ").toString());
				return;
			}
			// A generic "array" result is accepted for any native array attribute type.
			if (attributeExpressionType.equals("array")
					&& (attributeType.equals("native_integer_array")
							|| attributeType.equals("native_double_array")
							|| attributeType.equals("native_object_array")
							|| attributeType.equals("native_string_array") 
							|| attributeType.equals("native_boolean_array")
							|| attributeType.equals("native_date_array")))
				return;
			// A "number" result fits integer and double attributes.
			if ((attributeType.equals("integer")
					|| attributeType.equals("double"))
					&& attributeExpressionType.equals("number")) 
				return;
			if (attributeType.equals(attributeExpressionType)) 
				return;
			// Numeric to string conversion is accepted only when the eep instance allows string
			// conversions; the same goes for the array form below.
			if (eep.isAllowStringConversions() && attributeType.equals("string")
					&& (attributeExpressionType.equals("integer")
							|| attributeExpressionType.equals("double")))
				return;
			if (eep.isAllowStringConversions() && attributeType.equals("native_string_array")
					&& (attributeExpressionType.equals("native_integer_array")
							|| attributeExpressionType.equals("native_double_array")))
				return;
			// Reached only when no rule above accepted the pair; for example a string attribute
			// with a boolean expression.
			addParserError(definitionType, situationName, situationNodeLineNum,
					new StringBuffer().append("The situation attribute ").append(attribute.getDesc())
							.append(" has type mismatch with attribute expression return type. ").append(" The attribute is ")
							.append(attributeType).append(" , the expression returns ")
							.append(attributeExpressionType).append(" .").toString());
		} catch (InvalidDataException e) {
			addParserError(definitionType, situationName, situationNodeLineNum,
					new StringBuffer().append("The situation has illegal attribute type ")
							.append(attribute.getTypeAsString()).append(" .").toString());
		} catch (UndefinedTypeException e) {
			addParserError(definitionType, situationName, situationNodeLineNum,
					new StringBuffer().append("The situation attribute ").append(attribute.getDesc())
							.append("has undefined attribute expression return type. ").append(e.getMessage()).toString());
		}
	}

	
	
	

	/**
	 * Copies to the situation every attribute of its event
	 * that the situation does not have yet.
	 */
	private void setSituationAttributes() {
		// Without the situation's event there is nothing to copy, and every later attribute
		// mapping then fails as unknown.
		if (newEvent == null) {
			return;
		}
		Iterator it = newEvent.getAttributeIterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry)it.next();
			Attribute orgAttribute = (Attribute)entry.getValue();
			String attributeName = orgAttribute.getDesc();
			// Attributes already on the situation are kept; only missing names are added from the
			// event.
			if (newSituation.hasAttribute(attributeName)) {
				continue;
			}
			// The event's Attribute object itself is added, so expressions set later are stored on
			// that object.
			newSituation.addAttribute(orgAttribute);
		}
	}
	
	/**
	 * Rebuilds an existing situation from the current metadata against the new metadata set.
	 * Settings are copied directly. Operands and keys are rebuilt, and every expression is
	 * compiled again from its stored text, so changes to events, keys or the lifespan are picked
	 * up. The copy counts as modified only when its lifespan was modified.
	 */
	public void parseCopiedSituation(String parsedSituationName) {
		definitionType = "Situation";
		// Cleared here; getLifespanData sets it again when the lifespan changed.
		modifiedSituation = false;
		
		Lifespan newLifespan = null;
		HashMap aliases = null;
		
		situationName = parsedSituationName;
		
		// A copy has no XML element, so errors carry an empty line.
		situationNodeLineNum = "";
		
		newDependencies.addEventInfluenceOnSituation(situationName,
														situationName);
		
		Situation orgSituation = null;
		try {
			// The original is read from the current metadata, not the new one.
			orgSituation = (Situation)currMetaData.getSituation(situationName);
		} catch (NoSuchElementException noSuchElemEx) {
			addParserError(definitionType, situationName, situationNodeLineNum,
							"The situation definition does not exist in the original Definition set.");
			return;
		}
		String templateRuleSetName = orgSituation.getTemplateRuleSetName();
		// Situations made from a template keep their rule-set name, and their errors are reported
		// under the template category.
		if (templateRuleSetName != null) {
			definitionType = "SituationTemplateInstance";
		}
		try {
			// The situation's own event must exist in the new set for its attributes to be copied.
			newEvent = (Event)newMetaData.getEvent(situationName);
		} catch (NoSuchElementException noSuchElemEx) {
			addParserError(definitionType, situationName, situationNodeLineNum,
							new StringBuffer("Event ").append(situationName).
								append(" definition does not exist in the new Definition set.").toString());
		}
		
		// The lifespan name is taken from the original; the lifespan itself is looked up in the
		// new set.
		String lifespanName = orgSituation.getLifespanDesc();
		
		try {
			newLifespan = (Lifespan)newMetaData.getLifespan(lifespanName);
		} catch (NoSuchElementException noSuchElemEx) {
			addParserError(definitionType, situationName, situationNodeLineNum,
						new StringBuffer("The situation lifespan ").append(lifespanName).
							append(" definition does not exist in the new Definition set.").toString());
		}
		
		
		newSituation = new Situation();
		newSituation.setDesc(situationName);
		
		int operatorId = orgSituation.getOperator();
		// An invalid stored id is reported, and the new situation keeps its default operator.
		if (MetaDataUtil.isOperatorIdValid(operatorId) == true) {
			newSituation.setOperator(orgSituation.getOperator());
		} else {
			addParserError(definitionType, situationName, "",
							"The situation has operator format error: unknown operator type .");
		}
		// Detection, repeat and correlate ids are copied as they are, with no validation.
		int detectionModeId =  orgSituation.getDetectionMode();
		newSituation.setDetectionMode(detectionModeId);
		
		newSituation.setRepeat(orgSituation.getRepeat());
		
		newSituation.setCorrelate(orgSituation.getCorrelate());		
		
		newSituation.setInternal(orgSituation.getInternal());
		
		newSituation.setCertaintyThreshold(orgSituation.getCertaintyThreshold());
		
		newSituation.setInitialActivation(orgSituation.getInitialActivation());
		
		newSituation.setPersistent(orgSituation.getPersistent());
		
		newSituation.setQuantity(orgSituation.getQuantity());
		
		newSituation.setInterval(orgSituation.getInterval());
		
		newSituation.setTimePattern(orgSituation.getTimePattern());
		newSituation.setTimePatternStr(orgSituation.getTimePatternStr());
		
		// The stored text, not the compiled form, is copied so that it is compiled again against
		// the new elements.
		String whereConditionStr = orgSituation.getConditionString();
		
		newSituation.setLifespanDesc(lifespanName);

		// Aliases are rebuilt so that alias names from the old lifespan are replaced by those of
		// the new lifespan.
		aliases = buildAliasesForCopiedSituation(orgSituation, newLifespan, lifespanName);
		newSituation.setAliases(aliases);
		
		// Fresh maps for this situation, filled in the same order as the XML path.
		HashMap elements = new HashMap();
		HashMap elementsIndexes = new HashMap();
		// create a list of operands for the situation
		parseOperands(orgSituation);
	
		// copy all keys from original situation to copied situation
		parseKeys(orgSituation);
		// create the "elements" map and parse all expressions in situation object
		createElementsForConditionExprParsing(newLifespan, elements, elementsIndexes);
		// Operand expressions are compiled only after operands, keys and elements are all in
		// place.
		int numOfOperands = newSituation.getOperandsNum();
		for (int i = 0; i < numOfOperands; i++) {
			Operand currOperand = (Operand)newSituation.getOperand(i);
			parseOperandExpressions(currOperand, currOperand.getDesc(), (Event)currOperand.getEvent(), aliases, elements, elementsIndexes);
		}
		// The where text may be null, in which case parseWhereCond does nothing.
		parseWhereCond(whereConditionStr, elements, elementsIndexes, aliases);
		
		String intervalExprStr = orgSituation.getIntervalExpressionString();
		// Null interval or crosses text is skipped by the called methods.
		parseIntervalExpression(intervalExprStr, elements, elementsIndexes, aliases, "");
		
		String crossesExprStr = orgSituation.getCrossesExpressionString();
		parseCrossesExpression(crossesExprStr, elements, elementsIndexes, aliases, "");
		
		// Calls setSituationAttributes first and then compiles each of the original attribute
		// expressions again.
		parseSituationAttributes(orgSituation, elements, elementsIndexes, aliases);
		
		// register the situation as a sibling of each of its operand events
		numOfOperands = newSituation.getOperandsNum();

		// Siblings are linked here because parseOperands, unlike parseOperand, does not link them.
		for (int i = 0; i < numOfOperands; i++) {
			Operand situationOperand = (Operand)newSituation.getOperand(i);
			Event operandEvent = (Event)situationOperand.getEvent();
			// A missing event is reported again here even though parseOperands already reported
			// it.
			if (operandEvent == null) {
				addParserError(definitionType, situationName, situationNodeLineNum,
								new StringBuffer("Operand event ").append(situationOperand.getDesc()).
									append(" definition does not exist in the new Definition set.").toString());
			} else if (isIterativeParse() == false) {
				operandEvent.addSibling(newSituation);
			}
		}
		// check if a persistent situation has deffered detection mode only 
		if ((newSituation.isPersistent()) && (newSituation.getDetectionMode() != 2)) {
				addParserError(definitionType, situationName, situationNodeLineNum, "Persistant situation may have deferred detection mode only.");
		}

		if (newSituation.isPersistent() && (newSituation.getOperandsNum() == 0)) {
				addParserError(definitionType, situationName, situationNodeLineNum, "A Situation with no operands can not be persistent.");
		}

		// prepare the lifespan data for situation
		getLifespanData(lifespanName, newLifespan, aliases, elements, elementsIndexes);
		setErrorOnActiveAttrWithoutMapping();
		// The template rule-set name is kept, possibly null.
		newSituation.setTemplateRuleSetName(templateRuleSetName);

		// True only when getLifespanData found the lifespan among the modified ones.
		if (modifiedSituation == true) {
			newMetaData.addModifiedSituation(situationName);
		}
		try {
			newMetaData.addSituation(newSituation);
		} catch (ElementExistException e) {
			addParserError(definitionType, situationName, situationNodeLineNum,
							"The situation definition already exist in the new Definition set.");
		}
	}

	/**
	 * Compiles a non-literal interval expression and records it with its text; null input does
	 * nothing.
	 */
	private void parseIntervalExpression(String intervalExpressionStr, HashMap elements, HashMap elementsIndexes, HashMap aliases, String lineNum) {
		if (intervalExpressionStr == null) {
			return;
		}
		try {
			// The text and the result are stored together, even when the helper returns null.
			EepExpression intervalExp = getEepExpressionOrNull(intervalExpressionStr, elements, elementsIndexes, eep);
			newSituation.setIntervalExpressionString(intervalExpressionStr);		
			newSituation.setIntervalExpression(intervalExp);
			addActiveUsers(situationName, null, intervalExp, aliases);
		} catch (InvalidDataException ex) {
			String exMsg = ex.getMessage();
			if (exMsg == null) {
				exMsg = "";
			}
			addParserError(definitionType, situationName, lineNum,
							new StringBuffer("The situation operator has illegal interval expression ").append(intervalExpressionStr).append(" . ").
									append(exMsg).toString());			
		}		
	}

	/**
	 * Compiles the crosses expression built from the operator's attributes. Any exception is
	 * reported, and nothing is stored on failure.
	 */
	private void parseCrossesExpression(String crossesExpressionStr, HashMap elements, HashMap elementsIndexes, HashMap aliases, String lineNum) {
		if (crossesExpressionStr == null) {
			return;
		}
		try {
			EepExpression crossesEepExpression = getEepExpressionOrNull(crossesExpressionStr, elements, elementsIndexes, eep);
			newSituation.setCrossesExpressionString(crossesExpressionStr);
			newSituation.setCrossesExpression(crossesEepExpression);
			addActiveUsers(situationName, null, crossesEepExpression, aliases);
		} catch (Exception e) {
			String exMsg = e.getMessage();
			if (exMsg == null) {
				exMsg = "";
			}
			addParserError(definitionType, situationName, lineNum,
					new StringBuffer("The situation operator has crosses format error. ").
						append(exMsg).toString());
		}
	}
	
	/**
	 * Starts from the original situation's aliases, removes every alias name that came from the
	 * original lifespan, then adds the new lifespan's aliases. For example with original aliases
	 * {a, b}, of which b came from the old lifespan, and a new lifespan alias c, the result is {a,
	 * c}.
	 */
	HashMap buildAliasesForCopiedSituation(Situation orgSituation, Lifespan newLifespan, String lifespanName) {
		HashMap aliases = new HashMap();
		HashMap orgAliases = orgSituation.getAliases();
		aliases.putAll(orgAliases);
		Lifespan orgLifespan = null;
		try {
			// The original lifespan comes from the current metadata, so its aliases can be told
			// apart from operand aliases.
			orgLifespan = (Lifespan)currMetaData.getLifespan(lifespanName);
		} catch (NoSuchElementException noSuchElemEx) {
			addParserError(definitionType, situationName, situationNodeLineNum,
							new StringBuffer("The situation lifespan ").append(lifespanName).
								append(" definition does not exist in the original Definition set.").toString());
			// Without the old lifespan its aliases cannot be removed, so the original map is
			// returned unchanged.
			return aliases;
		}
		HashMap orgLifespanAliases = orgLifespan.getAliases();

		Iterator it = orgLifespanAliases.keySet().iterator();
		while (it.hasNext() == true) {
			String aliasName = (String)it.next();
			// Removing by name also drops an operand alias that shares a name with an old lifespan
			// alias.
			aliases.remove(aliasName);
		}
		HashMap lifespanAliases = null;
		if (newLifespan != null) {
			lifespanAliases = newLifespan.getAliases();
		}
		// A missing new lifespan adds nothing.
		if (lifespanAliases != null) {
			aliases.putAll(lifespanAliases);
		}
		return aliases;
	}
	
	/**
	 * Copies the lifespan's expiration settings, initiators, terminators and keys onto the
	 * situation and records the dependency. The dependency and the modified flag are set even when
	 * the lifespan object is missing.
	 */
	private void getLifespanData(String lifespanName, Lifespan newLifespan, HashMap aliases, HashMap elements, HashMap elementsIndexes) {
		newDependencies.addLifespanInfluenceOnSituation(lifespanName, situationName);
				
		// A situation on a modified lifespan counts as modified, which the copy path reads.
		if (newMetaData.getModifiedLifespans().contains(lifespanName)) {
			modifiedSituation = true;
		}
		// Without a lifespan object nothing else can be copied.
		if (newLifespan == null) {
			return;
		}
		long expirationInterval = newLifespan.getExpirationInterval();
		newSituation.setExpirationInterval(expirationInterval);

		int expirationIntervalType = newLifespan.getExpirationIntervalType();
		newSituation.setExpirationIntervalType(expirationIntervalType);

		long expirationTime = newLifespan.getExpirationTime();
		newSituation.setExpirationTime(expirationTime);

		int expirationTimeType = newLifespan.getExpirationTimeType();
		newSituation.setExpirationTimeType(expirationTimeType);

		boolean startup = newLifespan.getStartup();
		newSituation.setStartup(startup);

		// Initiators and terminators are set before the keys because checkGlobalKey walks them.
		setInitiatorsAndTerminatorsData(newLifespan, aliases, elements, elementsIndexes);
					
		int numOfKeys = newLifespan.getKeysNum();
		Key key = null;
		// register the lifespan keys as global keys of the situation
		for (int i = 0; i < numOfKeys; i++) {
			// Lifespan keys become global keys of the situation.
			String keyName = newLifespan.getKeyDesc(i);
			newDependencies.addKeyInfluenceOnSituation(keyName, situationName);
			try {
				key = (Key)newMetaData.getKey(keyName);
			} catch (NoSuchElementException noSuchElemEx) {
				addParserError(definitionType, situationName, situationNodeLineNum,
							new StringBuffer("Key ").append(keyName).
									append(" definition does not exist in the new Definition set.").toString());
				// A missing key stops the loop, so later keys are not added and createFlexibleKeys
				// does not run.
				return;
			}
			int keyType = key.getType();
			newSituation.addGlobalKeyDesc(keyName, keyType);
			// Every initiator and terminator event must carry each global key.
			checkGlobalKey(keyName);
				
		}		
		// Runs once all global keys are known, because sub-keys are built from the full global key
		// list.
		createFlexibleKeys();
	}	
	
	/**
	 * Checks one global key against the situation's own initiator and terminator events, reporting
	 * each event that lacks it.
	 */
	private void checkGlobalKey(String keyName) {

		Iterator it = newSituation.getMyInitiatorIterator();
		while (it.hasNext() == true) {
			Initiator initiator = (Initiator)it.next();
			Event event = (Event)initiator.getInitiatorEvent();
			if (event.hasKey(keyName) == false) {
				addParserError(definitionType, situationName, situationNodeLineNum,
							new StringBuffer("The situation initiator event ").append(event.getDesc()).
								append(" doesn't have global key ").append(keyName).append(" .").toString());
			}
		}
		it = newSituation.getMyTerminatorIterator();
		while (it.hasNext() == true) {
			AmitTerminator terminator = (AmitTerminator)it.next();
			Event event = (Event)terminator.getTerminatorEvent();
			if (event.hasKey(keyName) == false) {
				addParserError(definitionType, situationName, situationNodeLineNum,
							new StringBuffer("The situation terminator event ").append(event.getDesc()).
								append(" doesn't have global key ").append(keyName).append(" .").toString());
			}
		}

	}
	
		/**
		 * Registers each operand under its name with an index, then the lifespan's initiators and
		 * terminators, then keys, and publishes the index map on the situation. The first operand
		 * takes index elements.size(), which is 0 for a fresh map, and each later operand takes
		 * the next number.
		 */
		private void createElementsForConditionExprParsing(Lifespan newLifespan, HashMap elements, HashMap elementsIndexes) {
			// Taken from the current size, so indexes continue after any entries already in the
			// map.
			int startIx = elements.size();
			int numOfOperands = newSituation.getOperandsNum();
			Event eventOperand = null;
			for (int i = 0; i < numOfOperands; i++) {
				Operand operand = (Operand)newSituation.getOperand(i);
				String operandName = operand.getDesc();
				eventOperand = (Event)operand.getEvent();
				// An operand without an event gets no entry and does not use an index, so the
				// following operand takes its slot.
				if (eventOperand == null) {
					addParserError(definitionType, situationName, situationNodeLineNum,
							new StringBuffer("Operand event ").append(operand.getDesc()).
								append(" definition does not exist in the new Definition set.").toString());
					continue;
				}
				String eventOperandName = eventOperand.getDesc();
				addCurrentElement(eventOperandName, operandName, startIx, elements, elementsIndexes);
				// Incremented only for registered operands; with operands A, missing B and C, A
				// gets 0 and C gets 1.
				startIx++;
			}
			// Initiator and terminator indexes start after the operands.
			updateElementsWithInitiatorAndTerminatorEvents(newLifespan, elements, elementsIndexes);
					
			updateElementsWithKeys(newLifespan, elements);

			// The situation shares this map object, so entries added later are visible to it too.
			newSituation.setElements(elementsIndexes);
		}
		/**
		 * Gives each initiator and terminator entry of the lifespan an element and an index. An
		 * initiator entry's index is the map size after the operands plus its counter; terminators
		 * use the size after initiators in the same way.
		 */
		private void updateElementsWithInitiatorAndTerminatorEvents(Lifespan newLifespan, HashMap elements, HashMap elementsIndexes) {
			if (newLifespan == null) {
				return;
			}
			ArrayList initiators = newLifespan.getEventInitiators();
			// For example with two operands, an initiator entry whose counter is 0 gets index 2.
			int startIx = elements.size();
			int numOfInitiators;
			int initiatorDataSize;
			Initiator initiator;
			Event initiatorEvent;
			String operandName, eventOperandName;

			int numOfTerminators;
			int terminatorDataSize;
			AmitTerminator terminator;
			Event terminatorEvent;
			ArrayList terminators;
			Iterator it = initiators.iterator();
			while (it.hasNext() == true) {
				initiator = (Initiator)it.next();
				initiatorEvent = (Event)initiator.getInitiatorEvent();
				eventOperandName = initiatorEvent.getDesc();
				initiatorDataSize = initiator.getDataSize();
				for (int i = 0; i < initiatorDataSize; i++) {
					// Each data entry has its own name, which is what expressions use.
					operandName = initiator.getDesc(i);
					numOfInitiators = initiator.getInitiatorsCounter(i);
					addCurrentElement(eventOperandName, operandName, startIx + numOfInitiators, elements, elementsIndexes);
				}

			}
			terminators = newLifespan.getEventTerminators();
			// Taken again after the initiators are added, so terminator indexes follow them.
			startIx = elements.size();
			it = terminators.iterator();
			while (it.hasNext() == true) {
				terminator = (AmitTerminator)it.next();
				terminatorEvent = (Event)terminator.getTerminatorEvent();
				eventOperandName = terminatorEvent.getDesc();
				terminatorDataSize = terminator.getDataSize();
				for (int i = 0; i < terminatorDataSize; i++) {
					operandName = terminator.getDesc(i);
					numOfTerminators = terminator.getTerminatorsCounter(i);
					addCurrentElement(eventOperandName, operandName, startIx + numOfTerminators, elements, elementsIndexes);
				}						
			}
		}
		/**
		 * Puts each local key and then each lifespan key into the elements map under its own name,
		 * with no index. A missing key stops the method, leaving the remaining keys out.
		 */
		private void updateElementsWithKeys(Lifespan newLifespan, HashMap elements) {
			Key key = null;
			Iterator keyItr = newSituation.getLocalKeyItr();
			while (keyItr.hasNext()) {
				String keyDesc = (String)keyItr.next();
				try {
					key = (Key)newMetaData.getKey(keyDesc);
				} catch (NoSuchElementException e) {
					addParserError(definitionType, situationName, situationNodeLineNum,
						new StringBuffer("Key ").append(keyDesc).
							append(" definition does not exist in the new definition set.").toString());						
					return;
				}
				// A key with the same name as an operand would replace that operand's entry; no
				// duplicate check is made here.
				elements.put(keyDesc, key);
			}
			// Local keys are added even without a lifespan.
			if (newLifespan == null) {
				return;
			}
			int keysNum = newLifespan.getKeysNum();
			for (int i = 0; i < keysNum; ++i) {
				String keyDesc = newLifespan.getKeyDesc(i);
				try {
					key = (Key)newMetaData.getKey(keyDesc);
				} catch (NoSuchElementException e) {
					addParserError(definitionType, situationName, situationNodeLineNum,
							new StringBuffer("Key ").append(keyDesc).
								append(" definition does not exist in the new definition set.").toString());						
					return;				
				}
				elements.put(keyDesc, key);						
			}
		}
		/**
		 * Adds one named element. A name already present is reported as a duplicate or missing
		 * alias and skipped, so the first definition wins.
		 */
		private void addCurrentElement(String eventName, String operandName, int index, HashMap elements, HashMap elementsIndexes) {
			if (elements.containsKey(operandName) == true) {
				addParserError(definitionType, situationName, situationNodeLineNum,
								new StringBuffer("Duplicate alias name or missing alias for ").append(operandName).
												append(" .").toString());
				return;
			}
			// The index is recorded before the event lookup, so a missing event leaves an index
			// with no element.
			elementsIndexes.put(operandName, new Integer(index));
			Event eventOperand = null;
			try {
				eventOperand = (Event)newMetaData.getEvent(eventName);
			} catch (NoSuchElementException e) {
				addParserError(definitionType, situationName, situationNodeLineNum,
						new StringBuffer("Operand event ").append(eventName).
							append(" definition does not exist in the new definition set.").toString());						
				return;
			}
			// The Event comes from the new metadata, not from the operand object.
			elements.put(operandName, eventOperand);
		}

	/**
	 * This method is called to handle situation event operands.
	 */

	private void parseOperands(Situation orgSituation) {
		// Each operand is copied field by field, keeping its expression texts so they can be
		// compiled again against the new set.
		int numOfOperands = orgSituation.getOperandsNum();
		for (int i = 0; i < numOfOperands; i++) {
			Operand newOperand = new Operand();
			Operand orgOperand = (Operand)orgSituation.getOperand(i);
			// The dependency is recorded before checking that the event exists.
			String operandEventName = orgOperand.getOperandEventDesc();
			newDependencies.addEventInfluenceOnSituation(operandEventName,
															situationName);
			newOperand.setOperandEventDesc(operandEventName);					
			newOperand.setDesc(orgOperand.getDesc());
			newOperand.setQuantifier(orgOperand.getQuantifier());
			newOperand.setQuantifierType(orgOperand.getQuantifierType());
			newOperand.setSampleMeasurementUnit(orgOperand.getSampleMeasurementUnit());
			
			// Numeric settings are copied without validation, since the original was already
			// validated.
			newOperand.setSampleRate(orgOperand.getSampleRate());

			newOperand.setCounted(orgOperand.isCounted());
			
			newOperand.setNecessity(orgOperand.getNecessity());

			String weightExpressionStr = orgOperand.getWeightString();
			newOperand.setWeightString(weightExpressionStr);

			String thresholdExpressionStr = orgOperand.getThresholdString();
			newOperand.setThresholdString(thresholdExpressionStr);
			
			String overrideExpressionStr = orgOperand.getOverrideString();
			newOperand.setOverrideString(overrideExpressionStr);
			
			String retainExpressionStr = orgOperand.getRetainString();
			newOperand.setRetainString(retainExpressionStr);
			
			String satisfyExpressionStr = orgOperand.getSatisfyString();
			newOperand.setSatisfyString(satisfyExpressionStr);

			String maxExpressionStr = orgOperand.getMaxString();
			newOperand.setMaxString(maxExpressionStr);
			
			// Flag strings are copied as they are and may be null here, unlike in parseOperand.
			String partMaxExpressionStr = orgOperand.getPartMaxString();
			newOperand.setPartMaxString(partMaxExpressionStr);
			
			String minExpressionStr = orgOperand.getMinString();
			newOperand.setMinString(minExpressionStr);
			
			String partMinExpressionStr = orgOperand.getPartMinString();
			newOperand.setPartMinString(partMinExpressionStr);
			
			String averageExpressionStr = orgOperand.getAverageString();
			newOperand.setAverageString(averageExpressionStr);
			
			String partAvgExpressionStr = orgOperand.getPartAvgString();
			newOperand.setPartAvgString(partAvgExpressionStr);
			
			String sumExpressionStr = orgOperand.getSumString();
			newOperand.setSumString(sumExpressionStr);
			
			String addToSumExpressionStr = orgOperand.getAddToSumString();
			newOperand.setAddToSumString(addToSumExpressionStr);

			try {
				Event newOperandEvent = (Event)newMetaData.getEvent(operandEventName);
				newOperand.setEvent(newOperandEvent);
				// Unlike parseOperand, no persistent mark or sibling link is made here; the caller
				// links siblings later.
				if (isIterativeParse() == false) {
					newOperandEvent.setRequired(true);
				}
			} catch (NoSuchElementException e) {
				addParserError(definitionType, situationName, situationNodeLineNum,
								new StringBuffer("Operand event ").append(operandEventName).
									append(" definition does not exist in the new definition set.").toString());
			}
			// Added even when its event is missing, in the original order, so indexes keep that
			// order.
			newSituation.addOperand(newOperand);
		}
	}

  /**
   * Reports the first variable of an operand-level expression that belongs to another operand. Any
   * "[...]" suffix is removed first. A prefix before the first dot must be the operand's own name,
   * unless the whole variable is an attribute name of its event.
   */
  private void checkLocalExprValidity(EepExpression eepExpresion, Operand operand) {
	  // make sure that the expression refers only to current operand
	  String variable = null, variableSubString = null;
	  // No expression means nothing to check.
	  if (eepExpresion == null) {
		  return;
	  }
	  String[] exprVariables = eepExpresion.getExpressionVariables();
	  int separatorIx, openBracketIx;
	  for (int i = 0; i < exprVariables.length; i++) {
		  variable = exprVariables[i];
		  // "A.list[2]" is checked as "A.list".
		  openBracketIx = variable.indexOf("[");
		  if (openBracketIx != -1) {
			  // remove '[..]' from variable
			  variable = variable.substring(0, openBracketIx);
		  }
		  separatorIx = variable.indexOf(".");
		  // Variables without a dot are not checked.
		  if (separatorIx != -1) { // variable is not of one element only
			  variableSubString = variable.substring(0, separatorIx);
			  // For operand "B", "A.price" is reported with prefix A, while "B.price" passes.
			  if ((variableSubString.equals(operand.getDesc()) == false) &&
				  (operand.getEvent().getAttributes().containsKey(variable) == false)) {
				  addParserError(definitionType, situationName, situationNodeLineNum,
						  new StringBuffer("The situation operand ").append(operand.getDesc()).
							  append(" has local threshold expression with illegal variable ").
							  append(variableSubString).
							  append(" . The expression can use only current operand attributes.").toString());						
				  // Only the first offending variable is reported.
				  return;
			  }
		  }
	  }
  }

	/**
	 * Registers the local keys of the original situation as local keys
	 * of the copied situation and checks each of them.
	 */
	  private void parseKeys(Situation orgSituation) {
		// copy the situation local keys from original situation to copied situation
		Iterator it = orgSituation.getLocalKeyItr();
		// Keys are copied in the original's local key order.
		Key key = null;
		while (it.hasNext() == true) {
			String keyName = (String)it.next();
			newDependencies.addKeyInfluenceOnSituation(keyName, situationName);
			try {
				key = (Key)newMetaData.getKey(keyName);
			} catch (NoSuchElementException e) {
				addParserError(definitionType, situationName, situationNodeLineNum,
						new StringBuffer("Key ").append(keyName).
							append(" definition does not exist in the new definition set.").toString());						
				// A missing key stops copying, so the remaining keys are not added.
				return;
			}
			int keyType = key.getType();
			newSituation.addLocalKeyDesc(keyName, keyType);
			// Operands are already in place, so each key is checked against all of them.
			checkLocalKey(keyName);
		}		
	}




	/**
	 * Compiles the situation's where condition and checks it against the operator. Aggregation
	 * operators allow aggregate variables only, counting operators allow only each operand's
	 * count, and a condition naming a terminator needs the deferred detection mode. The condition
	 * and its text are stored only when compiling succeeds.
	 */
	private void parseWhereCond(String whereConditionStr,
			HashMap elements, HashMap elementsIndexes, HashMap aliases)
	{
		EepExpression whereEepExpression = null;

		// A null condition means no condition at all; nothing is set.
		if (whereConditionStr != null)
		{
			try
			{
				whereEepExpression = getEepExpressionOrTrue(
						whereConditionStr, elements, elementsIndexes, eep);
			}
			catch (Exception e)
			{
				addParserError(definitionType, situationName,
						situationNodeLineNum,
						new StringBuffer(
								"The situation operator has illegal where condition ")
								.append(whereConditionStr).append(" . ")
								.append(e.getMessage()).toString());
			}

			// A failed compile has already been reported, so the checks and the store are skipped.
			if (whereEepExpression == null)
			{
				return;
			}
			else
			{

				if (newSituation.isAggregationOperator()
						&& (whereEepExpression != null))
				{
					String[] expressionVariables = whereEepExpression
							.getExpressionVariables();
					checkVarsForAggregExpr(expressionVariables,
							"situation where condition", elements);
				}

				// Counting operators may read an operand only through its count.
				int operatorType = newSituation.getOperator();

				// counting operators (atleast, atmost, nth) may only use the operand count
				if ((operatorType == 15)
						|| (operatorType == 14)
						|| (operatorType == 13))
				{
					String[] expressionVariables = whereEepExpression
							.getExpressionVariables();

					for (int i = 0; i < expressionVariables.length; i++)
					{
						String variableName = expressionVariables[i];
						int separatorIx = variableName.indexOf(".");
						int startIx = 0;

						if (separatorIx != -1)
						{
							String eventName = variableName.substring(startIx,
									separatorIx);
							String attributeName = variableName
									.substring(separatorIx + 1);

							// "Order.count > 3" passes, "Order.price > 3" is reported; a prefix
							// that is not an operand, such as a key, is not checked.
							if (newSituation.hasOperand(eventName)
									&& !attributeName.equalsIgnoreCase("count") )
							{
								addParserError(

								definitionType, situationName,
										situationNodeLineNum,
										new StringBuffer(
												"The situation where condition ")
												.append(whereConditionStr)
												.append(
														" for counting operator can not use variable ")
												.append(variableName).append(
														" .").toString());
							}

						}
					}
				}

				// Detection mode 2 is the deferred one, per the comment in parse.
				if (isConditionWithTerminator(whereEepExpression)
						&& (newSituation.getDetectionMode() != 2))
				{
					addParserError(definitionType, situationName,
							situationNodeLineNum,
							"The situation detection type should be deffered " +
							"when terminator participates in the operator where expression.");
				}

				// Stored together with its text so a copy can compile it again.
				newSituation.setCondition(whereEepExpression);
				newSituation.setConditionString(whereConditionStr);
				addActiveUsers(situationName, null, whereEepExpression,
						aliases);
			}
		}
	}


	/**
	 * Tells whether the where condition reads any variable whose prefix is the name of a
	 * terminator entry of the situation's lifespan.
	 */
	private boolean isConditionWithTerminator(
			EepExpression whereEepExpression)
	{
		if (whereEepExpression == null)
		{
			return false;
		}

		Lifespan lifespan;
		try
		{
			// Looked up again from the new metadata by the lifespan's name; a missing lifespan
			// counts as no terminator.
			lifespan = (Lifespan) newMetaData
					.getLifespan(newSituation.getLifespanDesc());
		}
		catch (NoSuchElementException e)
		{
			return false;
		}

		Collection lifespanTerminators = getTerminatorsNames(lifespan);
		if (lifespanTerminators.isEmpty())
		{
			return false;
		}

		String[] expressionVariables = whereEepExpression
				.getExpressionVariables();
		for (int i = 0; i < expressionVariables.length; i++)
		{
			// Only dotted variables can name a terminator; "Term.x" is checked by its "Term"
			// prefix.
			int endIx = expressionVariables[i].indexOf(".");

			if (endIx != -1)
			{
				String eventName = expressionVariables[i].substring(0, endIx);

				if (lifespanTerminators.contains(eventName))
				{
					return true;
				}
			}
		}
		return false;
	}


	/**
	 * Collects the names of all data entries of all terminators of a lifespan, which are the names
	 * expressions use for terminators.
	 */
	private Collection getTerminatorsNames(Lifespan lifespan)
	{
		Collection terminatorNames = new LinkedList();
		Iterator it = lifespan.getTerminatorIterator();

		while (it.hasNext())
		{
			AmitTerminator terminator = (AmitTerminator) it.next();
			int dataSize = terminator.getDataSize();

			for (int i = 0; i < dataSize; i++)
			{
				terminatorNames.add(terminator.getDesc(i));
			}
		}
		return terminatorNames;
	}


	/**
	 * Copy path: first copies the event's attributes onto the new situation, then compiles each of
	 * the original attribute expressions again against the new elements.
	 */
	private void parseSituationAttributes(Situation orgSituation,
			HashMap elements, HashMap elementsIndexes, HashMap aliases)
	{
		HashMap attributes = orgSituation.getAttributes();
		Attribute attribute = null;
		setSituationAttributes();


		// Walks the original's attributes; a name missing from the new event is reported and
		// skipped.
		Iterator it = attributes.entrySet().iterator();

		while (it.hasNext())
		{
			Map.Entry mapEntry = (Map.Entry) it.next();
			Attribute orgAttribute = (Attribute) mapEntry.getValue();
			String attributeName = orgAttribute.getDesc();

			if (!newSituation.hasAttribute(attributeName))
			{
				addParserError(definitionType, situationName,
						situationNodeLineNum,
						new StringBuffer("Situation event ").append(
								situationName).append(
								" doesn't have attribute ").append(
								attributeName).append(
								" in the new definition set.").toString());
				continue;
			}
			try
			{
				attribute = (Attribute) newSituation
						.getAttribute(attributeName);
			}
			catch (NoSuchElementException e)
			{
				addParserError(definitionType, situationName,
						situationNodeLineNum,
						new StringBuffer("Situation event ").append(
								situationName).append(
								" doesn't have attribute ").append(
								attributeName).append(
								" in the new definition set.").toString());
			}
			String attributeExpressionStr = orgAttribute.getExprStr();
			// The expression text is set before compiling, and parseAttributeExpression sets it
			// again.
			attribute.setExprStr(attributeExpressionStr);
			parseAttributeExpression(attributeExpressionStr, elements,
					elementsIndexes, attribute, aliases);
		}
	}


	/**
	 * Copies the lifespan's initiators, timed initiators and terminators onto the situation. Along
	 * the way it rejects a deferred situation whose lifespan can never end, and a situation that
	 * terminates itself without detection mode 1.
	 */
	private void setInitiatorsAndTerminatorsData(Lifespan newLifespan,
			HashMap aliases, HashMap elements, HashMap elementsIndexes)
	{
		ArrayList lifespanInitiators = newLifespan.getEventInitiators();
		setInitiatorsData(lifespanInitiators, elements, elementsIndexes,
				aliases);

		ArrayList lifespanTimedInitiators = newLifespan
				.getTimedInitiators();
		setTimedInitiatorsData(lifespanTimedInitiators);

		ArrayList lifespanTerminators = newLifespan.getEventTerminators();
		int detectionModeId = newSituation.getDetectionMode();

		long expirationInterval = newLifespan.getExpirationInterval();
		long expirationTime = newLifespan.getExpirationTime();

		// No terminators, zero expiration interval and zero expiration time under the deferred
		// mode (2) is reported, because nothing would ever close the lifespan.
		if (lifespanTerminators.isEmpty()
				&& (expirationInterval == 0)
				&& (detectionModeId != 0)
				&& (detectionModeId == 2)
				&& (expirationTime == 0))
		{
			addParserError(definitionType, situationName,
					situationNodeLineNum,
					"The deferred situation uses a never ending lifespan.");
		}

		// Terminators are set after that check.
		setTerminatorsData(lifespanTerminators, elements, elementsIndexes,
				aliases);

		if (detectionModeId != 1)
		{
			// A situation whose own event is one of its terminators must use detection mode 1.
			if (newSituation.hasTerminator(situationName))
			{
				addParserError(definitionType, situationName,
						situationNodeLineNum,
						new StringBuffer("The situation ")
								.append(situationName).append(
										" with terminator event ").append(
										situationName).append(
										" can not have not immediate detection mode.")
								.toString());

			}
		}
	}


	/**
	 * Copies each lifespan initiator for this situation and compiles each of its conditions, with
	 * the initiator's event placed under the null key of the elements map. The copies are added to
	 * the situation, and outside iterative parses also to the initiator event.
	 */
	private void setInitiatorsData(ArrayList lifespanInitiators,
			HashMap elements, HashMap elementsIndexes, HashMap aliases)
	{
		String intiatorEventName = null;

		for (Iterator it = lifespanInitiators.iterator(); it.hasNext();)
		{
			Initiator lifespanInitiator = (Initiator) it.next();
			// Copied so that conditions and the situation link are set on a per-situation object,
			// not on the lifespan's own initiator.
			Initiator situationInitiator = lifespanInitiator.copy();
			situationInitiator.setSituation(newSituation);
			Event initiatorEvent = (Event) situationInitiator
					.getInitiatorEvent();
			intiatorEventName = initiatorEvent.getDesc();

			if (!isIterativeParse())
			{
				// Outside iterative parses the event learns about this initiator and is marked
				// required.
				initiatorEvent.addInitiator(situationInitiator);
				initiatorEvent.setRequired(true);
			}

			// Replaced for each initiator and not removed afterwards, so later parsing sees the
			// last initiator or terminator event there.
			elements.put(null, initiatorEvent);

			int dataSize = situationInitiator.getDataSize();

			for (int i = 0; i < dataSize; i++)
			{
				String conditionExpressionStr = situationInitiator
						.getConditionStr(i);

				try
				{
					// A failed condition is reported and its slot is left unset.
					EepExpression conditionEepExpression = getEepExpressionOrTrue(
							conditionExpressionStr, elements, elementsIndexes,
							eep);
					situationInitiator.setCondition(i,
							conditionEepExpression);
					addActiveUsers(situationName, intiatorEventName,
							conditionEepExpression, aliases);
				}
				catch (InvalidDataException e)
				{
					addParserError(
							definitionType,
							situationName,
							situationNodeLineNum,
							new StringBuffer(
									"The situation initiator event ")
									.append(intiatorEventName).append(
											" has illegal condition expression ")
									.append(conditionExpressionStr).append(" . ")
									.append(e.getMessage()).toString());
				}

				// Each data entry is tagged with the situation's name, whether or not its
				// condition compiled.
				situationInitiator.setClusterDesc(i, situationName);
			}

			newSituation.addMyInitiator(situationInitiator);

		}
	}


	/**
	 * Copies each timed initiator of the lifespan and binds the copy to this situation; timed
	 * initiators have no conditions to compile.
	 */
	private void setTimedInitiatorsData(ArrayList lifespanTimedInitiators)
	{
		for (Iterator it = lifespanTimedInitiators.iterator(); it.hasNext();)
		{
			TimedInitiator lifespanInitiator = (TimedInitiator) it.next();
			TimedInitiator situationInitiator = lifespanInitiator.copy();
			situationInitiator.setSituation(newSituation);

			newSituation.addMyTimedInitiator(situationInitiator);
		}
	}


	/**
	 * Same steps as setInitiatorsData, for terminators: each copy is bound to the situation, its
	 * conditions are compiled with the terminator's event under the null key, and outside
	 * iterative parses it is registered with its event.
	 */
	private void setTerminatorsData(ArrayList lifespanTerminators,
			HashMap elements, HashMap elementsIndexes, HashMap aliases)
	{
		String terminatorEventName = null;

		for (Iterator it = lifespanTerminators.iterator(); it.hasNext();)
		{
			AmitTerminator lifespanTerminator = (AmitTerminator) it
					.next();
			// Copied per situation, so two situations on one lifespan do not share terminator
			// state.
			AmitTerminator situationTerminator = lifespanTerminator.copy();
			situationTerminator.setSituation(newSituation);
			Event terminatorEvent = (Event) situationTerminator
					.getTerminatorEvent();
			terminatorEventName = terminatorEvent.getDesc();

			if (!isIterativeParse())
			{
				terminatorEvent.addTerminator(situationTerminator);
				terminatorEvent.setRequired(true);
			}
			// Overwrites the initiator event left under the null key.
			elements.put(null, terminatorEvent);

			int dataSize = situationTerminator.getDataSize();

			for (int i = 0; i < dataSize; i++)
			{
				String conditionExpressionStr = situationTerminator
						.getConditionStr(i);

				try
				{
					EepExpression conditionEepExpression = getEepExpressionOrTrue(
							conditionExpressionStr, elements, elementsIndexes,
							eep);
					situationTerminator.setCondition(i,
							conditionEepExpression);
					addActiveUsers(situationName, terminatorEventName,
							conditionEepExpression, aliases);
				}
				catch (InvalidDataException e)
				{
					addParserError(
							definitionType,
							situationName,
							situationNodeLineNum,
							new StringBuffer(
									"The situation terminator event ")
									.append(terminatorEventName).append(
											" has illegal condition expression ")
									.append(conditionExpressionStr).append(" . ")
									.append(e.getMessage()).toString());
				}
				// Tagged with the situation's name even when the condition failed.
				situationTerminator.setClusterDesc(i, situationName);
			}

			newSituation.addMyTerminator(situationTerminator);

		}
	}


	/**
	 * For each operand event, builds a sub-key from the global keys that event carries: the list
	 * of their positions and their names joined in order. Missing keys give warnings, not errors.
	 * For example with global keys k1, k2 and k3 on an event that has k1 and k3, the result is
	 * indexes [0, 2], name "k1k3", and a warning for k2.
	 */
	private void createFlexibleKeys()
	{
		// Without global keys there is nothing to build.
		if (!newSituation.hasGlobalKey())
		{
			return;
		}

		for (Iterator it = newSituation.getOperandsItr(); it.hasNext();)
		{

			Operand operand = (Operand) it.next();
			Event operandEvent = (Event) operand.getEvent();

			// Operands with missing events were already reported elsewhere.
			if (operandEvent == null)
			{
				continue;
			}

			String operandEventName = operandEvent.getDesc();
			// Operands sharing an event are handled once, at their first occurrence.
			if (newSituation.hasSubGlobalKey(operandEventName))
			{
				continue;
			}

			ArrayList subKeyIndexes = new ArrayList();
			String subKeyName = "";
			int numOfGlobalKeys = newSituation.getGlobalKeysNumber();

			for (int i = 0; i < numOfGlobalKeys; i++)
			{
				String keyName = newSituation.getGlobalKeyName(i);

				if (operandEvent.hasKey(keyName))
				{
					subKeyIndexes.add(new Integer(i));
					// Names are joined without a separator.
					subKeyName = subKeyName.concat(keyName);
				}
				else
				{

					BaseParser.addParserWarning(parserWarnings, definitionType,
							situationName, situationNodeLineNum,
							new StringBuffer("The situation operand event ")
									.append(operandEvent.getDesc())
									.append(" doesn't have global key ")
									.append(keyName).append(" .").toString());
				}
			}

			// An event carrying none of the keys still gets an entry, with an empty name and an
			// empty list.
			newSituation.addSubGlobalKey(subKeyName, subKeyIndexes,
					operandEventName);
		}
	}


	/**
	 * Builds a situation from a template and a rule-set instance. Every template string is passed
	 * through the instance's plantInstanceParameters before use, and the steps follow parse:
	 * top-level settings, operator, event attributes, lifespan data, persistence checks and
	 * attribute mappings. The new situation is added to the instance's situation names only when
	 * adding it to the metadata succeeds.
	 */
	public void parseInstance(SituationTemplate situationTemplate,
			TemplateRuleSetInstance ruleSetInstance)
	{
		definitionType = "SituationTemplateInstance";
		// Each template string is read and then passed through plantInstanceParameters before it
		// is validated.
		String lifespanName = situationTemplate.getLifespanName();

		lifespanName = ruleSetInstance.plantInstanceParameters(lifespanName);

		String internal = situationTemplate.getInternal();
		internal = ruleSetInstance.plantInstanceParameters(internal);

		String persistent = situationTemplate.getPersistent();
		persistent = ruleSetInstance.plantInstanceParameters(persistent);

		String certaintyThreshold = situationTemplate
				.getCertaintyThreshold();
		certaintyThreshold = ruleSetInstance
				.plantInstanceParameters(certaintyThreshold);

		Lifespan newLifespan = null;
		HashMap lifespanAliases = null;
		HashMap aliases = new HashMap();

		modifiedSituation = true;
		situationNodeLineNum = "";
		situationName = situationTemplate.getName();
		String templateRuleSetName = ruleSetInstance.getTemplateRuleSet()
				.getName();

		// A situation named like its template rule set takes the instance's name, which
		// distinguishes instances of one rule set.
		if (situationName.equals(templateRuleSetName))
		{
			situationName = ruleSetInstance.getInstanceName();
		}

		newDependencies
				.addEventInfluenceOnSituation(situationName, situationName);

		try
		{
			newEvent = (Event) newMetaData.getEvent(situationName);
		}
		catch (NoSuchElementException noSuchElemEx)
		{
			addParserError(definitionType, situationName,
					situationNodeLineNum, new StringBuffer("Event ").append(
							situationName).append(
							" definition does not exist in the new Definition set.")
							.toString());
		}

		try
		{
			// A missing lifespan is reported and lifespan-dependent steps are skipped, as in
			// parse.
			newLifespan = (Lifespan) newMetaData.getLifespan(lifespanName);
		}
		catch (NoSuchElementException noSuchElemEx)
		{
			addParserError(definitionType, situationName,
					situationNodeLineNum, new StringBuffer("Lifespan ")
							.append(lifespanName).append(
									" definition does not exist in the new Definition set.")
							.toString());
		}


		newSituation = new Situation();
		newSituation.setDesc(situationName);
		newSituation.setLifespanDesc(lifespanName);


		// Same boolean rule as parse: a rejected value is reported and the default kept.
		if (SitMgrBaseParser.isBoolean(internal))
		{
			newSituation.setInternal(Boolean.valueOf(internal));
		}
		else
		{
			addParserError(definitionType, situationName,
					situationNodeLineNum, new StringBuffer(
							"The situation has internal attribute ").append(
							internal).append(" format error.").toString());
		}

		if (SitMgrBaseParser.isBoolean(persistent))
		{
			newSituation.setPersistent(Boolean.valueOf(persistent));
		}
		else
		{
			addParserError(definitionType, situationName,
					situationNodeLineNum, new StringBuffer(
							"The situation has  persistant attribute ")
							.append(persistent).append(
									" format error. It should be boolean.")
							.toString());
		}

		// Same certainty handling as parse; a null text throws and is caught by the generic
		// branch.
		try
		{
			newSituation.setCertaintyThreshold(new Double(
					certaintyThreshold));
		}
		catch (NumberFormatException ex)
		{
			addParserError(definitionType, situationName,
					situationNodeLineNum, new StringBuffer(
							"The situation has certaintyThreshold attribute ")
							.append(certaintyThreshold).append(
									" format error.").toString());
		}
		catch (Exception ex)
		{
			addParserError(definitionType, situationName,
					situationNodeLineNum, new StringBuffer(
							"The situation has certaintyThreshold attribute ")
							.append(certaintyThreshold).append(
									" format error.").toString());
		}

		String initialActivation = situationTemplate
				.getInitialActivation();
		initialActivation = ruleSetInstance
				.plantInstanceParameters(initialActivation);
		if (SitMgrBaseParser.isBoolean(initialActivation))
		{
			newSituation.setInitialActivation(Boolean
					.valueOf(initialActivation));
		}
		else
		{
			addParserError(definitionType, situationName,
					situationNodeLineNum, new StringBuffer(
							"The situation has initialActivation attribute ")
							.append(initialActivation).append(
									" format error.").toString());
		}

		// Lifespan aliases go in first, and template operand aliases may replace them.
		if (newLifespan != null)
		{
			lifespanAliases = newLifespan.getAliases();
		}

		if (lifespanAliases != null)
		{
			aliases.putAll(lifespanAliases);
		}
		HashMap elements = new HashMap();
		HashMap elementsIndexes = new HashMap();

		// Dispatches on the template's numeric operator id instead of an element name.
		parseOperator(situationTemplate, ruleSetInstance, newLifespan,
				aliases, elements, elementsIndexes);

		// Event attributes are copied after the operator and before the attribute mappings, as in
		// parse.
		setSituationAttributes();
		newSituation.setAliases(aliases);

		// Lifespan elements are added before attribute mappings so those can refer to initiators
		// and terminators.
		getLifespanData(lifespanName, newLifespan, aliases, elements,
				elementsIndexes);

		if (newSituation.isPersistent()
				&& (newSituation.getDetectionMode() != 2))
		{
			addParserError(definitionType, situationName,
					situationNodeLineNum,
					"Persistant situation may have deferred detection mode only.");
		}

		if (newSituation.isPersistent() && 
				newSituation.getOperandsNum() == 0) {
			addParserError(definitionType, situationName,
					situationNodeLineNum,
					"A Situation with no operands can not be persistent.");
		}

		// Mappings come from the template; names and expressions both go through
		// plantInstanceParameters.
		parseSituationAttributes(situationTemplate, ruleSetInstance,
				elements, elementsIndexes, aliases);
		setErrorOnActiveAttrWithoutMapping();


		newSituation.setTemplateRuleSetName(templateRuleSetName);

		// Marked modified even if adding it below fails.
		newMetaData.addModifiedSituation(situationName);

		try
		{
			newMetaData.addSituation(newSituation);

			// Only reached when the situation was added without a duplicate.
			ruleSetInstance.addSituationName(situationName);
		}

		catch (ElementExistException e)
		{
			addParserError(definitionType, situationName,
					situationNodeLineNum,
					"The situation already exists in the new definition set.");
		}

	}

	/**
	 * Template path for attribute mappings: each name and expression is passed through
	 * plantInstanceParameters, then looked up and compiled. An unknown name is reported and
	 * skipped, but a failed getAttribute stops the loop.
	 */
	private void parseSituationAttributes(
			SituationTemplate situationTemplate,
			TemplateRuleSetInstance ruleSetInstance, HashMap elements,
			HashMap elementsIndexes, HashMap aliases)
	{


		Attribute attribute = null;
		HashMap attributesMapping = situationTemplate
				.getAttributesMapping();

		Iterator it = attributesMapping.entrySet().iterator();

		while (it.hasNext())
		{
			Map.Entry mapEntry = (Map.Entry) it.next();
			String attributeName = (String) mapEntry.getKey();

			attributeName = ruleSetInstance
					.plantInstanceParameters(attributeName);

			// Expression text is taken from the mapping's value.
			String attributeExpressionStr = (String) mapEntry.getValue();

			attributeExpressionStr = ruleSetInstance
					.plantInstanceParameters(attributeExpressionStr);

			if (!newSituation.hasAttribute(attributeName))
			{
				addParserError(definitionType, situationName, "",
						new StringBuffer("The situation event ").append(
								situationName).append(
								" doesn't have attribute ").append(
								attributeName).append(" .")
								.toString());
				continue;
			}

			try
			{
				attribute = (Attribute) newSituation
						.getAttribute(attributeName);
			}
			catch (NoSuchElementException e)
			{
				addParserError(definitionType, situationName, "",
						new StringBuffer("The situation event ").append(
								situationName).append(
								" doesn't have attribute ").append(
								attributeName).append(" .")
								.toString());
				// Unlike the unknown-name case above, this ends the loop, leaving the remaining
				// mappings unparsed.
				return;
			}
			parseAttributeExpression(attributeExpressionStr,
					elements, elementsIndexes, attribute, aliases);

		}
	}

	/**
	 * Sets the template's operator id and runs the matching template parser: 11 all, 12 sequence,
	 * 13 nth, 14 atmost, 15 atleast, 16 not, 17 unless, 18 every, 19 after, 20 at, 21 report, 22
	 * percentage, 23 crosses. The condition expressions are compiled afterwards.
	 */
	private void parseOperator(SituationTemplate situationTemplate,
			TemplateRuleSetInstance ruleSetInstance,
			Lifespan newLifespan, HashMap aliases, HashMap elements,
			HashMap elementsIndexes)
	{

		int operatorId = situationTemplate.getOperatorId();
		// Set before dispatch so the relevance checks in operand expression parsing see it.
		newSituation.setOperator(operatorId);

		switch (operatorId)
		{

		case 11:

			parseAll(situationTemplate, ruleSetInstance, newLifespan,
					aliases, elements, elementsIndexes);
			break;

		case 12:
			parseSequence(situationTemplate, ruleSetInstance, newLifespan,
					aliases, elements, elementsIndexes);
			break;

		case 13:
			parseNth(situationTemplate, ruleSetInstance, newLifespan,
					aliases, elements, elementsIndexes);
			break;

		case 14:
			parseAtmost(situationTemplate, ruleSetInstance, newLifespan,
					aliases, elements, elementsIndexes);
			break;

		case 15:
			parseAtleast(situationTemplate, ruleSetInstance, newLifespan,
					aliases, elements, elementsIndexes);
			break;

		case 16:
			parseNot(situationTemplate, ruleSetInstance, newLifespan,
					aliases, elements, elementsIndexes);
			break;

		case 17:
			parseUnless(situationTemplate, ruleSetInstance, newLifespan,
					aliases, elements, elementsIndexes);
			break;

		case 18:
			parseEvery(situationTemplate, ruleSetInstance, newLifespan, aliases,
					elements, elementsIndexes);
			break;

		case 19:
			parseAfter(situationTemplate, ruleSetInstance, newLifespan,
					aliases, elements, elementsIndexes);
			break;

		case 20:
			parseAt(situationTemplate, ruleSetInstance, newLifespan,
					aliases, elements, elementsIndexes);
			break;

		case 21:
			parseReport(situationTemplate, ruleSetInstance, newLifespan,
					aliases, elements, elementsIndexes);
			break;

		case 22:
			parsePercentage(situationTemplate, ruleSetInstance,
					newLifespan, aliases, elements, elementsIndexes);
			break;

		case 23:
			parseCrosses(situationTemplate, ruleSetInstance, newLifespan,
					aliases, elements, elementsIndexes);
			break;

		default:
			addParserError(definitionType, situationName, "",
					"The situation has operator format error: unknown operator type.");
			// An unknown id stops before any conditions are compiled.
			return;
		}

		// The where text comes from the template and is passed through plantInstanceParameters
		// inside the next method.
		String whereConditionStr = situationTemplate
				.getWhereConditionStr();
		parseOperatorConditionExpressions(whereConditionStr, operatorId,
				situationTemplate, ruleSetInstance, elements,
				elementsIndexes, aliases);

	}



  /**
   * Parsing the where conditions, the interval expression for AFTER
   * and the crosses expression for CROSSES.
   */
  private void parseOperatorConditionExpressions(String whereConditionStr,
                                                 int operatorId,
                                                 SituationTemplate situationTemplate,
                                                 TemplateRuleSetInstance ruleSetInstance,
                                                 HashMap elements, HashMap elementsIndexes, HashMap aliases)

  {
    //parsing where expression
    if (whereConditionStr != null)
    {
      // Parameters are applied before compiling, so the compiled condition uses the instance's
      // values.
      whereConditionStr = ruleSetInstance.plantInstanceParameters(whereConditionStr);
      parseWhereCond(whereConditionStr, elements, elementsIndexes, aliases);
    }

    //parsing interval expression (operator id 19 is AFTER)
    if (operatorId == 19)
    {
      String interval = situationTemplate.getInterval();
      interval = ruleSetInstance.plantInstanceParameters(interval);
      if (interval != null)
      {
        try
        {
          // Same literal rule as the XML path: "0" is reported but stored, and non-numeric text is
          // compiled as an expression.
          long intervalValue = new Long(interval).longValue();
          if (intervalValue == 0)
            addParserError(definitionType, situationName, "", "0 is not allowed for AFTER interval.");
          newSituation.setInterval(intervalValue);
        }
        catch (NumberFormatException e)
        {
          parseIntervalExpression(interval, elements, elementsIndexes, aliases, "");
        }
      }
    }

    //parsing crosses expression (operator id 23 is CROSSES)
    if (operatorId == 23)
    {
      String statusFunction = situationTemplate.getStatusFunction();
      statusFunction = ruleSetInstance.plantInstanceParameters(statusFunction);
      String boundaries = situationTemplate.getBoundaries();
      boundaries = ruleSetInstance.plantInstanceParameters(boundaries);
      String resolution = situationTemplate.getResolution();
      resolution = ruleSetInstance.plantInstanceParameters(resolution);
      try
      {
        //only validates the resolution format
        Long.parseLong(resolution);
      }
      catch (Exception e)
      {
        addParserError(definitionType, situationName, "", "The situation operator has illegal resolution attribute format " + resolution + " .");
      }
      // All three parts are needed to build the expression.
      if ((resolution != null) && (boundaries != null) && (statusFunction != null))
      {
        // Same joining as the XML path: the first character of boundaries is dropped before it is
        // appended.
        String crossesExpressionStr = "crosses(" + statusFunction + "," + resolution + "," + boundaries.substring(1);
        parseCrossesExpression(crossesExpressionStr, elements, elementsIndexes, aliases, "");
      }
    }
  }


  /**
   * Template crosses: modes, operands, keys, elements and operand expressions, in the same order
   * as the XML path.
   */
  private void parseCrosses(SituationTemplate situationTemplate, TemplateRuleSetInstance ruleSetInstance, Lifespan newLifespan, HashMap aliases, HashMap elements, HashMap elementsIndexes)
  {
    String detectionMode = situationTemplate.getDetectionMode();
    detectionMode = ruleSetInstance.plantInstanceParameters(detectionMode);
    String repeatMode = situationTemplate.getRepeatMode();
    repeatMode = ruleSetInstance.plantInstanceParameters(repeatMode);

    if (detectionMode != null)
    {
      try
      {
        newSituation.setDetectionMode(MetaDataUtil.getDetectionModeID(detectionMode));
      }
      catch (InvalidDataException e)
      {
        addParserError(definitionType, situationName, "", "The situation operator CROSSES has illegal detection mode " + detectionMode + " .");
      }
    }

    if (repeatMode != null)
    {
      try
      {
        newSituation.setRepeat(MetaDataUtil.getRepeatID(repeatMode));
      }
      catch (InvalidDataException e)
      {
        addParserError(definitionType, situationName, "", "The situation operator CROSSES has illegal repeat mode " + repeatMode + " .");
      }
    }

    //parsing operands
    for (Iterator it = situationTemplate.getOperandIterator(); it.hasNext(); )
    {
      SituationOperandTemplate operandTemplate = (SituationOperandTemplate) it.next();
      // The name passed only decides whether the alias enters the shared aliases map, which it
      // does for any name except "not".
      parseOperand(operandTemplate, ruleSetInstance, "percentage", aliases);
    }

    //parsing key by
    parseKeyBy(situationTemplate, ruleSetInstance);

    // Built after keys so the keys are visible to operand expressions.
    createElementsForConditionExprParsing(newLifespan, elements, elementsIndexes);

    int numOfOperands = newSituation.getOperandsNum();
    for (int i = 0; i < numOfOperands; i++)
    {
      Operand currOperand = (Operand) newSituation.getOperand(i);
      parseOperandExpressions(currOperand, currOperand.getDesc(), (Event) currOperand.getEvent(), aliases, elements, elementsIndexes);
    }

  }

  /**
   * Template percentage: modes, a required quantity, operands, keys, elements and operand
   * expressions.
   */
  private void parsePercentage(SituationTemplate situationTemplate, TemplateRuleSetInstance ruleSetInstance, Lifespan newLifespan, HashMap aliases, HashMap elements, HashMap elementsIndexes)
  {
    String detectionMode = situationTemplate.getDetectionMode();
    detectionMode = ruleSetInstance.plantInstanceParameters(detectionMode);
    String repeatMode = situationTemplate.getRepeatMode();
    repeatMode = ruleSetInstance.plantInstanceParameters(repeatMode);
    String quantity = situationTemplate.getQuantity();
    quantity = ruleSetInstance.plantInstanceParameters(quantity);

    if (detectionMode != null)
    {
      try
      {
        newSituation.setDetectionMode(MetaDataUtil.getDetectionModeID(detectionMode));
      }
      catch (InvalidDataException e)
      {
        addParserError(definitionType, situationName, "", "The situation operator PERCENTAGE has illegal detection mode " + detectionMode + " .");
      }
    }

    if (repeatMode != null)
    {
      try
      {
        newSituation.setRepeat(MetaDataUtil.getRepeatID(repeatMode));
      }
      catch (InvalidDataException e)
      {
        addParserError(definitionType, situationName, "", "The situation operator PERCENTAGE has illegal repeat mode " + repeatMode + " .");
      }
    }

    // Same quantity rule as the XML path: "33.3" gives 33, empty or missing is reported.
    if ( (quantity != null) && (quantity.length() != 0))
    {
      try
      {
        newSituation.setQuantity(new Double(quantity).intValue());
      }
      catch (NumberFormatException e)
      {
        addParserError(definitionType, situationName, "", "The situation operator PERCENTAGE has illegal quantity " + quantity + " .");
      }
    }
    else
      addParserError(definitionType, situationName, "", "Quantity must be specified for PERCENTAGE situation");

    //parsing operands
    for (Iterator it = situationTemplate.getOperandIterator(); it.hasNext(); )
    {
      SituationOperandTemplate operandTemplate = (SituationOperandTemplate) it.next();
      // The operand's alias is added to the shared aliases map.
      parseOperand(operandTemplate, ruleSetInstance, "percentage", aliases);
    }

    //parsing key by
    parseKeyBy(situationTemplate, ruleSetInstance);

    // Elements are built once operands and keys are known.
    createElementsForConditionExprParsing(newLifespan, elements, elementsIndexes);

    //parse conditions expressions
    int numOfOperands = newSituation.getOperandsNum();
    for (int i = 0; i < numOfOperands; i++)
    {
      Operand currOperand = (Operand) newSituation.getOperand(i);
      parseOperandExpressions(currOperand, currOperand.getDesc(), (Event) currOperand.getEvent(), aliases, elements, elementsIndexes);
    }

  }


  /**
   * Template report: detection and repeat modes, operands, keys, elements and operand expressions.
   */
  private void parseReport(SituationTemplate situationTemplate, TemplateRuleSetInstance ruleSetInstance, Lifespan newLifespan, HashMap aliases, HashMap elements, HashMap elementsIndexes)
  {
    String detectionMode = situationTemplate.getDetectionMode();
    detectionMode = ruleSetInstance.plantInstanceParameters(detectionMode);
    String repeatMode = situationTemplate.getRepeatMode();
    repeatMode = ruleSetInstance.plantInstanceParameters(repeatMode);

    if (detectionMode != null)
    {
      try
      {
        newSituation.setDetectionMode(MetaDataUtil.getDetectionModeID(detectionMode));
      }
      catch (InvalidDataException e)
      {
        addParserError(definitionType, situationName, "", "The situation operator REPORT has illegal detection mode " + detectionMode + " .");
      }

    }

    if (repeatMode != null)
    {
      try
      {
        newSituation.setRepeat(MetaDataUtil.getRepeatID(repeatMode));
      }
      catch (InvalidDataException e)
      {
        addParserError(definitionType, situationName, "", "The situation operator REPORT has illegal repeat mode " + repeatMode + " .");
      }
    }

    //parsing operands
    for (Iterator it = situationTemplate.getOperandIterator(); it.hasNext(); )
    {
      SituationOperandTemplate operandTemplate = (SituationOperandTemplate) it.next();
      // Report operands may carry aggregate expressions, compiled in the loop below.
      parseOperand(operandTemplate, ruleSetInstance, "report", aliases);
    }

    //parsing key by
    parseKeyBy(situationTemplate, ruleSetInstance);

    // Required before compiling operand expressions.
    createElementsForConditionExprParsing(newLifespan, elements, elementsIndexes);

    //parse conditions expressions
    int numOfOperands = newSituation.getOperandsNum();
    for (int i = 0; i < numOfOperands; i++)
    {
      Operand currOperand = (Operand) newSituation.getOperand(i);
      parseOperandExpressions(currOperand, currOperand.getDesc(), (Event) currOperand.getEvent(), aliases, elements, elementsIndexes);
    }

  }

  /**
   * Template after: fixed immediate mode and an optional correlate. The interval is handled
   * afterwards in the template parseOperatorConditionExpressions.
   */
  private void parseAfter(SituationTemplate situationTemplate, TemplateRuleSetInstance ruleSetInstance,
                          Lifespan newLifespan, HashMap aliases, HashMap elements, HashMap elementsIndexes)
  {

    String detectionMode = "immediate";
    String correlate = situationTemplate.getCorrelate();
    // Correlate is passed through plantInstanceParameters before lookup; an unknown value is
    // reported.
    correlate = ruleSetInstance.plantInstanceParameters(correlate);

    if (detectionMode != null)
    {
      try
      {
        newSituation.setDetectionMode(MetaDataUtil.getDetectionModeID(detectionMode));
      }
      catch (InvalidDataException e)
      {
        addParserError(definitionType, situationName, "", "The situation operator AFTER has illegal detection mode " + detectionMode + " .");
      }
    }

    if (correlate != null)
    {
      try
      {
        newSituation.setCorrelate(MetaDataUtil.getCorrelateID(correlate));
      }
      catch (InvalidDataException e)
      {
        addParserError(definitionType, situationName, "", "The situation operator AFTER has illegal correlate " + correlate + " .");
      }
    }

    //parsing operands
    for (Iterator it = situationTemplate.getOperandIterator(); it.hasNext(); )
    {
      SituationOperandTemplate operandTemplate = (SituationOperandTemplate) it.next();
      parseOperand(operandTemplate, ruleSetInstance, "after", aliases);
    }

    //parsing key by
    parseKeyBy(situationTemplate, ruleSetInstance);

    // The interval expression parsed later needs this map.
    createElementsForConditionExprParsing(newLifespan, elements, elementsIndexes);

    //parse conditions expressions
    int numOfOperands = newSituation.getOperandsNum();
    for (int i = 0; i < numOfOperands; i++)
    {
      Operand currOperand = (Operand) newSituation.getOperand(i);
      parseOperandExpressions(currOperand, currOperand.getDesc(), (Event) currOperand.getEvent(), aliases, elements, elementsIndexes);
    }

  }

  /**
   * Template at: fixed immediate mode and a time pattern. No operands or keys are read from the
   * template here.
   */
  private void parseAt(SituationTemplate situationTemplate, TemplateRuleSetInstance ruleSetInstance,
                       Lifespan newLifespan, HashMap aliases, HashMap elements, HashMap elementsIndexes)
  {
    String detectionMode = "immediate";
    String timePattern = situationTemplate.getTimePatternStr();
    timePattern = ruleSetInstance.plantInstanceParameters(timePattern);

    if (detectionMode != null)
    {
      try
      {
        newSituation.setDetectionMode(MetaDataUtil.getDetectionModeID(detectionMode));
      }
      catch (InvalidDataException e)
      {
        addParserError(definitionType, situationName, "", "The situation operator AT has illegal detection mode " + detectionMode + " .");
      }
    }

    if (timePattern != null)
    {
      try
      {
        // Same pattern format as the XML path; pattern string and time are set only on success.
        long time = AmitUtils.parseDate(timePattern, "dd/MM/yyyy-HH:mm:ss").getTime();
        newSituation.setTimePatternStr(timePattern);
        newSituation.setTimePattern(time);
      }
      catch (ParseException e)
      {
        addParserError(definitionType, situationName, "", "The situation operator AT has illegal time pattern " + timePattern + " .");
      }
    }

    // Built even without operands so lifespan elements are available.
    createElementsForConditionExprParsing(newLifespan, elements, elementsIndexes);

    //parse conditions expressions
    int numOfOperands = newSituation.getOperandsNum();
    for (int i = 0; i < numOfOperands; i++)
    {
      Operand currOperand = (Operand) newSituation.getOperand(i);
      parseOperandExpressions(currOperand, currOperand.getDesc(), (Event) currOperand.getEvent(), aliases, elements, elementsIndexes);
    }

  }

  /**
   * Template every: fixed immediate mode and a literal interval. No operands or keys are read from
   * the template here.
   */
  private void parseEvery(SituationTemplate situationTemplate, TemplateRuleSetInstance ruleSetInstance, Lifespan newLifespan, HashMap aliases, HashMap elements, HashMap elementsIndexes)
  {
    String detectionMode = "immediate";
    String interval = situationTemplate.getInterval();
    interval = ruleSetInstance.plantInstanceParameters(interval);

    if (detectionMode != null)
    {
      try
      {
        newSituation.setDetectionMode(MetaDataUtil.getDetectionModeID(detectionMode));
      }
      catch (InvalidDataException e)
      {
        addParserError(definitionType, situationName, "", "The situation operator EVERY has illegal detection mode " + detectionMode + " .");
      }
    }

    if (interval != null)
    {
      try
      {
        // "0" is reported but still stored; non-numeric text is reported, not compiled.
        long intervalValue = new Long(interval).longValue();
        if (intervalValue == 0)
          addParserError(definitionType, situationName, "", "0 is not allowed for EVERY interval.");
        newSituation.setInterval(intervalValue);
      }
      catch (NumberFormatException e)
      {
        addParserError(definitionType, situationName, "", "The situation operator EVERY has illegal interval " + interval + " .");
      }
    }

    createElementsForConditionExprParsing(newLifespan, elements, elementsIndexes);

    //parse conditions expressions
    int numOfOperands = newSituation.getOperandsNum();
    for (int i = 0; i < numOfOperands; i++)
    {
      Operand currOperand = (Operand) newSituation.getOperand(i);
      parseOperandExpressions(currOperand, currOperand.getDesc(), (Event) currOperand.getEvent(), aliases, elements, elementsIndexes);
    }

  }

  /**
   * Template unless: fixed deferred mode. Every template operand is passed "unless", so all of
   * their aliases enter the shared aliases map.
   */
  private void parseUnless(SituationTemplate situationTemplate, TemplateRuleSetInstance ruleSetInstance, Lifespan newLifespan, HashMap aliases, HashMap elements, HashMap elementsIndexes)
  {
    String detectionMode = "deferred";
    try
    {
      // Always runs, independent of any template setting.
      newSituation.setDetectionMode(MetaDataUtil.getDetectionModeID(detectionMode));
    }
    catch (InvalidDataException e)
    {
      addParserError(definitionType, situationName, "", "The situation operator UNLESS has illegal detection mode " + detectionMode + " .");
    }

    //parsing operands
    for (Iterator it = situationTemplate.getOperandIterator(); it.hasNext(); )
    {
      SituationOperandTemplate operandTemplate = (SituationOperandTemplate) it.next();
      // Template operands are not split into unless and not kinds here.
      parseOperand(operandTemplate, ruleSetInstance, "unless", aliases);
    }

    //parsing key by
    parseKeyBy(situationTemplate, ruleSetInstance);

    // Built after keys, as in the other parsers.
    createElementsForConditionExprParsing(newLifespan, elements, elementsIndexes);

    //parse conditions expressions
    int numOfOperands = newSituation.getOperandsNum();
    for (int i = 0; i < numOfOperands; i++)
    {
      Operand currOperand = (Operand) newSituation.getOperand(i);
      parseOperandExpressions(currOperand, currOperand.getDesc(), (Event) currOperand.getEvent(), aliases, elements, elementsIndexes);
    }

  }

  /**
   * Template not: fixed deferred mode and operands passed "not", which keeps their aliases out of
   * the shared aliases map. No keys are read.
   */
  private void parseNot(SituationTemplate situationTemplate, TemplateRuleSetInstance ruleSetInstance,
                        Lifespan newLifespan, HashMap aliases, HashMap elements, HashMap elementsIndexes)
  {
    String detectionMode = "deferred";
    // Always true, because the mode is fixed above.
    if (detectionMode != null)
    {
      try
      {
        newSituation.setDetectionMode(MetaDataUtil.getDetectionModeID(detectionMode));
      }
      catch (InvalidDataException e)
      {
        addParserError(definitionType, situationName, "", "The situation operator NOT has illegal detection mode " + detectionMode + " .");
      }
    }

    //parsing operands
    for (Iterator it = situationTemplate.getOperandIterator(); it.hasNext(); )
    {
      SituationOperandTemplate operandTemplate = (SituationOperandTemplate) it.next();
      parseOperand(operandTemplate, ruleSetInstance, "not", aliases);
    }

    // No local keys here, so only lifespan keys reach the elements map.
    createElementsForConditionExprParsing(newLifespan, elements, elementsIndexes);

    //parse conditions expressions
    int numOfOperands = newSituation.getOperandsNum();
    for (int i = 0; i < numOfOperands; i++)
    {
      Operand currOperand = (Operand) newSituation.getOperand(i);
      parseOperandExpressions(currOperand, currOperand.getDesc(), (Event) currOperand.getEvent(), aliases, elements, elementsIndexes);
    }

  }

  /**
   * Template nth: modes, a required quantity, operands, keys, elements and operand expressions.
   */
  private void parseNth(SituationTemplate situationTemplate, TemplateRuleSetInstance ruleSetInstance,
                        Lifespan newLifespan, HashMap aliases, HashMap elements, HashMap elementsIndexes)
  {
    String detectionMode = situationTemplate.getDetectionMode();
    detectionMode = ruleSetInstance.plantInstanceParameters(detectionMode);
    String repeatMode = situationTemplate.getRepeatMode();
    repeatMode = ruleSetInstance.plantInstanceParameters(repeatMode);
    String quantity = situationTemplate.getQuantity();
    quantity = ruleSetInstance.plantInstanceParameters(quantity);

    if (detectionMode != null)
    {
      try
      {
        newSituation.setDetectionMode(MetaDataUtil.getDetectionModeID(detectionMode));
      }
      catch (InvalidDataException e)
      {
        addParserError(definitionType, situationName, "", "The situation operator Nth has illegal detection mode " + detectionMode + " .");
      }
    }

    if (repeatMode != null)
    {
      try
      {
        newSituation.setRepeat(MetaDataUtil.getRepeatID(repeatMode));
      }
      catch (InvalidDataException e)
      {
        addParserError(definitionType, situationName, "", "The situation operator Nth has illegal repeat mode " + repeatMode + " .");
      }
    }

    // The quantity is truncated to an int; empty or missing is reported.
    if ( (quantity != null) && (quantity.length() != 0))
    {
      try
      {
        newSituation.setQuantity(new Double(quantity).intValue());
      }
      catch (NumberFormatException e)
      {
        addParserError(definitionType, situationName, "", "The situation operator Nth has illegal quantity " + quantity + " .");
      }
    }
    else
      addParserError(definitionType, situationName, "", "Quantity must be specified for Nth situation");

    //parsing operands
    for (Iterator it = situationTemplate.getOperandIterator(); it.hasNext(); )
    {
      SituationOperandTemplate operandTemplate = (SituationOperandTemplate) it.next();
      parseOperand(operandTemplate, ruleSetInstance, "nth", aliases);
    }

    //parsing key by
    parseKeyBy(situationTemplate, ruleSetInstance);

    createElementsForConditionExprParsing(newLifespan, elements, elementsIndexes);

    //parse conditions expressions
    int numOfOperands = newSituation.getOperandsNum();
    for (int i = 0; i < numOfOperands; i++)
    {
      Operand currOperand = (Operand) newSituation.getOperand(i);
      parseOperandExpressions(currOperand, currOperand.getDesc(), (Event) currOperand.getEvent(), aliases, elements, elementsIndexes);
    }

  }

  /**
   * Template atmost: detection mode and a required quantity, with no repeat mode, then operands,
   * keys, elements and operand expressions.
   */
  private void parseAtmost(SituationTemplate situationTemplate, TemplateRuleSetInstance ruleSetInstance,
                           Lifespan newLifespan, HashMap aliases, HashMap elements, HashMap elementsIndexes)
  {
    String detectionMode = situationTemplate.getDetectionMode();
    detectionMode = ruleSetInstance.plantInstanceParameters(detectionMode);
    String quantity = situationTemplate.getQuantity();
    quantity = ruleSetInstance.plantInstanceParameters(quantity);

    if (detectionMode != null)
    {
      try
      {
        newSituation.setDetectionMode(MetaDataUtil.getDetectionModeID(detectionMode));
      }
      catch (InvalidDataException e)
      {
        addParserError(definitionType, situationName, "", "The situation operator ATMOST has illegal detection mode " + detectionMode + " .");
      }
    }

    // "3.7" gives 3; "x" is reported.
    if ( (quantity != null) && (quantity.length() != 0))
    {
      try
      {
        newSituation.setQuantity(new Double(quantity).intValue());
      }
      catch (NumberFormatException e)
      {
        addParserError(definitionType, situationName, "", "The situation operator ATMOST has illegal quantity " + quantity + " .");
      }
    }
    else
      addParserError(definitionType, situationName, "", "Quantity must be specified for ATMOST situation");

    //parsing operands
    for (Iterator it = situationTemplate.getOperandIterator(); it.hasNext(); )
    {
      SituationOperandTemplate operandTemplate = (SituationOperandTemplate) it.next();
      parseOperand(operandTemplate, ruleSetInstance, "atmost", aliases);
    }

    //parsing key by
    parseKeyBy(situationTemplate, ruleSetInstance);

    createElementsForConditionExprParsing(newLifespan, elements, elementsIndexes);

    //parse conditions expressions
    int numOfOperands = newSituation.getOperandsNum();
    for (int i = 0; i < numOfOperands; i++)
    {
      Operand currOperand = (Operand) newSituation.getOperand(i);
      parseOperandExpressions(currOperand, currOperand.getDesc(), (Event) currOperand.getEvent(), aliases, elements, elementsIndexes);
    }

  }

	/**
	 * Template atleast: modes and a required quantity, then operands, keys, elements and operand
	 * expressions.
	 */
	private void parseAtleast(SituationTemplate situationTemplate,
										TemplateRuleSetInstance ruleSetInstance,
										Lifespan newLifespan,
										HashMap aliases,
										HashMap elements,
										HashMap elementsIndexes){

		String detectionMode = situationTemplate.getDetectionMode();
		detectionMode = ruleSetInstance.plantInstanceParameters(detectionMode);
		String repeatMode = situationTemplate.getRepeatMode();
		repeatMode = ruleSetInstance.plantInstanceParameters(repeatMode);
		String quantity = situationTemplate.getQuantity();
		quantity = ruleSetInstance.plantInstanceParameters(quantity);
			if (detectionMode!=null) {
				try {
					newSituation.setDetectionMode(MetaDataUtil.getDetectionModeID(detectionMode));
				}catch (InvalidDataException e){
					addParserError(definitionType,situationName, "",
							"The situation operator ATLEAST has illegal detection mode "+detectionMode+" .");
				}
			}
			if (repeatMode!=null) {
				try {
					newSituation.setRepeat (MetaDataUtil.getRepeatID(repeatMode));
				}catch (InvalidDataException e){
  					addParserError(definitionType, situationName, "",
							"The situation operator ATLEAST has illegal repeat mode "+repeatMode+" .");
				}
			}
			// Same quantity rule as the other counting operators.
			if (quantity!=null && quantity.length()!=0) {
				try {
					newSituation.setQuantity(new Double(quantity).intValue());
				}catch (NumberFormatException e){
					addParserError(definitionType, situationName, "",
						"The situation operator ATLEAST has illegal quantity "+quantity+" .");

				}
			}else {
  				addParserError(definitionType, situationName, "",
						"Quantity must be specified for ATLEAST situation");
			}
			//parse operands, mapping aliases to their event names
			for(Iterator it=situationTemplate.getOperandIterator(); it.hasNext();){
				SituationOperandTemplate operandTemplate = (SituationOperandTemplate)it.next();
  				parseOperand(operandTemplate,ruleSetInstance,"atleast",aliases);
			}
  			// Keys after operands, so checkLocalKey sees every operand.
  			parseKeyBy(situationTemplate,ruleSetInstance);
			//parse operand expressions
			createElementsForConditionExprParsing(newLifespan,elements,elementsIndexes);
			int numOfOperands = newSituation.getOperandsNum();
			for(int i=0;i<numOfOperands;i++){
				Operand currOperand = (Operand)newSituation.getOperand(i);
				parseOperandExpressions(currOperand, currOperand.getDesc(),(Event)currOperand.getEvent(),aliases,
							elements,elementsIndexes);
			}
	}

	/**
	 * Template sequence: modes, then operands in template iteration order, which sets their index
	 * order, then keys, elements and operand expressions.
	 */
	private void parseSequence(SituationTemplate situationTemplate,
										TemplateRuleSetInstance ruleSetInstance,
										Lifespan newLifespan,
										HashMap aliases,
										HashMap elements,
										HashMap elementsIndexes){
		String detectionMode = situationTemplate.getDetectionMode();
		detectionMode = ruleSetInstance.plantInstanceParameters(detectionMode);
		String repeatMode = situationTemplate.getRepeatMode();
		repeatMode = ruleSetInstance.plantInstanceParameters(repeatMode);
			if (detectionMode!=null) {
				try {
					newSituation.setDetectionMode(MetaDataUtil.getDetectionModeID(detectionMode));
				}catch (InvalidDataException e){
					addParserError(definitionType,situationName, "",
							"The situation operator SEQUENCE has illegal detection mode "+detectionMode+" .");
				}
			}
			if (repeatMode!=null) {
				try {
					newSituation.setRepeat (MetaDataUtil.getRepeatID(repeatMode));
				}catch (InvalidDataException e){
  					addParserError(definitionType,situationName, "",
							"The situation operator SEQUENCE has illegal repeat mode "+repeatMode+" .");
				}
			}
			//parse operands, mapping aliases to their event names
			for(Iterator it=situationTemplate.getOperandIterator(); it.hasNext();){
				SituationOperandTemplate operandTemplate = (SituationOperandTemplate)it.next();
  				parseOperand(operandTemplate,ruleSetInstance,"sequence",aliases);
			}
  			// Keys are checked against every operand added above.
  			parseKeyBy(situationTemplate,ruleSetInstance);
			//parse operand expressions
			createElementsForConditionExprParsing(newLifespan,elements,elementsIndexes);
			int numOfOperands = newSituation.getOperandsNum();
			for(int i=0;i<numOfOperands;i++){
				Operand currOperand = (Operand)newSituation.getOperand(i);
				parseOperandExpressions(currOperand, currOperand.getDesc(),(Event)currOperand.getEvent(),aliases,
							elements,elementsIndexes);
			}
	}

	/**
	 * Template all: modes, operands, keys, elements and operand expressions.
	 */
	private void parseAll(SituationTemplate situationTemplate,
										TemplateRuleSetInstance ruleSetInstance,
										Lifespan newLifespan,
										HashMap aliases,
										HashMap elements,
										HashMap elementsIndexes){
		String detectionMode = situationTemplate.getDetectionMode();
		detectionMode = ruleSetInstance.plantInstanceParameters(detectionMode);
		String repeatMode = situationTemplate.getRepeatMode();
		repeatMode = ruleSetInstance.plantInstanceParameters(repeatMode);
		if (detectionMode!=null) {
			try {
				newSituation.setDetectionMode(MetaDataUtil.getDetectionModeID(detectionMode));
			}catch (InvalidDataException e){
				addParserError(definitionType,situationName, "",
							"The situation operator ALL has illegal detection mode "+detectionMode+" .");
			}
		}
		if (repeatMode!=null) {
			try {
				newSituation.setRepeat (MetaDataUtil.getRepeatID(repeatMode));
			}catch (InvalidDataException e){
  				addParserError(definitionType,situationName, "",
							"The situation operator ALL has illegal repeat mode "+repeatMode+" .");
			}
        }
		//parse operands, mapping aliases to their event names
		for(Iterator it=situationTemplate.getOperandIterator(); it.hasNext();){
				SituationOperandTemplate operandTemplate = (SituationOperandTemplate)it.next();
  				parseOperand(operandTemplate,ruleSetInstance,"all",aliases);
		}
  		// Keys come from the template's local key list, not from child nodes.
  		parseKeyBy(situationTemplate,ruleSetInstance);
		//parse operand expressions
		createElementsForConditionExprParsing(newLifespan,elements,elementsIndexes);
		int numOfOperands = newSituation.getOperandsNum();
		for(int i=0;i<numOfOperands;i++){
			Operand currOperand = (Operand)newSituation.getOperand(i);
			parseOperandExpressions(currOperand, currOperand.getDesc(),(Event)currOperand.getEvent(),aliases,
						elements,elementsIndexes);
		}
	}

	/**
	 * Adds each template local key after plantInstanceParameters, recording the dependency and
	 * checking the key against every operand. A missing key ends the loop, so the keys after it
	 * are skipped.
	 */
	private void parseKeyBy(SituationTemplate situationTemplate, TemplateRuleSetInstance ruleSetInstance){
		    String keyName;
			for(Iterator keyIt=situationTemplate.getLocalKeysIterator();keyIt.hasNext();){
				keyName= (String)keyIt.next();
				keyName = ruleSetInstance.plantInstanceParameters(keyName);
				// Recorded before the lookup, so it exists even for a missing key.
				newDependencies.addKeyInfluenceOnSituation(keyName, situationName);
				Key key;
				try{
					key = (Key)newMetaData.getKey(keyName);
				}catch(NoSuchElementException e){
					addParserError(definitionType,situationName, "",
						"Key "+keyName+" definition does not exist in the new definition set.");
					return;
				}
				int keyType = key.getType();
				newSituation.addLocalKeyDesc(keyName,keyType);
				// Every operand added so far must carry the key.
				checkLocalKey(keyName);
			}
	}

	/**
	 * Template counterpart of the XML parseOperand. Each template string goes through
	 * plantInstanceParameters and is then validated, defaulted and stored the same way. The
	 * operand is added even when its event is missing.
	 */
	private void parseOperand(SituationOperandTemplate operandTemplate,TemplateRuleSetInstance ruleSetInstance,
								String operatorName, HashMap aliases){
		String operandEventName =operandTemplate.getOperandEventDesc();
		operandEventName = ruleSetInstance.plantInstanceParameters(operandEventName);
		String aliasName = operandTemplate.getAlias();
		aliasName = ruleSetInstance.plantInstanceParameters(aliasName);
		String quantifier = operandTemplate.getQuantifier();
		quantifier = ruleSetInstance.plantInstanceParameters(quantifier);
		String threshold = operandTemplate.getThresholdString();
		threshold = ruleSetInstance.plantInstanceParameters(threshold);
		String override = operandTemplate.getOverrideString();
		override = ruleSetInstance.plantInstanceParameters(override);
		String retain = operandTemplate.getRetainString();
		retain = ruleSetInstance.plantInstanceParameters(retain);
		String necessity = operandTemplate.getNecessity();
		necessity = ruleSetInstance.plantInstanceParameters(necessity);
		String quantifierType = operandTemplate.getQuantifierType();
		quantifierType = ruleSetInstance.plantInstanceParameters(quantifierType);
		String weight = operandTemplate.getWeightString();
		weight = ruleSetInstance.plantInstanceParameters(weight);
		String counted = operandTemplate.getCounted();
		counted = ruleSetInstance.plantInstanceParameters(counted);
		String satisfy = operandTemplate.getSatisfyString();
		satisfy = ruleSetInstance.plantInstanceParameters(satisfy);
		String max = operandTemplate.getMaxString();
		max = ruleSetInstance.plantInstanceParameters(max);
		String partMax = operandTemplate.getPartMaxString();
		partMax = ruleSetInstance.plantInstanceParameters(partMax);
		String min = operandTemplate.getMinString();
		min = ruleSetInstance.plantInstanceParameters(min);
		String partMin = operandTemplate.getPartMinString();
		partMin = ruleSetInstance.plantInstanceParameters(partMin);
		String average = operandTemplate.getAverageString();
		average = ruleSetInstance.plantInstanceParameters(average);
		String partAvg = operandTemplate.getPartAvgString();
		partAvg = ruleSetInstance.plantInstanceParameters(partAvg);
		String sum = operandTemplate.getSumString();
		sum = ruleSetInstance.plantInstanceParameters(sum);
		String addToSum = operandTemplate.getAddToSumString();
		addToSum = ruleSetInstance.plantInstanceParameters(addToSum);
		String sampleMeasurementUnit = operandTemplate.getSampleMeasurementUnit();
		sampleMeasurementUnit = ruleSetInstance.plantInstanceParameters(sampleMeasurementUnit);
		String sampleRate = operandTemplate.getSampleRate();
		sampleRate = ruleSetInstance.plantInstanceParameters(sampleRate);

		// The event name is recorded as it is after parameters are applied.
		newDependencies.addEventInfluenceOnSituation(operandEventName, situationName);

        // Only "not" operands keep their alias out of the shared aliases map.
        if ((aliasName!=null) && (!operatorName.equals("not") )) {
                aliases.put(aliasName,operandEventName);
        }
		Operand operand = new Operand();
		//Set operand name.If defined aliases name should be set
		String operandName ;
		// Without an alias the operand takes its event's name, so two operands on one event need
		// distinct aliases.
		if(aliasName==null){
			operandName = operandEventName;
		}
		else{
		   operandName = aliasName;
        }
		operand.setDesc(operandName);
		//Set operand event desc.
		operand.setOperandEventDesc(operandEventName);
		// Absent quantifier gives id 1, and absent quantifier type gives id 2 below; unknown names
		// are reported.
		if (quantifier!=null){
			try{
				int quantifierId = MetaDataUtil.getQuantifierID(quantifier);
				operand.setQuantifier(quantifierId);
			}catch(InvalidDataException e){
				addParserError(definitionType,situationName, "",
						"The situation operand "+operandName+" has illegal quantifier attribute "+quantifier+" .");
			}
		}
		else{
              operand.setQuantifier(1);
        }
		if (quantifierType!=null){
			try{
				int quantifierTypeId = MetaDataUtil.getQuantifierTypeID(quantifierType);
				operand.setQuantifierType(quantifierTypeId);
			}catch(InvalidDataException e){
				addParserError(definitionType,situationName, "",
						"The situation operand "+operandName+" has illegal quantifier type attribute "+quantifierType+" .");
			}
		}
		else{
              operand.setQuantifierType(2);
         }
		// A non-boolean counted value is reported and the default kept.
		if(counted!=null){
            if(isBoolean(counted))
               operand.setCounted(Boolean.valueOf(counted));
            else{
               addParserError(definitionType,situationName, "",
						"The situation operand "+operandName+" has illegal counted attribute "+counted+" . "+
						"It should be boolean.");
            }
         }
		// Necessity must parse as a double.
		if (necessity!=null){
			try{
				operand.setNecessity(new Double(necessity));
			}catch(NumberFormatException e){
				addParserError(definitionType,situationName, "",
						"The situation operand "+operandName+" has illegal necessity format attribute "+necessity+" .");
			}

		}
		// The sample rate must be a whole number.
		if(sampleRate!=null){
			try{
				operand.setSampleRate(Integer.parseInt(sampleRate));
			}catch(Exception e){
				addParserError(definitionType,situationName, "",
						"The situation operand "+operandName+" has illegal sample rate attribute "+sampleRate+" .");
			}

		}
		if(sampleMeasurementUnit!=null){
			try{
				int sampleMeasurementUnitId = MetaDataUtil.getSampleMasurementUnitID(sampleMeasurementUnit);
				operand.setSampleMeasurementUnit(sampleMeasurementUnitId);
			}catch(Exception e){
				addParserError(definitionType,situationName, "",
					"The situation operand "+operandName+" has illegal sample measurement unit attribute "+sampleMeasurementUnit+" .");
          	}
		}
		// Expression strings are stored uncompiled, to be compiled in parseOperandExpressions.
		operand.setWeightString(weight);
		operand.setThresholdString(threshold);
		operand.setOverrideString(override);
		operand.setRetainString(retain);
		operand.setSatisfyString(satisfy);
		operand.setMaxString(max);
		// Missing flags become "false", as in the XML path, so the pairing checks see a value.
		if(partMax == null)
			partMax = "false";
		operand.setPartMaxString(partMax);
		operand.setMinString(min);
		if(partMin == null)
			partMin = "false";
		operand.setPartMinString(partMin);
		operand.setAverageString(average);
		if(partAvg == null)
			partAvg = "false";
		operand.setPartAvgString(partAvg);
		operand.setSumString(sum);
		if(addToSum == null)
			addToSum = "false";
		operand.setAddToSumString(addToSum);


		Event operandEvent;
		try{
			// The event comes from the new metadata set.
			operandEvent = (Event)newMetaData.getEvent(operandEventName);
			operand.setEvent(operandEvent);
			// Persistence is known already because parseInstance reads it before the operator.
			if(newSituation.isPersistent() && (!isIterativeParse())){
              		operandEvent.setOperandOfPersistent(Boolean.TRUE);
            }
            // Outside iterative parses the event is marked required and linked to this situation.
            if(!isIterativeParse()){
				operandEvent.setRequired(true);
                operandEvent.addSibling(newSituation);
            }
		}catch(NoSuchElementException e){
			addParserError(definitionType,situationName, "",
						"The situation operand event " +operandEventName+" definition does not exist in the new definition set.");
		}
		// Added last, after every field is set.
		newSituation.addOperand(operand);
	}

}
