/*
 * Reads an XML configuration into the maps, lists and strings that the AmitConfiguration getters
 * hand out. The constructor seeds defaults. parse validates the stream against the amitConf.xsd
 * schema, builds a DOM tree and walks the root's direct children, sending each known element name
 * to a private config method that writes into the shared fields. Only the adapter and EEP-library
 * handlers report failure through a return value, and the first failure stops the walk. Getters
 * return the live fields, so they show defaults before parse and parsed values after it.
 */
package com.ibm.amit.initializer;

import com.ibm.amit.errorHandler.IAmitLogger;
import com.ibm.amit.metadata.situationManager.Database;
import com.ibm.amit.parser.AmtParseException;
import com.ibm.amit.parser.Parser;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses the configuration XML file and populates the members.
 * 
 */
public class ConfigurationParser implements AmitConfiguration
{
 	
 	
 	/**
 	 * Destination for initialization error text; it is handed to InitError.printError and to every
 	 * ListenerConfiguration.
 	 */
 	private BufferedWriter bwOutput;
 	private HashMap dbConfigMap; 	
 	private HashMap smConfigMap;
 	/**
 	 * Despite its name, this is a map from adapter name to InAdapterConfiguration, which is how
 	 * duplicate names are detected.
 	 */
 	private HashMap inAdapterConfigList; 	
 	private HashMap inDispatcherConfigMap;
 	private LinkedList outAdapterConfigList;
 	private LinkedList eepProvidersList; 
 	private LinkedList eepProvidersClasses; 
 	private String allowStringConversions;
 	private String allowObjectConversion; 	
 	private String eepDefinitionsFile;
 	/**
 	 * Schema stream, loaded from the amitConf.xsd resource beside AmitUnit each time parse runs.
 	 */
 	InputStream xmlSchema;
 	private HashMap loggersConfigMap;
 	/**
 	 * Null when the one-argument constructor is used; it is passed on unchanged to error reporting
 	 * and listeners.
 	 */
 	private IAmitLogger programLogger;
 	
 	/**
 	    * The constructor for the ConfigurationParser 
 	    * @param bwOutput - bw for error messages
 	    * @param programLogger
 	    */
 	public ConfigurationParser(BufferedWriter bwOutput, IAmitLogger programLogger)
 	{
 		this.bwOutput=bwOutput;
 		dbConfigMap=new HashMap();
 		smConfigMap=new HashMap();
 		inAdapterConfigList=new HashMap(); 		
 		outAdapterConfigList=new LinkedList();
 		inDispatcherConfigMap=new HashMap();
 		loggersConfigMap = new HashMap();
 		eepProvidersList=new LinkedList();    //strings         		
 		eepProvidersClasses = new LinkedList();   //providers class objects	
 		this.programLogger=programLogger;
 		// These defaults hold when the file lacks the matching element: skip validation false,
 		// string conversions "false", two cycles and a task poller delay of 5000.
 		// allowObjectConversion stays null until an initOption element is read.
 		inDispatcherConfigMap.put("skipInstanceValidation", new Boolean(false));
 		
 		
 		//set default initDefinition options
 		allowStringConversions="false";
 		
 		//set default SM run options
	 	smConfigMap.put("cycles", new Integer(2));
	 	smConfigMap.put("taskPollerDelay", new Integer("5000"));
		 
 	}
 	
 	/**
	    * The constructor for the ConfigurationParser
	    * @param bwOutput - bw for error messages
	    */
	public ConfigurationParser(BufferedWriter bwOutput) 
	{
		this(bwOutput, null);		
	}	
	 		
	/**
	 * DOM getAttribute yields an empty string for an absent attribute, so absent and explicitly
	 * empty attributes both come back as null. The node must be an Element, or the cast throws
	 * ClassCastException.
	 */
	String getAttribute(Node node,String desc) {
		String value=((Element) node).getAttribute(desc);
		if (value.equals("")) 
			value=null;
		return value;
	}

 	
	/**
	* a general method that parses the configuration xml file.
	* The parsing works in three phases:
	* 1) preParse the Xml Schema
	* 2) convert the Xml file into a DOM object 
	* 3) scan the DOM tree in order to get the configuration data
	* @param configuration - an input stream for the xml configuration file
	* @return true if succeed; false otherwise
	*/	 
  	public boolean parse(InputStream configuration)
  	{
 
 		boolean success=true;
 		Document doc;
  		String nodeName=null;
  			  		
  		//phase 1
  		xmlSchema = AmitUnit.class.getResourceAsStream("amitConf.xsd");
  		// Schema preparsing and DOM building share one try block. A failure in either is reported
  		// with the schema preparsing error code, and parse then returns false with nothing
  		// configured.
  		try
  		{
  			Parser.preParseSchema(xmlSchema);
  			//phase 2
  			doc=Parser.toDomTree(configuration);
  		} 		
  		catch (AmtParseException e)
  		{
  			InitError.printError(bwOutput,programLogger,e,InitError.XML_SCHEMA_PREPARSING_ERROR.toString()+
  							" "+e.getErrors());
  			return false;
  		}
  		
  		Node rootNode=doc.getDocumentElement();  
  	    
  		//phase3
  		Node configNode=rootNode.getFirstChild();  		
  		// Only the root's direct children are visited. Whitespace text nodes and unknown names
  		// match no branch and are skipped. success changes only through the handlers that return a
  		// boolean.
  		while (configNode!=null) 
  		{
 			nodeName=configNode.getNodeName();
 			
 			if (nodeName.equals("loggingOptions")) configLoggingOptions(configNode);
 			else if (nodeName.equals("optimizationOptions")) 
 						configOptimizationOptions(configNode);
 			  else if (nodeName.equals("memoryOptions")) configMemoryOptions(configNode);
 				   else if (nodeName.equals("inadapter")) success=configInAdapter(configNode);  					
						else 	
							if (nodeName.equals("outadapter")) success=configOutAdapter(configNode);	
 								else if (nodeName.equals("longLifespansDB")) 
 						   				configDatabase(configNode, "longLSDB");
									 else if (nodeName.equals("DB")) configDatabase(configNode, "mainDB");
										 else if (nodeName.equals("initOption")) 
 													configInitOption(configNode);
 											else if (nodeName.equals("fileOption")) 
 														success=configFileOption(configNode);						
 													else if (nodeName.equals("EEPLibrary")) 
 																success=configExternalEepLibrary(configNode);
 														else 	if (nodeName.equals("runOptions")) 
 																	configRunOptions(configNode);
 																else if (nodeName.equals("jdbcOptions")) 
 																		configJDBCOptions(configNode);
 					
 			// The walk stops at the first failing handler, and settings from earlier elements stay
 			// in the fields. For example, a second inadapter with a repeated adapterName ends the
 			// walk, so a later DB element is never read.
 			if(!success) break;
 			//next node
 			configNode=configNode.getNextSibling();  					
 		
 		}//while
  		//dispose the XML document            
	 	doc=null;
  		// A second parse on the same instance adds to the current state instead of resetting it,
  		// so inadapter names read again collide with the stored ones.
  		return success;
 	}//parse
   
 	/*
 	 * collect the data for a SINGLE database identified by dbName argument.
 	 * the method is generic for both mainDB and longLifespansDB
 	 */
 	
 	private void configDatabase(Node configNode,String dbName)
 	{     
		// Only the username and password get a default (the empty string); URI, driver name and
		// type may be null.
		String DBURI = getAttribute(configNode, "URI");
		String DBusername=getAttribute(configNode,"DBusername");
		if (DBusername==null) DBusername="";
		String DBpassword=getAttribute(configNode,"DBpassword");
		if (DBpassword==null) DBpassword="";
		String DBDriverName=getAttribute(configNode,"DBDriverName");
		String DBType=getAttribute(configNode,"DBType");

		Database mainDB = new Database(dbName, DBURI,DBusername,DBpassword,DBDriverName,DBType);
		// The map is keyed by the logical name, so a repeated DB or longLifespansDB element
		// replaces the earlier one.
		dbConfigMap.put(dbName, mainDB);

	}//configDatabase
 	
 	private void configMemoryOptions(Node configNode)
	{
		// Both attributes must be present and numeric. new Integer throws NumberFormatException on
		// null or non-numeric text, and parse does not catch it.
		Integer warningLevel=new Integer(getAttribute(configNode, "warningLevel"));
		Integer shutdownLevel=new Integer(getAttribute(configNode, "shutdownLevel"));
		inDispatcherConfigMap.put("warningLevel",warningLevel);
		// The value is stored under shutDownLevel, not under the attribute's spelling
		// shutdownLevel, so readers of the map must use this key.
		inDispatcherConfigMap.put("shutDownLevel",shutdownLevel);
		
	}//configMemoryOptions
	
 	
	private boolean configInAdapter(Node configNode) {
		boolean success = true;
		String adaptName = getAttribute(configNode, "adapterName");
		String dataType = getAttribute(configNode, "datatype");
		
		// map the datatype attribute to its numeric code
		int dataInt;
		// datatype must be present, or equals on the null from getAttribute throws
		// NullPointerException. "instance" maps to 2, the other literal tested here maps to 1, and
		// any other value maps to 4.
		if (dataType.equals("defintion")) dataInt = 1;
		else if (dataType.equals("instance")) dataInt = 2;
		else dataInt = 4;

		String confFile = getAttribute(configNode, "confFilePath");
		String className = getAttribute(configNode, "adapterClassName");
		// Adapter names must be unique within the file; a repeat is reported and fails the whole
		// parse.
		if (inAdapterConfigList.containsKey(adaptName)) {
			InitError.printError(
				bwOutput,
				programLogger,
				null,
				InitError.ADAPTER_NAME_NOT_UNIQUE_ERROR.toString());
			success = false;
		} else {

			InAdapterConfiguration adapt =
				new InAdapterConfiguration(adaptName, className, dataInt, confFile);
			inAdapterConfigList.put(adaptName, adapt);

		}
		return success;
	}//configInAdapter
 	
	private boolean configOutAdapter(Node configNode) {
		boolean success = true;
		String listenerName = getAttribute(configNode, "listenerName");
		String listenerFilePath = getAttribute(configNode, "listenerFilePath");

		ListenerConfiguration listconf =
			new ListenerConfiguration(listenerName, listenerFilePath, bwOutput,programLogger);
		// ListenerConfiguration does its own loading. Only a listener reporting success is kept,
		// and a failure stops parse.
		success = listconf.isSuccess();
		if (success)
			outAdapterConfigList.add(listconf);
		return success;

	}
 	
	private void configInitOption(Node configNode)
	{
		// A missing attribute stores null, which replaces the "false" default set in the
		// constructor.
		allowStringConversions=getAttribute(configNode, "allowStringConversions");
		allowObjectConversion=getAttribute(configNode, "allowObjectConversions");
	}
	
	private boolean configFileOption(Node configNode) {
		boolean success = true;
		eepDefinitionsFile = getAttribute(configNode, "EEPdefinitionsFile");
		// Always returns true; the file path is null if the attribute is absent.
		return success;
	}
	
	private boolean configExternalEepLibrary(Node configNode) {

		boolean success = true;
		NodeList providerNodes = configNode.getChildNodes();
		if (providerNodes != null) {

			// Only libraryProvider children count, and a missing libraryClassName adds null. Names
			// are appended in document order, and repeats are kept.
			for (int i = 0; i < providerNodes.getLength(); i++) {
				Node provider = providerNodes.item(i);
				String nodeName = provider.getNodeName();
				if (nodeName.equals("libraryProvider")) {
					String providerName = getAttribute(provider, "libraryClassName");
					eepProvidersList.add(providerName);
				}
			}

		}else{

			success=false;
		}

		return success;
	}
 	
	private void configLoggingOptions(Node configNode)
	{
		Node dataNode=null;
		Node programNode=null;
		// If a logger element appears twice, the last one wins.
		for (Node subNode=configNode.getFirstChild(); subNode!=null; subNode=subNode.getNextSibling()) {
			if(subNode.getNodeName().equals("programLogger"))
				programNode=subNode;
			if(subNode.getNodeName().equals("dataLogger"))
				dataNode=subNode;
		}//for
		if(programNode!=null)
		{
			//program logger
			String programLevelString=getAttribute(programNode, "loggingLevel");
	        String programLogFileName=getAttribute(programNode, "fileName");
	        String programLogMaxFiles = getAttribute(programNode, "maxFiles");
	        String programLogMaxFileSize = getAttribute(programNode, "maxFileSize");
	        String programFolderPath=getAttribute(programNode, "filePath");
	        // Only the level is parsed to an Integer, and only when it is present; a non-numeric
	        // level throws NumberFormatException.
	        if (programLevelString!=null)
	        	loggersConfigMap.put("programLoggerLevel", new Integer(programLevelString));
	        // The other keys are written even when their attribute is absent, so the map then
	        // holds the key with a null value.
	        loggersConfigMap.put("programLoggerFileName",programLogFileName);
	        loggersConfigMap.put("programLoggerMaxFiles",programLogMaxFiles);
	        loggersConfigMap.put("programLoggerMaxFileSize",programLogMaxFileSize);
	        loggersConfigMap.put("programLoggerFolderPath", programFolderPath);
		}
		
        if(dataNode!=null)
		{
			//data logger
			String dataLevelString=getAttribute(dataNode, "loggingLevel");
	        String dataLogFileName=getAttribute(dataNode, "fileName");
	        String dataLogMaxFiles = getAttribute(dataNode, "maxFiles");
	        String dataLogMaxFileSize = getAttribute(dataNode, "maxFileSize");
	        String dataFolderPath=getAttribute(dataNode, "filePath");
	        // The same rules as for the program logger apply: the level is parsed only if present,
	        // and the other keys are stored as strings or null.
	        if (dataLevelString!=null)
	            loggersConfigMap.put("dataLoggerLevel", new Integer(dataLevelString));
	        loggersConfigMap.put("dataLoggerFileName", dataLogFileName);
	        loggersConfigMap.put("dataLoggerMaxFiles", dataLogMaxFiles);
	        loggersConfigMap.put("dataLoggerMaxFileSize", dataLogMaxFileSize);
	        loggersConfigMap.put("dataLoggerFolderPath", dataFolderPath);
		}
	}
 	
 	private void configOptimizationOptions(Node configNode)
	{
		String skipValidation = getAttribute(configNode, "skipInstanceValidation");
		// new Boolean(String) is true only for "true", ignoring case. For example, "TRUE" gives
		// true, while "yes" or a missing attribute gives false.
		inDispatcherConfigMap.put("skipInstanceValidation",new Boolean(skipValidation));

	}//configOptimizationOptions
 	
	private void configRunOptions(Node configNode)
	{
		String cycles = getAttribute(configNode, "cycles");
		// A runOptions element without cycles gives 1, not the constructor's 2. With no runOptions
		// element at all, the value stays 2.
		if (cycles==null) cycles="1";
		smConfigMap.put("cycles",new Integer(cycles));
	}
	
	

	private void configJDBCOptions(Node configNode)
	{
		String delay = getAttribute(configNode, "taskPollerDelay");
		// A missing delay falls back to 5000, the same as the constructor default; non-numeric
		// text throws NumberFormatException.
		if (delay==null) delay="5000";
		smConfigMap.put("taskPollerDelay",new Integer(delay));
	}
	
 
   
  		
	/**
	 * Getters return the internal objects themselves, so callers see the parser's state and can
	 * change it.
	 */
	public HashMap getDbConfigMap(){
		return dbConfigMap;
	}

	public Collection getInAdapterConfigList() {
		// Returns a view of the map's values, whose iteration order follows the HashMap rather
		// than the order of inadapter elements in the file.
		return inAdapterConfigList.values();
	}

	public HashMap getInDispatcherConfigMap() {
		return inDispatcherConfigMap;
	}

	public HashMap getSmConfigMap(){
		return smConfigMap;
	}
	
	public LinkedList getOutAdapterConfigList() {
		return outAdapterConfigList;
	}

	public String getEepDefinitionsFile() {
		return eepDefinitionsFile;
	}

	public LinkedList getEepExternalProvidersList() {
		return eepProvidersList;
	}

	public LinkedList getEepExternalProvidersInstances() {
		return eepProvidersClasses;
	}

	public HashMap getLoggersConfigMap() {
		return loggersConfigMap;
	}

	public String getAllowStringConversions() {
		return allowStringConversions;
	}

	public String getAllowObjectConversion() {
		return allowObjectConversion;
	}

	/**
	 * Returns the same map as getDbConfigMap.
	 */
	public HashMap getDBConfigMap() {
		return dbConfigMap;
	}

	public HashMap getInAdapterConfigMap() {
		// Returns the name-keyed map behind getInAdapterConfigList.
		return inAdapterConfigList;
	}
}//Class ConfigurationParser
