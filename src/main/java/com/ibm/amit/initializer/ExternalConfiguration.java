package com.ibm.amit.initializer;

import com.ibm.amit.errorHandler.IAmitLogger;
import com.ibm.amit.metadata.situationManager.Database;
import com.ibm.eep.IOperatorLibraryProvider;

import java.io.BufferedWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Provides access to configuration information which is set
 * through the setter methods of this class.
 * 
 */
public class ExternalConfiguration implements AmitConfiguration
{
    
	/**
	 * Passed to each ListenerConfiguration for its error output; this class writes nothing itself.
	 */
	private BufferedWriter bwOutput;
 	private HashMap dbConfigMap; 	
 	private HashMap smConfigMap;
	private HashMap inAdapterConfigList; 	
 	private HashMap inDispatcherConfigMap;
 	private LinkedList outAdapterConfigList;
 	
 	private String allowStringConversions;
 	private String allowObjectConversion;
 	private String eepDefinitionsFile;
	private LinkedList eepProvidersList;
 	private LinkedList eepProviderClasses;
 	private HashMap loggersConfigMap;
 	private IAmitLogger programLogger;
	
 	
    /**
     * Constructor for the ExternalConfiguration class
     * 
     * @param bwOutput The writer for logging
     * @param programLogger The external application logger
     */
 	public ExternalConfiguration(BufferedWriter bwOutput, IAmitLogger programLogger) {
 		this.bwOutput=bwOutput;
		dbConfigMap = new HashMap();             //Key: '<DB_NAME>', Value: Database Object
		smConfigMap = new HashMap();
		// Keyed by adapter name, so setting an adapter twice under one name keeps only the last.
		inAdapterConfigList = new HashMap();     //Key: '<ADAPTER_NAME>', Value: InAdapterConfiguration Object
		outAdapterConfigList = new LinkedList();
		loggersConfigMap = new HashMap(); 
		inDispatcherConfigMap = new HashMap(); 
		eepProvidersList = new LinkedList();     //Contain classe's names for external EEP providers only         		
		eepProviderClasses = new LinkedList();   //Contain instances of the external EEP providers
		this.programLogger = programLogger;
		inDispatcherConfigMap.put("skipInstanceValidation", new Boolean(false));
		allowStringConversions="false";
		// Unlike ConfigurationParser, both conversion flags default to "false" here.
		allowObjectConversion="false";
		// The defaults match ConfigurationParser's, so both sources give the same values when
		// nothing is set.
		smConfigMap.put("cycles", new Integer(2));
	 	smConfigMap.put("taskPollerDelay", new Integer("5000"));

 	}
 	
 	/**
	 * a "setter" method that set \ load the configuration information regarding the input adapters
	 * 
     * @param adapterName The referencing name of the input adapter
     * @param adapterClassName The name of the java class which the input adapter is derive from
     * @param dataType Integer which describe the data type of the adapter (data, definition or instance)     
	 * @param confFilePath Path of the xml configuration file of the
	 *        inputadapter
	 */
    public void setInputAdapter(String adapterName,String adapterClassName,
    								int dataType,String confFilePath)
    {   
       InAdapterConfiguration adapt=new InAdapterConfiguration(adapterName,adapterClassName,
                                                                  dataType,confFilePath);
       // A repeated name silently replaces the earlier adapter, whereas ConfigurationParser
       // rejects it as an error.
       inAdapterConfigList.put(adapterName, adapt);
    	
    }
    
    /**
     * a "setter" method that set \ load the configuration information regarding the output adapters
     * 
     * @param listenerName The referencing name of the output adapter
     * @param listenerFilePath The output adapter XML configuration file path
     * 
     */
    public void setOutputAdapter(String listenerName,String listenerFilePath)
    {
        ListenerConfiguration listconf = new ListenerConfiguration(listenerName, listenerFilePath, bwOutput, programLogger);       
        // A listener that fails its own configuration is dropped without any signal to the caller.
        if (listconf.isSuccess())
        {
          outAdapterConfigList.add(listconf);                        
        }
    }
    
    /**
     * a "setter" method that set \ load the configuration information regarding the long life spans database
     * 
     * @param  uri the database uri
     * @param  userName the database user name
     * @param  password the database password
     * @param  driverName the database driver name
     * @param  dbType the database type
     * 
     */
    public void setLongLifespansDB(String uri,String userName, String password, String driverName, String dbType)
    {   
    	// Both overloads store under "longLSDB", the key ConfigurationParser uses for
    	// longLifespansDB.
    	Database db = new Database("longLSDB",uri,userName,password,driverName,dbType);
    	dbConfigMap.put("longLSDB",db);
    	    	
    }
    
    /**
     * a "setter" method that set \ load the configuration information regarding the long life spans database 
     * 
     * @param  uri the database uri
     * @param  userName the database user name
     * @param  password the database password
     * @param  driverName the database driver name
     * 
     */
    public void setLongLifespansDB(String uri,String userName, String password, String driverName)
    {
    	
        // Omits the database type, using Database's constructor without it.
        Database db = new Database("longLSDB",uri,userName,password,driverName);
        dbConfigMap.put("longLSDB",db);
    }
    
    /**
     * a "setter" method that set \ load the configuration information regarding the main amit database 
     * 
     * @param  uri the database uri
     * @param  userName the database user name
     * @param  password the database password
     * @param  driverName the database driver name
     * @param  dbType the database type
     * 
     */
    public void setDB(String uri,String userName, String password, String driverName, String dbType)
    {
    	
        Database db = new Database("mainDB",uri,userName,password,driverName,dbType);
        // Stored under "mainDB", the key ConfigurationParser uses for the DB element.
        dbConfigMap.put("mainDB",db);
    }
    
    /**
     * a "setter" method that set \ load the configuration information regarding the main amit database
     * 
     * @param  uri the database uri
     * @param  userName the database user name
     * @param  password the database password
     * @param  driverName the database driver name
     * 
     */
    public void setDB(String uri,String userName, String password, String driverName)
    {
    	
        Database db = new Database("mainDB",uri,userName,password,driverName);
        dbConfigMap.put("mainDB",db);
    }
    
    /**
     * a "setter" method that set \ load the configuration information regarding the EEP definitions file 
     * 
     * @param  EEPdefinitionsFile the eep definitions file
     * 
     */
    public void setEepFile(String EEPdefinitionsFile)
    {
        eepDefinitionsFile=EEPdefinitionsFile;
    }
    
    /**
     * a "setter" method that set \ load the class names of the external eep provider(s)
     * 
     * @param  eepProviderClassName the name of the class of an external eep provider which
     *         should be added to the list
     * 
     */
    public void setEepProvider(String eepProviderClassName)
    {
        // Duplicates are not checked; the same class name can be listed twice.
        eepProvidersList.add(eepProviderClassName);
    	
        
    }
    
    /**
     * a "setter" method that set \ load instances of the external eep provider(s)
     * 
     * @param  eepProviderClassInstance an external eep provider instance which
     *         should be added to the list
     * 
     */
    public void setEepProviderClass(IOperatorLibraryProvider eepProviderClassInstance)
    {
        eepProviderClasses.add(eepProviderClassInstance);
    
    }
    
    /**
     * a "setter" method that set inDispatcherConfigMap whthin this class
     * 
     * @param inDispatcherConfigMap - the new inDispatcherConfigMap to set
     * 
     */
	public void setInDispatcherConfigMap(HashMap inDispatcherConfigMap) {
		// Replaces the whole map, including the skipInstanceValidation default; later setters
		// write into the caller's map.
		this.inDispatcherConfigMap = inDispatcherConfigMap;
	}
	
	/**
     * a "setter" method that set the skip instance validation option
     * 
     * @param skipInstanceValidation boolean value which decides if skip the instance validation during
     *        the optimization process or not
     * 
     */
	public void setSkipInstanceValidation(boolean skipInstanceValidation)
	{
		inDispatcherConfigMap.put("skipInstanceValidation",new Boolean(skipInstanceValidation));
	}
	
	public void setCycles(int cycles)
	{
		// Key name must match the one ConfigurationParser uses, "cycles".
		smConfigMap.put("cycles",new Integer(cycles));
	}
	
	public void setJDBCTaskPollerDelay(int taskPollerDelay)
	{
		smConfigMap.put("taskPollerDelay",new Integer(taskPollerDelay));
	}
	
	public IAmitLogger getProgramLogger() {
		return programLogger;
	}

	public HashMap getSmConfigMap() {
		return smConfigMap;
	}

	public void setProgramLogger(IAmitLogger programLogger) {
		this.programLogger = programLogger;
	}

	public void setSmConfigMap(HashMap smConfigMap) {
		// Replaces the whole map, dropping the cycles and taskPollerDelay defaults unless the new
		// map holds them.
		this.smConfigMap = smConfigMap;
	}

	// "Getters"
	//External configuration
	public String getEepDefinitionsFile() {
		return eepDefinitionsFile;
	}

	public LinkedList getEepExternalProvidersList() {
		return eepProvidersList;
	}

	public LinkedList getEepExternalProvidersInstances() {
		return eepProviderClasses;
	}
	public Collection getInAdapterConfigList() {
		return inAdapterConfigList.values();
	}
	
	public HashMap getInDispatcherConfigMap() {
		return inDispatcherConfigMap;
	}
	
	public LinkedList getOutAdapterConfigList() {
		return outAdapterConfigList;
	}

	//internal additional information
	public void setInAdapterConfigList(HashMap inAdapterConfigList) {
		// The map is kept as given and must be keyed by adapter name for setInputAdapter to
		// replace entries.
		this.inAdapterConfigList = inAdapterConfigList;
	}

	public void setOutAdapterConfigList(LinkedList outAdapterConfigList) {
		this.outAdapterConfigList = outAdapterConfigList;
	}

	public BufferedWriter getBwOutput() {
		return bwOutput;
	}

	public HashMap getDbConfigMap() {
		return dbConfigMap;
	}

	public void setDbConfigMap(HashMap dbConfigMap) {
		// The map is kept as given; the setters keep writing their "mainDB" and "longLSDB" keys
		// into it.
		this.dbConfigMap = dbConfigMap;
	}
	
	/**
	 * a "setter" method that set \ load the configuration information regarding the data logger
	 * 
	 * @param loggingLevel
	 */
	public void setDataLoggingLevel(int loggingLevel)
	{
		// Keys in this map match those ConfigurationParser writes, so both configuration sources
		// read the same way.
		loggersConfigMap.put("dataLoggerLevel", new Integer(loggingLevel));

	}//setDataLoggingLevel

	public void setDataLoggerFileName(String fileName)
	{
		loggersConfigMap.put("dataLoggerFileName", fileName);
	}

	public void setDataLoggerMaxFiles(String maxFiles)
	{
		loggersConfigMap.put("dataLoggerMaxFiles", maxFiles);
	}

	public void setDataLoggerMaxFileSize(String maxFileSize)
	{
		loggersConfigMap.put("dataLoggerMaxFileSize", maxFileSize);
	}

	public void setDataLoggerFilePath(String filePath)
	{
		loggersConfigMap.put("dataLoggerFolderPath", filePath);
	}

	//program logger
	public void setProgramLoggingLevel(int loggingLevel)
	{
		loggersConfigMap.put("programLoggerLevel", new Integer(loggingLevel));

	}//setProgramLoggingLevel

	public void setProgramLoggerFileName(String fileName)
	{
		loggersConfigMap.put("programLoggerFileName", fileName);
	}

	public void setProgramLoggerMaxFiles(String maxFiles)
	{
		loggersConfigMap.put("programLoggerMaxFiles", maxFiles);
	}

	public void setProgramLoggerMaxFileSize(String maxFileSize)
	{
		loggersConfigMap.put("programLoggerMaxFileSize", maxFileSize);
	}

	public void setProgramLoggerFilePath(String filePath)
	{
		loggersConfigMap.put("programLoggerFolderPath", filePath);
	}

	public HashMap getLoggersConfigMap() {
		return loggersConfigMap;
	}

	public void setLoggersConfigMap(HashMap loggersConfigMap) {
		// Replaces the map; setters called afterwards write into the caller's map.
		this.loggersConfigMap = loggersConfigMap;
	}

	public String getAllowStringConversions() {
		return allowStringConversions;
	}

	public void setAllowStringConversions(String allowStringConversions) {
		this.allowStringConversions = allowStringConversions;
	}

	public void setMemoryWarningLevel(int warningLevel)
	{
		inDispatcherConfigMap.put("warningLevel", new Integer(warningLevel));
	}

	public void setMemoryShutdownLevel(int shutdownLevel)
	{
		// Uses the same "shutDownLevel" key spelling as ConfigurationParser.
		inDispatcherConfigMap.put("shutDownLevel", new Integer(shutdownLevel));
	}

	public String getAllowObjectConversion() {
		return allowObjectConversion;
	}

	public void setAllowObjectConversion(String allowObjectConversion) {
		this.allowObjectConversion = allowObjectConversion;
	}

}
