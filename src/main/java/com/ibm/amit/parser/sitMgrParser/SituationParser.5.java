package com.ibm.amit.parser.sitMgrParser;

import com.ibm.amit.api.EepExpression;
import com.ibm.amit.exceptions.ElementExistException;
import com.ibm.amit.exceptions.InvalidDataException;
import com.ibm.amit.exceptions.NoSuchElementException;
import com.ibm.amit.metadata.situationManager.AmitTerminator;
import com.ibm.amit.metadata.situationManager.Attribute;
import com.ibm.amit.metadata.situationManager.Event;
import com.ibm.amit.metadata.situationManager.Initiator;
import com.ibm.amit.metadata.situationManager.Key;
import com.ibm.amit.metadata.situationManager.Lifespan;
import com.ibm.amit.metadata.situationManager.MetaDataUtil;
import com.ibm.amit.metadata.situationManager.Operand;
import com.ibm.amit.metadata.situationManager.SitMgrDependencies;
import com.ibm.amit.metadata.situationManager.Situation;
import com.ibm.amit.parser.ParserConstants;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SituationParser extends SitMgrBaseParser implements ParserConstants {
	private boolean modifiedSituation = false;
	private String situationName;
	String definitionType;
	private Event newEvent;
	
	private Situation newSituation;
	
	private String situationNodeLineNum;
	
	SitMgrDependencies newDependencies;

	/**
	 * Copies to the situation every attribute of its event
	 * that the situation does not have yet.
	 */
	private void setSituationAttributes() {
		if (newEvent == null) {
			return;
		}
		Iterator it = newEvent.getAttributeIterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry)it.next();
			Attribute orgAttribute = (Attribute)entry.getValue();
			String attributeName = orgAttribute.getDesc();
			if (newSituation.hasAttribute(attributeName)) {
				continue;
			}
			newSituation.addAttribute(orgAttribute);
		}
	}
	
	public void parseCopiedSituation(String parsedSituationName) {
		definitionType = "Situation";
		modifiedSituation = false;
		
		Lifespan newLifespan = null;
		HashMap aliases = null;
		
		situationName = parsedSituationName;
		
		situationNodeLineNum = "";
		
		newDependencies.addEventInfluenceOnSituation(situationName,
														situationName);
		
		Situation orgSituation = null;
		try {
			orgSituation = (Situation)currMetaData.getSituation(situationName);
		} catch (NoSuchElementException noSuchElemEx) {
			addParserError(definitionType, situationName, situationNodeLineNum,
							"The situation definition does not exist in the original Definition set.");
			return;
		}
		String templateRuleSetName = orgSituation.getTemplateRuleSetName();
		if (templateRuleSetName != null) {
			definitionType = "SituationTemplateInstance";
		}
		try {
			newEvent = (Event)newMetaData.getEvent(situationName);
		} catch (NoSuchElementException noSuchElemEx) {
			addParserError(definitionType, situationName, situationNodeLineNum,
							new StringBuffer("Event ").append(situationName).
								append(" definition does not exist in the new Definition set.").toString());
		}
		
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
		if (MetaDataUtil.isOperatorIdValid(operatorId) == true) {
			newSituation.setOperator(orgSituation.getOperator());
		} else {
			addParserError(definitionType, situationName, "",
							"The situation has operator format error: unknown operator type .");
		}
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
		
		String whereConditionStr = orgSituation.getConditionString();
		
		newSituation.setLifespanDesc(lifespanName);

		aliases = buildAliasesForCopiedSituation(orgSituation, newLifespan, lifespanName);
		newSituation.setAliases(aliases);
		
		HashMap elements = new HashMap();
		HashMap elementsIndexes = new HashMap();
		// create a list of operands for the situation
		parseOperands(orgSituation);
	
		// copy all keys from original situation to copied situation
		parseKeys(orgSituation);
		// create the "elements" map and parse all expressions in situation object
		createElementsForConditionExprParsing(newLifespan, elements, elementsIndexes);
		int numOfOperands = newSituation.getOperandsNum();
		for (int i = 0; i < numOfOperands; i++) {
			Operand currOperand = (Operand)newSituation.getOperand(i);
			parseOperandExpressions(currOperand, currOperand.getDesc(), (Event)currOperand.getEvent(), aliases, elements, elementsIndexes);
		}
		parseWhereCond(whereConditionStr, elements, elementsIndexes, aliases);
		
		String intervalExprStr = orgSituation.getIntervalExpressionString();
		parseIntervalExpression(intervalExprStr, elements, elementsIndexes, aliases, "");
		
		String crossesExprStr = orgSituation.getCrossesExpressionString();
		parseCrossesExpression(crossesExprStr, elements, elementsIndexes, aliases, "");
		
		parseSituationAttributes(orgSituation, elements, elementsIndexes, aliases);
		
		// register the situation as a sibling of each of its operand events
		numOfOperands = newSituation.getOperandsNum();

		for (int i = 0; i < numOfOperands; i++) {
			Operand situationOperand = (Operand)newSituation.getOperand(i);
			Event operandEvent = (Event)situationOperand.getEvent();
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
		newSituation.setTemplateRuleSetName(templateRuleSetName);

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

	private void parseIntervalExpression(String intervalExpressionStr, HashMap elements, HashMap elementsIndexes, HashMap aliases, String lineNum) {
		if (intervalExpressionStr == null) {
			return;
		}
		try {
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
	
	HashMap buildAliasesForCopiedSituation(Situation orgSituation, Lifespan newLifespan, String lifespanName) {
		HashMap aliases = new HashMap();
		HashMap orgAliases = orgSituation.getAliases();
		aliases.putAll(orgAliases);
		Lifespan orgLifespan = null;
		try {
			orgLifespan = (Lifespan)currMetaData.getLifespan(lifespanName);
		} catch (NoSuchElementException noSuchElemEx) {
			addParserError(definitionType, situationName, situationNodeLineNum,
							new StringBuffer("The situation lifespan ").append(lifespanName).
								append(" definition does not exist in the original Definition set.").toString());
			return aliases;
		}
		HashMap orgLifespanAliases = orgLifespan.getAliases();

		Iterator it = orgLifespanAliases.keySet().iterator();
		while (it.hasNext() == true) {
			String aliasName = (String)it.next();
			aliases.remove(aliasName);
		}
		HashMap lifespanAliases = null;
		if (newLifespan != null) {
			lifespanAliases = newLifespan.getAliases();
		}
		if (lifespanAliases != null) {
			aliases.putAll(lifespanAliases);
		}
		return aliases;
	}
	
	private void getLifespanData(String lifespanName, Lifespan newLifespan, HashMap aliases, HashMap elements, HashMap elementsIndexes) {
		newDependencies.addLifespanInfluenceOnSituation(lifespanName, situationName);
				
		if (newMetaData.getModifiedLifespans().contains(lifespanName)) {
			modifiedSituation = true;
		}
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

		setInitiatorsAndTerminatorsData(newLifespan, aliases, elements, elementsIndexes);
					
		int numOfKeys = newLifespan.getKeysNum();
		Key key = null;
		// register the lifespan keys as global keys of the situation
		for (int i = 0; i < numOfKeys; i++) {
			String keyName = newLifespan.getKeyDesc(i);
			newDependencies.addKeyInfluenceOnSituation(keyName, situationName);
			try {
				key = (Key)newMetaData.getKey(keyName);
			} catch (NoSuchElementException noSuchElemEx) {
				addParserError(definitionType, situationName, situationNodeLineNum,
							new StringBuffer("Key ").append(keyName).
									append(" definition does not exist in the new Definition set.").toString());
				return;
			}
			int keyType = key.getType();
			newSituation.addGlobalKeyDesc(keyName, keyType);
			checkGlobalKey(keyName);
				
		}		
		createFlexibleKeys();
	}	
	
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
	
		private void createElementsForConditionExprParsing(Lifespan newLifespan, HashMap elements, HashMap elementsIndexes) {
			int startIx = elements.size();
			int numOfOperands = newSituation.getOperandsNum();
			Event eventOperand = null;
			for (int i = 0; i < numOfOperands; i++) {
				Operand operand = (Operand)newSituation.getOperand(i);
				String operandName = operand.getDesc();
				eventOperand = (Event)operand.getEvent();
				if (eventOperand == null) {
					addParserError(definitionType, situationName, situationNodeLineNum,
							new StringBuffer("Operand event ").append(operand.getDesc()).
								append(" definition does not exist in the new Definition set.").toString());
					continue;
				}
				String eventOperandName = eventOperand.getDesc();
				addCurrentElement(eventOperandName, operandName, startIx, elements, elementsIndexes);
				startIx++;
			}
			updateElementsWithInitiatorAndTerminatorEvents(newLifespan, elements, elementsIndexes);
					
			updateElementsWithKeys(newLifespan, elements);

			newSituation.setElements(elementsIndexes);
		}
		private void updateElementsWithInitiatorAndTerminatorEvents(Lifespan newLifespan, HashMap elements, HashMap elementsIndexes) {
			if (newLifespan == null) {
				return;
			}
			ArrayList initiators = newLifespan.getEventInitiators();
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
					operandName = initiator.getDesc(i);
					numOfInitiators = initiator.getInitiatorsCounter(i);
					addCurrentElement(eventOperandName, operandName, startIx + numOfInitiators, elements, elementsIndexes);
				}

			}
			terminators = newLifespan.getEventTerminators();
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
				elements.put(keyDesc, key);
			}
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
		private void addCurrentElement(String eventName, String operandName, int index, HashMap elements, HashMap elementsIndexes) {
			if (elements.containsKey(operandName) == true) {
				addParserError(definitionType, situationName, situationNodeLineNum,
								new StringBuffer("Duplicate alias name or missing alias for ").append(operandName).
												append(" .").toString());
				return;
			}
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
			elements.put(operandName, eventOperand);
		}

	/**
	 * This method is called to handle situation event operands.
	 */

	private void parseOperands(Situation orgSituation) {
		int numOfOperands = orgSituation.getOperandsNum();
		for (int i = 0; i < numOfOperands; i++) {
			Operand newOperand = new Operand();
			Operand orgOperand = (Operand)orgSituation.getOperand(i);
			String operandEventName = orgOperand.getOperandEventDesc();
			newDependencies.addEventInfluenceOnSituation(operandEventName,
															situationName);
			newOperand.setOperandEventDesc(operandEventName);					
			newOperand.setDesc(orgOperand.getDesc());
			newOperand.setQuantifier(orgOperand.getQuantifier());
			newOperand.setQuantifierType(orgOperand.getQuantifierType());
			newOperand.setSampleMeasurementUnit(orgOperand.getSampleMeasurementUnit());
			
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
				if (isIterativeParse() == false) {
					newOperandEvent.setRequired(true);
				}
			} catch (NoSuchElementException e) {
				addParserError(definitionType, situationName, situationNodeLineNum,
								new StringBuffer("Operand event ").append(operandEventName).
									append(" definition does not exist in the new definition set.").toString());
			}
			newSituation.addOperand(newOperand);
		}
	}

  private void checkLocalExprValidity(EepExpression eepExpresion, Operand operand) {
	  // make sure that the expression refers only to current operand
	  String variable = null, variableSubString = null;
	  if (eepExpresion == null) {
		  return;
	  }
	  String[] exprVariables = eepExpresion.getExpressionVariables();
	  int separatorIx, openBracketIx;
	  for (int i = 0; i < exprVariables.length; i++) {
		  variable = exprVariables[i];
		  openBracketIx = variable.indexOf("[");
		  if (openBracketIx != -1) {
			  // remove '[..]' from variable
			  variable = variable.substring(0, openBracketIx);
		  }
		  separatorIx = variable.indexOf(".");
		  if (separatorIx != -1) { // variable is not of one element only
			  variableSubString = variable.substring(0, separatorIx);
			  if ((variableSubString.equals(operand.getDesc()) == false) &&
				  (operand.getEvent().getAttributes().containsKey(variable) == false)) {
				  addParserError(definitionType, situationName, situationNodeLineNum,
						  new StringBuffer("The situation operand ").append(operand.getDesc()).
							  append(" has local threshold expression with illegal variable ").
							  append(variableSubString).
							  append(" . The expression can use only current operand attributes.").toString());						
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
				return;
			}
			int keyType = key.getType();
			newSituation.addLocalKeyDesc(keyName, keyType);
			checkLocalKey(keyName);
		}		
	}


}
