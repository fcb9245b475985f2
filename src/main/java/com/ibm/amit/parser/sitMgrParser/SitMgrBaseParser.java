package com.ibm.amit.parser.sitMgrParser;

import com.ibm.amit.api.EepExpression;
import com.ibm.amit.exceptions.InvalidDataException;
import com.ibm.amit.exceptions.NoSuchElementException;
import com.ibm.amit.metadata.situationManager.Attribute;
import com.ibm.amit.metadata.situationManager.Event;
import com.ibm.amit.metadata.situationManager.SitMgrMetaData;
import com.ibm.amit.parser.BaseParser;
import com.ibm.amit.parser.ParserError;
import com.ibm.amit.utils.IUniqueIDGenerator;
import com.ibm.eep.Eep;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * This is the base parser for the situation manager parser. 
 * It contains new/old metadata to allow updating.
 * In addition it contains the EEP instance.
 */

public class SitMgrBaseParser extends BaseParser
{
    /**
     * currMetaData is the metadata in force before this parse and newMetaData the one being built.
     * Active users are looked up and recorded in newMetaData only.
     */
    protected SitMgrMetaData currMetaData;
    protected SitMgrMetaData newMetaData;
    /**
     * The error and warning lists are the caller's own objects, not copies, so every
     * addParserError call appends to the caller's list.
     */
    protected LinkedList parserErrors;
    protected LinkedList parserWarnings;
    protected Eep eep;
    protected IUniqueIDGenerator IDgenerator;
    /**
     * Expression variables starting with this prefix are skipped by addActiveUsers and never
     * recorded as attribute users.
     */
    public static final String VARIABLE_KEY_PREFIX = "key.";
    
    /**
     * When true, addActiveUsers returns at once and records no users. Both argument constructors
     * set it to false.
     */
    private boolean iterativeParse;
    
    /**
     * Leaves every field null, so addParserError and addActiveUsers throw NullPointerException
     * until the fields are set.
     */
    public SitMgrBaseParser() 
    {
    }
    
    public SitMgrBaseParser( Eep newEep, 
                             SitMgrMetaData currMetaDataObj, 
                             SitMgrMetaData newMetaDataObj, 
                             LinkedList databaseParserErrors,
                             LinkedList databaseParserWarnings) 
    {
        currMetaData = currMetaDataObj;
        newMetaData = newMetaDataObj;
        parserErrors = databaseParserErrors;
        parserWarnings = databaseParserWarnings;
        
        eep = newEep;

        iterativeParse = false; //default
    }

    /**
     * Same as the five-argument constructor, except that it also sets IDgenerator, which the other
     * leaves null.
     */
    public SitMgrBaseParser( Eep newEep, 
                             SitMgrMetaData currMetaDataObj, 
                             SitMgrMetaData newMetaDataObj, 
                             LinkedList databaseParserErrors,
                             LinkedList databaseParserWarnings,
                             IUniqueIDGenerator IDgeneratorObj) 
    {
        currMetaData = currMetaDataObj;
        newMetaData = newMetaDataObj;
        parserErrors = databaseParserErrors;
        parserWarnings = databaseParserWarnings;
        
        eep = newEep;
        IDgenerator = IDgeneratorObj;

        iterativeParse = false; //default
    }

    /**
     * The match ignores case, so "TRUE" and "False" pass. Null gives false, because
     * equalsIgnoreCase(null) is false.
     */
    public static boolean isBoolean( String name )
    {
        if ( !( "true".equalsIgnoreCase(name) || "false".equalsIgnoreCase(name) ) )
            return false;
        
        return true;
    }

    /**
     * A null string gives a null expression, not an error. Any exception from EepExpression is
     * rethrown as InvalidDataException carrying only its message, so the original type and stack
     * trace are lost.
     */
    protected EepExpression getEepExpressionOrNull( String eepExpressionStr, 
                                                    HashMap elements,
                                                    HashMap elementsIndexes,
                                                    HashMap aliasesMap,
                                                    String eventName) 
        throws InvalidDataException
    {
        EepExpression eepExpression = null;
        if ( eepExpressionStr == null )
            return null;
        try 
        {
            
            eepExpression = new EepExpression( eepExpressionStr, 
                                               elements, 
                                               elementsIndexes, 
                                               aliasesMap, 
                                               eventName, 
                                               eep );
        }
        catch ( Exception ex )
        {
            throw new InvalidDataException( ex.getMessage() );
        }
        return eepExpression;
    }
    

    //parse eepExpression for the FQNs used in it and add the user (named with definitionName)
    //to the underlying attributes. If aliases map is not empty (and it's a filter expression) it parses this map for the
    //aliases used in the expression.
    protected void addActiveUsers(String definitionName, String eventName, EepExpression eepExpression, HashMap aliases)
    {
        // This check comes before the null check, so an iterative parse records nothing even for a
        // valid expression.
        if (isIterativeParse())
            return;
        
        String variable = null;
        String variableEventName = null;
        Event variableEvent = null;
        String attributeName = null;
        String subAttributeName = null;
        int numOfEepExprVariables = 0;
        
        if (eepExpression == null)
            return;

        // Example: with event Order, "Order.amount" resolves to event Order, attribute amount;
        // "amount" resolves to eventName, attribute amount; "key.id" is skipped.
        String eepExpressionVariables[] = eepExpression.getExpressionVariables();
        numOfEepExprVariables = eepExpressionVariables.length;
        for (int i = 0; i < numOfEepExprVariables; i++) 
        {
            variable = eepExpressionVariables[i];
            if (variable.startsWith(SitMgrBaseParser.VARIABLE_KEY_PREFIX))
                continue;
           
            // get eventName and attributeName
            int separatorIx = variable.indexOf(".");
            if (separatorIx != -1) //FQN
            {
                //get the event name for current variable
                variableEventName = variable.substring(0, separatorIx);
                //verify event name
                if (!(newMetaData.hasEvent(variableEventName) || aliases.containsKey(variableEventName))) { //the variable's "event name" is not an event --> it an attribute value
                    variableEventName = eventName;
                    attributeName = variable;
                } else { 
                    attributeName = variable.substring(separatorIx+1);
                }
            } 
            else //no separator
            {
                variableEventName = eventName;
                attributeName = variable;
            }
                
            // Built-in attributes take no users, so they are skipped before alias lookup.
            if (Attribute.isBuiltIn(attributeName)) {
                continue;
            }
            // An alias is replaced by the event name it maps to. This runs after the event test,
            // so a prefix may be either a real event or an alias.
            if (aliases.containsKey(variableEventName)) {
                variableEventName = (String)aliases.get(variableEventName);
            }
                    
            //get the string representing the key (if exists)
            int openBracketIx = attributeName.indexOf("[");
            // Example: "prices[key.id]" becomes "prices", so indexed use counts as use of the
            // whole attribute.
            if (openBracketIx != -1)
                attributeName = attributeName.substring( 0, openBracketIx );

            // A missing event or attribute raises NoSuchElementException, and that variable alone
            // is skipped; the loop goes on.
            try {
                //set as user of attribute in the event
                variableEvent = (Event)newMetaData.getEvent(variableEventName);
                Attribute attribute = (Attribute)variableEvent.getAttribute(attributeName);
                attribute.addUser(1, definitionName);
            } catch (NoSuchElementException ex) {
               // the attribute does not belong to the event; it is skipped
               continue;
            }
        } // for i
    }


    public void addParserError( String definition, String definitionName, String lineNum, String errMsg )
    {
        ParserError parserError = new ParserError( definition, definitionName, lineNum, errMsg );
        parserErrors.add( parserError );

    }

    public void addParserError( String definition, String definitionName, String errMsg )
    {
        ParserError parserError = new ParserError( definition, definitionName, errMsg );
        parserErrors.add( parserError );
    }
    
    /*Add a parserError when the error indication is of specific syntax in the definition
     * element. For example it is used for Script segment - in this case definitionSegmentName
     * indicates the segment's name that the error refers to.
     */
    public void addParserError( String definition, String definitionName, String definitionSegmentName, String lineNum, String errMsg )
    {
        // No ParserError constructor takes the segment name, so it is set after construction.
        ParserError parserError = new ParserError( definition, definitionName, lineNum, errMsg );
        parserError.setDefinitionSegmentName(definitionSegmentName);
        parserErrors.add( parserError );
    }

    
    public boolean isIterativeParse()
    {
        return iterativeParse;
    }
    
    public void setIterativeParse( boolean b )
    {
        iterativeParse = b;
    }

}
