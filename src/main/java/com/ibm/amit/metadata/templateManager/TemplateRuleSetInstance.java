/*
 * Holds one named instance of a rule set: parameter values keyed by name, defined parameter
 * strings, value type codes, and the names of the situations and lifespans made for it.
 * plantInstanceParameters uses the parameter values to fill $name$ placeholders in text.
 * getParameterDesc and getTemplateDescriptionSentense reach through the back reference to the
 * owning TemplateRuleSet, which stays null until the rule set sets it.
 */
package com.ibm.amit.metadata.templateManager;

import com.ibm.amit.exceptions.ElementExistException;
import com.ibm.amit.utils.AmitUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class TemplateRuleSetInstance implements Serializable{
	public static final long serialVersionUID = 0L;
	
	private String instanceName;
	private TemplateRuleSet templateRuleSet;
	private HashMap parameters;
	private HashMap definedParameters;
	private HashMap valueTypes;

	// the names of the situations that correspond to this instance
	private HashSet situationNames;
	// the names of the lifespans that correspond to this instance
	private HashSet lifespanNames;

	public TemplateRuleSetInstance(String instName){
		instanceName = instName;
		parameters = new HashMap();
		definedParameters = new HashMap();
		valueTypes = new HashMap();
		lifespanNames = new HashSet();
		situationNames = new HashSet();
	}

	
	public TemplateRuleSetInstance(TemplateRuleSetInstance oldInstance){
		instanceName = oldInstance.instanceName;
		// Shares the very same collections as oldInstance rather than copies, so adding to either
		// instance changes both; the rule set link starts null.
		parameters = oldInstance.parameters;
		definedParameters = oldInstance.definedParameters;
		valueTypes = oldInstance.valueTypes;
		lifespanNames = oldInstance.lifespanNames;
		situationNames = oldInstance.situationNames;
		templateRuleSet = null;
	}
	
	public String getInstanceName() {
		return instanceName;
	}

	public HashSet getLifespanNames() {
		return lifespanNames;
	}

	public HashMap getParameters() {
		return parameters;
	}

	public HashSet getSituationNames() {
		return situationNames;
	}

	public void setInstanceName(String string) {
		instanceName = string;
	}

	public void setLifespanNames(HashSet set) {
		lifespanNames = set;
	}

	public void setParameters(HashMap map) {
		parameters = map;
	}
	
	public void addParameter(String paramName, Object paramValue){
		parameters.put(paramName, paramValue);
	}

	public void setSituationNames(HashSet set) {
		situationNames = set;
	}

	public Iterator getSituationNamesIterator() {
		return situationNames.iterator();
	}

	public Iterator getLifespanNamesIterator() {
		return lifespanNames.iterator();
	}
	
	public void setTemplateRuleSet( TemplateRuleSet ruleSet ){
		templateRuleSet = ruleSet;
	}
	
	public TemplateRuleSet getTemplateRuleSet() {
		return templateRuleSet;
	}

	public void addLifespanName(String lifespanName) throws ElementExistException {
		// A duplicate name throws with the name as its message and leaves the set unchanged.
		if( lifespanNames.contains(lifespanName) )
			throw new ElementExistException(lifespanName);
		lifespanNames.add( lifespanName );
	}
	
	public void addSituationName(String situationName) throws ElementExistException {
		if( situationNames.contains(situationName) )
			throw new ElementExistException (situationName);
		situationNames.add( situationName );
	}
  
    // plants (substitute $ParamName$ with the parameeter's value) the instance's
    // parameters inside the input string and returns the result string.
    public String plantInstanceParameters( String str ){
        if ( str == null ) return str;    // if str is null it nothing to plant
        
        // Edits happen in strBuffer, and str is refreshed from it after each step, so the indices
        // always refer to the current text.
        StringBuffer strBuffer = new StringBuffer( str );
        int startIx, endIx;
        startIx = str.indexOf("$");
        while( startIx != -1 ){
            endIx = str.indexOf( "$", startIx+1);
            // A lone $ with no closing partner ends the scan, and the rest of the text is kept as
            // is.
            if ( endIx == -1 ) break; //assumption: str is valid
            String paramName= str.substring(startIx+1, endIx);
            if ( parameters.containsKey(paramName) ){
                Object paramValue = parameters.get( paramName );
                // Null values and the backslash-null marker are both written as the text null.
                if (paramValue == null || (paramValue instanceof String && paramValue.equals("\\null"))) {
                    paramValue = "null";
                }
                String paramValueStr = null;
                if ( paramValue instanceof Date ) {
                    // Dates go through AmitUtils.formatDate with a fixed day/month/year-time
                    // pattern; every other value uses toString.
                    paramValueStr = AmitUtils.formatDate( (Date)paramValue, "dd/MM/yyyy-HH:mm:ss" );
                } else {
                    paramValueStr = paramValue.toString();
                }
                strBuffer.replace(startIx, endIx+1, paramValueStr);
                // Example: for "a $x$ b" with x=5, startIx is 2 and endIx is 4, so that span
                // becomes "5", giving "a 5 b". The search resumes at 3, just past the inserted
                // value, so a $ inside a value is never taken as a placeholder.
                startIx += paramValueStr.length();
            } else {
                // An unknown name stays in place, and the search resumes after its closing $, so
                // that $ never opens a new placeholder. For example, "$y$x$" with only x known
                // stays unchanged.
                startIx = endIx+1;
            }
            str = strBuffer.toString();
            startIx = str.indexOf("$", startIx);
        }
        return strBuffer.toString();
    }

    public boolean hasParameter(String paramName) {
        return parameters.containsKey( paramName );
    }
    
    public HashMap getDefinedParameters() {
        return definedParameters;
    }

    public void setDefinedParameters(HashMap map) {
        definedParameters = map;
    }

    public void addDefinedParameter(String name, String valueStr) {
        definedParameters.put(name, valueStr);
    }

    public HashMap getValueTypes() {
        return valueTypes;
    }
    
    public void setValueTypes(HashMap map) {
        valueTypes = map;
    }
    
    public void addValueType(String parameterName, Integer valueType){
        valueTypes.put(parameterName, valueType);
    }

    public int getValueType(String paramName) {
        // A name with no recorded type yields 0.
        int paramType = 0;
        if ( valueTypes.containsKey(paramName) ){
            paramType = ((Integer)valueTypes.get(paramName)).intValue();
        }
        return paramType;
    }
    
    public String getParameterDesc( String parameterName ){
        // Returns null when no rule set is linked or when the rule set has no parameter of that
        // name.
        if ( templateRuleSet == null ){
            return null;
        }
        TemplateParam param = templateRuleSet.getParameter(parameterName);
        if ( param == null ){  // no such parameter found
            return null;
        }
        String desc = param.getDescription();
        return desc;
    }
  
    public String getTemplateDescriptionSentense() {
        if (templateRuleSet == null)
            return null;
        return templateRuleSet.getDescriptionSentence();
    }
}
