package com.ibm.amit.parser.actMgrParser;

import com.ibm.amit.actionManager.exceptions.ActionDefinitionMissingException;
import com.ibm.amit.metadata.EventTypesMetadata;
import com.ibm.amit.metadata.actionManager.Action;
import com.ibm.amit.metadata.actionManager.ActionManagerMetadata;
import com.ibm.amit.metadata.actionManager.ActionsRepository;
import com.ibm.amit.metadata.actionManager.IAction;
import com.ibm.amit.metadata.actionManager.PlugInMetadata;
import com.ibm.amit.metadata.templateManager.TemplateMgrMetaData;
import com.ibm.amit.parser.BaseParser;
import com.ibm.amit.parser.EventParserReply;
import com.ibm.amit.parser.ParserConstants;
import com.ibm.eep.Eep;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.xerces.dom.NodeImpl;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** ActionParser parses an action definition.
 * Sits on top of an Action XML definition Node.
 * Translates XML input into Action metadata storage object.
 * Delivers meanwhile all the data structures that are affected by
 * an action metadata definition.
 */

public class ActionParser extends BaseParser implements ParserConstants
  {
  // META.
  private Eep eep;
  /**
   * currMetaData is the definition set being replaced and is only read, as the source for copied
   * actions; newMetaData is the set being built and receives every parsed or copied action.
   */
  private ActionManagerMetadata currMetaData;
  private ActionManagerMetadata newMetaData;
  private LinkedList parserErrors;
  private LinkedList parserWarnings;
  private String nodeLineNum;
  private TemplateMgrMetaData templateMgrMetaData;
  private EventParserReply eventParserReply;

  // CLASS INITIALIZERS

  public ActionParser()
    {
    }
  public ActionParser(Eep eep,
                      ActionManagerMetadata currMetaDataObj,
                      ActionManagerMetadata newMetaDataObj,
                      LinkedList parserErrors,
                      LinkedList parserWarnings)
    {
    this.eep = eep;
    this.currMetaData = currMetaDataObj;
    this.newMetaData = newMetaDataObj;
    this.parserErrors = parserErrors;
    this.parserWarnings = parserWarnings;
    }

  /**
   * PlugIns are looked up in newMetaData, so PlugIn definitions must be added before actions are
   * parsed. Otherwise every action gets a missing-PlugIn error. A parse error here never stops the
   * action from being added.
   */
  public void parse(Node actionNode, TemplateMgrMetaData templateMgrMetaData, EventParserReply eventParserReply)
    {
    String actionName = getAttribute(actionNode, "name");
    String plugInName = getAttribute(actionNode, "plugin");
    Node actionSubNode = null;
    String actionSubNodeName = null;
    ActionsRepository actionsRepository = (ActionsRepository)newMetaData.getActionsMD();
    // Kept in fields so helpers such as checkEvent can reach the event types of the new definition
    // set.
    this.eventParserReply = eventParserReply;
    this.templateMgrMetaData = templateMgrMetaData;
    IAction action = new Action(actionName);
    // The cast needs a Xerces DOM node carrying "Line" user data. That line number is attached to
    // every error reported for this action.
    nodeLineNum = (String) ((NodeImpl)actionNode).getUserData("Line");
    // This runs before the PlugIn check, so the action is registered under its PlugIn name even
    // when that PlugIn is rejected below.
    actionsRepository.addPlugInActions(plugInName, actionName);

    // link to a plugin
    if (plugInName != null &&
        newMetaData.hasPlugIn(plugInName))
      {
      PlugInMetadata plugIn = newMetaData.getPlugIn(plugInName);
      actionsRepository.addActionPlugIn(plugIn);
      }
    // this PlugIn doesn't exist.
    else
      {
      // Only recorded as an error. Parsing continues and the action is still stored with the
      // unknown PlugIn name.
      addParserError(parserErrors, "Action", actionName, nodeLineNum, "Parse error for Action " +
          actionName + " The Action's PlugIn doesn't exist in the new definition set."); // NLS - NO_NLS
      }

    action.setPIName(plugInName);

    NodeList actionSubNodes = actionNode.getChildNodes();
    int numOfNodes = actionSubNodes.getLength();
    // Only "defaultValue" children are read. Every other child node, including whitespace text, is
    // skipped.
    for (int i=0; i<numOfNodes; i++)
      {
      actionSubNode = actionSubNodes.item(i);
      actionSubNodeName = actionSubNode.getNodeName();

      // build defaultValue section and fill the property values table of the Action.
      if (actionSubNodeName.equals("defaultValue"))
        parsePropertyDefaultValue(actionSubNode, action);
      }

    // add the new action to the repository
    newMetaData.addAction(action);
    }

  // This method validates the 'createdEvent' action property.
  private void validateCreateEventPlugInProperties(IAction action)
    {
    // For 'createEvent' plugIn the 'createdEvent' property is mandatory !
    String createdEvent = (String)action.getDefaultValue("createdEvent");
    // Reported as an error against the action, using the line number of the last parsed action
    // node.
    if (createdEvent == null)
      addParserError(parserErrors, "Action", action.getName(), nodeLineNum, "The createEvent action definition doesn't have defaultValue for createdEvent property."); // NLS - NO_NLS
    }

  /**
   * Only the "simpleAttribute" type carries a value. Any other xsi:type still records the property
   * name, with a null value.
   */
  private void parsePropertyDefaultValue(Node propertyNode, IAction action)
    {
    String propertyName = getAttribute(propertyNode, "name");
    String propertyType = getAttribute(propertyNode, "xsi:type");
    String propertyValue = null;
    action.getPIName();

    // Get the property value, according the xsi:type
    if (propertyType.equals("simpleAttribute"))
      {
      propertyValue = getAttribute(propertyNode, "value");
      }

    // add this default property (and it's value) to the action object
    action.setProperty(propertyName, propertyValue);
    }

  /**
   * Needs eventParserReply to be set first, by parse or parseCopiedAction. Events are checked
   * against the new definition set, not the current one.
   */
  private void checkEvent(String eventName, String propertyDesc, IAction action)
    {
    String actionName = action.getName();
    EventTypesMetadata eventsMetadata = (EventTypesMetadata)eventParserReply.getMetaData();
    HashMap newEventTypes = eventsMetadata.getEventTypes();
    // validate event
    if (!newEventTypes.containsKey(eventName))
      {
      addParserError(parserErrors, "Action", actionName, nodeLineNum, "The action has illegal "+propertyDesc+" property value. Event "+eventName+" does not exist in the new definition set."); // NLS - NO_NLS
      return;
      }
    }
    
  
  // Copy Action Rules
  public void parseCopiedAction(String copiedActionName, TemplateMgrMetaData templateMgrMetaData,
      EventParserReply eventParserReply)
    {
    ActionsRepository actionsRepository = (ActionsRepository)newMetaData.getActionsMD();
    this.eventParserReply = eventParserReply;
    this.templateMgrMetaData = templateMgrMetaData;
    // A copied action has no XML node, so its errors carry an empty line number.
    nodeLineNum = ""; // NLS - NO_NLS

    // Get the copied action
    IAction orgAction = null;
    try
      {
      // The source is the current (old) definition set. If the action is missing there, one error
      // is recorded and nothing is added.
      orgAction = (IAction)(currMetaData.getActionsMD()).getAction(copiedActionName);
      }
    catch (ActionDefinitionMissingException e)
      {
      addParserError(parserErrors, "Action", copiedActionName, nodeLineNum, "Unable to copy the Action " + // NLS - NO_NLS
          copiedActionName + " definition to the new definition set. " + // NLS - NO_NLS
          " The Action does not exist in the original definition set."); // NLS - NO_NLS
      return;
      }

    // Link to original plugIn.
    String actionPlugInName = orgAction.getPIName();

    // link to a plugin
    if (actionPlugInName != null && newMetaData.hasPlugIn(actionPlugInName))
      {
      PlugInMetadata plugIn = newMetaData.getPlugIn(actionPlugInName);
      actionsRepository.addActionPlugIn(plugIn);
      }
    else
      {
      // The copy still goes ahead, keeping the old PlugIn name.
      addParserError(parserErrors, "Action", copiedActionName, nodeLineNum, "Unable to copy the Action " +
          copiedActionName + // NLS - NO_NLS
          " definition to the new definition set. " + // NLS - NO_NLS
          " The Action's PlugIn no longer exists in the new definition set."); // NLS - NO_NLS
      }

    // Registered even when the PlugIn check above failed, the same as in parse.
    actionsRepository.addPlugInActions(actionPlugInName, copiedActionName);

    // Add the copied new rule (this is just a parsing of the orig. rule)
    IAction newAction = new Action(copiedActionName);
    newAction.setPIName(actionPlugInName);

    // Copy the properties to the new action.
    Iterator actionProperties = orgAction.getProperties();
    String propertyName, propertyValue;
    while (actionProperties.hasNext())
      {
      // The iterator yields property names. Values are read back one by one and cast to String.
      propertyName = (String)actionProperties.next();
      propertyValue = (String)orgAction.getDefaultValue(propertyName);
      newAction.setProperty(propertyName, propertyValue);
      }

    // add the new rule to the repository
    newMetaData.addAction(newAction);
    }
  }
