/*
 * Checked exception carrying one ParserError or a copied collection of them; getErrors returns the
 * internal list itself.
 */
package com.ibm.amit.parser;

import java.util.Collection;
import java.util.LinkedList;

public class AmtParseException extends Exception {
  private LinkedList errors = new LinkedList();


  public AmtParseException(ParserError parserError) {
    errors.add(parserError);
  }

  public AmtParseException(Collection errors) {
    this.errors.addAll(errors);
  }

  public Collection getErrors() {
    return errors;
  }
}
