package com.ibm.amit.actionManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The message that will be sent to the PlugIn. It simply holds
 * the input required by the Action Plugin in a neat representation.
 */
public class PlugInMessage implements Serializable {
    /**
     * Changing this value breaks deserialization of messages serialized with the old value.
     */
    public static final long serialVersionUID = 0L;

    private Map instanceParameters;
    private Map actionProperties;
    private String name;
    private String actionName;

    /**
     * Both maps are stored by reference. instanceParameters must be non-null for the getters, the
     * copy and toString. actionProperties may be null.
     */
    public PlugInMessage(String name, Map instanceParameters, Map actionProperties) {
        this.name = name;
        this.instanceParameters = instanceParameters;
        this.actionProperties = actionProperties;
    }

    public String getName() {
    	return name;
    }

    /**
     * Retrieve a specific parameter.
     */
    public Object getInstanceParameter(String paramName)
    {
        return instanceParameters.get(paramName);
    }

    /**
     * Retrieve a specific action property.
     */
    public Object getActionProperty(String propName)
    {
        return actionProperties == null ? null : actionProperties.get(propName);
    }
    
    /**
     * Retrieve a COPY of the list of parameters.
     */
    public Map getInstanceParameters()
    {
        // The copy is shallow: the values are shared with the stored map.
        return new HashMap(instanceParameters);		
    }

    /**
     * Retrieve a COPY of the list of action properties.
     */
    public Map getActionProperties()
    {
        if (actionProperties == null)
        {
            return null;
        }
        else
        {
            return new HashMap(actionProperties);
        }
    }
    
    /**
     * returns the String representation of the message.
     */
    public String toString()
    {
        String retStr = "A PlugInMessage String Representation: \n" +
        "Message Name:" +
        name + "\n" +
        "Message Runtime Parameters:" + "\n";

        // iterate the parameters
        Iterator iter = instanceParameters.entrySet().iterator();
        while (iter.hasNext()) 
        {
            Map.Entry mapEntry = (Map.Entry) iter.next();
            // toString is called on every key and value, so a null entry throws
            // NullPointerException. Entries are separated only by tabs, not newlines.
            retStr += "\t"+mapEntry.getKey().toString()+"="+mapEntry.getValue().toString();			
        }

        retStr += "\nMessage Action Properties:\n";

        // iterate the action properties
        if (actionProperties != null) {
            iter = actionProperties.entrySet().iterator();
            while (iter.hasNext()) 
            {
                Map.Entry mapEntry = (Map.Entry) iter.next();
                retStr += "\t"+mapEntry.getKey().toString()+"="+mapEntry.getValue().toString();			
            }	
        }		
        return retStr; 	
    }
    
    
    /**
     * @return the name of action
     */
    public String getActionName() {
    	return actionName;
    }
    
    /**
     * sets the name of action
     */
    public void setActionName(String name) {
    	// The action name stays null until this is called. AbstractActionManager sets it before
    	// executing the action.
    	this.actionName = name;
    }
}
