/*
 * Holds the connection settings of one named database: name, URL, user name, password, driver
 * class and database type. These are read-only after construction. The five-argument constructor
 * and the boolean constructor fix the type to "db2". Only the boolean constructor can mark the
 * database as the default, and the other two leave it false.
 */
package com.ibm.amit.metadata.situationManager;

import com.ibm.eep.util.IEEPDatabaseInfo;

import java.io.Serializable;

public class Database implements Serializable, IDatabase, IEEPDatabaseInfo
{

    public final static long serialVersionUID = 0;

    private String dbName;

    private String url;

    private String userName;

    private String password;

    private String driverName;

    private String type;

    private boolean isDefault = false;

    /**
     * The only constructor that takes the type; isDefault stays false.
     */
    public Database(String dbName, String url, String userName,
                    String password, String driverName, String type)
    {
        this.dbName = dbName;
        this.url = url;
        this.password = password;
        this.userName = userName;
        this.driverName = driverName;
        this.type = type;
    }

    public Database(String dbName, String url, String userName,
                    String password, String driverName)
    {
        this.dbName = dbName;
        this.url = url;
        this.password = password;
        this.userName = userName;
        this.driverName = driverName;
        this.type = "db2";
    }

    /**
     * Takes the default flag instead of a type, so the type is always "db2".
     */
    public Database(String dbName, String url, String userName,
                    String password, String driverName, boolean isDefault)
    {
        this.dbName = dbName;
        this.url = url;
        this.password = password;
        this.userName = userName;
        this.driverName = driverName;
        this.isDefault = isDefault;
        this.type = "db2";
    }

    /**
     * @return Returns the url.
     */
    public String getUrl()
    {
        return url;
    }

    /**
     * @return Returns the userName.
     */
    public String getUserName()
    {
        return userName;
    }

    /**
     * @return Returns the password.
     */
    public String getPassword()
    {
        return password;
    }

    /**
     * @return Returns the driverName.
     */
    public String getDriverName()
    {
        return driverName;
    }

    /**
     * @return Returns the type.
     */
    public String getType()
    {
        return type;
    }

    public String getDbName()
    {
        return dbName;
    }

    /**
     * @return Returns the connection descriptor, which is the url.
     */
    public String getDBConnectionDescriptor()
    {
        return url;
    }
    
    /**
     * Set only through the boolean constructor, since the class has no setter for it.
     */
    public boolean isDefault()
    {
        return isDefault;
    }
}
