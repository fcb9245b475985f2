/*
 * Checked exception whose message describes a malformed array string or value.
 */
package com.ibm.amit.parser;

public class ArrayFormatException extends Exception {

  public ArrayFormatException(String msg) {
	    super(msg);
  }
}
