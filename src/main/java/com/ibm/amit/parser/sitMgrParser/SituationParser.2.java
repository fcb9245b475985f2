package com.ibm.amit.parser.sitMgrParser;
import com.ibm.amit.exceptions.InvalidDataException;
import com.ibm.amit.metadata.situationManager.Event;
import com.ibm.amit.metadata.situationManager.Lifespan;
import com.ibm.amit.metadata.situationManager.MetaDataUtil;
import com.ibm.amit.metadata.situationManager.Operand;
import com.ibm.amit.metadata.situationManager.Situation;
import com.ibm.amit.parser.BaseParser;
import com.ibm.amit.parser.ParserConstants;
import com.ibm.amit.utils.AmitUtils;

import java.text.ParseException;
import java.util.HashMap;

import org.apache.xerces.dom.NodeImpl;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SituationParser extends SitMgrBaseParser implements ParserConstants {

	private String situationName;
	private Situation newSituation;
	String definitionType;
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

		createElementsForConditionExprParsing(newLifespan,elements,elementsIndexes);

		int numOfOperands = newSituation.getOperandsNum();
		for(int i = 0; i < numOfOperands; i++){
			Operand currOperand = (Operand)newSituation.getOperand(i);
			parseOperandExpressions(currOperand,currOperand.getDesc(),(Event)currOperand.getEvent(),aliases,elements,elementsIndexes);
		}
	}
	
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

		NodeList nthSubNodes = nthNode.getChildNodes();
		int numOfNodes = nthSubNodes.getLength();
		for(int i = 0; i < numOfNodes; i++){
			Node nthSubNode = nthSubNodes.item(i);
			String nthSubNodeName = nthSubNode.getNodeName();
			if(nthSubNodeName.equals("operandNth")){
				parseOperand(nthSubNode,"nth",aliases);
			} 
		}

		for(int i = 0; i < numOfNodes; i++){
			Node nthSubNode = nthSubNodes.item(i);
			String nthSubNodeName = nthSubNode.getNodeName();
			if(nthSubNodeName.equals("keyBy")){
				parseKeyBy(nthSubNode);
			} 
		}

		createElementsForConditionExprParsing(newLifespan,elements,elementsIndexes);

		int numOfOperands = newSituation.getOperandsNum();
		for(int i = 0; i < numOfOperands; i++){
			Operand currOperand = (Operand)newSituation.getOperand(i);
			parseOperandExpressions(currOperand,currOperand.getDesc(),(Event)currOperand.getEvent(),aliases,elements,elementsIndexes);
		}
	}
	
	private void parseUnless(Node unlessNode,Lifespan newLifespan,HashMap aliases,StringBuffer whereConditionStr,HashMap elements,HashMap elementsIndexes) {
		String detectionMode = "deferred";
		String operatorNodeLineNum = (String)((NodeImpl)unlessNode).getUserData("Line");
		String whereStr = BaseParser.getAttribute(unlessNode,"where");
		if(whereStr != null){
			whereConditionStr.insert(0,whereStr);
		}
		try{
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
			if(unlessSubNodeName.equals("operandUnless")){
				parseOperand(unlessSubNode,"unless",aliases);
			} 

			if(unlessSubNodeName.equals("operandNot")){
				parseOperand(unlessSubNode,"not",aliases);
			} 
		}

		for(int i = 0; i < numOfNodes; i++){
			Node unlessSubNode = unlessSubNodes.item(i);
			String unlessSubNodeName = unlessSubNode.getNodeName();
			if(unlessSubNodeName.equals("keyBy")){
				parseKeyBy(unlessSubNode);
			} 
		}

		createElementsForConditionExprParsing(newLifespan,elements,elementsIndexes);

		int numOfOperands = newSituation.getOperandsNum();
		for(int i = 0; i < numOfOperands; i++){
			Operand currOperand = (Operand)newSituation.getOperand(i);
			parseOperandExpressions(currOperand,currOperand.getDesc(),(Event)currOperand.getEvent(),aliases,elements,elementsIndexes);
		}
	}

	private void parseNot(Node notNode,Lifespan newLifespan,HashMap aliases,HashMap elements,HashMap elementsIndexes) {
		String detectionMode = "deferred";
		String operatorNodeLineNum = (String)((NodeImpl)notNode).getUserData("Line");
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
			if(notSubNodeName.equals("operandNot")){
				parseOperand(notSubNode,"not",aliases);
			} 
		}
		createElementsForConditionExprParsing(newLifespan,elements,elementsIndexes);

		int numOfOperands = newSituation.getOperandsNum();
		for(int i = 0; i < numOfOperands; i++){
			Operand currOperand = (Operand)newSituation.getOperand(i);
			parseOperandExpressions(currOperand,currOperand.getDesc(),(Event)currOperand.getEvent(),aliases,elements,elementsIndexes);
		}
	}

	private void parseEvery(Node everyNode,Lifespan newLifespan,HashMap aliases,HashMap elements,HashMap elementsIndexes) {
		String detectionMode = "immediate";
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
		createElementsForConditionExprParsing(newLifespan,elements,elementsIndexes);

		int numOfOperands = newSituation.getOperandsNum();
		for(int i = 0; i < numOfOperands; i++){
			Operand currOperand = (Operand)newSituation.getOperand(i);
			parseOperandExpressions(currOperand,currOperand.getDesc(),(Event)currOperand.getEvent(),aliases,elements,elementsIndexes);
		}
	}

	private void parseAt(Node atNode,Lifespan newLifespan,HashMap aliases,HashMap elements,HashMap elementsIndexes) {
		String detectionMode = "immediate";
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
				long time = AmitUtils.parseDate(timePattern,"dd/MM/yyyy-HH:mm:ss").getTime();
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
	
	private void parseAfter(Node afterNode,Lifespan newLifespan,HashMap aliases,HashMap elements,HashMap elementsIndexes) {
		String detectionMode = "immediate";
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
			if(afterSubNodeName.equals("operandAfter")){
				parseOperand(afterSubNode,"after",aliases);
			} 
		}

		for(int i = 0; i < numOfNodes; i++){
			Node afterSubNode = afterSubNodes.item(i);
			String afterSubNodeName = afterSubNode.getNodeName();
			if(afterSubNodeName.equals("keyBy")){
				parseKeyBy(afterSubNode);
			} 
		}

		createElementsForConditionExprParsing(newLifespan,elements,elementsIndexes);

		int numOfOperands = newSituation.getOperandsNum();
		for(int i = 0; i < numOfOperands; i++){
			Operand currOperand = (Operand)newSituation.getOperand(i);
			parseOperandExpressions(currOperand,currOperand.getDesc(),(Event)currOperand.getEvent(),aliases,elements,elementsIndexes);
		}
	}

	private void parseReport(Node reportNode,Lifespan newLifespan,HashMap aliases,StringBuffer whereConditionStr,HashMap elements,HashMap elementsIndexes) {
		String detectionMode = BaseParser.getAttribute(reportNode,"detectionMode");
		String repeatMode = BaseParser.getAttribute(reportNode,"repeatMode");
		String operatorNodeLineNum = (String)((NodeImpl)reportNode).getUserData("Line");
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

		createElementsForConditionExprParsing(newLifespan,elements,elementsIndexes);

		int numOfOperands = newSituation.getOperandsNum();
		for(int i = 0; i < numOfOperands; i++){
			Operand currOperand = (Operand)newSituation.getOperand(i);
			parseOperandExpressions(currOperand,currOperand.getDesc(),(Event)currOperand.getEvent(),aliases,elements,elementsIndexes);
		}
	}
	
	private void parsePercentage(Node percentageNode,Lifespan newLifespan,HashMap aliases,StringBuffer whereConditionStr,HashMap elements,HashMap elementsIndexes) {
		String detectionMode = BaseParser.getAttribute(percentageNode,"detectionMode");
		String repeatMode = BaseParser.getAttribute(percentageNode,"repeatMode");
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
}
