package com.ibm.amit.situationManager;

import com.ibm.amit.exceptions.NoSuchElementException;
import com.ibm.amit.exceptions.ProcessingException;
import com.ibm.amit.metadata.situationManager.IAmitTerminator;
import com.ibm.amit.metadata.situationManager.IInitiator;
import com.ibm.amit.metadata.situationManager.ISituation;
import com.ibm.amit.situationManager.runtimeData.ILifespan;
import com.ibm.amit.situationManager.runtimeData.Instance;

import java.util.List;

/**
 * Runtime operations of the situation manager: cluster setup, lifespan initiation, instance adds,
 * termination and timer notifications.
 */
public interface ICommonSituationManager {

	/**
	 * Initializes a situation and it's sub situations.
	 * @param situationName The situation to initialize.
	 * @param initialActivation the activation level to give to the situation.
	 * @throws ProcessingException
	 */
	public void initializeSituation(String situationName, boolean initialActivation) throws ProcessingException;

	/**
	 * Initiate a new lifespan for a situation.
	 * @param situation contains the description of the situation to be initiated.
	 * @return The new initiated lifespan
	 * @throws ProcessingException
	 */
	public ILifespan initiateSituation(ISituation situation) throws ProcessingException;

	/**
	 * Add all the timed initiators that are related to the supplied situation.
	 * @param situation The situation that defines the timed initiators 
	 * @throws ProcessingException
	 */
	public void initializeSituationTimedInitiators(ISituation situation) throws ProcessingException;

	/**
	 * @param incomingInstance the instance to add.
	 * @param event the situation who owns the instance.
	 * @return the situations who have been triggered due to the add of this instance.
	 * @throws ProcessingException
	 */
	public List addInstance(ISituation event, Instance incomingInstance) throws ProcessingException;

	/**
	 * Removes every lifespan related to the event at terminator, according to the termination definition.
	 * @param terminator contains the event to terminate.
	 * @param instance literally holds the current instance (the one that caused the termination request).
	 * @return the situations who have been triggered as a result of terminatiaon.
	 * @throws ProcessingException
	 */
	public List terminate(IAmitTerminator terminator, Instance instance) throws ProcessingException;

	/**
	 * @param initiator the initiator event to get its' initiation rule.
	 * @param instance the current instance.
	 * @return the initiated lifesapn.
	 * @throws ProcessingException
	 */
	public ILifespan initiate(IInitiator initiator, Instance instance) throws ProcessingException;

	/**
	 * creates a new instance for a given situaion definition.
	 * @param situation the iinstance to create.
	 * @return the new created lifesoan.
	 * @throws NoSuchElementException
	 */
	public ILifespan initiateLifespan(ISituation situation) throws NoSuchElementException;


	/**
	 * Marks every lifespan of the situation as abnormally terminated, cancels its lifespan and
	 * initiator timer tasks, then removes its cluster.
	 */
	public void terminateSituation(String situationDesc) throws ProcessingException;

	/**
	 * Dispatches on getType(): 1 and 2 expire a lifespan, 3 is temporal, 4 ends a sample, and 5
	 * initiates. Returns the situations detected as a result, or an empty list.
	 */
	public List handleTimerNotifcation(ITimerNotification timerNotification) throws ProcessingException;	

	/**
	 * @param situationManagerUtils the common utils to use.
	 */
	public void setSituationManagerUtils(ICommonUtils situationManagerUtils);

}
