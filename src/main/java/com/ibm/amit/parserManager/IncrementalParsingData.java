package com.ibm.amit.parserManager;

import com.ibm.amit.parser.actMgrParser.ActMgrIncrementalData;
import com.ibm.amit.parser.eventParser.EventsIncrementalData;
import com.ibm.amit.parser.sitMgrParser.SitMgrIncrementalData;
import com.ibm.amit.parser.templateMgrParser.TemplateMgrParserIncrementalData;

/**
 * It a class which hold all the data that the parser manager gathers in an incremental parsing
 * 
 *
 */
public class IncrementalParsingData {
	private EventsIncrementalData eventsIncrementalData = null;
	private ActMgrIncrementalData actMgrIbcrementalData = null;
	private SitMgrIncrementalData sitMgrIncrementalData = null;
	private TemplateMgrParserIncrementalData templateMgrParserIncData = null;
	
	public IncrementalParsingData() {
	}
	
	
	/**
	 * @return the actMgrIbcrementalData
	 */
	public ActMgrIncrementalData getActMgrIbcrementalData() {
		return actMgrIbcrementalData;
	}
	/**
	 * @return the eventsIncrementalData
	 */
	public EventsIncrementalData getEventsIncrementalData() {
		return eventsIncrementalData;
	}
	
	public int getParsingModeUsed(){
		return eventsIncrementalData.getParsingModeUsed();
	}
	/**
	 * @return the sitMgrIncrementalData
	 */
	public SitMgrIncrementalData getSitMgrIncrementalData() {
		return sitMgrIncrementalData;
	}
	/**
	 * @param actMgrIbcrementalData the actMgrIbcrementalData to set
	 */
	public void setActMgrIbcrementalData(ActMgrIncrementalData actMgrIbcrementalData) {
		this.actMgrIbcrementalData = actMgrIbcrementalData;
	}
	/**
	 * @param eventsIncrementalData the eventsIncrementalData to set
	 */
	public void setEventsIncrementalData(EventsIncrementalData eventsIncrementalData) {
		this.eventsIncrementalData = eventsIncrementalData;
	}
	/**
	 * @param sitMgrIncrementalData the sitMgrIncrementalData to set
	 */
	public void setSitMgrIncrementalData(SitMgrIncrementalData sitMgrIncrementalData) {
		this.sitMgrIncrementalData = sitMgrIncrementalData;
	}
	/**
	 * @return the templateMgrParserIncData
	 */
	public TemplateMgrParserIncrementalData getTemplateMgrParserIncData() {
		return templateMgrParserIncData;
	}
	/**
	 * @param templateMgrParserIncData the templateMgrParserIncData to set
	 */
	public void setTemplateMgrParserIncData(TemplateMgrParserIncrementalData templateMgrParserIncData) {
		this.templateMgrParserIncData = templateMgrParserIncData;
	}
	
	
	
	

}
