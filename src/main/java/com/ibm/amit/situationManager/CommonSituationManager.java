package com.ibm.amit.situationManager;

import com.ibm.amit.api.EepExpression;
import com.ibm.amit.exceptions.IrrecoverableProcessingException;
import com.ibm.amit.exceptions.NoSuchElementException;
import com.ibm.amit.exceptions.ProcessingException;
import com.ibm.amit.exceptions.RecoverableProcessingException;
import com.ibm.amit.metadata.situationManager.IAmitTerminator;
import com.ibm.amit.metadata.situationManager.IEvent;
import com.ibm.amit.metadata.situationManager.IInitiator;
import com.ibm.amit.metadata.situationManager.ISituation;
import com.ibm.amit.metadata.situationManager.ITimedInitiator;
import com.ibm.amit.situationManager.runtimeData.AfterLifespan;
import com.ibm.amit.situationManager.runtimeData.AggregationLifespanData;
import com.ibm.amit.situationManager.runtimeData.AllLifespan;
import com.ibm.amit.situationManager.runtimeData.AtLifespan;
import com.ibm.amit.situationManager.runtimeData.AtleastLifespan;
import com.ibm.amit.situationManager.runtimeData.AtmostLifespan;
import com.ibm.amit.situationManager.runtimeData.CrossesLifespan;
import com.ibm.amit.situationManager.runtimeData.EveryLifespan;
import com.ibm.amit.situationManager.runtimeData.ICluster;
import com.ibm.amit.situationManager.runtimeData.ILifespan;
import com.ibm.amit.situationManager.runtimeData.ILifespanIterator;
import com.ibm.amit.situationManager.runtimeData.ITemporalLifespan;
import com.ibm.amit.situationManager.runtimeData.Instance;
import com.ibm.amit.situationManager.runtimeData.MultipleKeyValue;
import com.ibm.amit.situationManager.runtimeData.NotLifespan;
import com.ibm.amit.situationManager.runtimeData.NthLifespan;
import com.ibm.amit.situationManager.runtimeData.PercentageLifespan;
import com.ibm.amit.situationManager.runtimeData.ReportLifespan;
import com.ibm.amit.situationManager.runtimeData.SequenceLifespan;
import com.ibm.amit.situationManager.runtimeData.UnlessLifespan;
import com.ibm.amit.situationManager.runtimeData.scheduler.ITaskHandle;
import com.ibm.amit.situationManager.runtimeData.scheduler.ITaskInfo;
import com.ibm.amit.situationManager.runtimeData.scheduler.TaskCreationException;
import com.ibm.amit.situationManager.runtimeData.scheduler.TaskOperationException;
import com.ibm.eep.exceptions.EepEvaluationException;
import com.ibm.eep.exceptions.EepRetriableException;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * Keeps lifespans in one cluster per situation, keyed by the situation's description. Maps each
 * expression failure the same way throughout: EepEvaluationException and NoSuchElementException
 * become irrecoverable, EepRetriableException becomes recoverable.
 */
public class CommonSituationManager implements ICommonSituationManager {

	protected ICommonUtils sitUtils;

	protected void addInstanceToLifespan(ILifespan ls, Instance instance) throws ProcessingException {
		ls.addInstance(instance);	
	}

	/**
	 * Type 1 removes the lifespan and type 2 discards it. Any other type, or a situation with no
	 * cluster, returns null, so the caller reports nothing.
	 */
	private ILifespan expire(long lsId, String clusterDesc, int terminationType) throws ProcessingException {
		ICluster cluster = sitUtils.getRuntimeData().getCluster(clusterDesc);
		ILifespan ls = null;
		if (cluster != null) {
			switch (terminationType) {
				case 1: // destructive termination
					ls = cluster.remove(lsId);
					break;
				case 2: // non destructive termination
					ls = cluster.discard(lsId);
					break;
			}
		}

		return ls;
	}
	
	private ILifespan performTemporal(long lifespanId, String situationName, ITimerNotification timerNotification) throws ProcessingException {

		//find the appropriate temporal lifespan
		ICluster cluster = sitUtils.getRuntimeData().getCluster(situationName);	
		// The id comes from the timer notification, so the lifespan may already be gone by the
		// time the timer fires.
		ILifespan ls = cluster.getLifespanById(lifespanId);		
		
		// if the lifespan was not found, no further processing should occur
		if (ls == null) {
			return null;
		}

		((ITemporalLifespan)ls).timerNotification(timerNotification);

		return ls;
	}		
	
	// constructor
	public CommonSituationManager(ICommonUtils situationManagerUtils) {
		this.sitUtils = situationManagerUtils;
	}

	public void initializeSituation(String sitName, boolean initialActivation) throws ProcessingException {
		// if the initial activation flag is on, then initialize the situation activation flag
		if (initialActivation) {
			// The activation flag only chooses the second argument to addCluster; 2 when activated
			// initially, 0 otherwise.
			sitUtils.getRuntimeData().addCluster(sitName, 2);
		} else {		
			sitUtils.getRuntimeData().addCluster(sitName, 0);
		}
	}

	public ILifespan initiateSituation(ISituation situation) throws ProcessingException {				

		// initialize the lifespan
		ILifespan ls = initiateLifespan(situation);
		
		// if the situation has already expired, don't initiate the lifespan
		if (ls == null) {
			// Null means the situation's fixed expiration time has already passed. No lifespan is
			// added to the cluster.
			return null;
		}		

		// retrieve cluster from mantainer
		ICluster cluster = sitUtils.getRuntimeData().getCluster(situation.getDesc());		

		// Added with no key value and no initiating instance, unlike lifespans opened by
		// initiate().
		cluster.add(ls, null, null);		

		return ls;
	}

	public void initializeSituationTimedInitiators(ISituation situation) throws ProcessingException {

		// retrieve cluster from mantainer
		ICluster cluster = sitUtils.getRuntimeData().getCluster(situation.getDesc());

		ITimedInitiator init;
		long initTime;
		ITaskInfo initTask;		
		ITaskHandle handle;

		// for every timed initiator of the current situation
		Iterator initiatorsIter = situation.getTimedInitiatorsIterator();
		
		try {
			while (initiatorsIter.hasNext()) {

				init = (ITimedInitiator)initiatorsIter.next();


				// get the init time
				initTime = init.getInitiationTime();

				// create the initiation task
				initTask = sitUtils.getSchedulerFactory().createTimedInitiatorTask(initTime, situation.getDesc(), init.getCorrelationType());
				

				// if the task was created
				if (initTask != null) {

					// start the task
					handle = sitUtils.getSchedulerFactory().startTask(initTask);

					// add it to the cluster
					cluster.addTimedInitiator(handle);
				}						
			}
		} catch (TaskCreationException e) {
		    // Tasks started before the failure stay running and registered in the cluster.
		    throw new RecoverableProcessingException(e);
        } catch (TaskOperationException e) {
            throw new RecoverableProcessingException(e);
        }
	}

	public List addInstance(ISituation event, Instance instance) throws ProcessingException {
		
		// Shared immutable empty list, returned when nothing matches; callers must not add to the
		// result.
		List detectedSituations = Collections.EMPTY_LIST;
		
		// check that at least one of the operands in the situation that were defined for this 
		// action have passed their threshold filer. The condition could be passed even if at least one
		// of the operands has no threshold. If none of the operand had passed, the event doesn't
		// affect any clusters so we can return right away.
		if (!checkOperandsThresholds(event, instance)) {
			return detectedSituations;
		}
		
		String subKeyName = event.getSubKeyName(instance.getEventDesc());
		
		MultipleKeyValue keyValue = null;
		try {
			// Passes true here but false in terminate() and initiate(); the flag is part of how
			// the key is evaluated for adds.
			keyValue = event.getGlobalKeyValue(instance, true);
		} catch (EepEvaluationException e) {
			throw new IrrecoverableProcessingException(e);
		} catch (EepRetriableException e) {
			throw new RecoverableProcessingException(e);
		}

		//if the event has a local key get its value
		MultipleKeyValue localKeyValue = null;
		if (event.hasLocalKey()) {
			try {
				localKeyValue = event.getLocalKeyValue(instance, true);
			} catch (NoSuchElementException e) {
				throw new IrrecoverableProcessingException(e);
			} catch (EepEvaluationException e) {
				throw new IrrecoverableProcessingException(e);
			} catch (EepRetriableException e) {
				throw new RecoverableProcessingException(e);
			}
		}

		ICluster cluster = sitUtils.getRuntimeData().getCluster(event.getDesc());

		if (cluster != null) {
			ILifespan ls;			
			// A null iterator means no lifespan matches this key; the shared empty list is
			// returned.
			ILifespanIterator itr = cluster.getLifespanIterator(subKeyName, keyValue, localKeyValue);

			if (itr != null) {

				detectedSituations = new LinkedList();

				while (itr.hasNext()) {
					ls = itr.next();

					// Triggered situations are read right after each add, so one instance can
					// contribute from several lifespans.
					addInstanceToLifespan(ls, instance);
					
					List triggered = ls.getTriggeredSituations();
					
					if (triggered != null) {
						detectedSituations.addAll(triggered);
					}					
				}	
			}
		}

		return detectedSituations;
	}
	
	/**
	 * Operands are tried in the order getOperandNumbers returns them, and the first that passes is
	 * recorded. An empty operand list fails, so the instance is ignored.
	 */
	private boolean checkOperandsThresholds(ISituation situation, Instance instance) throws ProcessingException {

		// if the current operand satisfies its threshold condition or the current 
		// operand has no threshold condition then the operand has passed its filter.
		// we will iterare over all the operands until we find one that has passed the threshold filter or until we
		// deem that all the operands have failed the threshold filter.
		boolean passedThreshold = false;


		// find all the operands in the situation that were defined for this action.
		List opNumbers = situation.getOperandNumbers(instance.getEventDesc());
		
		Iterator opsIter = opNumbers.iterator();
		
		int opNum;
		
		// while there are more operands and we still hadn't found an operand that passed its threshold condition
		while (opsIter.hasNext()) {
			opNum = ((Integer)opsIter.next()).intValue();
            // An operand with no threshold passes at once, and later operands are not evaluated.
            if (!situation.getOperand(opNum).hasThreshold()) {
                passedThreshold = true;
                //instance passed threshold filtering - set the first passing threshold opNum.
                instance.setFirstPassingThresholdOpNum(opNum);
                break;
            }
 
			else {
				if (checkThresholdCondition(situation, situation.getOperand(opNum).getThreshold(), instance, opNum)) {
					passedThreshold = true;
					//instance passed threshold filtering - set the first passing threshold opNum.
                	instance.setFirstPassingThresholdOpNum(opNum);
					break;
				}
			}			
		}
		// in case the instance didn't pass the threshold at any of its operands, 
		// set the first passing threshold to be higher than the number of operands 
		// so that in case somewhere else in the system we use the first pass threshold
		// as an index into the instance array, we will get an array index out of bounds
		if (!passedThreshold) {
			// For example, a situation with 3 operands gets 3, one past the last valid index.
			instance.setFirstPassingThresholdOpNum(situation.getOperandsNum());
		}
		
		return passedThreshold;	
	}

	/*
	 * Check if instance satisfies the threshold condtion
	 * In this case, instances[opNum] is considered as the current event
	 */ 
	private boolean checkThresholdCondition(ISituation situation, EepExpression threshold, Instance instance, int opNum) throws ProcessingException {
		// One slot per element plus one extra. For example, with 3 elements the array has length
		// 4: slot 3 holds the current event, slot opNum holds it as well, and every other slot
		// stays null.
		Instance[] instances = new Instance[situation.getElementsNum() + 1];

		instances[situation.getElementsNum()] = instance;
		instances[opNum] = instance;		


		Boolean returnValueBool;
		try {
			returnValueBool = (Boolean)threshold.getValue(instances);
		} catch (EepEvaluationException e) {
			throw new IrrecoverableProcessingException(e);
		} catch (EepRetriableException e) {
			throw new RecoverableProcessingException(e);
		}
		
		boolean returnValue;		
		// A null threshold result counts as not passed.
		if (returnValueBool == null) {
			returnValue = false;
		} else {
			returnValue =  ( (Boolean) returnValueBool).booleanValue();
		}
		
		return returnValue;
	}
	
	public List terminate(IAmitTerminator terminator, Instance instance) throws ProcessingException {
		
		// Stays empty when the situation has no cluster.
		List detectedSituations = new LinkedList();
		List processedLifespans = new LinkedList();
		
		ISituation situation = terminator.getSituation();

		String clusterDesc = situation.getDesc();

		// get the sub situation lifespan queue
		ICluster cluster = sitUtils.getRuntimeData().getCluster(clusterDesc);

		//if the event has a global key get its key valuee
		MultipleKeyValue keyValue = null;
		try {
			// The key is evaluated even when there is no cluster, so evaluation errors are still
			// thrown.
			keyValue = situation.getGlobalKeyValue(instance, false);
		} catch (EepEvaluationException e) {
			throw new IrrecoverableProcessingException(e);
		} catch (EepRetriableException e) {
			throw new RecoverableProcessingException(e);
		}

		// if the queue exists
		if (cluster != null) {
		
		    // for all the operators
		    int dataSize = terminator.getDataSize();		
		    for (byte i = 0; i < dataSize; i++) {			                
		    	
		        EepExpression condition = terminator.getCondition(i);
		    
		        // Term types other than 1 and 2 are ignored.
		        switch (terminator.getTermType(i)) {
		            case 1: // destructive termination
		                    // Only destructively removed lifespans are collected, so only they
		                    // report triggered situations.
		                    processedLifespans.addAll(cluster.remove(keyValue, terminator.getQuantifier(i), instance, terminator.getDesc(i), condition));
		                break;			            
		            case 2: // non destructive termination
			        		// Discarded lifespans are not collected and add no triggered
			        		// situations.
			        		cluster.discard(keyValue, terminator.getQuantifier(i), instance, terminator.getDesc(i), condition);
		                break;			            
		        }        
		    }
		}
		
		Iterator iter = processedLifespans.iterator();
		ILifespan ls;
		while (iter.hasNext()) {
			ls = (ILifespan) iter.next();
			detectedSituations.addAll(ls.getTriggeredSituations());
		}
		
		return detectedSituations;	}
	
	public ILifespan initiate(IInitiator initiator, Instance instance) throws ProcessingException {

		MultipleKeyValue keyValue = null;
		ICluster cluster = null;
		ILifespan ls = null;
		ISituation event = initiator.getSituation();
		// Same layout as in checkThresholdCondition: the last slot holds the current instance, and
		// the slot of the initiating element holds it too.
		Instance[] instances = new Instance[event.getElementsNum() + 1];

		// for every condition
		int dataSize = initiator.getDataSize();
		for (int i = 0; i < dataSize; i++) {
                    
                    instances[event.getElementsNum()] = instance;
                    
                    instances[event.getElement(initiator.getDesc(i))] = instance;
	
                    // get and evaluate the current condition  
                    try {
                        // A condition-less initiator always matches. A condition must evaluate to
                        // Boolean.TRUE; null or false moves on to the next entry.
                        if (!initiator.hasCondition(i) || Boolean.TRUE.equals(initiator.getCondition(i).getValue(instances))) {			

                            // get cluster
                            String clusterDesc = initiator.getClusterDesc(i);
                            cluster = sitUtils.getRuntimeData().getCluster(clusterDesc);

                            //if the event has a global key get its key valuee
                            keyValue = event.getGlobalKeyValue(instance, false);

                            switch (initiator.getCorrelate(i)) {
                                case 1: // correlate all
                                    ls = initiateLifespan(event);				
                                    break;
                                case 2: // correlate by key
                                    // Correlation by key opens a new lifespan only when the
                                    // cluster holds none for this key value; otherwise ls stays
                                    // null.
                                    if (cluster.isEmpty(keyValue)) {
                                        ls = initiateLifespan(event);
                                    }
                                    break;
                            }

                            // set the initiating tuple
                            if (ls != null) {
                                ls.setInitiator(instance, initiator.getDesc(i));
                            }
                            // The first matching entry ends the loop even when no lifespan was
                            // created, so later entries are never tried.
                            break;
                        }
                    } catch (EepEvaluationException e) {
                        throw new IrrecoverableProcessingException(e);
                    } catch (EepRetriableException e) {
                        throw new RecoverableProcessingException(e);
                    }
                    // Clears the element slot after a failed condition, so the next entry is not
                    // evaluated with a stale value.
                    instances[event.getElement(initiator.getDesc(i))] = null;
		}
		
		// if an initiation wasn't done, return
		if (ls == null) {
			return null;
		}		
		
		// keyValue and cluster are those computed for the matching entry.
		ls.setGlobalKeyValue(keyValue);
		cluster.add(ls, keyValue, instance);				
						
		return ls;
	}
	

	public ILifespan initiateLifespan(ISituation situation) throws NoSuchElementException {	

		IEvent event = sitUtils.getMetaData().getEvent(situation.getDesc());

		ILifespan ls = null;
	
		// a situation whose fixed expiration time has already passed is not initiated
		if (situation.hasExpirationTime() && !situation.hasExpirationInterval() &&
		    !situation.hasEventTerminators() && (situation.getExpirationTime() <= System.currentTimeMillis())) {
			return null;
		}
			

		// Operator codes 11 to 23 select the lifespan class; each case comment names its operator.
		switch (situation.getOperator()) {
			
			case 11: // all
				ls =  new AllLifespan(situation, event);  
				break;	            
	
			case 12: // sequence
				ls = new SequenceLifespan(situation, event);
				break;	
	
	        case 13: // nth
				ls = new NthLifespan(situation, event);
				break;
	    
	        case 14: // atmost
				ls = new AtmostLifespan(situation, event);
				break;
	
	        case 15: // atleast
				ls = new AtleastLifespan(situation, event);
				break;
				
	        case 16: // not
				ls = new NotLifespan(situation, event);
				break;
				
	        case 17: // unless
				ls = new UnlessLifespan(situation, event);
				break;
				
	        case 18: // every
				ls = new EveryLifespan(situation, event);
				break;
			
	        case 19: // after
				ls = new AfterLifespan(situation, event);
				break;
	    
            case 20: // at
            	ls = new AtLifespan(situation, event);
            	break;
            	
	        case 21: // report
				ls = new ReportLifespan(situation, event);
				break;
	    
            case 22: // percentage
            	ls = new PercentageLifespan(situation, event);
            	break;
            	
            case 23: // crosses
            	ls = new CrossesLifespan(situation, event);
            	break;	
		}
	
	     // Every lifespan gets a fresh id from the utils, and timer notifications find it again by
	     // that id.
	     long newId = sitUtils.generateUniqueId();
	     ls.setId(newId);
	
	     //attach the situation manager utils to the current lifespan
		ls.setSituationManager(sitUtils);
			
		return ls;
	}
	
	public void terminateSituation(String situationDesc) throws ProcessingException {
		
		ICluster cluster = sitUtils.getRuntimeData().getCluster(situationDesc);
				
		if (cluster != null) {
		
			// iterate over all the respective cluster's lifespans and cancel their timer tasks
			// and processing
			ILifespanIterator lsItr = cluster.getAllLifespansIterator();
			ILifespan ls;
				
			while (lsItr.hasNext()) {
				ls = (ILifespan)lsItr.next();
				
				// set the abnormal termination flag of the situation on and cancel all the related timer tasks.
				ls.setTerminatedAbnormally();
					
				ls.cancelAllTimerTasks();
			}
				
			// cancel all the initiator timer tasks
		
			// retreive all the initiation timer tasks
			List initTasks = cluster.getAllTimedInitiatorTasks();
	
			// for every timer task
			ListIterator iter = initTasks.listIterator();
				
			ITaskHandle task;
			while (iter.hasNext()) {
	
				// stop the task
				task = (ITaskHandle)iter.next();	
				try {
                    sitUtils.getSchedulerFactory().cancelTask(task);
                } catch (TaskOperationException e) {
                    // A failed cancel stops the loop, so the remaining tasks are left running and
                    // the cluster is not removed.
                    throw new RecoverableProcessingException(e);
                }
			}			
		}	
		
		// Runs even when no cluster exists for the description.
		sitUtils.getRuntimeData().removeCluster(situationDesc);
	}

	public List handleTimerNotifcation(ITimerNotification timerNotification) throws ProcessingException {	

		List detectedSituations = new LinkedList();
		
		ILifespan ls;
		
		switch (timerNotification.getType()) {
			// Types 1 and 2 must be ExpirationTimerNotification instances, or the cast fails.
			case 1: // expiration
			case 2: // interval
				ls = expire (timerNotification.getLifespanId(), timerNotification.getSituationName(),
					  ((ExpirationTimerNotification)timerNotification).getExpirationType());
				
				if (ls != null) {
					// Only a lifespan that was actually removed or discarded reports triggered
					// situations.
					detectedSituations.addAll(ls.getTriggeredSituations());					
				}
				
				break;
				
			case 3: // temporal
				ls = performTemporal(timerNotification.getLifespanId(), timerNotification.getSituationName(), timerNotification);
				
				// if the lifespan was not found
				if (ls == null) {
					break;
				}
				
				detectedSituations.addAll(ls.getTriggeredSituations());
				
				break;
			// Sampling only ends the operand's current sample time and reports no situations. The
			// notification must be a SamplesTimerNotification.
			case 4: // sample
				ICluster cluster = sitUtils.getRuntimeData().getCluster(timerNotification.getSituationName());
				
				ls = cluster.getLifespanById(timerNotification.getLifespanId());

				//can already be null here
				if (ls == null) {
					break;
				}
				
				int opNum = ((SamplesTimerNotification)timerNotification).getOpNum(); 
				((AggregationLifespanData)ls.getData()).getAggregationOperand(opNum).sampleTimeEnded();
				
				break;
			case 5: // initiation
				ISituation situation = sitUtils.getMetaData().getSituation(timerNotification.getSituationName());
				
				cluster = sitUtils.getRuntimeData().getCluster(timerNotification.getSituationName());
				
				// Correlation type 1 always initiates. Any other type initiates only when the
				// cluster holds no lifespan for a null key.
				if (!(((InitiationTimerNotification)timerNotification).getCorrelationType() == 1) &&
					 !(cluster.isEmpty(null))) {
					break;
				}				

				initiateSituation(situation);
				
				break;
		}

		// Unknown notification types return an empty list.
		return detectedSituations;
	}

	public void setSituationManagerUtils(ICommonUtils sitUtils) {
		this.sitUtils = sitUtils;
	}
}
