package com.ibm.amit.parser;

/**
 * This class is the used for a parser warning message.
 * 
 * @see ParserMessage
 */
public class ParserWarning extends ParserMessage {

    /**
     * Fixed at 0, so any change to the serialized fields must keep older serialized warnings
     * readable or change this value.
     */
    public static final long serialVersionUID = 0;

    /**
     * Creates a warning.
     * @param definition the definition
     * @param definitionName the definition name
     * @param lineNum the line number where the error occurred
     * @param columnNum the column number
     * @param errMsg the error message
     */
    public ParserWarning(String definition, String definitionName, String lineNum, String columnNum, String errMsg) {
        super(definition, definitionName, lineNum, columnNum, errMsg);
    }

    /**
     * Creates a warning.
     * @param definition the definition
     * @param definitionName the definition name
     * @param lineNum the line number 
     * @param errMsg the error message
     */
    public ParserWarning(String definition, String definitionName, String lineNum, String errMsg) {
        super(definition, definitionName, lineNum, errMsg);
    }
    
    /**
     * Creates a warning.
     * @param definition the definition
     * @param definitionName the definition name
     * @param errMsg the error message
     */
	public ParserWarning(String definition, String definitionName, String errMsg) {
        // Passes an empty line number, so the four-argument superclass constructor is used and the
        // warning carries no position.
        super(definition, definitionName, "", errMsg);
    }
    
    /**
     * @return a String representation of the warning.
     */
    public String toString() {
        // Only the "WARNING: " prefix tells a warning apart from other parser messages in printed
        // output.
        String warningMsg = new StringBuffer("WARNING: ").append(getParserMessage()).toString();
        return warningMsg;
    }
}
