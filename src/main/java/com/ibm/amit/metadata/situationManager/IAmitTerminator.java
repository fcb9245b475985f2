/*
 * Describes a terminator that links an event to a situation. It holds getDataSize indexed entries,
 * each with a desc, cluster desc, optional condition, quantifier and termination type. It is
 * Comparable so that Event can iterate terminators in sorted order.
 */
package com.ibm.amit.metadata.situationManager;

import com.ibm.amit.api.EepExpression;

public interface IAmitTerminator extends Comparable
{
   // Quantifier
   byte FIRST = 1;
   byte LAST = 2;
   byte EACH = 3;
   
   // Termination type
   byte TERMINATE = 1;
   byte DISCARD = 2;   
   
   public ISituation getSituation();
   public IEvent getTerminatorEvent();
   public int getDataSize();
   public int getTerminatorsCounter(int index);
   public String getDesc(int index);
   public String getClusterDesc(int index);
   public EepExpression getCondition(int index);
   public String getConditionStr(int index);
   public int getQuantifier(int index);
   /**
    * The quantifier and termination-type codes both reuse the values 1 and 2, so a bare int only
    * has meaning next to the getter that returned it.
    */
   public int getTermType(int clusterIndex);
   public boolean hasCondition(int clusterIndex);
}
