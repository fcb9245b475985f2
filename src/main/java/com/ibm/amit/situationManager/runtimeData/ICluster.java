package com.ibm.amit.situationManager.runtimeData;

import com.ibm.amit.api.EepExpression;
import com.ibm.amit.exceptions.IrrecoverableProcessingException;
import com.ibm.amit.exceptions.ProcessingException;
import com.ibm.amit.exceptions.RecoverableProcessingException;
import com.ibm.amit.situationManager.runtimeData.scheduler.ITaskHandle;

import java.util.List;

/**
 * Represents a cluster of lifespans.
 * A cluster is defined to allow some actions on specific subkeys of lifespans - such as adding, removing the first element (lifespan)
 * with a specific subkey, removing all lifespans conforming to a specific subkey, retrieving all lifespans conforming to a specific subkey etc.
 * 
 */
public interface ICluster {
	/**
	 * These are state codes passed to initializeSituation and updateSituationState and expected
	 * back from getSituationState. Because they are plain ints, a new state needs a value
	 * different from these three.
	 */
	public static final int PAUSED = 0;
	public static final int STOPPED = 1;
	public static final int ACTIVE = 2;
	
	/**
	 * Creates an iterator over all lifespans in the given subkey.
	 * @param subkey The subkey under which all required lifespans reside.
	 * @param localKey The local key value.
	 * @param globalKey The global key value.
	 * @return An ILifespanIterator instance, which iterates over all subkey lifespans under the given localKey value.
	 */
	public ILifespanIterator getLifespanIterator(String subkey, MultipleKeyValue localKey, MultipleKeyValue globalKey)
	        throws ProcessingException;
    
	/**
	 * Removes a lifespan, given the lifespan ID.
	 * @param id The ID of the lifespan to remove.
	 * @return The removed lifespan instance, or <code>null</code> if it does not exist.
	 */
	public ILifespan remove(long id) throws ProcessingException;
    /**
     * Removes the matching lifespans under the given immediate key for an event, that conform to a particular condition.
     * @param localKeyValue The immediate key value used to retrieve the lifespan from.
     * @param operandNum The operand number of the associated event instance.
     * @param instance The instance used to evaluate the condition.
     * @param eventDesc The event designator.
     * @param condition The condition of the lifespan.
     * @return A List of the removed lifespans.
     */
    public List remove(MultipleKeyValue localKeyValue, int operandNum, Instance instance, String eventDesc, EepExpression condition)
        throws ProcessingException;

    /**
     * Discards the lifespan with the matching ID
     * 
     * @param id The ID of the lifespan to discard
     * @return The discarded lifespan instance, or <code>null</code> if the lifespan does not exist.
     */
    public ILifespan discard(long id) throws ProcessingException;

    /**
     * Discards the lifespans matching the specified condition and local key
     * 
     * @param localKeyValue The local key used to identify the lifespan
     * @param operandNum The identified operand number
     * @param instance The instance used to match the condition
     * @param eventDesc The event designator
     * @param condition The condition
     * @return A List of lifespan instances representing all lifespans
     * which were discarded.
     */
    public List discard(MultipleKeyValue localKeyValue, int operandNum, Instance instance,
    						String eventDesc, EepExpression condition) throws ProcessingException;
    
    /**
     * Checks whether the lifespan cluster representing the given keyValue is empty.
     * @param keyValue The key value under which the cluster is defined.
     * @return <code>true</code> iff a cluster defined by the given keyValue is empty, or non-existent.
     */
    public boolean isEmpty(MultipleKeyValue keyValue) throws ProcessingException;

    /**
     * Checks whether the entire set of lifespans of the current situation is empty.
     * @return <code>true</code> iff the entire set of lifespans for the current situation is empty, or non-existent.
     */
    public boolean isEmpty() throws ProcessingException;

    /**
     * Creates an iterator for all lifespans in the situation,
     * regardless of the key values under which they are defined.
     * @return An instance of {@link com.ibm.amit.situationManager.runtimeData.ILifespanIterator} which contains all lifespans
     * currently residing in all clusters defined for the situation.
     */
    public ILifespanIterator getAllLifespansIterator() throws ProcessingException;

    /**
     * Inserts the lifespan to the cluster under the specified key, according to
     * the situation structure.
     * @param lifespan The lifespan to add.
     * @param globalKeyValue The global key value of the lifespan.
     * @param localKeyValue The local key value of the lifespan.
     */
    public void add(ILifespan lifespan, MultipleKeyValue globalKeyValue, Instance localKeyValue)
    	throws ProcessingException;

    /**
     * Retrieves a lifespan from a cluster, given the lifespan ID.
     * 
     * @param id The ID of the lifespan
     * @return The lifespan instance, or <code>null</code> if the lifespan does not exist.
     */
    public ILifespan getLifespanById(long id) throws ProcessingException;
    
    /**
     * Initializes the situation to the given state.
     * @param state One of the state types defined by ICluster.
     * @throws ProcessingException
     */
    public void initializeSituation(int state) throws ProcessingException;

    /**
     * Reports the state as one of the codes above. It declares the two concrete processing
     * exceptions rather than ProcessingException, so callers handle retriable and fatal failures
     * separately.
     */
    public int getSituationState() throws RecoverableProcessingException, IrrecoverableProcessingException;

    /**
     * Takes one of the codes above. The int parameter itself does not reject other values, so
     * callers must pass only those.
     */
    public void updateSituationState(int state) throws RecoverableProcessingException, IrrecoverableProcessingException;

    /**
     * Adds a new timed initiator to the current situation.
     * @param newTimedInitTask The timed initiator task to add.
     * @throws ProcessingException
     */
    public void addTimedInitiator(ITaskHandle newTimedInitTask) throws ProcessingException;

    /**
     * Retrieves a list of all outstanding timed initiator tasks for the current situation.
     * @return The retrieved tasks, or <tt>null</tt> if no tasks exist.
     * @throws ProcessingException
     */
    public List getAllTimedInitiatorTasks() throws ProcessingException;
}
