package com.ibm.amit.definitionManager;

import com.ibm.amit.actionManager.IActionManager;
import com.ibm.amit.exceptions.IrrecoverableProcessingException;
import com.ibm.amit.exceptions.ProcessingException;
import com.ibm.amit.exceptions.RecoverableProcessingException;
import com.ibm.amit.parserManager.IParserManager;
import com.ibm.amit.parserManager.IParserManagerReply;
import com.ibm.amit.situationManager.ICommonSituationManager;
import com.ibm.amit.situationManager.ICommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A concrete implementation of AbstratStandAloneDefinitionManager using JDBC.  
 * This implementation is capable of persitence between stateless sessions  
 *
 */
public class JDBCDefinitionManager extends AbstractStandAloneDefinitionManager
implements IStandAloneDefinitionManager
{
	/**
	 * True if stored definitions were recovered from the database at construction.
	 */
	private boolean definitionsRecovered = false;
	
	/**
	 * Constructs a JDBCDefinitionManager with the arguments provided.
	 * 
	 * @param updateSynchronizer
	 * @param situationManager
	 * @param commonUtils
	 * @param parserManager
	 * @param actionManager
	 * @throws ProcessingException Raised if any errors occur or cannot be recovered from.
	 */
	public JDBCDefinitionManager(IUpdateSynchronizer updateSynchronizer,
			ICommonSituationManager situationManager,
			ICommonUtils commonUtils,
			IParserManager parserManager,
			IActionManager actionManager) throws ProcessingException
	{
		super( updateSynchronizer,
				situationManager,
				commonUtils,		
				parserManager,
				actionManager);	
		// Runs after super so commonUtils is set. If a stored reply exists, its metadata is
		// restored before the manager is used.
		initializeFromDB();
	}

	/**
	 * Retrieve the most recent definitions for this node in the database.  Update the metadata
	 * using them.
	 * @throws ProcessingException Raised if any errors occur or cannot be recovered from.
	 */
	private void initializeFromDB() throws ProcessingException
	{
		//Read the stored parser manager reply
		IParserManagerReply reply = readReply();

		// Nothing is stored yet for this node, so definitionsRecovered stays false and the
		// metadata is left unchanged.
		if( reply == null ) return;
		
		definitionsRecovered = true;
		
		//Store metadata
		commonUtils.setDispData(reply.getDispatcherData());
		// Recovered metadata is applied directly. No situations are closed or started, and the
		// update synchronizer is not used.
		commonUtils.setMetaData(reply.getSitMgrMetadata());
		
		commonUtils.setActionManagerMetadata(reply.getActionManagerMetadata());
		if(actionManager!=null) 
			actionManager.metadataUpdated();
		
		//Setup required EEPDBs
		updateEEPUserDBs(reply.getSitMgrMetadata());
	}
	
	/**
	 * Reads the most recent version of the parser manager reply from the database.
	 */
	protected IParserManagerReply	getLastReply() throws ProcessingException
	{
		// Not cached; every call queries the database.
		return readReply();
	}
	
	protected void	setLastReply(IParserManagerReply reply) throws ProcessingException
	{
		// Appends a new row. Older rows are kept, and readReply picks the newest.
		writeReply(reply);
	}
	
	public boolean	isDefinitionsRecovered()
	{
		return definitionsRecovered;
	}

	/**
	 * Reads the most recent version of the parser manager reply from the database.
	 */
	private IParserManagerReply readReply() throws ProcessingException
	{
		Connection c = null;
		PreparedStatement s = null;
		ResultSet rs = null;
		try
		{
			c = commonUtils.getConnection();
			// Selects the newest row for this node; the node id is bound to both placeholders. If
			// several rows share the newest timestamp, only the first one returned is read.
			s = c.prepareStatement("SELECT DEFINITION FROM AMIT.DEFINITIONS WHERE NODEID = ? AND TIMESTAMP = (SELECT MAX(TIMESTAMP) FROM AMIT.DEFINITIONS WHERE NODEID = ?)");

			s.setString(1, commonUtils.getAmitNodeId());
			s.setString(2, commonUtils.getAmitNodeId());

			rs = s.executeQuery();
			
			//We may never stored any definitions.  
			if( !rs.next() )
				return null;
			
			InputStream blobStream = rs.getBinaryStream("DEFINITION");
			ObjectInputStream ois = new ObjectInputStream(blobStream);
			IParserManagerReply reply = (IParserManagerReply)ois.readObject();
			return reply;
		}
		catch(IOException e)
		{
			// A stored reply that cannot be deserialized is reported as irrecoverable. SQL
			// failures are reported as recoverable.
			throw new IrrecoverableProcessingException(e);
		}
		catch(ClassNotFoundException e)
		{
			throw new IrrecoverableProcessingException(e);
		}
		catch(SQLException e)
		{
			throw new RecoverableProcessingException(e);
		}
		finally
		{
			closeResources(c,s,rs);
		}
	}
	
	/**
	 * Cleanup sql resources to avoid memory leaks.
	 * 
	 * @param c Connection to be freed
	 * @param s Statement being held
	 * @param rs ResultSet being held
	 */
	private void closeResources(Connection c, PreparedStatement s, ResultSet rs)
	{
		//Close existing resources
		if (rs != null)
			try { rs.close(); }catch(Exception e){}
		// Closed in reverse order of opening. Each close swallows its own exception so the rest
		// still run and an exception from the caller's try block is not replaced.
		if (s != null)
			try { s.close(); }catch(Exception e){}
		if (c != null)
			try { c.close(); }catch(Exception e){}
	}
			
	/**
	 * Writes the most recent version of the parser manager reply to the database.
	 */
	private void writeReply(IParserManagerReply r) throws ProcessingException
	{		
		Connection c = null;
		PreparedStatement s = null;
		ResultSet rs = null;	

		//Get the timestamp we will use for the insert
		long timestamp = System.currentTimeMillis();

		try
		{			
			c = commonUtils.getConnection();
			
			//Create Serialized ParserManager Reply Object
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			// The whole reply object graph must be serializable. Otherwise the IOException becomes
			// an IrrecoverableProcessingException.
			oos.writeObject(r);
			
			s = c.prepareStatement("INSERT INTO AMIT.DEFINITIONS(TIMESTAMP, NODEID, DEFINITION) VALUES(?,?,?)");
		
			// The millisecond timestamp orders the rows for readReply's MAX(TIMESTAMP) lookup.
			s.setDouble(1, timestamp);
			s.setString(2,commonUtils.getAmitNodeId());
			s.setBytes(3, baos.toByteArray());
			
			s.execute();
		}
		catch(IOException e)
		{
			throw new IrrecoverableProcessingException(e);
		}
		catch(SQLException e)
		{
			throw new RecoverableProcessingException(e);
		}
		finally
		{
			closeResources(c, s, rs);
		}
	}

}
