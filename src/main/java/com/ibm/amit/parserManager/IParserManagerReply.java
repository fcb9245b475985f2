/*
 * A serializable read-only view of a parse result: the success flag, the dispatcher and manager
 * metadata, each parser's reply, the collected messages and the incremental parsing data.
 */
package com.ibm.amit.parserManager;

import com.ibm.amit.metadata.actionManager.IActionManagerMetadata;
import com.ibm.amit.metadata.dispatcher.DispatcherData;
import com.ibm.amit.metadata.situationManager.SitMgrMetaData;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

public interface IParserManagerReply extends Serializable{
	
	/**
	 * Interface fields are implicitly public static final, and this one is not the serialization
	 * id of the implementing classes.
	 */
	static long serialVersionUID = 0;
	public boolean getSuccess();
	
	public DispatcherData getDispatcherData();
	public SitMgrMetaData getSitMgrMetadata();
	public IActionManagerMetadata getActionManagerMetadata();
	
	public Map getParserReplies();
	public Collection getParsingMessages();
	public IncrementalParsingData getIncrementalParsingData();
}
