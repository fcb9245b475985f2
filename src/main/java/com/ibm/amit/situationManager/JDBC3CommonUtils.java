package com.ibm.amit.situationManager;

import com.ibm.amit.db.IConnectionFactory;
import com.ibm.amit.errorHandler.IAmitLogger;
import com.ibm.amit.errorHandler.IErrorHandler;
import com.ibm.amit.messenger.IMessenger;
import com.ibm.amit.situationManager.runtimeData.jdbc.IJDBCRuntimeDataRepository;
import com.ibm.amit.situationManager.runtimeData.jdbc.JDBCRuntimeDataRepositoryImpl;

import java.util.HashMap;

/**
 * This class is the implementation of the situation manager common utils component
 * that uses the JDBC RuntimeDataRepository.
 */
public class JDBC3CommonUtils extends JDBCCommonUtils{

    /**
     * Passes every argument to JDBCCommonUtils unchanged; only the repository implementation
     * differs.
     */
    public JDBC3CommonUtils(IMessenger messenger, IErrorHandler errorHandler, IAmitLogger programLogger, IAmitLogger dataLogger, HashMap params, String amitNodeID, IConnectionFactory connectionFactory) {
        super(messenger, errorHandler, programLogger, dataLogger, params, amitNodeID, connectionFactory);
    }

/**
     * implementation specific implementation of the repositry (jdbc3)
     * @see com.ibm.amit.situationManager.JDBCCommonUtils#getRuntimeRepositoryImpl()
     */
    protected IJDBCRuntimeDataRepository getRuntimeRepositoryImpl() {
        // Returns a new JDBCRuntimeDataRepositoryImpl on every call, bound to these utils.
        return new JDBCRuntimeDataRepositoryImpl(this);
    }    

}
