package com.ibm.amit.parser.sitMgrParser;

import com.ibm.amit.api.EepExpression;
import com.ibm.amit.exceptions.InvalidDataException;
import com.ibm.amit.exceptions.NoSuchElementException;
import com.ibm.amit.metadata.situationManager.Attribute;
import com.ibm.amit.metadata.situationManager.Event;
import com.ibm.amit.metadata.situationManager.IOperand;
import com.ibm.amit.metadata.situationManager.Key;
import com.ibm.amit.metadata.situationManager.MetaDataUtil;
import com.ibm.amit.metadata.situationManager.Operand;
import com.ibm.amit.metadata.situationManager.SitMgrDependencies;
import com.ibm.amit.metadata.situationManager.Situation;
import com.ibm.amit.parser.BaseParser;
import com.ibm.amit.parser.ParserConstants;
import com.ibm.eep.exceptions.UndefinedTypeException;
import java.util.HashMap;

import org.apache.xerces.dom.NodeImpl;
import org.w3c.dom.Node;

/**
   Parses the Situation Definitions and activates validation methods. <br/>
 */

public class SituationParser extends SitMgrBaseParser implements ParserConstants  {

	private String situationName;
	private Situation newSituation;
	private String situationNodeLineNum;
	SitMgrDependencies newDependencies;
	String definitionType;
	
	private void parsePartMaxExpression(String partMaxExpressionStr,
			Operand newOperand, String operandEventName, HashMap elements,
			HashMap elementsIndexes, HashMap aliases) {
		EepExpression partMaxEepExpression = null;
		if (!isPartMaxExprRelevant(newSituation.getOperator()))
			return;
		try {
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

	private void parseMinExpression(String minExpressionStr,
			Operand newOperand, String operandEventName, HashMap elements,
			HashMap elementsIndexes, HashMap aliases) {
		EepExpression minEepExpression = null;
		if (!isMinExprRelevant(newSituation.getOperator()))
			return;
		try {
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

	private void parseKeyBy(Node keyByNode) {
		String keyName = BaseParser.getAttribute(keyByNode, "name");
		String keyByNodeLineNum = (String) ((NodeImpl) keyByNode).getUserData("Line");
		newDependencies.addKeyInfluenceOnSituation(keyName, situationName);
		int keyType;
		Key key;
		try {
			key = (Key) newMetaData.getKey(keyName);
		}
		catch (NoSuchElementException e) {
			addParserError(definitionType, situationName, keyByNodeLineNum, new StringBuffer("Key ")
				.append(keyName).append(" definition does not exist in the new definition set.").toString());
			return;
		}
		keyType = key.getType();
		newSituation.addLocalKeyDesc(keyName, keyType);
		checkLocalKey(keyName);
	}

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

	private void parseSituationAttribute(Node situationAttributeNode,
			HashMap elementsForAttrExpr, HashMap elementsIndexes,
			HashMap aliases) {
		String attributeName = BaseParser.getAttribute(situationAttributeNode,
				"attributeName");
		String attributeExpressionStr = BaseParser.getAttribute(
				situationAttributeNode, "expression");
		Attribute attribute = null;
		String situationAttributeNodeLineNum  = (String) ((NodeImpl) situationAttributeNode).getUserData("Line");
		if (!newSituation.hasAttribute(attributeName)) {
			addParserError(
					definitionType,
					situationName,
					situationAttributeNodeLineNum,
					new StringBuffer().append("The situation event ").append(situationName)
							.append(" doesn't have attribute ").append(attributeName).append(" .").toString());
			return;
		}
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
		parseAttributeExpression(attributeExpressionStr, elementsForAttrExpr,
				elementsIndexes, attribute, aliases);

	}

	private void parseAttributeExpression(String attributeExpressionStr,
			HashMap elementsForAttrExpr, HashMap elementsIndexes,
			Attribute attribute, HashMap aliases) {
		EepExpression attributeEepExpression = null;
		try {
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
		attribute.setExpr(attributeEepExpression);
		attribute.setExprStr(attributeExpressionStr);
		if (attributeEepExpression != null) {
			String[] expressionVariables = attributeEepExpression
					.getExpressionVariables();
			if (newSituation.isAggregationOperator())
				checkVarsForAggregExpr(expressionVariables, new StringBuffer(
						"situation attribute ").append(attribute.getDesc()).append(" expression").toString(),
						elementsForAttrExpr);
			else if (expressionVariables.length >= 1)
				addActiveUsers(situationName, null,
						attributeEepExpression,
						aliases);
			checkExpressionReturnType(attributeExpressionStr,
					attributeEepExpression, expressionVariables, attribute);
		}

	}

	private void checkVarsForAggregExpr(String[] expressionVariables,
			String exprDesc, HashMap elements) {
		for (int i = 0; i < expressionVariables.length; i++) {
			if (expressionVariables[i].startsWith("key."))
				continue;
			String eventName = null;
			String varAttrName = expressionVariables[i];
			IOperand operand = null;
			int separatorIx = expressionVariables[i].indexOf(".");
			if (separatorIx != -1) {
				eventName = expressionVariables[i].substring(0, separatorIx);
				if (elements.containsKey(eventName)) {
					varAttrName = expressionVariables[i].substring(separatorIx + 1);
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
			if (varAttrName.equals("sum")) {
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
				if (newSituation.getOperator() != 22) {
					addParserError(
							definitionType,
							situationName,
							situationNodeLineNum,
							new StringBuffer().append("Using percentage in ")
									.append(exprDesc).append(" allowed only for percentage situation.").toString());
					return;
				}
				if (eventName != null && operand != null && !operand.getSatisfyString().equals("true"))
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
			if (attributeExpressionType.equals("object")
					|| attributeExpressionType.equals("native_object_array"))
				return;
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
			if (attributeType == null) {
				addParserError(definitionType, situationName,
						situationNodeLineNum,
						new StringBuffer().append("The situation attribute ")
								.append(attribute.getDesc()).append(" has undefined type. ").toString());
				return;
			}
			if (attributeExpressionType.equals("array")
					&& (attributeType.equals("native_integer_array")
							|| attributeType.equals("native_double_array")
							|| attributeType.equals("native_object_array")
							|| attributeType.equals("native_string_array") 
							|| attributeType.equals("native_boolean_array")
							|| attributeType.equals("native_date_array")))
				return;
			if ((attributeType.equals("integer")
					|| attributeType.equals("double"))
					&& attributeExpressionType.equals("number")) 
				return;
			if (attributeType.equals(attributeExpressionType)) 
				return;
			if (eep.isAllowStringConversions() && attributeType.equals("string")
					&& (attributeExpressionType.equals("integer")
							|| attributeExpressionType.equals("double")))
				return;
			if (eep.isAllowStringConversions() && attributeType.equals("native_string_array")
					&& (attributeExpressionType.equals("native_integer_array")
							|| attributeExpressionType.equals("native_double_array")))
				return;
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

}
