package com.ibm.amit.metadata.actionManager;

import com.ibm.amit.api.EepExpression;

/**
 * An interface of a model of the Perform Action component in the
 * rule of a situation definition.
 * 
 */

public interface IPerformAction {
	
    /**
     * @return the name of the action performed by the Perform Action. 
     */
    public abstract String getActionName();
    
    /**
     * @return the perform actions EEP expression condition
     */
    public abstract EepExpression getConditionEepExpr();

    /**
     * @return the perform actions condition string
     */
    public abstract String getConditionStr();
    
    /** @return the event kind that's related to this perform action
     */
    public abstract String getEventName();    
}
