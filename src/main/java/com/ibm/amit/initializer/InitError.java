/*
 * Holds a fixed message text for each kind of initialization failure and writes such messages out.
 * Callers pick one of the shared constants, take its text with toString, often append a detail,
 * and pass the result to printError. printError sends the message to the program logger, or to
 * standard output when there is no logger, and then to the given writer as well.
 */
package com.ibm.amit.initializer;

import com.ibm.amit.errorHandler.IAmitLogger;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * This class contains an error message and some predefined static values of 
 * initialization error messages.
 */
public class InitError {
	/**
	 * Set once in the constructor and never changed afterwards, since there is no setter, so each
	 * instance, including the shared constants below, keeps its text for life.
	 */
	private String eMessage;

	public InitError(String msg) {
		eMessage = msg;
	}
	
	/**
	 * Returns the raw text, so callers build full messages by concatenation; for example,
	 * DATABASE_CONSTRUCTION_ERROR.toString() + " (long lifespans DB)" gives "Problem initializing
	 * the Database (long lifespans DB)".
	 */
	public String toString() {
		return eMessage;
	}
	
	/**
	 * Shared instances whose text is what gets logged and written, so editing a text changes every
	 * printed message that uses that constant.
	 */
	public static final InitError CONFIG_FILE_NOT_FOUND_ERROR = new InitError("Configuration file not found");
	public static final InitError INTERNAL_SET_ERROR = new InitError("Initial internal set for ADI definitions not found");
	public static final InitError ADAPTER_PROPERTIES_ERROR = new InitError("Error - Wrong Properties For Adapter. Exiting");
	public static final InitError ADAPTER_INIT_ERROR = new InitError("Error - Problem with Adapter initialization. Exiting");
	public static final InitError WRONG_ADAPTER_ERROR = new InitError("Error - Wrong Adapter Type. Exiting");
	public static final InitError ADAPTER_CONFIG_FILE_NOT_FOUND_ERROR = new InitError("Error - Adapter Config File Not Found. Exiting");
	public static final InitError ADAPTER_NAME_NOT_UNIQUE_ERROR = new InitError("Error - Adapter name must be unique. Exiting");
	public static final InitError WRONG_PRPERTIES_FOR_ADAPTER = new InitError("Error - Wrong Properties For Adapter. Exiting");
	public static final InitError CLASS_INSTANCE_ERROR = new InitError("Error - Instantiation Exception. Exiting");
	public static final InitError ILLEGAL_ACCESS_ERROR = new InitError("Error - Illegal Access. Exiting");
	public static final InitError INPUT_ADAPTER_CLASS_NOT_FOUND_ERROR = new InitError("Error - Class Input Adapter Not Found. Exiting");
	public static final InitError EEP_PROVIDER_CLASS_NOT_FOUND_ERROR = new InitError("Error - Class EEP Provider Not Found. Exiting");
	public static final InitError CONFIG_FILE_ERROR = new InitError("Problem with configuration file or location. Exiting system.");
	public static final InitError INCOMPATIBLE_XML_DEFINITION_ERROR = new InitError("XML definition of configuration incompaible with DTD");
	/**
	 * This text and PLUGIN_INITIALIZE_FAIL end in a space or in a colon and a space, so a name
	 * appended by the caller follows on directly.
	 */
	public static final InitError CONFIG_ERROR = new InitError("Configuation Error: Missing element ");
	public static final InitError INITIAL_SET_PARSING_ERRORS = new InitError("Internal Error in initialing the system");
	public static final InitError DATABASE_CONSTRUCTION_ERROR = new InitError("Problem initializing the Database");
	public static final InitError LISTENER_CONFIG_FILE_NOT_FOUND_ERROR = new InitError("Listener configuration file not found");
	public static final InitError WRONG_PRPERTIES_FOR_LISTENER = new InitError("Error - Wrong Properties For Listener. ");
	public static final InitError INITIALIZE_FAIL = new InitError("Error in Initializing Amit Module - No Listeners. Exiting");
	public static final InitError READING_EEP_DEFINITIONS_FILE_ERROR = new InitError("Error reading EEP deinitions file");
	public static final InitError UPLOADING_EEP_ERROR = new InitError("Error uploading EEP definitions file");
	public static final InitError XML_SCHEMA_NOT_FOUND_ERROR = new InitError("XML schema for definition sets not found");
	public static final InitError XML_SCHEMA_PREPARSING_ERROR = new InitError("Error in pre-parsing the XML schema");
	public static final InitError PLUGIN_INITIALIZE_FAIL = new InitError("Failed to initialize the Plugin: ");
	public static final InitError QUEUE_ALREADY_EXIST_ERROR = new InitError("Trying to initialize a queue that already exists");
	public static final InitError NO_SUCH_QUEUE_ERROR = new InitError("Messeging Error: trying to send a message to a non existing queue");
	public static final InitError TEMPLATE_TRANSFORM_FILE_ERROR = new InitError("File for template transformations does not exist in the specified location.");
	public static final InitError API_MIX_WITH_CONF_FILE_ERROR = new InitError("You may not use the API useConfiguration() when initializing Amit with the configuration file.");
	public static final InitError SYNC_MODE_WITH_NO_SYNC_LISTENERS = new InitError("Initialization failure - Synchronous mode with no synchronous listeners");
	
	/**
	 * bwOutput must not be null, because only IOException is caught and any other failure from the
	 * writer or the logger reaches the caller.
	 */
	public static void printError(BufferedWriter bwOutput, IAmitLogger programLogger,
            Throwable t, String errorString) {
	try {
		// With a logger, the message goes to it at level 4 under the names AmitUnit and
		// printError, with the throwable attached when one is given; without a logger, it goes to
		// standard output.
		if (programLogger != null) {
			if (t != null) {
				programLogger.log(4, "AmitUnit",
				        "printError", errorString, t);
			} else {
				programLogger.log(4, "AmitUnit",
						"printError", errorString);
			}
		} else {
			System.out.println(errorString);
		}
		// The writer gets the message in both branches, and the flush pushes each line to the
		// underlying stream at once instead of leaving it in the buffer.
		bwOutput.write(errorString);
		bwOutput.newLine();
		bwOutput.flush();
	} catch (IOException ioe) {
		// If the writer fails, the same message is reported again with the IOException attached,
		// or printed a second time to standard output when there is no logger; the exception is
		// not rethrown.
		if (programLogger != null) {
			programLogger.log(4, "AmitUnit", "printError",
					errorString, ioe);
		} else {
			System.out.println(errorString);
		}
	}

}
}
