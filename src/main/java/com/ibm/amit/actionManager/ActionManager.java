/*
 * Keeps one initialized plugin instance per plugin class and runs as a message loop. run takes
 * instances from the ActionManagerQueue and feeds them to the inherited handleInstance, which
 * calls back into executeAction and compensateAction; both look plugins up in actionPlugins by
 * class name. metadataUpdated rebuilds that map from the action metadata through an
 * ActionClassLoader over the configured actions path, cleans up the previous plugins and then
 * swaps the map in. Replies go to the OutputAdapterQueue through the messenger.
 */
package com.ibm.amit.actionManager;

import com.ibm.amit.actionManager.exceptions.ActionDefinitionMissingException;
import com.ibm.amit.actionManager.exceptions.NoSuchPluginException;
import com.ibm.amit.dispatcher.InstanceData;
import com.ibm.amit.errorHandler.IAmitLogger;
import com.ibm.amit.errorHandler.IErrorHandler;
import com.ibm.amit.exceptions.IrrecoverableProcessingException;
import com.ibm.amit.exceptions.ProcessingException;
import com.ibm.amit.messenger.IMessenger;
import com.ibm.amit.messenger.Message;
import com.ibm.amit.metadata.actionManager.ActionMDRep;
import com.ibm.amit.situationManager.ICommonUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class ActionManager extends AbstractActionManager implements Runnable
{
    private IMessenger messenger;

    /**
     * Replaced as a whole by metadataUpdated rather than modified in place.
     */
    private Map actionPlugins = new HashMap(); //maps String (implementation name) to IActionPlugin (the implementation)

    public ActionManager(ICommonUtils commonUtils, 
            IErrorHandler errorHandler,
            IAmitLogger programLogger,
            IMessenger messenger) 
    {
        super(commonUtils, errorHandler, programLogger);
        this.messenger = messenger;
    }

    public void metadataUpdated() throws ProcessingException {
        Map newPlugins = new HashMap();

        ActionMDRep meta = commonUtils.getActionManagerMetadata().getActionsMD();
        ActionClassLoader actionLoader;
        try {
            actionLoader =
                new ActionClassLoader(commonUtils.getActionManagerMetadata().getActionsPath(), 
                        programLogger);
        } catch (ClassNotFoundException e) {
            // The loader constructor declares ClassNotFoundException, which metadataUpdated does
            // not; sneakyThrow rethrows it unwrapped anyway.
            throw sneakyThrow(e);
        }

        Set s = meta.getActionsNames();
        Iterator it = s.iterator();
        while (it.hasNext())
        {
            String name = (String) it.next();
            try 
            {
                // From here on name holds the action's plugin name, not the action name, and
                // selects the plugin metadata below.
                name = meta.getAction(name).getPIName();
            } 
            catch (ActionDefinitionMissingException e1) 
            {
                e1.printStackTrace();
                throw new IrrecoverableProcessingException(e1);
            }

            String pluginClass = meta.getActionPlugin(name).getClassName();
            String pluginInit = meta.getActionPlugin(name).getPropertiesFilePath();
            // Actions sharing a plugin class share one instance; only the first action met for
            // that class decides its initialization.
            if (newPlugins.containsKey(pluginClass))
            {
                continue;
            }

            IActionPlugin plugin;

            try 
            {                    
                // Passing false defers static initialization; the class is found through
                // actionLoader, which searches its own repositories before its parent loader, and
                // newInstance needs an accessible no-argument constructor.
                plugin = (IActionPlugin) 
                    Class.forName(pluginClass, false, 
                            actionLoader).newInstance();
                Properties pluginProperties = new Properties();
                pluginProperties.putAll(meta.getActionPlugin(name).getProperties());
                // With no inline properties the plugin initializes itself from its properties file
                // path instead.
                if (pluginProperties.isEmpty())
                {
                    plugin.init(pluginInit);
                }
                else
                {
                    plugin.init(pluginProperties);
                }
                newPlugins.put(pluginClass, plugin);
            }
            catch (Exception e) 
            {
                // Any load or init failure aborts the whole update before the old plugins are
                // touched, so actionPlugins keeps its previous contents.
                throw new IrrecoverableProcessingException(e);
            }

        }

        // The old plugins are cleaned up only after every new one was built; a cleanup exception
        // is swallowed so the rest still get cleaned.
        Iterator it1 = actionPlugins.values().iterator();
        while (it1.hasNext())
        {
            IActionPlugin plugin = (IActionPlugin) it1.next();
            try
            {
                plugin.cleanup();
            }
            catch (Exception e)
            {
                // cleanup failures of the replaced plugins are ignored
            }
        }

        actionPlugins = newPlugins;

        if (programLogger.isLevelLogging(1)) {
            programLogger.log(1, this, "metadataUpdated", "Updated registered plugins: "+
                    actionPlugins.keySet().toString());
        }
    }

    /**
     * Sends the plugin message to the plugin registered under the given identifier.
     * @param actionName The class name of the plug-in implementation that will process this
     * message.
     * @param actionMsg Message holding the parameters to be
     * sent to the plug-in implementation.
     */
    protected void executeAction(String actionName, PlugInMessage actionMsg)
                                   throws Exception
    {
        if (programLogger.isLevelLogging(1)) 
        {
            programLogger.log(1, this, "executeAction", 
                    "Executing action: "+actionName);
            programLogger.log(1, this, "executeAction", 
                    "Registered plugins: "+actionPlugins.keySet().toString());
        }

        // actionName here is the plugin class name that handleInstance resolved, matching the keys
        // built by metadataUpdated.
        IActionPlugin plugin = (IActionPlugin) actionPlugins.get(actionName);

        if (plugin == null)
        {
            // A missing plugin surfaces in handleInstance's catch, whose compensateAction call
            // then also finds no plugin and does nothing.
            throw new NoSuchPluginException();
        }

        plugin.execute(actionMsg);

        programLogger.log(1, this, "executeAction", "action execution completed");
    }

    protected void compensateAction(String pluginIdentifier, PlugInMessage pluginMsg, Exception cause)
    {
        IActionPlugin plugin = (IActionPlugin) actionPlugins.get(pluginIdentifier);
        // A null or unregistered identifier finds no plugin, so nothing is compensated.
        if (plugin == null) 
        {
            return;
        }
        else 
        {
            plugin.compensate(pluginMsg, cause);
        }

    }

    protected void sendReply(ActionManagerReply reply)
    {
        Message replyMessage = new Message(28,
                "ActionManager",
                "OutputAdapterQueue",
                reply);
        // Send failures are reported and not rethrown, so handleInstance still returns normally.
        try {
            messenger.sendMessageWithRetries(replyMessage);
        }
        catch (ProcessingException e) {
            errorHandler.handleException(e, 4, this, "sendReply",
                    "Failed sending actions reply msg.", "RuntimeException");
        }
    }

    public void run() {
        // The loop ends only on InterruptedException; receive failures are reported and the next
        // message is requested.
        boolean ok = true;
        while(ok) {
            try {
                Message m = messenger.getMessage("ActionManagerQueue");
                if (m != null) {
                    handleInstance((InstanceData)m.getData());
                }

            } catch (ProcessingException e) {
                errorHandler.handleException(e, 4, this, "run",
                        "Failed receiving message.", "RuntimeException");
            } catch (InterruptedException e) {
                //if the thread was interrupted by a normal request 
                ok = false;
            }
        }
    }

    /* rethrows a checked exception without wrapping or declaring it */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original exception propagates unchanged;
        // the RuntimeException return type lets callers write throw sneakyThrow(e) so the compiler
        // sees the branch end.
        throw (T) thrown;
    }
}
