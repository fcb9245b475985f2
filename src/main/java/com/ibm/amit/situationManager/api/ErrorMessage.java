/*
 * Holds the error and warning texts of the situation manager in two forms. The first form is a few
 * ErrorMessage constants, each pairing fixed text with an integer code. The second is static
 * methods that build a complete message String by splicing names and exception text passed in by
 * the caller into a fixed template. The builder methods share no state and do not use the
 * constants. Several builders have the same name as a constant, which Java allows because fields
 * and methods are looked up separately.
 */
package com.ibm.amit.situationManager.api;

import java.util.HashMap;

public class ErrorMessage {

	/**
	 * Text returned by toString; it is set only by the constructor, so the null default is never
	 * seen on a built instance.
	 */
	private String eMessage = null;
	/**
	 * Numeric code paired with the text; the constants below give it values 0 to 4 in declaration
	 * order.
	 */
	private int errorCode = 0;

	public ErrorMessage(String msg, int ec) {
		eMessage = msg;
		errorCode = ec;
	}

	/**
	 * Returns the bare text without the "Error: " prefix that most builder methods below add.
	 */
	public String toString() {
		return eMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * Each constant is a shared singleton, so callers can compare against it with == as well as
	 * with getErrorCode.
	 */
	public static final ErrorMessage DATABASE_LOCATE_DRIVER_ERROR = new ErrorMessage("Failed to load JDBC/ODBC driver", 0);
	public static final ErrorMessage DATABASE_CONNECT_URL_ERROR = new ErrorMessage("Problems connecting to url", 1);
	public static final ErrorMessage DATABASE_NOT_FOUND_ERROR = new ErrorMessage("Database doesn't exist", 2);
	public static final ErrorMessage INSTANCE_ATTRIBUTE_TYPE_ERROR = new ErrorMessage("The instance has incompatible attribute type", 3);
	public static final ErrorMessage KEY_EXPRESSION_VARIABLES_ATTRIBUTES_MISMATCH = new ErrorMessage("Error: the key expression does not have a matching number of attributes in the eventKey.", 4);

	/**
	 * Holds four of the constants in the order written here, so an index into this array equals
	 * getErrorCode only for the first two entries; look entries up by code, not by position.
	 */
	public final static ErrorMessage Message[] = {DATABASE_LOCATE_DRIVER_ERROR, DATABASE_CONNECT_URL_ERROR, INSTANCE_ATTRIBUTE_TYPE_ERROR, KEY_EXPRESSION_VARIABLES_ATTRIBUTES_MISMATCH};

	/**
	 * The exception text is appended right after the colon with no space, so for example "x not
	 * found" gives "Error: Failed to load JDBC/ODBC driver :x not found"; StringBuffer appends a
	 * null argument as the word null.
	 */
	public static final String DATABASE_LOCATE_DRIVER_ERROR(String ExcMessage) {
		return new StringBuffer("Error: Failed to load JDBC/ODBC driver :").append(ExcMessage).toString();
	}

	/**
	 * Quotes the url and then appends the exception text right after the colon, so url "dbUrl"
	 * with text "refused" gives Error: Problems connecting to "dbUrl":refused.
	 */
	public static String DATABASE_CONNECT_URL_ERROR(String url, String ExcMessage) {

		return new StringBuffer("Error: Problems connecting to \"").append(url).append("\":").append(ExcMessage).toString();

	}

	public static String DATABASE_NOT_FOUND_ERROR(String dbName) {
		return new StringBuffer("Error: \"").append(dbName).append("\" database wasn't found").toString();
	}

	/**
	 * Joins the event and attribute names with a dot inside one pair of quotes, so event "E" and
	 * attribute "a" give "E.a".
	 */
	public static String EXPRESSION_ATTRIBUTE_ERROR(String eventDesc, String attrDesc) {
		return new StringBuffer("Error: InvalidDataException while trying to Evaluate event's attribute \"").append(eventDesc).append(".").append(attrDesc).append("\" in the conditional expression").toString();
	}

	/**
	 * Unlike EXPRESSION_ATTRIBUTE_ERROR, this one also carries the exception text after a spaced
	 * colon.
	 */
	public static String EXPRESSION_ERROR(String srcDesc, String ExcMessage) {
		return new StringBuffer("Error: InvalidDataException while trying to Evaluate the conditional expression in \"").append(srcDesc).append("\" : ").append(ExcMessage).toString();
	}

	public final static String EVENT_ATTRIBUTE_EXIST_ERROR(String attribDesc) {
		return new StringBuffer("Error: attribute \"").append(attribDesc).append("\" already exists.").toString();
	}

	public final static String EVENT_ATTRIBUTE_TYPE_ERROR(String attribDesc, String eventDesc) {
		return new StringBuffer("Error: attribute \"").append(attribDesc).append("\" type in event \"").append(eventDesc).append("\" should be string / number / boolean / date / object/ array.").toString();
	}

	public final static String EVENT_REFERENCE_EXIST_ERROR(String refDesc) {
		return new StringBuffer("Error: event referenced \"").append(refDesc).append("\" is allready exist").toString();
	}

	public final static String EVENT_REFERENCE_NOT_EXIST_ERROR(String refDesc) {
		return new StringBuffer("Error: event referenced \"").append(refDesc).append("\" doesn't exist").toString();
	}

	public final static String EVENT_ATTRIBUTE_CERTAINTY_VALUE_ERROR(String attribDesc) {
		return new StringBuffer("Error: certainty of \"").append(attribDesc).append("\" should be between 0 and 1.").toString();
	}

	public final static String EVENT_ATTRIBUTE_CERTAINTY_FORMAT_ERROR(String attribDesc) {
		return new StringBuffer("Error: certainty of \"").append(attribDesc).append("\" should be a number.").toString();
	}

	/**
	 * The reference name comes first in the text even though it is the second parameter; keep this
	 * order in mind when changing the argument list.
	 */
	public final static String EVENT_REFERENCE_COND_ERROR(String eventDesc, String refernceDesc, String ExcMessage) {
		return new StringBuffer("Error: invalidDataException while trying to Evaluate the referenceEvent \"").append(refernceDesc).append("\" in event \"").append(eventDesc).append("\" : ").append(ExcMessage).toString();
	}

	public final static String EVENT_REFERENCE_TYPE_ERROR(String eventDesc, String refernceDesc) {
		return new StringBuffer("Error: referenceEvent \"").append(refernceDesc).append("\" type in event \"").append(eventDesc).append("\" should be: generalizedEvent / crossSectionEvent / influenceOn / dependOn / secInfluenced / invalid ").toString();
	}

	public final static String EVENT_DEFINITION_NOT_EXIST(String eventDesc) {
		return new StringBuffer("Error: the event definition \"").append(eventDesc).append("\" doesn't exist").toString();
	}

	/**
	 * Only the map's size is used, not its contents, and the text begins with WARNING rather than
	 * Error; a null map throws NullPointerException from data.size().
	 */
	public final static String INSTANCE_NUMBER_OF_ATTRIBUTES_ERROR(String eventDesc, HashMap data) {
		return new StringBuffer("WARNING: the instance \"").append(eventDesc).append("\" has incompatible number of attributes (").append(data.size()).append(")").toString();
	}

	public final static String INSTANCE_ATTRIBUTE_TYPE_ERROR(String eventDesc, String att) {
		return new StringBuffer("Error: the instance \"").append(eventDesc).append("\" has incompatible attribute type value: ").append(att).toString();
	}

	/**
	 * Unboxes id with intValue, so a null id throws NullPointerException; the message text starts
	 * on a new line, indented by three spaces.
	 */
	public final static String XML_DEFINITION_INCOMPATIBLE_DTD(Integer id, String msg) {
		return new StringBuffer("Error: xml definition #").append(id.intValue()).append(" is not DTD compatible:\n   ").append(msg).toString();
	}

	public final static String RUNTIME_ERROR(String msg) {
		return new StringBuffer("Error: run time error: ").append(msg).toString();
	}

	/**
	 * Puts the situation name first and the lifespan name second, in the opposite order to the
	 * parameters.
	 */
	public final static String SITUATION_NOT_DETECTED_ERROR(String lifespanDesc, String situationDesc) {
		return new StringBuffer("Error: situation \"").append(situationDesc).append("\" has deferred detection mode ,while using lifespan \"").append(lifespanDesc).append("\" who has no termintor").toString();
	}

	public final static String DEFINITION_MODIFICATION_MISSING_ARGUMENTS(String command) {
		return new StringBuffer("Error: the modification command \"").append(command).append("\" has missing arguments.").toString();
	}

	public final static String DEFINITION_MODIFICATION_TYPE_ERROR(String modType) {
		// Lists the allowed modification names in the text; update this string if the set of
		// accepted modifications changes.
		return new StringBuffer("Error: the modification required \"").append(modType).append("\" is illegal. Allowed modifications are: addDefinition, updateDefinition and removeDefinition").toString();
	}

	public final static String DEFINITION_TYPE_NOT_EXIST(String defType) {
		// Lists the legal definition types in the text, so it must be kept in step with whatever
		// code checks those types.
		return new StringBuffer("Error: the definition type \"").append(defType).append("\" is illegal. Legal types are: event, key, lifespan, situation").toString();
	}

	/**
	 * The definition type is spliced in without quotes and the name with quotes, so type "event"
	 * and name "E1" give: the event definition to be added "E1" already exists.
	 */
	public final static String DEFINITION_ADDED_EXIST_ERROR(String defType, String defName) {
		return new StringBuffer("Error: the ").append(defType).append(" definition to be added \"").append(defName).append("\" already exists.").toString();
	}

	public final static String DEFINITION_UPDATED_NOT_EXIST_ERROR(String defType, String defName) {
		return new StringBuffer("Error: the ").append(defType).append(" definition to be updated \"").append(defName).append("\" does not exist.").toString();
	}

	public final static String DEFINITION_REMOVED_NOT_EXIST_ERROR(String defType, String defName) {
		return new StringBuffer("Error: the ").append(defType).append(" definition to be removed \"").append(defName).append("\" does not exist.").toString();
	}

	/**
	 * Takes no arguments; the StringBuffer only wraps a constant text.
	 */
	public final static String MODIFIED_DEFINITION_SET_CONSISTENCY_ERROR() {
		return new StringBuffer("Error: the modified definition set is not consistent. Aborting all modifications.").toString();
	}

	public final static String CURRENT_EVENT_DEFINITION_NOT_EXIST_ERROR(String defName) {
		return new StringBuffer("Error: the event definition \"").append(defName).append("\" does not exist in the current definition set.").toString();
	}

	/**
	 * The event name is appended before the key name, the reverse of the parameter order.
	 */
	public final static String EXPORT_EVENT_KEY_ERROR(String keyName, String eventName) {
		return new StringBuffer("Error: unable to export eventKey \"").append(eventName).append("\" in key \"").append(keyName).toString();
	}

	public final static String RECOVERY_FAILED_DESERIALIZED_DEFINITIONS_ERROR() {
		return new StringBuffer("Error: failed recover definitions").toString();
	}

	public final static String RECOVERY_CANT_FIND_DEFINITION_FILE_ERROR(String defFile) {
		return new StringBuffer("Error: failed recover definitions, definition file \"").append(defFile).append("\" not found").toString();
	}

	public final static String RECOVERY_METADATA_DESERIALIZATION_ERROR(String metadataFile) {
		return new StringBuffer("Error: failed recover metadata from \"").append(metadataFile).append("\" file").toString();
	}

	public final static String RECOVERY_RUNTIME_DATA_DESERIALIZATION_ERROR() {
		return new StringBuffer("Error: failed recover runtime data").toString();
	}

	/**
	 * The four serialization builders here return literal constants directly, without using a
	 * StringBuffer.
	 */
	public final static String RECOVERY_DEFINITION_SERIALIZATION_ERROR() {
		return "Error: failed serialized definions for future recovery capability";
	}

	public final static String RECOVERY_METADATA_SERIALIZATION_ERROR() {
		return "Error: failed serialized metadata for future recovery capability";
	}

	public final static String RECOVERY_DETECTED_SITUATIONS_SERIALIZATION_ERROR() {
		return "Error: failed serialized detected situations for future recovery capability";
	}

	public final static String RECOVERY_RUNTIME_DATA_SERIALIZATION_ERROR() {
		return "Error: failed serialized runtime data for future recovery capability";
	}

	public final static String RECOVERY_RUNTIME_FILE_DELETION_ERROR(String fileName) {
		return new StringBuffer("Error: failed to delete old run time instances file \"").append(fileName).append("\"").toString();
	}

	public final static String RECOVERY_INSTANCE_SERIALIZATION_ERROR() {
		return new StringBuffer("Error: failed to serialized instance for future recovery capability").toString();
	}

	/**
	 * This text has no "Error:" prefix; the loop description follows the colon with no space.
	 */
	public final static String RUNTIME_INFINITE_LOOP_DETECTED_ERROR(String infiniteLoop) {
		return new StringBuffer("An infinite loop was detected:").append(infiniteLoop).toString();
	}

	public final static String SITUATION_TERMINATED_ABNORMALY_ERROR(String situationDesc) {
		return new StringBuffer("Warning: Situation: \"").append(situationDesc).append("\" has been aborted!!").toString();
	}

	/**
	 * Like RUNTIME_INFINITE_LOOP_DETECTED_ERROR, the cycle text is appended straight after the
	 * colon.
	 */
	public final static String STATIC_CYCLE_DETECTED_WARNING(String cycle) {
		return new StringBuffer("Warning: A cycle was detected:").append(cycle).toString();
	}

	public final static String SITUATION_PERSISTENT_FORMAT_ERROR(String situDesc) {
		return new StringBuffer("Error: persistent value in situation \"").append(situDesc).append("\" should be: true / false").toString();
	}

	/**
	 * Unlike the other builders, this one wraps the situation name in single quotes instead of
	 * double quotes.
	 */
	public final static String SITUATION_PERSISTENT_DB_NOT_EXIST_WARNING(String situDesc) {
		return new StringBuffer("Warning: No persistency datbase is declared, situation '").append(situDesc).append("' can't be persistent").toString();
	}

	/**
	 * Builder form of the KEY_EXPRESSION_VARIABLES_ATTRIBUTES_MISMATCH constant; it appends the
	 * event name after a space in place of the constant's closing period.
	 */
	public final static String KEY_EXPRESSION_VARIABLES_ATTRIBUTES_MISMATCH(String eventDesc) {
		return new StringBuffer("Error: the key expression does not have a matching number of attributes in the eventKey ").append(eventDesc).toString();
	}

	public final static String KEY_EXPRESSION_MISSING(String eventDesc) {
		return new StringBuffer("Error: There is no key expression, but there are more than one keyAttributes for eventKey ").append(eventDesc).toString();
	}

	/**
	 * The element name is appended after the colon and a space, without quotes.
	 */
	public final static String JAXB_CONSTRUCTION_ERROR(String element) {
		return new StringBuffer("Error: The Object Factory did not manage to create the output object for element: ").append(element).toString();
	}

}
