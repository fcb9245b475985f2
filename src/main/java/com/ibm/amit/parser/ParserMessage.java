/*
 * Base type for parser messages: it holds a definition label, a definition name, a line, a column
 * and the message text, all as strings, and getParserMessage joins them into one readable
 * sentence. Subclasses such as ParserError supply toString, and ParserError prefixes that
 * sentence.
 */
package com.ibm.amit.parser;

import java.io.Serializable;

public abstract class ParserMessage  implements Serializable{

  public static final long serialVersionUID = 0L;
  
  private String definition;
  private String definitionName;
  /**
   * Both constructors set this to an empty string, and only its setter changes it.
   */
  private String definitionSegmentName;
  private String lineNum;
  private String columnNum;
  private String message;
  
  /**
   * UNKNOWN is the empty string, so in getParserMessage the tests against UNKNOWN and against an
   * empty literal check the same thing.
   */
  public static final String UNKNOWN = "";
  public static final String EVENT = "Event";
  public static final String KEY = "Key";
  public static final String LIFESPAN = "Lifespan"; 
  public static final String SITUATION = "Situation";
  public static final String DATABASE = "Database";
  public static final String PLUGIN = "PlugIn";
  public static final String ACTION = "Action";
  public static final String EVENT_ACTION = "EventAction";
  public static final String TEMPLATE_RULE_SET = "TemplateRuleSet";
  public static final String TEMPLATE_LIFESPAN = "TemplateLifespan";
  public static final String TEMPLATE_SITUATION = "TemplateSituation";
  public static final String TEMPLATE_INSTANCE = "TemplateInstance";
  public static final String LIFESPAN_TEMPLATE_INSTANCE = "LifespanTemplateInstance";
  public static final String SITUATION_TEMPLATE_INSTANCE = "SituationTemplateInstance";
  
  public static final String SITUATION_STATIC_CYCLES = "situationStaticCycles";
  
  /**
   * Leaves every field null, so definition must be set before getParserMessage is called, because
   * that method calls equals on it.
   */
  public ParserMessage() {
  }

  public ParserMessage(String definition, String definitionName, String lineNum,
                       String message) {

    this.definition = definition;
    this.definitionName = definitionName;
    this.definitionSegmentName = "";
    this.lineNum = lineNum;
    this.columnNum = "";
    this.message = message;
    }


  public ParserMessage(String definition,
                       String definitionName,
                       String lineNum,
                       String column,
                       String message) {

    this.definition = definition;
    this.definitionName = definitionName;
    this.definitionSegmentName = "";
    this.lineNum = lineNum;
    this.columnNum = column;
    this.message = message;
    }

  public String getDefinitionName() {
    return definitionName;
    }

  public String getLineNum() {

    return lineNum;
    }

  public String getColumnNum() {

    return columnNum;
}

  public String getMessage() {

    return message;
    }

  public void setDefinitionName(String name) {
    definitionName = name;
    }

  public void setLineNum(String line) {

    lineNum = line;
    }

  public void setColumnNum(String column) {

    columnNum = column;
    }

  public void setMessage(String message) {
    this.message = message;
    }

  public String getParserMessage () {

    String msgPrefix = new String("");
    String msg;
    if (definition.equals(UNKNOWN)) {
    
      msg = message;
    }
    else {
      msgPrefix = new StringBuffer("In ").append(definition).append(" ").append(definitionName).toString();
      if (lineNum == null || lineNum.equals(UNKNOWN) || lineNum.equals("")) {
        msg =
          new StringBuffer(msgPrefix).append(" . ").append(message).toString();        
      }
      else if (columnNum == null || columnNum.equals(UNKNOWN) || columnNum.equals(""))
        msg =  new StringBuffer(msgPrefix)
                   .append(", line ").append(lineNum)
                   .append(": ").append(message).toString();
      else
        msg = new StringBuffer(msgPrefix)
                  .append(", line ").append(lineNum)
                  .append(", position ").append(columnNum)
                  .append(": ").append(message).toString();
    }
    return msg;

}

/**
 * Each subclass decides the final text; ParserError puts ERROR: in front of getParserMessage.
 */
public abstract String toString();

public String getDefinition()
{
  return definition;
}

public void setDefinition(String string)
{
  definition = string;
}

public String getDefinitionSegmentName()
{
  return definitionSegmentName;
}

public void setDefinitionSegmentName(String string)
{
  definitionSegmentName = string;
}

}
