/*
 * Hands out JDBCCluster objects that share one sitUtils and one repository. A new cluster is built
 * on every call and none is cached. Cluster state lives in the database, so each object only
 * carries the description. getCluster only wraps the description, addCluster also initializes the
 * situation state, and removeCluster deletes the situation's data. The no-argument constructor
 * leaves both fields null, and only sitUtils has a setter here.
 */
package com.ibm.amit.situationManager.runtimeData.jdbc;

import com.ibm.amit.exceptions.IrrecoverableProcessingException;
import com.ibm.amit.exceptions.RecoverableProcessingException;
import com.ibm.amit.situationManager.ICommonUtils;
import com.ibm.amit.situationManager.runtimeData.ICluster;
import com.ibm.amit.situationManager.runtimeData.IRuntimeData;

/**
 * 
 * AMiT Runtime Data implementation using JDBC DB
 *
 */
public class JDBCRuntimeData implements IRuntimeData
{
    public static final String AMIT_COMPONENT_NAME = "AMiT.JDBCLifespanImpl"; 

    private ICommonUtils sitUtils;
    private IJDBCRuntimeDataRepository repository;

    /**
     * Default constructor.
     */
    public JDBCRuntimeData()
    {
    }

    /**
     * Constructs JDBCRuntimeData object
     * @param sitUtils  Utilities of SitMgr
     * @param repository facade for access to DB
     */
    public JDBCRuntimeData(ICommonUtils sitUtils,
            IJDBCRuntimeDataRepository repository) 
    {
        this.sitUtils = sitUtils;
        this.repository = repository;
    }

    /* (non-Javadoc)
     * @see com.ibm.amit.situationManager.runtimeData.IRuntimeData#setSituationManagerUtils(com.ibm.amit.situationManager.ICommonUtils)
     */
    public void setSituationManagerUtils(ICommonUtils sitUtils)  
    {
        this.sitUtils = sitUtils;
    }

    /* (non-Javadoc)
     * @see com.ibm.amit.situationManager.runtimeData.IRuntimeData#getCluster(java.lang.String)
     */
    public ICluster getCluster(String desc)
    {
        // No database access happens here, so this call succeeds even when no situation record
        // exists for desc.
        JDBCCluster cluster = new JDBCCluster(desc, this.sitUtils, this.repository);
        return cluster;
    }

    /*
     *@see com.ibm.amit.situationManager.runtimeData.IRuntimeData#addCluster(java.lang.String, int)
     */
    public ICluster addCluster(String sitDesc, int initialState) throws RecoverableProcessingException, IrrecoverableProcessingException
    {
        JDBCCluster cluster = new JDBCCluster(sitDesc, this.sitUtils, this.repository);
        // Sets up the situation's state record with initialState before the cluster is handed
        // back.
        cluster.initializeSituation(initialState);
        return cluster;
    }

    /*
     *@see com.ibm.amit.situationManager.runtimeData.IRuntimeData#removeCluster(java.lang.String)
     */
    public ICluster removeCluster(String desc) throws RecoverableProcessingException, IrrecoverableProcessingException
    {
        JDBCCluster cluster = new JDBCCluster(desc, this.sitUtils, this.repository);
        // Deletes all lifespans and then the situation record through a temporary cluster. The
        // method then returns null rather than that cluster.
        cluster.removeCluster();
        return null;
    }

}
