package com.ibm.amit.situationManager.runtimeData.jdbc;

import com.ibm.amit.situationManager.runtimeData.AfterLifespan;
import com.ibm.amit.situationManager.runtimeData.ILifespan;
import com.ibm.amit.situationManager.runtimeData.Lifespan;
import com.ibm.amit.situationManager.runtimeData.TemporalLifespan;
import com.ibm.amit.situationManager.runtimeData.jdbc.exceptions.RuntimeDataDBAccessException;
import com.ibm.amit.situationManager.runtimeData.scheduler.ITaskHandle;

import java.util.List;

/**
 * This interface defines the methods for handling of runtime data in the JDBC DB. 
 */
public interface IJDBCRuntimeDataRepository
{
    /**
     * Stored and queried in place of a key string when the key is null, so lifespans created
     * without a key still match lookups made without one. It must never equal the toString() of a
     * real key, or the two would collide.
     */
    static final String AMIT_KEY_NULL_VALUE = "AMIT_KEY_NULL_VALUE";

    /**
     * Creates the lifespan in the DB.
     * 
     * @param ls
     *            the newly created lifespan. Should have an unique id.
     * @param globalKeyValueStr  
     *            the string representation of the global key
     * @exception RuntimeDataDBAccessException
     *                general exception
     */
    void createLifespan(Lifespan ls, String globalKeyValueStr) throws RuntimeDataDBAccessException;

    /**
     * Updates the lifespan data.
     * @param lsResultSet the lifespan to update
     * 
     * @exception RuntimeDataDBAccessException
     *                general exception
     */
    void updateLifespan(Lifespan lsResultSet) throws RuntimeDataDBAccessException;

    /**
     * Updates the temporal data of the lifespan for an instance notification.
     * @param lifespan The ls to update
     * @param taskHandle notification handle
     * @throws RuntimeDataDBAccessException
     * 
     */
    void updateTemporalLsForInstance(AfterLifespan lifespan, IdentifiableTaskHandle taskHandle) throws RuntimeDataDBAccessException;

    /**
     * Updates the temporal data of the lifespan.
     * @param ls The ls to update
     * @exception RuntimeDataDBAccessException
     * 
     */
    void updateTemporalData(ILifespan ls) throws RuntimeDataDBAccessException;

    /**
     * Updates the temporal data of the lifespan for a timer notification.
     * @param affectedLs
     * @param taskHandle
     * @throws RuntimeDataDBAccessException
     */
    void updateTemporalLsForTimerNotification(TemporalLifespan affectedLs, IdentifiableTaskHandle taskHandle) throws RuntimeDataDBAccessException;

    /**
     * Removes the lifespan with the given id from the DB.
     * 
     * @param id
     *            the id of the lifespan to be removed
     * @throws RuntimeDataDBAccessException
     */
    void removeLifespan(long id) throws RuntimeDataDBAccessException;

    /**
     * Finds all lifespans with the specified global key value
     * 
     * @param globalKeyValue String representation of the global key value.
     * @param localKeyValue String representation of the local key value.
     * @param instanceName
     */
    List findByFullGlobalKeyValue(String globalKeyValue, String localKeyValue, String instanceName) throws RuntimeDataDBAccessException;

    /**
     * Same lookup without a local key value. JDBCCluster uses it to collect the candidates for
     * removeAllIfCondition.
     */
    List findByFullGlobalKeyValue(String globalKeyValue, String instanceName) throws RuntimeDataDBAccessException;

    /**
     * Returns the ls with the specified id
     * 
     * @param id
     *            the id of the ls
     * @return lifespan found, null if not found
     */
    LifespanResultSetWrapper findById(long id) throws RuntimeDataDBAccessException;

    /**
     * Returns the first ls with the specified global key value
     * 
     * @param globalKeyValue
     *            String representation of the global key value
     * @param instanceName
     */
    LifespanResultSetWrapper findFirstByFullGlobalKeyValue(String globalKeyValue, String instanceName) throws RuntimeDataDBAccessException;

    /*
     * Returns the ls with the maximal id. 
     */
    LifespanResultSetWrapper findLastByFullGlobalKeyValue(String globalKeyValue, String instanceName) throws RuntimeDataDBAccessException;

    /**
     * Removes and returns the ls with the specified id
     * 
     * @param id
     *            the id of the ls
     * @return lifespan that was removed, null if not found
     */
    LifespanResultSetWrapper removeById(long id) throws RuntimeDataDBAccessException;

    /**
     * Returns all the lifespans matching the given part of the global key for the situation description
     * and the local key value.
     * 
     * @param size
     *            number of key name and key value pairs
     * @param keyValues
     *            key names and key values, alternating
     * @param instanceName
     * @param localKeyValue
     *            String representation of the local key value
     */
    List findByPartialGlobalKey(int size, String[] keyValues, String instanceName, String localKeyValue) throws RuntimeDataDBAccessException;
    
    /**
     * Returns all lifespans for the specified local key.
     * 
     * @param instanceName
     * @param localKeyValue String representation of the local key value
     */
    List findBySituationDesc(String instanceName, String localKeyValue) throws RuntimeDataDBAccessException; 

    /**
     * Returns all lifespans for the specified situation.
     */
    List findBySituationDesc(String instanceName) throws RuntimeDataDBAccessException;
    
    /**
     * Checks whether there are any lifespans for the specified situation.
     */
    boolean isEmptyForSituationDesc(String instanceName) throws RuntimeDataDBAccessException;
    
    /**
     * Callers pass AMIT_KEY_NULL_VALUE as globalKeyValue when the global key is null.
     */
    boolean isFullKeyValueExists(String instanceName, String globalKeyValue)throws RuntimeDataDBAccessException;  
    
    /**
     * Situation records are keyed by instanceName. JDBCCluster always passes its situation
     * description here, so one record exists per situation.
     */
    void createSituation(String instanceName, int state) throws RuntimeDataDBAccessException;
    void updateSituationState(String instanceName, int newState) throws RuntimeDataDBAccessException;
    /**
     * JDBCCluster calls this only after every lifespan of the situation has been removed.
     */
    void removeSituation(String instanceName) throws RuntimeDataDBAccessException;
    int getSituationState(String instanceName) throws RuntimeDataDBAccessException;
    
    /**
     * Paired with addTimedInitiatorTask, and keyed by the same situation name.
     */
    List getAllTimedInitiatorsTasks(String instanceName) throws RuntimeDataDBAccessException;
    void addTimedInitiatorTask(String instanceName, ITaskHandle task) throws RuntimeDataDBAccessException;
}
