/*
 * Pools JDBC connections up to a fixed maximum and binds them to the calling thread through two
 * per-thread slots, a primary and a secondary. The two sets and the created count are guarded by
 * this object's monitor: a pooled connection sits in either the free set or the in-use set, and
 * the count tracks how many are open. A thread keeps getting the same connection from a slot until
 * it calls the matching release, which moves it back to the free set and wakes waiters. Calling
 * expireThreadConnection instead closes the primary connection and frees its slot in the count.
 */
package com.ibm.amit.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;

public class ConnectionFactory implements IConnectionFactory {
	
	private int maxConnections;
	/**
	 * Open connections, free or in use; compared with maxConnections to decide whether another may
	 * be opened.
	 */
	private int numConnectionsCreated = 0;
	
	private HashSet connectionsInUse = new HashSet();
	private HashSet availableConnections = new HashSet();
	
	private String url;
	private String user;
	private String password;
	
	/**
	 * Each slot holds the raw connection, while callers always receive it inside a new
	 * ConnectionWrapper.
	 */
	private ThreadLocal threadConnection = new ThreadLocal();
	private ThreadLocal secondaryConnection = new ThreadLocal();
    
    /**
     * Opens initialConnections connections up front with autocommit off. For example, with
     * maxConnections 5 and initialConnections 2, the count starts at 2 and three more can be
     * opened on demand. A driver class that cannot be loaded is reported as an SQLException.
     */
    public ConnectionFactory(String driver, String url, String user, String password, int maxConnections, int initialConnections) 
    throws SQLException {
    	this.url = url;
    	this.user = user;
    	this.password = password;
    	this.maxConnections = maxConnections;
    	// register database driver
    	try {
    		Class.forName(driver);
    	} catch (ClassNotFoundException ex) {
    		throw new SQLException("Cannot find suitable driver: " + driver);
    	}    	
		// initialize connection pool 
    	for (int i=0; i<initialConnections; i++) {
    		Connection con = DriverManager.getConnection(url, user, password);
    		initialize(con);
    		availableConnections.add(con);
    	}    
    	numConnectionsCreated = initialConnections;	  	
    }

    /**
     * A connection set here is never added to connectionsInUse, so releaseThreadConnection only
     * clears the slot and does not pool it.
     */
    public void setThreadConnection(Connection c) {
    	if (getExistingConnection() != null) 
    		throw new IllegalStateException("Thread connection already set");
    	threadConnection.set(c);
    }
    
    public Connection getExistingConnection() {
    	return (Connection)threadConnection.get();
    }
    
    public Connection getConnection() 
    throws SQLException {
    	return getConnection(threadConnection);
    }
    
    public Connection getSecondaryConnection() 
    throws SQLException {
    	return getConnection(secondaryConnection);
    }
    
    private Connection getConnection(ThreadLocal local) 
    	throws SQLException {
    	Connection connection = (Connection)local.get();
    	// A thread that already holds a connection in this slot gets it again without touching the
    	// pool.
    	if (connection != null) {
			return new ConnectionWrapper(connection);
		}	
    	synchronized(this) {
    		if (!availableConnections.isEmpty()) {
				connection = getValidAvailableConnection();
				if (connection != null) {
					local.set(connection);
					return new ConnectionWrapper(connection);
				}
			}
			// No valid free connection was found, so a new one is opened while the count is below
			// the cap.
			if (numConnectionsCreated<maxConnections) {    			
				connection = DriverManager.getConnection (url, user, password);
				connectionsInUse.add(connection);
				numConnectionsCreated++;
	    		initialize(connection);    			
    		}
    		else {
    			try {
    				// Loops rather than waiting once, because another thread may take the freed
    				// connection or slot first; release and expire both call notifyAll. An
    				// interrupt is turned into an SQLException.
    				while (availableConnections.isEmpty() && numConnectionsCreated>=maxConnections) {
    					wait() ;
    				}
    			} catch (InterruptedException ex) {
    				throw new SQLException("Timeout while waiting for connection: " + ex); 
    			} 				
    			// Waking means either a free connection or a freed slot; if every free one proved
    			// closed, the count has already dropped, so a new connection is opened.
    			connection = getValidAvailableConnection();
    			if (connection == null) {
    				connection = DriverManager.getConnection (url, user, password);
    				connectionsInUse.add(connection);
    				numConnectionsCreated++;
    	    		initialize(connection);    				
    			}		
    		}
    		local.set(connection);
    		return new ConnectionWrapper(connection);	    	
    	}
    }
    
	public synchronized void cleanup() {
 		Iterator iter = availableConnections.iterator();
 		while (iter.hasNext()) {
 			Connection con = (Connection)iter.next();
 			try {
 				con.close();
 			} catch (Exception ex) {
 				// ignore all errors 
			}
			iter.remove();
		}
		iter = connectionsInUse.iterator();
		while (iter.hasNext()) {
			Connection con = (Connection)iter.next();
			try {
				con.close();
			}
			catch (Exception ex) {
				// ignore all errors
			}
			iter.remove();
		}
		numConnectionsCreated = 0;
		System.gc();
	}
	  
	/**
	 * Validity means only that the connection does not report itself closed.
	 */
	private boolean isValid(Connection pConnection) 
	throws SQLException {
		return !pConnection.isClosed();
	}
  	  
	/**
	 * Removes free entries until it finds one still open. Each closed one is dropped and
	 * uncounted, so it no longer holds a slot.
	 */
	private Connection getValidAvailableConnection() 
	throws SQLException {
		Iterator iter = availableConnections.iterator();
		while (iter.hasNext()) {
			Connection connection = (Connection)iter.next();
			iter.remove();
			if (isValid(connection)) {
				connectionsInUse.add(connection);
				initialize(connection);
				return connection;
			}
			else {
				numConnectionsCreated--;
				connection = null;
			}
		}
		return null;
	}
    	
	private void initialize(Connection connection) 
	throws SQLException {
		connection.setAutoCommit(false);
	}
	
	public void releaseThreadConnection() {
		releaseConnection(threadConnection);
	}
	
	public void releaseSecondaryConnection() {
		releaseConnection(secondaryConnection);
	}
	
	private void releaseConnection(ThreadLocal local) {
    	Connection connection = (Connection)local.get();  
		synchronized(this) {
			local.set(null);
			// Only a connection taken from the pool goes back to it; a null slot is simply
			// cleared. Waiters are woken either way.
			if (connectionsInUse.remove(connection)) {
				availableConnections.add(connection);
			}  
			notifyAll();	
		}
	}
		
	public void expireThreadConnection() {
		Connection connection = (Connection)threadConnection.get();  
		if (connection != null) {
			synchronized(this) {
				threadConnection.set(null);
				if (connectionsInUse.remove(connection)) {
					try {
						connection.close();
					} catch (SQLException ex) {
						// ignore errors
					}
					// Closing instead of pooling lowers the count, letting a waiting thread open a
					// fresh connection.
					numConnectionsCreated--;
					notifyAll();
				}  
			}
		}
	}

}
