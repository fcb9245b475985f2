/*
 * Routes input to AMIT by the loader type fixed at construction: instance loading hands events to
 * the dispatcher and returns the detected situations, and definition loading or unloading passes
 * streams to the definition manager. Each kind of work lives in an inner helper whose null value
 * marks it unsupported, so the public methods check it first, then report to the error handler and
 * throw.
 */
package com.ibm.amit.adapter;

import com.ibm.amit.adapter.exceptions.OperationNotSupportedException;
import com.ibm.amit.adapter.exceptions.WrongAdapterTypeException;
import com.ibm.amit.api.AmitInputInstance;
import com.ibm.amit.api.AmitPlainInputInstance;
import com.ibm.amit.definitionManager.IStandAloneDefinitionManager;
import com.ibm.amit.dispatcher.IDispatcher;
import com.ibm.amit.errorHandler.ErrorHandler;
import com.ibm.amit.errorHandler.IAmitLogger;
import com.ibm.amit.exceptions.IrrecoverableProcessingException;
import com.ibm.amit.exceptions.ProcessingException;
import com.ibm.amit.utils.AmitUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;

/**
 * The class implements the ILoader interface.
 */
public class AmitLoader implements ILoader
{
    /**
     * Passes definition streams to the definition manager; logging the text needs the stream read
     * in full, so the copy is made only when level 2 is logged.
     */
    private class DefinitionLoader
    {
        Collection loadDefinition(InputStream def, int type)
                        throws ProcessingException
        {

            if (dataLogger.isLevelLogging(2))
            { // isLevelLogging to ameliorate performance when data log level is turned down
                byte definitionsByteArray[] = null;
                try
                {
                    definitionsByteArray=copyInputStreamToByteArray(def);
                } catch (IOException e)
                {
                    // An I/O failure while buffering is rethrown as irrecoverable, so the manager
                    // is not called with a half-read stream.
                    throw new IrrecoverableProcessingException(e);
                }
                // A type equal to INST_ONLY is tagged as incremental in the log; any other value,
                // including ALL, is tagged as full.
                if (type == AdapterConstants.INST_ONLY)
                    dataLogger.log(2, this, "updateMetadata", "DEFINITION_INC: "+new String(definitionsByteArray));
                else
                    dataLogger.log(2, this, "updateMetadata", "DEFINITION_FULL: "+new String(definitionsByteArray));
                // The copy read the original stream to its end and closed it, so the manager is
                // given a new stream over the buffered bytes instead of the spent one.
                def = new DataInputStream(new ByteArrayInputStream( definitionsByteArray ));
            }
            // The per-call type, not the loader's own type field, is passed on, and the manager's
            // returned collection is the caller's result.
            return defManager.updateMetadata(def,type);
        }

        /**
         * Reads at most 4096 bytes per call until read returns -1, so any length works: a
         * 10000-byte stream read in full chunks takes 4096, 4096 and 1808. The source is closed
         * here, so callers must not use it afterwards.
         */
        private byte[] copyInputStreamToByteArray(InputStream source) throws IOException
        {
            byte[] buffer = new byte[4096];
            ByteArrayOutputStream tempBuffer = new ByteArrayOutputStream();
            int numRead;
            while (-1 != (numRead = source.read(buffer)))
            {
                tempBuffer.write(buffer, 0, numRead);
            }
            tempBuffer.flush();
            source.close();
            return tempBuffer.toByteArray();
        }

        /**
         * Mirrors loadDefinition, but logs the text as a removal and asks the manager to drop the
         * contained definitions; there is no type choosing incremental or full.
         */
        Collection unloadDefinition(InputStream def)
        throws ProcessingException
        {

            if (dataLogger.isLevelLogging(2))
            { // isLevelLogging to ameliorate performance when data log level is turned down
                byte definitionsByteArray[] = null;
                try
                {
                    definitionsByteArray=copyInputStreamToByteArray(def);
                } catch (IOException e)
                {
                    throw new IrrecoverableProcessingException(e);
                }
                dataLogger.log(2, this, "unloadDefinition", "DEFINITION_REMOVE: "+new String(definitionsByteArray));
                def = new DataInputStream(new ByteArrayInputStream( definitionsByteArray ));
            }
            return defManager.updateMetadataRemoveDefs(def);
        }

    }

    /**
     * Hands each instance to the dispatcher and keeps only the detected situations from its
     * processing output; both overloads behave alike for the two instance forms.
     */
    private class InstanceLoader
    {
        List addInstance(AmitInputInstance inst) throws ProcessingException
        {
            ProcessingOutput output = dispatcher.addInstance(inst);
            return output.getDetectedSituations();
        }

        List addInstance(AmitPlainInputInstance inst)
                        throws ProcessingException
        {
            ProcessingOutput output = dispatcher.addInstance(inst);
            return output.getDetectedSituations();
        }

    }

    /**
     * Left null unless the type is INST_ONLY or ALL; a null value makes both addInstance methods
     * refuse.
     */
    private InstanceLoader instLoader = null;

    /**
     * Left null unless the type is DEF_ONLY or ALL; a null value makes loadDefinition and
     * unloadDefinition refuse.
     */
    private DefinitionLoader defLoader = null;

    private int type;

    private ErrorHandler errorHandler;

    private IDispatcher dispatcher;

    private IStandAloneDefinitionManager defManager;

    private IAmitLogger programLogger;
    private IAmitLogger dataLogger;

    /**
     * Constructs an AmitLoader object
     * 
     * @param aType
     *            : the type of the <code>AmitLoader</code> to be constructed
     *            (instance only, definition only, or both).
     * @param errHandler
     *            : An error handler to handle all errors
     * @param aDispatcher
     *            dispatcher reference. Dispatches input instances to processing
     *            node.
     */
    public AmitLoader( int aType, ErrorHandler errHandler, IAmitLogger pLogger, IAmitLogger dLogger,
                       IDispatcher aDispatcher, IStandAloneDefinitionManager dMgr)
                    throws WrongAdapterTypeException
    {

        errorHandler = errHandler;
        dispatcher = aDispatcher;
        defManager = dMgr;
        programLogger = pLogger;
        dataLogger = dLogger;

        type = aType;
        // The type must equal one of the three constants exactly; they are not combined as flags,
        // so 3 (DEF_ONLY plus INST_ONLY) reaches the default branch and fails, and ALL must be
        // used instead.
        switch (type)
        {
            case AdapterConstants.DEF_ONLY:
                defLoader = new DefinitionLoader();
                break;

            case AdapterConstants.INST_ONLY:
                instLoader = new InstanceLoader();
                break;
            case AdapterConstants.ALL:
                instLoader = new InstanceLoader();
                defLoader = new DefinitionLoader();
                break;

            default:
                throw new WrongAdapterTypeException("received type :" + aType
                                + "isn't a valid type");
        }
    }

    public List addInstance(AmitInputInstance inst)
                    throws OperationNotSupportedException, ProcessingException
    {
        // The refusal is reported with the instance's external id and a true flag, which
        // reportError names procAborted, before the same exception is thrown to the caller.
        if (instLoader == null)
        {
            OperationNotSupportedException e = new OperationNotSupportedException(
                            "this adapter doesn't support  addInstance operations");
            String triggeringEventID = AmitUtils.getInstExternalId(inst);
            errorHandler.handleException(e, 4, this,
                            "addInstance",
                            "this adapter doesn't support  addInstance operations",
                            "RuntimeException",
                            triggeringEventID, true);
            throw e;
        }

        return instLoader.addInstance(inst);
    }

    public List addInstance(AmitPlainInputInstance inst)
                    throws OperationNotSupportedException, ProcessingException
    {
        // Same guard as the other overload, applied to plain input instances.
        if (instLoader == null)
        {
            OperationNotSupportedException e = new OperationNotSupportedException(
                            "this adapter doesn't support  addInstance operations");
            String triggeringEventID = AmitUtils.getInstExternalId(inst);
            errorHandler.handleException(e, 4, this,
                            "addInstance",
                            "this adapter doesn't support  addInstance operations",
                            "RuntimeException",
                            triggeringEventID, true);
            throw e;
        }

        return instLoader.addInstance(inst);
    }

    /**
     * The type parameter hides the field of the same name, so the loader's construction type only
     * decides whether this call is allowed.
     */
    public Collection loadDefinition(InputStream def, int type)
                    throws OperationNotSupportedException, ProcessingException
    {
        if (defLoader==null)
        {
            OperationNotSupportedException e = new OperationNotSupportedException("this adapter doesn't support loadDefinition operations");
            errorHandler.handleException(e,4, this, "loadDefinition", "this adapter dosn't support loadDefinition operations","RuntimeException");
            throw e;
        }
        return defLoader.loadDefinition(def, type);
    }

    public Collection unloadDefinition(InputStream def)
                    throws OperationNotSupportedException, ProcessingException
    {
        // Uses the same refusal path and messages as loadDefinition.
        if (defLoader==null)
        {
            OperationNotSupportedException e = new OperationNotSupportedException("this adapter doesn't support loadDefinition operations");
            errorHandler.handleException(e,4, this, "loadDefinition", "this adapter dosn't support loadDefinition operations","RuntimeException");
            throw e;
        }
        return defLoader.unloadDefinition(def);
    }

    /**
     * Report an error to the error handler for writing in the error log
     * 
     * @param errMsg
     *            the error message to report
     * @param e
     *            a detailed exception (may be null)
     */
    public void reportError(String errMsg, Throwable e, String trigId, boolean procAborted)
    {
        // With a throwable the handler gets the full context, including trigger id and aborted
        // flag; with null only the message reaches handleError, and the id and flag are dropped.
        if (e != null)
        {
            errorHandler.handleException(e, 4, this, "reportError",
                                         errMsg, "RuntimeException", trigId, procAborted);
        }
        else
        {
            errorHandler.handleError(errMsg);
        }
    }
    
    /**
     * Shorthand with no triggering event id and the processing not marked aborted.
     */
    public void reportError(String errMsg, Throwable e)
    {
        reportError(errMsg, e, null, false);
    }
}
