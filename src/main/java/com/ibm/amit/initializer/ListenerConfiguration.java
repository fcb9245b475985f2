package com.ibm.amit.initializer;

import com.ibm.amit.errorHandler.IAmitLogger;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

/**
 *  This class contains instances of listener configuration, including
 * listener name and the properties loaded from its configuration file
 */
public class ListenerConfiguration {
	private String listenerName; 
	private Properties listenerProperties;
	private BufferedWriter bwOutput;
	private boolean success;
	private IAmitLogger programLogger;
	
	/**
	 * Constructor for the <code>ListenerConfiguration</code>
	 * @param listenerName Listener name
	 * @param confFile Listener's configuration file name
	 * @param bw output writer for error printing.
	 * @param programLogger component for logging listener errors.
	 */
	public ListenerConfiguration(String listenerName, String confFile, BufferedWriter bw, IAmitLogger programLogger) {
		// Errors are reported and recorded in success instead of being thrown. Callers must check
		// isSuccess().
		this.listenerName = listenerName;
		bwOutput = bw;
		success = true;
		this.programLogger = programLogger;
		Properties configProperties = new Properties();

		try {
			// A null or empty file name leaves the properties empty while success stays true.
			if (confFile != null && confFile.length() > 0){
				configProperties.load(new FileInputStream(confFile));
			}

		} catch (FileNotFoundException e) {
			success = false;
            InitError.printError(bwOutput, programLogger, e,
                    InitError.LISTENER_CONFIG_FILE_NOT_FOUND_ERROR.toString() + e.getMessage());
		} catch (IOException e) {
			success = false;
            InitError.printError(bwOutput, programLogger, e,
                    InitError.WRONG_PRPERTIES_FOR_LISTENER.toString() + e.getMessage());
		}
		
		// Assigned even after a failure. The properties are then empty, or hold whatever was read
		// before a load error.
		listenerProperties = configProperties;
	}
	
	/**
	 * A getter method for the <code>listenerName</code>
	 * @return the listenerName
	 */
	public String getListenerName() {
		return listenerName;
	}
	
	/**
	 * A getter method for the <code>listenerProperties</code>
	 * @return the listenerProperties
	 */
	public Properties getListenerProperties() {
		return listenerProperties;
	}
	
	/**
	 * A setter method for the <code>listenerName</code>
	 * @param listenerName the listenerName to set
	 */
	public void setListenerName(String listenerName) {
		this.listenerName = listenerName;
	}
	
	/**
	 * A setter method for the <code>listenerProperties</code>
	 * @param listenerProperties the listenerProperties to set
	 */
	public void setListenerProperties(Properties listenerProperties) {
		this.listenerProperties = listenerProperties;
	}
	/**
	 * A getter method for the <code>success</code>, which indicates whether 
	 * the listener configuration has been read successfully.
	 * @return the success
	 */
	public boolean isSuccess() {
		return success;
	}
	/**
	 * A setter method for the <code>success</code>, which indicates whether 
	 * the listener configuration has been read successfully.
	 * @param success the success to set
	 */
	public void setSuccess(boolean success) {
		this.success = success;
	}

	
}
