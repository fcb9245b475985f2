/*
 * Carries the result of a parse back to its caller: a technology id, the resulting Metadata, the
 * error and warning collections, and a success flag, all of which can be set after construction.
 */
package com.ibm.amit.parser;

import com.ibm.amit.metadata.Metadata;

import java.io.Serializable;
import java.util.Collection;

public class ParserReply implements Serializable {

  public static final long serialVersionUID = 0L;
  private int technologyID;
  private Collection parsingErrors;
  private Collection parsingWarnings;
  private boolean successFlag;
  private Metadata metadata;

  /**
   * Starts with success false, and with metadata, errors and warnings null until they are set.
   */
  public ParserReply (int techID) {

    technologyID = techID;
    successFlag = false;

    }

  /**
   * Keeps the collection objects it is given, so later changes made by the caller show through
   * getErrors and getWarnings.
   */
  public ParserReply (int techID,
                      Metadata metadata,
                      Collection errors,
                      Collection warnings,
                      boolean success) {

    this.technologyID = techID;
    this.parsingErrors = errors;
    this.parsingWarnings = warnings;
    this.successFlag = success;
    this.metadata = metadata;
    }

  public int getTechID () {

    return technologyID;
    }

  public Metadata getMetaData () {

    return metadata;
    }

  public boolean isSuccess () {

    return successFlag;
    }

  public Collection getErrors () {

    return parsingErrors;
    }

  /**
   * A null collection and an empty one both count as no errors, though getErrors itself can still
   * return null.
   */
  public boolean hasErrors() {

    return ( parsingErrors == null || parsingErrors.isEmpty() ) ? false : true ;
    }

  public Collection getWarnings () {

    return parsingWarnings;
    }

  public boolean hasWarnings() {

    return ( parsingWarnings == null || parsingWarnings.isEmpty() ) ? false : true ;
    }

  public void setTechID (int techID) {

    technologyID = techID;
    }

  public void setSuccess (boolean success) {

    successFlag = success;
    }

  public void setParsingErrors (Collection errors) {

    parsingErrors = errors;
    }

  public void setParsingWarnings (Collection warnings) {

    parsingWarnings = warnings;
    }

  public void setMetaData (Metadata metaData) {

    metadata = metaData;
    }

  }
