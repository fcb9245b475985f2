package com.ibm.amit.parser.sitMgrParser;

import com.ibm.amit.api.EepExpression;
import com.ibm.amit.exceptions.ElementExistException;
import com.ibm.amit.exceptions.InvalidDataException;
import com.ibm.amit.exceptions.NoSuchElementException;
import com.ibm.amit.metadata.situationManager.AmitTerminator;
import com.ibm.amit.metadata.situationManager.Attribute;
import com.ibm.amit.metadata.situationManager.Event;
import com.ibm.amit.metadata.situationManager.Initiator;
import com.ibm.amit.metadata.situationManager.Lifespan;
import com.ibm.amit.metadata.situationManager.Operand;
import com.ibm.amit.metadata.situationManager.SitMgrDependencies;
import com.ibm.amit.metadata.situationManager.Situation;
import com.ibm.amit.metadata.situationManager.TimedInitiator;
import com.ibm.amit.metadata.templateManager.SituationTemplate;
import com.ibm.amit.metadata.templateManager.TemplateRuleSetInstance;
import com.ibm.amit.parser.BaseParser;
import com.ibm.amit.parser.ParserConstants;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class SituationParser extends SitMgrBaseParser implements
		ParserConstants
{
	private boolean modifiedSituation = false;
	private String situationName;
	private Event newEvent;
	private Situation newSituation;
	private String situationNodeLineNum;
	SitMgrDependencies newDependencies;
	String definitionType;


	private void parseWhereCond(String whereConditionStr,
			HashMap elements, HashMap elementsIndexes, HashMap aliases)
	{
		EepExpression whereEepExpression = null;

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

				if (isConditionWithTerminator(whereEepExpression)
						&& (newSituation.getDetectionMode() != 2))
				{
					addParserError(definitionType, situationName,
							situationNodeLineNum,
							"The situation detection type should be deffered " +
							"when terminator participates in the operator where expression.");
				}

				newSituation.setCondition(whereEepExpression);
				newSituation.setConditionString(whereConditionStr);
				addActiveUsers(situationName, null, whereEepExpression,
						aliases);
			}
		}
	}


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


	private void parseSituationAttributes(Situation orgSituation,
			HashMap elements, HashMap elementsIndexes, HashMap aliases)
	{
		HashMap attributes = orgSituation.getAttributes();
		Attribute attribute = null;
		setSituationAttributes();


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
			attribute.setExprStr(attributeExpressionStr);
			parseAttributeExpression(attributeExpressionStr, elements,
					elementsIndexes, attribute, aliases);
		}
	}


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

		setTerminatorsData(lifespanTerminators, elements, elementsIndexes,
				aliases);

		if (detectionModeId != 1)
		{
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


	private void setInitiatorsData(ArrayList lifespanInitiators,
			HashMap elements, HashMap elementsIndexes, HashMap aliases)
	{
		String intiatorEventName = null;

		for (Iterator it = lifespanInitiators.iterator(); it.hasNext();)
		{
			Initiator lifespanInitiator = (Initiator) it.next();
			Initiator situationInitiator = lifespanInitiator.copy();
			situationInitiator.setSituation(newSituation);
			Event initiatorEvent = (Event) situationInitiator
					.getInitiatorEvent();
			intiatorEventName = initiatorEvent.getDesc();

			if (!isIterativeParse())
			{
				initiatorEvent.addInitiator(situationInitiator);
				initiatorEvent.setRequired(true);
			}

			elements.put(null, initiatorEvent);

			int dataSize = situationInitiator.getDataSize();

			for (int i = 0; i < dataSize; i++)
			{
				String conditionExpressionStr = situationInitiator
						.getConditionStr(i);

				try
				{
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

				situationInitiator.setClusterDesc(i, situationName);
			}

			newSituation.addMyInitiator(situationInitiator);

		}
	}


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


	private void setTerminatorsData(ArrayList lifespanTerminators,
			HashMap elements, HashMap elementsIndexes, HashMap aliases)
	{
		String terminatorEventName = null;

		for (Iterator it = lifespanTerminators.iterator(); it.hasNext();)
		{
			AmitTerminator lifespanTerminator = (AmitTerminator) it
					.next();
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
				situationTerminator.setClusterDesc(i, situationName);
			}

			newSituation.addMyTerminator(situationTerminator);

		}
	}


	private void createFlexibleKeys()
	{
		if (!newSituation.hasGlobalKey())
		{
			return;
		}

		for (Iterator it = newSituation.getOperandsItr(); it.hasNext();)
		{

			Operand operand = (Operand) it.next();
			Event operandEvent = (Event) operand.getEvent();

			if (operandEvent == null)
			{
				continue;
			}

			String operandEventName = operandEvent.getDesc();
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

			newSituation.addSubGlobalKey(subKeyName, subKeyIndexes,
					operandEventName);
		}
	}


	public void parseInstance(SituationTemplate situationTemplate,
			TemplateRuleSetInstance ruleSetInstance)
	{
		definitionType = "SituationTemplateInstance";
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

		parseOperator(situationTemplate, ruleSetInstance, newLifespan,
				aliases, elements, elementsIndexes);

		setSituationAttributes();
		newSituation.setAliases(aliases);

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

		parseSituationAttributes(situationTemplate, ruleSetInstance,
				elements, elementsIndexes, aliases);
		setErrorOnActiveAttrWithoutMapping();


		newSituation.setTemplateRuleSetName(templateRuleSetName);

		newMetaData.addModifiedSituation(situationName);

		try
		{
			newMetaData.addSituation(newSituation);

			ruleSetInstance.addSituationName(situationName);
		}

		catch (ElementExistException e)
		{
			addParserError(definitionType, situationName,
					situationNodeLineNum,
					"The situation already exists in the new definition set.");
		}

	}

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
				return;
			}
			parseAttributeExpression(attributeExpressionStr,
					elements, elementsIndexes, attribute, aliases);

		}
	}

	private void parseOperator(SituationTemplate situationTemplate,
			TemplateRuleSetInstance ruleSetInstance,
			Lifespan newLifespan, HashMap aliases, HashMap elements,
			HashMap elementsIndexes)
	{

		int operatorId = situationTemplate.getOperatorId();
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
			parseEvery(situationTemplate, newLifespan, aliases,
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
			return;
		}

		String whereConditionStr = situationTemplate
				.getWhereConditionStr();
		parseOperatorConditionExpressions(whereConditionStr, operatorId,
				situationTemplate, ruleSetInstance, elements,
				elementsIndexes, aliases);

	}

}
