/*
 * Reads an ini properties file to find a configuration file, a definitions file and a scenario
 * file, builds an AmitUnit from that configuration, and then replays the scenario against it on
 * its own thread. Directly or through a JDBC configurator, the constructor sets up the unit and
 * looks up its ThreadInputAdapter. main then applies the file names, rate and delay through the
 * setters and calls start(), so run() sees those fields already set. run() loads definitions
 * unless the unit recovered them, then feeds either XML scenario elements or plain "event;
 * attr=value" lines into the adapter, pausing between entries. It prints each detected situation,
 * waits the end delay and stops all modules.
 */
import com.ibm.amit.adapter.PlainInputInstance;
import com.ibm.amit.adapter.ThreadInputAdapter;
import com.ibm.amit.api.output.IOutputSituation;
import com.ibm.amit.exceptions.ParseException;
import com.ibm.amit.exceptions.ProcessingException;
import com.ibm.amit.initializer.AmitUnit;
import com.ibm.amit.initializer.ConfigurationParser;
import com.ibm.amit.initializer.IConfigurator;
import com.ibm.amit.initializer.JDBCConfigurator;
import com.ibm.amit.parser.AmtParseException;
import com.ibm.amit.parser.Parser;
import com.ibm.amit.situationManager.runtimeData.ICluster;
import com.ibm.amit.utils.AmitUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class Amit extends Thread implements Serializable
{
	final static public long serialVersionUID = 0l;

    //
    // private field
    //  
    private static boolean printToConsole=true;
    /**
     * When true, run() calls readInstancesForPerformance instead of replaying the scenario, so no
     * pauses, definition updates or situation printing happen.
     */
    private static boolean performanceRun=false;
    /**
     * Default ini path relative to the working directory; main replaces it with the single
     * command-line argument when one is given.
     */
    private static String INI_FILE_NAME="Amit.ini";
    
    /**
     * Copied from the unit after initializeModules; stays false when the constructor returns early
     * on a JDBC parse failure or an unknown configuration type, and main exits on false.
     */
    boolean initSuccess=false;
    /**
     * When the unit reports its definitions as recovered, run() skips loading definitionsFileName.
     */
    boolean definitionsRecovered=false;
    
    /**
     * The engine that receives every definition load, situation state change and stopAll call made
     * by this class.
     */
    AmitUnit amitUnit=null;
    AmitUnit amitUnit2=null;

    /**
     * Looked up by the name "ThreadInputAdapter" after the modules initialize; every event in both
     * scenario formats and the performance run goes through it.
     */
    ThreadInputAdapter threadAdapter = null;
    
    String definitionsFileName = null;
    String instancesFileName = null;

    /**
     * Pause between scenario entries in seconds, converted to milliseconds before each sleep; for
     * example 0.5 gives a 500 ms sleep before every entry.
     */
    double instanceRate = 0;
    /**
     * Exactly "Plain" selects the line-based reader; every other value, including this default,
     * selects the XML reader.
     */
    String scenarioType = "XML";
    /**
     * Milliseconds run() sleeps after the scenario ends and before stopAll; 0 means no wait.
     */
    int scenarioEndDelay = 0;

    /**
     * Bracket only the submission loop of the performance run, after all lines are already parsed.
     */
    long startTime = 0;
    long endTime = 0;
    
    /**
     * Kept only on the JDBC path; the InMemory path leaves it null.
     */
    JDBCConfigurator jdbcConf = null;

	
	/**
	 * Element and attribute names the XML scenario reader matches exactly, case included.
	 */
	private static final String SCENARIO_NODE_NAME = "scenario";
	private static final String NAME_ATTR = "name";
	private static final String ATTR_NODE_NAME = "attribute";
    private static final String VALUE_ATTR = "value";
    private static final String INSTANCE_NODE_NAME = "instance";
    private static final String UPDATE_DEFS_NODE_NAME = "updateDefinitions";
    private static final String UPDATE_SIT_STATE_NODE_NAME = "updateSituationState";
    private static final String ACTION_ATTR = "action";
	private static final String SIT_NAME_ATTR = "situationName";
	private static final String MODE_ATTR = "mode";
	private static final String FILE_NAME_ATTR = "fileName";

    //
    // Constructor
    //          
    Amit(String confFile, String amitNodeID, String configType)
    {
        // Names the thread that run() executes on after main calls start().
        super("Amit Thread");
        
        BufferedWriter bw = null;
        
        
        // Wraps System.out; the same writer goes to the configuration parser and to the unit.
        bw = new BufferedWriter(new OutputStreamWriter(System.out));        
        IConfigurator configurator = null;
        
        // A missing configuration type falls back to InMemory, which passes the configuration file
        // name straight to AmitUnit.
        if (configType==null)  
        	configType="InMemory";
                
        if (configType.equals("JDBC"))
        {
        	//JDBC
        	configurator = prepareJDBCConfigurator(confFile, bw);
        	// The constructor returns with initSuccess false and amitUnit null, so main must check
        	// initSuccess before using the object.
        	if (configurator ==null)
            {
        		initSuccess=false;
                return;
            }
        	jdbcConf=(JDBCConfigurator)configurator;
        }	
        else if (!configType.equals("InMemory"))
        {
        	//invalid config Type
        	System.out.println("Invalid configuration type - " + configType + ". Currently the supported types are JDBC and InMemory");
            // Only "JDBC" and "InMemory" are accepted, compared case-sensitively.
            initSuccess=false;
            return;	
        }
        //in memory
        
        
        if (amitNodeID ==null || amitNodeID.length() ==0)
        {
        	// With no node ID in the ini file, the unit is created as "AMIT1".
        	amitNodeID = "AMIT1";
        }
        
        // The InMemory path lets AmitUnit read the configuration file itself; the JDBC path hands
        // it the already parsed configurator instead.
        if (configurator ==null)
        {
        			amitUnit=new AmitUnit(confFile,bw,amitNodeID);
        }
        else
        {
        	amitUnit=new AmitUnit(bw,amitNodeID, configurator);
        }
        
                
        // Must run before the status flags and the input adapter are read, since those are queried
        // from the initialized unit.
        amitUnit.initializeModules();
        initSuccess=amitUnit.isInitSuccess();
        definitionsRecovered=amitUnit.isDefinitionsRecovered();
                    
        //get the input adapter  
        threadAdapter = (ThreadInputAdapter) amitUnit.getInputAdapterByName("ThreadInputAdapter");
        // A missing adapter only prints a message; initSuccess still comes from the unit alone.
        if(threadAdapter == null)
        	System.out.println("No Input Adapter configured");
    }
    
    /**
     * Parses the configuration file with ConfigurationParser and wraps the result in a
     * JDBCConfigurator; returns null when parse reports failure.
     */
    private IConfigurator prepareJDBCConfigurator(String confFile, BufferedWriter bw)
    {
    	FileInputStream config=null;
        
        try
        {
            // If the file cannot be opened, the error is printed and config stays null; it is
            // still passed to parse, whose result then decides what is returned.
            config=new FileInputStream(confFile);
        }
        catch(FileNotFoundException e)
        {
            System.out.println("Can not open configuration file " + confFile );
            e.printStackTrace();
        }
        
        ConfigurationParser amitConfig=new ConfigurationParser(bw);

        if (!amitConfig.parse(config))
        {
            return null;
        }
        
        JDBCConfigurator configurator = new JDBCConfigurator(amitConfig);
        return configurator;
    	
    }

    public void setDefinitionsFile(String defFileName)
    {
    	definitionsFileName = defFileName;
    }
    
    public void setInstancesData(String instancesFile, double rate)
    {
    	instancesFileName = instancesFile;
        instanceRate = rate;
    }

    public static void main(String[] args)
    {
        FileInputStream _fis;
        Properties _prop = new Properties();

        String configFile     = null;
        String definitionsFile = null;
        String instancesFile = null;
        double instanceRate = 0;
        String amitNodeID = null;
        String configType = null;
        String scenarioType = null;
        String scenarioEndDelay = null;
        
        // More than one argument prints usage and exits with status 1; exactly one argument
        // replaces the ini file name, and none keeps "Amit.ini".
        if (args.length > 1)
        {
            System.out.println("Wrong number of parameters:\n" +
        					   "Amit should have one param indicating\n" +
        					   "the location of the configuration file\n" +
        					   "or non if a configuration file called " +
							   "Amit.ini\n" +
        					   "is located at the default working directory");
            System.exit(1);
        }
        else if (args.length == 1)
        {
        	INI_FILE_NAME = args[0];
        }
        
        try
        {
            // Any IOException while loading or closing the ini file, including a missing file,
            // ends the process with status 1.
            _prop.load(_fis=new FileInputStream(INI_FILE_NAME));
            _fis.close();
        }
        catch (IOException e)
        {
            System.out.println("Fatal error : can't read ini file ");
            System.exit(1);
        }
        // Each key is applied only when present and non-empty, and its value is trimmed; absent
        // keys leave the local null or 0, and the constructor and setters supply the defaults.
        String property = (String)_prop.getProperty("ConfigFile");
        if (property != null && !property.equals(""))
        	configFile = property.trim();
        
        property = (String)_prop.getProperty("DefinitionsFile");
        if (property != null && !property.equals(""))
        	definitionsFile = property.trim();
        
        property = (String)_prop.getProperty("InstancesDataFile");
        if (property != null && !property.equals(""))
        	instancesFile = property.trim();
            
        property = (String)_prop.getProperty("InstancesDataRate");
        if (property != null && !property.equals(""))
        	instanceRate =Double.valueOf(property.trim()).doubleValue();
            
        property = (String)_prop.getProperty("AmitNodeID");
        if (property != null && !property.equals(""))
            amitNodeID = property.trim();
        
        property = (String)_prop.getProperty("ConfigurationType");
        if (property != null && !property.equals(""))
            configType = property.trim();
        
        property = (String)_prop.getProperty("ScenarioType");
        if (property != null && !property.equals(""))
            scenarioType = property.trim();
        
        property = (String)_prop.getProperty("ScenarioEndDelay");
        if (property != null && !property.equals(""))
            scenarioEndDelay = property.trim();
        
        
        System.out.println("");
        System.out.println("Config file: " + configFile);
        System.out.println("Definitions file: " +   definitionsFile);
        System.out.println("Scenario file: " + instancesFile);
        System.out.println("Configuration Type: " + configType);
        System.out.println("Scenario end delay: " + scenarioEndDelay);

        // Initialization failure exits with status -1 before any setter is called or the thread is
        // started.
        Amit amit = new Amit(configFile, amitNodeID, configType);
        if(!amit.initSuccess)
        {
            System.out.println("AmitUnit Initialization Failure \n Exiting \n");
            System.exit(-1);
        }
        
        amit.setDefinitionsFile(definitionsFile);
        amit.setInstancesData(instancesFile, instanceRate);
        // Scenario type and end delay overwrite the field defaults only when the ini file supplies
        // them.
        if (scenarioType != null)
        	amit.setScenarioType(scenarioType);
        
        if (scenarioEndDelay != null)
        	amit.setScenarioEndDelay(scenarioEndDelay);
        
        if (printToConsole)
        	System.out.println("AmitUnit Initialization Finished successfully");
        // run() then executes on the new thread; main returns right after.
        amit.start();
    }
    
    
    
    /**
     * Parses the delay as an int number of milliseconds; a value such as "2.5" throws
     * NumberFormatException out of main.
     */
    private void setScenarioEndDelay(String scenarioEndDelayStr) {
    	scenarioEndDelay = Integer.parseInt(scenarioEndDelayStr);
    	
	}

	/**
	 * Steps in order: load definitions if needed, replay the scenario or run the performance test,
	 * sleep the end delay, stopAll, sleep 3 seconds, and print the live thread count before and
	 * after stopping.
	 */
	public void run()
    {
        int parsingMode;
        
    	// parsingMode 2 makes readDefinitions use incremental loading for the startup definitions.
    	if(!definitionsRecovered)
    	{
        	try
        	{
        		FileInputStream fis = new FileInputStream(definitionsFileName);
                if (printToConsole)
                	System.out.println("Openned definitions file input stream");
                parsingMode = 2;
                readDefinitions(fis, amitUnit, parsingMode);
                if (printToConsole)
                	System.out.println("Definitions Read");
        	}
            catch(FileNotFoundException fnfe)
            {
                // A missing definitions file exits with status 1; any other exception prints its
                // stack trace and also exits with 1.
                System.out.println("Fatal error : can't read definition file ");
                System.exit(1);
            }
        	catch (Exception e)
        	{
        		e.printStackTrace(System.out);
        		System.exit(1);
        	}
    	}
    	
        try
        {
        	// Any exception from the scenario readers, each of which rethrows failures as
        	// Exception, ends the process with status 1.
        	if (performanceRun)
        		readInstancesForPerformance(new FileInputStream(instancesFileName));
        	else
        	{
        		// Compared case-sensitively, so "plain" falls through to the XML reader.
        		if (scenarioType.equals("Plain"))
        			readScenario(new FileInputStream(instancesFileName), instanceRate);
        		else
        			readXMLScenario(new FileInputStream(instancesFileName), instanceRate);
        	}
        }    
        catch(FileNotFoundException fnfe)
        {
            fnfe.printStackTrace();
            System.out.println("ERROR: Fatal error : can't read instance file\n" + fnfe);
            System.exit(1);
        }
        catch (Exception e)
		{
        	e.printStackTrace();
			System.out.println("ERROR: Fatal error : can't read instance file\n" + e);
			System.exit(1);
		}
        
        try
        {
        	// An interruption here is only printed; stopAll still runs.
        	Thread.sleep(scenarioEndDelay);
        }
        catch (InterruptedException e)
        {
        	System.out.println("interruptedException: " + e.getMessage()+'\n');
        }
        System.out.println("Number of alive threads: " + Thread.activeCount());
        // Stops the unit's modules; the 3 second pause below gives its threads time to end before
        // the second thread count is printed.
        amitUnit.stopAll();
        
        try
        {
        	Thread.sleep(3000);
        }
        catch (InterruptedException e)
        {
        	System.out.println("interruptedException: " + e.getMessage()+'\n');
        }
        
        System.out.println("Number of alive threads: " + Thread.activeCount());
        
    }
        
    // parsingMode 2 loads incrementally, any other value loads the full definitions
    private void readDefinitions(InputStream definitionIS, AmitUnit amUnit, int parsingMode)
    {
    	// The adapter is looked up from the unit passed in, not taken from the threadAdapter
    	// field.
    	ThreadInputAdapter inAdapter = (ThreadInputAdapter)amUnit.getInputAdapterByName("ThreadInputAdapter");
    	
    	try
    	{ 		
    		Collection warnings = null;
    		
    		if (parsingMode == 2)
    		{
    			warnings = inAdapter.loadDefinition(definitionIS);
    		}
    		else
    		{
    			warnings = inAdapter.loadDefinitionFull(definitionIS);
    		}
    		
    		System.out.println("Definitions Parsing Succeeded.");
    		// Warnings returned by the adapter are printed only when there are any.
    		if (! (warnings.isEmpty()))
    			System.out.println(warnings);
    	}
    	catch (ProcessingException e)
    	{
    		// Failures are reported and not rethrown, so callers go on with the next command even
    		// if a definition file was rejected.
    		if (e instanceof ParseException){
    			System.out.println("Definitions Parsing Failed: "+((ParseException)e).getErrors());
    		}else{
    			e.printStackTrace();
    		}
    	}
    }
    
    /**
     * Removes the definitions in the given stream through the adapter; errors are reported the
     * same way as in readDefinitions and are not rethrown.
     */
    private void unloadDefinitions(InputStream definitionIS, AmitUnit amUnit)
	{
	ThreadInputAdapter inAdapter = (ThreadInputAdapter)amUnit.getInputAdapterByName("ThreadInputAdapter");

	try 
		{ 
		Collection warnings = inAdapter.unloadDefinition(definitionIS);
		System.out.println("Definitions Removing Succeeded.");
		if (! (warnings.isEmpty()))
			System.out.println(warnings);
		} 
	catch (ProcessingException e) 
		{
		if (e instanceof ParseException){
			System.out.println("Definitions Removing Failed: "+((ParseException)e).getErrors());
		}else{
			e.printStackTrace();
		}
	}
	}
        
    
    /**
     * Plain format: each line is "descriptor; rest". The descriptor is an event name or a command,
     * and for events the rest is "name=value" pairs separated by ';'. For example "Trade;
     * price=10; qty=5" sends event Trade with price "10" and qty "5".
     */
    private void readScenario(InputStream instanceIS, double delay) throws Exception
    {
        HashMap instanceData;
        
        if (printToConsole)
        	System.out.println("Reading scenario\n");
        try
        {
            BufferedReader in = new BufferedReader(new InputStreamReader(instanceIS, "UTF-8"));
            String line, data, desc;
            instanceData = new HashMap<String, String>();
            
            long currentTime = System.currentTimeMillis();
            // Seconds to milliseconds, truncated; 1.5 gives 1500.
            long delayTime = (long)(delay * 1000); 
            line = in.readLine(); 
            
            while(line != null)
            {
            	try
            	{
            		// The sleep happens before every line, including lines that are then skipped;
            		// an interrupt aborts the whole scenario.
            		Thread.sleep(delayTime);
            	}
            	catch (InterruptedException e)
            	{
            		System.out.println("interruptedException: " + e.getMessage()+'\n');
            		throw new Exception();
            	}
            				
                if (printToConsole)
                	System.out.println("   " + line + '\n');
                // Lines with no ';' are printed and skipped, so blank lines and free text are
                // allowed.
                if (line.indexOf(";") == -1)
                {
                	line = in.readLine();
                	continue;
                }
                
                desc = line.substring(0 ,line.indexOf(";")).trim();
                data = line.substring(line.indexOf(";") + 1).trim();
                
                try
                {
                	currentTime += delayTime;
                	
                	// The file name is the text after the first '=' in the rest, e.g.
                	// "updateDefinitionsFull; file=defs.xml" loads "defs.xml" in full mode 1, and
                	// the other two descriptors use incremental mode 2. A missing file is printed
                	// and the scenario continues.
                	if (desc.equals("updateDefinitionsFull") ||
                	    desc.equals("updateDefinitionsIncremental") ||
                	    desc.equals("updateDefinitions")		)
                	{
                		int parsingMode;
		    			if (desc.equals("updateDefinitionsFull"))
		    				parsingMode = 1;
		    			else
		    				parsingMode = 2;
                		
		    			try
			            {
		    				String updateFileName = data.substring(data.indexOf("=") + 1).trim();
		    				FileInputStream fis = new FileInputStream(updateFileName);
		    				readDefinitions(fis, amitUnit, parsingMode);
			            }
			            catch(FileNotFoundException fnfe)
			            {
			                fnfe.printStackTrace();
			            }
		            	line = in.readLine();
		            	continue;
		    		}
		    		else if (desc.equals("PAUSE") || 
                			 desc.equals("STOP") || 
                			 desc.equals("RESUME"))
		    		{
		    			// The situation name is the text after '='; PAUSE maps to PAUSED, STOP to
		    			// STOPPED and RESUME to ACTIVE.
		    			String dataNoC  = data.substring(data.indexOf("=") + 1).trim();
                		if (desc.equals("PAUSE") || desc.equals("STOP"))
                		{
                			amitUnit.updateSituationState(dataNoC, desc.equals("PAUSE") ? ICluster.PAUSED : ICluster.STOPPED);
                		}
                		else if (desc.equals("RESUME"))
                		{
                			amitUnit.updateSituationState(dataNoC, ICluster.ACTIVE);
                		}
                		System.out.println("PAUSE/RESUME/STOP Completed");
                		line = in.readLine();
                		continue;
                	}
                	else if (desc.equals("removeDefinitionsFile")){
                		
                		try
			            {
		    				String updateFileName = data.substring(data.indexOf("=") + 1).trim();
		    				FileInputStream fis = new FileInputStream(updateFileName);
		    				unloadDefinitions(fis, amitUnit);
			            }
			            catch(FileNotFoundException fnfe)
			            {
			                fnfe.printStackTrace();
			            }
		            	line = in.readLine();
		            	continue;
		    		}
                	
	    			// Any other descriptor is taken as an event name, and its attributes are
	    			// passed as string values.
	    			instanceData = flatInstanceTranslate(data);
                	List situations = null;
                	try{
						// On ProcessingException the list stays null, which the printing below
						// reports as "Exception occurred".
						situations = threadAdapter.addInstance(instanceData, desc);
					} catch (ProcessingException e1) {
						e1.printStackTrace(System.out);
					}  
                	
                	if (printToConsole)
                	{
                		System.out.println("Event " + desc + ": " + buildSortedAttributesString(instanceData));
                		if (situations == null) 
            			{
                			System.out.println("Exception occurred");
            			} 
            			else if (!situations.isEmpty ()){
            				Iterator sitItr = situations.iterator();
            				while (sitItr.hasNext())
            				{
            					IOutputSituation inst = (IOutputSituation)sitItr.next();
            					System.out.println("Situation " + inst.getName () + " detected: " + buildSortedAttributesString(inst.getData()));
            				}
            			}
            			else {
            				System.out.println ("No Situation Detected.");
            			}
            		}
        		}
        		catch (Exception e)  
        		{
        			e.printStackTrace();
            		throw new Exception();
        		}        	
        		line = in.readLine();
    		}   		
        }
        catch (IOException e)
        {
            System.out.println("Error: " + e.getMessage()+'\n');
            throw new Exception();
        }
        catch (Exception e)
    	{
        	throw new Exception();
    	}
    	
    }
    
      
    /**
     * Expected layout: a "scenario" element directly under the root, holding instance,
     * updateDefinitions and updateSituationState elements in replay order. An unparsable document
     * or one without a scenario element only prints an error and returns normally, so run() still
     * waits and stops the unit.
     */
    private void readXMLScenario(InputStream instanceIS, double delay) throws Exception
    {
        if (printToConsole)
        	System.out.println("Reading data\n");
        
        Document scenarioDoc;
		try {
			scenarioDoc = Parser.toDomTreeUnvalidated(instanceIS);
		} catch (AmtParseException e1) {
			System.err.println("Invalid scenario file contents - "  + e1.getErrors());
			return;
		}
        
		// Only direct children of the document element are searched, e.g.
		// <root><scenario>…</scenario></root>.
		Node rootNode = scenarioDoc.getDocumentElement();
        Node scenarioNode = rootNode.getFirstChild();
        while ((scenarioNode != null) && !(scenarioNode.getNodeName().equals(SCENARIO_NODE_NAME)))
        {
        	scenarioNode = scenarioNode.getNextSibling();
        }
        
        if (scenarioNode == null || !scenarioNode.getNodeName().equals(SCENARIO_NODE_NAME))
        {
        	System.err.println("Invalid scenario file contents - No scenario node");
			return;
        }
        
        long delayTime = (long)(delay * 1000); 
        
        

        
        Node scenarioElement = scenarioNode.getFirstChild();
        while(scenarioElement != null)
        {   
        	String elementName = scenarioElement.getNodeName();
          // Whitespace text nodes, comments and unknown element names are skipped without
          // sleeping.
          if (notRealElement(elementName))
          {
          	scenarioElement = scenarioElement.getNextSibling();
          	continue;
          }
          	
        	
        	try
        	{
        		// The delay is applied before each recognized element; an interrupt aborts the
        		// scenario wrapped in an Exception.
        		Thread.sleep(delayTime);
        	}
        	catch (InterruptedException e)
        	{
        		throw new Exception(e);
        	}
        	
        	// The three names are distinct, so only one handler runs per element; an exception
        	// from it is printed and replay moves on to the next element.
        	try 
    		{            
        		//update definitions scenario element
        		if (isUpdateDefinitionsElement(elementName))
        		{
        			handleUpdateDefinitionsScenarioElement(scenarioElement);
        		}
        		
        		//update situation state scenario element
        		if (isSituationStateElement(elementName))
        		{
        			handleSituationStateScenarioElement(scenarioElement);
        		}
        		
        		//situations insert scenario elements
        		if (isInstanceElement(elementName))
        		{
        			handleInstanceScenarioElement(scenarioElement);
        		}
            }
            catch (Exception e)
    		{
        		e.printStackTrace();
    		}    
        	
        	scenarioElement = scenarioElement.getNextSibling();
        }
    }
    
    
    /**
     * Collects the "attribute" children of an instance element into a map and submits it as event
     * "name". An attribute whose value is missing or blank is left out of the map entirely.
     */
    private void handleInstanceScenarioElement(Node scenarioElement)
		throws Exception {
	String eventName = ((Element)scenarioElement).getAttribute(NAME_ATTR);
	
	HashMap attrMap = new HashMap();
	Node attrNode = scenarioElement.getFirstChild();
	while(attrNode != null)
	{
		if (attrNode.getNodeName().equals(ATTR_NODE_NAME))
		{
			String attrName = ((Element)attrNode).getAttribute(NAME_ATTR);
			String attrValue = ((Element)attrNode).getAttribute(VALUE_ATTR);
			
			if (attrValue != null && !attrValue.trim().equals(""))
			{
				attrValue = attrValue.trim();
				// The literal text \null stores a null value under the attribute name, so the
				// attribute is present with no value.
				if (attrValue.equals("\\null"))			//Code to handle null values, we replace "\null" with null.
				{																				
					attrMap.put(attrName, null);
				}
				else
				{
					attrMap.put(attrName, attrValue);
				}
			}
		}
		attrNode = attrNode.getNextSibling();
	}
	
	if (printToConsole)
		System.out.println("Event: " + eventName + "; " + attrMap);
	List situations = null;
    try{
    	// Same submission and reporting as an event line in the plain format; a
    	// ProcessingException leaves situations null.
    	situations = threadAdapter.addInstance(attrMap, eventName);
	} catch (ProcessingException e1) {
		e1.printStackTrace(System.out);
	}  
	
    
	if (printToConsole)
	{
		System.out.println("Event " + eventName + ": " + buildSortedAttributesString(attrMap));
		if (situations == null) 
		{
			System.out.println("Exception occurred");
		} 
		else if (!situations.isEmpty ()){
			Iterator sitItr = situations.iterator();
			while (sitItr.hasNext())
			{
				IOutputSituation inst = (IOutputSituation)sitItr.next();
				System.out.println("Situation " + inst.getName () + " detected: " + buildSortedAttributesString(inst.getData()));
			}
		}
		else {
			System.out.println ("No Situation Detected.");
		}
	}
}


	private boolean isInstanceElement(String elementName) {
	return elementName.equals(INSTANCE_NODE_NAME);
}


	/**
	 * Actions are matched lowercase: pause maps to PAUSED, stop to STOPPED and resume to ACTIVE.
	 * Any other action changes nothing but still prints the completion message.
	 */
	private void handleSituationStateScenarioElement(Node scenarioElement) throws ProcessingException {
	String action = ((Element)scenarioElement).getAttribute(ACTION_ATTR);
	String sitName = ((Element)scenarioElement).getAttribute(SIT_NAME_ATTR);
	
	if (printToConsole)
		System.out.println(action + " "+ sitName);
	
	if (action.equals("pause")  || 
		action.equals("stop"))
	{
		amitUnit.updateSituationState(sitName, action.equals("pause") ? ICluster.PAUSED : ICluster.STOPPED);
	}
	else if (action.equals("resume"))
	{
		amitUnit.updateSituationState(sitName, ICluster.ACTIVE);
	}
	
	if (printToConsole)
		System.out.println("PAUSE/RESUME/STOP Completed");

}


	private boolean isSituationStateElement(String elementName) {
	return elementName.equals(UPDATE_SIT_STATE_NODE_NAME);
}


	/**
	 * The file is opened before the mode is checked, so a missing file throws even when the mode
	 * is invalid. The exception reaches readXMLScenario, which prints it and moves on.
	 */
	private void handleUpdateDefinitionsScenarioElement(Node scenarioElement)
		throws Exception {
	String mode = ((Element)scenarioElement).getAttribute(MODE_ATTR);
	String fileName = ((Element)scenarioElement).getAttribute(FILE_NAME_ATTR);
	
	if (printToConsole)
		System.out.println("updateDefinitions " + mode + " fileName = " + fileName);
	
	FileInputStream fis = new FileInputStream(fileName);
	if (mode.equals("remove"))
	{
		unloadDefinitions(fis, amitUnit);
	}
	else if (mode.equals("full"))
	{
		readDefinitions(fis, amitUnit, 1);
	}
	else if (mode.equals("incremental"))
	{
		readDefinitions(fis, amitUnit, 2);
	}
	else
	{
		System.out.println("Invalid mode for updateDefinitions. Possible modes are: 'full', 'incremental' and 'remove'. Command ignored.");
	}
}


	private boolean isUpdateDefinitionsElement(String elementName) {
	return elementName.equals(UPDATE_DEFS_NODE_NAME);
}

	/**
	 * True for any name other than the three command elements, including DOM pseudo-names such as
	 * "#text" and "#comment".
	 */
	private boolean notRealElement(String elementName) {
		if (!(elementName.equals(INSTANCE_NODE_NAME)) &&
			!(elementName.equals(UPDATE_DEFS_NODE_NAME)) &&
			!(elementName.equals(UPDATE_SIT_STATE_NODE_NAME)))
		{
			return true;
		}
		
		return false;
	}
    
	/**
	 * Renders attributes as a TreeMap string sorted by name and skips built-in attributes; keys
	 * must be Strings. For example {qty=5, price=10, certainty=1} prints as "{price=10, qty=5}".
	 */
	private String buildSortedAttributesString(Map instanceData)
	{
		TreeMap sortedAttributes = new TreeMap();
		
		Iterator attrItr = instanceData.keySet().iterator();
		while (attrItr.hasNext())
		{
			String attrName = (String)attrItr.next();
			if (isBuiltInAttribute(attrName))
				continue;
			
			Object attValue = instanceData.get(attrName);
			String attrStringValue;
			// Dates are printed as day/month/year-time; null values print as the text "null".
			if (attValue != null && attValue instanceof Date)
				attrStringValue = AmitUtils.formatDate((Date)attValue, "dd/MM/yyyy-HH:mm:ss");
			else
				attrStringValue = attValue != null? attValue.toString():"null";
			
			sortedAttributes.put(attrName, attrStringValue);
		}
		
		return sortedAttributes.toString();
	}
	
	/**
	 * These six names are left out of printed event and situation data.
	 */
	private boolean isBuiltInAttribute(String attrName) {
		
		if (attrName.equals("certainty"))
			return true;
		else if (attrName.equals("creationType"))
			return true;
		else if (attrName.equals("detectionTime"))
			return true;
		else if (attrName.equals("occurenceTime"))
			return true;
		else if (attrName.equals("expires"))
			return true;
		else if (attrName.equals("externalId"))
			return true;
		
		return false;
	}

	/**
	 * Two phases: every line is first parsed into a PlainInputInstance, and only then are they
	 * submitted and timed, so file reading and parsing are not counted.
	 */
	private void readInstancesForPerformance(InputStream instanceIS) throws Exception
    {
        HashMap dataMap;
        LinkedList instances = new LinkedList();
        
        try
        {
            BufferedReader in = new BufferedReader(new InputStreamReader(instanceIS, "UTF-8"));
            String line, data, desc;

            line = in.readLine(); 
            while(line != null)
            {
                dataMap = new HashMap<String, String>();
                // Each line must contain ';'; otherwise substring throws and the run aborts with
                // an Exception.
                desc = line.substring(0 ,line.indexOf(";")).trim();
                data = line.substring(line.indexOf(";") + 1).trim();
                try
                {
                	// Values here must parse as integers, unlike the string values of the plain
                	// scenario.
                	dataMap = flatInstanceTranslateForPerformance(data);                				
                    
                	PlainInputInstance inputInstance = new PlainInputInstance(dataMap, desc); 
                	instances.addLast(inputInstance);
        		}
        		catch (Exception e)
        		{
        			e.printStackTrace();
            		throw new Exception();
        		}        	
                
        		line = in.readLine();
    		}   		
        }
        catch (IOException e)
        {
            System.out.println("Error: " + e.getMessage()+'\n');
            throw new Exception();
        }
        catch (Exception e)
    	{
        	throw new Exception();
    	}
        
        Iterator instancesIter = instances.iterator();
        startTime = System.currentTimeMillis();
        while (instancesIter.hasNext())
        {
        	PlainInputInstance instance = (PlainInputInstance)instancesIter.next();
        	try
        	{
        		threadAdapter.plainAddInstance(instance);
        	}
        	catch (ProcessingException e)
        	{
        		// Failed submissions are printed and still counted in the average.
        		e.printStackTrace();
        	}
        }
        
        endTime = System.currentTimeMillis();
        
        long totalTime = endTime - startTime;
        // Milliseconds per event and events per second; for example 2000 ms for 1000 events gives
        // 2.0 ms and a rate of 500.
        float avgTimePerEvent = (float)totalTime/(float)(instances.size());
        System.out.println("Total processing time: " + totalTime);
        System.out.println("Average event processing time: " + avgTimePerEvent);
        System.out.println("Event Rate: " + (1000.0/avgTimePerEvent));
    }
	
    /**
     * Splits "a=1; b=2" on ';' into a map with string values. Trace: endIndex 3 gives "a=1" and
     * startIndex 4; next endIndex is -1, giving " b=2", and the loop stops because endIndex is not
     * above 0.
     */
    private static HashMap flatInstanceTranslate(String line)
    {
        String data = line;
        int startIndex = 0;
        int endIndex = 0;
        String currentAttributeName;
        String currentAttributeValue;
    	String currentAttribute;
        HashMap instanceData = new HashMap();     
        
        do
        {
            endIndex = data.indexOf(";",startIndex);
            
            if (endIndex == -1)
            	currentAttribute = data.substring(startIndex);
            else
            	currentAttribute = data.substring(startIndex,endIndex);
            
            // Empty segments, such as one after a trailing ';', are skipped.
            if ((currentAttribute != null) &&
                (currentAttribute.length() != 0))
            {            
                // A non-empty segment without '=' makes substring throw. The name is the text
                // before the first '=' and the value the rest, both trimmed, so "a=b=c" gives name
                // a and value "b=c".
                currentAttributeName = (String)currentAttribute.substring(0,currentAttribute.indexOf("=")).trim();
                currentAttributeValue = (String)currentAttribute.substring(currentAttribute.indexOf("=") + 1).trim();
	            instanceData.put(currentAttributeName,currentAttributeValue);            
            }
            
            startIndex = endIndex + 1;
        }
        while (endIndex > 0);
        
        return instanceData;
    }
  
    /**
     * Same splitting as flatInstanceTranslate, but each value becomes an Integer; a non-integer
     * value throws NumberFormatException.
     */
    private static HashMap flatInstanceTranslateForPerformance(String line)
    {
        String data = line;
        int startIndex = 0;
        int endIndex = 0;
        String currentAttributeName;
        String currentAttributeValue;
    	String currentAttribute;
        HashMap instanceData = new HashMap();     
        
        do
        {
            endIndex = data.indexOf(";",startIndex);
            
            if (endIndex == -1)
            	currentAttribute = data.substring(startIndex);
            else
            	currentAttribute = data.substring(startIndex,endIndex);
            
            if ((currentAttribute != null) &&
                (currentAttribute.length() != 0))
            {            
                currentAttributeName = (String)currentAttribute.substring(0,currentAttribute.indexOf("=")).trim();
                currentAttributeValue = (String)currentAttribute.substring(currentAttribute.indexOf("=") + 1).trim();
	            instanceData.put(currentAttributeName,new Integer(Integer.parseInt(currentAttributeValue)));            
            }
            
            startIndex = endIndex + 1;
        }
        while (endIndex > 0);
        
        return instanceData;
    }


	/**
	 * Only the exact value "Plain" switches run() to the line-based reader.
	 */
	public void setScenarioType(String scenarioType) {
		this.scenarioType = scenarioType;
	}
}
