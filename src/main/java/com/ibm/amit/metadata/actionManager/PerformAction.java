package com.ibm.amit.metadata.actionManager;

import com.ibm.amit.api.EepExpression;

import java.io.Serializable;

/**
 * A model of the Perform Action component in the rule of a situation definition. 
 * 
 * 
 */

public class PerformAction implements IPerformAction, Serializable {
	
	/**
	 * There is no constructor; every field stays null until its setter is called.
	 */
	public static final long serialVersionUID = 0L;
	
    private String eventName;
	private String actionName;
	private String conditionStr;
	/**
	 * The condition string and the condition expression are set separately; nothing here keeps
	 * them consistent.
	 */
	private EepExpression conditionEepExpr;

    /**
     * @return the name of the action performed by the Perform Action. 
     */
    public String getActionName() {
    	return actionName;
    }
    
    /**
     * @return the perform actions EEP expression condition
     */
    public EepExpression getConditionEepExpr() {
    	return conditionEepExpr;
    }

    /**
     * @return the perform actions condition string
     */
    public String getConditionStr() {
    	return conditionStr;
    }

    public String getEventName() {
        return eventName;
    }

    public void setActionName(String string) {
    	actionName = string;
    }
    
    public void setConditionEepExpr(EepExpression expression) {
    	conditionEepExpr = expression;
    }
    
    public void setConditionStr(String string) {
    	conditionStr = string;
    }


    public void setEventName(String string) {
        eventName = string;
    }

}
