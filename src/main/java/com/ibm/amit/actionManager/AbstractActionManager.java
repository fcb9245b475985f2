/*
 * Runs the actions that the action mapping lists for an instance's name, one after another. For
 * each mapped action, handleInstance evaluates the action's optional condition, resolves its
 * plugin class name and property template from the metadata, wraps the instance data in a
 * PlugInMessage and hands it to the subclass's executeAction. A failing action is reported and
 * passed to compensateAction, and the loop goes on to the next one. Afterwards, if the mapping
 * asks for a reply, the names of the completed actions go to sendReply.
 */
package com.ibm.amit.actionManager;

import com.ibm.amit.api.EepExpression;
import com.ibm.amit.dispatcher.InstanceData;
import com.ibm.amit.errorHandler.IAmitLogger;
import com.ibm.amit.errorHandler.IErrorHandler;
import com.ibm.amit.exceptions.ProcessingException;
import com.ibm.amit.metadata.actionManager.IAction;
import com.ibm.amit.metadata.actionManager.IActionManagerMetadata;
import com.ibm.amit.metadata.actionManager.IPerformAction;
import com.ibm.amit.metadata.actionManager.IPlugInMetadata;
import com.ibm.amit.situationManager.ICommonUtils;
import com.ibm.eep.exceptions.EepEvaluationException;
import com.ibm.eep.exceptions.EepRetriableException;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Shared logic of the Action Manager implementations: the actions mapped to an
 * instance are handled serially, in the order given by the action mapping.
 */
public abstract class AbstractActionManager implements IActionManager {

    /**
     * Supplies the metadata read on every handleInstance call and receives one endActionEvent call
     * per mapped action.
     */
    protected ICommonUtils commonUtils;

    protected IErrorHandler errorHandler;

    protected IAmitLogger programLogger;

    public AbstractActionManager(ICommonUtils commonUtils,
            IErrorHandler errorHandler,
            IAmitLogger programLogger) {
        this.commonUtils = commonUtils;
        this.errorHandler = errorHandler;
        this.programLogger = programLogger;
    }
    
    public void handleInstance(InstanceData instance)
    {
        IActionManagerMetadata meta = commonUtils.getActionManagerMetadata();
        String name = instance.getName();

        // The instance's externalId attribute identifies the triggering event in error reports and
        // in the reply.
        String triggeringEventID = (String)instance.getAttributeValue("externalId");

        // Holds only actions whose executeAction returned normally, in execution order; it becomes
        // the reply's list.
        List executedActionsNames = new LinkedList();
        List actionList = meta.getActionMapping().get(name);
        programLogger.log(1,this,"handleInstance","size: "+actionList.size());
        Iterator it = actionList.iterator();

        while (it.hasNext())
        {
            // Declared outside the try so the catch can pass them to compensateAction; both are
            // still null when the failure happens before they are set, for example while
            // evaluating the condition or looking up metadata.
            String pluginIdentifier = null;
            PlugInMessage pluginMsg = null;

            try
            {
                IPerformAction performAction = (IPerformAction) (it.next());
                // An action whose condition is false is skipped and not listed as executed, but
                // the finally block still ends its action event.
                if (actionConditionHolds(performAction,instance)) {
                    String actionName = performAction.getActionName();
                    programLogger.log(1,this,"handleInstance","name: "+actionName);
                    IAction action = meta.getActionsMD().getAction(actionName);
                    programLogger.log(1,this,"handleInstance","1");

                    String piname = action.getPIName();
                    IPlugInMetadata piMetadata = meta.getActionsMD().getActionPlugin(piname);
                    // The plugin's class name is the key under which subclasses look up the plugin
                    // instance.
                    pluginIdentifier = piMetadata.getClassName();
                    programLogger.log(1,this,"handleInstance",piname);
                    Map actionParameters = action.getPropertyTemplate();
                    programLogger.log(1,this,"handleInstance",piname+" 2 "+actionParameters);

                    Map attr = instance.getData();
                    pluginMsg = new PlugInMessage(name, attr, actionParameters);
                    pluginMsg.setActionName(actionName);

                    executeAction(pluginIdentifier, pluginMsg);

                    executedActionsNames.add(action.getName());
                }
            }
            catch (Exception e)
            {
                // Each failure is reported with the triggering event's id and then compensated, so
                // one failing action does not stop the actions after it.
                errorHandler.handleException(e, 4, this, "handleInstance",
                        "Exception during Action activation", "ExternalException",
                        triggeringEventID, false);
                compensateAction(pluginIdentifier, pluginMsg, e);
            }
            finally
            {
                commonUtils.endActionEvent(1);
            }
        }

        // The reply is sent whenever the mapping requires one, even if no action ran and the list
        // is empty.
        if (meta.getActionMapping().isReplyRequired(name)) {
            ActionManagerReply reply = new ActionManagerReply(name,
                    executedActionsNames,
                    triggeringEventID);
            sendReply(reply);
        } // end if
    }



    /**
     * Evaluates the condition of the action on the instance; an action
     * without a condition always holds.
     */
    private boolean actionConditionHolds(IPerformAction performAction, InstanceData instance)
                                throws EepEvaluationException,
                                       EepRetriableException
    {
        EepExpression expr = performAction.getConditionEepExpr();
        if (expr == null)
        {
            return true;
        }
        else
        {
            // A null or non-Boolean result counts as false; an evaluation exception propagates to
            // handleInstance and is treated like a failed action.
            return Boolean.TRUE.equals(expr.getValue(instance));
        }
    }

    public abstract void metadataUpdated() throws ProcessingException;

    /**
     * Sends the plugin message to the plugin registered under the given identifier.
     * @param pluginIdentifier The class name of the plug-in implementation that will
     * process this message.
     * @param pluginMsg Message holding the parameters to be
     * sent to the plug-in implementation.
     */
    protected abstract void executeAction(String pluginIdentifier, PlugInMessage pluginMsg) throws Exception;

    /**
     * Receives the identifier and message as far as handleInstance had built them, so either may
     * be null.
     */
    protected abstract void compensateAction(String pluginIdentifier, PlugInMessage pluginMsg, Exception cause);

    protected abstract void sendReply(ActionManagerReply reply);

}
