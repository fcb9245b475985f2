package com.ibm.amit.metadata.actionManager;

import java.io.Serializable;
import java.util.Map;

/**
 * Model of the metadata for the action manager's plug ins. 
 * 
 */
public interface IPlugInMetadata extends Serializable {
	
	/**
	 * Serialization reads only the serialVersionUID declared in the implementing class.
	 */
	public static final long serialVersionUID = 0L;

	public String getPlugInLocation();

	public String getPlugInName();
	
	public String getPropertiesFilePath();
	
	public String getClassName();

    public Map getProperties();

}
