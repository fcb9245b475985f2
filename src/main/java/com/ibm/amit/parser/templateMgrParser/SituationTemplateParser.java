/*
 * Validates situation-template definitions and turns each one into a SituationTemplate registered
 * in the template rule set. The template comes either from an XML element (parse) or from a
 * template that was parsed earlier (parseCopiedSituationTemplate). Both paths reset the
 * per-template fields and check the top-level attributes. They then fill the template from its
 * operator, operands and keyBy keys, check the lifespan and the persistent/detection-mode rule,
 * map situation attributes, and add the result to the rule set. Faults are recorded through
 * addParserError and parsing continues, so one call can report many errors. Any value the rule set
 * reports as parameterized skips the metadata lookups and the recording of event, key and lifespan
 * dependencies in the new metadata's registry.
 */
package com.ibm.amit.parser.templateMgrParser;

import com.ibm.amit.exceptions.ElementExistException;
import com.ibm.amit.exceptions.InvalidDataException;
import com.ibm.amit.exceptions.NoSuchElementException;
import com.ibm.amit.metadata.situationManager.Event;
import com.ibm.amit.metadata.situationManager.MetaDataUtil;
import com.ibm.amit.metadata.situationManager.SitMgrMetaData;
import com.ibm.amit.metadata.templateManager.SituationOperandTemplate;
import com.ibm.amit.metadata.templateManager.SituationTemplate;
import com.ibm.amit.metadata.templateManager.TemplateMgrDependencies;
import com.ibm.amit.metadata.templateManager.TemplateMgrMetaData;
import com.ibm.amit.metadata.templateManager.TemplateRuleSet;
import com.ibm.amit.parser.BaseParser;
import com.ibm.amit.parser.ParserConstants;
import com.ibm.amit.utils.AmitUtils;
import com.ibm.eep.Eep;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import org.apache.xerces.dom.NodeImpl;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Relies on inherited state and helpers that are not declared here: templateRuleSet,
 * sitMgrMetaData, newMetaData, addParserError, spellAttribute and the isStrOrParam checks. One
 * instance can serve many templates, because parse and parseCopiedSituationTemplate overwrite the
 * per-template fields below when they start.
 */
public class SituationTemplateParser extends TemplateBaseParser implements ParserConstants {
  /**
   * Name of the template being built; every error message carries it, so it is assigned before any
   * check that can report.
   */
  private String sitTemplateName;
  /**
   * Source line of the template element, read from the DOM user data; it is empty for copied
   * templates and is also used for spelling errors and for faults not tied to a sub-node.
   */
  private String sitTemplateNodeLineNum;
  /**
   * Template under construction; the operator, operand and key parsers all write into it, and it
   * is added to the rule set only at the end of parse or copy.
   */
  private SituationTemplate sitTemplate;
  /**
   * Event whose name equals the template's; stays null when that name is parameterized, equals the
   * rule set name or is not found, and a null value turns off the situation-attribute checks.
   */
  private Event event;
  /**
   * Category label passed as the first argument of every error; assigned at the start of both
   * entry points.
   */
  private String definitionType;
  /**
   * Registry of the events, keys and lifespans each template depends on; fixed at construction.
   */
  private TemplateMgrDependencies newDependencies;
  /**
   * Names consulted by both lifespan checks; stays null until setRemovedInstancesNames is called.
   */
  private Set removedInstancesNames;

  public SituationTemplateParser(Eep eep, SitMgrMetaData sitMgrMetaDataObj, TemplateMgrMetaData oldMetaDataObj,
      TemplateMgrMetaData newMetaDataObj, LinkedList parserErrors, LinkedList parserWarnings, TemplateRuleSet templateRuleSet) {
    // The error and warning lists go to the base class, which appends to them through
    // addParserError; nothing here clears them.
    super(eep, sitMgrMetaDataObj, oldMetaDataObj, newMetaDataObj, parserErrors, parserWarnings);
    // Templates built here are registered in this rule set, and its isParameterized decides which
    // values skip validation.
    setTemplateRuleSet(templateRuleSet);
    // Dependencies are taken from the new metadata object, not the old one, so they describe the
    // definition set being built.
    this.newDependencies = newMetaDataObj.getTemplatesDependencies();
  } 

  /**
   * Builds one template from a template element. The order of steps matters because later checks
   * read values that earlier steps set: the operator sets the detection mode that the persistent
   * check reads, and the event lookup sets the field that attribute mapping reads.
   */
  public void parse(Node sitTemplateNode) {
    definitionType = "TemplateSituation";
    // The cast requires a Xerces DOM node carrying a "Line" user-data entry; a node from another
    // DOM implementation fails with ClassCastException.
    sitTemplateNodeLineNum = (String)((NodeImpl)sitTemplateNode).getUserData("Line");
    // A plain read first, so that sitTemplateName already holds the name when the spell-checked
    // read below reports a format error in it.
    sitTemplateName = BaseParser.getAttribute(sitTemplateNode, "name");
    sitTemplate = new SituationTemplate(sitTemplateName);
    // The same value again, now passed through the spelling check; the template object was already
    // created from the plain value.
    sitTemplateName = getAndSpellAttribute(sitTemplateNode, "name");
    
    // Reset so that an event from a previously parsed template cannot feed this template's
    // attribute checks.
    event = null;
    try {
      // The lookup is skipped for a parameterized name and for a template named like the rule set
      // itself; in both cases event stays null.
      if(!templateRuleSet.isParameterized(sitTemplateName)){
        if((!sitTemplateName.equals(templateRuleSet.getName())))
          event = (Event)sitMgrMetaData.getEvent(sitTemplateName);
      }
      // Records that the template depends on the event of the same name; it sits in the same try
      // block, so a failed lookup above skips this step.
      if(!templateRuleSet.isParameterized(sitTemplateName)){
        newDependencies.addEventInfluenceOnSituationTemplate(sitTemplateName,sitTemplateName);
      }
    }catch (NoSuchElementException noSuchElemEx){
      // A missing event is reported, but parsing continues with event still null.
      addParserError(definitionType, sitTemplateName, sitTemplateNodeLineNum, "Event " + sitTemplateName + " definition does not exist in the new Definition set.");
    }
    
    // Each top-level attribute is stored on the template before it is validated, so an invalid
    // value is kept and only reported.
    String internal = getAndSpellAttribute(sitTemplateNode, "internal");
    sitTemplate.setInternal(internal);
    if(!isStrOrParamBoolean(internal)){
      addParserError(definitionType, sitTemplateName, sitTemplateNodeLineNum, "The situation template internal attribute " + internal + " should be of boolean type.");
    }
    
    String persistent = getAndSpellAttribute(sitTemplateNode, "persistent");
    sitTemplate.setPersistent(persistent); 
    if(!isStrOrParamBoolean(persistent)){
      addParserError(definitionType, sitTemplateName, sitTemplateNodeLineNum, "The situation has  persistant attribute " + persistent + " format error. It should be boolean");
    }
    
    String certaintyThreshold = getAndSpellAttribute(sitTemplateNode, "certaintyThreshold");
    sitTemplate.setCertaintyThreshold(certaintyThreshold);
    // The numeric check accepts either a numeric string or a parameter, so a placeholder that gets
    // a value later passes here.
    if(!isStrOrParamNumeric(certaintyThreshold)){
      addParserError(definitionType, sitTemplateName, sitTemplateNodeLineNum, "The situation has certaintyThreshold attribute " + certaintyThreshold + " format error. Certainty threshold should be numeric.");
    }
       
    // Unlike the other top-level attributes, initialActivation is read without the spelling check.
    String initialActivation = BaseParser.getAttribute(sitTemplateNode, "initialActivation");
    sitTemplate.setInitialActivation(initialActivation);
    if(!isStrOrParamBoolean(initialActivation)){
      addParserError(definitionType, sitTemplateName, sitTemplateNodeLineNum, "The situation template initialActivaton attribute " + initialActivation + " should be of boolean type.");
    }
    
    
        
    /**
     * Checking list of sub nodes
     */
    NodeList situationSubNodes = sitTemplateNode.getChildNodes();
    // Children that are not operators, such as text nodes, situationAttribute and keyBy, are
    // passed over in this first pass.
    int numOfNodes = situationSubNodes.getLength();
    int numOfOperators = 0;
    
    for (int i = 0; i < numOfNodes; i++) {
      Node situationSubNode = situationSubNodes.item(i);
      String nodeName = situationSubNode.getNodeName();
      // isOperatorNode accepts the same names that parseOperator branches on, so every counted
      // node reaches its operator parser unless getOperatorID rejects the name.
      if (isOperatorNode(nodeName)) {
        numOfOperators++;
        parseOperator(situationSubNode);
      }
    }
    
    // Both zero operators and two or more give this error; with two, both have already been parsed
    // into the same template.
    if(numOfOperators != 1){
      addParserError(definitionType, sitTemplateName, sitTemplateNodeLineNum, "The situation definition should have one and only one operator.");
    } 
    // Runs after the operator pass and reads only the lifespan attribute of the template element.
    checkLifespanData(sitTemplateNode);  
    
    // Reads the detection mode set by the operator parser. Persistent "true" with an ALL operator
    // whose detectionMode is "immediate" fails here, while NOT and UNLESS always set "deferred"
    // and pass.
    if((sitTemplate.getPersistent().equals("true")) && !(sitTemplate.getDetectionMode().equals("deferred"))) {
      addParserError(definitionType, sitTemplateName, sitTemplateNodeLineNum, "Persistant situation may have deferred detection mode only.");
    }
    
    // Situation attributes come in a second pass, after the event field was settled at the top of
    // this method.
    for (int i = 0; i < numOfNodes; i++) {
      Node situationSubNode = situationSubNodes.item(i);
      String nodeName = situationSubNode.getNodeName();
      if (nodeName.equals("situationAttribute")) {
        parseSituationAttribute(situationSubNode);
      }
    }
    
    // Registration is the last step, so a template with errors is still added unless the rule set
    // already holds one with this name.
    try {
      templateRuleSet.addSituationTemplate(sitTemplate);
    } catch (ElementExistException e) {
      addParserError(definitionType, sitTemplateName, sitTemplateNodeLineNum, "The situation already exists in the new definition set.");
    }
  }
  
  /**
   * Stores the lifespan name on the template, checks that a non-parameterized lifespan exists, and
   * records the dependency; the copy path has an overload that does the same from a stored
   * template.
   */
  private void checkLifespanData(Node sitTemplateNode) {
    String lifespanName = getAndSpellAttribute(sitTemplateNode, "lifespan");
    sitTemplate.setLifespanName(lifespanName);
    
    if(!templateRuleSet.isParameterized(lifespanName)){
  
      // By Java precedence the test reads (no such lifespan and no such lifespan instance) or
      // (listed as removed and not modified). A name unknown to both metadata sets fails at once,
      // without reading removedInstancesNames. A known name fails only when it is in the removed
      // set and isModified returns false, and that set is read only in this second case.
      if (!sitMgrMetaData.hasLifesapan(lifespanName) && !newMetaData.isLifespanInstance(lifespanName) ||
        (removedInstancesNames.contains(lifespanName) && !sitMgrMetaData.isModified("lifespan", lifespanName)))
        addParserError(definitionType, sitTemplateName, sitTemplateNodeLineNum, "Lifespan " + lifespanName + " definition does not exist in the new Definition set.");
    }
    
    // The dependency is recorded even when the existence check above failed, as long as the name
    // is not parameterized.
    if(!templateRuleSet.isParameterized(lifespanName)){
      // Mark dependency
      newDependencies.addLifespanInfluenceOnSituationTemplate(lifespanName,sitTemplateName);
    }
  }
  
  /**
   * This Method parse the situation Attribute node.
   * it adds the attribute mapping to the situation template and checks
   * that the situation event has the attribute.
   * 
   * @param 
   *   situationAttributeNode - the subnode to parse.
   */
  private void parseSituationAttribute(Node situationAttributeNode) {
    // Both values are read without the spelling check, unlike the attributes of the operator and
    // operand elements.
    String attributeName = BaseParser.getAttribute(situationAttributeNode, "attributeName");
    String attributeExpressionStr = BaseParser.getAttribute(situationAttributeNode, "expression");
    // Errors here carry the attribute element's own line rather than the template's line.
    String situationAttributeNodeLineNum = (String)((NodeImpl)situationAttributeNode).getUserData("Line");
    // A mapping is stored only when an expression is given; an attribute element without one is
    // still checked against the event below.
    if (attributeExpressionStr != null) {
      sitTemplate.addAttributeMapping(attributeName, attributeExpressionStr);       
    }
    // With event null (parameterized name, rule-set name or failed lookup), attribute names go
    // unchecked.
    if(event != null) {
      if (!event.hasAttribute(attributeName)){
        addParserError(definitionType, sitTemplateName, situationAttributeNodeLineNum, "The situation event " + sitTemplateName + " doesn't have attribute " + attributeName + " .");
        return;
      }
    }
  }

  /**
   * This function parse the situation node. It first
   * check the selcted operator and then parse the specific
   * operator
   * 
   * @param
   *   operatorNode - the operator node to parse 
   */
  private void parseOperator(Node operatorNode) {
    // Validates the element name through MetaDataUtil before dispatching; an unknown name is
    // reported against the operator element's line, and nothing else is parsed for it.
    String nodeName = operatorNode.getNodeName();
    String operatorNodeLineNum = (String)((NodeImpl)operatorNode).getUserData("Line");
    
    // check if operator name is valid
    try{
      // The operator id is stored before the operator's own attributes and operands are parsed.
      int operatorId = MetaDataUtil.getOperatorID(nodeName);
      sitTemplate.setOperatorId(operatorId);
    }catch (InvalidDataException e){
      addParserError(definitionType, sitTemplateName, operatorNodeLineNum, "The situation has operator format error: unknown operator type ." + nodeName + " .");
      return;
    }
    
    // Each branch handles one element name, and each operator parser looks for its own operand
    // child name, such as operandAll or operandSequence.
    if(nodeName.equals("all")){          //ALL operator
      parseAll(operatorNode);
    } else if(nodeName.equals("sequence")){    //SEQUENCE operator
      parseSequence(operatorNode);
    } else if(nodeName.equals("atleast")){     //ATLEAST operator
      parseAtleast(operatorNode);
    } else if(nodeName.equals("atmost")){      //ATMOST operator
      parseAtmost(operatorNode);
    } else if(nodeName.equals("nth")){         //NTH operator
      parseNth(operatorNode);
    } else if(nodeName.equals("not")){         //NOT operator
      parseNot(operatorNode);
    } else if(nodeName.equals("unless")){      //UNLESS operator
      parseUnless(operatorNode);
    } else if(nodeName.equals("every")){       //EVERY operator
      parseEvery(operatorNode);
    } else if(nodeName.equals("at")){          //AT operator
      parseAt(operatorNode);
    } else if(nodeName.equals("after")){       //AFTER operator
      parseAfter(operatorNode);
    } else if(nodeName.equals("report")){      //REPORT operator
      parseReport(operatorNode);
    } else if(nodeName.equals("percentage")){  //PERCENTAGE operator
      parsePercentage(operatorNode);
    } else if(nodeName.equals("crosses")){      //CROSSES operator
      parseCrosses(operatorNode);
    } else {
      // Unsupported operator node
      addParserError(definitionType, sitTemplateName, operatorNodeLineNum, "The situation has operator format error: unknown operator type." + nodeName + " .");
    }
  }
  /**
   * This Method parse the All operator node. The subnodes - operands, 
   * keyBy.
   * 
   * @param
   *   allNode - the All node to parse 
   */
  private void parseAll(Node allNode) {
    // Common pattern of the operator parsers: each attribute is stored raw on the template, then a
    // non-parameterized value is validated by a MetaDataUtil lookup whose result is discarded,
    // because only its InvalidDataException matters.
    String detectionMode = getAndSpellAttribute(allNode, "detectionMode");
    String repeatMode = getAndSpellAttribute(allNode, "repeatMode");
    // Errors from this operator carry the operator element's line, while spelling errors from the
    // reads above carry the template's line.
    String operatorNodeLineNum = (String)((NodeImpl)allNode).getUserData("Line");
    
    // The where condition is kept as text and is not checked here.
    String whereConditionStr = getAndSpellAttribute(allNode, "where");
    if (whereConditionStr != null)
      sitTemplate.setWhereConditionStr(whereConditionStr);
    
    // An absent detectionMode is not set, so the template's detection mode stays as constructed.
    if (detectionMode != null){
    	sitTemplate.setDetectionMode(detectionMode);
    	 try{
    	   if (!templateRuleSet.isParameterized(detectionMode)){
           // Only the exception matters: an unknown mode name throws and produces the ALL-specific
           // error below.
           MetaDataUtil.getDetectionModeID(detectionMode);
    	   }
         }catch(InvalidDataException e){
           addParserError(definitionType, sitTemplateName, operatorNodeLineNum, "The situation operator ALL has illegal detection mode " + detectionMode + " .");
         }
    }
    
    // Same null and parameter rules as the detection mode.
    if (repeatMode != null){
    	sitTemplate.setRepeatMode(repeatMode);
    	 try{
    	   if (!templateRuleSet.isParameterized(repeatMode)){
           MetaDataUtil.getRepeatID(repeatMode);
    	   }
         }catch(InvalidDataException e){
           addParserError(definitionType, sitTemplateName, operatorNodeLineNum, "The situation operator ALL has illegal repeat mode " + repeatMode + " .");
         }
    }
    
        
    /**
     * Checking list of sub nodes
     */
    NodeList allSubNodes = allNode.getChildNodes();
    int numOfNodes = allSubNodes.getLength();
    
    // Operands are collected in a first pass over the children, in the order their elements
    // appear.
    for (int i = 0; i < numOfNodes; i++) {
      Node allSubNode = allSubNodes.item(i);
      String allSubNodeName = allSubNode.getNodeName();
      if (allSubNodeName.equals("operandAll")) {
        parseOperand(allSubNode);
      } 
    }
    // keyBy children come in a second pass, so checkLocalKey sees every operand even when a keyBy
    // element precedes an operand in the source.
    for (int i = 0; i < numOfNodes; i++) {
      Node allSubNode = allSubNodes.item(i);
      String allSubNodeName = allSubNode.getNodeName();
      if (allSubNodeName.equals("keyBy")) {
        parseKeyBy(allSubNode);
      } 
    }
  }
  
  /**
   * This Method parse the sequence operator node. The subnodes - operands, 
   * keyBy.
   * 
   * @param
   *   sequenceNode - the Sequence node to parse 
   */
  private void parseSequence(Node sequenceNode) {
    // Same steps as parseAll; only the operand child name and the error wording differ, so a
    // change to one operator parser usually needs the same change in the others.
    String detectionMode = getAndSpellAttribute(sequenceNode, "detectionMode");
    String repeatMode = getAndSpellAttribute(sequenceNode, "repeatMode");
    String operatorNodeLineNum = (String)((NodeImpl)sequenceNode).getUserData("Line");
    
    String whereConditionStr = getAndSpellAttribute(sequenceNode, "where");
    if (whereConditionStr != null)
      sitTemplate.setWhereConditionStr(whereConditionStr);
    
    if (detectionMode != null){
    	sitTemplate.setDetectionMode(detectionMode);
    	 try{
           if (!templateRuleSet.isParameterized(detectionMode)){
            MetaDataUtil.getDetectionModeID(detectionMode);
           }
         }catch(InvalidDataException e){
           addParserError(definitionType, sitTemplateName, operatorNodeLineNum, "The situation operator SEQUENCE has illegal detection mode " + detectionMode + " .");
         }
    }
    
    if (repeatMode != null){
    	sitTemplate.setRepeatMode(repeatMode);
    	 try{
           if (!templateRuleSet.isParameterized(repeatMode)){
            MetaDataUtil.getRepeatID(repeatMode);
           }
         }catch(InvalidDataException e){
           addParserError(definitionType, sitTemplateName, operatorNodeLineNum, "The situation operator SEQUENCE has illegal repeat mode " + repeatMode + " .");
         }
    }
        
    /**
     * Checking list of sub nodes
     */
    NodeList sequenceSubNodes = sequenceNode.getChildNodes();
    int numOfNodes = sequenceSubNodes.getLength();
    
    // Operands are added in the order their elements appear in the source.
    for (int i = 0; i < numOfNodes; i++) {
      Node sequenceSubNode = sequenceSubNodes.item(i);
      String sequenceSubNodeName = sequenceSubNode.getNodeName();
      if (sequenceSubNodeName.equals("operandSequence")) {
        parseOperand(sequenceSubNode);
      } 
    }
    // Second pass for keys, after every operand of the sequence exists on the template.
    for (int i = 0; i < numOfNodes; i++) {
      Node sequenceSubNode = sequenceSubNodes.item(i);
      String sequenceSubNodeName = sequenceSubNode.getNodeName();
      if (sequenceSubNodeName.equals("keyBy")) {
        parseKeyBy(sequenceSubNode);
      } 
    }
  }
  
  /**
   * This Method parse the atleast operator node. The subnodes - operands, 
   * keyBy.
   * 
   * @param
   *   atleastNode - the Atleast node to parse 
   */
  private void parseAtleast(Node atleastNode) {
    // Adds a quantity attribute to the ALL pattern.
    String detectionMode = getAndSpellAttribute(atleastNode, "detectionMode");
    String repeatMode = getAndSpellAttribute(atleastNode, "repeatMode");
    String quantity = getAndSpellAttribute(atleastNode, "quantity");
    String operatorNodeLineNum = (String)((NodeImpl)atleastNode).getUserData("Line");
    
    String whereConditionStr = getAndSpellAttribute(atleastNode, "where");
    if (whereConditionStr != null)
      sitTemplate.setWhereConditionStr(whereConditionStr);
    
    if (detectionMode != null){
    	sitTemplate.setDetectionMode(detectionMode);
    	 try{
    	   if (!templateRuleSet.isParameterized(detectionMode)){
           MetaDataUtil.getDetectionModeID(detectionMode);
    	   }
         }catch(InvalidDataException e){
           addParserError(definitionType, sitTemplateName, operatorNodeLineNum, "The situation operator ATLEAST has illegal detection mode " + detectionMode + " .");
         }
    }
    
    if (repeatMode != null){
    	sitTemplate.setRepeatMode(repeatMode);
    	 try{
           if (!templateRuleSet.isParameterized(repeatMode)){
            MetaDataUtil.getRepeatID(repeatMode);
           }
         }catch(InvalidDataException e){
           addParserError(definitionType, sitTemplateName, operatorNodeLineNum, "The situation operator ATLEAST has illegal repeat mode " + repeatMode + " .");
         }
    }
    
    // Quantity is stored raw; a value that is neither numeric nor a parameter is reported but kept
    // on the template.
    if (quantity != null) {
      sitTemplate.setQuantity(quantity);
      if(!isStrOrParamNumeric(quantity)){
        addParserError(definitionType, sitTemplateName, operatorNodeLineNum, "The situation operator ATLEAST has illegal quantity " + quantity + " . Quantity should be numeric.");
      }
    }
        
    /**
     * Checking list of sub nodes
     */
    NodeList atleastSubNodes = atleastNode.getChildNodes();
    int numOfNodes = atleastSubNodes.getLength();
    
    for (int i = 0; i < numOfNodes; i++) {
      Node atleastSubNode = atleastSubNodes.item(i);
      String atleastSubNodeName = atleastSubNode.getNodeName();
      if (atleastSubNodeName.equals("operandAtleast")) {
        parseOperand(atleastSubNode);
      } 
    }
    // Keys come after all operands so that the local-key check covers each of them.
    for (int i = 0; i < numOfNodes; i++) {
      Node atleastSubNode = atleastSubNodes.item(i);
      String atleastSubNodeName = atleastSubNode.getNodeName();
      if (atleastSubNodeName.equals("keyBy")) {
        parseKeyBy(atleastSubNode);
      } 
    }
  }
  
  /**
   * This Method parse the atmost operator node. The subnodes - operands, 
   * keyBy.
   * 
   * @param
   *   atmostNode - the atmost node to parse 
   */
  private void parseAtmost(Node atmostNode) {
    // No repeatMode is read for ATMOST, so the template's repeat mode is not set on this path.
    String detectionMode = getAndSpellAttribute(atmostNode, "detectionMode");
    String quantity = getAndSpellAttribute(atmostNode, "quantity");
    String operatorNodeLineNum = (String)((NodeImpl)atmostNode).getUserData("Line");

    String whereConditionStr = getAndSpellAttribute(atmostNode, "where");
    if (whereConditionStr != null)
      sitTemplate.setWhereConditionStr(whereConditionStr);
    
    if (detectionMode != null){
    	sitTemplate.setDetectionMode(detectionMode);
    	 try{
           if (!templateRuleSet.isParameterized(detectionMode)){
            MetaDataUtil.getDetectionModeID(detectionMode);
           }
         }catch(InvalidDataException e){
           addParserError(definitionType, sitTemplateName, operatorNodeLineNum, "The situation operator ATMOST has illegal detection mode " + detectionMode + " .");
         }
    }
    
    // Same storage and numeric rule for quantity as in ATLEAST.
    if (quantity != null) {
      sitTemplate.setQuantity(quantity);
      if(!isStrOrParamNumeric(quantity)){
        addParserError(definitionType, sitTemplateName, operatorNodeLineNum, "The situation operator ATMOST has illegal quantity " + quantity + " . Quantity should be numeric.");
      }
    }
        
    /**
     * Checking list of sub nodes
     */
    NodeList atmostSubNodes = atmostNode.getChildNodes();
    int numOfNodes = atmostSubNodes.getLength();
    
    for (int i = 0; i < numOfNodes; i++) {
      Node atmostSubNode = atmostSubNodes.item(i);
      String atmostSubNodeName = atmostSubNode.getNodeName();
      if (atmostSubNodeName.equals("operandAtmost")) {
        parseOperand(atmostSubNode);
      } 
    }
    // Keys come after all operands, as in the other operator parsers.
    for (int i = 0; i < numOfNodes; i++) {
      Node atmostSubNode = atmostSubNodes.item(i);
      String atmostSubNodeName = atmostSubNode.getNodeName();
      if (atmostSubNodeName.equals("keyBy")) {
        parseKeyBy(atmostSubNode);
      } 
    }
  }
  
  /**
   * This Method parse the NTH operator node. The subnodes - operands, 
   * keyBy.
   * 
   * @param
   *   nthNode - the NTH node to parse 
   */
  private void parseNth(Node nthNode) {
    // Same attributes as ATLEAST: detection mode, repeat mode, quantity and where.
    String detectionMode = getAndSpellAttribute(nthNode, "detectionMode");
    String repeatMode = getAndSpellAttribute(nthNode, "repeatMode");
    String quantity = getAndSpellAttribute(nthNode, "quantity");
    String operatorNodeLineNum = (String)((NodeImpl)nthNode).getUserData("Line");
    
    String whereConditionStr = getAndSpellAttribute(nthNode, "where");
    if (whereConditionStr != null)
      sitTemplate.setWhereConditionStr(whereConditionStr);
    
    if (detectionMode != null){
    	sitTemplate.setDetectionMode(detectionMode);
    	 try{
           if (!templateRuleSet.isParameterized(detectionMode)){
            MetaDataUtil.getDetectionModeID(detectionMode);
           }
         }catch(InvalidDataException e){
           addParserError(definitionType, sitTemplateName, operatorNodeLineNum, "The situation operator Nth has illegal detection mode " + detectionMode + " .");
         }
    }
    
    if (repeatMode != null){
    	sitTemplate.setRepeatMode(repeatMode);
    	 try{
           if (!templateRuleSet.isParameterized(repeatMode)){
            MetaDataUtil.getRepeatID(repeatMode);
           }
         }catch(InvalidDataException e){
           addParserError(definitionType, sitTemplateName, operatorNodeLineNum, "The situation operator Nth has illegal repeat mode " + repeatMode + " .");
         }
    }
    
    // Quantity is stored even when it fails the numeric check.
    if (quantity != null) {
      sitTemplate.setQuantity(quantity);
      if(!isStrOrParamNumeric(quantity)){
        addParserError(definitionType, sitTemplateName, operatorNodeLineNum, "The situation operator Nth has illegal quantity " + quantity + " . Quantity should be numeric.");
      }
    }
        
    /**
     * Checking list of sub nodes
     */
    NodeList nthSubNodes = nthNode.getChildNodes();
    int numOfNodes = nthSubNodes.getLength();
    
    for (int i = 0; i < numOfNodes; i++) {
      Node nthSubNode = nthSubNodes.item(i);
      String nthSubNodeName = nthSubNode.getNodeName();
      if (nthSubNodeName.equals("operandNth")) {
        parseOperand(nthSubNode);
      } 
    }
    // Keys come after all operands so that each operand's event is checked for the key.
    for (int i = 0; i < numOfNodes; i++) {
      Node nthSubNode = nthSubNodes.item(i);
      String nthSubNodeName = nthSubNode.getNodeName();
      if (nthSubNodeName.equals("keyBy")) {
        parseKeyBy(nthSubNode);
      } 
    }
  }
  
  /**
   * This Method parse the NOT operator node. The subnodes - operands
   * 
   * @param
   *   notNode - the notNode node to parse 
   */
  private void parseNot(Node notNode) {
    // The detection mode is fixed to "deferred" instead of being read from the element, which also
    // lets NOT pass the persistent check in parse.
    String detectionMode = "deferred";
    String operatorNodeLineNum = (String)((NodeImpl)notNode).getUserData("Line");
    
    // The literal is never null, so this block always runs.
    if (detectionMode != null){
    	sitTemplate.setDetectionMode(detectionMode);
    	 try{
           if (!templateRuleSet.isParameterized(detectionMode)){
            MetaDataUtil.getDetectionModeID(detectionMode);
           }
         }catch(InvalidDataException e){
           addParserError(definitionType, sitTemplateName, operatorNodeLineNum, "The situation operator NOT has illegal detection mode " + detectionMode + " .");
         }
    }

    /**
     * Checking list of sub nodes
     */
    NodeList notSubNodes = notNode.getChildNodes();
    // NOT reads no where condition, repeat mode or keyBy; only operandNot children become
    // operands.
    int numOfNodes = notSubNodes.getLength();
    
    for (int i = 0; i < numOfNodes; i++) {
      Node notSubNode = notSubNodes.item(i);
      String notSubNodeName = notSubNode.getNodeName();
      if (notSubNodeName.equals("operandNot")) {
        parseOperand(notSubNode);
      } 
    }
  }
  
  /**
   * This Method parse the UNLESS operator node. The subnodes - operands, 
   * keyBy.
   * 
   * @param
   *   unlessNode - the unless node to parse 
   */
  private void parseUnless(Node unlessNode) {
    // The detection mode is fixed to "deferred" as for NOT, but UNLESS also takes a where
    // condition and keyBy keys.
    String detectionMode = "deferred";
    String operatorNodeLineNum = (String)((NodeImpl)unlessNode).getUserData("Line");
    
    String whereConditionStr = getAndSpellAttribute(unlessNode, "where");
    if (whereConditionStr != null)
      sitTemplate.setWhereConditionStr(whereConditionStr);

    sitTemplate.setDetectionMode(detectionMode);
    try{
      if (!templateRuleSet.isParameterized(detectionMode)){
      MetaDataUtil.getDetectionModeID(detectionMode);
      }
   }catch(InvalidDataException e){
     addParserError(definitionType, sitTemplateName, operatorNodeLineNum, "The situation operator UNLESS has illegal detection mode " + detectionMode + " .");
   }
    
    /**
     * Checking list of subnodes
     */
    NodeList unlessSubNodes = unlessNode.getChildNodes();
    int numOfNodes = unlessSubNodes.getLength();
    
    for (int i = 0; i < numOfNodes; i++) {
      Node unlessSubNode = unlessSubNodes.item(i);
      String unlessSubNodeName = unlessSubNode.getNodeName();
      // Both operandUnless and operandNot children become operands, in the order they appear; the
      // operand objects do not record which element name they came from.
      if (unlessSubNodeName.equals("operandUnless")) {
        parseOperand(unlessSubNode);
      } 
      if (unlessSubNodeName.equals("operandNot")) {
        parseOperand(unlessSubNode);
      } 
    }
    // Keys come after both kinds of operands have been added.
    for (int i = 0; i < numOfNodes; i++) {
      Node unlessSubNode = unlessSubNodes.item(i);
      String unlessSubNodeName = unlessSubNode.getNodeName();
      if (unlessSubNodeName.equals("keyBy")) {
        parseKeyBy(unlessSubNode);
      } 
    }
  }
  
  /**
   * This Method parse the EVERY operator node and its interval attribute.
   * 
   * @param
   *   everyNode - the every node to parse 
   */
  private void parseEvery(Node everyNode) {
    // EVERY has no operands or keys; it fixes the detection mode to "immediate" and takes only an
    // interval.
    String detectionMode = "immediate";
    String interval = getAndSpellAttribute(everyNode, "interval");
    String operatorNodeLineNum = (String)((NodeImpl)everyNode).getUserData("Line");
    
    if (detectionMode != null){
    	sitTemplate.setDetectionMode(detectionMode);
    	 try{
           if (!templateRuleSet.isParameterized(detectionMode)){
            MetaDataUtil.getDetectionModeID(detectionMode);
           }
         }catch(InvalidDataException e){
           addParserError(definitionType, sitTemplateName, operatorNodeLineNum, "The situation operator EVERY has illegal detection mode " + detectionMode + " .");
         }
    }

    if (interval != null) {
      sitTemplate.setInterval(interval);
      // Here the interval must pass the integer check, while AFTER accepts other text as an
      // expression.
      if(!isStrOrParamInteger(interval)){
        addParserError(definitionType, sitTemplateName, operatorNodeLineNum, "The situation operator EVERY has illegal interval " + interval + " . Interval should be an integer.");
      }
    }
  }
  
  /**
   * This Method parse the AT operator node and its time pattern attribute.
   * 
   * @param
   *   atNode - the AT node to parse 
   */
  private void parseAt(Node atNode) {
    // AT also fixes "immediate" and has no operands; its moment comes from the timePattern
    // attribute.
    String detectionMode = "immediate";
    String timePattern = getAndSpellAttribute(atNode, "timePattern");
    String operatorNodeLineNum = (String)((NodeImpl)atNode).getUserData("Line");
    
    if (detectionMode != null){
    	sitTemplate.setDetectionMode(detectionMode);
    	 try{
           if (!templateRuleSet.isParameterized(detectionMode)){
            MetaDataUtil.getDetectionModeID(detectionMode);
           }
         }catch(InvalidDataException e){
           addParserError(definitionType, sitTemplateName, operatorNodeLineNum, "The situation operator AT has illegal detection mode " + detectionMode + " .");
         }
    }

    // The raw pattern is stored even when null or invalid, and parseCopiedOperator later reads it
    // back from the stored template.
    sitTemplate.setTimePatternStr(timePattern);
    if (timePattern != null) {
      try {
        if (!templateRuleSet.isParameterized(timePattern)){
          // Parsed with the layout day/month/year-hour:minute:second, and the resulting date's
          // millisecond value is stored; a parameterized pattern skips this, so no numeric time is
          // set.
          long time = AmitUtils.parseDate(timePattern, "dd/MM/yyyy-HH:mm:ss").getTime();
          sitTemplate.setTimePattern(time); 
        }
      } catch (ParseException e) {
        // Text that does not match the layout raises ParseException, which is turned into a parser
        // error.
        addParserError(definitionType, sitTemplateName, operatorNodeLineNum, "The situation operator AT has illegal time pattern " + timePattern + " .");
      }
    }
  }
  
  /**
   * This Method parse the AFTER operator node. The subnodes - operands, 
   * keyBy.
   * 
   * @param
   *   afterNode - the after node to parse 
   */
  private void parseAfter(Node afterNode) {
    // AFTER fixes "immediate", validates a correlate value, and takes an interval, operands and
    // keys.
    String detectionMode = "immediate";
    String correlate = getAndSpellAttribute(afterNode, "correlate");
    String operatorNodeLineNum = (String)((NodeImpl)afterNode).getUserData("Line");
    
    if (detectionMode != null){
    	sitTemplate.setDetectionMode(detectionMode);
    	 try{
           if (!templateRuleSet.isParameterized(detectionMode)){
            MetaDataUtil.getDetectionModeID(detectionMode);
           }
         }catch(InvalidDataException e){
           addParserError(definitionType, sitTemplateName, operatorNodeLineNum, "The situation operator AFTER has illegal detection mode " + detectionMode + " .");
         }
    }
    
    // Correlate follows the same rules as the detection mode: stored when present, then validated
    // unless parameterized.
    if (correlate != null){
    	sitTemplate.setCorrelate(correlate);
    	 try{
           if (!templateRuleSet.isParameterized(correlate)){
            MetaDataUtil.getCorrelateID(correlate);
           }
         }catch(InvalidDataException e){
           addParserError(definitionType, sitTemplateName, operatorNodeLineNum, "The situation operator AFTER has illegal correlate " + correlate + " .");
         }
    }
    
    // A non-integer interval is not an error here: "60" is stored only as the interval, while any
    // other text is also stored as the interval expression string.
    String interval = getAndSpellAttribute(afterNode, "interval");
    if (interval != null) {
      sitTemplate.setInterval(interval);
      if(!isStrOrParamInteger(interval)){
        sitTemplate.setIntervalExpressionStr(interval);
      }
    }
      
    /**
     * Checking list of sub nodes
     */
    NodeList afterSubNodes = afterNode.getChildNodes();
    int numOfNodes = afterSubNodes.getLength();
    
    for (int i = 0; i < numOfNodes; i++) {
      Node afterSubNode = afterSubNodes.item(i);
      String afterSubNodeName = afterSubNode.getNodeName();
      if (afterSubNodeName.equals("operandAfter")) {
        parseOperand(afterSubNode);
      } 
    }
    // Keys come after all operands of AFTER have been added.
    for (int i = 0; i < numOfNodes; i++) {
      Node afterSubNode = afterSubNodes.item(i);
      String afterSubNodeName = afterSubNode.getNodeName();
      if (afterSubNodeName.equals("keyBy")) {
        parseKeyBy(afterSubNode);
      } 
    }
  }
  
  /**
   * This Method parse the REPORT operator node. The subnodes - operands, 
   * keyBy.
   * 
   * @param
   *   reportNode - the report node to parse 
   */
  private void parseReport(Node reportNode) {
    // REPORT follows the ALL pattern: detection mode, repeat mode, where, operands, then keys.
    String detectionMode = getAndSpellAttribute(reportNode, "detectionMode");
    String repeatMode = getAndSpellAttribute(reportNode, "repeatMode");
    String operatorNodeLineNum = (String)((NodeImpl)reportNode).getUserData("Line");
    
    String whereConditionStr = getAndSpellAttribute(reportNode, "where");
    if (whereConditionStr != null)
      sitTemplate.setWhereConditionStr(whereConditionStr);
    
    if (detectionMode != null){
    	sitTemplate.setDetectionMode(detectionMode);
    	 try{
           if (!templateRuleSet.isParameterized(detectionMode)){
            MetaDataUtil.getDetectionModeID(detectionMode);
           }
         }catch(InvalidDataException e){
           addParserError(definitionType, sitTemplateName, operatorNodeLineNum, "The situation operator REPORT has illegal detection mode " + detectionMode + " .");
         }
    }
    
    if (repeatMode != null){
    	sitTemplate.setRepeatMode(repeatMode);
    	 try{
           if (!templateRuleSet.isParameterized(repeatMode)){
            MetaDataUtil.getRepeatID(repeatMode);
           }
         }catch(InvalidDataException e){
           addParserError(definitionType, sitTemplateName, operatorNodeLineNum, "The situation operator REPORT has illegal repeat mode " + repeatMode + " .");
         }
    }
        
    /**
     * Checking list of sub nodes
     */
    NodeList reportSubNodes = reportNode.getChildNodes();
    int numOfNodes = reportSubNodes.getLength();
    
    for (int i = 0; i < numOfNodes; i++) {
      Node reportSubNode = reportSubNodes.item(i);
      String reportSubNodeName = reportSubNode.getNodeName();
      if (reportSubNodeName.equals("operandReport")) {
        parseOperand(reportSubNode);
      } 
    }
    // Keys come after operands so that each operand's event is checked.
    for (int i = 0; i < numOfNodes; i++) {
      Node reportSubNode = reportSubNodes.item(i);
      String reportSubNodeName = reportSubNode.getNodeName();
      if (reportSubNodeName.equals("keyBy")) {
        parseKeyBy(reportSubNode);
      } 
    }
  }
  
  /**
   * This Method parse the PERCENTAGE operator node. The subnodes - operands, 
   * keyBy.
   * 
   * @param
   *   percentageNode - the percentage node to parse 
   */
  private void parsePercentage(Node percentageNode) {
    // The value comes from the percentageQuantity attribute but is stored in the same quantity
    // field that ATLEAST, ATMOST and NTH use.
    String detectionMode = getAndSpellAttribute(percentageNode, "detectionMode");
    String repeatMode = getAndSpellAttribute(percentageNode, "repeatMode");
    String quantity = getAndSpellAttribute(percentageNode, "percentageQuantity");
    String operatorNodeLineNum = (String)((NodeImpl)percentageNode).getUserData("Line");

    String whereConditionStr = getAndSpellAttribute(percentageNode, "where");
    if (whereConditionStr != null)
      sitTemplate.setWhereConditionStr(whereConditionStr);
    
    if (detectionMode != null){
    	sitTemplate.setDetectionMode(detectionMode);
    	 try{
           if (!templateRuleSet.isParameterized(detectionMode)){
            MetaDataUtil.getDetectionModeID(detectionMode);
           }
         }catch(InvalidDataException e){
           addParserError(definitionType, sitTemplateName, operatorNodeLineNum, "The situation operator PERCENTAGE has illegal detection mode " + detectionMode + " .");
         }
    }
    
    if (repeatMode != null){
    	sitTemplate.setRepeatMode(repeatMode);
    	 try{
           if (!templateRuleSet.isParameterized(repeatMode)){
            MetaDataUtil.getRepeatID(repeatMode);
           }
         }catch(InvalidDataException e){
           addParserError(definitionType, sitTemplateName, operatorNodeLineNum, "The situation operator PERCENTAGE has illegal repeat mode " + repeatMode + " .");
         }
    }
    
    // Same numeric rule as the other quantities.
    if (quantity != null) {
      sitTemplate.setQuantity(quantity);
      if(!isStrOrParamNumeric(quantity)){
        addParserError(definitionType, sitTemplateName, operatorNodeLineNum, "The situation operator PERCENTAGE has illegal quantity " + quantity + " . Quantity should be numeric.");
      }
    }
        
    /**
     * Checking list of sub nodes
     */
    NodeList percentageSubNodes = percentageNode.getChildNodes();
    int numOfNodes = percentageSubNodes.getLength();
    
    for (int i = 0; i < numOfNodes; i++) {
      Node percentageSubNode = percentageSubNodes.item(i);
      String percentageSubNodeName = percentageSubNode.getNodeName();
      if (percentageSubNodeName.equals("operandPercentage")) {
        parseOperand(percentageSubNode);
      } 
    }
    // Keys come after all operands of PERCENTAGE.
    for (int i = 0; i < numOfNodes; i++) {
      Node percentageSubNode = percentageSubNodes.item(i);
      String percentageSubNodeName = percentageSubNode.getNodeName();
      if (percentageSubNodeName.equals("keyBy")) {
        parseKeyBy(percentageSubNode);
      } 
    }
  }
  
  /**
   * This Method parse the CROSSES operator node. The subnodes - operands, 
   * keyBy.
   * 
   * @param
   *   crossesNode - the Crosses node to parse 
   */
  private void parseCrosses(Node crossesNode) {
    // CROSSES adds statusFunction, boundaries and resolution to the ALL pattern.
    String detectionMode = getAndSpellAttribute(crossesNode, "detectionMode");
    String repeatMode = getAndSpellAttribute(crossesNode, "repeatMode");
    String operatorNodeLineNum = (String)((NodeImpl)crossesNode).getUserData("Line");
    
    String whereConditionStr = getAndSpellAttribute(crossesNode, "where");
    if (whereConditionStr != null)
      sitTemplate.setWhereConditionStr(whereConditionStr);
    
    if (detectionMode != null){
    	sitTemplate.setDetectionMode(detectionMode);
    	 try{
           if (!templateRuleSet.isParameterized(detectionMode)){
            MetaDataUtil.getDetectionModeID(detectionMode);
           }
         }catch(InvalidDataException e){
           addParserError(definitionType, sitTemplateName, operatorNodeLineNum, "The situation operator CROSSES has illegal detection mode " + detectionMode + " .");
         }
    }
    
    if (repeatMode != null){
    	sitTemplate.setRepeatMode(repeatMode);
    	 try{
           if (!templateRuleSet.isParameterized(repeatMode)){
            MetaDataUtil.getRepeatID(repeatMode);
           }
         }catch(InvalidDataException e){
           addParserError(definitionType, sitTemplateName, operatorNodeLineNum, "The situation operator CROSSES has illegal repeat mode " + repeatMode + " .");
         }
    }
        

    // statusFunction and boundaries are stored as given, with no check beyond the spelling check.
    String statusFunction = getAndSpellAttribute(crossesNode, "statusFunction");
    sitTemplate.setStatusFunction(statusFunction);
    
    String boundaries = getAndSpellAttribute(crossesNode, "boundaries");
    sitTemplate.setBoundaries(boundaries);
    
    // Resolution is stored and then checked as an integer or parameter.
    String resolution = getAndSpellAttribute(crossesNode, "resolution");
    sitTemplate.setResolution(resolution);
    if(!isStrOrParamInteger(resolution)){
      addParserError(definitionType, sitTemplateName, operatorNodeLineNum, "The situation operator has illegal resolution attribute format " + resolution + " . Resolution should be an integer.");
    }
    
    /**
     * Checking list of sub nodes
     */
    NodeList crossesSubNodes = crossesNode.getChildNodes();
    int numOfNodes = crossesSubNodes.getLength();
    
    for (int i = 0; i < numOfNodes; i++) {
      Node crossesSubNode = crossesSubNodes.item(i);
      String crossesSubNodeName = crossesSubNode.getNodeName();
      if (crossesSubNodeName.equals("operandCrosses")) {
        parseOperand(crossesSubNode);
      } 
    }
    // Keys come after all operands of CROSSES.
    for (int i = 0; i < numOfNodes; i++) {
      Node crossesSubNode = crossesSubNodes.item(i);
      String crossesSubNodeName = crossesSubNode.getNodeName();
      if (crossesSubNodeName.equals("keyBy")) {
        parseKeyBy(crossesSubNode);
      } 
    }
  }
  
  /**
   * This Method parse the Operand node and its attributes.
   * 
   * @param
   *   operandNode - the operand node to parse 
   */
  private void parseOperand(Node operandNode) {
    // All operand attributes are read first through the spelling check, so spelling errors for an
    // operand carry the template's line, not the operand's.
    String operandEventName = getAndSpellAttribute(operandNode, "eventType");
    String aliasName = getAndSpellAttribute(operandNode, "as");
    String quantifier = getAndSpellAttribute(operandNode, "quantifier");
    String threshold = getAndSpellAttribute(operandNode, "threshold");
    String override = getAndSpellAttribute(operandNode, "override");
    String retain = getAndSpellAttribute(operandNode, "retain");
    String necessity = getAndSpellAttribute(operandNode, "necessity");
    String quantifierType = getAndSpellAttribute(operandNode, "quantifierType");
    String weight = getAndSpellAttribute(operandNode, "weight");
    String counted = getAndSpellAttribute(operandNode, "counted");
    String satisfy = getAndSpellAttribute(operandNode, "satisfy");
    String max = getAndSpellAttribute(operandNode, "max");
    String partMax = getAndSpellAttribute(operandNode, "partMax");
    String min = getAndSpellAttribute(operandNode, "min");
    String partMin = getAndSpellAttribute(operandNode, "partMin");
    String average = getAndSpellAttribute(operandNode, "average");
    String partAvg = getAndSpellAttribute(operandNode, "partAvg");
    String sum = getAndSpellAttribute(operandNode, "sum");
    String addToSum = getAndSpellAttribute(operandNode, "addToSum");
    String sampleMeasurementUnit = getAndSpellAttribute(operandNode, "sampleMeasurementUnit");
    String sampleRate = getAndSpellAttribute(operandNode, "sampleRate");
    // Faults found in the operand checks below carry this line instead.
    String operandNodeLineNum = (String)((NodeImpl)operandNode).getUserData("Line");
    
    SituationOperandTemplate operand = new SituationOperandTemplate();
    String operandName;
    // The alias, when present, names the operand; otherwise the event type does. With eventType
    // "A" and as "x" the name is "x"; without as it is "A", and the alias field stays null.
    if(aliasName == null){
      operandName = operandEventName;
    }else{
      operandName = aliasName;
    }
    operand.setName(operandName);
    operand.setAlias(aliasName);
    operand.setOperandEventDesc(operandEventName);
    // The quantifier defaults to "first" when absent; a given value is validated unless it is
    // parameterized.
    if(quantifier != null){
      operand.setQuantifier(quantifier);
      try{
        if (!templateRuleSet.isParameterized(quantifier)){
      MetaDataUtil.getQuantifierID(quantifier);
        }
    }catch(InvalidDataException e){
      addParserError(definitionType, sitTemplateName, operandNodeLineNum, "The situation operand " + operandName +
      " has illegal quantifier attribute " + quantifier + " ."); 
    }
    }else{
      operand.setQuantifier("first");
    }
    
    // The quantifier type defaults to "relative"; a given value is validated even when it is
    // parameterized, unlike the quantifier.
    if(quantifierType != null){
      operand.setQuantifierType(quantifierType);
      try{
        MetaDataUtil.getQuantifierTypeID(quantifierType);
      }catch(InvalidDataException e){
        addParserError(definitionType, sitTemplateName, operandNodeLineNum, "The situation operand " + operandName +
            " has illegal quantifier type attribute " + quantifierType + " .");
      }
    }else{
      operand.setQuantifierType("relative");
    }
    
    // counted is stored only when present, with no default.
    if(counted != null){
      operand.setCounted(counted);
      if(!isStrOrParamBoolean(counted)){
        addParserError(definitionType, sitTemplateName, operandNodeLineNum, "The situation operand " + operandName +
            " has illegal counted attribute " + counted + " . It should be boolean."); 
      }
    }
    
        
    // Necessity is stored raw and must be numeric or a parameter.
    if(necessity != null){
      operand.setNecessity(necessity);
      if(!isStrOrParamNumeric(necessity)){
        addParserError(definitionType, sitTemplateName, operandNodeLineNum, "The situation operand " + operandName +
        " has illegal necessity format attribute " + necessity + " . Necessity should be numeric.");
      }
    }
    
    // Sample rate is stored raw and must be an integer or a parameter.
    if(sampleRate != null){
      operand.setSampleRate(sampleRate);
      if(!isStrOrParamInteger(sampleRate)){
        addParserError(definitionType, sitTemplateName, operandNodeLineNum, "The situation operand " + operandName +
        " has illegal sample rate attribute " + sampleRate + " . Sample rate should be an integer.");
      }
    }
    if(sampleMeasurementUnit != null){
      operand.setSampleMeasurementUnit(sampleMeasurementUnit);
      try{
        // Any exception from this lookup, not only InvalidDataException, is reported as an illegal
        // unit.
        MetaDataUtil.getSampleMasurementUnitID(sampleMeasurementUnit);
      }catch(Exception e){
        addParserError(definitionType, sitTemplateName, operandNodeLineNum, "The situation operand " + operandName +
            " has illegal sample measurement unit attribute " + sampleMeasurementUnit + " ."); 
      }
    }
    
    // These expression strings are stored unvalidated, null included.
    operand.setWeightString(weight);
    operand.setThresholdString(threshold);
    operand.setOverrideString(override);
    operand.setRetainString(retain);
        
    operand.setSatisfyString(satisfy);
    operand.setMaxString(max);
    // The four part flags default to the string "false" when absent, while max, min, average and
    // sum stay null.
    if(partMax == null){
      partMax = "false";
    }
    operand.setPartMaxString(partMax);
    operand.setMinString(min);
    if(partMin == null){
      partMin = "false";
    }
    operand.setPartMinString(partMin);
    operand.setAverageString(average);
    if(partAvg == null){
      partAvg = "false";
    }
    operand.setPartAvgString(partAvg);
    operand.setSumString(sum);
    if(addToSum == null){
      addToSum = "false";
    }
    operand.setAddToSumString(addToSum);
    
    // The event type is checked against the situation-manager metadata only, and a parameterized
    // type is skipped.
    if(!templateRuleSet.isParameterized(operandEventName)){
      if (!sitMgrMetaData.hasEvent(operandEventName))
        addParserError(definitionType, sitTemplateName, operandNodeLineNum, "The situation operand event " + operandEventName + " definition does not exist in the new definition set.");
    }
    
    // The dependency is recorded even if the existence check above failed.
    if(!templateRuleSet.isParameterized(operandEventName)){
      // Mark dependency for events
      newDependencies.addEventInfluenceOnSituationTemplate(operandEventName,sitTemplateName);
    }
    
    // Added last, after all checks, so an operand with errors still belongs to the template and is
    // seen by later checkLocalKey calls.
    sitTemplate.addOperand(operand);
  }
  /**
   * This Method parse the keyBy node. 
   * 
   * @param
   *   keyByNode - the keyBy node to parse 
   */
  private void parseKeyBy(Node keyByNode) {
    // The key name goes through the spelling check; a missing-key error carries the keyBy
    // element's line.
    String keyName = getAndSpellAttribute(keyByNode, "name");
    String keyByNodeLineNum = (String)((NodeImpl)keyByNode).getUserData("Line");
    
    // Existence is checked against the situation-manager metadata only.
    if(!templateRuleSet.isParameterized(keyName)){
      if (!sitMgrMetaData.hasKey(keyName))
      addParserError(definitionType, sitTemplateName, keyByNodeLineNum, "Key " + keyName + " definition does not exist in the new definition set.");
    }
    
    // The dependency is recorded even when the key was not found.
    if(!templateRuleSet.isParameterized(keyName)){
      // Mark dependency for keys
      newDependencies.addKeyInfluenceOnSituationTemplate(keyName,sitTemplateName);
    }

    // Stored on the template even when invalid; only a non-parameterized key is checked against
    // the operands' events.
    sitTemplate.addLocalKey(keyName);
    if(!templateRuleSet.isParameterized(keyName)){
      checkLocalKey(keyName);
    }
  }

  /**
   * Checks that each operand whose event is known carries the key; operands with unknown events
   * are passed over here, since parseOperand already reported them.
   */
  private void checkLocalKey(String keyName) {
    // Uses the operands already on the template, which is why both callers add operands before
    // keys.
    int numOfOperands = sitTemplate.getOperandsNum();
    for(int i=0;i<numOfOperands;i++){
      SituationOperandTemplate operand = sitTemplate.getOperand(i);
      String operandEventName = operand.getOperandEventDesc();
      // The hasEvent test comes first, so an unknown or parameterized event name raises no error
      // here.
      if(sitMgrMetaData.hasEvent(operandEventName)){
        Event operandEvent;
        try{
          operandEvent = (Event)sitMgrMetaData.getEvent(operandEventName);
        }catch(NoSuchElementException e){
          // If getEvent still throws, the whole check ends, leaving the remaining operands
          // unchecked.
          return;
        }
        if(!operandEvent.hasKey(keyName)){
          // Reported with the template's line and the operand's alias, which is null when the
          // operand was named by its event type.
          addParserError(definitionType, sitTemplateName, sitTemplateNodeLineNum, "The situation operand " + operand.getAlias() +
              " doesn't have local key " + keyName + " .");
        }
      }
    }
  }

  /**
   * This Method check if a string is a valid operator
   * 
   * @param
   *   nodeName - The operator name to check 
   */
  private boolean isOperatorNode(String nodeName) {
    // Exact, case-sensitive comparison with thirteen names; any other name, including text-node
    // names, returns false, so parse does not count it as an operator.
    if(     nodeName.equals("all") || 
        nodeName.equals("sequence") ||
        nodeName.equals("atleast") ||
        nodeName.equals("atmost") ||
        nodeName.equals("nth") ||
        nodeName.equals("not") ||
        nodeName.equals("unless") ||
        nodeName.equals("every") ||
        nodeName.equals("at") ||
        nodeName.equals("after") ||
        nodeName.equals("report") ||
        nodeName.equals("percentage") ||
        nodeName.equals("crosses"))
        return true;
    
    return false;
  }
  
  /**
   * Returns the attribute value whether or not it passes the spelling check, so callers always
   * have a value to store; a failure is reported with the template's line and the exception
   * message.
   */
  String getAndSpellAttribute(Node node, String attributeName) {
    String attributeValue = BaseParser.getAttribute(node, attributeName);
    // A null value skips the check and is returned as is.
    if (attributeValue != null) {
      try {
        spellAttribute(attributeValue);
      } catch (InvalidDataException ex) {
        addParserError(definitionType, sitTemplateName, sitTemplateNodeLineNum, "Format error in attribute " + attributeName + ". " + ex.getMessage());
      }
    }
    return attributeValue;
  }
  
  /**
   * Rebuilds a template from one parsed earlier, reruns the same validations against the current
   * metadata and rule set, and registers the new object. Steps run in the same order as in parse,
   * so the persistent check sees the copied detection mode.
   */
  public void parseCopiedSituationTemplate(SituationTemplate oldSituationTemplate) {
    definitionType = "TemplateSituation";
    // Every error from the copy path therefore has an empty line field.
    sitTemplateNodeLineNum = ""; // not relevant, this situation was already parsed
    sitTemplateName = oldSituationTemplate.getName();
    sitTemplate = new SituationTemplate(sitTemplateName);
    // Here the self-dependency is recorded before and apart from the event lookup, so it is kept
    // even if that lookup fails.
    if(!templateRuleSet.isParameterized(sitTemplateName)){
    newDependencies.addEventInfluenceOnSituationTemplate(sitTemplateName,sitTemplateName);
    }
    event = null;
    try {
      // The same two skip conditions as in parse, combined in one test.
      if(!templateRuleSet.isParameterized(sitTemplateName) && !sitTemplateName.equals(templateRuleSet.getName())){
        event = (Event)sitMgrMetaData.getEvent(sitTemplateName);
      }
    }catch (NoSuchElementException noSuchElemEx){
      addParserError(definitionType, sitTemplateName, sitTemplateNodeLineNum, "Event " + sitTemplateName + " definition does not exist in the new Definition set.");
    }
    
    // Top-level values are copied and then revalidated; an invalid value is still copied.
    String internal = oldSituationTemplate.getInternal();
    sitTemplate.setInternal(internal);
    if(!isStrOrParamBoolean(internal)){
      addParserError(definitionType, sitTemplateName, sitTemplateNodeLineNum, "The situation template internal attribute " + internal + " should be of boolean type.");
    }

    String persistent = oldSituationTemplate.getPersistent();
    sitTemplate.setPersistent(persistent); 
    if(!isStrOrParamBoolean(persistent)){
      addParserError(definitionType, sitTemplateName, sitTemplateNodeLineNum, "The situation has  persistant attribute " + persistent + " format error. It should be boolean.");
    }
    
    String certaintyThreshold = oldSituationTemplate.getCertaintyThreshold();
    sitTemplate.setCertaintyThreshold(certaintyThreshold);
    if(!isStrOrParamNumeric(certaintyThreshold)){
      addParserError(definitionType, sitTemplateName, sitTemplateNodeLineNum, "The situation has certaintyThreshold attribute " + certaintyThreshold + " format error. Certainty threshold should be numeric.");
    }
       
    String initialActivation =  oldSituationTemplate.getInitialActivation();
    sitTemplate.setInitialActivation(initialActivation);
    if(!isStrOrParamBoolean(initialActivation)){
      addParserError(definitionType, sitTemplateName, sitTemplateNodeLineNum, "The situation template setInitialActivation attribute " + initialActivation + " should be of boolean type.");
    }
    
    // The operator comes before operands, operands before keys so that checkLocalKey sees every
    // operand, and all three before the persistent check, which reads the copied detection mode.
    parseCopiedOperator(oldSituationTemplate);
    parseOperands(oldSituationTemplate);
    parseKeys(oldSituationTemplate);
    // The overload that takes a template reads the lifespan name from it instead of from an
    // element.
    checkLifespanData(oldSituationTemplate);
    
    if((sitTemplate.getPersistent().equals("true")) && !(sitTemplate.getDetectionMode().equals("deferred"))) {
      addParserError(definitionType, sitTemplateName, sitTemplateNodeLineNum, "Persistant situation may have deferred detection mode only.");
    }
    
    // Attribute mapping comes last and uses the event field set above.
    parseSituationAttributes(oldSituationTemplate);
    
    // Registration fails if the rule set already holds a template with this name, for example when
    // the same template is copied twice.
    try {
      templateRuleSet.addSituationTemplate(sitTemplate);
    } catch (ElementExistException e) {
      addParserError(definitionType, sitTemplateName, sitTemplateNodeLineNum, "The situation already exists in the new definition set.");
    }
  }
  
  /**
   * This Method parse the keys of situation template. 
   * 
   * @param
   *   oldSituationTemplate - the template to parse keys 
   */
  private void parseKeys(SituationTemplate oldSituationTemplate) {
    // Iterates the old template's local keys in iterator order and applies the checks of
    // parseKeyBy, with an empty line number.
    Iterator it = oldSituationTemplate.getLocalKeysIterator();
    while( it.hasNext() ){
      String keyName = (String)it.next();
      if(!templateRuleSet.isParameterized(keyName)){
        if (!sitMgrMetaData.hasKey(keyName))
        addParserError(definitionType, sitTemplateName, "" , "Key " + keyName + " definition does not exist in the new definition set.");
      }
      
      if(!templateRuleSet.isParameterized(keyName)){
        // Mark dependency for keys
        newDependencies.addKeyInfluenceOnSituationTemplate(keyName,sitTemplateName);
      }

      // Added before checkLocalKey, as in parseKeyBy, and the operands are already in place.
      sitTemplate.addLocalKey(keyName);
      if(!templateRuleSet.isParameterized(keyName)){
        checkLocalKey(keyName);
      }
    }
  }

  /**
   * This Method parse the operator of situation template. 
   * 
   * @param
   *   oldSituationTemplate - the template to parse the operator 
   */
  private void parseCopiedOperator(SituationTemplate oldSituationTemplate) {
    // Copies the operator id and every operator setting, whatever the operator. Detection mode,
    // repeat mode, correlate, quantity and interval are set only when non-null, while time
    // pattern, where, boundaries and status function are set even when null.
    int operatorId = oldSituationTemplate.getOperatorId();
    sitTemplate.setOperatorId(operatorId);
    // The id is checked numerically because no element name exists here, so the message names no
    // operator.
    if(!MetaDataUtil.isOperatorIdValid(operatorId)){
      addParserError(definitionType, sitTemplateName, sitTemplateNodeLineNum, "The situation has operator format error: unknown operator type .");
    } 
    
    // Null-guarded like the element parsers; these messages do not name the operator.
    String detectionMode = oldSituationTemplate.getDetectionMode();
    if (detectionMode != null){
      sitTemplate.setDetectionMode(detectionMode);
       try{
         if (!templateRuleSet.isParameterized(detectionMode)){
          MetaDataUtil.getDetectionModeID(detectionMode);
         }
       }catch(InvalidDataException e){
         addParserError(definitionType, sitTemplateName, sitTemplateNodeLineNum, "The situation operator has illegal detection mode " + detectionMode + " .");
       }
  }
    
    String repeatMode = oldSituationTemplate.getRepeatMode();
    if (repeatMode != null){
      sitTemplate.setRepeatMode(repeatMode);
       try{
         if (!templateRuleSet.isParameterized(repeatMode)){
          MetaDataUtil.getRepeatID(repeatMode);
         }
       }catch(InvalidDataException e){
         addParserError(definitionType, sitTemplateName, sitTemplateNodeLineNum, "The situation operator has illegal repeat mode " + repeatMode + " .");
       }
  }
    
    String correlate = oldSituationTemplate.getCorrelate();
    if (correlate != null){
      sitTemplate.setCorrelate(correlate);
       try{
         if (!templateRuleSet.isParameterized(correlate)){
          MetaDataUtil.getCorrelateID(correlate);
         }
       }catch(InvalidDataException e){
         addParserError(definitionType, sitTemplateName, sitTemplateNodeLineNum, "The situation operator has illegal correlate " + correlate + " .");
       }
  }
    
    String quantity = oldSituationTemplate.getQuantity();
    if (quantity != null) {
      sitTemplate.setQuantity(quantity);
      if(!isStrOrParamNumeric(quantity)){
        addParserError(definitionType, sitTemplateName, sitTemplateNodeLineNum, "The situation operator has illegal quantity " + quantity + " . Quantity should be numeric.");
      }
    }
       
    // A non-integer interval is an error only for the id tested below; for any other operator the
    // old template's interval expression string is carried over, matching what parseAfter stored.
    String interval = oldSituationTemplate.getInterval();
    if (interval != null) {
      sitTemplate.setInterval(interval);
      if(!isStrOrParamInteger(interval)){
        // operator id 18 is the EVERY operator
        if (operatorId == 18){
          addParserError(definitionType, sitTemplateName, sitTemplateNodeLineNum, "The situation operator EVERY has illegal interval " + interval + " . Interval should be an integer.");
        }else{
          sitTemplate.setIntervalExpressionStr(oldSituationTemplate.getIntervalExpressionStr());
        }
      }
    }
    
    // The pattern string is copied even when null, and the numeric time is computed again from it
    // rather than copied.
    String timePatternStr = oldSituationTemplate.getTimePatternStr();
    sitTemplate.setTimePatternStr(timePatternStr);
    if (timePatternStr != null) {
      try {
        if (!templateRuleSet.isParameterized(timePatternStr)){
          long time = AmitUtils.parseDate(timePatternStr, "dd/MM/yyyy-HH:mm:ss").getTime();
          sitTemplate.setTimePattern(time);
        }
      } catch (ParseException e) {
        addParserError(definitionType, sitTemplateName, sitTemplateNodeLineNum, "The situation operator has illegal time pattern " + timePatternStr + " .");
      }
    }
    
    // The where condition, boundaries and status function are carried over without checks.
    String whereConditionStr = oldSituationTemplate.getWhereConditionStr();
    sitTemplate.setWhereConditionStr(whereConditionStr);
    
    sitTemplate.setBoundaries(oldSituationTemplate.getBoundaries());
    
    String resolution = oldSituationTemplate.getResolution();
    sitTemplate.setResolution(resolution);
    // Resolution is checked only when present, so a template without one passes.
    if(resolution != null){
      
      if(!isStrOrParamInteger(resolution)){
        addParserError(definitionType, sitTemplateName, sitTemplateNodeLineNum, "The situation operator has illegal resolution attribute format " + resolution + " . Resolution should be an integer.");
      }
    }
    sitTemplate.setStatusFunction(oldSituationTemplate.getStatusFunction());
  }

  /**
   * This Method parse the list of attributes mapping in situation template. 
   * 
   * @param
   *   oldSituationTemplate - the template to parse the attributes mapping 
   */
  private void parseSituationAttributes(SituationTemplate oldSituationTemplate) {
    // The mapping obtained from the old template goes to the new one as a whole, so names that
    // fail the check below are still mapped.
    HashMap attributesMapping = oldSituationTemplate.getAttributesMapping();
    sitTemplate.setAttributesMapping(attributesMapping);
    
    // The loop ends at the first name the event lacks, so only that name is reported.
    Iterator it = attributesMapping.keySet().iterator(); 
    while (it.hasNext()) {
      String attributeName = (String) it.next();
      // With event null, every name passes.
      if(event != null) {
        if (!event.hasAttribute(attributeName)) {
          addParserError(definitionType, sitTemplateName, "", "The situation event " + sitTemplateName + " doesn't have attribute " + attributeName + " .");
        return;
      }
      }
    }
  }

  /**
   * Same rule as the element overload, with the name taken from the stored template;
   * removedInstancesNames must be set before the second half of the test is reached.
   */
  private void checkLifespanData(SituationTemplate oldSituationTemplate) {
    String lifespanName = oldSituationTemplate.getLifespanName();
    sitTemplate.setLifespanName(lifespanName);
    
    if(!templateRuleSet.isParameterized(lifespanName)){
  
      // For example, a name the situation-manager metadata knows, which is also listed in
      // removedInstancesNames and for which isModified returns false, is reported as missing.
      if (!sitMgrMetaData.hasLifesapan(lifespanName) && !newMetaData.isLifespanInstance(lifespanName) ||
        (removedInstancesNames.contains(lifespanName) && !sitMgrMetaData.isModified("lifespan", lifespanName)))
        addParserError(definitionType, sitTemplateName, sitTemplateNodeLineNum, "Lifespan " + lifespanName + " definition does not exist in the new Definition set.");
    }
    
    // Recorded for any non-parameterized name, whether or not the check above failed.
    if(!templateRuleSet.isParameterized(lifespanName)){
      // Mark dependency
      newDependencies.addLifespanInfluenceOnSituationTemplate(lifespanName,sitTemplateName);
    }
  }
  
    /**
     * This Method parse the list of operands in situation template. 
     * 
     * @param
     *   oldSituationTemplate - the template to parse the operands 
     */
  private void parseOperands(SituationTemplate oldSituationTemplate) {
    // Copies each operand field by field into a new operand object, then revalidates the copied
    // values; the copy happens first, so invalid values are kept.
    int numOfOperands = oldSituationTemplate.getOperandsNum();
    for(int i=0;i<numOfOperands;i++){
      SituationOperandTemplate newOperand = new SituationOperandTemplate();
      SituationOperandTemplate orgOperand = oldSituationTemplate.getOperand(i);
      String operandName = orgOperand.getName();
      newOperand.setName(operandName);
      String alias = orgOperand.getAlias();
      newOperand.setAlias(alias);
      String operandEventName = orgOperand.getOperandEventDesc();
      newOperand.setOperandEventDesc(operandEventName);
      
      // Quantifier and type are copied without the defaults parseOperand applies; an operand built
      // by parseOperand already holds them.
      String quantifier = orgOperand.getQuantifier();
      newOperand.setQuantifier(quantifier);
      
      String quantifierType = orgOperand.getQuantifierType();
      newOperand.setQuantifierType(quantifierType);
      
      String sampleMeasurementUnit = orgOperand.getSampleMeasurementUnit();
      newOperand.setSampleMeasurementUnit(sampleMeasurementUnit);
      
      String sampleRate = orgOperand.getSampleRate();
      newOperand.setSampleRate(sampleRate);
      
      String counted = orgOperand.getCounted();
      newOperand.setCounted(counted);
      
      String necessity = orgOperand.getNecessity();
      newOperand.setNecessity(necessity);
      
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
    
      // The quantifier is validated unless parameterized, while the quantifier type below is
      // always validated, as in parseOperand.
      try{
        if (!templateRuleSet.isParameterized(quantifier)){
      MetaDataUtil.getQuantifierID(quantifier);
        }
    }catch(InvalidDataException e){
      addParserError(definitionType, sitTemplateName, "", "The situation operand " + operandName +
      " has illegal quantifier attribute " + quantifier + " ."); 
    }
      
      try{
        MetaDataUtil.getQuantifierTypeID(quantifierType);
      }catch(InvalidDataException e){
        addParserError(definitionType, sitTemplateName, "", "The situation operand " + operandName +
            " has illegal quantifier type attribute " + quantifierType + " .");
      }
      
      // The remaining checks mirror parseOperand but report an empty line number.
      if(counted != null){
        if(!isStrOrParamBoolean(counted)){
          addParserError(definitionType, sitTemplateName, "", "The situation operand " + operandName +
              " has illegal counted attribute " + counted + " . It should be boolean."); 
        }
      }

      if(necessity != null){
        if(!isStrOrParamNumeric(necessity)){
          addParserError(definitionType, sitTemplateName, "", "The situation operand " + operandName +
          " has illegal necessity format attribute " + necessity + " . Necessity should be numeric.");
        }
      }
      
      if(sampleRate != null){
        if(!isStrOrParamInteger(sampleRate)){
          addParserError(definitionType, sitTemplateName, "", "The situation operand " + operandName +
          " has illegal sample rate attribute " + sampleRate + " . Sample rate should be an integer.");
        }
      }
      
      if(sampleMeasurementUnit != null){
        try{
          MetaDataUtil.getSampleMasurementUnitID(sampleMeasurementUnit);
        }catch(Exception e){
          addParserError(definitionType, sitTemplateName, "", "The situation operand " + operandName +
              " has illegal sample measurement unit attribute " + sampleMeasurementUnit + " ."); 
        }
      }
    
      // The event type is checked against the situation-manager metadata unless parameterized.
      if(!templateRuleSet.isParameterized(operandEventName)){
        if (!sitMgrMetaData.hasEvent(operandEventName))
          addParserError(definitionType, sitTemplateName, "", "The situation operand event " + operandEventName + " definition does not exist in the new definition set.");
      }

      // The dependency is recorded even if the event was not found.
      if(!templateRuleSet.isParameterized(operandEventName)){
        // Mark dependency for events
        newDependencies.addEventInfluenceOnSituationTemplate(operandEventName,sitTemplateName);
      }
      
      // Operands are added in their original order, before parseKeys runs its local-key checks.
      sitTemplate.addOperand(newOperand);
    }
  }
  
  /**
   * Stores the given set; it must be set before any lifespan check reaches the removed-instance
   * test, or that test throws NullPointerException.
   */
  public void setRemovedInstancesNames(Set  removedInstancesNames){
    this.removedInstancesNames = removedInstancesNames;
  }
}
