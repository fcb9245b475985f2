/*
 * Forwards each situation-manager output to a messenger as a message addressed to "ToolingQueue".
 * The messenger is injected through setMessenger; until then outputs are dropped silently. init
 * and cleanup do nothing.
 */
package com.ibm.amit.adapter.sample;

import com.ibm.amit.adapter.AbstractOutputListener;
import com.ibm.amit.adapter.exceptions.AdapterInitializationException;
import com.ibm.amit.adapter.exceptions.WrongPropertiesForAdapterException;
import com.ibm.amit.api.output.sdo.OutputType;
import com.ibm.amit.exceptions.ProcessingException;
import com.ibm.amit.messenger.IMessenger;
import com.ibm.amit.messenger.Message;

import java.util.Properties;

public class ToolingOutputListener
extends AbstractOutputListener
{
	
	IMessenger messenger = null;
	public void onSituationManagerOutput(OutputType output) {
		
		if(messenger==null){
			return;
		}
		// The output object itself is the message payload, sent without copying or conversion
		// here.
		Message toolingMsg = new Message(81,"ToolingOutputListener","ToolingQueue",output);
		try {
			messenger.sendMessage(toolingMsg);
		} catch (ProcessingException e) {
			// Send failures are printed and not rethrown, so the caller never sees them.
			e.printStackTrace();
		}
	}

	public void init(Properties prop) throws AdapterInitializationException,
			WrongPropertiesForAdapterException {
		
	}

	public void cleanup() {

	}

	public void setMessenger(IMessenger messenger) {
		this.messenger = messenger;
	}
	public IMessenger getMessenger() {
		return this.messenger;
	}
}
