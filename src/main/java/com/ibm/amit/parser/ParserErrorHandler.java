/*
 * Collects XML parse errors from both the SAX ErrorHandler and the Xerces XNI XMLErrorHandler
 * callbacks into a list of ParserError objects, and discards warnings. For each error it asks the
 * parser for the element being built, climbs to the nearest definition element, and takes a label
 * and a name for the error from that element's tag, from its attributes or from the first quoted
 * text in the message. The list stays null until the first error is recorded, and callers read it
 * after parsing.
 */
package com.ibm.amit.parser;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.xerces.xni.parser.XMLErrorHandler;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;

public class ParserErrorHandler implements XMLErrorHandler, ErrorHandler{

  /**
   * addError creates this list on first use, so it is null, not empty, while no error has been
   * recorded.
   */
  ArrayList parseErrors = null;
  /**
   * The handler asks this parser for the current element; if the parser is null, errors are still
   * recorded, but with the XML label and no name.
   */
  DOMLineParser parser;
  
  public ParserErrorHandler(DOMLineParser parser) {
    this.parser = parser;
  }

 public void error (SAXParseException se) {
   addError(se.getLineNumber(),
            se.getColumnNumber(),
            se.getMessage());
 }
 
  public void fatalError (SAXParseException se) {
    addError(se.getLineNumber(),
             se.getColumnNumber(),
             se.getMessage());
  }
  
  /**
   * Warnings from either callback set are discarded and never reach the list.
   */
  public void warning (SAXParseException se) {
    //Do nothing.
  }


  public void error( String domain, String key,
                     org.apache.xerces.xni.parser.XMLParseException ex )
    {
        addError(ex.getLineNumber(),
                 ex.getColumnNumber(),
                 ex.getMessage());

    }

  public void fatalError( String domain, String key,
                          org.apache.xerces.xni.parser.XMLParseException ex )
    {
        addError(ex.getLineNumber(),
                 ex.getColumnNumber(),
                 ex.getMessage());
    }

  public void warning( String domain, String key,
                       org.apache.xerces.xni.parser.XMLParseException ex )
    {
        //Do nothing.
    }

  /**
   * Builds one ParserError from the location and the text and appends it, unless the enclosing
   * definition has updateDefinition set to remove. The label and the name start as XML and empty,
   * and change only when a definition element is found.
   */
  private void addError (int line, int column, String msg) {

    String definitionType = ParserConstants.XML;
    String definitionName = "";
    String updateDefinition = null;
    
    Element node = getDefinitionNode();
    if (node != null) {
      definitionType = node.getNodeName();
      updateDefinition = node.getAttribute(ParserConstants.UPDATE_DEFINITION);
      if (updateDefinition != null && updateDefinition.equals(ParserConstants.REMOVE)) {
        //DO NOT create error message about code that is actually removed anyway
        return;   
      }

      // Each container below is relabeled with its singular tag and named from the first quoted
      // span of the message; for the text a 'Foo' b, taking what follows the first quote gives
      // Foo' b, and cutting at the next quote gives Foo. With no quote or with only one, the name
      // comes out empty, because Math.max turns the -1 from indexOf into 0.
      if (definitionType.equals(ParserConstants.EVENT_TYPES)){
        //Take the name of the event type from the quoted part of the message.
        definitionType = ParserConstants.EVENT_TYPE;
        definitionName = msg.substring(msg.indexOf("'")+1);
        definitionName = definitionName.substring(0, Math.max(0, definitionName.indexOf("'")));
        
      }
      if (definitionType.equals(ParserConstants.SITUATIONS)){
        definitionType = ParserConstants.SITUATION_NODE_TAG;
        definitionName = msg.substring(msg.indexOf("'")+1);
        definitionName = definitionName.substring(0, Math.max(0, definitionName.indexOf("'")));
      }
      
      if (definitionType.equals(ParserConstants.KEYS)) {
       
        definitionName = msg.substring(msg.indexOf("'")+1);
        definitionName = definitionName.substring(0, Math.max(0, definitionName.indexOf("'")));

        definitionType = ParserConstants.KEY_NODE_TAG;
      }
        
      if (definitionType.equals(ParserConstants.LIFESPANS)) {
       
        definitionName = msg.substring(msg.indexOf("'")+1);
        definitionName = definitionName.substring(0, Math.max(0, definitionName.indexOf("'")));

        definitionType = ParserConstants.LIFESPAN_NODE_TAG;
      }
      
      if (definitionType.equals(ParserConstants.ACTIONS)) {
       
        definitionName = msg.substring(msg.indexOf("'")+1);
        definitionName = definitionName.substring(0, Math.max(0, definitionName.indexOf("'")));

        definitionType = ParserConstants.ACTION_NODE_TAG;
      }

      if (definitionType.equals(ParserConstants.DATABASES)) {
       
        definitionName = msg.substring(msg.indexOf("'")+1);
        definitionName = definitionName.substring(0, Math.max(0, definitionName.indexOf("'")));

        definitionType = ParserConstants.DATABASE_NODE_TAG;
      }

      if (definitionType.equals(ParserConstants.EVENT_ACTIONS)) {
       
        definitionName = msg.substring(msg.indexOf("'")+1);
        definitionName = definitionName.substring(0, Math.max(0, definitionName.indexOf("'")));

        definitionType = ParserConstants.EVENT_ACTIONS_NODE_TAG;
      }
      

      // A lifespan or situation whose grandparent is a templateRuleSet, or a templateRuleSet
      // itself, gets one of ParserMessage's template labels here.
      if (isTemplateRuleSetComponent(node)) {


        if (definitionType.equals(ParserConstants.LIFESPAN_NODE_TAG)) {

          definitionType = ParserMessage.TEMPLATE_LIFESPAN;
        } 
        else if (definitionType.equals(ParserConstants.SITUATION_NODE_TAG)) {//situation

          definitionType = ParserMessage.TEMPLATE_SITUATION;
        }
        else if (definitionType.equals(ParserConstants.TEMPLATE_RULE_SET)) {
          // getElementsByTagName searches all descendants, so a rule set that holds any lifespans
          // element is labeled a lifespan template even if it also holds situations; with neither,
          // the label stays templateRuleSet.
          NodeList lifespanTemplates = node.getElementsByTagName(ParserConstants.LIFESPANS);
          if (lifespanTemplates.getLength() != 0) {
            definitionType = ParserMessage.TEMPLATE_LIFESPAN;
          }
          else {
            NodeList situationTemplates = node.getElementsByTagName(ParserConstants.SITUATIONS);
            if (situationTemplates.getLength() != 0) {
              definitionType = ParserMessage.TEMPLATE_SITUATION;
            }
          }
        }

      }


      
      // Falls back to an attribute when the message gave no quoted name: eventAction elements are
      // named by their eventType attribute and all others by name. DOM getAttribute returns an
      // empty string for a missing attribute, so the name can stay empty.
      if (definitionName.equals("")) {
        if (definitionType.equals(ParserConstants.EVENT_ACTIONS_NODE_TAG))
          definitionName = node.getAttribute(ParserConstants.EVENT_TYPE);
        else
          definitionName = node.getAttribute(ParserConstants.NAME);
      }
    }

    ParserError parseError =
      new ParserError(definitionType,
                      definitionName,
                      String.valueOf(line),
                      String.valueOf(column),
                      msg.substring(msg.indexOf(":")+1).trim());

    if (parseErrors == null)
      parseErrors = new ArrayList();
    parseErrors.add(parseError);
  }

  /**
   * True for templateRuleSet and parameterType elements, and for a lifespan or situation element
   * whose grandparent, two levels up, is a templateRuleSet.
   */
  private boolean isTemplateRuleSetComponent (Element node) {
    //First, see if it is a template rule set.
    String nodeName = node.getNodeName();

    if (nodeName.equals(ParserConstants.TEMPLATE_RULE_SET) ||
        nodeName.equals(ParserConstants.PARAMETER_TYPE_NODE_TAG))

      return true;

    //Next, one of the components.
    if (nodeName.equals(ParserConstants.LIFESPAN_NODE_TAG) ||
        nodeName.equals(ParserConstants.SITUATION_NODE_TAG) ) {
      //check the super node
      Node parentNode = node.getParentNode();
      Node superParentNode = parentNode.getParentNode();
      if (superParentNode != null && superParentNode.getNodeName().equals(ParserConstants.TEMPLATE_RULE_SET))
        return true;
      else
        return false;
    }
    //Everything else is rejected.
    return false;
  }

  /**
   * Returns the nearest element, starting at the current one and moving up through the parents,
   * whose name isDefinitionNodeName accepts. It returns null if there is no parser, if the parser
   * cannot supply the current element, if an amt or amitconf element comes first, or if the climb
   * reaches a parent that is not an element, such as the document.
   */
  private Element getDefinitionNode() {
    //Find the nearest enclosing definition node.
    //First, get the current element.
    if (parser == null) {
      return null;
    }

    Element node = null;
    try {
      node = (Element)parser.getProperty("http://apache.org/xml/properties/dom/current-element-node");

    }
    catch (SAXNotRecognizedException e) {
      //If the node for current element is not recognized, search is not possible.
      return null;
    } catch (SAXNotSupportedException e) {
      //If the node for current element is not supported, search is not possible.
      return null;
    }

    while ( node != null ) {
      String nodeName = node.getNodeName();
      if (isDefinitionNodeName(nodeName)) {
        //this is the node.
        return node;
      }
      else {
        //Check for AMITCONF, AMT
        if (nodeName.equals(ParserConstants.AMT) ||
            nodeName.equals(ParserConstants.AMITCONF)) {
          //stop it here.
          return null;
        }
      }
      node = (node.getParentNode() instanceof Element) ? (Element) node.getParentNode() : null;
    }
    return null;
  }


  /**
   * Both containers and single definition elements are accepted, so the climb stops at the
   * innermost match: a lifespan inside lifespans is returned before its container.
   */
  private boolean isDefinitionNodeName (String nodeName) {
    if ( nodeName.equals(ParserConstants.ENTITY_TYPE) ||
         nodeName.equals(ParserConstants.EVENT_TYPES) ||
         nodeName.equals(ParserConstants.KEYS) ||
         nodeName.equals(ParserConstants.ACTIONS) ||
         nodeName.equals(ParserConstants.DATABASES) ||
         nodeName.equals(ParserConstants.EVENT_ACTIONS) ||
         nodeName.equals(ParserConstants.ASSOCIATIONS) ||
         nodeName.equals(ParserConstants.EFFECT) ||
         nodeName.equals(ParserConstants.DEPENDENCY_TYPE) ||
         nodeName.equals(ParserConstants.ASSOCIATION) ||
         nodeName.equals(ParserConstants.RULE_DEPENDENCY) ||
         //Single Nodes
         nodeName.equals(ParserConstants.EVENT_NODE_TAG) ||
         nodeName.equals(ParserConstants.KEY_NODE_TAG) ||
         //Multiple Nodes
         nodeName.equals(ParserConstants.LIFESPANS) ||
         nodeName.equals(ParserConstants.LIFESPAN_NODE_TAG) ||
         nodeName.equals(ParserConstants.SITUATIONS) ||
         nodeName.equals(ParserConstants.SITUATION_NODE_TAG) ||
         nodeName.equals(ParserConstants.DATABASE_NODE_TAG) ||
         nodeName.equals(ParserConstants.PLUG_IN_NODE_TAG) ||
         nodeName.equals(ParserConstants.ACTION_NODE_TAG) ||
         nodeName.equals(ParserConstants.EVENT_ACTIONS_NODE_TAG) ||
         
        //For template single and multiples, template rule set as well as basic components.
         nodeName.equals(ParserConstants.TEMPLATE_RULE_SET) ||
         nodeName.equals(ParserConstants.TEMPLATE_INSTANCE)
        )
      return true;
    else
      return false;
  }
  
  /**
   * Returns the live list, or null if no error was recorded; hasParseErrors gives the same answer
   * without a null check.
   */
  public Collection getParseErrors() {
    return parseErrors;
  }
  
  public boolean hasParseErrors() {
    if (parseErrors == null) return false;
    if (parseErrors.isEmpty()) return false;
    return true;
  }
  
}
