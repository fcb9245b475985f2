/*
 * Stores scheduled tasks as rows of the AMIT.TASKS table over JDBC, each holding the serialized
 * notification, its absolute fire time in milliseconds and this node's id. startTask returns a
 * handle wrapping the generated row ID, cancelTask deletes that row, and cancelAllTasks deletes
 * every row of this node; TaskPoller reads the same rows back. Each operation opens its own
 * connection from utils and closes it in a finally block.
 */
package com.ibm.amit.situationManager.runtimeData.scheduler.jdbc;

import com.ibm.amit.situationManager.ICommonUtils;
import com.ibm.amit.situationManager.ITimerNotification;
import com.ibm.amit.situationManager.runtimeData.jdbc.SerializationUtils;
import com.ibm.amit.situationManager.runtimeData.scheduler.AbstractSchedulerFactory;
import com.ibm.amit.situationManager.runtimeData.scheduler.ITaskHandle;
import com.ibm.amit.situationManager.runtimeData.scheduler.ITaskInfo;
import com.ibm.amit.situationManager.runtimeData.scheduler.TaskOperationException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SchedulerFactory extends AbstractSchedulerFactory {

	private ICommonUtils utils;

	public SchedulerFactory(ICommonUtils utils) {
		this.utils = utils;
	}

	@Override
	public ITaskHandle startTask(ITaskInfo taskInfo) throws TaskOperationException {
		// Selecting from the insert returns the generated ID in the same statement; the data
		// column name is filled in below.
		String INSERT_TASKS_FORMAT = "SELECT ID FROM FINAL TABLE (INSERT INTO %s.TASKS (TIMESTAMP, %s, NODEID) VALUES (?, ?, ?))";
		String strQuery;
		Connection con = null;
		PreparedStatement ps = null;
		TaskHandle handle;
		long id = -1;
		ResultSet resultSet = null;
		try {
			con = utils.getConnection();
			// Only task data built by this class's hooks can be cast here.
			TaskInfo taskDataObj = (TaskInfo)taskInfo; 
			byte[] byteArray = SerializationUtils.getInstance().getByteArray(taskDataObj.getNotification());
			// Payloads over 32000 bytes go to TASKDATA and the rest go to VTASKDATA; the poller
			// reads VTASKDATA first and falls back to TASKDATA when it is null.
			if (byteArray.length>32000) {
				//large task data goes to the TASKDATA column instead of VTASKDATA
				strQuery = String.format(INSERT_TASKS_FORMAT, "AMIT", "TASKDATA");	
			} else {
				strQuery = String.format(INSERT_TASKS_FORMAT, "AMIT", "VTASKDATA");
			}
			ps = con.prepareStatement(strQuery);
			ps.setLong(1, taskDataObj.getTime());
			ps.setBytes(2, byteArray);
			ps.setString(3, utils.getAmitNodeId());
			resultSet = ps.executeQuery();
			if (resultSet.next()) {
				id = resultSet.getLong(1);
			}
			// An ID still at -1 means the insert returned no row.
			if (id == -1) {
				throw new TaskOperationException("Error when creating task, task id not available");
			} else {
				handle = new TaskHandle(id);
			}
		} catch (SQLException e) {
			throw new TaskOperationException(e);
		} finally {
			closeAll(resultSet, ps, con);
		}
		return handle;
	}

	@Override
	public void cancelTask(ITaskHandle handle) throws TaskOperationException {
		String DELETE_TASKS_FORMAT = "DELETE FROM %s.TASKS WHERE ID = ?";

		Connection con = null;
		PreparedStatement ps = null;
		try{
			con = utils.getConnection();
			ps = con.prepareStatement(String.format(DELETE_TASKS_FORMAT, "AMIT"));
			ps.setLong(1, ((TaskHandle)handle).getHandle());
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new TaskOperationException(e);
		} finally{
			closeAll(null, ps, con);
		}
	}

	@Override
	public void cancelAllTasks() throws TaskOperationException {
		String DELETE_FORMAT = "DELETE FROM %s.TASKS WHERE NODEID = ?";

		Connection con = null;
		PreparedStatement ps = null;
		try{
			con = utils.getConnection();
			ps = con.prepareStatement(String.format(DELETE_FORMAT, "AMIT"));
			// Only tasks tagged with this node's id are removed.
			ps.setString(1, utils.getAmitNodeId());
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new TaskOperationException(e);
		} finally{
			closeAll(null, ps, con);
		}
	}
	
	/**
	 * Closes in reverse order of opening, skipping nulls and ignoring close errors so one failure
	 * does not stop the rest.
	 */
	private void closeAll(ResultSet rs, PreparedStatement ps, Connection conn) {
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException e){}
		} 
		if (ps != null) {
			try {
				ps.close();
			} catch (SQLException e){}
		} 
		if (conn != null) {
			try {
				conn.close();
			} catch (SQLException e){}
		}
	}

	@Override
	protected ITaskInfo taskInfoFromTime(ITimerNotification notification, long time) {
		TaskInfo taskInfo = new TaskInfo(notification, time);
		return taskInfo;
	}

	@Override
	protected ITaskInfo taskInfoFromInterval(ITimerNotification notification, long interval) {
		// Converts the delay to absolute time; for example a 5000 ms delay at clock 1,000,000
		// stores 1,005,000.
		TaskInfo taskInfo = new TaskInfo(notification, System.currentTimeMillis() + interval);
		return taskInfo;
	}	
}
