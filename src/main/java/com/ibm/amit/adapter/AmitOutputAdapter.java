/*
 * Runs as its own thread that takes messages from the messenger queue "OutputAdapterQueue" and
 * hands each one, chosen by its numeric type, to listeners kept in four maps keyed by Integer id:
 * system, output, processing-reply and action listeners. init builds listeners by reflection from
 * configuration entries, initializes each and calls its register with this adapter and a fresh id.
 * The package-private register and remove methods add or drop one entry in one map. Each fire
 * method walks one map and catches a RuntimeException per listener, so one failing listener does
 * not keep the rest from being notified. stopAll calls cleanup on every listener and empties the
 * maps.
 */
package com.ibm.amit.adapter;

import com.ibm.amit.actionManager.ActionManagerReply;
import com.ibm.amit.adapter.exceptions.AdapterInitializationException;
import com.ibm.amit.adapter.exceptions.ListenerAllreadyExistException;
import com.ibm.amit.adapter.exceptions.NoSuchListenerException;
import com.ibm.amit.adapter.exceptions.OutputAdapterInitializationException;
import com.ibm.amit.adapter.exceptions.WrongPropertiesForAdapterException;
import com.ibm.amit.api.output.IOutputInstance;
import com.ibm.amit.api.output.IOutputTimerNotification;
import com.ibm.amit.api.output.sdo.OutputType;
import com.ibm.amit.errorHandler.ExceptionData;
import com.ibm.amit.errorHandler.IAmitLogger;
import com.ibm.amit.errorHandler.IErrorHandler;
import com.ibm.amit.initializer.ListenerConfiguration;
import com.ibm.amit.messenger.IMessenger;
import com.ibm.amit.messenger.Message;
import com.ibm.amit.messenger.exceptions.NoSuchQueueException;
import com.ibm.amit.situationManager.monitoring.OutputTypeMessage;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AmitOutputAdapter extends Thread {

  /**
   * System listeners keyed by registration id; they receive start, error, warning, info, exception
   * and situation-aborted notifications.
   */
  private Map systemListeners = new HashMap();

  /**
   * Output listeners keyed by id; fireSituationManagerOutput passes each of them an OutputType.
   */
  private Map outputListeners = new HashMap();

  /**
   * Processing-reply listeners keyed by id; they receive event or timer replies built from a
   * ProcessingOutput.
   */
  private Map processingReplyListeners = new HashMap();

  /**
   * Action listeners keyed by id; fireActionsCompleted tells them which actions ran for a
   * situation.
   */
  private Map actionListeners = new HashMap();

  /**
   * Messenger that run polls on the queue named "OutputAdapterQueue".
   */
  private IMessenger receiver;

  private IAmitLogger programLogger;

  private IErrorHandler errorHandler;

  /**
   * Highest id given out so far. init sets it to the number of configurations, and
   * addOnlineListener increments it before each use, so runtime listeners follow the configured
   * ones: with 3 configurations the ids are 1, 2 and 3, and the next online listener gets 4.
   */
  private int maxListenerId = 0;

  public AmitOutputAdapter(IMessenger messenger, IAmitLogger programLogger,
    IErrorHandler errorHandler) {
    super("OutputAdapter Thread");
    this.receiver = messenger;
    this.programLogger = programLogger;
    this.errorHandler = errorHandler;
  }

  /**
   * Configurations are read in list order, and each gets the next id starting at 1, whether or not
   * its init or registration succeeds.
   */
  public void init(List listeners) throws OutputAdapterInitializationException {
    Iterator iter = listeners.iterator();
    ListenerConfiguration conf;
    Class cl;
    AmitListener listener;

    try {
      int id = 0;
      while (iter.hasNext()) {
        id++;
        conf = (ListenerConfiguration)iter.next();
        // A missing class, a failed instantiation or an access error ends the loop at once. It is
        // reported and rethrown as OutputAdapterInitializationException; listeners registered
        // earlier in the loop stay registered and maxListenerId keeps its old value.
        cl = Class.forName(conf.getListenerName());
        listener = (AmitListener)cl.newInstance();
        // Failures in a listener's own init are only reported, and the loop goes on to register
        // that listener anyway.
        try {
          listener.init(conf.getListenerProperties());
        } catch (AdapterInitializationException e) {
          errorHandler.handleException(e, 4, this, "init",
            "Runtime exception during listener initialization",
            "RuntimeException");
        } catch (WrongPropertiesForAdapterException e) {
          errorHandler.handleException(e, 4, this, "init",
            "Runtime exception during listener initialization - wrong properties",
            "RuntimeException");
        }
        // A duplicate id is reported and the loop continues with the next configuration.
        try {
          listener.register(this, new Integer(id));
        } catch (ListenerAllreadyExistException e) {
          errorHandler.handleException(e, 4, this, "init",
            "Runtime exception during listener registration",
            "RuntimeException");
        }
      } //for all listener configurations
      
      // Only reached when every configuration was loaded, so id equals the list size here.
      this.maxListenerId =id;
    } catch (ClassNotFoundException e) {
      errorHandler.handleException(e, 4, this, "init",
        "Runtime exception during OutputAdapter initialization",
        "RuntimeException");
      throw new OutputAdapterInitializationException(e.getMessage());
    } catch (InstantiationException e) {
      errorHandler.handleException(e, 4, this, "init",
        "Runtime exception during OutputAdapter initialization",
        "RuntimeException");
      throw new OutputAdapterInitializationException(e.getMessage());
    } catch (IllegalAccessException e) {
      errorHandler.handleException(e, 4, this, "init",
        "Runtime exception during OutputAdapter initialization",
        "RuntimeException");
      throw new OutputAdapterInitializationException(e.getMessage());
    }
  } //init
  
  /**
   * Reached from handleOutputMessage for message type 71. The method is synchronized, so two
   * callers cannot both read the counter and get the same id. The id is used up even when
   * registration fails.
   */
  public synchronized void addOnlineListener(AmitListener listener){
    try{
      maxListenerId++;
      listener.register(this, new Integer(maxListenerId));
    }catch(ListenerAllreadyExistException e){
      errorHandler.handleException(e,
          4, this, "addOnlineListener",
          "", "RuntimeException");
    }
  }

  /**
   * Ids are unique only within one map, so the same id may appear in several maps. A clash leaves
   * the existing entry in place and throws.
   */
  private void registerListener(AmitListener listener, Map map, Integer id)
    throws ListenerAllreadyExistException {
    if (map.containsKey(id))
      throw new ListenerAllreadyExistException("listener for id" + id
        + " already exists");
    //TODO consider make sync
    map.put(id, listener);
  }

  /**
   * Also throws when the id was never registered, since remove then returns null.
   */
  private void removeListener(Integer id, Map map)
    throws NoSuchListenerException {
    AmitListener listener = (AmitListener)map.remove(id);
    if (listener == null)
      throw new NoSuchListenerException("listener for id" + id + " dosn't exist");
  }

  /**
   * Every listener receives the abort message; a RuntimeException from one is reported as
   * "ExternalException" and the walk goes on.
   */
  private void fireSituationAborted(String message) {
    Map.Entry eIter;
    Iterator iter = systemListeners.entrySet().iterator();
    AbstractSystemListener listener;
    while (iter.hasNext()) {
      try {
        eIter = (Map.Entry)iter.next();
        listener = (AbstractSystemListener)eIter.getValue();
        listener.onSituationAborted(message);
      } catch (RuntimeException e) {
        errorHandler.handleException(e, 4, this,
          "fireSituationAborted",
          "Runtime exception in system listener", "ExternalException");
      }
    } //over system listeners regarding aborted situation

  } //fireSituationAborted

  /**
   * Passes the start-up warnings array unchanged to each system listener.
   */
  private void fireSystemAmitStarted(String[] warnings) {
    Map.Entry eIter;
    AbstractSystemListener listener;
    Iterator iter = systemListeners.entrySet().iterator();
    while (iter.hasNext()) {
      //notify system amit started
      try {
        eIter = (Map.Entry)iter.next();
        listener = (AbstractSystemListener)eIter.getValue();
        listener.onAmitStarted(warnings);
      } catch (RuntimeException e) {
        errorHandler.handleException(e, 4, this,
          "fireSystemAmitStarted",
          "Runtime exception in system listener", "ExternalException");
      }
    } //over system listeners regarding amit start

  } //fireSystemAmitStarted

  /**
   * Same pattern as the other system notifications, carrying an informational string.
   */
  private void fireSystemRuntimeInformation(String info) {
    Map.Entry eIter;
    AbstractSystemListener listener;
    Iterator iter = systemListeners.entrySet().iterator();

    while (iter.hasNext()) {
      //notify system of run time info
      try {
        eIter = (Map.Entry)iter.next();
        listener = (AbstractSystemListener)eIter.getValue();
        listener.onRuntimeInfo(info);
      } catch (RuntimeException e) {
        errorHandler.handleException(e, 4, this,
          "fireSystemRuntimeInformation",
          "Runtime exception in system listener", "ExternalException");
      }
    } //over system listeners regarding run time info

  } //fireSystemRuntimeInformation

  /**
   * Delivers a runtime error string to each system listener, reporting but not propagating
   * listener failures.
   */
  private void fireSystemRuntimeError(String error) {
    Map.Entry eIter;
    AbstractSystemListener listener;
    Iterator iter = systemListeners.entrySet().iterator();

    while (iter.hasNext()) {
      //notify system of runtime error
      try {
        eIter = (Map.Entry)iter.next();
        listener = (AbstractSystemListener)eIter.getValue();
        listener.onRuntimeError(error);
      } catch (RuntimeException e) {
        errorHandler.handleException(e, 4, this,
          "fireSystemRuntimeError",
          "Runtime exception in system listener", "ExternalException");
      }
    } //over system listeners regarding run time error
  } //fireSystemRuntimeError

  /**
   * Used for both message types 12 and 15.
   */
  private void fireSystemRuntimeWarning(String warning) {
    Map.Entry eIter;
    AbstractSystemListener listener;
    Iterator iter = systemListeners.entrySet().iterator();

    while (iter.hasNext()) {
      //notify system of runtime warning
      try {
        eIter = (Map.Entry)iter.next();
        listener = (AbstractSystemListener)eIter.getValue();
        listener.onRuntimeWarning(warning);
      } catch (RuntimeException e) {
        errorHandler.handleException(e, 4, this,
          "fireSystemRuntimeWarning",
          "Runtime exception in system listener", "ExternalException");
      }
    } //over system listeners regarding run time warning
  } //fireSystemRuntimeWarning

  /**
   * Takes either an OutputTypeMessage, which is deserialized through getOutputType, or an
   * OutputType directly. Any other object is dropped without notice.
   */
  private void fireSituationManagerOutput(Object outObj) {
    Map.Entry eIter;

    Iterator iter = outputListeners.entrySet().iterator();
    AbstractOutputListener listener;
    OutputType output;

    if (outObj instanceof OutputTypeMessage){
      try{
        output=((OutputTypeMessage) outObj).getOutputType();
      }catch(IOException e1){
        errorHandler.handleException(e1, 4, this,
            "fireSituationManagerOutput",
            "Failed to deserialize the output object", "RuntimeException");
        // When deserialization fails, no output listener is called.
        return;
      }
    }
    else if (outObj instanceof OutputType)
      output = (OutputType) outObj;
    else 
      return;
    
    while (iter.hasNext()) {
      try {
        eIter = (Map.Entry)iter.next();
        listener = (AbstractOutputListener)eIter.getValue();

        //notify output avilability
        listener.onSituationManagerOutput(output);
      } catch (RuntimeException e) {
        errorHandler.handleException(e, 4, this,
          "fireSituationManagerOutput",
          "Runtime exception in output listener", "ExternalException");
      }
    } //over output listeners
  } //fireSituationManagerOutput

  /**
   * Each listener gets an event reply when the event instance is set, otherwise a timer reply when
   * the timer element is set. With neither set, the problem is logged once and no listener is
   * notified. The check repeats per listener, but its result cannot change because the values are
   * read once above.
   */
  private void fireProcessingReply(ProcessingOutput procReply) {
    Map.Entry eIter;
    Iterator iter = processingReplyListeners.entrySet().iterator();
    AbstractProcessingReplyListener listener;
    List sitInstances = procReply.getDetectedSituations();
    IOutputInstance eventInstance = procReply.getEventInstance();
    IOutputTimerNotification timerElement = procReply.getTimerElement();
    String trigEventID = procReply.getTriggeringEventExtId();

    while (iter.hasNext()) {
      try {
        // The entry is taken inside each branch, so the return in the last branch leaves the loop
        // before any listener is reached.
        if (eventInstance != null) {
          //notify reply for event
          eIter = (Map.Entry)iter.next();
          listener = (AbstractProcessingReplyListener)eIter.getValue();
          
          listener.onEventReply(trigEventID, eventInstance,
            sitInstances);
        } else if (timerElement != null) {
          eIter = (Map.Entry)iter.next();
          listener = (AbstractProcessingReplyListener)eIter.getValue();

          listener.onTimerReply(timerElement, sitInstances);

        } else {
          programLogger.log(4, this, 
            "fireSynchronousReply", 
            "Invalid Synchronous Reply - Neither event nor timer element");
          return;
        }
      } catch (RuntimeException e) {
        // The failure report carries the triggering event id with a false flag, matching the
        // reportError(message, ex, eventId, clean) form where false means the event is not
        // removed.
        errorHandler.handleException(e, 4, this,
          "fireSynchronousReply",
          "Runtime exception in synchronous reply listener", 
          "ExternalException",
          trigEventID,
          false);
      }
    } //over processing listeners
  } //fireProcessingReply

  /**
   * Unpacks the exception, description, type and triggering id once, then passes all four to every
   * system listener.
   */
  private void fireException(ExceptionData exData) {
    Map.Entry eIter;
    Iterator iter = systemListeners.entrySet().iterator();
    AbstractSystemListener listener;
    
    Throwable t = exData.getExceptionObject();
    String desc = exData.getDescription();
    String type = exData.getType();
    String trigID = exData.getTriggeringEventExtID();

    while (iter.hasNext()) {
      //notify system of exception
      try {
        eIter = (Map.Entry)iter.next();
        listener = (AbstractSystemListener)eIter.getValue();
        listener.onRuntimeException(t,type, desc, trigID);
      }
      catch (RuntimeException e) {
        // Listener failures here go to programLogger, not to errorHandler.
        programLogger.log(4, this,
          "fireException", "", e);
      }
    } //over system listeners regarding run time exception
  } //fireException

  /**
   * Walks the map values directly, since the ids are not needed for the call.
   */
  private void fireActionsCompleted(String trigEventId, String sitName,
    List actionNames) {
    Iterator iter = actionListeners.values().iterator();
    AbstractActionListener listener;

    while (iter.hasNext()) {
      //notify actions have completed
      try {
        listener = (AbstractActionListener)iter.next();
        listener.onActionsCompletedReply(sitName, trigEventId, actionNames);
      } catch (RuntimeException e) {
        errorHandler.handleException(e, 4, this,
          "fireSituation",
          "Runtime exception in situation listener", 
          "ExternalException",
          trigEventId,
          false);
      }
    } //over action listeners
  } //fireActionsCompleted
    
  /**
   * Each case casts msg.getData() to the type that case expects. A mismatched payload throws
   * ClassCastException, which run catches and reports. Type codes not listed fall through the
   * switch and are ignored.
   */
  private void handleOutputMessage(Message msg) {
    String sysError, sysWarning, sysInfo, warning, cyclesWarning;
    String[] startWarnings;
    ExceptionData exData;
    ProcessingOutput procReply;
    ActionManagerReply reply;
    AmitListener listener;

    // this handle message here must not throw an exception
    switch (msg.getType()) {
      case 41:
            // output avilability
          fireSituationManagerOutput(msg.getData());
          break;
      case 11:
            // system error
          sysError = (String)msg.getData();
          fireSystemRuntimeError(sysError);
          break;
      case 12:
      // Types 12 and 15 are handled the same way, as warnings.
      case 15:
            // system warning
          warning = (String)msg.getData();
          fireSystemRuntimeWarning(warning);
          break;
      // Payload is a String array of warnings gathered at start-up.
      case 16:
          startWarnings = (String[])msg.getData();
          fireSystemAmitStarted(startWarnings);
          break;
      case 13:
            // system run time info
          sysInfo = (String)msg.getData();
          fireSystemRuntimeInformation(sysInfo);
          break;
      // Payload is an ExceptionData whose fields fireException spreads into the listener call.
      case 17:
        exData = (ExceptionData)msg.getData();
        fireException(exData);
        break;
      // Payload is the abort message string.
      case 25:
        String errMessage=(String)msg.getData();
        fireSituationAborted(errMessage);
        break;
      // Payload is a ProcessingOutput holding either an event or a timer element.
      case 26:
        procReply = (ProcessingOutput)msg.getData();
        fireProcessingReply(procReply);
        break;
      case 28:
            // Actions completed
          reply = (ActionManagerReply)msg.getData();
          // Pulls the triggering id, the situation or event name and the executed action names out
          // of the reply.
          fireActionsCompleted(reply.getTriggeringEventExtID(), reply
            .getSitOrEventName(), reply.getExecutedActionsNames());
          break;
      // Payload is a ready-made listener. Registering it through the queue means it is added on
      // this thread, between message dispatches.
      case 71:
          listener=(AmitListener)msg.getData();
          addOnlineListener(listener);
          break;

    } //switch message type
  } //handleOutputMessage

  /**
   * Puts a system listener into systemListeners under its id, failing if the id is already taken
   * there.
   */
  void registerSystemListener(AbstractSystemListener listener, Integer id)
    throws ListenerAllreadyExistException {
    registerListener(listener, systemListeners, id);
  }

  void registerOutputListener(AbstractOutputListener listener, Integer id)
    throws ListenerAllreadyExistException {
    registerListener(listener, outputListeners, id);
  }

  void registerProcessingReplyListener(
    AbstractProcessingReplyListener listener, Integer id)
    throws ListenerAllreadyExistException {
    registerListener(listener, processingReplyListeners, id);
  }

  void registerActionListener(AbstractActionListener listener, Integer id)
    throws ListenerAllreadyExistException {
    registerListener(listener, actionListeners, id);
  }

  /**
   * Removes the system listener with this id, failing if none is registered.
   */
  void removeSystemListener(Integer id) throws NoSuchListenerException {
    removeListener(id, systemListeners);
  }

  void removeOutputListener(Integer id) throws NoSuchListenerException {
    removeListener(id, outputListeners);
  }

  void removeProcessingReplyListener(Integer id)
    throws NoSuchListenerException {
    removeListener(id, processingReplyListeners);
  }

  void removeActionListener(Integer id) throws NoSuchListenerException {
    removeListener(id, actionListeners);
  }

  /**
   * True when at least one output listener is registered.
   */
  public boolean hasOutputListeners() {
    return outputListeners.isEmpty() ? false : true;
  }

  /**
   * True when at least one processing-reply listener is registered.
   */
  public boolean hasProcessingReplyListeners() {
    return processingReplyListeners.isEmpty() ? false : true;
  }

  /**
   * True when at least one action listener is registered.
   */
  public boolean hasActionListeners() {
    return actionListeners.isEmpty() ? false : true;
  }

  /**
   * Only an InterruptedException ends the loop. A missing queue or any exception raised while
   * handling a message is reported, and the thread goes on to the next message.
   */
  public void run() {
    Message msg;
    boolean ok = true;
    programLogger.log(2, this, "run",
      "Started running AmitOutputAdapter");
    while (ok) {
      msg = null;
      try {
        msg = receiver.getMessage("OutputAdapterQueue");
        // A null message is skipped and the loop simply polls again.
        if (msg != null)
          handleOutputMessage(msg);
      } catch (InterruptedException e) {
        // Cleared before reporting so the loop exits once the handler returns.
        ok = false;
        errorHandler.handleException(e,
          4, this, "run",
          "AmitOutputAdapter : receiver wait interrupted",
          "RuntimeException");
      } catch (NoSuchQueueException e1) {
        errorHandler.handleException(e1, 4, this,
          "run", "No Such Queue", "RuntimeException");
      } catch (Exception e) {
        // exceptions thrown while handling a message are reported
        // and the thread continues to run
        errorHandler.handleException(e, 4, this,
          "run",
          "Exception in AmitOutputAdapter thread (while handling message)",
          "RuntimeException");
      }
    } //until the receiver wait is interrupted

  } //run
  
  /**
   * Cleans up the system, output, processing-reply and action listeners in that order, emptying
   * each map right after its listeners are cleaned up.
   */
  public void stopAll(){
    AmitListener listener;
    Iterator listenersIter;
    
    listenersIter=systemListeners.values().iterator();
    while (listenersIter.hasNext()){
      listener=(AmitListener) listenersIter.next();
      listener.cleanup();
    }
    systemListeners.clear();
    listenersIter=outputListeners.values().iterator();
    while (listenersIter.hasNext()){
      listener=(AmitListener) listenersIter.next();
      listener.cleanup();
    }
    outputListeners.clear();
    listenersIter=processingReplyListeners.values().iterator();
    while (listenersIter.hasNext()){
      listener=(AmitListener) listenersIter.next();
      listener.cleanup();
    }
    processingReplyListeners.clear();
    listenersIter=actionListeners.values().iterator();
    while (listenersIter.hasNext()){
      listener=(AmitListener) listenersIter.next();
      listener.cleanup();
    }
    actionListeners.clear();
  }

} //class
