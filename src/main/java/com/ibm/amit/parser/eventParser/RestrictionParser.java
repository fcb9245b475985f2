/*
 * Turns an XML restriction element into an AbstractAttributeRestriction whose kind is picked by an
 * attribute type code and an array dimension. parse records the calling context in fields, then
 * one build method creates the restriction and walks the element's children. Each child is handed
 * to a small parse helper that sets one facet. Enumeration values and the default value are
 * checked against the finished restriction, and problems are appended to the shared error list
 * rather than thrown. Because the context and the restriction live in instance fields that each
 * parse call overwrites, one instance can serve only one parse at a time.
 */
package com.ibm.amit.parser.eventParser;

import com.ibm.amit.metadata.dispatcher.AbstractAttributeRestriction;
import com.ibm.amit.metadata.dispatcher.ArrayAttributeRestriction;
import com.ibm.amit.metadata.dispatcher.BooleanAttributeRestriction;
import com.ibm.amit.metadata.dispatcher.DateAttributeRestriction;
import com.ibm.amit.metadata.dispatcher.DoubleAttributeRestriction;
import com.ibm.amit.metadata.dispatcher.IntAttributeRestriction;
import com.ibm.amit.metadata.dispatcher.StringAttributeRestriction;
import com.ibm.amit.metadata.situationManager.MetaDataUtil;
import com.ibm.amit.parser.ArrayParser;
import com.ibm.amit.parser.BaseParser;
import com.ibm.amit.parser.ParserConstants;
import com.ibm.amit.parser.sitMgrParser.SitMgrBaseParser;
import com.ibm.amit.utils.AmitUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.xerces.dom.NodeImpl;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * This class parse attribute restrictions.
 * 
 */

public class RestrictionParser extends BaseParser implements ParserConstants {

	/**
	 * Shared error list; each problem found while parsing is appended here via addParserError, so
	 * parse itself does not report failure except by returning null for an unknown type code.
	 */
	protected LinkedList parserErrors;

	/**
	 * Held for callers' warnings; none of the shown methods add to it.
	 */
	protected LinkedList parserWarnings;
	
	/**
	 * Line of the restriction element, read from its Line user data; used for most error messages,
	 * while whiteSpace and pattern errors use their own child's line instead.
	 */
	String restrictionNodeLineNum;
	
	/**
	 * definition, definitionName and restrictionObjName are reset by every parse call and only
	 * feed error messages, so errors are tagged with the context of the most recent parse.
	 */
	String definition;
	
	String definitionName;
	
	String restrictionObjName;
	
	/** the attribute restrictions */
	AbstractAttributeRestriction attributeRestriction;

	/**
	 * The lists are kept by reference, not copied, so errors added later are seen by the caller;
	 * both arguments must really be LinkedList instances or the casts throw ClassCastException.
	 */
	public RestrictionParser(List parserErrors, List parserWarnings) {
		this.parserErrors = (LinkedList) parserErrors;
		this.parserWarnings = (LinkedList) parserWarnings;
	}
	
	/**
	 * Returns the restriction built for this node, or null for a type code other than 1, 3, 4, 5
	 * or 8; a nonzero dimension always yields an ArrayAttributeRestriction regardless of which of
	 * those codes was given.
	 */
	public AbstractAttributeRestriction parse(Node node,
		int attributeType, int dimension, String definition, String definitionName, String restrictionObjName){
		this.definition = definition;
		this.definitionName = definitionName;
		this.restrictionObjName = restrictionObjName;
		// The node must be a Xerces NodeImpl for this cast; the Line entry is stored as a String.
		restrictionNodeLineNum = (String)((NodeImpl)node).getUserData("Line");

		// Code 1 builds a string restriction, 3 a date, 4 an int, 5 a boolean and 8 a double; for
		// example attributeType 4 with dimension 2 goes to the array builder with code 4 passed
		// along for element parsing.
		switch (attributeType) {
			case 1 :
				if (dimension == 0) {
					buildStringAttributeRestriction(node);
				} else {
					// Array of strings
					buildArrayAttributeRestriction(node, attributeType);
				} 
				break;
				
			case 3 :
				if (dimension == 0) {
					buildDateAttributeRestriction(node);
				} else {
					// Array of dates
					buildArrayAttributeRestriction(node, attributeType);
				} 
				break;
	
			case 4 :
				if (dimension == 0) {
					buildIntAttributeRestriction(node);
				} else {
					// Array of ints
					buildArrayAttributeRestriction(node, attributeType);
				} 
				break;
				
			case 5 :
				if (dimension == 0) {
					buildBooleanAttributeRestriction(node);
				} else {
					// Array of booleans
					buildArrayAttributeRestriction(node, attributeType);
				} 
				break;
				
			case 8 :
				if (dimension == 0) {
					buildDoubleAttributeRestriction(node);
				} else {
					// Array of doubles
					buildArrayAttributeRestriction(node, attributeType);
				} 
				break;
				
			default : 
				// The attribute Restriction is invalid.
				attributeRestriction = null;
				break;
		}
		
		return attributeRestriction;
	}
	
	/**
	 * Array restrictions take no facets from the children; only the defaultValue attribute of the
	 * node is read.
	 */
	private void buildArrayAttributeRestriction(Node node, int attributeType){
		attributeRestriction = 
			new ArrayAttributeRestriction();

		parseArrayDefaultValue(node, attributeType);
	}
	
	private void parseArrayDefaultValue(Node node, int attributeType){
		// Without a defaultValue attribute the array restriction keeps whatever default its
		// constructor sets.
		String value = getAttribute(node, "defaultValue");

		if(value == null){
			return;
		}
		
		ArrayList array;
		// ArrayParser is given '[' and ']' as the brackets and ',' as the separator, and the
		// attribute type code to parse each element; any exception it throws is turned into an
		// error and the default is then left unset.
		try {
			ArrayParser arrayParser = new ArrayParser('[', ']', ',');
			array = arrayParser.parse(value, attributeType, true);
			attributeRestriction.setDefaultValue(array);
		} catch (Exception e) {				
			addParserError(parserErrors, definition, definitionName, restrictionNodeLineNum, restrictionObjName + " has illegal default value " + value+" . "+e.getMessage());
		}
	}

	/**
	 * This method build a string restriction attribute.
	 * @param node
	 */
	private void buildStringAttributeRestriction(Node node){
	
		// Collected across all enumeration children and validated only after the loop, so every
		// facet is already on the restriction when the values are checked.
		ArrayList enumValues = new ArrayList();
		
		attributeRestriction = new StringAttributeRestriction();
		
		NodeList restrictionSubNodes = node.getChildNodes();
		
		int numOfNodes = restrictionSubNodes.getLength();
		for(int i = 0; i < numOfNodes; i++){	

			Node restrictionSubNode = restrictionSubNodes.item(i);	
			String restrictionSubNodeName = restrictionSubNode.getNodeName();
			
			// The checks are independent ifs, not else-ifs, but a child has one name so at most
			// one matches; repeated children of the same name overwrite the earlier facet, except
			// enumeration, which accumulates.
			if(restrictionSubNodeName.equals("length")){
				attributeRestriction.setHasRestrictions(true);
				parseLength(restrictionSubNode);
			}	
			
			if(restrictionSubNodeName.equals("maxLength")){
				attributeRestriction.setHasRestrictions(true);
				parseMaxLength(restrictionSubNode);
			}	
			
			if(restrictionSubNodeName.equals("minLength")){
				attributeRestriction.setHasRestrictions(true);
				parseMinLength(restrictionSubNode);
			}	

			if(restrictionSubNodeName.equals("whiteSpace")){
				attributeRestriction.setHasRestrictions(true);
				parseWhiteSpace(restrictionSubNode);
			}

			if(restrictionSubNodeName.equals("pattern")){
				attributeRestriction.setHasRestrictions(true);
				parsePattern(restrictionSubNode);
			}	
			
			if(restrictionSubNodeName.equals("enumeration")){
				attributeRestriction.setHasRestrictions(true);
				parseNextEnumeration(restrictionSubNode, enumValues);
			}		
		}	

		
		// These flags are read from the restriction after all children are applied, so the
		// combination checks below see the final state.
		boolean lengthUsed =((StringAttributeRestriction)attributeRestriction).isLengthUsed();
		boolean minLengthUsed = ((StringAttributeRestriction)attributeRestriction).isMinLengthUsed();
		boolean maxLengthUsed = ((StringAttributeRestriction)attributeRestriction).isMaxLengthUsed();
		
		// For example length together with maxLength gives this error, and because only maxLength
		// is set the next check adds a second one.
		if(lengthUsed && (minLengthUsed || maxLengthUsed)){		
			addParserError(parserErrors, definition, definitionName, restrictionNodeLineNum, restrictionObjName+" of type string can not have"+
					" both length and min/max length restrictions simultaneously.");
		}

		// min and max length must come as a pair; exactly one of them present is an error, both or
		// neither pass.
		if(minLengthUsed != maxLengthUsed){
			addParserError(parserErrors, definition, definitionName, restrictionNodeLineNum, restrictionObjName+"of type String doesn't have"+
					" both min and max length restriction, but have one of them.");
		}
		
		
		// In case string restriction has enumeration.
		if (!enumValues.isEmpty()) {
			// Already true if any enumeration child was seen; repeating it keeps this block
			// self-contained.
			attributeRestriction.setHasRestrictions(true);
			// validate the enumeration values
			parseValues(enumValues);
			
			// The list may contain null entries from values that failed conversion; parseValue
			// skips those without an error of its own.
			attributeRestriction.setEnum(enumValues);
		}
		
		// In case string restriction has default value.
		parseDefaultValue(node);
	}
	
	/**
	 * Checks every value in order; a bad value only records an error and does not remove it from
	 * the list.
	 */
	private void parseValues(List valuesList){
		Iterator it = valuesList.iterator();
		while(it.hasNext()) {
			Object value = it.next();
			parseValue(value);
		}
	}
	
	/**
	 * A null value, such as an enumeration entry that failed to convert, is skipped, so one bad
	 * input yields one error rather than two.
	 */
	private void parseValue(Object value){
		if(value == null){
			return;
		}
		
		// validateRestrictions runs against the facets set so far, which is why callers validate
		// only after all children are parsed.
		if(!attributeRestriction.validateRestrictions(value)) {
			addParserError(parserErrors, definition, definitionName, restrictionNodeLineNum, restrictionObjName+" default value "+value+" does not match the its restrictions.");
		}
	}

	/**
	 * Dates accept only enumeration children; other facet children are ignored, and
	 * setHasRestrictions is set only when at least one enumeration exists.
	 */
	private void buildDateAttributeRestriction(Node node){
		ArrayList enumValues = new ArrayList();
		
		attributeRestriction = new DateAttributeRestriction();

		NodeList restrictionSubNodes = node.getChildNodes();
		
		int numOfNodes = restrictionSubNodes.getLength();
		for(int i = 0; i < numOfNodes; i++){	

			Node restrictionSubNode = restrictionSubNodes.item(i);	
			if(restrictionSubNode.getNodeName().equals("enumeration")){
				parseNextEnumeration(restrictionSubNode, enumValues);
			}		
		}	
		
		// In case date restriction has enumeration.
		if (!enumValues.isEmpty()) {
			attributeRestriction.setHasRestrictions(true);
			// validate the enumeration values
			parseValues(enumValues);
			
			attributeRestriction.setEnum(enumValues);
		}

		// In case date restriction has default value.
		parseDefaultValue(node);
	}

	
	
	/**
	 * Int restrictions accept enumeration, pattern, min/max inclusive and exclusive, and
	 * totalDigits; other children are silently ignored.
	 */
	private void buildIntAttributeRestriction(Node node){
		ArrayList enumValues = new ArrayList();
		
		attributeRestriction = new IntAttributeRestriction();
		
		NodeList restrictionSubNodes = node.getChildNodes();
		
		int numOfNodes = restrictionSubNodes.getLength();
		for(int i = 0; i < numOfNodes; i++){	

			Node restrictionSubNode = restrictionSubNodes.item(i);	
			String restrictionSubNodeName = restrictionSubNode.getNodeName();
			
			if(restrictionSubNodeName.equals("enumeration")){
				attributeRestriction.setHasRestrictions(true);
				parseNextEnumeration(restrictionSubNode, enumValues);
			}	
			
			if(restrictionSubNodeName.equals("pattern")){
				attributeRestriction.setHasRestrictions(true);
				parsePattern(restrictionSubNode);
			}
			
			if(restrictionSubNodeName.equals("minInclusive")){
				attributeRestriction.setHasRestrictions(true);
				parseMinInclusive(restrictionSubNode);
			}

			if(restrictionSubNodeName.equals("maxInclusive")){
				attributeRestriction.setHasRestrictions(true);
				parseMaxInclusive(restrictionSubNode);
			}

			if(restrictionSubNodeName.equals("minExclusive")){
				attributeRestriction.setHasRestrictions(true);
				parseMinExclusive(restrictionSubNode);
			}

			if(restrictionSubNodeName.equals("maxExclusive")){
				attributeRestriction.setHasRestrictions(true);
				parseMaxExclusive(restrictionSubNode);
			}

			if(restrictionSubNodeName.equals("totalDigits")){
				attributeRestriction.setHasRestrictions(true);
				parseTotalDigits(restrictionSubNode);
			}
		}	

		// In case int restriction has enumeration.
		if (!enumValues.isEmpty()) {
			attributeRestriction.setHasRestrictions(true);
			// validate the enumeration values
			parseValues(enumValues);
			
			attributeRestriction.setEnum(enumValues);
		}

		// In case int restriction has default value.
		parseDefaultValue(node);
	}


	/**
	 * Same facets as the int case plus fractionDigits, with numeric bounds parsed as doubles.
	 */
	private void buildDoubleAttributeRestriction(Node node){
		ArrayList enumValues = new ArrayList();
		
		attributeRestriction = new DoubleAttributeRestriction();

		NodeList restrictionSubNodes = node.getChildNodes();
		
		int numOfNodes = restrictionSubNodes.getLength();
		for(int i = 0; i < numOfNodes; i++){	

			Node restrictionSubNode = restrictionSubNodes.item(i);
			String restrictionSubNodeName = restrictionSubNode.getNodeName();
			
			if(restrictionSubNodeName.equals("enumeration")){
				attributeRestriction.setHasRestrictions(true);
				parseNextEnumeration(restrictionSubNode, enumValues);
			}	
			
			if(restrictionSubNodeName.equals("pattern")){
				attributeRestriction.setHasRestrictions(true);
				parsePattern(restrictionSubNode);
			}
			

			if(restrictionSubNodeName.equals("minInclusive")){
				attributeRestriction.setHasRestrictions(true);
				parseMinInclusive(restrictionSubNode);
			}

			if(restrictionSubNodeName.equals("maxInclusive")){
				attributeRestriction.setHasRestrictions(true);
				parseMaxInclusive(restrictionSubNode);
			}

			if(restrictionSubNodeName.equals("minExclusive")){
				attributeRestriction.setHasRestrictions(true);
				parseMinExclusive(restrictionSubNode);
			}

			if(restrictionSubNodeName.equals("maxExclusive")){
				attributeRestriction.setHasRestrictions(true);
				parseMaxExclusive(restrictionSubNode);
			}

			if(restrictionSubNodeName.equals("totalDigits")){
				attributeRestriction.setHasRestrictions(true);
				parseTotalDigits(restrictionSubNode);
			}
			
			if(restrictionSubNodeName.equals("fractionDigits")){
				attributeRestriction.setHasRestrictions(true);
				parseFractionDigits(restrictionSubNode);
			}
		}	
		
		// In case double restriction has enumeration.
		if (!enumValues.isEmpty()) {
			attributeRestriction.setHasRestrictions(true);
			// validate the enumeration values
			parseValues(enumValues);
			
			attributeRestriction.setEnum(enumValues);
		}
		
		// In case double restriction has default value.
		parseDefaultValue(node);
	}

	/**
	 * Booleans read no children at all; only a default value may be set.
	 */
	private void buildBooleanAttributeRestriction(Node node){		
		attributeRestriction = new BooleanAttributeRestriction();

		// In case boolean restriction has default value.
		parseDefaultValue(node);
	}


	/**
	 * The value is converted with new Integer, whose NumberFormatException is not caught here and
	 * would leave parse; the instanceof check makes the call a no-op for any non-string
	 * restriction.
	 */
	private void parseLength(Node node){
		String length = getAttribute(node, "value");
		if(attributeRestriction instanceof StringAttributeRestriction){
			((StringAttributeRestriction)attributeRestriction).setLength(new Integer(length));
		}
	}
	
	private void parseMinLength(Node node){
		String minLength = getAttribute(node, "value");
		if(attributeRestriction instanceof StringAttributeRestriction){
			((StringAttributeRestriction)attributeRestriction).setMinLength(new Integer(minLength));
		}
	}
	
	private void parseMaxLength(Node node){
		String maxLength = getAttribute(node, "value");		
		if(attributeRestriction instanceof StringAttributeRestriction){
			((StringAttributeRestriction)attributeRestriction).setMaxLength(new Integer(maxLength));
		}
	}	
	
	/**
	 * Unlike the other facets, this reports against the whiteSpace child's own line.
	 */
	private void parseWhiteSpace(Node node){
		String whiteSpace = getAttribute(node, "value");		
		String nodeLineNum = (String)((NodeImpl)node).getUserData("Line");
		if(attributeRestriction instanceof StringAttributeRestriction){
			int whiteSpaceTypeInt = MetaDataUtil.getWhiteSpaceType(whiteSpace);
			// A result of 0 from getWhiteSpaceType counts as an unrecognized policy; the error is
			// recorded and 0 is still stored on the restriction.
			if(whiteSpaceTypeInt == 0){
				addParserError(parserErrors, definition, definitionName, nodeLineNum, restrictionObjName+" has illegal white space policy "+whiteSpace+" .");
			}
			((StringAttributeRestriction)attributeRestriction).setWhiteSpace(whiteSpaceTypeInt);
		}
	}
	
	private void parsePattern(Node node){
		// Read from the pattern attribute, not value as the other facets are.
		String pattern = getAttribute(node, "pattern");	
		String nodeLineNum = (String)((NodeImpl)node).getUserData("Line");
		// Any RuntimeException from setPattern, such as a regex syntax error, becomes a parser
		// error and the restriction keeps its previous pattern.
		try{
			attributeRestriction.setPattern(pattern);
		}catch(RuntimeException ex){
			addParserError(parserErrors, definition, definitionName, nodeLineNum, restrictionObjName+" has illegal pattern format "+pattern+" .");
		}
	}
	
	/**
	 * Converts one enumeration child to the restriction's value type and appends it; strings and
	 * dates stay as the raw text.
	 */
	private void parseNextEnumeration(Node node, ArrayList enumValues){
		String value = getAttribute(node, "value");
		Object enumValue = null;		
		
		if(attributeRestriction instanceof StringAttributeRestriction){
			enumValue = value;
		}	
		
		if(attributeRestriction instanceof DateAttributeRestriction){
			enumValue = value;
			// The parsed date is discarded; this call only records an error when the text does not
			// fit the date pattern, and the raw string is still added.
			try {
				// only checks the format, the value is kept as a string
				AmitUtils.parseDate((String)enumValue, "dd/MM/yyyy-HH:mm:ss");
			} catch (ParseException e) {
				addParserError(parserErrors, definition, definitionName, restrictionNodeLineNum, restrictionObjName+" has illegal date format string "+(String)enumValue+" .");
			}
		}
		
		// For int and double a failed conversion leaves enumValue null, so for example value 1.5
		// under an int restriction adds an error and a null entry, while 12 adds Integer 12.
		try{
			if(attributeRestriction instanceof IntAttributeRestriction){
				enumValue = Integer.valueOf(value);
			}
		
			if(attributeRestriction instanceof DoubleAttributeRestriction){
				enumValue = Double.valueOf(value);		
			}
		}catch(NumberFormatException e){
			addParserError(parserErrors, definition, definitionName, restrictionNodeLineNum, restrictionObjName+" has illegal enumerated value "+value+" .");
		}
		enumValues.add(enumValue);
	}
	
	/**
	 * Unlike the other bound parsers there is no null check here, so a missing value reaches
	 * Integer.parseInt or Double.parseDouble directly.
	 */
	private void parseMinInclusive(Node node){
		String value = getAttribute(node, "value");
		// Min and max share one value and type each, so minInclusive and minExclusive on the same
		// element leave whichever child comes later in document order.
		if(attributeRestriction instanceof IntAttributeRestriction){
			((IntAttributeRestriction)attributeRestriction).setMinValue(Integer.parseInt(value));
			((IntAttributeRestriction)attributeRestriction).setMinValueType(AbstractAttributeRestriction.INCLUSIVE); 
		}
		 
		if(attributeRestriction instanceof DoubleAttributeRestriction){
			((DoubleAttributeRestriction)attributeRestriction).setMinValue(Double.parseDouble(value));
			((DoubleAttributeRestriction)attributeRestriction).setMinValueType(AbstractAttributeRestriction.INCLUSIVE); 
		}
	}

	private void parseMaxInclusive(Node node){
		String value = getAttribute(node, "value");
		
		if(value == null){
			return;
		}
		
		if(attributeRestriction instanceof IntAttributeRestriction){
			((IntAttributeRestriction)attributeRestriction).setMaxValue(Integer.parseInt(value));
			((IntAttributeRestriction)attributeRestriction).setMaxValueType(AbstractAttributeRestriction.INCLUSIVE); 
		}
		 
		if(attributeRestriction instanceof DoubleAttributeRestriction){
			((DoubleAttributeRestriction)attributeRestriction).setMaxValue(Double.parseDouble(value));
			((DoubleAttributeRestriction)attributeRestriction).setMaxValueType(AbstractAttributeRestriction.INCLUSIVE); 
		}
	}

	private void parseMinExclusive(Node node){
		String value = getAttribute(node, "value");
		
		if(value == null){
			return;
		}
		
		if(attributeRestriction instanceof IntAttributeRestriction){
			((IntAttributeRestriction)attributeRestriction).setMinValue(new Integer(value));
			((IntAttributeRestriction)attributeRestriction).setMinValueType(AbstractAttributeRestriction.EXCLUSIVE); 
		}
		 
		if(attributeRestriction instanceof DoubleAttributeRestriction){
			((DoubleAttributeRestriction)attributeRestriction).setMinValue(new Double(value));
			((DoubleAttributeRestriction)attributeRestriction).setMinValueType(AbstractAttributeRestriction.EXCLUSIVE); 
		}
	}

	private void parseMaxExclusive(Node node){
		String value = getAttribute(node, "value");
		
		if(value == null){
			return;
		}
		
		if(attributeRestriction instanceof IntAttributeRestriction){
			((IntAttributeRestriction)attributeRestriction).setMaxValue(new Integer(value));
			((IntAttributeRestriction)attributeRestriction).setMaxValueType(AbstractAttributeRestriction.EXCLUSIVE); 
		}
		 
		if(attributeRestriction instanceof DoubleAttributeRestriction){
			((DoubleAttributeRestriction)attributeRestriction).setMaxValue(new Double(value));
			((DoubleAttributeRestriction)attributeRestriction).setMaxValueType(AbstractAttributeRestriction.EXCLUSIVE); 
		}
	}

	/**
	 * The same Integer digit count is stored for both int and double restrictions.
	 */
	private void parseTotalDigits(Node node){
		String value = getAttribute(node, "value");
		
		if(value == null){
			return;
		}
		
		if(attributeRestriction instanceof IntAttributeRestriction){
			((IntAttributeRestriction)attributeRestriction).setTotalDigits(new Integer(value));
		}
		 
		if(attributeRestriction instanceof DoubleAttributeRestriction){
			((DoubleAttributeRestriction)attributeRestriction).setTotalDigits(new Integer(value));
		}
	}
	
	private void parseFractionDigits(Node node){
		String value = getAttribute(node, "value");
		
		if(value == null){
			return;
		}
		
		if(attributeRestriction instanceof DoubleAttributeRestriction){
			((DoubleAttributeRestriction)attributeRestriction).setFractionalDigits(new Integer(value));
		}
	}

	/**
	 * Converts the defaultValue attribute to the restriction's value type, validates it against
	 * the facets and enumeration already set, and stores it; callers invoke it last for that
	 * reason.
	 */
	private void parseDefaultValue(Node node){
		String value = getAttribute(node, "defaultValue");	
		
		Serializable defaultValueObj = null;
		
		if(value == null){
			return;
		}
		
		// the null marker is stored as is, without validation
		if(value.equals("\\null")){
			defaultValueObj = value;
			attributeRestriction.setDefaultValue(defaultValueObj);
			return;
		}
		
		if(attributeRestriction instanceof StringAttributeRestriction){
			String strValue = value;
			// One pair of matching outer quotes is stripped, so "abc" in double or single quotes
			// becomes abc; mixed quotes such as "abc' are kept as written.
			if((strValue.startsWith("\"") && strValue.endsWith("\"")) ||
					strValue.startsWith("'") && strValue.endsWith("'")){
				strValue = strValue.substring(1,strValue.length()-1);
			}
			defaultValueObj = strValue;
		}	
		
		if(attributeRestriction instanceof DateAttributeRestriction){
			// Starts as the raw string so that, if parsing fails, the error message and the stored
			// default are still the original text.
			defaultValueObj = value;
			try {
				defaultValueObj = AmitUtils.parseDate(value, "dd/MM/yyyy-HH:mm:ss");
			} catch (ParseException e) {
				addParserError(parserErrors, definition, definitionName, restrictionNodeLineNum, restrictionObjName+" has illegal date format string "+(String)defaultValueObj+" .");
			}
		}

		// A failed int or double conversion leaves defaultValueObj null, so validation is skipped
		// and null is stored as the default.
		try{
			if(attributeRestriction instanceof IntAttributeRestriction){
			
				defaultValueObj = new Integer(value);
			}
		
			if(attributeRestriction instanceof DoubleAttributeRestriction){
				defaultValueObj = new Double(value);		
			}
		}catch(NumberFormatException e){
			addParserError(parserErrors, definition, definitionName, restrictionNodeLineNum, restrictionObjName+" has illegal default value " + value + " .");
		}

		if(attributeRestriction instanceof BooleanAttributeRestriction){
			// An invalid value is reported but still converted; Boolean.valueOf gives true only
			// for true in any case, so for example yes is stored as false.
			if (!SitMgrBaseParser.isBoolean(value))
				addParserError(parserErrors, definition, definitionName, restrictionNodeLineNum, restrictionObjName+" has illegal default value " + value + " .");
			defaultValueObj = Boolean.valueOf(value);		
		}
		
		// Validation failures only add an error; the default is stored whether or not it matched.
		parseValue(defaultValueObj);
	
		attributeRestriction.setDefaultValue(defaultValueObj);
	}
}
