/*
 * Base for template parsers, holding the situation manager metadata, the old and new template
 * metadata, the caller's error and warning lists and an Eep instance from the constructor, plus a
 * template rule set supplied later. Its checks treat an attribute value either as a literal or as
 * a reference to a template parameter written between two dollar signs, and look that parameter up
 * in the rule set. setTemplateRuleSet must therefore run before spellAttribute or a type check
 * meets a dollar-wrapped value, since those paths call the rule set directly.
 */
package com.ibm.amit.parser.templateMgrParser;

import com.ibm.amit.exceptions.InvalidDataException;
import com.ibm.amit.metadata.situationManager.SitMgrMetaData;
import com.ibm.amit.metadata.templateManager.TemplateMgrMetaData;
import com.ibm.amit.metadata.templateManager.TemplateParam;
import com.ibm.amit.metadata.templateManager.TemplateRuleSet;
import com.ibm.amit.parser.BaseParser;
import com.ibm.amit.parser.ParserConstants;
import com.ibm.amit.parser.ParserError;
import com.ibm.eep.Eep;

import java.util.LinkedList;

public class TemplateBaseParser extends BaseParser implements ParserConstants
{
    protected SitMgrMetaData sitMgrMetaData;
    protected TemplateMgrMetaData oldMetaData;
    protected TemplateMgrMetaData newMetaData;
    protected LinkedList parserErrors;
    protected LinkedList parserWarnings;
    protected Eep eep;
    /**
     * Not set by the constructor; stays null until setTemplateRuleSet is called.
     */
    protected TemplateRuleSet templateRuleSet;
    
    public TemplateBaseParser( Eep newEep,
                               SitMgrMetaData sitMgrMetaDataObj,
                               TemplateMgrMetaData oldMetaDataObj, 
                               TemplateMgrMetaData newMetaDataObj,
                               LinkedList parserErrorsList,
                               LinkedList parserWarningsList )
    {
        eep = newEep;
        sitMgrMetaData = sitMgrMetaDataObj;
        oldMetaData = oldMetaDataObj;
        newMetaData = newMetaDataObj;
        parserErrors = parserErrorsList;
        parserWarnings = parserWarningsList;        
    }

    /**
     * Walks the value from one dollar sign to the next, taking the text between as a parameter
     * name; for "a$p$b$q$" it reads p (signs at 1 and 3), resumes after 3 and reads q (signs at 5
     * and 7). An odd count of signs throws, and so does a name missing from the rule set. The
     * whole value is registered once per parameter found, so that example registers it twice.
     */
    public void spellAttribute( String attributeValue )
        throws InvalidDataException
    {
        int startIx = -1;
        int endIx = -1;

        startIx = attributeValue.indexOf( "$" );
        while ( startIx != -1 )
        {
            endIx = attributeValue.indexOf( "$", startIx + 1 );
            if ( endIx == -1 ) 
                throw new InvalidDataException( "Attribute value " + attributeValue + " has unclosed parameter sign." );
            String paramName = attributeValue.substring( startIx + 1, endIx );
            if ( !templateRuleSet.hasParameter( paramName ) )
                throw new InvalidDataException( "Attribute value " + attributeValue + " contains undefined parameter " + paramName + "." );     
            
            templateRuleSet.addParameterizedAttribute( attributeValue );
            startIx = attributeValue.indexOf( "$", endIx + 1 );
        }     
    }
    
    /**
     * Appends to the list given at construction; this form records a line number, the
     * three-argument form below omits it.
     */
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
        // Built like the four-argument form, then tagged with the segment name before it is added,
        // so the list never holds it untagged.
        ParserError parserError = new ParserError( definition, definitionName, lineNum, errMsg );
        parserError.setDefinitionSegmentName(definitionSegmentName);
        parserErrors.add( parserError );
    }
    
    // type ids: 1 string, 4 integer, 8 double, 5 boolean, 3 date
    public static int getParamTypeID( String typeStr ) throws InvalidDataException
    {
        if ( typeStr == null )
            throw new InvalidDataException( typeStr );
        if ( typeStr.equals( "string" ) )
            return 1;
        if ( typeStr.equals( "integer" ) )
            return 4;
        if ( typeStr.equals( "double" ) )
            return 8;
        if ( typeStr.equals( "boolean" ) )
            return 5;
        if ( typeStr.equals( "date" ) )   
            return 3;
        
        throw new InvalidDataException( typeStr );
    }
    
    public boolean isStrOrParamBoolean( String attributeValue )
    {
        if ( attributeValue == null )
            return false;
        
        String value = attributeValue.trim();
        
        if ( value.equalsIgnoreCase( "true" ) || value.equalsIgnoreCase( "false" ) )
            return true;
        
        // Only trimmed values of three or more characters count as a parameter reference, so "$$"
        // and "$" are plain text and yield false.
        int lastCharIx = value.length() - 1;
        if ( lastCharIx > 1 )
        {
            if ( value.charAt( 0 ) == '$' && value.charAt( lastCharIx ) == '$' )
            {
                String paramName = value.substring( 1 , lastCharIx );
                // A dollar-wrapped name that the rule set does not define is no error here; it
                // falls through to the final false.
                if ( templateRuleSet.hasParameter( paramName ) )
                {
                    TemplateParam param = templateRuleSet.getParameter( paramName );
                    if ( param.getType() == 5 )
                        return true;
                    else 
                        return false;
                }
            }
        }
        
        return false;
    }
    
    public boolean isStrOrParamNumeric( String attributeValue )
    {
        if ( attributeValue == null )
            return false;
        
        String value = attributeValue.trim();
        
        int lastCharIx = value.length() - 1;
        if ( lastCharIx > 1 )
        {
            if ( value.charAt( 0 ) == '$' && value.charAt( lastCharIx ) == '$' )
            {
                String paramName = value.substring( 1 , lastCharIx );
                if ( templateRuleSet.hasParameter( paramName ) )
                {
                    TemplateParam param = templateRuleSet.getParameter( paramName );
                    if ( param.getType() == 4 ||
                         param.getType() == 8 )
                        return true;
                    else 
                        return false;
                }
            }
        }
        
        try
        {
            // parseDouble also accepts forms such as "1e3" and "NaN", so both count as numeric; an
            // undefined "$x$" reaches here, fails to parse and gives false.
            Double.parseDouble( attributeValue );
            return true;
        }
        catch(NumberFormatException ex)
        {
            return false;
        }
    }
    
    public boolean isStrOrParamInteger( String attributeValue )
    {
        if ( attributeValue == null )
            return false;
        
        String value = attributeValue.trim();
        
        int lastCharIx = value.length() - 1;
        if ( lastCharIx > 1 )
        {
            if ( value.charAt( 0 ) == '$' && value.charAt( lastCharIx ) == '$' )
            {
                String paramName = value.substring( 1 , lastCharIx );
                if ( templateRuleSet.hasParameter( paramName ) )
                {
                    TemplateParam param = templateRuleSet.getParameter( paramName );
                    if ( param.getType() == 4 )
                        return true;
                    else 
                        return false;
                }
            }
        }
        
        try
        {
            // Parses the original, untrimmed value, so " 5" returns false here although the
            // trimmed copy was used for the parameter test; "1.0", "1e3" and values outside the
            // int range also return false.
            Integer.parseInt( attributeValue );
            return true;
        }
        catch(NumberFormatException ex)
        {
            return false;
        }
    }
    
    /**
     * Replaces the rule set used by every later lookup; the object is kept, not copied, so later
     * changes to it are seen here.
     */
    public void setTemplateRuleSet( TemplateRuleSet set )
    {
        templateRuleSet = set;
    }
    
    
    
}
