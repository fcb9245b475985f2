package com.ibm.amit.parser.sitMgrParser;
import com.ibm.amit.exceptions.InvalidDataException;
import com.ibm.amit.metadata.situationManager.Event;
import com.ibm.amit.metadata.situationManager.Lifespan;
import com.ibm.amit.metadata.situationManager.MetaDataUtil;
import com.ibm.amit.metadata.situationManager.Operand;
import com.ibm.amit.metadata.situationManager.Situation;
import com.ibm.amit.metadata.templateManager.SituationOperandTemplate;
import com.ibm.amit.metadata.templateManager.SituationTemplate;
import com.ibm.amit.metadata.templateManager.TemplateRuleSetInstance;
import com.ibm.amit.parser.ParserConstants;
import com.ibm.amit.utils.AmitUtils;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This class is responsible for parsing situation definitions.
 */
public class SituationParser extends SitMgrBaseParser implements ParserConstants
{
  private String situationName;
  private Situation newSituation;
  String definitionType;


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
      if ((resolution != null) && (boundaries != null) && (statusFunction != null))
      {
        String crossesExpressionStr = "crosses(" + statusFunction + "," + resolution + "," + boundaries.substring(1);
        parseCrossesExpression(crossesExpressionStr, elements, elementsIndexes, aliases, "");
      }
    }
  }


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
      parseOperand(operandTemplate, ruleSetInstance, "percentage", aliases);
    }

    //parsing key by
    parseKeyBy(situationTemplate, ruleSetInstance);

    createElementsForConditionExprParsing(newLifespan, elements, elementsIndexes);

    int numOfOperands = newSituation.getOperandsNum();
    for (int i = 0; i < numOfOperands; i++)
    {
      Operand currOperand = (Operand) newSituation.getOperand(i);
      parseOperandExpressions(currOperand, currOperand.getDesc(), (Event) currOperand.getEvent(), aliases, elements, elementsIndexes);
    }

  }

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
      parseOperand(operandTemplate, ruleSetInstance, "percentage", aliases);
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
      parseOperand(operandTemplate, ruleSetInstance, "report", aliases);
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

  private void parseAfter(SituationTemplate situationTemplate, TemplateRuleSetInstance ruleSetInstance,
                          Lifespan newLifespan, HashMap aliases, HashMap elements, HashMap elementsIndexes)
  {

    String detectionMode = "immediate";
    String correlate = situationTemplate.getCorrelate();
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

    createElementsForConditionExprParsing(newLifespan, elements, elementsIndexes);

    //parse conditions expressions
    int numOfOperands = newSituation.getOperandsNum();
    for (int i = 0; i < numOfOperands; i++)
    {
      Operand currOperand = (Operand) newSituation.getOperand(i);
      parseOperandExpressions(currOperand, currOperand.getDesc(), (Event) currOperand.getEvent(), aliases, elements, elementsIndexes);
    }

  }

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
        long time = AmitUtils.parseDate(timePattern, "dd/MM/yyyy-HH:mm:ss").getTime();
        newSituation.setTimePatternStr(timePattern);
        newSituation.setTimePattern(time);
      }
      catch (ParseException e)
      {
        addParserError(definitionType, situationName, "", "The situation operator AT has illegal time pattern " + timePattern + " .");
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

  private void parseEvery(SituationTemplate situationTemplate, Lifespan newLifespan, HashMap aliases, HashMap elements, HashMap elementsIndexes)
  {
    String detectionMode = "immediate";
    String interval = situationTemplate.getInterval();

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

  private void parseUnless(SituationTemplate situationTemplate, TemplateRuleSetInstance ruleSetInstance, Lifespan newLifespan, HashMap aliases, HashMap elements, HashMap elementsIndexes)
  {
    String detectionMode = "deferred";
    try
    {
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
      parseOperand(operandTemplate, ruleSetInstance, "unless", aliases);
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

  private void parseNot(SituationTemplate situationTemplate, TemplateRuleSetInstance ruleSetInstance,
                        Lifespan newLifespan, HashMap aliases, HashMap elements, HashMap elementsIndexes)
  {
    String detectionMode = "deferred";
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

    createElementsForConditionExprParsing(newLifespan, elements, elementsIndexes);

    //parse conditions expressions
    int numOfOperands = newSituation.getOperandsNum();
    for (int i = 0; i < numOfOperands; i++)
    {
      Operand currOperand = (Operand) newSituation.getOperand(i);
      parseOperandExpressions(currOperand, currOperand.getDesc(), (Event) currOperand.getEvent(), aliases, elements, elementsIndexes);
    }

  }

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
}
