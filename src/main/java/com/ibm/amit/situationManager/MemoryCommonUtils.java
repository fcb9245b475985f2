/*
 * Keeps situation runtime data in memory while persisting long-lifespan instances through a
 * background writer fed by messages on the "LongLSWriterQueue" queue. Instances, closed situations
 * and lifespan closures are each sent to that writer as messages. Loading instances back first
 * blocks until the writer is idle, then queries the database, deserializes each row and asks the
 * writer to close the lifespan. The writer signals idleness through longLSWriterDone, which wakes
 * waiters on a shared lock. start must run before getSchedulerFactory returns anything and before
 * stop.
 */
package com.ibm.amit.situationManager;

import com.ibm.amit.db.IConnectionFactory;
import com.ibm.amit.errorHandler.IAmitLogger;
import com.ibm.amit.errorHandler.IErrorHandler;
import com.ibm.amit.exceptions.ProcessingException;
import com.ibm.amit.exceptions.RecoverableProcessingException;
import com.ibm.amit.messenger.IMessenger;
import com.ibm.amit.messenger.Message;
import com.ibm.amit.metadata.situationManager.IOperand;
import com.ibm.amit.metadata.situationManager.ISituation;
import com.ibm.amit.situationManager.monitoring.RuntimeDataMonitor;
import com.ibm.amit.situationManager.runtimeData.ILifespan;
import com.ibm.amit.situationManager.runtimeData.IRuntimeData;
import com.ibm.amit.situationManager.runtimeData.Instance;
import com.ibm.amit.situationManager.runtimeData.memory.LongLSDBWriter;
import com.ibm.amit.situationManager.runtimeData.memory.LongLSWriterMsgData;
import com.ibm.amit.situationManager.runtimeData.memory.MemoryRuntimeData;
import com.ibm.amit.situationManager.runtimeData.scheduler.ISchedulerFactory;
import com.ibm.amit.situationManager.runtimeData.scheduler.memory.SchedulerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MemoryCommonUtils extends AbstractCommonUtils{
	
	/**
	 * Null means no database: getConnection then returns null and closed situations are not sent
	 * to the writer.
	 */
	private IConnectionFactory connectionFactory = null;
	
	private IRuntimeData runtimeData;
	private SchedulerFactory schedFactory;
	private LongLSDBWriter dbWriter;
	
	/**
	 * Lock shared by waitForLongLSWriter and longLSWriterDone; the writer's idle state is
	 * rechecked under it after each wake-up.
	 */
	private Object dbWriteReadSync = new Object();
	/**
	 * Counts extra attempts after a first failed load, so a load tries at most six times.
	 */
	private static final int MAX_RETRIES = 5; 
	
	public MemoryCommonUtils(IMessenger messenger, IErrorHandler errorHandler, IAmitLogger programLogger, IAmitLogger dataLogger, 
			HashMap configParams, String amitNodeID, IConnectionFactory connectionFactory) {		
		super(messenger, errorHandler, programLogger, dataLogger, configParams, amitNodeID);
		this.connectionFactory = connectionFactory;		
		runtimeData =  new MemoryRuntimeData(this);
		if (monitor != null) {
			runtimeData = new RuntimeDataMonitor(this,runtimeData);
		}
		dbWriter = new LongLSDBWriter(this, messenger);
	}
	

	public void initializeSchedulerFactory() {
		
		schedFactory = new SchedulerFactory(inputDispatcher, errorHandler);
	}
	
	public void startLongLSDBWriter() {
				
		dbWriter.start();
	}
	
	public IRuntimeData getRuntimeData() {
			return runtimeData;
	}
	
	public ISchedulerFactory getSchedulerFactory() {		
		return schedFactory;
	}
	
	public Connection getConnection() throws SQLException {
		if (connectionFactory != null)
		{
			return connectionFactory.getConnection();

		}
		else return null;
	}
	
	/**
	  * notify any threads stuck waiting for the dbwriter to finish, that we're done.
	 * */
	public void longLSWriterDone() {
		synchronized (dbWriteReadSync) {			
			dbWriteReadSync.notifyAll();
		}
	}
	
	/**
	 * blocks until the long lifespan DB writer is idle.
	 */
	public void waitForLongLSWriter() throws InterruptedException{
		synchronized (dbWriteReadSync) {
			try {
				// Looping rather than waiting once means a wake-up while the writer is still busy
				// just waits again; it relies on the writer calling longLSWriterDone when it turns
				// idle, or this blocks until interrupted.
				while (!dbWriter.isIdle()) {					
					dbWriteReadSync.wait();
				}		
			} catch (InterruptedException e) {
				throw e;
			}
		}
	}
	
	public void sendInstanceToLongLSWriter(Instance instance, String situationName, long lsID) {
		LongLSWriterMsgData longLSMsg = new LongLSWriterMsgData(instance, situationName, lsID);
		Message msg = new Message(29, 
								  "SituationManager", 
								  "LongLSWriterQueue", 
								  longLSMsg);
		// Send failures are silently dropped, so the instance is not persisted and the caller is
		// not told.
		try {
			messenger.sendMessage(msg);
		} catch (ProcessingException e) {	//ignored
			
		}
	}
	
	public void sendCloseSituationsToLongLSWriter(List closedSits) {
		if (connectionFactory==null)
			return;                 // no db, so no need to send it any details!
		LongLSWriterMsgData longLSMsg = new LongLSWriterMsgData(closedSits);
		Message msg = new Message(29, 
								  "SituationManager", 
								  "LongLSWriterQueue", 
								  longLSMsg);
		try {
			messenger.sendMessage(msg);
		} catch (ProcessingException e) {  //ignored
			
		}
	}
	
	
    public List loadInstancesFromDB(ISituation situation, ILifespan ls) throws InterruptedException, RecoverableProcessingException {
		
		LinkedList instances = new LinkedList();
		
		String queryString = buildLoadInstancesQuery(situation,ls);
		
        ResultSet result = null;
        Connection connection = null;
		int retries=0;
        //wait until the writer thread flushes everything it has in the queue
		waitForLongLSWriter();
		
		while (true) {
			try {
			    
				connection = getConnection();
			    result = loadFromDBExecuteQuery(connection, queryString);
	
			    // A null result returns at once, skipping the lifespan close request and the
			    // logging below.
			    if (result == null) {
			    	return instances;
			    } else {
				    while(result.next()) {                   
						try {
							// Column 1 holds a serialized Java object; a row that fails to
							// deserialize is reported at level 4 and skipped while the remaining
							// rows are still read.
							InputStream blobStream = result.getBinaryStream(1);
							ObjectInputStream ois = new ObjectInputStream(blobStream);
						
							Object ob = ois.readObject();
	      			  
							instances.addLast(ob);
						} catch (IOException ex) {
						    getErrorHandler().handleException(ex, 4, this, "loadFromDB", ex.getMessage(), "RuntimeException");
						} catch (ClassNotFoundException ex) {
						    getErrorHandler().handleException(ex, 4, this, "loadFromDB", ex.getMessage(), "RuntimeException");			      
						}
				    }
				    break;
	        	}
			} catch (SQLException ex) {
				// Trace: failures one to five raise retries from 0 to 5; a sixth failure finds
				// retries equal to MAX_RETRIES and throws.
				if (retries == MAX_RETRIES) {
					throw new RecoverableProcessingException(ex);
				}
				++retries;
			} finally {
			    
			    // Runs after every attempt, success or failure, closing the result set, its
			    // statement and the connection; errors while closing are ignored.
			    if(result!=null) {
	                try{result.close(); result.getStatement().close();}catch(SQLException ex){}
	            }
	            if(connection!=null) {try{connection.close();}catch(SQLException ex){}}
	            
			}
		}
		
		// Reached only after a successful read, telling the writer this lifespan has been loaded.
		sendCloseLifespanReq(ls.getId());
		
		
		
		if (instances.isEmpty()) {
			getProgramLogger().log(1, this, "loadFromDB", "Empty Result Set");	
		}
		else {
			getProgramLogger().log(1, this, "loadFromDB", "Non-Empty Result Set (" + instances.size() + ")");
		}
		getProgramLogger().log(1, this, "loadFromDB", "========================================");
		return instances;
	}
	
	
	private String buildLoadInstancesQuery(ISituation situation, ILifespan ls)
	{
		// Trace: node N, operands on events E1 and E2, situation S and lifespan 7 give WHERE
		// (AMITNODEID = 'N') AND (EVENTNAME = 'E1' OR EVENTNAME = 'E2') AND (EVENTID = ANY(SELECT
		// EVENTID ... WHERE SITUATIONNAME = 'S' AND SITLID = 7 AND AMITNODEID = 'N')) ORDER BY
		// CREATIONTIME, so rows come back oldest first; the lifespan id is a long and goes in
		// unquoted.
		StringBuffer queryString = new StringBuffer("SELECT INSTOBJECT FROM AMIT.AMIT_PINSTANCES WHERE (AMITNODEID = '"+sqlLiteral(getAmitNodeId())+"')" + " AND (");
		
		Iterator opItr = situation.getOperandsItr();
		if (opItr.hasNext()){
			IOperand opr = (IOperand)opItr.next();
			StringBuffer subquery = new StringBuffer("EVENTNAME = '"+sqlLiteral(opr.getEvent().getDesc()) + "'");
			queryString.append(subquery);
		}
		while (opItr.hasNext()){
			IOperand opr = (IOperand)opItr.next();
			StringBuffer subquery = new StringBuffer(" OR " +"EVENTNAME = '"+sqlLiteral(opr.getEvent().getDesc()) + "'");
			queryString.append(subquery);
		}
		queryString.append(")");
		StringBuffer subquery = new StringBuffer(" AND (EVENTID = ANY(SELECT EVENTID FROM AMIT.AMIT_PINSTANCES_SITUATIONS WHERE SITUATIONNAME = '"+sqlLiteral(situation.getDesc())+"'" + " AND SITLID = " + ls.getId()+" AND AMITNODEID = '"+sqlLiteral(getAmitNodeId())+"'))");
		queryString.append(subquery);
		
		StringBuffer queryEnd = null;
		queryEnd = new StringBuffer(" ORDER BY CREATIONTIME");
		queryString.append(queryEnd);
		
		getProgramLogger().log(1 , this, "loadFromDB", "I AM "+ getAmitNodeId() + ". Loading instances for: " + situation.getDesc());
		getProgramLogger().log(1, this, "loadFromDB",queryString.toString());
		
		return queryString.toString();
	}
	
	// doubles single quotes so a value cannot break out of its SQL string literal
	private static String sqlLiteral(String value) {
		// String.valueOf turns null into the text "null"; for example a'b becomes a''b.
		return String.valueOf(value).replace("'", "''");
	}
	
	
	
	private void sendCloseLifespanReq(long lsID) {
		LongLSWriterMsgData longLSMsg = new LongLSWriterMsgData(lsID);
		Message msg = new Message(29, 
								  "SituationManager", 
								  "LongLSWriterQueue", 
								  longLSMsg);
		try {
			messenger.sendMessage(msg);
		} catch (ProcessingException e) {	//ignored
			
		}
	}
	

	
	private ResultSet loadFromDBExecuteQuery(Connection connection, String query) throws SQLException {
		// The query text is already complete, with no parameters bound; the statement stays open
		// and the caller closes it through the result set.
		PreparedStatement ps = connection.prepareStatement(query);
		ResultSet result = null;
		result = ps.executeQuery();
		return result;
	}
	
	public boolean start() {		
		// The scheduler factory is built here rather than in the constructor and takes the base
		// class's inputDispatcher as it stands at start time.
		initializeSchedulerFactory();
		startLongLSDBWriter();		
		return true;
	}
	
	public boolean stop() {
        // We have to stop any task schedulers
		schedFactory.cancelAllTasks();
		//stop the writing SQLthread
		Thread writer = dbWriter;
		dbWriter = null;	
		writer.interrupt();	
		return true;
	}

	
	public void sendOutputMessage(Message msg) {
		
		try
		{
            // The message is sent unchanged, with no payload wrapping; a send failure is reported
            // at level 4 instead of being thrown.
            messenger.sendMessage(msg);
		}
		catch (ProcessingException e) 
		{
			errorHandler.handleException(e, 4, this, "sendOutputMessage", "Failed sending output message: " + msg, "RuntimeException");
		}
	}

}
