package com.ibm.amit.parser.sitMgrParser;

import com.ibm.amit.exceptions.NoSuchElementException;
import com.ibm.amit.metadata.situationManager.Database;
import com.ibm.amit.metadata.situationManager.IDatabase;
import com.ibm.amit.metadata.situationManager.SitMgrMetaData;
import com.ibm.amit.parser.BaseParser;
import com.ibm.amit.parser.ParserConstants;
import com.ibm.eep.Eep;

import java.util.LinkedList;

import org.apache.xerces.dom.NodeImpl;
import org.w3c.dom.Node;

public class DatabaseParser extends SitMgrBaseParser implements ParserConstants
{
    /**
     * Holds the database built by the most recent parse or parseCopiedDB call.
     */
    Database newDatabase;

    /**
     * constructor
     * @param eep
     * @param currMetaDataObj
     * @param newMetaDataObj
     * @param databaseParserErrors
     * @param databaseParserWarnings
     */
    public DatabaseParser(Eep eep, SitMgrMetaData currMetaDataObj, SitMgrMetaData newMetaDataObj, LinkedList databaseParserErrors, LinkedList databaseParserWarnings)
    {
        super(eep, currMetaDataObj, newMetaDataObj, databaseParserErrors, databaseParserWarnings);
    }

    /**
     * parse(Node databaseNode) creates an instance of a Database object
     * from the database element in the document
     * @param databaseNode - database element in the document
     */
    public void parse(Node databaseNode)
    {
        // The "Line" user data holds the element's source line for error messages. The cast
        // requires a Xerces DOM node.
        String databaseNodeLineNum = (String)((NodeImpl) databaseNode).getUserData("Line");
        // get the database attributes
        String databaseName = BaseParser.getAttribute(databaseNode, "name");
        String username = BaseParser.getAttribute(databaseNode, "username");
        String password = BaseParser.getAttribute(databaseNode, "password");
        String driver = BaseParser.getAttribute(databaseNode, "driver");
        String url = BaseParser.getAttribute(databaseNode, "URI");
        // Boolean.valueOf gives true only for "true" in any letter case, so a missing or other
        // value means not default.
        boolean isDefault = Boolean.valueOf(BaseParser.getAttribute(databaseNode, "isDefault")).booleanValue();
        // the following conditions indicate the attributes wasn't specified
        if (url == null || driver == null)
        {
            if (url == null)
            {
                BaseParser.addParserError(parserErrors, "Database", databaseName, databaseNodeLineNum, "URL is missing");
            }
            if (driver == null)
            {
                BaseParser.addParserError(parserErrors, "Database", databaseName, databaseNodeLineNum, "Driver is missing");
            }
        }
        // create the database
        newDatabase = new Database(databaseName, url, username, password, driver, isDefault);
        newMetaData.addDB(newDatabase);
        // set default db
        if (isDefault)
        {
            // The first database marked default keeps the default name. A later one is still added
            // with its own isDefault flag true, but only produces an error.
            if (newMetaData.hasDefaultDB())
            {
                BaseParser.addParserError(parserErrors, "Database", databaseName, databaseNodeLineNum,
                               "Only one database can be the default database. Currently database " + newMetaData.getDefaultDBName() + " was set as default.");
            }
            else
            {
                newMetaData.setDefaultDBName(databaseName);
            }
        }
    } // end parse

    /**
     * parseCopiedDB(String dbName) creates an instance of a Database object
     * from the original definitions, which will be added to the new definitions.
     * @param dbName - database name of a database that belongs to a situation that was copied
     */
    public void parseCopiedDB(String dbName)
    {
        IDatabase oldDB;
        try
        {
            // Copied databases come from the current definitions, not the document, so errors
            // carry no line number.
            oldDB = currMetaData.getDB(dbName);
        }
        catch (NoSuchElementException noSuchElemEx)
        {
            // Nothing is added to the new definitions when the original is missing.
            addParserError("Database", dbName, "", "Database " + dbName + " definition does not exist in the original Definition set.");
            return;
        }
        // get the database attributes
        String url = oldDB.getUrl();
        String driver = oldDB.getDriverName();
        // the following conditions indicate the attributes wasn't specified
        if (url == null || driver == null)
        {
            if (url == null)
            {
                BaseParser.addParserError(parserErrors, "Database", dbName, "", "URL is missing");
            }
            if (driver == null)
            {
                BaseParser.addParserError(parserErrors, "Database", dbName, "", "Driver is missing");
            }
        }
        // create the database
        newDatabase = new Database(dbName, url, oldDB.getUserName(), oldDB.getPassword(), driver, oldDB.isDefault());
        newMetaData.addDB(newDatabase);
        // set default db
        if (oldDB.isDefault())
        {
            if (newMetaData.hasDefaultDB())
            {
                BaseParser.addParserError(parserErrors, "Database", dbName, "",
                               "Only one database can be the default database. Currently database " + newMetaData.getDefaultDBName() + " was set as default.");
            }
            else
            {
                newMetaData.setDefaultDBName(dbName);
            }
        }
    } // end parseCopiedDB

} // end DatabaseParser
