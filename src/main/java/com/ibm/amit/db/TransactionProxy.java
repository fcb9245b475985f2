/*
 * Wraps the definition manager and dispatcher so that each call runs as a database unit of work:
 * it is committed on success and rolled back on failure, with retries. Every wrapping method runs
 * the same loop. It calls the delegate, then commits the connection the factory already holds, if
 * any. A RecoverableProcessingException, including a failed commit, rolls back and tries again;
 * any other ProcessingException rolls back and is rethrown. Stream inputs are first copied into
 * byte arrays so each attempt reads a fresh stream, and the factory's thread connection is
 * released when the loop exits by either path.
 */
package com.ibm.amit.db;

import com.ibm.amit.adapter.ProcessingOutput;
import com.ibm.amit.api.AmitInputInstance;
import com.ibm.amit.api.AmitPlainInputInstance;
import com.ibm.amit.definitionManager.IStandAloneDefinitionManager;
import com.ibm.amit.dispatcher.IDispatcher;
import com.ibm.amit.exceptions.IrrecoverableProcessingException;
import com.ibm.amit.exceptions.ProcessingException;
import com.ibm.amit.exceptions.RecoverableProcessingException;
import com.ibm.amit.situationManager.ITimerNotification;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;

public class TransactionProxy implements IStandAloneDefinitionManager, IDispatcher {
	/**
	 * Holds the connection that the delegates work on; in this class the proxy only commits, rolls
	 * back, expires and releases it, and never opens one itself.
	 */
	private ConnectionFactory connectionFactory;
	private IDispatcher dispatcher;
	private IStandAloneDefinitionManager definitionManager;
	
	/**
	 * Retry cap. The attempts counter starts at 0, and the rethrow happens when a recoverable
	 * failure occurs with attempts equal to this value, so up to 11 delegate calls are made in
	 * total (attempts 0 through 10).
	 */
	private static final int MAX_RETRIES = 10;
	
	public TransactionProxy(ConnectionFactory connectionFactory, 
			IDispatcher dispatcher, IStandAloneDefinitionManager definitionManager){
		this.connectionFactory = connectionFactory;
		this.dispatcher = dispatcher;
		this.definitionManager = definitionManager;
	}
	
	/**
	 * Returns the delegate's collection from the first attempt that commits; the input stream is
	 * read fully and closed before any attempt.
	 */
	public Collection updateMetadata(InputStream definitions, int mine) throws ProcessingException {
		byte[] definitionsByteArray = null;
		Collection result = null;
	
		try {
			// An unreadable input is irrecoverable and is thrown before the loop starts, so no
			// connection is committed, rolled back or released in that case.
			definitionsByteArray = copyInputStreamToByteArray(definitions);
		} catch (IOException ie) {
			throw new IrrecoverableProcessingException(ie);
		}
	
		try {
			int attempts = 0;
			while (true){
				try{	
					// the stream is consumed on each attempt, so rebuild it from the buffered bytes
					definitions = new DataInputStream(new ByteArrayInputStream(definitionsByteArray));
					result = definitionManager.updateMetadata(definitions, mine);
					// Commits only what the delegate did on the factory's current connection; a
					// null connection means there is nothing to commit.
					Connection c = connectionFactory.getExistingConnection();

					if (c != null)
						try{
							c.commit();
						}
						catch (SQLException e) {
							// A commit failure becomes a recoverable failure, so the sibling catch
							// below rolls back and retries it like any other recoverable error.
							throw new RecoverableProcessingException(e);
						}
					break;
				} catch (RecoverableProcessingException e){
					// Any SQLException from the rollback is swallowed, so the original exception
					// alone decides whether to retry or rethrow.
					try{
						Connection c = connectionFactory.getExistingConnection();
						
						if (c != null)
							c.rollback();
					}
					catch (SQLException e2) {}
					
					// For example, when the 11th attempt fails it sees attempts == 10, expires the
					// factory's thread connection and rethrows the last recoverable exception.
					if (attempts == MAX_RETRIES){
						connectionFactory.expireThreadConnection();
						throw e;
					}
				} catch (ProcessingException e){
					try{
						Connection c = connectionFactory.getExistingConnection();
						
						if (c != null)
							c.rollback();
					}
					catch (SQLException e2) {}
					
					throw(e);
				}finally {
					// Runs on every exit from an attempt, including the break, so the count always
					// equals the number of delegate calls already made.
					attempts++;
				}
			}
		
		} finally{			
			// Runs after success and after every rethrow from the loop, so the thread connection
			// is released once per call.
			connectionFactory.releaseThreadConnection();
		}		
		return result;
	}

	/**
	 * Follows the same retry pattern as updateMetadata, with an optional schema stream; a null
	 * schema is passed through as null on every attempt.
	 */
	public boolean parseInternalSet(InputStream internalSet, InputStream schema) throws ProcessingException {
		byte[] internalSetByteArray = null;
		byte[] schemaByteArray = null;
		boolean result = false;
	
		try {
			internalSetByteArray = copyInputStreamToByteArray(internalSet);
			// Both streams are buffered before the first attempt; the schema is only copied, and
			// so only closed, when one is supplied.
			if (schema != null)
				schemaByteArray = copyInputStreamToByteArray(schema);
		} catch (IOException ie) {
			throw new IrrecoverableProcessingException(ie);
		}
	
		try {
			int attempts = 0;
			while (true){
				try{	

					internalSet = new DataInputStream(new ByteArrayInputStream(internalSetByteArray));
					// A fresh schema stream is built for each attempt for the same reason as the
					// internal set: the previous attempt may have consumed it.
					if (schemaByteArray != null)
						schema = new DataInputStream(new ByteArrayInputStream(schemaByteArray));

					result = definitionManager.parseInternalSet(internalSet, schema);
					Connection c = connectionFactory.getExistingConnection();

					if (c != null)
						try{
							c.commit();
						}
						catch (SQLException e) {
							throw new RecoverableProcessingException(e);
						}
					break;
				} catch (RecoverableProcessingException e){
					try{
						Connection c = connectionFactory.getExistingConnection();
						
						if (c != null)
							c.rollback();
					}
					catch (SQLException e2) {}
					
					if (attempts == MAX_RETRIES){
						connectionFactory.expireThreadConnection();
						throw e;
					}
				} catch (ProcessingException e){
					try{
						Connection c = connectionFactory.getExistingConnection();
						
						if (c != null)
							c.rollback();
					}
					catch (SQLException e2) {}
					
					throw(e);
				}finally {
					attempts++;
				}
			}
		
		} finally{			
			connectionFactory.releaseThreadConnection();
		}		
		return result;
	}

	/**
	 * Runs the same commit-or-retry loop around the dispatcher; the instance object is passed
	 * unchanged to each attempt, since there is no stream to rebuild.
	 */
	public ProcessingOutput addInstance(AmitInputInstance inputInstance) throws ProcessingException {
		ProcessingOutput result = null;

		try {
			int attempts = 0;
			while (true){
				try{
					result = dispatcher.addInstance(inputInstance);
					Connection c = connectionFactory.getExistingConnection();

					if (c != null)
						try{
							c.commit();
						}
						catch (SQLException e) {
							throw new RecoverableProcessingException(e);
						}
					break;
				} catch (RecoverableProcessingException e){
					try{
						Connection c = connectionFactory.getExistingConnection();
						
						if (c != null)
							c.rollback();
					}
					catch (SQLException e2) {}
					
					if (attempts == MAX_RETRIES){
						connectionFactory.expireThreadConnection();
						throw e;
					}
				} catch (ProcessingException e){
					try{
						Connection c = connectionFactory.getExistingConnection();
						
						if (c != null)
							c.rollback();
					}
					catch (SQLException e2) {}
					
					throw(e);
				}finally {
					attempts++;
				}
			}
		
		} finally{
			connectionFactory.releaseThreadConnection();
		}
		return result;
	}

	/**
	 * Overload for plain instances, with identical transaction and retry handling.
	 */
	public ProcessingOutput addInstance(AmitPlainInputInstance inputInstance) throws ProcessingException {
		ProcessingOutput result = null;

		try {
			int attempts = 0;
			while (true){
				try{
					result = dispatcher.addInstance(inputInstance);
					Connection c = connectionFactory.getExistingConnection();

					if (c != null)
						try{
							c.commit();
						}
						catch (SQLException e) {
							throw new RecoverableProcessingException(e);
						}
					break;
				} catch (RecoverableProcessingException e){
					try{
						Connection c = connectionFactory.getExistingConnection();
						
						if (c != null)
							c.rollback();
					}
					catch (SQLException e2) {}
					
					if (attempts == MAX_RETRIES){
						connectionFactory.expireThreadConnection();
						throw e;
					}
				} catch (ProcessingException e){
					try{
						Connection c = connectionFactory.getExistingConnection();
						
						if (c != null)
							c.rollback();
					}
					catch (SQLException e2) {}
					
					throw(e);
				}finally {
					attempts++;
				}
			}
		
		} finally{
			connectionFactory.releaseThreadConnection();
		}
		return result;
	}

	/**
	 * Wraps timer notifications in the same loop; there is no result, so success simply means
	 * breaking out after the commit.
	 */
	public void addTimerNotification(ITimerNotification not) throws ProcessingException {
		try {
			int attempts = 0;
			while (true){
				try{
					dispatcher.addTimerNotification(not);
					Connection c = connectionFactory.getExistingConnection();

					if (c != null)
						try{
							c.commit();
						}
						catch (SQLException e) {
							throw new RecoverableProcessingException(e);
						}
					break;
				} catch (RecoverableProcessingException e){
					try{
						Connection c = connectionFactory.getExistingConnection();
						
						if (c != null)
							c.rollback();
					}
					catch (SQLException e2) {}
					
					if (attempts == MAX_RETRIES){
						connectionFactory.expireThreadConnection();
						throw e;
					}
				} catch (ProcessingException e){
					try{
						Connection c = connectionFactory.getExistingConnection();
						
						if (c != null)
							c.rollback();
					}
					catch (SQLException e2) {}
					
					throw(e);
				}finally {
					attempts++;
				}
			}
		
		} finally{
			connectionFactory.releaseThreadConnection();
		}
		return;
	}
	
	/**
	 * Reads the stream in 4096-byte chunks until read returns -1 and returns all the bytes
	 * gathered; an empty stream yields an empty array.
	 */
	private static byte[] copyInputStreamToByteArray(InputStream is) throws IOException {

		byte[] buffer = new byte[4096];

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int numRead;

		while (-1 != (numRead = is.read(buffer))) {
			out.write(buffer, 0, numRead);
		}
		out.flush();
		// The input is closed here after a complete read, so callers get back only the buffered
		// copy to rebuild streams from.
		is.close();

		return out.toByteArray();

	}

	/**
	 * Delegates directly, with no commit, rollback, retry or connection release around it.
	 */
	public boolean isDefinitionsRecovered() {
		return definitionManager.isDefinitionsRecovered();
	}


	/**
	 * Follows the same pattern as updateMetadata: the definitions are buffered once and a new
	 * stream is rebuilt from them for each attempt.
	 */
	public Collection updateMetadataRemoveDefs(InputStream definitions) throws ProcessingException {
		byte[] definitionsByteArray = null;
		Collection result = null;
	
		try {
			definitionsByteArray = copyInputStreamToByteArray(definitions);
		} catch (IOException ie) {
			throw new IrrecoverableProcessingException(ie);
		}
	
		try {
			int attempts = 0;
			while (true){
				try{	

					definitions = new DataInputStream(new ByteArrayInputStream(definitionsByteArray));
					result = definitionManager.updateMetadataRemoveDefs(definitions);
					Connection c = connectionFactory.getExistingConnection();

					if (c != null)
						try{
							c.commit();
						}
						catch (SQLException e) {
							throw new RecoverableProcessingException(e);
						}
					break;
				} catch (RecoverableProcessingException e){
					try{
						Connection c = connectionFactory.getExistingConnection();
						
						if (c != null)
							c.rollback();
					}
					catch (SQLException e2) {}
					
					if (attempts == MAX_RETRIES){
						connectionFactory.expireThreadConnection();
						throw e;
					}
				} catch (ProcessingException e){
					try{
						Connection c = connectionFactory.getExistingConnection();
						
						if (c != null)
							c.rollback();
					}
					catch (SQLException e2) {}
					
					throw(e);
				}finally {
					attempts++;
				}
			}
		
		} finally{			
			connectionFactory.releaseThreadConnection();
		}		
		return result;
	}


}
