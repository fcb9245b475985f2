package com.ibm.amit.adapter;

import com.ibm.amit.adapter.exceptions.OperationNotSupportedException;
import com.ibm.amit.api.AmitInputInstance;
import com.ibm.amit.api.AmitPlainInputInstance;
import com.ibm.amit.exceptions.ProcessingException;

import java.io.InputStream;
import java.util.Collection;
import java.util.List;

/**
 * This interface contains loading operation offered by loader to its clients
 */
public interface ILoader {

  /**
   * loading definition (description and its instances to the system
   * the definition should be according to the formal definition grammar
   * @param in inputStream 
   * @param loadingMode 0 - signifies that all the missing events and static data will be loaded and initialized. 
   * 1 - signifies that if a missing element is being loaded the engine will not load or initialize the
   * missing elements, and will not allow the missing element to change. 
   */
  Collection loadDefinition(InputStream in, int loadingMode)throws OperationNotSupportedException, ProcessingException;
  
  /**
   * unloading definition according to situations or signature names that are in the in stream
   * @param in specify situations or signatures for unloading
   * @return list of warnings
   */
  Collection unloadDefinition(InputStream in)throws OperationNotSupportedException, ProcessingException;
  
  /**
   * adding both event and static data instance to the programmed system 
   * @param in
   * @return if instance was an event a list of types of modified (situations/classifiers/signatures/classFeatures/instances)
   */
  List addInstance(AmitInputInstance in) throws OperationNotSupportedException, ProcessingException;
  
  /**
   * adding both event and static data instance to the programmed system 
   * @param in
   * @return if instance was an event a list of types of modified (situations/classifiers/signatures/classFeatures/instances)
   */
  List addInstance(AmitPlainInputInstance in) throws OperationNotSupportedException, ProcessingException;

  /**
   * reports on non fatal error occured
   * @param message
   * @param ex appended throwable
   */
  void reportError(String message, Throwable ex);
  
  /**
   * report on non fatal error occurred
   * @param message
   * @param ex appended throwable
   * @param eventId
   * @param clean: true if the event should be removed from situation manager
   */
  public void reportError(String message, Throwable ex, 
      String eventId, boolean clean);
}
