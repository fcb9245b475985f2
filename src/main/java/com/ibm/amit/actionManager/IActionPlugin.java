package com.ibm.amit.actionManager;

import com.ibm.amit.actionManager.exceptions.PluginInitializationException;

import java.util.Iterator;
import java.util.Properties;

/**
 * The interface of all action plug-ins.
 */
public interface IActionPlugin {

    /**Initiate the plugin through a property file. */
    public void init(String propertiesFile) throws PluginInitializationException;
    
    /** Initiate the plugin through a properties object. */ 
    public void init(Properties properties) throws PluginInitializationException;
    
    /**Executes the plugin given the message with the parameters.*/
    public void execute(PlugInMessage message) throws Exception;

    /** Called when handling the action failed. */
    public void compensate(PlugInMessage message, Exception cause);

    public Iterator getInitPropertiesNames();

    public Iterator getActionPropertiesNames();

    public String getPluginClassName();

    public String getPluginLocation();

    /**
     * The path is passed to init(String) only when the plugin metadata has no properties.
     */
    String getPropertiesFilePath();
    
    /**
     * ActionManager calls this on each replaced plugin after a metadata update. Anything it throws
     * is ignored there.
     */
    public void cleanup();
}
