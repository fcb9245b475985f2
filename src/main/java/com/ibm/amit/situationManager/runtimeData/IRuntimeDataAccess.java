package com.ibm.amit.situationManager.runtimeData;

import com.ibm.amit.api.EepExpression;
import com.ibm.amit.exceptions.IrrecoverableProcessingException;
import com.ibm.amit.exceptions.RecoverableProcessingException;
import com.ibm.amit.situationManager.runtimeData.scheduler.ITaskHandle;

import java.util.List;

/**
 * Represents the access to the entire lifespan cluster tree.
 * The runtime data is a tree - basically each situation is a node, and the situation tree reflects the runtime tree.
 * Hence, the implementation of this class would navigate all the way down to the cluster in question, invoke the cluster interface and return the result.
 * Not all methods may be supported by all the data layers (for example, remote, or relational DB enabled)
 * 
 */
public interface IRuntimeDataAccess {
    /**
     * Checks whether the given key value exists in the lifespan cluster.
     * @param localKeyValue The local key value.
     * @return <code>true</code> iff the given key value defines a non-empty lifespan cluster in this lifespan cluster.
     */
    public boolean keyValueExists(MultipleKeyValue localKeyValue)
        throws RecoverableProcessingException, IrrecoverableProcessingException;

    /**
     * Retrieves a lifespan by its (internal) ID.
     * The ID is an internal reference denoting a specific lifespan. It is different than the 'CII' identification of an instance in an event, which denotes an instance which is not re-fired several times.
     * @param id The ID of the lifespan.
     * @return The lifespan instance, or <code>null</code> if it does not exist.
     * @throws RecoverableProcessingException
     * @throws IrrecoverableProcessingException
     */
    public ILifespan getLifespanById(long id)
        throws RecoverableProcessingException, IrrecoverableProcessingException;

    /**
     * Creates an iterator over all lifespans in the given subkey.
     * @param subkey The subkey under which all relevant lifespans are defined.
     * @param localKey The local key which identifies the cluster iterated over.
     * @param globalKey The global key.
     * @return An iterator over all subkey lifespans under the given localKey.
     */
    public ILifespanIterator getLifespansIteratorBySubkey(String subkey, MultipleKeyValue localKey, MultipleKeyValue globalKey)
        throws RecoverableProcessingException, IrrecoverableProcessingException;

    /**
     * Retrieves an iterator for all lifespans in the situation,
     * regardless of the key values under which they are defined.
     * @return An instance of {@link com.ibm.amit.situationManager.runtimeData.ILifespanIterator} which contains all lifespans
     * currently residing in all clusters defined for the situation.
     * @throws RecoverableProcessingException
     * @throws IrrecoverableProcessingException
     */
    public ILifespanIterator getAllLifespansIterator()
        throws RecoverableProcessingException, IrrecoverableProcessingException;

    /**
     * Adds a lifespan to the cluster, which is registered in all specified subkeys.
     * @param lifespan The lifespan to add.
     * @param globalKeyValue The key under which the lifecycle is defined.
     * @param localKeyValue The local key defining the local key value of the lifespan.
     * @throws RecoverableProcessingException If a recoverable error occurred in the data layer.
     * @throws IrrecoverableProcessingException If an irrecoverable error occurred in the data layer.
     */
    public void add(ILifespan lifespan, MultipleKeyValue globalKeyValue, Instance localKeyValue)
        throws RecoverableProcessingException, IrrecoverableProcessingException;

    /**
     * Checks whether there are no lifespans currently registered for the situation.
     * @return <code>true</code> iff the situation cluster is empty.
     */
    public boolean isEmpty()
        throws RecoverableProcessingException, IrrecoverableProcessingException;

    /**
     * Removes the first matching lifespan under the given immediate key, for an event, that conforms to a particular condition.
     * @param localKeyValue The immediate key value used to retrieve the lifespan from.
     * @param condition The condition of the lifespan.
     * @param instance The instance used to evaluate the condition.
     * @param eventDesc The event designator 
     * @throws RecoverableProcessingException If a recoverable error occurred in the data layer.
     * @throws IrrecoverableProcessingException If an irrecoverable error occurred in the data layer.
     * @return The matching lifespan, if found. <code>null</code> otherwise.
     */
	public ILifespan removeFirstIfCondition(MultipleKeyValue localKeyValue,
			EepExpression condition, Instance instance, String eventDesc)
			throws RecoverableProcessingException,
					IrrecoverableProcessingException;

    /**
     * Removes the last matching lifespan under the given immediate key, for an event, that conforms to a particular condition.
     * @param localKeyValue The immediate key value used to retrieve the lifespan from.
     * @param condition The condition of the lifespan.
     * @param instance The instance used to evaluate the condition.
     * @param eventDesc The event designator
     * @throws RecoverableProcessingException If a recoverable error occurred in the data layer.
     * @throws IrrecoverableProcessingException If an irrecoverable error occurred in the data layer.
     * @return The matching lifespan, if found. <code>null</code> otherwise.
     */
	public ILifespan removeLastIfCondition(MultipleKeyValue localKeyValue,
			EepExpression condition, Instance instance, String eventDesc)
				throws RecoverableProcessingException, IrrecoverableProcessingException;

    /**
     * Removes all matching lifespans under the given immediate key, for an event, that conforms to a particular condition.
     * @param localKeyValue The immediate key value used to retrieve the lifespan from.
     * @param condition The condition of the lifespan.
     * @param instance The instance used to evaluate the condition.
     * @param eventDesc The event designator
     * @throws RecoverableProcessingException If a recoverable error occurred in the data layer.
     * @throws IrrecoverableProcessingException If an irrecoverable error occurred in the data layer.
     * @return A <code>List</code> containing 0..n elements of all removed lifespans.
     */
	public List removeAllIfCondition(MultipleKeyValue localKeyValue,
			EepExpression condition, Instance instance, String eventDesc)
				throws RecoverableProcessingException, IrrecoverableProcessingException;

    /**
     * Removes a lifespan, given the lifespan ID.
     * @param id The ID of the lifespan to remove.
     * @return The removed lifespan instance, or <code>null</code> if it does not exist.
     */
    public ILifespan removeById(long id)
        throws RecoverableProcessingException, IrrecoverableProcessingException;

    /**
     * Per the class description, this reaches the situation's cluster and invokes it. state uses
     * the ICluster codes PAUSED, STOPPED and ACTIVE.
     */
    public void initializeSituation(int state)
        throws RecoverableProcessingException, IrrecoverableProcessingException;

    /**
     * Expected to report one of the same ICluster state codes.
     */
    public int getSituationState()
        throws RecoverableProcessingException, IrrecoverableProcessingException;
     /**
      * Takes one of the ICluster state codes. The int parameter does not restrict the value, so
      * callers must pass only those.
      */
     public void updateSituationState(int state)
            throws RecoverableProcessingException, IrrecoverableProcessingException;
     /**
      * The access-layer counterpart of ICluster.addTimedInitiator.
      */
     public void addTimedInitiator(ITaskHandle newInitTask)
        throws RecoverableProcessingException, IrrecoverableProcessingException;

     /**
      * Note the spelling differs from ICluster.getAllTimedInitiatorTasks when looking for
      * implementations. The cluster method returns null, not an empty list, when no tasks exist.
      */
     public List getAllTimedInitiatorsTasks()
        throws RecoverableProcessingException, IrrecoverableProcessingException;

	/**
	 * As the class description notes, a data layer may not support every method here.
	 */
	public void removeSituation()
		throws RecoverableProcessingException, IrrecoverableProcessingException;

	/**
	 * Declares only RecoverableProcessingException, unlike its siblings. Implementations therefore
	 * cannot throw the irrecoverable checked exception from here.
	 */
	public void updateTemporalData(ILifespan lifespan)
		throws RecoverableProcessingException;

}
