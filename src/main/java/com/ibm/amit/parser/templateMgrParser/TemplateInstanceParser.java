/*
 * Builds TemplateRuleSetInstance objects for a template rule set from three sources: a template
 * instance XML element (parse), an instance already held in old metadata
 * (parseCopiedTemplateInstance), or an API TemplateInstance object (parseInstance). Each entry
 * point sets the current rule set and the nodeLineNum field, then creates the instance. It
 * converts every supplied parameter to the rule set's declared type and fills in defaults or
 * reports undefined parameters. Finally it registers the instance with its rule set and, except
 * for unmodified copies, with newMetaData. Problems never stop parsing: they are appended to
 * parserErrors with the instance name and line, and a value that fails conversion is stored as raw
 * text or null.
 */
package com.ibm.amit.parser.templateMgrParser;

import com.ibm.amit.api.TemplateInstance;
import com.ibm.amit.exceptions.ElementExistException;
import com.ibm.amit.exceptions.InvalidDataException;
import com.ibm.amit.metadata.situationManager.SitMgrMetaData;
import com.ibm.amit.metadata.templateManager.TemplateMgrMetaData;
import com.ibm.amit.metadata.templateManager.TemplateParam;
import com.ibm.amit.metadata.templateManager.TemplateRuleSet;
import com.ibm.amit.metadata.templateManager.TemplateRuleSetInstance;
import com.ibm.amit.parser.BaseParser;
import com.ibm.amit.parser.ParserConstants;
import com.ibm.amit.utils.AmitUtils;
import com.ibm.eep.Eep;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.apache.xerces.dom.NodeImpl;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * nodeLineNum is per-call state held on the parser object, so one instance must be parsed to
 * completion before the next entry point is called on the same parser.
 */
public class TemplateInstanceParser extends TemplateBaseParser implements ParserConstants
{

/**
 * Line text attached to every error reported while the current instance is parsed; parse reads it
 * from the DOM node, while the copy and API paths set it to an empty string because they have no
 * source element.
 */
String nodeLineNum;

/***** Constructor *****/
public TemplateInstanceParser(Eep eep,
                              SitMgrMetaData sitMgrMetaDataObj, 
                              TemplateMgrMetaData oldMetaDataObj,
                              TemplateMgrMetaData newMetaDataObj,
                              LinkedList parserErrors,
                              LinkedList parserWarnings)
{
    super(eep, sitMgrMetaDataObj, oldMetaDataObj, newMetaDataObj, parserErrors, parserWarnings);
}


/**
 * Parse a template instance tag.
 */
public void parse(Node templateInstanceNode, TemplateRuleSet tRuleSet)
{
    setTemplateRuleSet(tRuleSet);
    // Reads the source line from the node's user data under key Line; the node must be a Xerces
    // NodeImpl or this cast throws ClassCastException, and the value is null if nothing was
    // stored.
    nodeLineNum = (String) ((NodeImpl) templateInstanceNode).getUserData("Line");

    // Create a new instance
    String instanceName = BaseParser.getAttribute(templateInstanceNode, "name");
    TemplateRuleSetInstance instance = new TemplateRuleSetInstance(instanceName);
    instance.setTemplateRuleSet(tRuleSet);
    
    NodeList childNodes = templateInstanceNode.getChildNodes();
    int numOfNodes = childNodes.getLength();
    Node node;
    String nodeName;

    // Only child elements named parameter are handled; whitespace text, comments and any other
    // child element are skipped without a warning.
    for (int i = 0; i < numOfNodes; i++)
    {
        node = childNodes.item(i);
        nodeName = node.getNodeName();
        if (nodeName.equals("parameter"))
        {
            parseParameter(node,instance);
        }
    }

    // Must run after the loop: it skips every rule set parameter the loop already stored, so
    // running it earlier would apply defaults, or report undefined errors, for parameters that are
    // in fact given.
    parseUndefinedParams( instance);
    
    
    try
    {
        // Both registrations share one try, so a duplicate name thrown by the rule set also keeps
        // the instance out of newMetaData; only the error is recorded.
        tRuleSet.addTemplateRuleSetInstance(instance);
        newMetaData.addNewInstance(instance);
    }
    catch (ElementExistException e)
    {
        BaseParser.addParserError(parserErrors, "TemplateInstance", instanceName, nodeLineNum,
                       new StringBuffer("Template rule set ").append(tRuleSet.getName())
                                                             .append("already has instance")
                                                             .append(instanceName).toString());
    }
}


// parse a single templates <parameter> tag
private void parseParameter(Node node,TemplateRuleSetInstance instance)
{
    // The checks below treat a null type as meaning the declared type and a null value as an
    // error.
    String paramName = BaseParser.getAttribute(node, "name");
    String paramTypeStr = BaseParser.getAttribute(node, "type");
    String paramValueStr = BaseParser.getAttribute(node, "value");
    
    TemplateRuleSet ruleSet = instance.getTemplateRuleSet();


    // Recorded before any check, so unknown names and null values still land among the defined
    // parameters; parseCopiedTemplateInstance replays exactly this map later and checks it against
    // the new rule set.
    instance.addDefinedParameter( paramName, paramValueStr );

    // An unknown name stops here, so nothing is stored in the instance's parameters or value types
    // for it.
    if (ruleSet.hasParameter(paramName) == false)
    {
        BaseParser.addParserError(parserErrors,
                       "TemplateInstance",
                       instance.getInstanceName(),
                       nodeLineNum,
                       new StringBuffer("Rule set ").append(ruleSet.getName())
                                                    .append(" does not have parameter ")
                                                    .append(paramName).append(" .")
                                                    .toString());
        return;
    }
    
    // Example: a parameter element naming x with no value attribute reports this error and stores
    // nothing, so parseUndefinedParams later either gives x its default or adds a second, value is
    // undefined error.
    if (paramValueStr == null) {
        BaseParser.addParserError(parserErrors, "TemplateInstance",
                       instance.getInstanceName(),
                       nodeLineNum,
                       new StringBuffer("Missing value for parameter ")
                                             .append(paramName)
                                                .append(".")
                                                .toString());
        return;
    }
    
    TemplateParam parameter = ruleSet.getParameter(paramName);
    
    // Get the type class for the parameter
    int paramValueType = parameter.getType();
    
    // create the value object
    Object paramValue = null;
    
    // Get the type of the parameter value.
    int paramType = 0;
    
    // With no type attribute the value is assumed to have the declared type, so the mismatch check
    // below always passes.
    if (paramTypeStr == null)
    {
        paramType = paramValueType;
    }
    else
    {
        try {
            // If the type text is not recognised, the error is reported and paramType stays 0, so
            // the comparison below also reports a mismatch unless the declared type is itself 0.
            paramType = TemplateBaseParser.getParamTypeID(paramTypeStr);
        } catch (InvalidDataException e) {
            BaseParser.addParserError(parserErrors, "TemplateInstance",
                     instance.getInstanceName(),
                     nodeLineNum,
                     new StringBuffer("Parameter ").append(paramName)
                                .append(" has illegal value type ")
                                .append(paramTypeStr).append(" .")
                                .toString());
        }
    }
    
    // A mismatch is only reported: conversion below still uses the declared type, and addValueType
    // later records the attribute's type. For example, attribute code 4 against declared code 8
    // logs this error, parses the text as a double and stores 4 as the value type.
    if (paramType != paramValueType)
    {
        BaseParser.addParserError(parserErrors, "TemplateInstance",
                       instance.getInstanceName(),
                       nodeLineNum,
                       new StringBuffer("Parameter ").append(paramName)
                                                     .append(" value type inconsistent with parameter type")
                                                     .toString());

    }
    
    // If needed, build the value object
    if (paramValueStr.equals("\\null"))
    {
        // The literal backslash-null text means no value object: paramValue stays null, so the raw
        // text itself is stored below and restrictions are not checked.
        paramValue = null;
    }
    else
    {
        try
        {
            // Conversion follows the rule set's declared type code: 5 boolean, 3 date, 8 double, 4
            // integer, 1 text kept as is.
            switch (paramValueType)
            {
                case 5:
                    // Boolean.valueOf never throws: true in any letter case gives TRUE, and every
                    // other text, such as yes, gives FALSE.
                    paramValue = Boolean.valueOf(paramValueStr);
                    break;

                case 3:
                {
                    // Pattern dd/MM/yyyy-HH:mm:ss expects day, month and year separated by
                    // slashes, a hyphen, then 24-hour time; text that cannot be parsed raises
                    // ParseException, handled below. A new formatter is built per call, so none is
                    // shared between calls.
                    SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy-HH:mm:ss");
                    paramValue = format.parse(paramValueStr);
                    break;
                }
                case 8:
                    paramValue = Double.valueOf(paramValueStr);
                    break;

                case 4:
                    // Example: 12 becomes Integer 12, while 12.5 or an empty string throws
                    // NumberFormatException.
                    paramValue = Integer.valueOf(paramValueStr);
                    break;

                case 1:
                    paramValue = paramValueStr;
                    break;

                // Any other declared code gets an error and leaves paramValue null.
                default:
                    BaseParser.addParserError(parserErrors, "TemplateInstance",
                                   instance.getInstanceName(),
                                   nodeLineNum,
                                   new StringBuffer("Parameter ").append(paramName)
                                                                 .append(" value inconsistent with parameter type")
                                                                 .toString());
            }
        }
        catch (NumberFormatException ex)
        {
            // After either conversion failure paramValue is still null, so the unparsed text is
            // stored below and restrictions are skipped.
            BaseParser.addParserError(parserErrors, "TemplateInstance",
                           instance.getInstanceName(),
                           nodeLineNum,
                           new StringBuffer("Parameter ").append(paramName)
                                                         .append(" value inconsistent with parameter type")
                                                         .toString());
        }
        catch (ParseException ex)
        {
            BaseParser.addParserError(parserErrors, "TemplateInstance",
                           instance.getInstanceName(),
                           nodeLineNum,
                           new StringBuffer("Parameter ").append(paramName)
                                                         .append(" value inconsistent with parameter type")
                                                         .toString());
        }
    }

    // Add the values \ types \ parameter to the instance
    instance.addValueType(paramName, new Integer(paramType));
    
    // A null paramValue covers the backslash-null marker, failed conversions and unknown type
    // codes; in each case the original text is stored instead of a typed object.
    if (paramValue == null) 
    {
        instance.addParameter(paramName, paramValueStr);
    }
    else 
    {
        instance.addParameter(paramName, paramValue);
        // The value is stored before validation, so an instance whose value breaks a restriction
        // still holds it, and only the error marks the problem.
        if (parameter.validateRestrictions(paramValue) == false)
        {
            BaseParser.addParserError(parserErrors, "TemplateInstance",
                           instance.getInstanceName(),
                           nodeLineNum,
                           new StringBuffer("Parameter ").append(paramName)
                                                         .append(" value does not satisfy the parameter restrictions.")
                                                         .toString());
        }
    }

    
    
}

/**
 * Rebuilds an existing instance under a new rule set by replaying its defined parameters as text,
 * using its recorded value types in place of type attributes. When isModifiedRuleSet is true the
 * rebuilt instance is registered in newMetaData; otherwise the old lifespan and situation names
 * are carried over.
 */
public void parseCopiedTemplateInstance(TemplateRuleSetInstance oldInstance, TemplateRuleSet newTemplateRuleSet, boolean isModifiedRuleSet)
{
    setTemplateRuleSet(newTemplateRuleSet);
    nodeLineNum = "";
    
    // Create a new instance
    String instanceName = oldInstance.getInstanceName();
    TemplateRuleSetInstance instance = new TemplateRuleSetInstance(instanceName);
    instance.setTemplateRuleSet(newTemplateRuleSet);
    // Keep the value types
    instance.setValueTypes(oldInstance.getValueTypes());
    
 
    // Parse the parameters
    HashMap paramValues = oldInstance.getDefinedParameters();
    // Only parameters the old instance recorded as defined are replayed; ones it got from defaults
    // are refilled by parseUndefinedParams from the new rule set, so a changed default is picked
    // up.
    Iterator it = paramValues.entrySet().iterator();
    Map.Entry entrySet;
    String paramName;
    String paramValueStr;
    while (it.hasNext())
    {
        entrySet = (Map.Entry) it.next();
        paramName = (String) entrySet.getKey();
        paramValueStr = (String) entrySet.getValue();
        instance.addDefinedParameter( paramName, paramValueStr );
        // Calls the text overload, which reads the value type from the instance rather than from
        // an attribute, hence setValueTypes is called before this loop.
        parseParameter( paramName,paramValueStr, instance);
    }
    // insure that all undefined parameters got their default value, or report an error
    parseUndefinedParams( instance);
    
    
    try
    {
        // newMetaData is updated outside this try, so when isModifiedRuleSet is true the instance
        // is registered there even if this add fails as a duplicate.
        newTemplateRuleSet.addTemplateRuleSetInstance(instance);
    }
    catch (ElementExistException e)
    {
        BaseParser.addParserError(parserErrors, "TemplateInstance", instanceName, nodeLineNum,
                       new StringBuffer("Template rule set ").append(newTemplateRuleSet.getName())
                                                             .append("already has instance")
                                                             .append(instanceName).toString());
    }

    // True registers the instance as new; false keeps it out of newMetaData and instead gives it
    // the old instance's lifespan and situation name sets.
    if (isModifiedRuleSet)
    {
        newMetaData.addNewInstance(instance);
    }
    else
    {
        // If the instance is to be copied, copy the lifespan names, situation names.
        HashSet lifespanNames = oldInstance.getLifespanNames();
        instance.setLifespanNames(lifespanNames);
        HashSet situationNames = oldInstance.getSituationNames();
        instance.setSituationNames(situationNames);
    }
    
}

/*
 * Parse parameters that where not defines and use default values or report an error
 */
private void parseUndefinedParams( TemplateRuleSetInstance instance)
{
    // Walks every parameter the rule set declares; explicit values were stored earlier, so only
    // missing ones reach the default-or-error choice.
    TemplateRuleSet newTemplateRuleSet = instance.getTemplateRuleSet();
    TemplateParam paramMetaData;
    String paramName;
    
     Iterator it = newTemplateRuleSet.getParameterIterator();

    while (it.hasNext())
    {
        paramMetaData = (TemplateParam) it.next();
        paramName = paramMetaData.getName();

        if (instance.hasParameter(paramName)) {
            continue;
        }
        // The default object is stored as is, with no restriction check and no entry in the
        // defined parameters or value types.
        if (paramMetaData.isDefValueUsed())
        {
            Object paramValue = paramMetaData.getDefaultValue();
            instance.addParameter(paramName, paramValue);
        }
        else
        {
            // No value and no default: reported, and the parameter stays absent from the instance.
            BaseParser.addParserError(parserErrors, "TemplateInstance", instance.getInstanceName(), nodeLineNum,
                           new StringBuffer("Parameter ").append(paramName).append(" value is undefined.").toString());
        }
    }
}    

/**
 * Text counterpart of the element overload, used when replaying a copied instance: same checks and
 * conversions, but the value type comes from the instance, and nothing new is added to value types
 * or defined parameters.
 */
private void parseParameter(String paramName,String paramValueStr,TemplateRuleSetInstance newInstance)
{
    TemplateRuleSet ruleSet = newInstance.getTemplateRuleSet();

    if (ruleSet.hasParameter(paramName) == false)
    {
        BaseParser.addParserError(parserErrors,
                       "TemplateInstance",
                       newInstance.getInstanceName(),
                       nodeLineNum,
                       new StringBuffer("Rule set ").append(ruleSet.getName())
                                                    .append(" does not have parameter ")
                                                    .append(paramName).append(" .")
                                                    .toString());
        return;
    }
    
    if (paramValueStr == null) {
        BaseParser.addParserError(parserErrors, "TemplateInstance",
                       newInstance.getInstanceName(),
                       nodeLineNum,
                       new StringBuffer("Missing value for parameter ")
                                             .append(paramName)
                                                .append(".")
                                                .toString());
        return;
    }
    
    TemplateParam parameter = ruleSet.getParameter(paramName);
    
    // Get the type class for the parameter
    int paramValueType = parameter.getType();
    
    // create the value object
    Object paramValue = null;
    
    // Get the type of the parameter value.
    int paramType = newInstance.getValueType(paramName);
    
    // As in the element overload, a mismatch is reported but conversion still uses the declared
    // type.
    if (paramType != paramValueType)
    {
        BaseParser.addParserError(parserErrors, "TemplateInstance",
                 newInstance.getInstanceName(),
                 nodeLineNum,
                 new StringBuffer("Parameter ").append(paramName)
                                               .append(" value type inconsistent with parameter type")
                                               .toString());
    }
    
    
    // If needed, build the value object
    if (!paramValueStr.equals("\\null"))
    try
    {
        // Same type codes as the element overload, except dates go through AmitUtils.parseDate
        // with the same pattern; since the other conversions throw no checked exception, the
        // ParseException handler below can only come from that call.
        switch (paramValueType)
        {
            case 5:
                paramValue = Boolean.valueOf(paramValueStr);
                break;
            case 3:
                paramValue = AmitUtils.parseDate(paramValueStr, "dd/MM/yyyy-HH:mm:ss") ;
                break;
            case 8:
                paramValue = Double.valueOf(paramValueStr);
                break;
            case 4:
                paramValue = Integer.valueOf(paramValueStr);
                break;
            case 1:
                paramValue = paramValueStr;
                break;
            default:
                BaseParser.addParserError(parserErrors, "TemplateInstance",
                               newInstance.getInstanceName(),
                               nodeLineNum,
                               new StringBuffer("Parameter ").append(paramName)
                                                             .append(" value inconsistent with parameter type")
                                                             .toString());
        }
    }
    catch (NumberFormatException ex)
    {
        BaseParser.addParserError(parserErrors, "TemplateInstance",
                       newInstance.getInstanceName(),
                       nodeLineNum,
                       new StringBuffer("Parameter ").append(paramName)
                                                     .append(" value inconsistent with parameter type")
                                                     .toString());
    }
    catch (ParseException ex)
    {
        BaseParser.addParserError(parserErrors, "TemplateInstance",
                       newInstance.getInstanceName(),
                       nodeLineNum,
                       new StringBuffer("Parameter ").append(paramName)
                                                     .append(" value inconsistent with parameter type")
                                                     .toString());
    }
    // Add the values \ parameter to the instance
    if (paramValue == null) 
    {
        // Null again covers the marker, failed conversions and unknown codes, so the raw text is
        // stored.
        newInstance.addParameter(paramName, paramValueStr);
    }
    else 
    {
        newInstance.addParameter(paramName, paramValue);
        if (parameter.validateRestrictions(paramValue) == false)
        {
            BaseParser.addParserError(parserErrors, "TemplateInstance",
                           newInstance.getInstanceName(),
                           nodeLineNum,
                           new StringBuffer("Parameter ").append(paramName)
                                                         .append(" value does not sutisfy the parameter restrictions.")
                                                         .toString());
        }
    }
}   

/**
 * Builds an instance from an API TemplateInstance, reading one value through getParamValue for
 * each parameter the rule set declares; names the TemplateInstance holds that the rule set does
 * not declare are ignored without an error.
 */
public void parseInstance(TemplateInstance templateInstance, TemplateRuleSet newTemplateRuleSet)
{
    setTemplateRuleSet(newTemplateRuleSet);
    nodeLineNum = "";
    
    // Create a new instance
    String instanceName = templateInstance.getInstanceName();
    TemplateRuleSetInstance instance = new TemplateRuleSetInstance(instanceName);
    instance.setTemplateRuleSet(newTemplateRuleSet);
    
    // Parse the parameters
    TemplateParam paramMetaData;
    String paramName;
    
    Iterator it = newTemplateRuleSet.getParameterIterator();

    while (it.hasNext())
    {
        paramMetaData = (TemplateParam) it.next();

        paramName = paramMetaData.getName();
        // Returns the typed value, the default, or null after reporting an error.
        Object paramValue =  getParamValue(paramMetaData, templateInstance);

        // addParameter is called even with null, so each declared parameter is passed in, null for
        // any that failed.
        instance.addParameter(paramName, paramValue);
        // Only values actually supplied and valid count as defined, kept in toString form, e.g.
        // Integer 7 as 7; defaults and failures are left out, so a later copy refills them from
        // the rule set.
        if ( templateInstance.exists(paramName) && (paramValue != null) ) {
            instance.addDefinedParameter( paramName, paramValue.toString() );
        }
    }
    
    try
    {
        // As in parse, a duplicate name thrown here also skips newMetaData.
        newTemplateRuleSet.addTemplateRuleSetInstance(instance);
        newMetaData.addNewInstance(instance);
    }
    catch (ElementExistException e)
    {
        BaseParser.addParserError(parserErrors, "TemplateInstance", instanceName, nodeLineNum,
                       new StringBuffer("Template rule set ").append(newTemplateRuleSet.getName())
                                                             .append("already has instance")
                                                             .append(instanceName).toString());
    }    
}

/**
 * Gets one parameter's value from the API object. A missing name takes the default if one is used,
 * else it is an error; a present name is read with the getter matching the declared type and then
 * checked against restrictions. Every failure reports an error and returns null.
 */
private Object getParamValue(TemplateParam paramMetaData, TemplateInstance templateInstance)
{
    String instanceName = templateInstance.getInstanceName();
    Object paramValue = null;
    

    String paramName = paramMetaData.getName();
    int paramType = paramMetaData.getType();
    
    // check existence of parameter
    if (templateInstance.exists( paramName ) == false) {
        // Parameter does not exist, but has default value
        if ( paramMetaData.isDefValueUsed() ) {
            // Defaults are returned without the restriction check applied to supplied values.
            paramValue =  paramMetaData.getDefaultValue();
            return paramValue;
        }
        BaseParser.addParserError(parserErrors, "TemplateInstance", instanceName, nodeLineNum,
                       new StringBuffer("Parameter ").append(paramName).append(" value is undefined.").toString());
        
        return null;   
    }
    
    // Get the value according to the correct type
    try {
        // Type codes match the conversions in parseParameter: 1 text, 5 boolean, 4 integer, 8
        // double, 3 date.
        switch (paramType) {
            case 1:
                paramValue =  templateInstance.getStringAttribute(paramName);
                break;
            case 5:
                paramValue =  templateInstance.getBooleanAttribute(paramName);
                break;
            case 4:
                paramValue = templateInstance.getIntegerAttribute(paramName);
                break;
            case 8:
                paramValue =  templateInstance.getDoubleAttribute(paramName);
                break;
            case 3:
                paramValue =  templateInstance.getDateAttribute(paramName);
                break;
            default:
                BaseParser.addParserError(parserErrors, "TemplateInstance",
                         instanceName,
                         nodeLineNum,
                         new StringBuffer("Parameter ").append(paramName)
                                               .append(" value has wrong type: was expected one of")
                                               .append("string, boolean, integer, double, date").toString());
                return null;
        }
    }
    catch (Exception ex) {
        // Any exception thrown by a typed getter is reported as a type inconsistency and yields
        // null.
        BaseParser.addParserError(parserErrors, "TemplateInstance",
                 instanceName,
                 nodeLineNum,
                 new StringBuffer("Parameter value for ").append(paramName)
                                               .append(" parameter is inconsistent with its type")
                                               .toString());
        return null;
    }
    

    // Validate parameter restrinctions
    if (!paramMetaData.validateRestrictions(paramValue)) {
        // A value that fails restrictions is not kept: unlike the XML paths, null is returned, and
        // parseInstance stores null.
        BaseParser.addParserError(parserErrors, "TemplateInstance",
                       instanceName,
                       nodeLineNum,
                       new StringBuffer("Parameter value for ").append(paramName)
                                             .append(" parameter does not sutisfy its restrictions.")
                                             .toString());
        return null;
    }
    
    return paramValue;
    
}

}
