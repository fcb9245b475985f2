package com.ibm.amit.actionManager;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

/**
 * This class is used by the action Manager to notify the Output Adapter
 * that it has completed the actions specified in the list of action names.
 *
 */
public class ActionManagerReply implements Serializable 
{
	/**
	 * Changing this value breaks deserialization of replies serialized with the old value.
	 */
	public static final long serialVersionUID = 0L;

	private List executedActionsNames = null;
	private String sitOrEventName = null;
	private String triggeringEventExtID = null;
   
	/**
	 * The list is stored as passed, not copied, so later changes by the caller show through.
	 */
	public ActionManagerReply(String sitName, List actions, String trigID) {
		sitOrEventName = sitName;
		executedActionsNames = actions;
		triggeringEventExtID = trigID;
	}
   
   
	public List getExecutedActionsNames(){
		return executedActionsNames;
	}
	
	public String getSitOrEventName() {
		return sitOrEventName;
	}

	public String getTriggeringEventExtID() {
		return triggeringEventExtID;
	}
		
	/**
	 * Lists the executed actions, separated by commas.
	 */
	public String toString() 
	{
		StringBuffer outString = new StringBuffer("");
		outString.append("Actions completed for "+sitOrEventName+": ");
		// The list must be non-null. An empty list yields just "Actions completed for <name>: ".
		for (Iterator iter = executedActionsNames.iterator(); iter.hasNext();)
		{
			String actName = (String) iter.next();
			outString.append(actName);
			if (iter.hasNext())
				outString.append(", ");
		}		
		return outString.toString();
	}
   
}
