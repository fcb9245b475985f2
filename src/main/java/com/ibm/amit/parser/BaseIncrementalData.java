/*
 * Holds a settable parsing-mode code, which starts at 2 until changed.
 */
package com.ibm.amit.parser;

public class BaseIncrementalData {
  protected  int parsingModeUsed = 2;
  
  public int getParsingModeUsed()
  {
    return parsingModeUsed;
  }
  
  public void setParsingModeUsed(int i)
  {
    parsingModeUsed = i;
  }
}
