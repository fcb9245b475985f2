package com.ibm.amit.utils;

import com.ibm.amit.api.AmitInputInstance;
import com.ibm.amit.api.AmitPlainInputInstance;
import com.ibm.eep.Eep;
import com.ibm.eep.exceptions.UnloadableElementException;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stateless static helpers.
 */
public class AmitUtils {


  // date parsing
  public static Date parseDate(String dateStr, String pattern)
      throws ParseException {
    // A new SimpleDateFormat is built per call because the class is not thread-safe; a shared
    // instance would give wrong results under concurrent use.
    SimpleDateFormat formatter = new SimpleDateFormat(pattern);
    // Strict parsing, so day 32 of a month throws ParseException instead of rolling over into the
    // next month. Text after a matched date is still ignored.
    formatter.setLenient(false);

    Date parsedDate = formatter.parse(dateStr);

    return parsedDate;
  }

  // date formatting
  public static String formatDate(Date date, String pattern) {
    SimpleDateFormat formatter = new SimpleDateFormat(pattern);

    String formattedDate = formatter.format(date);

    return formattedDate;
  }

  // add any EEP operator types to the EEP that are used in this module
  public static void addAmitModuleElements(Eep eep)
      throws UnloadableElementException {

    eep.addElement("com.ibm.amit.situationManager.expression.KeyOperand",
                   eep.getEepLibraryProvider());

    eep.addElement("com.ibm.amit.situationManager.expression.KeyOperandBoolean",
                   eep.getEepLibraryProvider());

    eep.addElement("com.ibm.amit.situationManager.expression.KeyOperandDate",
                   eep.getEepLibraryProvider());

    eep.addElement("com.ibm.amit.situationManager.expression.KeyOperandDouble",
                   eep.getEepLibraryProvider());

    eep.addElement("com.ibm.amit.situationManager.expression.KeyOperandObject",
                   eep.getEepLibraryProvider());

    eep.addElement("com.ibm.amit.situationManager.expression.KeyOperandInteger",
                   eep.getEepLibraryProvider());

    eep.addElement("com.ibm.amit.situationManager.expression.KeyOperandString",
                   eep.getEepLibraryProvider());
  }

  /**
   * @param object
   * @return the external ID
   */
  public static String getInstExternalId(Object object) {
    // Returns null when the object is neither input type or has no external id.
    String triggeringEventID = null;

    if (object instanceof AmitInputInstance) {
      AmitInputInstance ai = (AmitInputInstance) object;
      triggeringEventID = ai.getStringAttribute(AmitModuleConstants.EXTERNAL_ID);

    } else if (object instanceof AmitPlainInputInstance) {
      AmitPlainInputInstance ai = (AmitPlainInputInstance) object;
      // The cast requires a String under externalId; any other value type throws
      // ClassCastException.
      triggeringEventID = (String) ai.getAttributesMap().get(AmitModuleConstants.EXTERNAL_ID);

    }

    return triggeringEventID;
  }

  /**
   * get the error code for a drop table error according the DB in use.
   *
   * @param dbName
   * @return int
   */
  public static int getErrorCodeForDropTable(String dbName) {
    // dbName must not be null. Names match ignoring case, and an unlisted database gives 0.
    if (dbName.equalsIgnoreCase("db2") ||
        dbName.equalsIgnoreCase("db2_iseries"))
      return AmitModuleConstants.DB2_SQL_ERROR_TABLE_DOESNT_EXIST;

    if (dbName.equalsIgnoreCase("sqlServer"))
      return AmitModuleConstants.SQLSRVR_SQL_ERROR_TABLE_DOESNT_EXIST;

    return 0;
  }

  /**
   * get the error code for a create table error according the DB in use.
   *
   * @param dbName
   * @return int
   */
  public static int getErrorCodeForCreateTable(String dbName) {
    if (dbName.equalsIgnoreCase("db2") ||
        dbName.equalsIgnoreCase("db2_iseries"))
      return AmitModuleConstants.DB2_SQL_ERROR_TABLE_ALREADY_EXISTS;

    if (dbName.equalsIgnoreCase("sqlServer"))
      return AmitModuleConstants.SQLSRVR_SQL_ERROR_TABLE_ALREADY_EXISTS;

    return 0;
  }

  /**
   * replace all sub strings in a given string with another string.
   *
   * @param original - the original string.
   * @param toReplace - the sub string to replace.
   * @param replacement - the new sub string to insert.
   * @return String. the new string with the change made.
   */
  public static String replaceAll(String original, String toReplace, String replacement) {
    // Literal matching, unlike String.replaceAll, which takes a regex. The search resumes after
    // the inserted text, so a replacement that contains toReplace is not expanded again: replacing
    // "a" with "aa" in "ab" gives "aab".
    int index = -1;
    String temp = null;

    String inStr = original;

    if (inStr != null) {
      index = inStr.indexOf(toReplace);
      while (index >= 0) {
        //the start of the string & the new value.
        temp = inStr.substring(0, index) + replacement;

        //if we are not at the end of the string.
        if ((index + toReplace.length()) < inStr.length())
          //append from the end of the original string.
          temp += inStr.substring(index + toReplace.length());

        inStr = temp;
        //continue searching after the inserted replacement.
        index = inStr.indexOf(toReplace, index + replacement.length());
      }
    } else {
      return null;
    }

    return inStr;
  }

  // Schema of amt queries
  public static InputStream getAmitDefinitionsSchema(){
    // The relative name resolves against this class's package, com/ibm/amit/utils. Returns null if
    // the resource is absent.
    return AmitUtils.class.
                      getResourceAsStream(AmitModuleConstants.AMT_SCHEMA);
  }
  // Event types & Contexts defined by SM
  public static InputStream getAmitInternalSet(){
    return AmitUtils.class.
                      getResourceAsStream(AmitModuleConstants.SM_INTERNAL_SET);
  }





}
