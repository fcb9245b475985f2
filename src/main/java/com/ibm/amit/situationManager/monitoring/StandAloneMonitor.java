/*
 * Monitor for stand-alone runs: flushed monitoring output is wrapped in a Message and handed to
 * the utils to send. It can also write one operand element of a lifespan at once and log it,
 * instead of waiting for a flush.
 */
package com.ibm.amit.situationManager.monitoring;

import com.ibm.amit.api.output.sdo.OutputType;
import com.ibm.amit.exceptions.ProcessingException;
import com.ibm.amit.messenger.Message;
import com.ibm.amit.situationManager.IStandAloneCommonUtils;
import com.ibm.amit.situationManager.runtimeData.ILifespan;
import com.ibm.amit.situationManager.runtimeData.Instance;

import java.util.TreeMap;

/**
 * <code>StandAloneMonitor</code>
 */
public class StandAloneMonitor extends AbstractMonitor implements IMonitor {
	
	private IStandAloneCommonUtils utils;
	
	public StandAloneMonitor(IStandAloneCommonUtils utils) {
		super(utils.getErrorHandler(), utils.getMetaData(), utils.getDataLogger());
		this.utils = utils;
	}

	protected void flushMonitoringData(OutputType out) throws ProcessingException {
		// Sends to the queue named OutputAdapterQueue, with SituationManager as the sender.
		Message msg = new Message(41, "SituationManager", "OutputAdapterQueue", out);		
		utils.sendOutputMessage(msg);
	}
	
	/**
	 * Writes the operand data of the given instance in the given lifespan
	 * right away and logs it at debug level.
	 */
	public void addAndFlushLongLSOperandData(Instance inst, ILifespan ls){
		DataNode currNode = new EventElemDataNode(ls, inst,
				IMonitor.OPERAND_EVENT_ELEMENT);
		
		TreeMap elements = new TreeMap();		
		// The map holds one element, keyed by situation description, detected situation, element
		// kind, global key value and node id.
		elements.put(new EventElementsTreeKey(currNode.situDesc, currNode.detectedSitDesc, IMonitor.OPERAND_EVENT_ELEMENT,ls.getGlobalKeyValue(), currNode.id), currNode);

		// Whether level-1 data logging is on is passed to writeData to decide if log text is
		// produced.
		boolean genDataLog = datalogger.isLevelLogging(1);
		DataNode eventNode = new EventDataNode(inst, elements);
		StringBuffer logString = new StringBuffer();
		try {
			logString.append(writeData(eventNode, genDataLog));			
		} catch (ProcessingException e) {
			e.printStackTrace();
		}
		// Logs only when writeData returned text, prefixed with DEBUG_DATA.
		if(logString.length() > 0) {
			logString.insert(0, "DEBUG_DATA: ");
			datalogger.log(1,this, "addAndFlushLongLSOperandData", logString.toString());
		}
		
	}

}
