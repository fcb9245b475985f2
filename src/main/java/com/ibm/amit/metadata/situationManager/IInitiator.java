/*
 * Links an event to a situation that it starts. It holds getDataSize indexed entries, each with a
 * desc, cluster desc, optional condition, correlate code and counter. It is Comparable so that
 * Event can sort its initiators.
 */
package com.ibm.amit.metadata.situationManager;

import com.ibm.amit.api.EepExpression;

public interface IInitiator extends Comparable
{
   /**
    * These have the same values as IEvent.ADD and IEvent.IGNORE.
    */
   public final static int ADD = 1;
   public final static int IGNORE = 2;
   
   public ISituation getSituation();
   public IEvent getInitiatorEvent();
   public int getDataSize();
   
   public String getDesc(int index);
   public String getClusterDesc(int index);
   public EepExpression getCondition(int index);
   public String getConditionStr(int index);
   public int getCorrelate(int index);
   public int getInitiatorsCounter(int index);
   public boolean hasCondition(int index);
}
