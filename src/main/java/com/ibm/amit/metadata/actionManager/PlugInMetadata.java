/*
 * Describes one action manager plug-in: its name, location, class name, properties file path and a
 * map of properties.
 */
package com.ibm.amit.metadata.actionManager;

import java.util.HashMap;
import java.util.Map;

public class PlugInMetadata implements IPlugInMetadata {
	
	public static final long serialVersionUID = 0L;

	private String plugInName;
	
	private String plugInLocation;
	
	private String propertiesFilePath;
	
	private String className;
	
	private Map properties;

    /**
     * Location, properties file path and class name start as null and are filled in through the
     * setters.
     */
    public PlugInMetadata(String name) {
    	plugInName = name;
    	properties = new HashMap();
    }
	
	public PlugInMetadata(String name, String location, String propFilePath) {
		super();
		plugInName = name;
		plugInLocation = location;
		propertiesFilePath = propFilePath;
		properties = new HashMap();
	}

	public String getPlugInLocation() {
		return plugInLocation;
	}

	public String getPlugInName() {
		return plugInName;
	}

	public String getPropertiesFilePath() {
		return propertiesFilePath;
	}

	public String getClassName(){
		return className;
	}
	
	/**
	 * PlugInsRepository.addPlugIn indexes by the class name it reads at that moment, so set the
	 * class name before adding the plug-in.
	 */
	public void setClassName(String name) {
		className = name;
	}
	
	public void setPlugInLocation(String string) {
		plugInLocation = string;
	}

	public void setPlugInName(String string) {
		// The name is the repository key as read at addPlugIn; renaming afterwards does not move
		// the entry.
		plugInName = string;
	}

	public void setPropertiesFilePath(String string) {
		propertiesFilePath = string;
	}
	
	public void setProperty(String propertyName, String propertyValue) {
		properties.put(propertyName, propertyValue);
	}
	
	public Object getProperty(String propertyName) {
		return properties.get(propertyName);
	}
	
	public Map getProperties() {
	    // Returns the live map, so callers can change the properties through it.
	    return properties;
	}

    public void setProperties(Map map) {
        // Any map is accepted here, so its values need not be strings as they are with
        // setProperty.
        properties = map;
    }
}
