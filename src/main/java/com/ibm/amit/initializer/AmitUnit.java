package com.ibm.amit.initializer;

import com.ibm.amit.actionManager.ActionManager;
import com.ibm.amit.actionManager.exceptions.ActionDefinitionMissingException;
import com.ibm.amit.adapter.AmitInputAdapter;
import com.ibm.amit.adapter.AmitListener;
import com.ibm.amit.adapter.AmitLoader;
import com.ibm.amit.adapter.AmitOutputAdapter;
import com.ibm.amit.adapter.ThreadInputAdapter;
import com.ibm.amit.adapter.exceptions.AdapterInitializationException;
import com.ibm.amit.adapter.exceptions.OutputAdapterInitializationException;
import com.ibm.amit.adapter.exceptions.WrongAdapterTypeException;
import com.ibm.amit.adapter.exceptions.WrongPropertiesForAdapterException;
import com.ibm.amit.adapter.sample.ToolingOutputListener;
import com.ibm.amit.api.EepExpression;
import com.ibm.amit.db.ConnectionFactory;
import com.ibm.amit.definitionManager.IStandAloneDefinitionManager;
import com.ibm.amit.dispatcher.InputDispatcher;
import com.ibm.amit.errorHandler.AmitLogger;
import com.ibm.amit.errorHandler.ErrorHandler;
import com.ibm.amit.exceptions.NoSuchElementException;
import com.ibm.amit.exceptions.ProcessingException;
import com.ibm.amit.messenger.IMessenger;
import com.ibm.amit.messenger.Message;
import com.ibm.amit.messenger.MessengerConstants;
import com.ibm.amit.metadata.actionManager.ActionManagerMetadata;
import com.ibm.amit.metadata.dispatcher.DispatcherData;
import com.ibm.amit.metadata.situationManager.ISitMgrMetaData;
import com.ibm.amit.situationManager.IStandAloneCommonUtils;
import com.ibm.amit.situationManager.runtimeData.ICluster;
import com.ibm.amit.utils.AmitUtils;
import com.ibm.eep.Eep;
import com.ibm.eep.IOperatorLibraryProvider;
import com.ibm.eep.exceptions.EEPDBException;
import com.ibm.eep.exceptions.UnloadableElementException;
import com.ibm.eep.exceptions.UnreadableFileException;
import com.ibm.eep.util.EepUtil;
import com.ibm.logger.Log;
import com.ibm.logger.LoggerFactory;
import com.ibm.logger.util.JlogLoggerFactoryImp;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;

/**
 * Amit Complete.
 * build an entire amit module from a configuration file. 
 * Amit module may be initialized from several sources(descritpion, properties file, etc) 
 * at several ways (by the end user)
 *
 */
public class AmitUnit {
 	/**
 	 * Lifecycle: construct, check isInitSuccess, call initializeModules, and call stopAll at the
 	 * end. Each step records its outcome in initSuccess.
 	 */
 	private IMessenger msgr;
    private ErrorHandler errorHandler;
    private FileInputStream config;
	private BufferedWriter bwOutput = null;
	private boolean initSuccess;
	
	private ThreadInputAdapter threadInputAdapter = null;
	private IStandAloneDefinitionManager defMgr = null;
	private AmitOutputAdapter outAdapt = null;
	
	private ActionManager actMgr = null;
	private Thread actMgrThread = null;
	
	private InputDispatcher inDisp = null;
	
	private IStandAloneCommonUtils commonUtils = null;

	private LoggerFactory loggerFactory;
	private Log programLogger;
	private Log dataLogger;
	
	private AmitLogger amitProgramLogger;
	private AmitLogger amitDataLogger;

	private String programLoggerName;
	private String dataLoggerName;
	
	private AmitConfiguration amitConfig = null;
	private boolean definitionsRecovered = false;
	
	//the id of the Amit Node
	private String amitNodeId = null;
	//HashMap of all callers input adapters. 
	private HashMap inputAdaptersMap ;
	/**
	 * Holds listeners registered before the output adapter exists.
	 */
	private HashSet onlineListeners = new HashSet();
	
	private IConfigurator configurator = null;
	
	/**
	 * constructor for Amit Module Initialization (from a configuration file)
	 * @param configuration - configuration file 
	 * @param bwOutput - file to print initialization messages, 
	 *                       may be null (then System.out will hold the messages)
	 *                       
	 */

	public AmitUnit(String configuration,BufferedWriter bwOutput){
		this(configuration,bwOutput,"");
	}
	
	/**
	 * constructor for Amit Module Initialization (from a configuration file)
	 * @param configuration - configuration file
	 * @param bwOutput - file to print initialization messages, 
	 *                       may be null (then System.out will hold the messages)
	 * @param amitNodeId - the id of the Amit Node
	 *                       
	 */	
	
	public AmitUnit(String configuration,BufferedWriter bwOutput, String amitNodeId){
		
		// The configurator must exist before initializer runs, because initializer calls
		// configurator.preInitialize() and then takes the messenger from it.
		configurator = new MemoryConfigurator();
		initSuccess = initializer(bwOutput, amitNodeId);
		
		if (!initSuccess) {
			return;
		}
		
		try {
			config = new FileInputStream(configuration);
		} catch (FileNotFoundException e) {
			InitError.printError(this.bwOutput, amitProgramLogger, e,InitError.CONFIG_FILE_NOT_FOUND_ERROR.toString());
			//print to file or system.out 
			initSuccess = false;
			return;
		}
		amitConfig = new ConfigurationParser(bwOutput,amitProgramLogger);
		
		// setConfiguration below runs even when parsing fails, and the result is recorded in
		// initSuccess.
		initSuccess = ((ConfigurationParser)amitConfig).parse(config);
		
		((MemoryConfigurator)configurator).setConfiguration(amitConfig);
	}
	
	/**
	 * @param bwOutput - file to print initialization messages, 
	 *                       may be null (then System.out will hold the messages)
	 * @param configurator - supplies the configuration and the Amit components
	 */	
	
	public AmitUnit(BufferedWriter bwOutput, IConfigurator configurator){
		this(bwOutput,"",configurator);
	}
	
	/**
	 * @param bwOutput - file to print initialization messages, 
	 *                       may be null (then System.out will hold the messages)
	 * @param amitNodeId - the id of the Amit Node
	 * @param configurator - supplies the configuration and the Amit components
	 */	
	
	public AmitUnit(BufferedWriter bwOutput, String amitNodeId, IConfigurator configurator){
		this.configurator = configurator;
		
		amitConfig = configurator.getConfiguration();
		
		initSuccess = initializer(bwOutput, amitNodeId);
	}

	/**
	 *  sets up the loggers, the messenger and the error handler
	 *  @return true iff successful
	 */
	
	
	private boolean initializer(BufferedWriter bwOutput,String amitNodeId){
		// amitNodeId must not be null because its length is read. An empty id keeps the plain
		// logger names, while id "n1" gives "com.ibm.amit.programLogger.n1".
		this.amitNodeId = amitNodeId;
		loggerFactory = new JlogLoggerFactoryImp();
		loggerFactory.open();
		
		//construct names for the loggers
		if (amitNodeId.length() > 0){
			//set names for program and data loggers
			programLoggerName = new StringBuffer("com.ibm.amit.programLogger.").append(amitNodeId).toString();
			dataLoggerName = new StringBuffer("com.ibm.amit.dataLogger.").append(amitNodeId).toString();
		}
		else{
				//set names for program and data loggers
				programLoggerName = "com.ibm.amit.programLogger";
				dataLoggerName = "com.ibm.amit.dataLogger";
		}
		
		programLogger = loggerFactory.getLogger(programLoggerName);
		dataLogger = loggerFactory.getLogger(dataLoggerName);
		initSuccess=true;
		
		inputAdaptersMap = new HashMap();
		
		this.bwOutput =bwOutput;
		
		// A null writer is replaced by System.out, so this.bwOutput is never null after this
		// point.
		if (this.bwOutput == null){
			this.bwOutput = new BufferedWriter(new OutputStreamWriter(System.out));
		}
		
		// If preInitialize fails, the method returns before the messenger, the AmitLoggers and the
		// error handler are set, and those fields stay null.
		initSuccess = configurator.preInitialize();
		
		if (!initSuccess) {
			return initSuccess;
		}
		
		msgr = configurator.getMessenger();
		
		amitProgramLogger = new AmitLogger(programLogger,msgr);
		amitDataLogger = new AmitLogger(dataLogger,msgr);
		
		// The error handler needs the program logger, and the messenger then gets both. So the
		// loggers must be built before this line.
		errorHandler = new ErrorHandler(msgr,amitProgramLogger);
		
		msgr.setErrorHandler(errorHandler);
		
		msgr.setProgramLogger(amitProgramLogger);
		
		return initSuccess;
	}
	
	private String versionFileToString(){
		// Read Version Info settings from file
		StringBuffer versionString = new StringBuffer("\n");
	    InputStream fis = null;
	    BufferedReader in = null;
	    try {
		    // The resource is looked up next to this class in its package. If it is missing, null
		    // is returned and nothing is logged.
		    fis = AmitUnit.class.getResourceAsStream("AmitVersionInfo.txt");
	    	if(fis==null)
	    		return null;
	        in = new BufferedReader( new InputStreamReader( fis, "UTF-8" ) );
	    } catch (Exception e) {
	    	errorHandler.handleException(e, 4, this,
	    			"versionFileToString", "Couldn't open the version info file","OfflineException");
	    	return null;
	    }
		try {	      
	      String line = in.readLine();
	      while (line != null){
	    	  // Lines starting with "#" are skipped. The result starts with a newline, so the
	    	  // logged text begins on a fresh line.
	    	  if (!line.startsWith("#"))
	    		  versionString.append(line).append("\n");
	    	  line = in.readLine();
	      }
		} catch (IOException e) {
	    	return null;
		}
		return versionString.toString();
	}
	
	private boolean initializeAdapters(Iterator adaptIter){
		//initialize input Adapters according to the configuration 
		AmitInputAdapter adapter;
		Class cls;
		boolean success = true;
		// Adapters are built in configuration order. The first failure stops the loop, so adapters
		// configured after it are never created.
		while(adaptIter.hasNext()){
			InAdapterConfiguration adaptConf = (InAdapterConfiguration) adaptIter.next();
			Properties configProperties = null;
			try {
				cls = Class.forName(adaptConf.getAdapterClassName());
				adapter = (AmitInputAdapter) cls.newInstance();
				
				/**
				 * create a map of all adapters - to be used in case the module is running in task 
				 * mode and all input adapters are needed. Each adapter is stored under its
				 * configured adapter name
				 */
				
				inputAdaptersMap.put(adaptConf.getAdapterName(), adapter);

				
				// The class name is compared exactly. A ThreadInputAdapter is kept aside for
				// getThreadInputAdapter and always gets null properties. Any other adapter gets
				// null properties when it has no configuration file.
				if (adaptConf.getAdapterClassName().equals("com.ibm.amit.adapter.ThreadInputAdapter"))
					threadInputAdapter = (ThreadInputAdapter)adapter;
				else
					if (adaptConf.getConfFile() != null) {
						configProperties = new Properties();
						configProperties.load(new FileInputStream(adaptConf.getConfFile()));
					}

				AmitLoader loader = new AmitLoader(adaptConf.getDataType(),errorHandler,amitProgramLogger,amitDataLogger,configurator.getInputDispatcher(),configurator.getDefinitionManager());
				adapter.initialize(loader,configProperties);
			}
			catch (WrongPropertiesForAdapterException e){
					InitError.printError(bwOutput, amitProgramLogger, e,InitError.ADAPTER_PROPERTIES_ERROR.toString());
					success = false;
					break;
			}
			catch (AdapterInitializationException e){
					InitError.printError(bwOutput, amitProgramLogger, e,InitError.ADAPTER_INIT_ERROR.toString());
					success = false;
					break;
			}
			catch (WrongAdapterTypeException e){
					InitError.printError(bwOutput, amitProgramLogger, e,InitError.WRONG_ADAPTER_ERROR.toString() + e.getMessage());
					success = false;
				    break;			    	
			}
			catch (FileNotFoundException e){
					InitError.printError(bwOutput, amitProgramLogger, e,InitError.ADAPTER_CONFIG_FILE_NOT_FOUND_ERROR.toString() + e.getMessage());				
					success = false;
					break;					
			}
			catch (IOException e){
					InitError.printError(bwOutput, amitProgramLogger, e,InitError.WRONG_PRPERTIES_FOR_ADAPTER.toString() + e.getMessage());				
					success = false;
					break;					
			}
			catch (InstantiationException e){
					InitError.printError(bwOutput, amitProgramLogger, e,InitError.CLASS_INSTANCE_ERROR.toString() + e.getMessage());				
					success = false;
					break;					
			}
			catch (IllegalAccessException e){
					InitError.printError(bwOutput, amitProgramLogger, e,InitError.ILLEGAL_ACCESS_ERROR.toString() + e.getMessage());				
					success = false;
					break;					
			}
			catch (ClassNotFoundException e){
					InitError.printError(bwOutput, amitProgramLogger, e,InitError.INPUT_ADAPTER_CLASS_NOT_FOUND_ERROR.toString() + e.getMessage());				
					success = false;
					break;					
			}
		}
		
		return success;
	}
	
	private boolean initializeOutputAdapter(LinkedList listeners){
		boolean success = true;
		outAdapt = new AmitOutputAdapter(msgr,amitProgramLogger,errorHandler);
		try {
			// With a null listener list, init is skipped, but the output adapter is still created
			// so that later steps can query and start it.
			if (listeners != null)
				outAdapt.init(listeners);
		} catch (OutputAdapterInitializationException e) {
			success = false;
			errorHandler.handleException(e, 4, this,
					"initializeAdapters", "Exception during Adapter initialization","RuntimeException");
			return success;
		}

		// These are the listeners added through addOnlineListener before this adapter existed.
		Iterator onlineIter = onlineListeners.iterator();
		while (onlineIter.hasNext()) {
			AmitListener onlineListener = (AmitListener)onlineIter.next();
			outAdapt.addOnlineListener(onlineListener);
		}
		
		return success;
	}
	
	/**
	 * this method is used to configure the Amit Loggers
	 * if a Node ID (a runtime specific attribute) is configured,
	 * then the output file log names will have a unique prefix:
	 * ("nodeID_".)
	 * a configuration file may indicate which level (if any)
	 * each logger should write. if no level is indicated, the logger
	 * state is left unchanged.
	 *
	 * @param loggersConfMap - a Map indicating the file names, folders & max size for each logger
	 * @return false if an illegal logging level was requested
	 */

	private boolean adjustLoggers(HashMap loggersConfMap){

	   String programFileHandlerName = "programHandler.file";
	   String dataFileHandlerName = "dataHandler.file";  
	  
	   // With node id "n1", the handlers become "programHandler.file.n1" and
	   // "dataHandler.file.n1". The program logger is also attached to "programFilter.error".
	   if (amitNodeId.length() > 0){
			 //update the handler names according to the Node ID
		 	 programFileHandlerName = new StringBuffer(programFileHandlerName).append(".").append(amitNodeId).toString();
			 dataFileHandlerName =  new StringBuffer(dataFileHandlerName).append(".").append(amitNodeId).toString();
		     //connect the loggers to the node specific File Handlers
			 ((JlogLoggerFactoryImp)loggerFactory).setListenersForLogger(programLoggerName, new StringBuffer(programFileHandlerName).append(" programFilter.error").toString());
		     ((JlogLoggerFactoryImp)loggerFactory).setListenersForLogger(dataLoggerName, dataFileHandlerName);
	   } 
	   
	   // adjust File Handler properties if configuration properties exist
	  
	   String programFileName = (String)(loggersConfMap.get("programLoggerFileName"));
	   String programMaxFiles = (String)(loggersConfMap.get("programLoggerMaxFiles"));
	   String programMaxFileSize = (String)(loggersConfMap.get("programLoggerMaxFileSize"));
	   String programFolderPath = (String)(loggersConfMap.get("programLoggerFolderPath"));
	   				
	   String dataFileName = (String)(loggersConfMap.get("dataLoggerFileName"));
	   String dataMaxFiles = (String)(loggersConfMap.get("dataLoggerMaxFiles"));
	   String dataMaxFileSize = (String)(loggersConfMap.get("dataLoggerMaxFileSize"));
	   String dataFolderPath = (String)(loggersConfMap.get("dataLoggerFolderPath"));
	   				
	   // A configured file name gets the node id in front, so "amit.log" becomes "n1_amit.log".
	   // When no file name is configured, the default file name gets the same prefix further
	   // below.
	   if (amitNodeId.length() > 0){
		    if (programFileName != null){
		    	programFileName = new StringBuffer(amitNodeId).append("_").append(programFileName).toString();
		    }
		    if (dataFileName != null){
		    	dataFileName  = new StringBuffer(amitNodeId).append("_").append(dataFileName).toString();
		    }
	    }
	    					
	    ((JlogLoggerFactoryImp)loggerFactory).changeFileHandlerProperties(programFileHandlerName,programFileName,programMaxFiles,programMaxFileSize,programFolderPath);
        ((JlogLoggerFactoryImp)loggerFactory).changeFileHandlerProperties(dataFileHandlerName,dataFileName,dataMaxFiles,dataMaxFileSize,dataFolderPath);
        
        //if file names were not configured, prefix the default file names with the node ID
				        
        if (programFileName == null){
        	if (amitNodeId.length()> 0){
	        	((JlogLoggerFactoryImp)loggerFactory).addPrefixToProperty(programFileHandlerName,"fileName",new StringBuffer(amitNodeId).append("_").toString());
	        }
        }
        
        if (dataFileName == null){
        	if (amitNodeId.length()> 0){
	        	((JlogLoggerFactoryImp)loggerFactory).addPrefixToProperty(dataFileHandlerName,"fileName",new StringBuffer(amitNodeId).append("_").toString());
        	}
        }
        
     	//add the node ID as a postfix to the error protocol name default name
     	if (amitNodeId.length() > 0){
     		((JlogLoggerFactoryImp)loggerFactory).addPostfixToProperty(programFileHandlerName,"errorProtocolName",new StringBuffer(".").append(amitNodeId).toString());
     		((JlogLoggerFactoryImp)loggerFactory).addPostfixToProperty(dataFileHandlerName,"errorProtocolName",new StringBuffer(".").append(amitNodeId).toString());
     	}
     	
     	// adjust logging level of the two loggers
     	 	
     	int programLevel = -2; // Invalid logging levels, define so that code will work.
     	int dataLevel = -2;
     	
     	boolean programLevelExists = false;
     	boolean dataLevelExists = false;
     	// Level values in the map must be Integer, because a value of any other type fails the
     	// cast. A missing key leaves that logger unchanged, and the -2 placeholder is then never
     	// used.
     	if (loggersConfMap.containsKey("programLoggerLevel")) {
     	    programLevelExists = true;
     	    programLevel = ((Integer)loggersConfMap.get("programLoggerLevel")).intValue();
     	}
     	if (loggersConfMap.containsKey("dataLoggerLevel")) {
     	    dataLevelExists = true;
     	    dataLevel = ((Integer)loggersConfMap.get("dataLoggerLevel")).intValue();
     	}
     				
     	// Check that all configured levels are in the permitted range.
     	if ((programLevelExists && ((programLevel < 0) || (programLevel > 3))) || 
     			(dataLevelExists && ((dataLevel) < 0 || (dataLevel > 2)))) {
				amitProgramLogger.log(4, this, "adjustLoggers", "Illegal Logging level requested");
     	    return false;
     	}
     	
     	// Configured levels are turned into AmitLogger levels by index, so the scale is reversed.
     	// Program level 1 becomes 3 and program level 3 becomes 1; data level 1 becomes 2 and data
     	// level 2 becomes 1. Index 0 is never read because level 0 turns the logger off, and the
     	// range check above keeps every index inside these arrays.
     	int programLogLevelTranslation[] = {-1,3,2,1};
     	int dataLogLevelTranslation[] = {-1,2,1};
     	
     	if (programLevelExists){ 
     		if( programLevel == 0 ) //not wanted
     			amitProgramLogger.turnOff(); // Turn off program Logger.
     		else {
     			amitProgramLogger.turnOn(); // Turn on program logger.
     			amitProgramLogger.setLoggingLevel(programLogLevelTranslation[programLevel]);
     		}
     	}
     				
     	if (dataLevelExists){
     		if( dataLevel == 0 )
     			amitDataLogger.turnOff(); // Turn off data logger.
     		else {
     			amitDataLogger.turnOn(); // Turn on data logger.
     			amitDataLogger.setLoggingLevel((dataLogLevelTranslation[dataLevel]));
     		}
     	}
     	
     	return true;
	}
	
	/**
	 * 
	 * initializes the Amit components through the configurator,
	 * builds and links all input/output adapters and starts them.
	 * 
	 * @return true if success
	 */
	public boolean initializeModules(){
		// A failure in a constructor or in an earlier call makes this return false at once, so
		// nothing is started after a failed step.
		if (!initSuccess)
			return initSuccess;
		// The order matters. Loggers are adjusted first, then the EEP is built, then the output
		// adapter, then the components, and the input adapters come last. Input adapters take the
		// dispatcher and definition manager from the configurator, so the components must be
		// initialized before the adapters are built.
		initSuccess = adjustLoggers(amitConfig.getLoggersConfigMap());
		if (!initSuccess){
			return initSuccess;
		}
		
		String versionString = versionFileToString();
		if (versionString != null){
			amitProgramLogger.log(4, this, "initializer", versionString);
			amitDataLogger.log(4, this, "initializer", versionString);
		}	   
		 
	    Eep eep = initializeEEP();
		if (eep==null){
			initSuccess = false;
			return initSuccess;
		}
	    
		initSuccess = initializeOutputAdapter(amitConfig.getOutAdapterConfigList());
		if (!initSuccess){
			return initSuccess;
		}
		
		// the output adapter is created first,
		// to determine if any output exists in order to enable or disable notification strategies.
		amitConfig.getSmConfigMap().put("useOutput", new Boolean(outAdapt.hasOutputListeners() || amitDataLogger.isLevelLogging(1)));
		amitConfig.getSmConfigMap().put("useProcReporting", new Boolean(outAdapt.hasProcessingReplyListeners()));
		amitConfig.getInDispatcherConfigMap().put("useProcReporting", new Boolean(outAdapt.hasProcessingReplyListeners()));

		initSuccess = configurator.initializeAmitComponents(bwOutput,amitProgramLogger,amitDataLogger,errorHandler,amitNodeId,eep);		
		
		// definitionsRecovered is read only after the components have initialized successfully,
		// and it stays false otherwise.
		if(initSuccess)
			definitionsRecovered = configurator.getDefinitionManager().isDefinitionsRecovered();
		
		if (initSuccess){
			 
            	Iterator adaptIter = amitConfig.getInAdapterConfigList().iterator();
            	initSuccess=initializeAdapters(adaptIter);
            	if (!initSuccess){
            		return initSuccess;
            	}
            	
                // The output adapter starts before the action manager thread and commonUtils, so
                // output sent while those start has a running receiver.
                outAdapt.start();
                
                actMgr = configurator.getActionManager();
                if(actMgr != null){
	                actMgrThread = new Thread(actMgr);
	        		actMgrThread.start();
                }
                
                commonUtils = configurator.getCommonUtils();
                commonUtils.setInputDispatcher(configurator.getInputDispatcher());
                
                initSuccess = commonUtils.start();
                
                if (!initSuccess) {
                    InitError.printError(bwOutput, amitProgramLogger, null, InitError.INITIALIZE_FAIL.toString());
                    return initSuccess;
                }
            
                //Send message to the output that module started working
			    String [] successMessage = {"Amit Module has started successfully"};
			    Message msg = new Message(16,"AmitUnit","OutputAdapterQueue",successMessage);
			    amitProgramLogger.log(2, this, "initializeModules", "Amit Module has started successfully");
			    // If the start message cannot be sent, this is only reported, and the method still
			    // returns true.
			    try {
					msgr.sendMessageWithRetries(msg);
				} catch (ProcessingException e) {
					InitError.printError(bwOutput, amitProgramLogger, e, "Failed sending initialization success msg to output.");
				}                

		}
        return initSuccess;
    }
	
	private Eep initializeEEP(){
		Eep eep;

		// new Boolean(String) is true only for "true" in any letter case. A null or any other text
		// turns the conversion off.
		boolean allowStringConverions = new Boolean(amitConfig.getAllowStringConversions()).booleanValue();
		boolean allowObjectConversion = new Boolean(amitConfig.getAllowObjectConversion()).booleanValue();

		// EEP sources are tried in a fixed order: the definitions file first, then provider
		// instances, then provider class names, and only then the built-in default. When a
		// definitions file is set, any configured providers are ignored.
		if (amitConfig.getEepDefinitionsFile() != null){
			try {
				eep = new Eep(amitConfig.getEepDefinitionsFile(), allowStringConverions, allowObjectConversion);
				AmitUtils.addAmitModuleElements(eep);
			} catch (UnreadableFileException e) {
				InitError.printError(bwOutput, amitProgramLogger, e, InitError.READING_EEP_DEFINITIONS_FILE_ERROR.toString());
				return null;
			} catch (UnloadableElementException e) {
				InitError.printError(bwOutput, amitProgramLogger, e, InitError.UPLOADING_EEP_ERROR.toString());
				return null;
			}
		}
		else{
			if (amitConfig.getEepExternalProvidersInstances().size() > 0) {
			    //getting instances of EEP provider classes
			    LinkedList providersInstances = amitConfig.getEepExternalProvidersInstances();
			    int numProviders = providersInstances.size();

			    System.out.println("Load external " + numProviders + " providers ");

			    IOperatorLibraryProvider[] providerClasses = new IOperatorLibraryProvider[numProviders];
			    for (int i=0;i<numProviders;i++) {
			        providerClasses[i] = (IOperatorLibraryProvider)providersInstances.get(i);
			    }

			    try {
			        //Create the Eep instance with the instances of the classes
			        eep = new Eep(providerClasses, allowStringConverions, allowObjectConversion);
					AmitUtils.addAmitModuleElements(eep);			        
			    } catch (UnloadableElementException e) {
			        InitError.printError(bwOutput, amitProgramLogger, e, InitError.UPLOADING_EEP_ERROR.toString());
			        return null;
			    }
			} else if (amitConfig.getEepExternalProvidersList().size() > 0) {                
			    //Loading names of EEP provider classes
			    LinkedList providersList = amitConfig.getEepExternalProvidersList();
			    int numProviders = providersList.size();

			    System.out.println("Load external " + numProviders + " providers ");

			    IOperatorLibraryProvider[] providerClasses = new IOperatorLibraryProvider[numProviders];

			    try {
			        //Loading EEP provider classes
			        for (int i=0;i<numProviders;i++) {

			            String curProviderName = (String)providersList.get(i);

			            System.out.println("Loading External EEP Provider: " +
			                    curProviderName);

			            //Loading the external class into the classloader
			            Class providerClass = Class.forName(curProviderName);

			            //create an instance of the provider and set it in the array.
			            IOperatorLibraryProvider provider = (IOperatorLibraryProvider)providerClass.newInstance();
			            providerClasses[i] = provider;
			        }
			    } catch (ClassNotFoundException e) {
			        InitError.printError(bwOutput, amitProgramLogger, e, InitError.EEP_PROVIDER_CLASS_NOT_FOUND_ERROR.toString());
			        return null;
			    } catch (IllegalAccessException e) {
			        InitError.printError(bwOutput, amitProgramLogger, e, InitError.ILLEGAL_ACCESS_ERROR.toString());
			        return null;
			    } catch (InstantiationException e) {
			        InitError.printError(bwOutput, amitProgramLogger, e, InitError.CLASS_INSTANCE_ERROR.toString());
			        return null;
			    }

			    try {
			        //Create the Eep instance with the instances of the classes
			        eep = new Eep(providerClasses, allowStringConverions, allowObjectConversion);
					AmitUtils.addAmitModuleElements(eep);			        
			    } catch (UnloadableElementException e) {
			        InitError.printError(bwOutput, amitProgramLogger, e, InitError.UPLOADING_EEP_ERROR.toString());
			        return null;
			    }
			} else {
			    eep = new Eep(allowStringConverions, allowObjectConversion);
			    try {
					AmitUtils.addAmitModuleElements(eep);			        
			    } catch (UnloadableElementException e) {
					InitError.printError(bwOutput, amitProgramLogger, e, InitError.UPLOADING_EEP_ERROR.toString());
					return null;
				}
			}
		}
		
		// This static initialization runs only after the Eep has been fully built and the AMIT
		// module elements have been added to it.
		EepExpression.initializeStaticState(eep);
		return eep;
	}

	public void addOnlineListener(AmitListener listener) {
		onlineListeners.add(listener);
		// A ToolingOutputListener gets a "ToolingQueue" added to the messenger and is handed the
		// messenger itself. Both happen before the listener is sent on.
		if (listener instanceof ToolingOutputListener) {
			try {
				msgr.addQueue("ToolingQueue");
			} catch (ProcessingException e) {
				InitError.printError(bwOutput, amitProgramLogger, e,"Exception when adding tooling queue");
			}
			((ToolingOutputListener)listener).setMessenger(msgr);
		}
		// Before initializeModules has built the output adapter, the listener is only stored in
		// the set, and initializeOutputAdapter attaches it later. After that, it reaches the
		// running output adapter as a message through the messenger. This needs a messenger, so
		// initializer must have succeeded.
		if (outAdapt != null) {
			try {
				msgr.sendMessageWithRetries(new Message(MessengerConstants.ADD_ONLINE_LISTENER, "AmitUnit", "OutputAdapterQueue", listener));
			} catch (ProcessingException e) {
				InitError.printError(bwOutput, amitProgramLogger, e, "Failed sending the online listener to output.");
			}
		}
	}

	public void stopAll(){
		//stop methods of each module should trigger its own cleanup routines
		amitProgramLogger.log(2, this, "initializeModules", "Stopping All Amit Threads");
		
		// Input adapters are cleaned up first. The action manager, commonUtils and the database
		// resources are stopped next, then the output adapter, the messenger and the logger
		// factory last. Each field is set to null so that a second stop skips what is already
		// done.
		if (inputAdaptersMap != null) {
			Iterator adaptersIter = inputAdaptersMap.values().iterator();
			while (adaptersIter.hasNext()) {
				AmitInputAdapter adapter = (AmitInputAdapter)adaptersIter.next();
				adapter.cleanup();
			}
			inputAdaptersMap = null;
		}
		
		if (inDisp != null) {
			inDisp = null;
		}

		if (defMgr != null) {
			defMgr = null;
		}
		
		if (actMgr != null) {
			// The thread is interrupted after the reference is dropped, so a thread blocked in a
			// wait or sleep wakes and can end.
			Thread stoppingThread = actMgrThread;
			actMgr = null;
			stoppingThread.interrupt();
		}
		
		if (commonUtils != null) {
			commonUtils.stop();
			commonUtils = null;
		}
		
		if (configurator.getConnectionFactory() != null) {
			configurator.getConnectionFactory().cleanup();
		}
		
		try {
			EepUtil.getUserDBSConnectionPool().removeAllConnections();
		} catch (EEPDBException e) {
	    	if (errorHandler != null)
	    		errorHandler.handleException(e, 4, this,
	    			"stopAll", "Exception during EEP User DBs cleanup","OfflineException");
		}

		
		if (outAdapt != null) {
			// The output adapter is itself a Thread. stopAll is called before interrupt so that
			// the woken thread finds itself stopped.
			Thread stoppingThread = outAdapt;
			outAdapt.stopAll();
			outAdapt = null;
			stoppingThread.interrupt();
		}
		
		if (msgr != null) {
			msgr.stop();
			msgr = null;
		}
		
		if (loggerFactory != null) {
			loggerFactory.close();
			loggerFactory = null;
		}
	}
	public boolean isInitSuccess() {
		return initSuccess;
	}
	
	public boolean isDefinitionsRecovered(){
		return definitionsRecovered;
	}
	
	/**
	 * Synchronized so that level changes do not interleave with each other. The level goes to
	 * setLoggingLevel as given, not through the translation tables used in adjustLoggers, and 0
	 * turns the logger off.
	 */
	public synchronized void changeProgramLoggerLevel(int level){
		// Changes program Logging level.
		// Valid levels are 0,1,2,3 - 0 causes logger to be turned off,
		// 1,2,3 are set as LOGG_LEVEL values in the AmitLogger.
		if(amitProgramLogger != null){
			if( level == 0 ) //not wanted
				amitProgramLogger.turnOff(); // Turn off program logger.
			else {
				amitProgramLogger.turnOn(); // Turn on program logger.
				amitProgramLogger.setLoggingLevel(level);
			}
		}
	}
	
	/**
	 * Same as changeProgramLoggerLevel, for the data logger.
	 */
	public synchronized void changeDataLoggerLevel(int level){
		// Changes data Logging level.
		// Valid levels are 0,1,2 - 0 causes logger to be turned off,
		// 1,2 are set as LOGG_LEVEL values in the AmitLogger.
		if(amitDataLogger != null){
			if( level == 0 ) 
				amitDataLogger.turnOff(); // Turn off data logger.
			else {
				amitDataLogger.turnOn(); // Turn on data logger.
				amitDataLogger.setLoggingLevel(level);
			}
		}
	}
	
	/**
	 * @return a map of all callers input adapters. 
	 *          each AmitInputAdapter is stored under its adapter name
	 */
	public HashMap getInputAdaptersMap(){
		// Returns null after stopAll.
		return inputAdaptersMap;
	}
	
	/**
	 * @param adaptName - the name of an input adapter (points to an adapter in a task)
	 * @return the requested input adapter
	 */
	public AmitInputAdapter getInputAdapterByName(String adaptName){
		if (!inputAdaptersMap.containsKey(adaptName))
			return null;
		return (AmitInputAdapter)inputAdaptersMap.get(adaptName);
	}
	
	public ThreadInputAdapter getThreadInputAdapter(){
		return threadInputAdapter;
	}
	
	/**
	 * An event is required only when the dispatcher knows it and at least one of these holds: the
	 * optimization data requires it, the dispatcher has an action of that name, or the event has
	 * reference connections. Missing data or an unknown event gives false.
	 */
	public boolean isEventRequired(String eventName){
		if(commonUtils == null) return false;
		DispatcherData dispData = commonUtils.getDispData();
		ISitMgrMetaData sitMgrData = commonUtils.getMetaData();
		if (dispData == null || sitMgrData == null)
			return false;
		if (!dispData.hasEvent(eventName))
			return false;
		try {
			if (!sitMgrData.getOptimizationData().hasRequiredEvent(eventName) && !dispData.hasAction(eventName) && !sitMgrData.getEvent(eventName).hasReferenceConnections())
				return false;
		} catch (NoSuchElementException e) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returns null before startup, after stopAll, or when the event is unknown.
	 */
	public Iterator getEventRequiredAttributesIterator(String eventName){
		if(commonUtils == null) return null;
		ISitMgrMetaData sitMgrData = commonUtils.getMetaData();
		if (sitMgrData == null)
			return null;
		try {
			return sitMgrData.getOptimizationData().getAttrIter(eventName);
		} catch (NoSuchElementException e) {
			return null;
		}
	}
	
	public boolean isSituationOpen(String sitName) {
		return false;
	}

	public LinkedList getOpenSituations() {
		return new LinkedList();
	}

	public boolean isSituationActive(String sitName) throws ProcessingException {
		return getSituationState(sitName) == ICluster.ACTIVE;
		
	}

	/**
	 * Both methods need a started commonUtils and a cluster of that name.
	 */
	public short getSituationState(String sitName) throws ProcessingException {
		return (short)commonUtils.getRuntimeData().getCluster(sitName).getSituationState();
	}

	public void updateSituationState(String sitName, int state) throws ProcessingException {
		commonUtils.getRuntimeData().getCluster(sitName).updateSituationState(state);
	}
	
	public HashSet getSituationsWithRequiredReply() {
		if (commonUtils == null)
			return null;
		
		ActionManagerMetadata actMgrMetadata = (ActionManagerMetadata)commonUtils.getActionManagerMetadata();
		if (actMgrMetadata == null) 
			return null;
		return actMgrMetadata.getSituationsWithRequiredReply();
	}

	/**
	 * False when the metadata is not available, just as when the situation does not need to wait.
	 */
	public boolean situationShouldWaitForActions(String sitName) {
		HashSet sitWithReply = getSituationsWithRequiredReply();
		
		if (sitWithReply == null)
			return false;
		
		return sitWithReply.contains(sitName);
	}
	
	public boolean doesActionDefinitionExist(String actionName) {
		if (commonUtils == null)
			return false;
		
		ActionManagerMetadata actMgrMetadata = (ActionManagerMetadata)commonUtils.getActionManagerMetadata();
		if (actMgrMetadata == null) 
			return false;
		boolean actionExists = true;
		// Existence is detected through the exception, because getAction has no other way to
		// report a missing action here.
		try {
			actMgrMetadata.getAction(actionName);
		} catch (ActionDefinitionMissingException e) {
			actionExists = false;
		}
		return actionExists;
	}
	
	public boolean doesPluginDefinitionExist(String pluginName) {
		if (commonUtils == null)
			return false;
		
		ActionManagerMetadata actMgrMetadata = (ActionManagerMetadata)commonUtils.getActionManagerMetadata();
		if (actMgrMetadata == null) 
			return false;
		
		return actMgrMetadata.hasPlugIn(pluginName);
	}

    public ConnectionFactory getConnectionFactory() {
        return configurator.getConnectionFactory();
    }
}
