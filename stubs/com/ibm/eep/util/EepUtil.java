/*
 * Stand-in for com.ibm.eep.util.EepUtil of the IBM EEP expression library,
 * which is not available; written from AMIT's callers.
 * Holds the pool of user databases that definitions declare. No expression
 * function of this stand-in reads a database, so the pool keeps the
 * definitions only (by name) and opens no connections; which one is the
 * default is not kept, as nothing reads it.
 */
package com.ibm.eep.util;

import com.ibm.eep.exceptions.EEPDBException;

import java.util.HashMap;
import java.util.Map;

public class EepUtil {

    private static final UserDBSConnectionPool userDBSConnectionPool = new UserDBSConnectionPool();

    public static UserDBSConnectionPool getUserDBSConnectionPool() {
        return userDBSConnectionPool;
    }

    /** The user databases by name. */
    public static class UserDBSConnectionPool {
        private final Map databases = new HashMap();

        public synchronized void addOrUpdateDatabaseDef(IEEPDatabaseInfo info, boolean isDefault) throws EEPDBException {
            String name = nameOf(info);
            databases.put(name, info);
        }

        public synchronized void removeDatabaseDef(IEEPDatabaseInfo info) throws EEPDBException {
            String name = nameOf(info);
            databases.remove(name);
        }

        public synchronized void removeAllConnections() throws EEPDBException {
            databases.clear();
        }

        /* a removal names the database in the descriptor only (AbstractDefinitionManager) */
        private static String nameOf(IEEPDatabaseInfo info) throws EEPDBException {
            String name = info.getDbName() != null ? info.getDbName() : info.getDBConnectionDescriptor();
            if (name == null)
                throw new EEPDBException("database definition without a name");
            return name;
        }
    }
}
