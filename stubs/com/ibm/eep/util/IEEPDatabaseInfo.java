/*
 * Stand-in for com.ibm.eep.util.IEEPDatabaseInfo of the IBM EEP expression
 * library, which is not available; written from AMIT's callers
 * (implemented by com.ibm.amit.metadata.situationManager.Database).
 */
package com.ibm.eep.util;

public interface IEEPDatabaseInfo {

    String getDbName();

    String getDBConnectionDescriptor();
}
