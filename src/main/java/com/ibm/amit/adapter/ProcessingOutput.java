package com.ibm.amit.adapter;

import com.ibm.amit.api.output.IOutputInstance;
import com.ibm.amit.api.output.IOutputSituation;
import com.ibm.amit.api.output.IOutputTimerNotification;
import com.ibm.amit.dispatcher.InstanceData;
import com.ibm.amit.situationManager.OutputInstance;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

/**
 * Class that represent element that return as (synchronous reply)
 * as result for processing element.
 * 
 */
public class ProcessingOutput implements Serializable {

  public static final long serialVersionUID = 0L;

  //id of the event that triggered processing: null if the processing
  //was since timer expiration
  private String triggeringEventExtId;
  
  //event that was processed: null if the processing was since timer expiration
  private IOutputInstance eventInstance;

  //timer that was expired. can be null if the processing was due
  //arrival event.
  private IOutputTimerNotification timerElement;
  
  //list of situations that where detected/updated/disappeared
  private List detectedSituations; //list of type IOutputSituation
  
  /**
   * constructor for processing reply for event
   * @param eventInstance the event that was processed 
   * @param trigEventId id of the triggering event
   * @param situations detected situations
   */
  public ProcessingOutput(InstanceData eventInstance, 
    String trigEventId ,List situations){
    // The event is wrapped in an OutputInstance. The timer stays null, so consumers can tell the
    // two kinds of reply apart by which one is set.
    this.eventInstance=new OutputInstance(eventInstance);
    this.timerElement=null;
    this.detectedSituations=situations;
    this.triggeringEventExtId=trigEventId;
  }
  
  /**
   * constructor for timer update reply
   * @param timerElement timer that was expired
   * @param situations detected situations
   */
  public ProcessingOutput(IOutputTimerNotification timerElement, 
      List situations){
      // A timer reply has no triggering event, so the id is null.
      this.eventInstance=null;
      this.timerElement=timerElement;
      this.detectedSituations=situations;
      this.triggeringEventExtId=null;
    }
  
  /**
   *  returns the situations (new, disappeared, updated) 
   *  that are the result of processing
   * @return list of situations
   */
  public List getDetectedSituations() {
    return detectedSituations;
  }

  /**
   * returns event that was processed
   * @return event that was processed
   */
  public IOutputInstance getEventInstance() {
    return eventInstance;
  }

  /**
   * returns time element that was expired
   * @return time element
   */
  public IOutputTimerNotification getTimerElement() {
    return timerElement;
  }

  /**
   * returns id of triggering event
   * @return trigEventId
   */
  public String getTriggeringEventExtId() {
    return triggeringEventExtId;
  }
  
  /**
   * @return string rep
   */
  public String toString(){
    
    String outString = "Processing Reply for ";
    if (eventInstance!=null){
      outString = outString + "event - " + eventInstance.toString() + "; ";
    }else if (timerElement!=null){
      outString = outString +"timer - " + timerElement.toString() + "; ";
    }else{
      // Reached only when the timer constructor was given a null timer.
      return "Wrong Processing Reply";
    }
    outString = outString + "Detected situations: ";
    Iterator sitIter;
    IOutputSituation sitInstance;
    // The situation list must not be null here. An empty list prints "None.", and every element
    // must be an IOutputSituation.
    sitIter = detectedSituations.iterator();
    if (! sitIter.hasNext()){
        outString = outString +"None.";
    }
    while (sitIter.hasNext()){
        sitInstance = (IOutputSituation)sitIter.next();
        outString = outString +sitInstance.toString() + "; ";
    }
    return outString;
  }

}
