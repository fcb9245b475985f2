/*
 * Supplies database-backed runtime state and scheduling for the situation manager, leaving the
 * repository implementation to subclasses. The constructor builds the runtime data on that
 * repository, wraps it for monitoring when a monitor exists, and creates the scheduler factory.
 * start then launches a task poller thread with the dispatcher set earlier, and stop interrupts
 * it. Output messages have their payload wrapped before sending.
 */
package com.ibm.amit.situationManager;

import com.ibm.amit.api.output.sdo.OutputType;
import com.ibm.amit.db.IConnectionFactory;
import com.ibm.amit.dispatcher.IDispatcher;
import com.ibm.amit.errorHandler.IAmitLogger;
import com.ibm.amit.errorHandler.IErrorHandler;
import com.ibm.amit.exceptions.ProcessingException;
import com.ibm.amit.messenger.IMessenger;
import com.ibm.amit.messenger.Message;
import com.ibm.amit.situationManager.monitoring.OutputTypeMessage;
import com.ibm.amit.situationManager.monitoring.RuntimeDataMonitor;
import com.ibm.amit.situationManager.runtimeData.IRuntimeData;
import com.ibm.amit.situationManager.runtimeData.jdbc.IJDBCRuntimeDataRepository;
import com.ibm.amit.situationManager.runtimeData.jdbc.JDBCRuntimeData;
import com.ibm.amit.situationManager.runtimeData.scheduler.ISchedulerFactory;
import com.ibm.amit.situationManager.runtimeData.scheduler.jdbc.SchedulerFactory;
import com.ibm.amit.situationManager.runtimeData.scheduler.jdbc.TaskPollerThread;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

public abstract class JDBCCommonUtils extends AbstractCommonUtils
{
	
private IConnectionFactory connectionFactory;	
	
	private IRuntimeData runtimeData;
	private SchedulerFactory schedFactory;
	private TaskPollerThread taskPollerThread = null;
	private IDispatcher bareDispatcher;	
	private int timerTasksPollerDelay;
	
	public JDBCCommonUtils(IMessenger messenger, IErrorHandler errorHandler, IAmitLogger programLogger, IAmitLogger dataLogger, 
						HashMap configParams, String amitNodeID, IConnectionFactory connectionFactory) {		
		super(messenger, errorHandler, programLogger, dataLogger, configParams, amitNodeID);
		this.connectionFactory = connectionFactory;
		// Runs during construction, so a subclass's getRuntimeRepositoryImpl executes before that
		// subclass's own field initializers and constructor body.
		runtimeData =  new JDBCRuntimeData(this, getRuntimeRepositoryImpl());
		if (monitor != null) {
			runtimeData = new RuntimeDataMonitor(this,runtimeData);
		}
		schedFactory = new SchedulerFactory(this);
		// The config map must hold an Integer under "taskPollerDelay"; a missing entry or another
		// type makes the constructor throw.
		timerTasksPollerDelay = ((Integer)(configParams.get("taskPollerDelay"))).intValue();
	}
	
	protected abstract IJDBCRuntimeDataRepository getRuntimeRepositoryImpl();

	
    public void initializeTaskPoller(IDispatcher disp) {
    	taskPollerThread = new TaskPollerThread(this, disp,  timerTasksPollerDelay);
    	taskPollerThread.start();
    }
	
	public IRuntimeData getRuntimeData() {
			return runtimeData;
	}
	
	public ISchedulerFactory getSchedulerFactory() {		
		return schedFactory;
	}
	
	public Connection getConnection() throws SQLException {
		return connectionFactory.getConnection();
	}
	public IConnectionFactory getConnectionFactory() {
		return connectionFactory;
	}
	
	/**
	 * Uses whatever dispatcher setBareDispatcher stored, so that setter must be called first; each
	 * call starts a new poller thread.
	 */
	public boolean start() {
        //start the task poller thread
		initializeTaskPoller(bareDispatcher);
		
		return true;
	}
    public void setBareDispatcher(IDispatcher dispatcher) {
    	this.bareDispatcher = dispatcher;
    }
	/**
	 * Must follow start, since the poller reference is used without a null check; the field is
	 * cleared before the thread is interrupted.
	 */
	public boolean stop() {
		Thread taskThread = taskPollerThread;
		taskPollerThread = null;
		taskThread.interrupt();
		return true;
	}

	
	
	public void sendOutputMessage(Message msg) throws ProcessingException {
		OutputType out;
		try
		{
			// The payload must be an OutputType; it is replaced in place by its OutputTypeMessage
			// wrapper, so the caller's message carries the wrapper afterward.
			out = (OutputType) msg.getData();
			OutputTypeMessage outMsg = new OutputTypeMessage(out);
			msg.setData(outMsg);
			out = null;
            messenger.sendMessage(msg);
		}
		catch (IOException e) 
		{
			// Only an IOException from wrapping is reported here, at level 4; a
			// ProcessingException from the messenger propagates to the caller.
			errorHandler.handleException(e, 4, this, "sendOutputMessage", "Failed serializing output message: " + msg, "RuntimeException");
		}
			
	}

}
