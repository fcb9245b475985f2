/*
 * A timed start of a situation: the situation itself and its name, a correlation type code and an
 * initiation time held as a long.
 */
package com.ibm.amit.metadata.situationManager;

import java.io.Serializable;

/**
 * TimedInitiator class
 */
public interface ITimedInitiator extends Serializable {  
  static final long serialVersionUID = 0l;

  public ISituation getSituation();
  public String getSituationName();
  public int getCorrelationType();
  public long getInitiationTime();
}
