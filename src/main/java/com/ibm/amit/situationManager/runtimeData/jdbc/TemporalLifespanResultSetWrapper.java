/*
 * Adds timer-task persistence for temporal lifespans to the JDBC lifespan wrapper. Construction
 * runs the base row reader, then reads a serialized task handle and its TSKID, pairs them in
 * identifiableTask and installs the handle in the lifespan. After a successful addInstance, the
 * overridden writeLifespan sends the lifespan and that pairing to the temporal-instance update.
 * timerNotification forwards to the inner lifespan, then writes the base lifespan record followed
 * by the timer-notification record with the pairing.
 */
package com.ibm.amit.situationManager.runtimeData.jdbc;

import com.ibm.amit.exceptions.IrrecoverableProcessingException;
import com.ibm.amit.exceptions.RecoverableProcessingException;
import com.ibm.amit.situationManager.ICommonUtils;
import com.ibm.amit.situationManager.ITimerNotification;
import com.ibm.amit.situationManager.runtimeData.AfterLifespan;
import com.ibm.amit.situationManager.runtimeData.ITemporalLifespan;
import com.ibm.amit.situationManager.runtimeData.Lifespan;
import com.ibm.amit.situationManager.runtimeData.LifespanData;
import com.ibm.amit.situationManager.runtimeData.MultipleKeyValue;
import com.ibm.amit.situationManager.runtimeData.SingleTimerTaskLifespan;
import com.ibm.amit.situationManager.runtimeData.TemporalLifespan;
import com.ibm.amit.situationManager.runtimeData.jdbc.exceptions.LifespanObjectCreationException;
import com.ibm.amit.situationManager.runtimeData.jdbc.exceptions.RuntimeDataDBAccessException;
import com.ibm.amit.situationManager.runtimeData.scheduler.ITaskHandle;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * This is a representation of a temporal lifespan in the JDBC repository.
 * <p>
 *
 */
public class TemporalLifespanResultSetWrapper
	extends LifespanResultSetWrapper implements ITemporalLifespan {

/**
 * Stays null when the row has no task handle. fillLifespan assigns it, and that runs after this
 * initializer because field initializers run right after the implicit super() call.
 */
private IdentifiableTaskHandle identifiableTask = null;

private void updateTemporalLifespanForNotification()
	throws RuntimeDataDBAccessException {
	repository.updateTemporalLsForTimerNotification(
						(TemporalLifespan)ls, identifiableTask);
}


/**
 * Reached from the base addInstance only after a successful add; it sends the task pairing along
 * with the lifespan.
 */
protected void writeLifespan() throws RuntimeDataDBAccessException {
	repository.updateTemporalLsForInstance((AfterLifespan)ls, identifiableTask);
}

TemporalLifespanResultSetWrapper(TemporalLifespan ls, 
                                 ICommonUtils commonUtils,
								 ResultSet lsRes) 
		throws SQLException,
			   LifespanObjectCreationException {
	
	fillLifespan(lsRes, commonUtils, ls);	
	this.ls = ls;
}

// Delegation
public void timerNotification(ITimerNotification notification)
	throws IrrecoverableProcessingException, 
		   RecoverableProcessingException {
	//call inner method
	((ITemporalLifespan)ls).timerNotification(notification);
	
	//write the lifespan itself, then the temporal lifespan with its timer task
	super.writeLifespan();
	updateTemporalLifespanForNotification();
}

protected void fillLifespan(ResultSet rs,
						    ICommonUtils   sitUtils,
						    Lifespan       lifespan) throws SQLException {
	super.fillLifespan(rs, sitUtils, lifespan);
	
	ITaskHandle taskHandle = (ITaskHandle)SerializationUtils.getInstance().getObject(rs.getBytes("TASKHANDLE"));
	long 	   id 		   = rs.getLong("TSKID");
	
	// Without a stored handle, no temporal state is restored and identifiableTask stays null.
	if (taskHandle != null) {
		identifiableTask = new IdentifiableTaskHandle(id, taskHandle);
		
		if (lifespan instanceof SingleTimerTaskLifespan)
		((SingleTimerTaskLifespan)lifespan).setTaskHandle(taskHandle);
		else {
			// Lifespans other than single-timer ones get the handle as one-element lists per key.
			// The key is the single local key placed in the key map by the base fill, or null when
			// the situation has no local key, and the data is that key's entry or the lifespan's
			// own data.
			MultipleKeyValue localKey = null;
			LifespanData data = null;
			
			if (lifespan.getSituation().hasLocalKey()) {
				Iterator iter = lifespan.getKeyMap().keySet().iterator();
				localKey = (MultipleKeyValue)iter.next();
				
				data = (LifespanData)lifespan.getKeyMap().get(localKey);	
			} else {
				data = lifespan.getData();
			}
					
			HashMap datum = new HashMap();
			LinkedList dataForKey = new LinkedList();
			dataForKey.add(data);
			datum.put(localKey, dataForKey);
			
			LinkedList temporalTasksForKey = new LinkedList();
			temporalTasksForKey.add(taskHandle);
			HashMap temporalTasks = new HashMap();
			temporalTasks.put(localKey, temporalTasksForKey);
		
			((AfterLifespan)lifespan).setDatum(datum);
			((AfterLifespan)lifespan).setTemporalTimerTasks(temporalTasks);
		}
	}
}
}
