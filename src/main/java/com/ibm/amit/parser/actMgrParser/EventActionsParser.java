package com.ibm.amit.parser.actMgrParser;

import com.ibm.amit.actionManager.exceptions.ActionDefinitionMissingException;
import com.ibm.amit.api.EepExpression;
import com.ibm.amit.exceptions.InvalidDataException;
import com.ibm.amit.metadata.actionManager.ActionManagerMetadata;
import com.ibm.amit.metadata.actionManager.PerformAction;
import com.ibm.amit.metadata.dispatcher.EventTypeData;
import com.ibm.amit.metadata.situationManager.Event;
import com.ibm.amit.parser.BaseParser;
import com.ibm.amit.parser.ParserConstants;
import com.ibm.amit.parser.sitMgrParser.SitMgrBaseParser;
import com.ibm.eep.Eep;
import com.ibm.eep.exceptions.UndefinedTypeException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.xerces.dom.NodeImpl;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** EventActionsParser parses an event actions mapping definition.
 * Sits on top of an Event Actions Mapping XML definition Node.
 * Translates XML input into PerformAction metadata storage object.
 * Delivers meanwhile all the data structures that are affected by
 * an action mapping metadata definition.
 */

public class EventActionsParser extends BaseParser implements ParserConstants
  {
  // META.
  private Eep eep;
  private ActionManagerMetadata currMetaData;
  private ActionManagerMetadata newMetaData;
  private LinkedList parserErrors;
  private LinkedList parserWarnings;
  private String eventActionNodeLineNum;
  /**
   * Event types of the new definition set, keyed by event type name. Values are EventTypeData, so
   * existence checks and condition parsing both use this map.
   */
  private HashMap newEventTypes;

  // CLASS INITIALIZERS
  public EventActionsParser(Eep eep,
                            ActionManagerMetadata currMetaDataObj,
                            ActionManagerMetadata newMetaDataObj,
                            HashMap newEventTypes,
                            LinkedList parserErrors,
                            LinkedList parserWarnings)
    {
    this.eep = eep;
    this.newEventTypes = newEventTypes;
    this.currMetaData = currMetaDataObj;
    this.newMetaData = newMetaDataObj;
    this.parserErrors = parserErrors;
    this.parserWarnings = parserWarnings;
    }

  /**
   * An unknown eventType stops everything. An error is recorded, no child is parsed and no mapping
   * is added.
   */
  public void parse(Node eventActionNode)
    {    
    String eventName = getAttribute(eventActionNode, "eventType");
    String replyForActions = getAttribute(eventActionNode, "replyForActions");
    Node actionSubNode = null;
    String actionSubNodeName = null;
    ArrayList performActions = new ArrayList();
    // Stored in a field because parseCondition reports through it. Condition errors therefore
    // point at the eventAction element, not at the performAction.
    eventActionNodeLineNum = (String) ((NodeImpl)eventActionNode).getUserData("Line");

    // validate event existence
    if (!newEventTypes.containsKey(eventName))
      {
        addParserError(parserErrors, "EventAction", eventName, eventActionNodeLineNum,
            "Unable to add the eventAction definition. The eventType doesn't exist in the new definition set."); // NLS - NO_NLS
      return;
      }

    // go over all perform action mapping to the event
    NodeList actionSubNodes = eventActionNode.getChildNodes();
    int numOfNodes = actionSubNodes.getLength();
    for (int i=0; i<numOfNodes; i++)
      {
      actionSubNode = actionSubNodes.item(i);
      actionSubNodeName = actionSubNode.getNodeName();

      // build perform action mapping entry.
      if (actionSubNodeName.equals("performAction"))
        {
        // performActions keeps document order of the performAction elements.
        parsePerformAction(actionSubNode, performActions, eventName);
        }
      }

    // When isBoolean rejects replyForActions, an error is recorded but the mapping is still added
    // with reply defaulting to FALSE.
    Boolean isReplyRequired = Boolean.FALSE;
    if (SitMgrBaseParser.isBoolean(replyForActions))
      {
      isReplyRequired = Boolean.valueOf(replyForActions);
      } 
    else 
      {
      addParserError(parserErrors, "EventAction", eventName, eventActionNodeLineNum,
        "replyForActions must be boolean");
      }
    // add the new action mapping to the repository
    newMetaData.addActionMapping(eventName, performActions, isReplyRequired);
    }

  /**
   * Actions are checked in newMetaData, so actions must be parsed before mappings. A missing
   * action is an error, yet its PerformAction is still added to the list.
   */
  private void parsePerformAction(Node actionNode,
                                  ArrayList performActions,
                                  String eventTypeName)
    {
    String actionName = getAttribute(actionNode, "name");
    String conditionStr = getAttribute(actionNode, "condition");
    String actionNodeLineNum = (String) ((NodeImpl)actionNode).getUserData("Line");
    PerformAction performAction = new PerformAction();
    performAction.setEventName(eventTypeName);
    performAction.setActionName(actionName);
    
    // validate action exists
    try
      {
      newMetaData.getAction(actionName);
      }
    catch (ActionDefinitionMissingException ex)
      {
      addParserError(parserErrors, "EventAction", eventTypeName, actionNodeLineNum, "Required action "
                    +actionName+" doesn't exist in the new definition set.");
      }

    // build events parameterList and evaluate condition
    EventTypeData eventType = (EventTypeData)newEventTypes.get(eventTypeName);
    // parse has already checked that eventTypeName is a key of newEventTypes.
    parseCondition(conditionStr, eventType, performAction);
    
    performActions.add(performAction);
    }

  /**
   * The condition is compiled against a context holding only this one event type, and must
   * evaluate to "boolean". If it fails to compile, a null expression is stored. The condition
   * string itself is always kept.
   */
  private void parseCondition(String conditionStr, EventTypeData eventType, PerformAction performAction)
    {
    // Errors from this method are keyed by the event type's description, not by the eventType
    // attribute.
    String eventTypeName = eventType.getDesc();
    EepExpression condEepExpression = null;
    HashMap events = new HashMap();
    HashMap eventsIndexes = new HashMap();
    // Fills events and eventsIndexes, which the expression parser uses to resolve references to
    // the event.
    BaseParser.createElementsForThresholdExprParsing(eventTypeName, new Event(eventType), null, events, eventsIndexes); // NLS - NO_NLS

    // evaluate the event condition eep expression
    try
      {
      condEepExpression = getEepExpressionOrTrue(conditionStr, events, eventsIndexes, eep);
      }
    catch (InvalidDataException ex)
      {
      addParserError(parserErrors, "EventAction", eventTypeName, eventActionNodeLineNum, "The eventAction definition has illegal condition " + conditionStr + " . " + ex.getMessage()); // NLS - NO_NLS
      }

    if (condEepExpression != null)
      {
      // Creation of the Eep Expression was successful.
      try
        {
        String expressionTypeStr = condEepExpression.getExpression().getType();
        if (!expressionTypeStr.equals("boolean")) // NLS - NO_NLS
          addParserError(parserErrors, "EventAction", eventTypeName, eventActionNodeLineNum, "The eventAction definition has illegal condition " + conditionStr + " return type. It returns " + expressionTypeStr + " instead of boolean."); // NLS - NO_NLS
        }
      catch (UndefinedTypeException ex)
        {
        addParserError(parserErrors, "EventAction", eventTypeName, eventActionNodeLineNum, "The eventAction definition has undefined return type for condition " + conditionStr + " . " + ex.getMessage()); // NLS - NO_NLS
        }
      }
    performAction.setConditionStr(conditionStr);
    performAction.setConditionEepExpr(condEepExpression);
    }
  // Copied eventActions care.
  public void parseCopiedEventActions(String copiedEventName)
    {
    // Copied mappings have no XML node, so errors carry an empty line number.
    eventActionNodeLineNum = ""; // NLS - NO_NLS

    // validate event existence
    if (!newEventTypes.containsKey(copiedEventName))
      {
      addParserError(parserErrors, "EventAction", copiedEventName, eventActionNodeLineNum, "Unable to copy the eventAction definition. The eventType doesn't exist in the new definition set."); // NLS - NO_NLS
      return;
      }
      
    // Get the action mapping model from the meta-data of the "old" data definition file
    ArrayList orgPerformActions = currMetaData.getActions(copiedEventName);
    Iterator it = orgPerformActions.iterator();
    ArrayList performActions = new ArrayList();
    PerformAction oldPerformAction = null;
    Boolean isReplyRequired = currMetaData.getActionMapping().isReplyRequired(copiedEventName);

    // over all actions mapped to the specified copiedEventName
    while (it.hasNext())
      {
      oldPerformAction = (PerformAction)it.next();
      // Each condition is re-parsed against the new set's event type rather than reusing the old
      // compiled expression, so it is revalidated.
      parseCopiedAction(oldPerformAction, performActions);
      }

    // save the copied new action mapping in the repository
    newMetaData.addActionMapping(copiedEventName, performActions, isReplyRequired);
    }

  // Copied action care.
  private void parseCopiedAction(PerformAction oldPerformAction, ArrayList performActions)
    {
    PerformAction newPerformAction = new PerformAction();
    String eventTypeName = oldPerformAction.getEventName();
    String actionName = oldPerformAction.getActionName();
    newPerformAction.setEventName(eventTypeName);
    newPerformAction.setActionName(actionName);
    
    // parse condition
    // build events parameterList and evaluate condition
    EventTypeData eventType = (EventTypeData)newEventTypes.get(eventTypeName);
    String conditionStr = oldPerformAction.getConditionStr();
    parseCondition(conditionStr, eventType, newPerformAction);

    // validate action exists
    try
      {
      newMetaData.getAction(actionName);
      }
    catch (ActionDefinitionMissingException ex)
      {
      // An empty line number is passed directly, since there is no node for a copied action.
      addParserError(parserErrors, "EventAction", eventTypeName, "", "Required action " + actionName // NLS - NO_NLS
                     + " doesn't exist in the new definition set."); // NLS - NO_NLS
      }

    // add the new rule to the performActions list
    performActions.add(newPerformAction);
    }
  }
