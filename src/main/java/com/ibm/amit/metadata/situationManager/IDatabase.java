/*
 * Read-only connection settings for a named database: URL, user name, password, driver name and
 * type, plus a flag for the default database.
 */
package com.ibm.amit.metadata.situationManager;

import java.io.Serializable;

/**
 * Contains all information of a database
 */
public interface IDatabase extends Serializable
{
   static final long serialVersionUID = 0l;

   public String getDbName();
   public String getUrl();
   public String getUserName();
   public String getType();
   public String getPassword();
   public String getDriverName();
   public boolean isDefault();
}
