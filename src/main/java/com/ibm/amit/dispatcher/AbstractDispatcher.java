/*
 * Turns incoming event instances and timer notifications into detected situations and action
 * instances, and leaves delivery to subclasses through sendOutput and sendActionInstances. An
 * input instance is checked against the dispatcher metadata and given default built-in attributes.
 * It is then expanded into reference instances and split into action instances, which are copied
 * and accumulated, and events that go to detection. Those events are fed to the detector one step
 * at a time. Each situation the detector reports is turned back into a new event instance and
 * processed recursively, with one CyclesTracer per input guarding against loops. The public entry
 * points bracket each run with sitUtils.startEvent and endEvent, and report the accumulated action
 * count through startActionEvent or, on failure, endActionEvent.
 */
package com.ibm.amit.dispatcher;

import com.ibm.amit.adapter.ProcessingOutput;
import com.ibm.amit.api.AmitInputInstance;
import com.ibm.amit.api.AmitPlainInputInstance;
import com.ibm.amit.api.output.IOutputSituation;
import com.ibm.amit.api.output.IOutputTimerNotification;
import com.ibm.amit.dispatcher.exceptions.InstanceDataMessageBuildingException;
import com.ibm.amit.dispatcher.exceptions.RuntimeInstanceValidationException;
import com.ibm.amit.errorHandler.IAmitLogger;
import com.ibm.amit.errorHandler.IErrorHandler;
import com.ibm.amit.exceptions.NoSuchElementException;
import com.ibm.amit.exceptions.ProcessingException;
import com.ibm.amit.metadata.dispatcher.EventTypeData;
import com.ibm.amit.metadata.dispatcher.OptimizationData;
import com.ibm.amit.metadata.situationManager.IEvent;
import com.ibm.amit.situationManager.ICommonUtils;
import com.ibm.amit.situationManager.ITimerNotification;
import com.ibm.amit.situationManager.OutputSituation;
import com.ibm.amit.situationManager.detector.EventProcessingHandleImpl;
import com.ibm.amit.situationManager.detector.IDetector;
import com.ibm.amit.situationManager.detector.IEventProcessingHandle;
import com.ibm.amit.situationManager.runtimeData.SituationData;
import com.ibm.amit.utils.AmitModuleConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This abstract class implements some of the features of a dispatcher object
 */
public abstract class AbstractDispatcher implements IDispatcher
{
    /**
     * Program trace logger; incoming events are also written to the separate data logger obtained
     * from sitUtils.
     */
    protected IAmitLogger programLogger;
    protected ReferenceBuilder builder;
    protected DispatcherValidator validator;
    protected IErrorHandler errorHandler;
    /**
     * Source of the dispatcher and situation metadata, the data logger, the cycle limit and the
     * event bookkeeping calls used throughout.
     */
    protected ICommonUtils sitUtils;
    /**
     * Performs detection; processEvent is called repeatedly for each event until its handle
     * reports that processing is done.
     */
    protected IDetector detector;

    /**
     *
     * @param programLogger
     * @param errorHandler
     * @param detector
     * @param sitUtils
     */
    protected AbstractDispatcher(IAmitLogger programLogger, IErrorHandler errorHandler, IDetector detector, ICommonUtils sitUtils)
    {
        this.programLogger = programLogger;
        this.errorHandler = errorHandler;
        // The reference builder and validator are created here from the same logger, error handler
        // and utilities instead of being passed in.
        this.builder = new ReferenceBuilder(programLogger, errorHandler, sitUtils);
        this.validator = new DispatcherValidator(programLogger, errorHandler, sitUtils);

        this.detector = detector;
        this.sitUtils = sitUtils;
    }

    /**
     * This operation builds a list of action instances
     * @param instances
     * @return a List of duplicated action instances
     */
    protected List buildActionInstances(LinkedList instances)
    {
        // The list is created only when the first action is found, so input with no actions yields
        // the shared immutable empty list and callers must not add to the result.
        LinkedList actions = null;
        for (Iterator iter = instances.iterator();iter.hasNext();)
        {
            InstanceData data = (InstanceData)iter.next();
            if (sitUtils.getDispData().hasAction(data.getName()))
            {
                if (actions == null)
                {
                    actions = new LinkedList();
                }
                actions.add(data);
            }
        }

        if (actions != null)
        {
            // The actions are replaced by copies with fresh attribute maps and array lists, so
            // changes to those containers on the event instances do not reach them; the scalar
            // values inside are the same objects.
            actions = duplicateInstances(actions);
            return actions;
        }
        else
        {
            return Collections.EMPTY_LIST;
        }
    }

    /**
     * build the event instances sent to the event processor, based on the reference creation
     * @param newInstance
     * @return the built instances
     * @throws ProcessingException
     */
    protected LinkedList buildInstances(InstanceData newInstance) throws ProcessingException
    {
        // check that the instance has a proper definition

        EventTypeData def = null;
        try
        {
            // This lookup both confirms that the name is defined and supplies the
            // reference-connection flag used below; a failure is passed to the error handler and
            // rethrown as a building exception.
            def = (EventTypeData)sitUtils.getDispData().getTypeData(newInstance.getName());
        }
        catch (NoSuchElementException e)
        {
            this.errorHandler.handleException(e, 4, this, "buildInstances", "","RuntimeException");
            throw new InstanceDataMessageBuildingException(e.getMessage());
        }

        // Defaults are filled in before reference building, so the builder receives the instance
        // with them already set.
        addMissingBuiltInAttributes(newInstance);

        // build the actual instances
        LinkedList instances = new LinkedList();
        // With runtime reference connections the result is whatever list the builder returns for
        // this instance; otherwise the list holds only the incoming instance.
        if (def.hasRuntimeReferenceConnections())
        {
           instances.addAll(this.builder.getReferenceInstances(newInstance));
        }
        else
        {
           instances.addLast(newInstance);
        }

        return instances;
    }

    /**
     * Builds a validated instance from the given input instance
     * @param instance
     * @return the validated instance
     * @throws ProcessingException
     */
    protected InstanceData buildInstance(AmitInputInstance instance) throws ProcessingException
    {
        InstanceData newInstance = null;

        String name = instance.getName();
        // The name is checked against the defined events before validation, so an unknown event
        // fails with a building exception without reaching the validator.
        if (!sitUtils.getDispData().hasEvent(name))
        {
            throw new InstanceDataMessageBuildingException("event " + name + " is not defined");
        }

        try
        {
            // The validator produces the InstanceData; a validation failure is reported to the
            // error handler and the same exception object is rethrown.
            newInstance = this.validator.validateInstance(instance);
        }
        catch (RuntimeInstanceValidationException e)
        {
            this.errorHandler.handleException(e, 4, this, "buildInstances", "Validation exception","RuntimeException");
            throw e;
        }
        return newInstance;
    }

    /**
     * Builds an instance from the given plain input instance without validation
     * @param instance
     * @return the built instance
     * @throws InstanceDataMessageBuildingException
     */
    protected InstanceData buildInstance(AmitPlainInputInstance instance) throws InstanceDataMessageBuildingException, ProcessingException
    {
        InstanceData newInstance = null;

        String name = instance.getName();
        if (!sitUtils.getDispData().hasEvent(name))
        {
            throw new InstanceDataMessageBuildingException("event " + name + " is not defined");
        }

        // This path skips the validator entirely: the attributes map is wrapped as given, so
        // values are not type-checked here.
        newInstance = quickBuildInstance(instance);
        return newInstance;
    }

    /**
     * Returns the attribute value cast to the given attribute type, or null for an unknown type
     * @param value
     * @param type
     * @return the attribute value
     */
    protected Object cloneAttributeValue(Object value, int type)
    {
        // Each known type code casts the value to a Java class and returns the same object, so
        // nothing is copied and a value of the wrong class raises ClassCastException. Code 7
        // accepts any object, and any other code yields null. For example, type 4 with Integer 5
        // returns that Integer, while type 4 with the String "5" throws.
        Object result = null;
        switch (type)
        {
            case 1 :
                String strAttr = (String) value;
                result = strAttr;
                break;
            case 3 :
                Date dateAttr = (Date) value;
                result = dateAttr;
                break;
            case 4 :
                Integer intAttr = (Integer) value;
                result = intAttr;
                break;
            case 5 :
                Boolean booleanAttr = (Boolean) value;
                result = booleanAttr;
                break;
            case 8 :
                Double doubleAttr = (Double) value;
                result = doubleAttr;
                break;
            case 7 :
                Object attr = value;
                result = attr;
                break;
        }
        return result;
    }

    /**
     * Take the given list and clones it.
     * @param instances
     * @return Clone LinkedList
     */
    protected LinkedList duplicateInstances(LinkedList instances)
    {
        LinkedList duplicate = new LinkedList();

        for (Iterator iter = instances.iterator();iter.hasNext();)
        {
            // A fresh map for each instance keeps the copy's attributes separate from the source
            // map.
            HashMap dupData = new HashMap();
            InstanceData inst = (InstanceData) iter.next();
            InstanceData newInst = new InstanceData(inst.getName());
            EventTypeData eventData = null;
            try
            {
                // An instance whose type data cannot be found is reported and skipped, so the
                // result can be shorter than the input.
                eventData = (EventTypeData) sitUtils.getDispData().getTypeData(inst.getName());
            }
            catch (NoSuchElementException e)
            {

                this.errorHandler.handleException(e, 4, this, "duplicateInstances", "","RuntimeException");
                continue;
            }

            Map data = inst.getData();
            Iterator mapIter = data.entrySet().iterator();

            while (mapIter.hasNext())
            {
                Map.Entry entry = (Map.Entry)mapIter.next();
                // Each attribute key is looked up in the type data for its type code and dimension
                // count. Dimension 0 means a single value; a higher count means nested ArrayLists,
                // one level per dimension.
                int type = eventData.getAttrData((String)entry.getKey()).getType();
                int dimensions = eventData.getAttrData((String)entry.getKey()).getDimension();
                if (dimensions == 0)
                {
                    dupData.put(entry.getKey(),
                            cloneAttributeValue(entry.getValue(), type));
                }
                else
                {
                    // Copying starts at dimension 1. For example, a two-dimensional attribute
                    // [[a,b],[c]] becomes a new outer list holding new inner lists whose elements
                    // pass through cloneAttributeValue.
                    dupData.put(entry.getKey(),
                            duplicateArrayList((ArrayList) entry.getValue(),
                                    dimensions, 1, type));
                }
            }
            newInst.setData(dupData);
            duplicate.add(newInst);
        }
        return duplicate;
    }

    /**
     * Reduce instances that are not defined as required events
     * @param instances
     * @param full
     */

    protected void optimizeInstances(LinkedList instances, boolean full)
    {
        // Without optimization data, or with a null list, every instance is kept.
        OptimizationData optimizationData = sitUtils.getDispData().getOptimizationData();
        if (optimizationData == null || instances == null)
        {
            return;
        }
        for (Iterator iter = instances.iterator(); iter.hasNext();)
        {
            InstanceData instance = (InstanceData)iter.next();
            // Instances named as required events always stay. Others are removed in place from the
            // caller's list only when full is true; with full false the loop leaves the list
            // unchanged.
            if (optimizationData.hasRequiredEvent(instance.getName()))
            {
                continue;
            }
            else
            {
                if (full)
                {
                    iter.remove();
                }
                continue;
            }
        }
    }

    /**
     * Builds an instance directly from the attributes map of the input instance
     * @param inst
     * @return the built instance
     */
    protected InstanceData quickBuildInstance(AmitPlainInputInstance inst)
    {
        String instanceName = inst.getName();
        // The input's attributes map is passed directly into the InstanceData.
        InstanceData newInstance = new InstanceData(instanceName, inst.getAttributesMap());
        return newInstance;
    }

    protected DispatcherValidator getValidator()
    {
        return this.validator;
    }

    private ProcessingOutput buildProcessingOutput(InstanceData instData, List situations)
    {
        List outSituations = convertToOutputSituations(situations);
        // The trigger ID is read from the externalId attribute, which must hold a String if it is
        // set.
        String trigEventID = (String) instData.getAttributeValue("externalId");
        ProcessingOutput ret = new ProcessingOutput(instData, trigEventID, outSituations);
        return ret;
    }

    private List processInstance(String creatorDesc, InstanceData instance, CyclesTracer tracer, List accActionInstances) throws ProcessingException
    {
        List ret = null;
        // One incoming instance may expand into several through reference building, and all of
        // them are processed under the same creator, tracer and action list.
        LinkedList instances = buildInstances(instance);
        if (this.programLogger.isLevelLogging (1))
        {
            Iterator iter = instances.iterator ();
            String builtEventsString = new String("Built Events (" + instances.size() + "): ");
            while (iter.hasNext ())
            {
                builtEventsString += iter.next ().toString ();
                builtEventsString += ", ";
            }
            this.programLogger.log (1, this, "run", builtEventsString);
        }

        // take from rule events
        List ruleEvents = extractRuleEvents(instances);
        // add the rest
        ret = processInstances(creatorDesc, instances, tracer, accActionInstances);
        // add the rule events
        ret.addAll(ruleEvents);

        // Rule events are collected before processInstances runs, because its optimization step
        // may remove non-required instances from the same list. They are appended after the
        // detected situations.
        return ret;
    }

    private List extractRuleEvents(List instances)
    {
        // Each instance flagged as a rule event becomes an OutputSituation directly, without
        // passing through the detector.
        LinkedList ruleEvents = new LinkedList();
        Iterator instIter = instances.iterator();
        while (instIter.hasNext())
        {
            InstanceData instData = (InstanceData)instIter.next();
            if (instData.isRuleEvent())
            {
               ruleEvents.add(new OutputSituation(instData));
            }
        }

        return ruleEvents;
    }

    /**
     *
     * @param creatorDesc
     * @param instances
     * @param tracer
     * @param accActionInstances
     * @throws ProcessingException
     */
    protected List processInstances(String creatorDesc, LinkedList instances, CyclesTracer tracer, List accActionInstances) throws ProcessingException
    {
        // Actions are taken from the full instance list before optimization removes anything, so
        // an instance can become an action even if it never reaches detection.
        List actionInstances = buildActionInstances(instances);

        if (!actionInstances.isEmpty())
        {
            accActionInstances.addAll(actionInstances);
        }

        //taking only event for detection
        optimizeInstances(instances, true);

        if (this.programLogger.isLevelLogging (1))
        {
            Iterator iter = instances.iterator ();
            String builtEventsString = new String("Optimized Events (" + instances.size() + "): ");
            while (iter.hasNext ())
            {
                builtEventsString += iter.next ().toString ();
                builtEventsString += ", ";
            }
            this.programLogger.log (1, this, "run", builtEventsString);
        }

        List ret = new LinkedList();
        Iterator iter = instances.iterator();
        while (iter.hasNext())
        {
            InstanceData instData = (InstanceData) iter.next();
            // The tracer records the event name under its creator, and a non-empty answer is the
            // cycle found. That instance is reported and skipped while the others continue. The
            // creator is null for the incoming event and, for nested situations, is the event
            // description of the handle that produced them.
            List cycle = tracer.addNewNode(instData.getName(), creatorDesc);
            if (cycle.isEmpty())
            {
                // Each remaining instance is paired with its metadata event in a handle that the
                // detector advances.
                IEvent event = sitUtils.getMetaData().getEvent(instData.getName());
                IEventProcessingHandle handle = new EventProcessingHandleImpl(instData, event);
                ret.addAll(addInstance(handle, tracer, accActionInstances));
            }
            else
            {
                sitUtils.reportCyclesMessage("Cycle detected: " + cycle.toString());
            }

        }
        return ret;

    }

    private List addInstance(IEventProcessingHandle handle, CyclesTracer tracer, List accActionInstances) throws ProcessingException
    {
        LinkedList detectedSituations = new LinkedList();
        // The detector returns an updated handle at each step, and the loop ends only when that
        // handle reports processing done. Situations found at a step are recorded and then
        // processed at once as new events before the next step, so nested results follow their
        // parent in the list.
        while (!handle.eventProcessingDone())
        {
            handle = detector.processEvent(handle);
            if (!handle.getLastDetectedSituations().isEmpty())
            {
                detectedSituations.addAll(handle.getLastDetectedSituations());
                detectedSituations.addAll(processNestedSituations(handle.getInstance().getEventDesc(), handle.getLastDetectedSituations(), tracer, accActionInstances));
            }
        }// while
        return detectedSituations;
    }

    /**
     * Add missing attrs data
     * @param newInstance
     */
    protected void addMissingBuiltInAttributes(InstanceData newInstance)
    {
        Map data = newInstance.getData();
        // A single timestamp serves both date defaults, so when both are missing they hold the
        // same Date object.
        Date current = new Date(System.currentTimeMillis());
        String attrName = AmitModuleConstants.BUILT_IN_ATTRIBUTES[1];
        
        // An attribute that is absent or mapped to null gets a default, and a value already
        // present is kept. Built-in attributes 0, 1, 2 and 4 are filled here; index 3 is not
        // touched.
        if (!data.containsKey(attrName)||data.get(attrName) == null)
        {
            data.put(attrName, "IncomingEvent");
        }

        attrName = AmitModuleConstants.BUILT_IN_ATTRIBUTES[0];
        if (!data.containsKey(attrName)||data.get(attrName) == null)
        {
            data.put(attrName, Double.valueOf(1));
        }

        attrName = AmitModuleConstants.BUILT_IN_ATTRIBUTES[2];
        if (!data.containsKey(attrName)||data.get(attrName) == null)
        {
            data.put(attrName, current);
        }
        
        attrName = AmitModuleConstants.BUILT_IN_ATTRIBUTES[4];
        if (!data.containsKey(attrName)||data.get(attrName) == null)
        {
            data.put(attrName, current);
        }
    }

    private List processNestedSituations(String creatorDesc, List situations, CyclesTracer tracer, List accActionInstances) throws NoSuchElementException, ProcessingException
    {
        List detected = new LinkedList();
        Iterator sitIter = situations.iterator();
        while (sitIter.hasNext())
        {
            // Each detected situation is re-entered as an event named by its event description,
            // carrying a copy of its external attribute values. It is processed with the same
            // tracer and action list, so cycles and actions are tracked across the whole run.
            SituationData sitData = (SituationData)sitIter.next();
            String name = sitData.getEventDesc();
            HashMap data = new HashMap();
            data.putAll(sitData.getExterAttrValues());
            InstanceData instance = new InstanceData(name);
            instance.setData(data);
            detected.addAll(processInstance(creatorDesc, instance, tracer, accActionInstances));
        }

        return detected;
    }

    private ProcessingOutput buildProcessingOutput(ITimerNotification notification, List situationsToNotify)
    {
        // This uses the same conversion as the instance variant, but the notification is cast to
        // IOutputTimerNotification and no trigger ID is set.
        List outSituations = convertToOutputSituations(situationsToNotify);
        ProcessingOutput ret = new ProcessingOutput((IOutputTimerNotification)notification, outSituations);
        return ret;
    }

    private List convertToOutputSituations(List situationsToNotify)
    {
        List outSituations = new LinkedList();
        Iterator sitIter = situationsToNotify.iterator();
        while (sitIter.hasNext())
        {
            Object sitObj = sitIter.next();
            // Entries already in output form pass through unchanged.
            if (sitObj instanceof IOutputSituation) //already in output situation format
            {
                outSituations.add(sitObj);
                continue;
            }

            // Any other entry must be a SituationData, and situations whose metadata marks them as
            // not external are dropped. If the metadata lookup fails, the stack trace is printed
            // and the situation is still added.
            SituationData sit = (SituationData)sitObj;
            try
            {
                if (!sitUtils.getMetaData().getSituation(sit.getSituationDesc()).isExternal())
                {
                    continue;
                }
            }
            catch (NoSuchElementException e)
            {
                e.printStackTrace();
            }
            outSituations.add(new OutputSituation(sit));
        }

        return outSituations;
    }

    /**
     * Duplicates a (possibly nested) attribute array list
     * @param list
     * @param numOfDimensions
     * @param dimensionNum
     * @param type
     * @return the duplicated list, or null if the list is null
     */
    protected ArrayList duplicateArrayList(ArrayList list, int numOfDimensions, int dimensionNum, int type)
    {
        // A null list at any nesting level is copied as null.
        if( list == null)
            return null;
        ArrayList result = null;
        Iterator iter = list.iterator();
        result = new ArrayList();
        // If it is the most inner dimension (of same type)
        if (numOfDimensions == dimensionNum)
        {
            // At the innermost level, elements are values passed through cloneAttributeValue;
            // above it, each element must itself be an ArrayList and is copied one level deeper.
            // For example, numOfDimensions 3 recurses at levels 1 and 2 and converts the values at
            // level 3.
            while (iter.hasNext())
            {
                Object obj = iter.next();
                result.add(cloneAttributeValue(obj, type));
            }
            return result;
        }
        // if it's not the most inner level of the same dimension
        // but there are more dimensions
        else
        {
            while (iter.hasNext())
            {
                ArrayList curList = (ArrayList) iter.next();
                result.add(duplicateArrayList(curList, numOfDimensions,dimensionNum+1, type));
            }
            return result;
        }
    }

    //send an output to the output side
    protected abstract void sendOutput(ProcessingOutput output) throws ProcessingException;

    //send action instances to the adapters side
    protected abstract void sendActionInstances(List actionInstances) throws ProcessingException;


    /**
     * Runs detection for a timer notification. The situations it yields, together with those they
     * trigger in turn, are sent as one output, then any accumulated actions are sent; nothing is
     * returned.
     */
    public void addTimerNotification(ITimerNotification notification)
            throws ProcessingException
    {
        if (this.programLogger.isLevelLogging(2))
        {
            this.programLogger.log (2, this, "addTimerNotification", "Timer Notification: " + notification.toString());
        }
        // The started flag makes endEvent run only when startEvent returned normally.
        boolean started = false;
        LinkedList actionInstances = new LinkedList();

        try
        {
            // A new tracer for each notification, built from sitUtils.getNumberOfCycles, keeps
            // cycle tracking from spanning separate inputs.
            CyclesTracer tracer = new CyclesTracer(sitUtils.getNumberOfCycles());

            sitUtils.startEvent();
            started = true;


            List detectedSituations = this.detector.processTimerNotification(notification);
            List situationsToNotify = new LinkedList();
            situationsToNotify.addAll(detectedSituations);
            // Nested processing gets a null creator, because the notification's own situations
            // have no triggering event.
            situationsToNotify.addAll(processNestedSituations(null, detectedSituations, tracer, actionInstances));
            ProcessingOutput output = buildProcessingOutput(notification, situationsToNotify);
            sendOutput(output);

            // Output is sent before actions, and startActionEvent is given the action count before
            // the actions are sent.
            if ((actionInstances != null)&&(actionInstances.size()>0))
            {
                sitUtils.startActionEvent(actionInstances.size());
                sendActionInstances(actionInstances);
            }

        }
        catch(ProcessingException e)
        {
            // On a ProcessingException, endActionEvent receives the number of actions accumulated
            // before the failure, if there were any, and the exception is rethrown.
            if ((actionInstances != null)&&(actionInstances.size()>0))
            {
                sitUtils.endActionEvent(actionInstances.size());
            }
            throw e;
        }
        finally
        {
            // endEvent runs for every started run, including runs ended by unchecked exceptions,
            // which the catch above does not handle.
            if (started)
            {
                sitUtils.endEvent();
            }
        }

    }

    /**
     * Handles a plain instance with no validation; apart from that it follows the same path as the
     * validated overload and returns the output that was sent.
     */
    public ProcessingOutput addInstance(AmitPlainInputInstance instance)
            throws ProcessingException
    {
        if (this.programLogger.isLevelLogging(2))
        {
            this.programLogger.log (2, this, "addInstance(AmitPlainInputInstance)", "Incoming Event: " + instance.toString());
        }
        if (sitUtils.getDataLogger().isLevelLogging(2))
        {
            sitUtils.getDataLogger().log(2, this, "addInstance(AmitPlainInputInstance)" , "EVENT: "+ instance.toString());
        }

        boolean started = false;
        LinkedList actionInstances = new LinkedList();

        try
        {
            CyclesTracer tracer = new CyclesTracer(sitUtils.getNumberOfCycles());

            sitUtils.startEvent();
            started = true;

            //if the name of instance does not have proper definition in the input type data, an exception is thrown
            InstanceData instData = buildInstance(instance);
            // The incoming instance itself is traced with a null creator, and actions found
            // anywhere in the recursion collect in actionInstances.
            List ret = processInstance(null, instData, tracer, actionInstances);

            // The list holds the detections followed by the rule events; the conversion keeps only
            // external situations and entries already in output form.
            ProcessingOutput processingOutput = buildProcessingOutput(instData, ret);
             sendOutput(processingOutput);
            if ((actionInstances != null)&&(actionInstances.size()>0))
            {
                sitUtils.startActionEvent(actionInstances.size());
                sendActionInstances(actionInstances);
            }
            if (this.programLogger.isLevelLogging(2))
            {
                this.programLogger.log (2, this, "addInstance(AmitPlainInputInstance)", "Processing Output: " + processingOutput.toString());
            }
            return processingOutput;
        }
        catch(ProcessingException e)
        {
            if ((actionInstances != null)&&(actionInstances.size()>0))
            {
                sitUtils.endActionEvent(actionInstances.size());
            }
            throw e;
        }
        finally
        {
            if (started)
            {
                sitUtils.endEvent();
            }
        }
    }


    /**
     * Validated overload: the validator builds the instance from the input, after the event name
     * has been checked against the metadata.
     */
    public ProcessingOutput addInstance(AmitInputInstance instance)
            throws ProcessingException
    {
        if (this.programLogger.isLevelLogging(2))
        {
            this.programLogger.log (2, this, "addInstance(AmitInputInstance)", "Incoming Event: " + instance.toString());
        }
        if (sitUtils.getDataLogger().isLevelLogging(2))
        {
            sitUtils.getDataLogger().log(2, this, "addInstance(AmitInputInstance)" , "EVENT: "+ instance.toString());
        }

        boolean started = false;
        LinkedList actionInstances = new LinkedList();

        try
        {
            // As in the other entry points, the tracer is created before startEvent, so a failure
            // there leaves started false and skips endEvent.
            CyclesTracer tracer = new CyclesTracer(sitUtils.getNumberOfCycles());

            sitUtils.startEvent();
            started = true;

            //if the name of instance does not have proper definition in the input type data, an exception is thrown
            InstanceData instData = buildInstance(instance);
            List ret = processInstance(null, instData, tracer, actionInstances);

            ProcessingOutput processingOutput = buildProcessingOutput(instData, ret);
            // Output is sent before the actions, and the same output object is returned to the
            // caller.
            sendOutput(processingOutput);
            if ((actionInstances != null)&&(actionInstances.size()>0))
            {
                sitUtils.startActionEvent(actionInstances.size());
                sendActionInstances(actionInstances);
            }
            if (this.programLogger.isLevelLogging(2))
            {
                this.programLogger.log (2, this, "addInstance(AmitInputInstance)", "Processing Output: " + processingOutput.toString());
            }
            return processingOutput;
        }
        catch(ProcessingException e)
        {
            if ((actionInstances != null)&&(actionInstances.size()>0))
            {
                sitUtils.endActionEvent(actionInstances.size());
            }
            throw e;
        }
        finally
        {
            if (started)
            {
                // Closes the event bracket opened by startEvent, whatever the outcome.
                sitUtils.endEvent();
            }
        }
    }// addInstance
}
