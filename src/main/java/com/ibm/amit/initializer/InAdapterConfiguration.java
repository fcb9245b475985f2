package com.ibm.amit.initializer;

/**
 * This class contains instances of input adapter configuration, including
 * the adapter name, adapter class name, data type and input configuration
 * file location.
 */
public class InAdapterConfiguration {
	private String adapterName; 
	private int dataType;
	private String confFile;
	private String adapterClassName;
	
	/**
	 * The argument order differs from the field order: the class name comes second and the data
	 * type third. The class name has no setter, so it is fixed here.
	 */
	public InAdapterConfiguration(String adapterName, String adapterClassName, int dataType, String confFile) {
		this.adapterName = adapterName;
		this.dataType = dataType;
		this.confFile = confFile;
		this.adapterClassName = adapterClassName;
	}
	public String getAdapterName() {
		return adapterName;
	}
	public String getConfFile() {
		return confFile;
	}
	
	public void setAdapterName(String adapterName) {
		this.adapterName = adapterName;
	}
	public void setConfFile(String confFile) {
		this.confFile = confFile;
	}
	public int getDataType() {
		return dataType;
	}
	public void setDataType(int dataType) {
		this.dataType = dataType;
	}
	public String getAdapterClassName() {
		return adapterClassName;
	}
}
