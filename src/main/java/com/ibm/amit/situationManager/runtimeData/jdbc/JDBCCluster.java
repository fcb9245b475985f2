/*
 * Binds one situation description (the inherited desc) to a JDBC repository, so that every
 * lifespan query, removal and situation-state call made through the inner RuntimeDataAccessImpl is
 * scoped to that situation. Key values are sent as their toString form, and a null key is replaced
 * by the AMIT_KEY_NULL_VALUE marker. Wrappers that are looked up or removed get the repository
 * attached before they are returned. Query results are wrapped in a LifespansJDBCIterator, and
 * removeCluster uses that iterator to delete lifespans one by one before it removes the situation
 * record.
 */
package com.ibm.amit.situationManager.runtimeData.jdbc;

import com.ibm.amit.api.EepExpression;
import com.ibm.amit.exceptions.IrrecoverableProcessingException;
import com.ibm.amit.exceptions.RecoverableProcessingException;
import com.ibm.amit.metadata.situationManager.ISitMgrMetaData;
import com.ibm.amit.metadata.situationManager.ISituation;
import com.ibm.amit.situationManager.ICommonUtils;
import com.ibm.amit.situationManager.runtimeData.AbstractCluster;
import com.ibm.amit.situationManager.runtimeData.ILifespan;
import com.ibm.amit.situationManager.runtimeData.ILifespanIterator;
import com.ibm.amit.situationManager.runtimeData.IRuntimeDataAccess;
import com.ibm.amit.situationManager.runtimeData.Instance;
import com.ibm.amit.situationManager.runtimeData.Lifespan;
import com.ibm.amit.situationManager.runtimeData.MultipleKeyValue;
import com.ibm.amit.situationManager.runtimeData.jdbc.exceptions.RuntimeDataDBAccessException;
import com.ibm.amit.situationManager.runtimeData.scheduler.ITaskHandle;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 
 * Cluster for JDBCRuntimeData implementation
 *
 */
public final class JDBCCluster extends AbstractCluster
{
    public static final String AMIT_COMPONENT_NAME = "AMiT.JDBCLifespanImpl";

    /**
     * Used here only to reach the metadata for the situation's global key count, and handed to
     * every iterator this cluster creates.
     */
    private ICommonUtils sitUtils;
    
    /*
     * Implementation of interface named IRuntimeDataAccess specific to JDBC realization
     *
     */
    private class RuntimeDataAccessImpl implements IRuntimeDataAccess
    { 
        /**
         * Set once by the constructor; every method below goes through it and passes
         * JDBCCluster.this.desc as the instance name.
         */
        private IJDBCRuntimeDataRepository repository = null;
        
        RuntimeDataAccessImpl(IJDBCRuntimeDataRepository ds)
        {
            this.repository = ds; 
        }

        /**
         * Matches the whole global key string, so it finds only lifespans whose stored key equals
         * strKey exactly.
         */
        private List findLifespansByGlobalKeyValue(String strKey) throws RuntimeDataDBAccessException
        {
            List list = this.repository.findByFullGlobalKeyValue(strKey, JDBCCluster.this.desc);
            return list;
        }

        private List findAll(String strLocalKey) throws RuntimeDataDBAccessException
        {
            List list = this.repository.findBySituationDesc(JDBCCluster.this.desc, strLocalKey);
            return list;
        }

        private List findAll() throws RuntimeDataDBAccessException
        {
            List list = this.repository.findBySituationDesc(JDBCCluster.this.desc);
            return list;
        }

        /**
         * A null key is sent as the marker string, which is also what add stores for a null key,
         * so the two agree.
         */
        public boolean keyValueExists(MultipleKeyValue globalKey) throws RecoverableProcessingException
        {
            return this.repository.isFullKeyValueExists(JDBCCluster.this.desc,
                    globalKey == null ? IJDBCRuntimeDataRepository.AMIT_KEY_NULL_VALUE : globalKey.toString());
        }

        /**
         * findById returns null when there is no such row, and the repository is attached only to
         * a wrapper that was found.
         */
        public ILifespan getLifespanById(long id) throws RecoverableProcessingException
        {
            LifespanResultSetWrapper ls = this.repository.findById(id);

            if (ls != null)
            {
                ls.setLsRepository(this.repository);
            }
            return ls;
        }

        /**
         * Picks one of three queries. With a null or empty keyValue it returns every lifespan of
         * the situation for the local key. If the situation has one global key, or keyValue holds
         * as many keys as the situation defines, it matches the full key string. Otherwise it
         * matches on the given subset. For example, 3 global keys and 2 given values lead to
         * findByPartialGlobalKey.
         */
        public ILifespanIterator getLifespansIteratorBySubkey(String subKeyName, MultipleKeyValue keyValue,
                MultipleKeyValue localKeyValue) throws RecoverableProcessingException, IrrecoverableProcessingException
        {
            List coll = null;

            // The local key falls back to the marker string when it is null, so the repository
            // always gets a non-null local key.
            String strLocalKey = localKeyValue == null ? IJDBCRuntimeDataRepository.AMIT_KEY_NULL_VALUE : localKeyValue.toString();
            // check if it is a search for inner key or for one of the global key values
            if (keyValue != null && !keyValue.isEmpty())
            {
                ISitMgrMetaData metadata = JDBCCluster.this.sitUtils.getMetaData();
                ISituation situation = metadata.getSituation(JDBCCluster.this.desc);
                int numOfKeys = situation.getGlobalKeysNumber();
                int tokensNum = keyValue.getKeyValues().size();
                // When the situation has exactly one global key, any non-empty keyValue is treated
                // as the full key.
                if ((numOfKeys == 1) || (numOfKeys == tokensNum))
                {
                    coll = this.repository.findByFullGlobalKeyValue(keyValue.toString(), strLocalKey, JDBCCluster.this.desc);
                }
                else
                {
                    // Two slots per key because names and values alternate. index+count gives
                    // slots 0,1 for the first entry and 2,3 for the second, so entry i has its
                    // name at 2i and its value at 2i+1, in the map's iteration order.
                    String[] params = new String[tokensNum*2];
                    Iterator iter = keyValue.getKeyValues().entrySet().iterator();
                    int count = 0;
                    int index = 0;
                    while (iter.hasNext())
                    {
                        Map.Entry entry = (Map.Entry)iter.next();                        
                        //keyName
                        params[index+count] = (String)entry.getKey();
                        //increase index by 1
                        index++;
                        //keyValue
                        params[index+count]  = entry.getValue().toString();
                        //skip to the next params pair by increasing count
                        count++;
                    }
                    // tokensNum is the number of name and value pairs, not the array length, which
                    // is twice as large.
                    coll = this.repository.findByPartialGlobalKey(tokensNum,params, JDBCCluster.this.desc, strLocalKey);                        
                }
            } else
            {
                coll = findAll(strLocalKey);
            }
            // The iterator gets the repository as well as the raw list, which lets removeCluster
            // delete through iter.remove().
            LifespansJDBCIterator iter = new LifespansJDBCIterator(JDBCCluster.this.sitUtils, this.repository, coll);
            return iter;
        }

        public ILifespanIterator getAllLifespansIterator() throws RecoverableProcessingException
        {
            List list = findAll();
            LifespansJDBCIterator ret = new LifespansJDBCIterator(JDBCCluster.this.sitUtils, this.repository, list);
            return ret;
        }

        /**
         * Both a null key and an empty key map are stored as the marker. ls must be a Lifespan
         * instance, or the cast below throws ClassCastException.
         */
        public void add(ILifespan ls, MultipleKeyValue keyValue, Instance instance) throws RecoverableProcessingException
        {
            String globalKeyValue = (keyValue == null || keyValue.getKeyValues().size() == 0) ? 
                    IJDBCRuntimeDataRepository.AMIT_KEY_NULL_VALUE :keyValue.toString(); 

            this.repository.createLifespan((Lifespan) ls, globalKeyValue);
        }

        public boolean isEmpty() throws RecoverableProcessingException
        {
            boolean isEmpty = this.repository.isEmptyForSituationDesc(JDBCCluster.this.desc);
            return isEmpty;
        }

        /**
         * Reads the first lifespan for the full key and removes it only when no condition is given
         * or the terminator condition holds. Otherwise the row stays and null is returned.
         */
        public ILifespan removeFirstIfCondition(MultipleKeyValue globalKey, EepExpression condition,
                Instance terminator, String termDesc) throws IrrecoverableProcessingException,
                RecoverableProcessingException
        {
            String strKey = globalKey == null ? IJDBCRuntimeDataRepository.AMIT_KEY_NULL_VALUE : globalKey.toString();
            LifespanResultSetWrapper ls = this.repository.findFirstByFullGlobalKeyValue(
                    strKey, JDBCCluster.this.desc);

            if (condition == null || ls.checkTerminatorCondition(condition, terminator, termDesc))
            {
                // The row is deleted before the wrapper gets the repository, so the caller
                // receives data that is no longer stored.
                this.repository.removeLifespan(ls.getId());
                ls.setLsRepository(this.repository);
            }
            else
            {
                ls = null; // condition doesn't hold
            }
            return ls;
        }

        /**
         * Same flow as removeFirstIfCondition, but it reads the lifespan chosen by
         * findLastByFullGlobalKeyValue, which the repository describes as the one with the maximal
         * id.
         */
        public ILifespan removeLastIfCondition(MultipleKeyValue globalKey, EepExpression condition,
                Instance terminator, String termDesc) throws IrrecoverableProcessingException,
                RecoverableProcessingException
        {
            String strKey = globalKey == null ? IJDBCRuntimeDataRepository.AMIT_KEY_NULL_VALUE : globalKey.toString();
            LifespanResultSetWrapper ls = this.repository.findLastByFullGlobalKeyValue(
                    strKey, JDBCCluster.this.desc);

            if (condition == null || ls.checkTerminatorCondition(condition, terminator, termDesc))
            {
                this.repository.removeLifespan(ls.getId());
                ls.setLsRepository(this.repository);
            }
            else
            {
                ls = null; // condition doesn't hold
            }
            return ls;
        }

        /**
         * Tests each lifespan with the full key on its own and removes only those that pass. They
         * are collected in the order the repository returned them, and the result is an empty list
         * when nothing matches or passes.
         */
        public List removeAllIfCondition(MultipleKeyValue globalKey, EepExpression condition, Instance terminator,
                String termDesc) throws IrrecoverableProcessingException, RecoverableProcessingException
        {
            String strKey = globalKey == null ? IJDBCRuntimeDataRepository.AMIT_KEY_NULL_VALUE : globalKey.toString();

            LinkedList ret = new LinkedList();
            Collection coll = findLifespansByGlobalKeyValue(strKey);

            Iterator iter = coll.iterator();
            while (iter.hasNext())
            {
                LifespanResultSetWrapper ls = (LifespanResultSetWrapper) iter.next();
                if (condition == null || ls.checkTerminatorCondition(condition, terminator, termDesc))
                {
                    this.repository.removeLifespan(ls.getId());
                    ls.setLsRepository(this.repository);
                    ret.addLast(ls);
                } 
            }

            return ret;
        }

        public ILifespan removeById(long lsId) throws RecoverableProcessingException
        {
            // The repository both deletes and returns the row, and returns null if the id is
            // unknown.
            LifespanResultSetWrapper ls = this.repository.removeById(lsId);
            if (ls != null)
            {
                ls.setLsRepository(this.repository);
            }
            return ls;
        }

        /**
         * This method and the ones below forward straight to the repository, adding only this
         * cluster's description as the instance name.
         */
        public void addTimedInitiator(ITaskHandle timedInitTask) throws RecoverableProcessingException
        {
            this.repository.addTimedInitiatorTask(JDBCCluster.this.desc, timedInitTask);
        }

        public List getAllTimedInitiatorsTasks() throws RecoverableProcessingException
        {
            return this.repository.getAllTimedInitiatorsTasks(JDBCCluster.this.desc);
        }

        public int getSituationState() throws RecoverableProcessingException
        {
            return this.repository.getSituationState(JDBCCluster.this.desc);
        }

        public void initializeSituation(int state) throws RecoverableProcessingException
        {
            // Creates the situation record for this description with the given starting state.
            this.repository.createSituation(JDBCCluster.this.desc, state);
        }

        public void updateSituationState(int newState) throws RecoverableProcessingException
        {
            this.repository.updateSituationState(JDBCCluster.this.desc, newState);
        }
        
        public void removeSituation() throws RecoverableProcessingException
        {
            this.repository.removeSituation(JDBCCluster.this.desc);
        }

        public void updateTemporalData(ILifespan ls) throws RecoverableProcessingException
        {
            this.repository.updateTemporalData(ls);
        }
        
    }
    
    /**
     * Constructs a cluster.
     * @param sitDesc situation description
     * @param sitUtils Utilities of SitMgr    
     * @param repository DB facade
     */
    public JDBCCluster(String sitDesc, ICommonUtils sitUtils, IJDBCRuntimeDataRepository repository)
    {
        // desc and runtimeDataRepository are inherited fields. The inner access object reads
        // JDBCCluster.this.desc at each call, so it always uses this cluster's description.
        this.desc = sitDesc;
        this.sitUtils = sitUtils;
        this.runtimeDataRepository = new RuntimeDataAccessImpl(repository);
    }

    /* (non-Javadoc)
     * @see com.ibm.amit.situationManager.runtimeData.ICluster#removeCluster()
     */
    public void removeCluster() throws RecoverableProcessingException, IrrecoverableProcessingException
    {
        // Walks every lifespan of the situation and deletes it through the iterator. next() must
        // come before remove() so that remove has a current element.
        ILifespanIterator iter = this.runtimeDataRepository.getAllLifespansIterator();
        while (iter.hasNext())
        {
            iter.next();
            iter.remove();        	
        }
        
        // The situation record is removed only after all of its lifespans have been deleted.
        this.runtimeDataRepository.removeSituation();
    }

}
