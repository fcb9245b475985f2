/*
 * Handles one due task of this node per call. It reads the row, deserializes the notification,
 * hands it to the dispatcher, deletes the row and commits in one transaction, then returns true so
 * a caller can loop until false comes back. Irrecoverable and runtime failures roll back, delete
 * the task and rethrow. Recoverable and SQL failures roll back and retry with a fresh connection,
 * deleting the task only once the attempts run out. The commit and rollback calls rely on
 * connections from utils having auto-commit off.
 */
package com.ibm.amit.situationManager.runtimeData.scheduler.jdbc;

import com.ibm.amit.dispatcher.IDispatcher;
import com.ibm.amit.exceptions.IrrecoverableProcessingException;
import com.ibm.amit.exceptions.ProcessingException;
import com.ibm.amit.exceptions.RecoverableProcessingException;
import com.ibm.amit.situationManager.ICommonUtils;
import com.ibm.amit.situationManager.ITimerNotification;
import com.ibm.amit.situationManager.runtimeData.jdbc.SerializationUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class TaskPoller {

	private ICommonUtils utils;
	private IDispatcher dispatcher;
	private static final int MAX_RETRIES = 10;
		
	public TaskPoller(ICommonUtils utils, IDispatcher dispatcher) {
		this.utils = utils;
		this.dispatcher = dispatcher;
	}
	
	public boolean executePendingTasks() throws ProcessingException {
		// Only the node's earliest task row is considered, and only once it is due; for example
		// with rows at 100 and 200 and a clock of 150 the row at 100 comes back, and at a clock of
		// 50 none does. The update locks hold the row until commit.
		String SELECT_TASKS_FORMAT = "SELECT ID, %s, %s FROM %s.TASKS WHERE (TIMESTAMP <= ?) AND (NODEID = ?) AND (TIMESTAMP = (SELECT MIN(TIMESTAMP) FROM %s.TASKS WHERE NODEID = ?)) WITH RS USE AND KEEP UPDATE LOCKS";
		
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		long id = -1;
		// i counts attempts from 0, so up to MAX_RETRIES + 1 attempts are made before giving up.
		for(int i=0;;i++){
			try{
				con = utils.getConnection();
				ps = con.prepareStatement(String.format(SELECT_TASKS_FORMAT, 
						"VTASKDATA", "TASKDATA", "AMIT", "AMIT"));
				ps.setLong(1, System.currentTimeMillis());
				ps.setString(2, utils.getAmitNodeId());
				ps.setString(3, utils.getAmitNodeId());
				rs = ps.executeQuery();

				if (rs.next()) {
					id = rs.getLong(1);
					byte[] serData = rs.getBytes(2);
					if(serData == null) {
						serData =  rs.getBytes(3);
					}
					ITimerNotification notification = (ITimerNotification)SerializationUtils.getInstance().getObject(serData);
					if(notification!=null) {
						//send the notification to the dispatcher
						dispatcher.addTimerNotification(notification);
					} 	
					//each notification deletes the corresponding task from the table
					deleteTaskById(con, id);
					// The commit releases the row locks taken by the query.
					con.commit();
					return true;
				} else {
					//no more entries to be processed
					return false;
				} 
		    } catch (IrrecoverableProcessingException e) {
		    	try {
			    	if (con != null) con.rollback();
			    	//irrecoverable error, delete task:
			    	deleteTaskById(con, id);
			    	con.commit();
		    	} catch (SQLException ee) {;}
		    	throw e;
		    } catch (RuntimeException e) {
				try {
			        if (con != null) con.rollback();
			        //irrecoverable error, delete task:
			    	deleteTaskById(con, id);
			    	con.commit();
		        } catch (SQLException ee) {;}
		        throw e;
			} catch (RecoverableProcessingException e) {
				try {
					if (con != null) con.rollback();
					//we are out of retries
					if (i==MAX_RETRIES) {
						//irrecoverable error, delete task
						deleteTaskById(con, id);
						con.commit();
						throw e;
					}
				} catch (SQLException ee) {;}
			} catch (SQLException e) {	
				try {
			    	if (con != null) con.rollback();
				    //we are out of retries
				    if (i==MAX_RETRIES) {
				    	//irrecoverable error, delete task
				    	deleteTaskById(con, id);
				    	con.commit();
				    	throw e;
				    }
			    } catch (SQLException ee) {;}
				// On the last attempt the SQLException rethrown above is caught by the inner
				// handler, so it surfaces here wrapped in a RecoverableProcessingException.
				if (i==MAX_RETRIES) {
					throw new RecoverableProcessingException(e);
				}		         
			} finally {
			    if (rs!=null) {
			    	try {
			    		rs.close();
			    	} catch (SQLException e){}
			    } 
			    if (ps!=null) {
				    try {
				        ps.close();
				    } catch (SQLException e){}
			     } 
			     if (con != null) {
			         try {
			             con.close();
			         } catch (SQLException e){}
			     }
			 }
		}
	
	}

	/**
	 * Runs on the caller's connection and transaction; committing is left to the caller.
	 */
	private void deleteTaskById(Connection con, long id) throws SQLException {
		String DELETE_TASKS_FORMAT = "DELETE FROM %s.TASKS WHERE ID = ?";
		PreparedStatement del = null;
		try {
			del = con.prepareStatement(String.format(DELETE_TASKS_FORMAT, "AMIT"));
			del.setLong(1, id);
			del.executeUpdate();
		} finally {
			 if (del!=null) {
				 try {
   	            	del.close();
   	             } catch (SQLException e){}
			 }
		}
	}
}
