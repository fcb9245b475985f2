package com.ibm.amit.parser;

import com.ibm.amit.api.EepExpression;
import com.ibm.amit.errorHandler.IAmitLogger;
import com.ibm.amit.errorHandler.IErrorHandler;
import com.ibm.amit.exceptions.InvalidDataException;
import com.ibm.eep.Eep;
import com.ibm.eep.exceptions.UndefinedTypeException;

import java.util.HashMap;
import java.util.LinkedList;

import org.apache.xerces.dom.NodeImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Static helpers for attribute access, collecting errors and warnings, parsing conditions and
 * looking up DOM nodes.
 */
public class BaseParser{
  
  /**
   * @return null if there's no such attribute
   */
   public static String getAttribute(Node node,String desc){
    // The node must be an Element. DOM returns "" for a missing attribute, so an attribute that is
    // present but empty also yields null.
    String value = ((Element)node).getAttribute(desc);        
    if(value.equals(""))
      value = null;
    return value;
  }
  public static void addParserError(LinkedList errorsList,String definition,String definitionName ,String lineNum,String errMsg){
    ParserError parserError = new ParserError(definition,definitionName,lineNum,errMsg);
    errorsList.add(parserError);
  }
  public static void addParserWarning(LinkedList warningsList,String definition,String definitionName ,String lineNum,String errMsg){
    ParserWarning parserWarning = new ParserWarning(definition,definitionName,lineNum,errMsg);
    warningsList.add(parserWarning);
  }
  public static void addParserWarning(LinkedList warningsList,String definition, String definitionName, String definitionSegmentName, String lineNum,String errMsg){
    ParserWarning parserWarning = new ParserWarning(definition,definitionName,lineNum,errMsg);
    parserWarning.setDefinitionSegmentName(definitionSegmentName);
    warningsList.add(parserWarning);
  }
  
  
  
  
  /**
   * set threshold environment for parsing expressions
   * @param elementName the name of the element
   * @param element the element to be added to the environment
   * @param aliasName the alias of the element, used for filters, null if there's no alias
   * @param elements map of all elements
   * @param elementsIndexes
   */
  public static void createElementsForThresholdExprParsing(String elementName, Object element, String aliasName, HashMap elements, HashMap elementsIndexes) {
  	// The index is the map size before this call. The null key and the alias also take slots, so
  	// indexes are not consecutive. For example, a first call with an alias gives index 0 and
  	// leaves 3 entries, so the next new name gets index 3.
  	int ix = elements.size();
  	if (!elements.containsKey(elementName)) {
  		elements.put(elementName, element);
		elementsIndexes.put(elementName, new Integer(ix));
  	}
  	// we allow access to attributes without using the root name
  	elements.put(null, element);
  	if (aliasName != null) 
  		elements.put(aliasName, element);
  }
  
    
  /**
   * logs raw data 
   * @param logger logger to be used
   * @param level logger level
   * @param caller calling object
   * @param method calling method
   * @param message message to write
   */
  public static void log(IAmitLogger logger,int level, Object caller, String method, String message) {
  	if(logger !=null) {
	    logger.log(level,caller,method, message);
  	}
  }
  
  /**
   * logs exceptions
   * @param logger logger to be used
   * @param level logger level
   * @param caller calling object
   * @param method calling method
   * @param message message to write
   * @param throwable exception to log
   */
  public static void log(IAmitLogger logger, IErrorHandler errorHandler,int level, Object caller, String method, String message, Throwable throwable) {
	  	// When an error handler is given, the exception goes to it instead of the logger. Nothing
	  	// is reported at all when the logger is null.
	  	if(logger !=null && errorHandler != null) {
	  		errorHandler.handleException(throwable, level, caller, method, message, "OfflineException");
	  	} else if(logger !=null) {
	        logger.log(level,caller,method, message, throwable);
	  	}
  }
  
  
  
  
	  
  
  /**
   * parse the given <code>expressionStr</code>.
   * 
   * @return null if the expressionStr is null
   * @throws InvalidDataException
   */
  protected EepExpression getEepExpressionOrNull(String expressionStr,HashMap elements,HashMap elementsIndexes,Eep eep)
      throws InvalidDataException {
      EepExpression eepExpression = null;
      if(expressionStr == null)
          return null;
      
      // Both Exceptions and Errors from expression construction are wrapped, so callers only ever
      // see InvalidDataException.
      try {
          eepExpression = new EepExpression(expressionStr,elements,elementsIndexes,eep);
      } catch(Exception parseEx) {
          throw new InvalidDataException(parseEx.getMessage());
      } catch(Error parseEx) {
          throw new InvalidDataException(parseEx.getMessage());
      }
      return eepExpression;
  }
  
  /**
   * parse the given attribute string and returns an <code>EepExpression</code>
   * instance.
   * if the given attribute string is <code>null</code> an instance of 
   * <code>EepExpression.TRUE</code> will be returned.
   * 
   * @return EepExpression
   */ 
  protected EepExpression getEepExpressionOrTrue(String expressionStr,HashMap elements,HashMap elementsIndexes,Eep eep) throws InvalidDataException
  {
      EepExpression eepExpression = getEepExpressionOrNull(expressionStr,elements,elementsIndexes,eep);
      // A missing condition defaults to TRUE; the boolean type check below still runs on it.
      if(eepExpression == null)
          eepExpression = EepExpression.TRUE;
      
      try {
      	  String expressionType = eepExpression.getExpression().getType();
          if (!expressionType.equals("boolean")) 
          	throw new InvalidDataException("Condition should be boolean.");
            
      }
      catch (UndefinedTypeException e) {
        // An undefined type is rejected with the same message as a non-boolean one.
        throw new InvalidDataException("Condition should be boolean.");
      }
      
      return eepExpression;
  }
  
  /**
   * @param node1
   * @param node2
   * @return true if the 2 nodes are equal
   */
  public static boolean areNodesEqual(Node node1,Node node2){
		// Casts to the Xerces NodeImpl, so node1 must come from a Xerces DOM.
		if(((NodeImpl)node1).isEqualNode(node2))
			return true;
		return false;
  }
  
  
  /**
   * @param doc
   * @param mainTag
   * @param subTag
   * @param keyTag
   * @return map of relevant nodes with the next structuer:map<(String)keyTagValue,SubNode>
   */
  public static HashMap getRelevantNodesMap(Document doc, String mainTag, String subTag, String keyTag){
		NodeList elements = doc.getElementsByTagName(mainTag);    	
        int numOfElements = elements.getLength();
		HashMap resultNodesMap = new HashMap();
		for(int i=0; i<numOfElements; i++)	{
			Node element = elements.item(i);
			Node parentNode = ((Element)element).getParentNode();
			// Skips mainTag elements directly under templateRuleSet, and those whose grandparent
			// is named "version" (case-insensitive).
			if ((parentNode.getNodeName()).equals("templateRuleSet"))
				continue;
			parentNode = ((Element)element).getParentNode();
			Node superParentNode = ((Element)parentNode).getParentNode();		
			if ((superParentNode.getNodeName()).equalsIgnoreCase("version"))
				continue;
			NodeList subNodes = element.getChildNodes();    	
	        int numOfNodes = subNodes.getLength();
			for (int j = 0; j<numOfNodes; j++){
				Node node = subNodes.item(j);
				if(node.getNodeName().equals(subTag)){
					String key = getAttribute(node, keyTag);
					// A later node with the same key replaces an earlier one; a node without the
					// key attribute is stored under null.
					resultNodesMap.put(key, node);
				}
			}
		}
		return resultNodesMap;
  }
  
  /**
   * @param doc
   * @param mainTag
   * @param subTag
   * @param keyTag1
   * @param keyTag2
   * @return map of relevant nodes with the next structuer:map<(String)keyTag1Value,map<(String)keyTag2Value,SubNode>>
   */
  public static HashMap getRelevantNodesDoubleMap(Document doc, String mainTag, String subTag, 
		  										  String keyTag1, String keyTag2){
		// Uses the same filters as getRelevantNodesMap. Nodes are grouped by key1, then by key2;
		// for a duplicate key pair, the last node wins.
		NodeList elements = doc.getElementsByTagName(mainTag);    	
        int numOfElements = elements.getLength();
		HashMap resultNodesMap = new HashMap();
		for(int i=0; i<numOfElements; i++)	{
			Node element = elements.item(i);
			Node parentNode = ((Element)element).getParentNode();
			if ((parentNode.getNodeName()).equals("templateRuleSet"))
				continue;
			parentNode = ((Element)element).getParentNode();
			Node superParentNode = ((Element)parentNode).getParentNode();		
			if ((superParentNode.getNodeName()).equalsIgnoreCase("version"))
				continue;
			NodeList subNodes = element.getChildNodes();    	
	        int numOfNodes = subNodes.getLength();
			for (int j = 0; j<numOfNodes; j++){
				Node node = subNodes.item(j);
				if(node.getNodeName().equals(subTag)){
					String key1 = getAttribute(node, keyTag1);
					String key2 = getAttribute(node, keyTag2);
					if (!resultNodesMap.containsKey(key1)) {
						resultNodesMap.put(key1, new HashMap());
					}
					((HashMap)resultNodesMap.get(key1)).put(key2, node);
				}
			}
		}
		return resultNodesMap;
  }
}
