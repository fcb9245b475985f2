package com.ibm.amit.parser.sitMgrParser;

import com.ibm.amit.api.EepExpression;
import com.ibm.amit.exceptions.InvalidDataException;
import com.ibm.amit.exceptions.NoSuchElementException;
import com.ibm.amit.metadata.situationManager.Event;
import com.ibm.amit.metadata.situationManager.Lifespan;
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
import org.w3c.dom.NodeList;

public class SituationParser extends SitMgrBaseParser implements ParserConstants {

    private String situationName;
    private Situation newSituation;
    private String situationNodeLineNum;
    SitMgrDependencies newDependencies;
    String definitionType;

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

        createElementsForConditionExprParsing(newLifespan, elements, elementsIndexes);

        // parse the expressions of every operand
        int numOfOperands = newSituation.getOperandsNum();
        for (int i = 0; i < numOfOperands; i++) {
            Operand currOperand = (Operand)newSituation.getOperand(i);
            parseOperandExpressions(currOperand, currOperand.getDesc(), (Event)currOperand.getEvent(), aliases,
                    elements, elementsIndexes);
        }
    }

    private void parseOperand(Node operandNode, String operatorName, HashMap aliases)
     {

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

        String operandNodeLineNum = (String)((NodeImpl)operandNode).getUserData("Line");

        // update situation containing the given event
        newDependencies.addEventInfluenceOnSituation(operandEventName, situationName);

        // update aliases
        if ((aliasName != null) && (!operatorName.equals("not"))) {
            aliases.put(aliasName, operandEventName);
        }

        Operand operand = new Operand();

	    String operandName;
        if (aliasName == null) operandName = operandEventName;
        else operandName = aliasName;

        // name of the operand
        operand.setDesc(operandName);

        // name of the event which is the operand
        operand.setOperandEventDesc(operandEventName);

        // setting the quantifier
        if (quantifier != null) {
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
            try {
                operand.setNecessity(new Double(necessity));
            } catch (NumberFormatException e) {
                addParserError(definitionType, situationName, operandNodeLineNum, 
					"The situation operand "  + operandName + " has illegal necessity format attribute " + necessity + " .");
            }
        }

        // setting the sample rate
        if (sampleRate != null) {
            try {
                operand.setSampleRate(Integer.parseInt(sampleRate));
            } catch (Exception e) {
                addParserError(definitionType, situationName, operandNodeLineNum, 
					"The situation operand "  + operandName + " has illegal sample rate attribute " + sampleRate + " .");
            }
        }
        
        // setting the sample measurement unit
        if (sampleMeasurementUnit != null) {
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
        operand.setThresholdString(threshold);
        operand.setOverrideString(override);
        operand.setRetainString(retain);
        operand.setSatisfyString(satisfy);
        operand.setMaxString(max);
        if( partMax == null )
        {
        	partMax = "false";
        }
        operand.setPartMaxString(partMax);
        operand.setMinString(min);
        if( partMin == null )
        {
        	partMin = "false";
        }
        operand.setPartMinString(partMin);
        operand.setAverageString(average);
        if( partAvg == null )
        {
        	partAvg = "false";
        }
        operand.setPartAvgString(partAvg);
        operand.setSumString(sum);
        if( addToSum == null )
        {
        	addToSum = "false";
        }
        operand.setAddToSumString(addToSum);
        
        try {
            Event operandEvent = (Event)newMetaData.getEvent(operandEventName);
            operand.setEvent(operandEvent);
			
			// set the persistent flag in the event if the containing situation is persistent
			if (newSituation.isPersistent() && (!isIterativeParse())) {
                operandEvent.setOperandOfPersistent(Boolean.TRUE);
            }
            // if not in iterative mode, update the event definition
            // we make the operand events required
            if (!isIterativeParse()) {
				operandEvent.setRequired(true);
				
				// inserting the new situation to the set of situations that are siblings of this event
            	operandEvent.addSibling(newSituation);
            }
        } catch (NoSuchElementException e) {
           	addParserError(definitionType, situationName, operandNodeLineNum, 
				"The situation operand event " + operandEventName + " definition does not exist in the new definition set.");
        }
        newSituation.addOperand(operand);
    }

    private void parseOperandExpressions(Operand newOperand, String operandEventName, Event operandEvent, HashMap aliasesMap,
            HashMap elements, HashMap elementsIndexes) {
        // Copying the aliases map
        HashMap aliases = new HashMap(aliasesMap);

        // inserting alias name to the 'aliases' hash also
        // but only if it is different than the event name
        String operandName = newOperand.getDesc();
        String eventName = newOperand.getOperandEventDesc();
        if ((operandName != null) && (!operandName.equals(eventName))) {
            aliases.put(operandName, eventName);
        }

        // we put the current scope operand event as the event element under the null key
        // while the operand's expressions are parsed
        elements.put(null, operandEvent);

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

        String sum = newOperand.getSumString();
        parseSumExpression(sum, newOperand, operandEventName, elements, elementsIndexes, aliases);
        
        // the current scope operand event was registered with the null key; remove it again
        elements.remove(null);
    }


    private void parseWeightExpression(String weightExpressionStr, Operand newOperand, String operandEventName, HashMap elements,
            HashMap elementsIndexes, HashMap aliases) {
        EepExpression weightEepExpression = null;
        try {

            if (!isWeightExprRelevant(newSituation.getOperator())) return;

            weightEepExpression = getEepExpressionOrNull(weightExpressionStr, elements, elementsIndexes, eep);

	        if (weightEepExpression != null) {
                checkLocalExprValidity(weightEepExpression, newOperand);

                String expressionType = weightEepExpression.getExpression().getType();
                if (expressionType.equals("number") || expressionType.equals("integer")) {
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

    private boolean isWeightExprRelevant(int operatorId) {
        if ((operatorId == 15) ||
            (operatorId == 14) ||
            (operatorId == 13)) {
            return true;
        } else return false;
    }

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

    private boolean isSatisfyExprRelevant(int operatorId) {
        if (operatorId == 22) {
            return true;
        } else return false;
    }
    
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
   
    private void parseThresholdExpression(String thresholdExpressionStr, Operand newOperand, String operandEventName,
            HashMap elements, HashMap elementsIndexes, HashMap aliases) {
        EepExpression thresholdEepExpression = null;

        if (!isThresholdExprRelevant(newSituation.getOperator())) return;
        try {
            thresholdEepExpression = getEepExpressionOrTrue(thresholdExpressionStr, elements, elementsIndexes, eep);

            checkLocalExprValidity(thresholdEepExpression, newOperand);

            newOperand.setThreshold(thresholdEepExpression);
            newOperand.setThresholdString(thresholdExpressionStr);

            // update field/event map of active users
            addActiveUsers(situationName, operandEventName, thresholdEepExpression, aliases);
        } catch (Exception e) {
            addParserError(definitionType, situationName, situationNodeLineNum, 
				"The situation operand " + newOperand.getDesc() + " has illegal threshold expression " +
				thresholdExpressionStr + " . " + e.getMessage());
        }
    }

    private void parseOverrideExpression(String overrideExpressionStr, Operand newOperand, String operandEventName,
            HashMap elements, HashMap elementsIndexes, HashMap aliases) {
        EepExpression overrideEepExpression = null;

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

    private void parseRetainExpression(String retainExpressionStr, Operand newOperand, String operandEventName,
            HashMap elements, HashMap elementsIndexes, HashMap aliases) {
        EepExpression retainEepExpression = null;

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

    private void parseMaxExpression(String maxExpressionStr, Operand newOperand, String operandEventName,
            HashMap elements, HashMap elementsIndexes, HashMap aliases) {
        EepExpression maxEepExpression = null;

        if (!isMaxExprRelevant(newSituation.getOperator())) return;
        try {

            maxEepExpression = getEepExpressionOrNull(maxExpressionStr, elements, elementsIndexes, eep);
             
        } catch (Exception e) {
        	
        	String exMsg = e.getMessage();
        	if( exMsg == null )
        	{
        		exMsg = "";
        	}
            addParserError(definitionType, situationName, situationNodeLineNum, 
				"The situation operand " + newOperand.getDesc() + " has illegal max expression " +
				maxExpressionStr + " . " + exMsg);
        }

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
            addParserError(definitionType, situationName, situationNodeLineNum, 
				"The situation operand " + newOperand.getDesc() + " should have max expression when the partMax value is true.");
        }

        // max even though partMax is not true
        if ((maxEepExpression != null) &&
                ((newOperand.getPartMaxString() == null) || (newOperand.getPartMaxString().equalsIgnoreCase("false")))) {
            addParserError(definitionType, situationName, situationNodeLineNum, 
				"The situation operand " + newOperand.getDesc() + " should not have max expression " + maxExpressionStr + 
				" when the partMax value is false.");
        }
    }

}
