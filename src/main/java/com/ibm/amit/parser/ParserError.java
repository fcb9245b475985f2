/*
 * An error-level ParserMessage whose text is the shared formatted message prefixed with ERROR:,
 * and ParserErrorHandler creates one for each XML error it records.
 */
package com.ibm.amit.parser;

public class ParserError extends ParserMessage {

  public static final long serialVersionUID = 0L;
  
  public ParserError
    (String definition, String definitionName, String line, String column, String message) {

    super(definition, definitionName, line, column, message);
    }

  public ParserError(String definition, String definitionName, String line, String message) {
    super(definition, definitionName, line, message);
  }
  
  /**
   * Passes an empty line, so the formatted text leaves out both the line and the position.
   */
  public ParserError(String definition, String definitionName, String message) {
    super(definition, definitionName, "", message);
  }

  public String toString() {

    String errorMsg = new StringBuffer("ERROR: ")
                          .append(getParserMessage())
                          .toString();
    return errorMsg;

    }
}
