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

/*
 * Parses situation definitions from XML nodes into the SitMgr metadata.
 */
public class SituationParser extends SitMgrBaseParser implements ParserConstants
{
	private boolean modifiedSituation = false;
	private String situationName;
	private Event newEvent;
	private Situation newSituation;
	private String situationNodeLineNum;
	SitMgrDependencies newDependencies;
	String definitionType;

	public SituationParser(Eep eep,  SitMgrMetaData       currMetaDataObj,
		 SitMgrMetaData newMetaDataObj, LinkedList parserErrors, LinkedList parserWarnings)
	{
		super(eep, currMetaDataObj, newMetaDataObj, parserErrors, parserWarnings);
		newDependencies = newMetaDataObj.getParserDependencies();
		
	}
	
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
		definitionType = "Situation";
		String lifespanName             = BaseParser.getAttribute(situationNode, "lifespan");
		String internal                 = BaseParser.getAttribute(situationNode, "internal");
		String persistent               = BaseParser.getAttribute(situationNode, "persistent");
		String certaintyThreshold       = BaseParser.getAttribute(situationNode, "certaintyThreshold");
		String initialActivation        = BaseParser.getAttribute(situationNode, "initialActivation");
		Lifespan newLifespan = null;
		HashMap lifespanAliases = null;
		HashMap aliases = new HashMap();
				
		modifiedSituation = true;
		situationNodeLineNum = (String)((NodeImpl)situationNode).getUserData("Line");
		situationName = BaseParser.getAttribute(situationNode,"name");
		newDependencies.addEventInfluenceOnSituation(situationName, situationName);
		try{
			newEvent = (Event)newMetaData.getEvent(situationName);
		}catch(NoSuchElementException noSuchElemEx){
			addParserError(definitionType, situationName, situationNodeLineNum, new StringBuffer("Event ").append(situationName).append(" definition does not exist in the new Definition set.").toString());
		}
		try{
			newLifespan = (Lifespan)newMetaData.getLifespan(lifespanName);
		}catch(NoSuchElementException noSuchElemEx){
			addParserError(definitionType, situationName, situationNodeLineNum, new StringBuffer("Lifespan ").append(lifespanName).append(" definition does not exist in the new Definition set.").toString());
		}

		newSituation = new Situation();
		newSituation.setDesc(situationName);
		newSituation.setLifespanDesc(lifespanName);
		if (isBoolean(internal))
			newSituation.setInternal(Boolean.valueOf(internal).booleanValue());
		else
			addParserError(definitionType, situationName, situationNodeLineNum, new StringBuffer("The situation has internal attribute ").append(internal).append(" format error.").toString());
		if (isBoolean(persistent))			
			newSituation.setPersistent(Boolean.valueOf(persistent).booleanValue());
		else
			addParserError(definitionType, situationName, situationNodeLineNum, new StringBuffer("The situation has  persistant attribute ").append(persistent).append(" format error. It should be boolean").toString());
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
		if (lifespanAliases != null)
			aliases.putAll(lifespanAliases);
		HashMap elements = new HashMap();
		HashMap elementsIndexes = new HashMap();
		// parse situation definition 
		NodeList situationSubNodes = situationNode.getChildNodes();
		int i;		
		Node situationSubNode;
		String nodeName;
		int numOfNodes= situationSubNodes.getLength();
		int numOfOperators = 0 ;
		for(i=0; i<numOfNodes; i++){
			situationSubNode = situationSubNodes.item(i);
			nodeName = situationSubNode.getNodeName();				
			if (isOperatorNode(nodeName)){
				numOfOperators++;
				parseOperator(situationSubNode, newLifespan, aliases, elements, elementsIndexes);
			}
		}
		if (numOfOperators != 1)
			addParserError(definitionType, situationName, situationNodeLineNum,"The situation definition should have one and only one operator.");
		setSituationAttributes();
		newSituation.setAliases(aliases);
		getLifespanData(lifespanName, newLifespan, aliases, elements,elementsIndexes);

		// detection mode 2 is deferred
		if (newSituation.isPersistent() && (newSituation.getDetectionMode() != 2))
			addParserError(definitionType, situationName, situationNodeLineNum, "Persistant situation may have deferred detection mode only.");
		if (newSituation.isPersistent() && (newSituation.getOperandsNum() == 0))
			addParserError(definitionType, situationName, situationNodeLineNum, "A Situation with no operands can not be persistent.");
		// parse situation attributes
		for(i=0; i<numOfNodes; i++){
			situationSubNode = situationSubNodes.item(i);
			nodeName = situationSubNode.getNodeName();
			if (nodeName.equals("situationAttribute")){
				parseSituationAttribute(situationSubNode, elements, elementsIndexes, aliases);
			}
		}
		setErrorOnActiveAttrWithoutMapping();
		//add situation to new metaData
		newMetaData.addModifiedSituation(situationName);
		try{
			newMetaData.addSituation(newSituation);
		}catch(ElementExistException e){
			addParserError(definitionType, situationName, situationNodeLineNum,"The situation already exists in the new definition set.");
		}

	}
	private void setErrorOnActiveAttrWithoutMapping(){
		Iterator it = newSituation.getAttributeIterator();
		String attributeName = null;
		while (it.hasNext()){
			Attribute attribute = (Attribute)((Map.Entry)it.next()).getValue();
			attributeName = ((Attribute)attribute).getDesc();
			if ((attribute.isActive() || isIterativeParse()) &&
			    (!Attribute.isBuiltIn(attributeName)) &&
				(attribute.getExprStr() == null) &&
				!attribute.isDefValueUsed())
			addParserError(definitionType, situationName, situationNodeLineNum, new StringBuffer("The situation definition should define mapping for the attribute: ").append(attribute.getDesc()).toString());
		}
	}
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
	private void parseOperator(Node operatorNode, Lifespan situationLifespan, HashMap aliases, HashMap elements, HashMap elementsIndexes){
		String nodeName = operatorNode.getNodeName();
		String operatorNodeLineNum = (String)((NodeImpl)operatorNode).getUserData("Line");
		StringBuffer whereConditionStr = new StringBuffer();
		try{
			int operatorId = MetaDataUtil.getOperatorID(nodeName);
			newSituation.setOperator(operatorId);
		}catch(InvalidDataException e){
			addParserError(definitionType, situationName, operatorNodeLineNum, new StringBuffer("The situation has operator format error: unknown operator type .").append(nodeName).append(" .").toString());
			return;
		}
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
		parseOperatorConditionExpressions(whereConditionStr.toString(), nodeName, operatorNode, elements,elementsIndexes, aliases);
	}
	private void parseOperatorConditionExpressions(String whereConditionStr, String nodeName, Node operatorNode,HashMap elements, HashMap elementsIndexes, HashMap aliases){
		String operatorNodeLineNum = (String)((NodeImpl)operatorNode).getUserData("Line");
		//Parse where condition string
		if (!whereConditionStr.toString().equals(""))
			parseWhereCond(whereConditionStr, elements, elementsIndexes, aliases);
		if (nodeName.equals("after")){
			String interval = BaseParser.getAttribute(operatorNode, "interval");
			if (interval != null){
				try{
					long intervalValue;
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
		if (nodeName.equals("crosses")){
			String statusFunction = BaseParser.getAttribute(operatorNode, "statusFunction");
			String boundaries = BaseParser.getAttribute(operatorNode, "boundaries");
			String resolution = BaseParser.getAttribute(operatorNode, "resolution");
			try{
				Long.parseLong(resolution);
			}catch (Exception e){
					addParserError(definitionType, situationName, operatorNodeLineNum, new StringBuffer("The situation operator has illegal resolution attribute format ").append(resolution).append(" .").toString());
			}
			if (resolution == null || boundaries == null || statusFunction == null){
				return;
			}
			String crossesExpressionStr = new StringBuffer("crosses(").append(statusFunction).append(",").append(resolution).append(",").append(boundaries.substring(1)).toString();
			parseCrossesExpression(crossesExpressionStr, elements,elementsIndexes, aliases, operatorNodeLineNum);
		}
					
	}
	private void parseAll(Node allNode, Lifespan situationLifespan, HashMap aliases, StringBuffer whereConditionStr, HashMap elements, HashMap elementsIndexes){
		String detectionMode = BaseParser.getAttribute(allNode, "detectionMode");
		String repeatMode = BaseParser.getAttribute(allNode, "repeatMode");
		String operatorNodeLineNum = (String)((NodeImpl)allNode).getUserData("Line");
		int detectionModeID;
		int repeatModeID;
		Operand currOperand;
		String whereStr = BaseParser.getAttribute(allNode, "where");

		if (whereStr != null)
			whereConditionStr.insert(0,whereStr);
		if (detectionMode != null){
			try{
				detectionModeID = MetaDataUtil.getDetectionModeID(detectionMode);
				newSituation.setDetectionMode(detectionModeID);
			}catch(InvalidDataException e){
				addParserError(definitionType, situationName, operatorNodeLineNum, new StringBuffer("The situation operator ALL has illegal detection mode ").append(detectionMode).append(" .").toString());
			}
		}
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
		for(i=0; i<numOfNodes; i++){
			allSubNode = allSubNodes.item(i);
			allSubNodeName = allSubNode.getNodeName();
			if (allSubNodeName.equals("operandAll"))
				parseOperand(allSubNode, "all",  aliases);
		}

		for(i=0; i<numOfNodes; i++){
			allSubNode = allSubNodes.item(i);
			allSubNodeName = allSubNode.getNodeName();
			if (allSubNodeName.equals("keyBy"))
				parseKeyBy(allSubNode);
		}

		createElementsForConditionExprParsing(situationLifespan, elements, elementsIndexes);
		
		//parse operands expressions
		int numOfOperands = newSituation.getOperandsNum();
		for(i=0;i<numOfOperands;i++){
			currOperand = (Operand)newSituation.getOperand(i);
			parseOperandExpressions(currOperand, currOperand.getDesc(), (Event)currOperand.getEvent(), aliases, elements, elementsIndexes);
		}		
	}
	private void parseSequence(Node sequenceNode, Lifespan situationLifespan, HashMap aliases, StringBuffer whereConditionStr, HashMap elements, HashMap elementsIndexes){
		String detectionMode = BaseParser.getAttribute(sequenceNode, "detectionMode");
		String repeatMode = BaseParser.getAttribute(sequenceNode, "repeatMode");
		String operatorNodeLineNum = (String)((NodeImpl)sequenceNode).getUserData("Line");
		int detectionModeID;
		int repeatModeID;
		Operand currOperand;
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

		for(i=0; i<numOfNodes; i++){
			sequenceSubNode = sequenceSubNodes.item(i);
			sequenceSubNodeName = sequenceSubNode.getNodeName();
			if (sequenceSubNodeName.equals("keyBy"))
				parseKeyBy(sequenceSubNode);
		}

		createElementsForConditionExprParsing(situationLifespan, elements, elementsIndexes);
		
		//parse operands expressions
		int numOfOperands = newSituation.getOperandsNum();
		for(i=0;i<numOfOperands;i++){
			currOperand = (Operand)newSituation.getOperand(i);
			parseOperandExpressions(currOperand, currOperand.getDesc(), (Event)currOperand.getEvent(), aliases, elements, elementsIndexes);
		}		
	}
	private void parseAtmost(Node atmostNode, Lifespan situationLifespan, HashMap aliases, StringBuffer whereConditionStr, HashMap elements, HashMap elementsIndexes){
		String detectionMode = BaseParser.getAttribute(atmostNode, "detectionMode");
		String quantity = BaseParser.getAttribute(atmostNode, "quantity");
		String operatorNodeLineNum = (String)((NodeImpl)atmostNode).getUserData("Line");
		int detectionModeID;
		Operand currOperand;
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
		if (quantity != null && (quantity.length() != 0)){
			try{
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
		for(i=0; i<numOfNodes; i++){
			atmostSubNode = atmostSubNodes.item(i);
			atmostSubNodeName = atmostSubNode.getNodeName();
			if (atmostSubNodeName.equals("operandAtmost"))
				parseOperand(atmostSubNode, "atmost",  aliases);
		}

		for(i=0; i<numOfNodes; i++){
			atmostSubNode = atmostSubNodes.item(i);
			atmostSubNodeName = atmostSubNode.getNodeName();
			if (atmostSubNodeName.equals("keyBy"))
				parseKeyBy(atmostSubNode);
		}
		createElementsForConditionExprParsing(situationLifespan, elements, elementsIndexes);
		
		//parse operands expressions
		int numOfOperands = newSituation.getOperandsNum();
		for(i=0;i<numOfOperands;i++){
			currOperand = (Operand)newSituation.getOperand(i);
			parseOperandExpressions(currOperand, currOperand.getDesc(), (Event)currOperand.getEvent(), aliases, elements, elementsIndexes);
		}		
	}
	
}
