/*
 * Persists and queries situation runtime data in DB2 tables through JDBC: lifespans in
 * RUNTIMELIFESPAN with their key segments, per-local-key data and timer tasks, plus per-node
 * situation state rows and timed initiator tasks. Public methods take a connection from the
 * ICommonUtils passed to the constructor, bind the node id it reports where a query filters by
 * node, and close statement, result set and connection in a finally block. Serialized objects go
 * through SerializationUtils, and a size constant decides whether bytes land in a large column or
 * its V-prefixed counterpart. Reads map result rows to LifespanResultSetWrapper objects; some
 * readers merge consecutive rows sharing a lifespan id. When a situation's operator is 18, 19 or
 * 20, the queries also join the timer task table and select TASKHANDLE and TSKID.
 */
package com.ibm.amit.situationManager.runtimeData.jdbc;

import com.ibm.amit.exceptions.NoSuchElementException;
import com.ibm.amit.metadata.situationManager.ISituation;
import com.ibm.amit.situationManager.ICommonUtils;
import com.ibm.amit.situationManager.runtimeData.AfterLifespan;
import com.ibm.amit.situationManager.runtimeData.ILifespan;
import com.ibm.amit.situationManager.runtimeData.Lifespan;
import com.ibm.amit.situationManager.runtimeData.LifespanData;
import com.ibm.amit.situationManager.runtimeData.MultipleKeyValue;
import com.ibm.amit.situationManager.runtimeData.SingleTimerTaskLifespan;
import com.ibm.amit.situationManager.runtimeData.TemporalLifespan;
import com.ibm.amit.situationManager.runtimeData.jdbc.exceptions.RuntimeDataDBAccessException;
import com.ibm.amit.situationManager.runtimeData.jdbc.exceptions.WrapperCreationException;
import com.ibm.amit.situationManager.runtimeData.scheduler.ITaskHandle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The only instance field is sitUtils; all other state lives in local variables or the database,
 * so each public call is a self-contained round trip.
 */
public class JDBCRuntimeDataRepositoryImpl implements IJDBCRuntimeDataRepository {

	/**
	 * Source of connections, of the node id written into and filtered on in most rows, and of the
	 * situation metadata used to read operators.
	 */
	private ICommonUtils sitUtils;
	final static public int TASKHANDLE_VARCHAR_SIZE = 32000;
	/**
	 * Byte length above which serialized lifespan data goes to LSDATA instead of VLSDATA: 31043
	 * bytes still goes to VLSDATA, 31044 goes to LSDATA.
	 */
	final static public int LSDATA_VARCHAR_SIZE = 31043;
	/**
	 * Byte length above which a serialized local key goes to LOCALKEYVALUEOBJECT instead of
	 * VLOCALKEYVALUEOBJECT, e.g. 1024 bytes stays in the V column, 1025 does not.
	 */
	final static public int LOCALKEYVALUEOBJECT_VARCHAR_SIZE = 1024;
	/**
	 * Evaluates to 27793; a serialized global key of 27794 bytes or more is written to
	 * GLOBALKEYVALUEOBJECT by createLifespan.
	 */
	final static public int GLOBALKEYVALUEOBJECT_VARCHAR_SIZE = 32000 - 4207;
	
	/**
	 * Builds the partial-key query used by findByPartialGlobalKey. Each of the numOfSegments inner
	 * joins adds four placeholders in the order node id, situation name, segment name, segment
	 * value, and a final placeholder for the local key follows. So two segments give nine
	 * placeholders: node, name, seg1 name, seg1 value, node, name, seg2 name, seg2 value, local
	 * key.
	 */
	private String createQuery(int numOfSegments, boolean temporal){
		StringBuffer query = new StringBuffer();
		// The temporal variant additionally selects TASKHANDLE and TSKID, which only exist once
		// TIMERTASKS is joined further down.
		if (temporal) {
			query.append("SELECT LS.ID AS ID, SITUATIONNAME, INITIATOR, ").append(
			"INITIATORDESC, VGLOBALKEYVALUEOBJECT, GLOBALKEYVALUEOBJECT, ").append(
			"EXPIRATIONINTERVALTASK, EXPIRATIONTIMETASK, VLSDATA, ").append(
			"LSDATA, VLOCALKEYVALUEOBJECT, LOCALKEYVALUEOBJECT, TASKHANDLE, TSKID FROM AMIT.RUNTIMELIFESPAN AS LS ");						
		} else {
			query.append("SELECT LS.ID AS ID, SITUATIONNAME, INITIATOR, ").append(
					"INITIATORDESC, VGLOBALKEYVALUEOBJECT, GLOBALKEYVALUEOBJECT, ").append(
					"EXPIRATIONINTERVALTASK, EXPIRATIONTIMETASK, VLSDATA, ").append(
			"LSDATA, VLOCALKEYVALUEOBJECT, LOCALKEYVALUEOBJECT FROM AMIT.RUNTIMELIFESPAN AS LS ");			
		}						
		// Each segment needs its own alias SEGi because one lifespan must match every requested
		// name/value pair, each stored as a separate KEYSEGMENTS row.
		for(int i = 1; i <= numOfSegments; i++){
			query.append(new StringBuffer("INNER JOIN AMIT.KEYSEGMENTS AS SEG")
					.append(i).append(" ")
					.append("ON NODEID = ? AND LS.SITUATIONNAME = ? AND LS.ID = SEG")
					.append(i).append(".ID ")
					.append("AND SEG").append(i).append(".NAME = ? ")
					.append("AND SEG").append(i).append(".VALUE1 = ? ").toString());
		}			
		// LEFT JOIN keeps lifespans that have no data row for the given local key; their data
		// columns come back null.
		query.append("LEFT JOIN AMIT.LIFESPANDATA AS DATA ON ").append(
				"LS.ID = DATA.ID AND LOCALKEYVALUE = ? ");
		if (temporal) {
			// Timer rows are joined only when their CORRELATEID equals 3, so timer rows written
			// with another correlate id are not returned here.
			query.append("LEFT JOIN AMIT.TIMERTASKS AS TSK ")
			.append("ON DATA.ID = TSK.ID AND DATA.LOCALKEYVALUE = TSK.LOCALKEYVALUE AND TSK.CORRELATEID = 3")
			.append(" ");
		}
		// DB2 isolation clause: read stability, keeping update locks on the rows read so other
		// transactions cannot change them before this one ends.
		query.append("WITH RS USE AND KEEP UPDATE LOCKS");
		return query.toString();
	}
	/**
	 * Collapses consecutive rows with the same lifespan id into one wrapper, so it depends on the
	 * query ordering rows by LS.ID; rows of one id that are not adjacent would produce separate
	 * wrappers. Example: rows (7, key A, task t1), (7, key A, task t2), (8, ...) yield two
	 * wrappers, the first holding both t1 and t2 under key A.
	 */
	private List getListFromResSetSeveralRows(ResultSet rs) throws SQLException, WrapperCreationException
	{
		LinkedList lifespans = new LinkedList();
		LifespanResultSetWrapper wrapper = null;
		LifespanResultSetWrapper prevWrapper = null;
		while (rs.next()) {
			wrapper = LifespanResultSetWrapper.createWrapper(sitUtils, rs);
			// prevWrapper is the wrapper last added to the result, so every follow-up row of the
			// same id is folded into it rather than added.
			if (prevWrapper != null && prevWrapper.getId() == wrapper.getId())	{
				// An AfterLifespan row with the same local key as the previous row carries another
				// datum and timer task for that key; both are appended to the lists already held
				// under that key.
				if (wrapper.getLifespan() instanceof AfterLifespan &&
					prevWrapper.getData().getLocalKeyValue().equals(wrapper.getData().getLocalKeyValue())){									
					MultipleKeyValue localKey = wrapper.getData().getLocalKeyValue();						
					AfterLifespan ls = (AfterLifespan)prevWrapper.getLifespan();
					((LinkedList)ls.getDatum().get(localKey)).addAll(
						(LinkedList)((AfterLifespan)wrapper.getLifespan()).getDatum().get(localKey));
					((LinkedList)ls.getTemporalTimerTasks().get(localKey)).addAll(
						(LinkedList)((AfterLifespan)wrapper.getLifespan()).getTemporalTimerTasks().get(localKey));					
					// The merged row's wrapper is dropped; only its list entries survive inside
					// prevWrapper's lifespan.
					continue;
				} else {
					// Any other repeat of the id (another local key or a non-After lifespan) only
					// contributes its key map entries, which overwrite equal keys in the first
					// wrapper.
					prevWrapper.getKeyMap().putAll(wrapper.getKeyMap());
					continue;
				}		
			} else {
				// A new id starts a new group; it becomes the merge target for following rows.
				prevWrapper = wrapper;
				lifespans.add(wrapper);
			}						
		}
		return lifespans;
	}
	/**
	 * One wrapper per row with no merging, so a lifespan joined to several data or timer rows
	 * appears several times; callers using it pin the local key in the join.
	 */
	private List getListFromResSetSingleRow(ResultSet rs) throws SQLException, WrapperCreationException
	{
		LinkedList lifespans = new LinkedList();
		LifespanResultSetWrapper wrapper = null;
		while (rs.next()) {
			wrapper = LifespanResultSetWrapper.createWrapper(sitUtils, rs);
			lifespans.add(wrapper);
		}
		return lifespans;
	}
	/**
	 * Writes one KEYSEGMENTS row per global key segment, but only for situations with more than
	 * one global key; single-key situations are matched by GLOBALKEYVALUE alone. Must run after
	 * the lifespan id is set because every row carries ls.getId(). It uses the caller's connection
	 * and closes only its own statement.
	 */
	private void createKeySegments(Connection connection, Lifespan ls) throws RuntimeDataDBAccessException {
		ISituation situation = ls.getSituation();
		if (situation.getGlobalKeysNumber() > 1) {
			MultipleKeyValue multiKeyValue = ls.getGlobalKeyValue();
			Map keyValues = multiKeyValue.getKeyValues();
			Collection valueKeys = keyValues.values();
			// The map must hold exactly as many values as the situation has segment names,
			// otherwise names and values could not be paired one to one.
			if (keyValues.size() != situation.getGlobalKeysNumber()){
				throw new RuntimeDataDBAccessException("Number Of Segments in the key value is not identical to the number of segments names");
			}
			PreparedStatement ps = null;
			try {
				ps = connection.prepareStatement("INSERT INTO AMIT.KEYSEGMENTS " +
													"(ID, NAME, VALUE1) VALUES (?, ?, ?) WITH RS");
				// Names and values are paired by position: the n-th name from getGlobalKeyItr goes
				// with the n-th value from the key map's values() iteration.
				for (Iterator iterator = situation.getGlobalKeyItr(), itKeyValues = valueKeys.iterator();
					iterator.hasNext() || itKeyValues.hasNext(); ) {
					String segmentName = (String)iterator.next();
					Object val = itKeyValues.next();
					String segmentValue = null;					
					// String, Integer, Double, Boolean and Date values are stored as their text
					// form; these are the texts a partial-key search must supply as VALUE1.
					if (val instanceof String) {
						segmentValue = (String)val;
					} else if (val instanceof Integer) {
						segmentValue = val.toString();
					} else if (val instanceof Double) {
						segmentValue = val.toString();
					} else if (val instanceof Boolean) {
						segmentValue = val.toString();
					} else if (val instanceof Date) {
						segmentValue = val.toString();
					} else {
						// Any other type is stored as class name, "@" and the hash code in hex,
						// e.g. a value whose hashCode is 255 becomes "<class name>@ff".
						segmentValue = new StringBuffer(val.getClass().getName()).append("@").
											append(Integer.toHexString(val.hashCode())).toString();
					}															
	        		// The same prepared statement is re-bound and executed once per segment.
	        		ps.setLong(1, ls.getId());
	        		ps.setString(2, segmentName);        		
	        		ps.setString(3, segmentValue);
	        		ps.executeUpdate();
				}
				
			} catch (SQLException e) {

				throw new RuntimeDataDBAccessException(
						new StringBuffer("createKeySegments ").append(e.getMessage())
								.toString(), e);

			} finally {
				// Null is passed for the connection so the caller's connection stays open for the
				// rest of its work.
				closeResources(null, ps, null);
			}
		}
	}
	/**
	 * Inserts a single TIMERTASKS row for a lifespan that owns one task handle, with local key
	 * "AMIT_KEY_NULL_VALUE" and correlate id 0; runs on the caller's connection.
	 */
	private void createTemporalData(Connection connection, SingleTimerTaskLifespan ls)
	throws RuntimeDataDBAccessException {
		PreparedStatement pstmt = null;
		try {
			pstmt = connection
			.prepareStatement("INSERT INTO AMIT.TIMERTASKS (ID, TASKHANDLE, LOCALKEYVALUE, CORRELATEID) VALUES(?,?,?,?)");
			pstmt.setLong(1, ls.getId());
			pstmt.setBytes(2, SerializationUtils.getInstance().getByteArray(
			ls.getTaskHandle()));
			// Single-timer lifespans have no local key, so the same placeholder text that
			// createLifespanData uses for a missing key is written.
			pstmt.setString(3, "AMIT_KEY_NULL_VALUE");
			pstmt.setInt(4, 0);
			pstmt.executeUpdate();
		}
		catch (SQLException e) {

			throw new RuntimeDataDBAccessException(
			new StringBuffer("creating temporal data for lifespan ")
			.append(e.getMessage()).toString(), e);

		}
		finally {
			// Only the statement is closed; the connection belongs to updateTemporalData.
			closeResources(pstmt, null);					
		}
	}
	/**
	 * Inserts the LIFESPANDATA row for a lifespan, choosing columns by serialized size and using
	 * the caller's connection. Example: 40000 bytes of data and a 500-byte local key give "INSERT
	 * INTO AMIT.LIFESPANDATA (ID, LSDATA, LOCALKEYVALUE , VLOCALKEYVALUEOBJECT) VALUES(?,?,?,?)".
	 */
	private void createLifespanData(Connection connection,
		Lifespan ls) throws RuntimeDataDBAccessException {

		// create lifespan data
		PreparedStatement ps = null;
		byte[] lsdataArray = SerializationUtils.getInstance().getByteArray(
		ls.getData());
		byte[] localKeyVAlueObjectArray = null;
		// A null or empty local key is treated alike: no key object is stored and LOCALKEYVALUE
		// gets "AMIT_KEY_NULL_VALUE".
		MultipleKeyValue localKey = ls.getData().getLocalKeyValue();
		if (localKey != null && !(localKey.isEmpty())) {
			localKeyVAlueObjectArray = SerializationUtils.getInstance()
			.getByteArray(localKey);
		}
		String query = "INSERT INTO AMIT.LIFESPANDATA (ID, ";
		// Only one of LSDATA and VLSDATA is named, so the other column is left unset by this
		// insert.
		if (lsdataArray.length > LSDATA_VARCHAR_SIZE) {
			query = query + "LSDATA, LOCALKEYVALUE ";
		}
		else {
			query = query + "VLSDATA, LOCALKEYVALUE ";
		}
		if (localKeyVAlueObjectArray != null) {
			if (localKeyVAlueObjectArray.length > LOCALKEYVALUEOBJECT_VARCHAR_SIZE) {
				query += ", LOCALKEYVALUEOBJECT";
			}
			else {
				query += ", VLOCALKEYVALUEOBJECT";
			}
			// The fourth placeholder exists only when a key object was serialized, matching the
			// optional setBytes(4, ...) below.
			query += ") VALUES(?,?,?,?)";
		}
		else {
			query += ") VALUES(?,?,?)";
		}
		try {
			ps = connection.prepareStatement(query);
			ps.setLong(1, ls.getId());
			ps.setBytes(2, lsdataArray);
			// The text form of the local key is what the find methods compare against
			// DATA.LOCALKEYVALUE.
			ps.setString(3, localKey != null && !(localKey.isEmpty()) ? localKey
			.toString()
			: "AMIT_KEY_NULL_VALUE");
			if (localKeyVAlueObjectArray != null) {
				ps.setBytes(4, localKeyVAlueObjectArray);
			}
			ps.executeUpdate();
		}
		catch (SQLException e) {
			// Unlike the other methods, the SQLException is wrapped without an added message
			// prefix.
			throw new RuntimeDataDBAccessException(e);
		}
		finally {
			// The connection is owned by the caller (createLifespan or updateLifespan) and is not
			// closed here.
			closeResources(null, ps, null);
		}
	}
	/**
	 * Closes the statement and then the connection, skipping null arguments. SQLExceptions from
	 * closing are ignored, so cleanup in a finally block never replaces the exception already
	 * propagating.
	 */
	private void closeResources(PreparedStatement pstmt, Connection connection) {
		if (pstmt != null) {
			try {
				pstmt.clearParameters();
				pstmt.close();
			}
			catch (SQLException e) {
			}

		}

		if (connection != null) {
			try {
				connection.close();
			}
			catch (SQLException e) {
			}
		}
	}
	/**
	 * Closes the result set first, then the statement and connection, the reverse of the order
	 * they were opened.
	 */
	private void closeResources(ResultSet rs, PreparedStatement pstmt, Connection connection)
	{
		if (rs != null){
			try {
				rs.close();
			} catch (SQLException e) {
			}
		}
		closeResources(pstmt, connection);
	}	
	/**
	 * sitUtils is stored as given and used by every database call.
	 */
	public JDBCRuntimeDataRepositoryImpl(ICommonUtils sitUtils) {
		super();
		this.sitUtils = sitUtils;
	}
			
	/**
	 * Inserts the RUNTIMELIFESPAN row and reads its generated id in one statement, stores that id
	 * on ls, then writes key segments and, for situations without a local key, the data row, all
	 * on one connection. Situations with a local key get their data rows later through
	 * updateLifespan, which inserts when no row matches. Any SQL failure becomes
	 * RuntimeDataDBAccessException.
	 */
	public void createLifespan(Lifespan ls, String globalKeyValue) throws RuntimeDataDBAccessException {
		// Column 6 of this statement is VGLOBALKEYVALUEOBJECT; the constant names do not describe
		// local keys, the two queries differ only in that column.
		final String HAS_LOCAL_KEY_QUERY = "INSERT INTO AMIT.RUNTIMELIFESPAN "
				+ "(SITUATIONNAME,INITIATOR,EXPIRATIONINTERVALTASK,EXPIRATIONTIMETASK,GLOBALKEYVALUE,VGLOBALKEYVALUEOBJECT,NODEID,INITIATORDESC)"
				+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?)";

		// Same as the query above except column 6 is GLOBALKEYVALUEOBJECT.
		final String NO_LOCAL_KEY_QUERY = "INSERT INTO AMIT.RUNTIMELIFESPAN "
				+ "(SITUATIONNAME,INITIATOR,EXPIRATIONINTERVALTASK,EXPIRATIONTIMETASK,GLOBALKEYVALUE,GLOBALKEYVALUEOBJECT,NODEID,INITIATORDESC)"
				+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?)";

		PreparedStatement pstmt = null;
		Connection connection = null;
		ResultSet rs = null;
		try {

			connection = sitUtils.getConnection();

			// Serialized once and used both to choose the query and as the bound value for column
			// 6.
			byte[] globalKeyValueObjectArray = SerializationUtils.getInstance()
					.getByteArray(ls.getGlobalKeyValue());
			String query;
			// a large serialized global key goes to GLOBALKEYVALUEOBJECT
			if ((globalKeyValueObjectArray != null)
					&& globalKeyValueObjectArray.length > GLOBALKEYVALUEOBJECT_VARCHAR_SIZE) {
				// Example: a 30000-byte global key exceeds 27793 and picks this query.
				query = NO_LOCAL_KEY_QUERY;
			} else {
				query = HAS_LOCAL_KEY_QUERY;
			}

			// Wrapping the INSERT in SELECT ID FROM FINAL TABLE returns the inserted row's
			// generated ID as a result set, which is read with executeQuery below.
			pstmt = connection.prepareStatement("SELECT ID FROM FINAL TABLE ("
					+ query + ") WITH RS", Statement.RETURN_GENERATED_KEYS);

			/* SITUATIONNAME */
			String tempString = ls.getSituationName();
			pstmt.setString(1, tempString);
			/* INITIATOR */
			byte[] tempbyteArray = SerializationUtils.getInstance()
					.getByteArray(ls.getInitiator());
			// A null serialization result is bound as SQL NULL of type BLOB rather than as a null
			// byte array.
			if (tempbyteArray != null) {
				pstmt.setBytes(2, tempbyteArray);
			} else {
				pstmt.setNull(2, Types.BLOB);
			}

			tempbyteArray = SerializationUtils.getInstance().getByteArray(
					ls.getExpirationIntervalTask());
			if (tempbyteArray != null) {
				pstmt.setBytes(3, tempbyteArray);
			} else {
				pstmt.setNull(3, Types.BLOB);
			}

			tempbyteArray = SerializationUtils.getInstance().getByteArray(
					ls.getExpirationTimeTask());
			if (tempbyteArray != null) {
				pstmt.setBytes(4, tempbyteArray);
			} else {
				pstmt.setNull(4, Types.BLOB);
			}

			// This plain-text global key is what findByFullGlobalKeyValue, findFirst/findLast and
			// isFullKeyValueExists match with GLOBALKEYVALUE = ?.
			pstmt.setString(5, globalKeyValue);

			if (globalKeyValueObjectArray != null) {
				pstmt.setBytes(6, globalKeyValueObjectArray);
			} else {
				pstmt.setNull(6, Types.BLOB);
			}
			// The node id scopes this lifespan; node-filtered reads from another node id will not
			// see it.
			pstmt.setString(7, sitUtils.getAmitNodeId());
			String initDesc = ls.getInitiatorDesc();
			if (initDesc == null) {
				pstmt.setNull(8, Types.VARCHAR);
			} else {
				pstmt.setString(8, initDesc);
			}

			rs = pstmt.executeQuery();
			// The FINAL TABLE select returns one row per inserted row, so an empty result means
			// the insert produced nothing.
			if (!rs.next()) {
				throw new RuntimeDataDBAccessException(
						"No ID was generated for lifespan");
			}
			// The id arrives as a decimal and is narrowed to long, e.g. 1024 becomes 1024L.
			long generatedId = rs.getBigDecimal(1).longValue();
			ls.setId(generatedId);

			// Runs after setId because the segment rows are keyed by the new id.
			createKeySegments(connection, ls);

			// A situation with a local key has no data row yet at this point.
			if (!ls.getSituation().hasLocalKey()) {
				createLifespanData(connection, ls);
			}

		} catch (SQLException e) {

			throw new RuntimeDataDBAccessException(
					new StringBuffer("creating lifespan ").append(e.getMessage())
							.toString(), e);

		} finally {
			// Result set, statement and connection are closed in that order whether the method
			// succeeded or threw.
			closeResources(rs, pstmt, connection);
		}
	}
	/**
	 * Deletes the lifespan row by id alone, without a node id condition; only this one statement
	 * is issued.
	 */
	public void removeLifespan(long id)
			throws RuntimeDataDBAccessException {
		PreparedStatement ps = null;
		Connection con = null;
		try {
			con = sitUtils.getConnection();
			ps = con.prepareStatement("DELETE FROM AMIT.RUNTIMELIFESPAN WHERE ID = ?");
			ps.setLong(1, id);
			ps.executeUpdate();			
		} catch (SQLException e) {
			throw new RuntimeDataDBAccessException(
					new StringBuffer("removeLifespan ").append(e.getMessage()).toString(), e);
		}finally {
			closeResources(ps, con);
		}		
	}
	
	/**
	 * Reads every lifespan of the situation on this node whose full global key text equals strKey,
	 * joining only the data row for localKey. The operator is looked up first; an unknown
	 * situation raises RuntimeDataDBAccessException without a cause. Each joined row becomes its
	 * own wrapper.
	 */
	public List findByFullGlobalKeyValue(String strKey, String localKey, String desc) throws RuntimeDataDBAccessException {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		int operator;
		try {
			operator = sitUtils.getMetaData().
				getSituation(desc).getOperator();
		} catch (NoSuchElementException e1) {
			// Thrown before any connection is taken, so there is nothing to close.
			throw new RuntimeDataDBAccessException(new StringBuffer("Situation not defined ").
				append(desc).toString());
		}
		try {
			con = sitUtils.getConnection();
			String query;
			// Operator values 18, 19 and 20 select the variant that joins TIMERTASKS; any other
			// value reads lifespan and data only.
			if (operator == 19
				|| operator == 18
				|| operator == 20) {
				// Timer rows are limited to CORRELATEID 3, as in createQuery, so they match the
				// single pinned local key.
				query =	"SELECT LS.ID AS ID, SITUATIONNAME, INITIATOR, " +
					"INITIATORDESC, VGLOBALKEYVALUEOBJECT, GLOBALKEYVALUEOBJECT, " +
					"EXPIRATIONINTERVALTASK, EXPIRATIONTIMETASK, VLSDATA, " +
					"LSDATA, VLOCALKEYVALUEOBJECT, LOCALKEYVALUEOBJECT, " +
					"TASKHANDLE, TSKID FROM AMIT.RUNTIMELIFESPAN AS LS " +
					"LEFT JOIN AMIT.LIFESPANDATA DATA ON (LS.ID = DATA.ID) " +
					"AND (DATA.LOCALKEYVALUE = ?) LEFT JOIN AMIT.TIMERTASKS AS TSK ON " +
					"DATA.ID = TSK.ID AND DATA.LOCALKEYVALUE = TSK.LOCALKEYVALUE AND TSK.CORRELATEID = 3 " +
					"WHERE (NODEID = ?) AND (SITUATIONNAME = ?) AND " +
					"(GLOBALKEYVALUE = ?) ORDER BY LS.ID WITH RS USE AND KEEP UPDATE LOCKS";
			} else {
				query = "SELECT LS.ID AS ID, SITUATIONNAME, INITIATOR, " +
					"INITIATORDESC, VGLOBALKEYVALUEOBJECT, GLOBALKEYVALUEOBJECT, " +
					"EXPIRATIONINTERVALTASK, EXPIRATIONTIMETASK, VLSDATA, LSDATA, VLOCALKEYVALUEOBJECT, " +
					"LOCALKEYVALUEOBJECT FROM AMIT.RUNTIMELIFESPAN AS LS " +
					"LEFT JOIN AMIT.LIFESPANDATA DATA ON (LS.ID = DATA.ID) AND (DATA.LOCALKEYVALUE = ?)" +
					" WHERE (NODEID = ?) AND (SITUATIONNAME = ?) AND (GLOBALKEYVALUE = ?) " +
					"ORDER BY LS.ID WITH RS USE AND KEEP UPDATE LOCKS";
			}
			// localKey is bound first because its placeholder sits in the join condition, which
			// precedes the WHERE clause.
			ps = con.prepareStatement(query);
			ps.setString(1, localKey);
			ps.setString(2, sitUtils.getAmitNodeId());
			ps.setString(3, desc);
			ps.setString(4, strKey);
			rs = ps.executeQuery();
			// The single-row mapper suffices because the local key is pinned in the join.
			return getListFromResSetSingleRow(rs);			
		} catch (SQLException e) {
			throw new RuntimeDataDBAccessException(
				new StringBuffer("findByFullGlobalKeyValue ").append(e.getMessage()).toString(), e);		
		} catch (WrapperCreationException e1) {
			throw new RuntimeDataDBAccessException(
				new StringBuffer("findByFullGlobalKeyValue ").append(e1.getMessage()).toString(), e1);
		}
		finally {
			closeResources(rs, ps, con);		
		}		
	}
	/**
	 * Like the three-argument variant but without a local-key filter, so one lifespan can return
	 * several data and timer rows; those are merged into one wrapper per id.
	 */
	public List findByFullGlobalKeyValue(String strKey, String desc) throws RuntimeDataDBAccessException {	
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		int operator;
		try {
			operator = sitUtils.getMetaData().
				getSituation(desc).getOperator();
		} catch (NoSuchElementException e1) {
			throw new RuntimeDataDBAccessException(new StringBuffer("Situation not defined ").
				append(desc).toString());
		}
		try {
			con = sitUtils.getConnection();
			String query;
			if (operator == 19
				|| operator == 18
				|| operator == 20) {
				// Ordering by LS.ID then TSK.TSKID keeps a lifespan's rows adjacent and its timer
				// tasks in id order, which the merge relies on. Here the timer join has no
				// CORRELATEID condition.
				query = "SELECT LS.ID AS ID, SITUATIONNAME, INITIATOR, " +
				"INITIATORDESC, VGLOBALKEYVALUEOBJECT, GLOBALKEYVALUEOBJECT, " +
				"EXPIRATIONINTERVALTASK, EXPIRATIONTIMETASK, VLSDATA, " +
				"LSDATA, VLOCALKEYVALUEOBJECT, LOCALKEYVALUEOBJECT, " + 
				"TASKHANDLE, TSKID FROM AMIT.RUNTIMELIFESPAN AS LS " +
				"LEFT JOIN AMIT.LIFESPANDATA AS DATA ON (LS.ID = DATA.ID) " +
				"LEFT JOIN AMIT.TIMERTASKS AS TSK ON DATA.ID = TSK.ID AND DATA.LOCALKEYVALUE = TSK.LOCALKEYVALUE " +
				"WHERE (NODEID = ?) AND (SITUATIONNAME = ?) AND (GLOBALKEYVALUE = ?) " +
				"ORDER BY LS.ID, TSK.TSKID WITH RS USE AND KEEP UPDATE LOCKS";
			} else {
				query = "SELECT LS.ID AS ID, SITUATIONNAME, INITIATOR, " +
				"INITIATORDESC, VGLOBALKEYVALUEOBJECT, GLOBALKEYVALUEOBJECT, " +
				"EXPIRATIONINTERVALTASK, EXPIRATIONTIMETASK, VLSDATA, " +
				"LSDATA, VLOCALKEYVALUEOBJECT, LOCALKEYVALUEOBJECT " +
				"FROM AMIT.RUNTIMELIFESPAN AS LS " +
				"LEFT JOIN AMIT.LIFESPANDATA AS DATA ON (LS.ID = DATA.ID) " +
				"WHERE (NODEID = ?) AND (SITUATIONNAME = ?) AND (GLOBALKEYVALUE = ?) " +
				"ORDER BY LS.ID WITH RS USE AND KEEP UPDATE LOCKS";
			}
			ps = con.prepareStatement(query);
			ps.setString(1, sitUtils.getAmitNodeId());
			ps.setString(2, desc);
			ps.setString(3, strKey);
			rs = ps.executeQuery();
			// Rows are merged per lifespan id, so the list holds one wrapper per id.
			return getListFromResSetSeveralRows(rs);		
		} catch (SQLException e) {
			throw new RuntimeDataDBAccessException(
				new StringBuffer("findByFullGlobalKeyValue ").append(e.getMessage()).toString(), e);		
		} catch (WrapperCreationException e1) {
			throw new RuntimeDataDBAccessException(
				new StringBuffer("findByFullGlobalKeyValue ").append(e1.getMessage()).toString(), e1);
		}
		finally {
			closeResources(rs, ps, con);		
		}		
	}
	/**
	 * Returns a wrapper built from the first joined row of lifespan id, or null when no row
	 * exists. No node id filter is applied. ORDER BY TSKID ASC makes that first row the one with
	 * the lowest timer task id, and further rows are not read or merged.
	 */
	public LifespanResultSetWrapper findById(long id) throws RuntimeDataDBAccessException {	
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			con = sitUtils.getConnection();
			ps = con.prepareStatement("SELECT LS.ID AS ID, SITUATIONNAME, INITIATOR, " +
					"INITIATORDESC, VGLOBALKEYVALUEOBJECT, GLOBALKEYVALUEOBJECT, " +
					"EXPIRATIONINTERVALTASK, EXPIRATIONTIMETASK, VLSDATA, " +
					"LSDATA, VLOCALKEYVALUEOBJECT, LOCALKEYVALUEOBJECT, " + 
					"TASKHANDLE, TSKID FROM AMIT.RUNTIMELIFESPAN AS LS " +
					"LEFT JOIN AMIT.LIFESPANDATA AS DATA ON (LS.ID = DATA.ID) " +
					"LEFT JOIN AMIT.TIMERTASKS AS TSK ON DATA.ID = TSK.ID AND DATA.LOCALKEYVALUE = TSK.LOCALKEYVALUE " +
					"WHERE (LS.ID = ?) " +
					"ORDER BY TSKID ASC OPTIMIZE FOR 1 ROWS WITH RS USE AND KEEP UPDATE LOCKS");
			ps.setLong(1, id);
			rs = ps.executeQuery();
			LifespanResultSetWrapper wrapper = null;
			// A lifespan with several data or timer rows is still represented only by this first
			// row.
			if (rs.next()) {
				wrapper = LifespanResultSetWrapper.createWrapper(sitUtils, rs);				
			}
			return wrapper;	
		} catch (SQLException e) {
			throw new RuntimeDataDBAccessException(
				new StringBuffer("findById ").append(e.getMessage()).toString(), e);		
		} catch (WrapperCreationException e1) {
			throw new RuntimeDataDBAccessException(
				new StringBuffer("findById ").append(e1.getMessage()).toString(), e1);
		}
		finally {
			closeResources(rs, ps, con);		
		}
	}
	/**
	 * Returns the lifespan with the smallest id for the full key, or null when none exists.
	 * OPTIMIZE FOR 1 ROWS is only an access-path hint: all matching rows are still fetched and
	 * merged before the first wrapper is taken.
	 */
	public LifespanResultSetWrapper findFirstByFullGlobalKeyValue(String strKey, String desc)
		throws RuntimeDataDBAccessException {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		int operator;
		try {
			operator = sitUtils.getMetaData().
				getSituation(desc).getOperator();
		} catch (NoSuchElementException e1) {
			throw new RuntimeDataDBAccessException(new StringBuffer("Situation not defined ").
				append(desc).toString());
		}
		try {
			con = sitUtils.getConnection();
			String query;
			if (operator == 19
				|| operator == 18
				|| operator == 20) {
				// Operators 18, 19 and 20 add the timer join, without a CORRELATEID condition.
				query = "SELECT LS.ID AS ID, SITUATIONNAME, INITIATOR, " +
					"INITIATORDESC, VGLOBALKEYVALUEOBJECT, GLOBALKEYVALUEOBJECT, " +
					"EXPIRATIONINTERVALTASK, EXPIRATIONTIMETASK, VLSDATA, " +
					"LSDATA, VLOCALKEYVALUEOBJECT, LOCALKEYVALUEOBJECT, " + 
					"TASKHANDLE, TSKID FROM AMIT.RUNTIMELIFESPAN AS LS " +
					"LEFT JOIN AMIT.LIFESPANDATA AS DATA ON (LS.ID = DATA.ID) " +
					"LEFT JOIN AMIT.TIMERTASKS AS TSK ON DATA.ID = TSK.ID AND DATA.LOCALKEYVALUE = TSK.LOCALKEYVALUE " +
					"WHERE (NODEID = ?) AND  (SITUATIONNAME = ?) AND (GLOBALKEYVALUE = ?)  " +
					"ORDER BY LS.ID ASC OPTIMIZE FOR 1 ROWS WITH RS USE AND KEEP UPDATE LOCKS";
			} else { 
				query = "SELECT LS.ID AS ID, SITUATIONNAME, INITIATOR, " +
				"INITIATORDESC, VGLOBALKEYVALUEOBJECT, GLOBALKEYVALUEOBJECT, " +
				"EXPIRATIONINTERVALTASK, EXPIRATIONTIMETASK, VLSDATA, " +
				"LSDATA, VLOCALKEYVALUEOBJECT, LOCALKEYVALUEOBJECT " +
				"FROM AMIT.RUNTIMELIFESPAN AS LS " +
				"LEFT JOIN AMIT.LIFESPANDATA AS DATA ON (LS.ID = DATA.ID) " +
				"WHERE (NODEID = ?) AND  (SITUATIONNAME = ?) AND (GLOBALKEYVALUE = ?)  " +
				"ORDER BY LS.ID ASC OPTIMIZE FOR 1 ROWS WITH RS USE AND KEEP UPDATE LOCKS";
			}
			ps = con.prepareStatement(query);
			ps.setString(1, sitUtils.getAmitNodeId());
			ps.setString(2, desc);
			ps.setString(3, strKey);
			rs = ps.executeQuery();
			LifespanResultSetWrapper wrapper = null;
			// Merging first means the returned wrapper carries all data and timer rows of that id.
			List lst = getListFromResSetSeveralRows(rs);
			if (!lst.isEmpty()) {
				wrapper = (LifespanResultSetWrapper)lst.get(0);
			}
			return wrapper;
		} catch (SQLException e) {
			throw new RuntimeDataDBAccessException(
				new StringBuffer("findFirstByFullGlobalKeyValue ").
					append(e.getMessage()).toString(), e);		
		} catch (WrapperCreationException e1) {
			throw new RuntimeDataDBAccessException(
				new StringBuffer("findFirstbyFullGlobalKeyValue ").append(e1.getMessage()).toString(), e1);
		}
		finally {
			closeResources(rs, ps, con);		
		}	
	}
	/**
	 * Returns the lifespan with the largest id for the full key, or null. FETCH FIRST ROW ONLY
	 * limits the result to one joined row, so the merge step sees a single row and the wrapper
	 * reflects at most one data row and one timer row.
	 */
	public LifespanResultSetWrapper findLastByFullGlobalKeyValue(String strKey, String desc)
		throws RuntimeDataDBAccessException {	
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		int operator;
		try {
			operator = sitUtils.getMetaData().
				getSituation(desc).getOperator();
		} catch (NoSuchElementException e1) {
			throw new RuntimeDataDBAccessException(new StringBuffer("Situation not defined ").
				append(desc).toString());
		}
		try {
			con = sitUtils.getConnection();
			String query;
			if (operator == 19
				|| operator == 18
				|| operator == 20) {
				// Descending id order makes the single fetched row belong to the newest lifespan.
				query = "SELECT LS.ID AS ID, SITUATIONNAME, INITIATOR, " +
					"INITIATORDESC, VGLOBALKEYVALUEOBJECT, GLOBALKEYVALUEOBJECT, " +
					"EXPIRATIONINTERVALTASK, EXPIRATIONTIMETASK, VLSDATA, " +
					"LSDATA, VLOCALKEYVALUEOBJECT, LOCALKEYVALUEOBJECT, " + 
					"TASKHANDLE, TSKID FROM AMIT.RUNTIMELIFESPAN AS LS " +
					"LEFT JOIN AMIT.LIFESPANDATA AS DATA ON (LS.ID = DATA.ID) " +
					"LEFT JOIN AMIT.TIMERTASKS AS TSK ON DATA.ID = TSK.ID AND DATA.LOCALKEYVALUE = TSK.LOCALKEYVALUE " +
					"WHERE (NODEID = ?) AND  (SITUATIONNAME = ?) AND (GLOBALKEYVALUE = ?) " +
					"ORDER BY LS.ID DESC FETCH FIRST ROW ONLY " +
					"WITH RS USE AND KEEP UPDATE LOCKS";
			} else {
				query = "SELECT LS.ID AS ID, SITUATIONNAME, INITIATOR, " +
				"INITIATORDESC, VGLOBALKEYVALUEOBJECT, GLOBALKEYVALUEOBJECT, " +
				"EXPIRATIONINTERVALTASK, EXPIRATIONTIMETASK, VLSDATA, " +
				"LSDATA, VLOCALKEYVALUEOBJECT, LOCALKEYVALUEOBJECT " +
				"FROM AMIT.RUNTIMELIFESPAN AS LS " +
				"LEFT JOIN AMIT.LIFESPANDATA AS DATA ON (LS.ID = DATA.ID) " +
				"WHERE (NODEID = ?) AND  (SITUATIONNAME = ?) AND (GLOBALKEYVALUE = ?) " +
				"ORDER BY LS.ID DESC FETCH FIRST ROW ONLY " +
				"WITH RS USE AND KEEP UPDATE LOCKS";
			}
			ps = con.prepareStatement(query);
			ps.setString(1, sitUtils.getAmitNodeId());
			ps.setString(2, desc);
			ps.setString(3, strKey);
			rs = ps.executeQuery();
			LifespanResultSetWrapper wrapper = null;
			// With one row at most the list holds zero or one wrapper.
			List lst = getListFromResSetSeveralRows(rs);
			if (!lst.isEmpty()) {
				wrapper = (LifespanResultSetWrapper)lst.get(0);
			}
			return wrapper;
		} catch (SQLException e) {
			throw new RuntimeDataDBAccessException(
				new StringBuffer("findLastByFullGlobalKeyValue ").append(e.getMessage()).toString(), e);		
		} catch (WrapperCreationException e1) {
			throw new RuntimeDataDBAccessException(
					new StringBuffer("findLastByFullGlobalKeyValue ").append(e1.getMessage()).toString(), e1);
		}
		finally {
			closeResources(rs, ps, con);		
		}		
	}
	/**
	 * Reads and merges all joined rows of lifespan id, deletes the lifespan and returns the
	 * wrapper read before the delete; returns null and deletes nothing when no row exists. The
	 * delete is done by removeLifespan on a connection it obtains itself.
	 */
	public LifespanResultSetWrapper removeById(long id) throws RuntimeDataDBAccessException {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			con = sitUtils.getConnection();
			// LOCALKEYVALUEOBJECT appears twice in this select list; the wrapper reads the columns
			// it needs from the result set.
			ps = con.prepareStatement("SELECT LS.ID AS ID, SITUATIONNAME, INITIATOR, " +
					"INITIATORDESC, VGLOBALKEYVALUEOBJECT, GLOBALKEYVALUEOBJECT, " +
					"EXPIRATIONINTERVALTASK, EXPIRATIONTIMETASK, VLSDATA, " +
					"LSDATA, VLOCALKEYVALUEOBJECT, LOCALKEYVALUEOBJECT, LOCALKEYVALUEOBJECT, " +
					"TASKHANDLE, TSKID FROM AMIT.RUNTIMELIFESPAN AS LS " +
					"LEFT JOIN AMIT.LIFESPANDATA AS DATA ON (LS.ID = DATA.ID) " +
					"LEFT JOIN AMIT.TIMERTASKS AS TSK ON DATA.ID = TSK.ID AND DATA.LOCALKEYVALUE = TSK.LOCALKEYVALUE " +
					"WHERE (LS.ID = ?)" +
					"WITH RS USE AND KEEP UPDATE LOCKS");
			ps.setLong(1, id);
			rs = ps.executeQuery();
			LifespanResultSetWrapper ret = null;
			// The query has no ORDER BY; all rows share the single id, so they merge into one
			// wrapper anyway.
			List lst = getListFromResSetSeveralRows(rs);
			if (!lst.isEmpty()) {
				ret = (LifespanResultSetWrapper)lst.get(0);					
				// Called only after the wrapper is fully built, so the returned data comes from
				// the state before deletion.
				removeLifespan(id);
				return ret;					
			} else {
				// No lifespan with this id: nothing is deleted.
				return null;
			}			
		} catch (SQLException e) {
			throw new RuntimeDataDBAccessException(
				new StringBuffer("findById ").append(e.getMessage()).toString(), e);		
		} catch (WrapperCreationException e1) {
			throw new RuntimeDataDBAccessException(
				new StringBuffer("findById ").append(e1.getMessage()).toString(), e1);
		}
		finally {
			closeResources(rs, ps, con);		
		}
	}
	/**
	 * Finds lifespans whose key segments match name/value pairs in params, with data for localKey
	 * joined. Positions 1 and 2 are bound here, params fills positions 3 onward and localKey the
	 * last one, so params must supply every placeholder createQuery emits between them. With
	 * keySegmentsNum 1 that is two entries: segment name then segment value.
	 */
	public List findByPartialGlobalKey(int keySegmentsNum,
		String[] params, String sitDesc, String localKey) throws RuntimeDataDBAccessException {		
			int operator;
			try {
				operator = sitUtils.getMetaData().
					getSituation(sitDesc).getOperator();
			} catch (NoSuchElementException e1) {
				throw new RuntimeDataDBAccessException(new StringBuffer("Situation not defined ").
					append(sitDesc).toString());
			}
			boolean temporal = false;
			// temporal operators also read the timer tasks
			if (operator == 19
				|| operator == 18
				|| operator == 20) {
				temporal = true;
			}
			// The query is built before a connection is taken, so its text depends only on the
			// segment count and operator.
			String queryString = createQuery(keySegmentsNum, temporal);	
			Connection con = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				con = sitUtils.getConnection();
				ps = con.prepareStatement(queryString);				
				ps.setString(1, sitUtils.getAmitNodeId());
				ps.setString(2, sitDesc);				
				// params[0] lands on placeholder 3, params[1] on 4, and so on.
				for (int i = 0; i < params.length; i++) {
					ps.setString(i+3, params[i]);	// 3 - hardcooded values in createQuery function				
				}
				// For keySegmentsNum 1 and two params, localKey is bound to placeholder 5, the
				// LOCALKEYVALUE condition of the data join.
				ps.setString(params.length+3, localKey);
				rs = ps.executeQuery();
				// Each row becomes its own wrapper; the local key is pinned in the join.
				return getListFromResSetSingleRow(rs);				
			} catch (SQLException e) {
				throw new RuntimeDataDBAccessException(
						new StringBuffer("findByPartialGlobalKey ").
							append(e.getMessage()).toString(), e);		
			} catch (WrapperCreationException e1) {
				throw new RuntimeDataDBAccessException(
						new StringBuffer("findByPartialGlobalKey ").
							append(e1.getMessage()).toString(), e1);
			}			
			finally {
				closeResources(rs, ps, con);		
			}
    }
    /**
     * Lists every lifespan of the situation on this node, with only the data row for localKey
     * joined. Lifespans without such a data row still appear, with null data columns, because of
     * the LEFT JOIN.
     */
    public List findBySituationDesc(String desc, String localKey) 
  		throws RuntimeDataDBAccessException {
		
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		int operator;
		try {
			operator = sitUtils.getMetaData().
				getSituation(desc).getOperator();
		} catch (NoSuchElementException e1) {
			throw new RuntimeDataDBAccessException(new StringBuffer("Situation not defined ").
				append(desc).toString());
		}
		try {
			con = sitUtils.getConnection();
			String query;
			if (operator == 19 
				|| operator == 18
				|| operator == 20) {		
				// The temporal variant restricts timers to CORRELATEID 3, the same restriction as
				// the other local-key reads.
				query = "SELECT LS.ID AS ID, SITUATIONNAME, INITIATOR, " +
					"INITIATORDESC, VGLOBALKEYVALUEOBJECT, GLOBALKEYVALUEOBJECT, " +
					"EXPIRATIONINTERVALTASK, EXPIRATIONTIMETASK, VLSDATA, " +
					"LSDATA, VLOCALKEYVALUEOBJECT, LOCALKEYVALUEOBJECT, " +
					"TASKHANDLE, TSKID FROM AMIT.RUNTIMELIFESPAN AS LS " +
					"LEFT JOIN AMIT.LIFESPANDATA AS DATA ON LS.ID = DATA.ID AND DATA.LOCALKEYVALUE = ? " +
					"LEFT JOIN AMIT.TIMERTASKS AS TSK ON DATA.ID = TSK.ID AND DATA.LOCALKEYVALUE = TSK.LOCALKEYVALUE AND TSK.CORRELATEID = " +
					"3 WHERE (NODEID = ?) AND " +
					"(SITUATIONNAME = ?) ORDER BY LS.ID WITH RS USE AND KEEP UPDATE LOCKS";
			} else {
				query = "SELECT LS.ID AS ID, SITUATIONNAME, INITIATOR, " +
					"INITIATORDESC, VGLOBALKEYVALUEOBJECT, GLOBALKEYVALUEOBJECT, " +
					"EXPIRATIONINTERVALTASK, EXPIRATIONTIMETASK, VLSDATA, " +
					"LSDATA, VLOCALKEYVALUEOBJECT, LOCALKEYVALUEOBJECT " +
					"FROM AMIT.RUNTIMELIFESPAN AS LS " +
					"LEFT JOIN AMIT.LIFESPANDATA AS DATA ON LS.ID = DATA.ID AND DATA.LOCALKEYVALUE = ? " +
					"WHERE (NODEID = ?) AND (SITUATIONNAME = ?) ORDER BY LS.ID " +
					"WITH RS USE AND KEEP UPDATE LOCKS";			
			}
			ps = con.prepareStatement(query);			
			// localKey comes first because its placeholder is in the data join, before the WHERE
			// clause.
			ps.setString(1, localKey);
			ps.setString(2, sitUtils.getAmitNodeId());
			ps.setString(3, desc);
			rs = ps.executeQuery();
			// No merging: one wrapper per joined row.
			return getListFromResSetSingleRow(rs);		
		} catch (SQLException e) {
			throw new RuntimeDataDBAccessException(
					new StringBuffer("findBySitutaionDesc ").append(e.getMessage()).toString(), e);		
		} catch (WrapperCreationException e1) {
			throw new RuntimeDataDBAccessException(
					new StringBuffer("findBySitutaionDesc ").append(e1.getMessage()).toString(), e1);
		}
		finally {
			closeResources(rs, ps, con);		
		}		
	}
    /**
     * Lists every lifespan of the situation on this node with all its data and timer rows, merged
     * into one wrapper per lifespan id.
     */
    public List findBySituationDesc(String desc) 
    	throws RuntimeDataDBAccessException {

		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		int operator;
		try {
			operator = sitUtils.getMetaData().
				getSituation(desc).getOperator();
		} catch (NoSuchElementException e1) {
			throw new RuntimeDataDBAccessException(new StringBuffer("Situation not defined ").
				append(desc).toString());
		}
		try {
			con = sitUtils.getConnection();
			String query;
			if (operator == 19 
				|| operator == 18 
				|| operator == 20) {
				// Here the timer join has no CORRELATEID condition and the order is by LS.ID only,
				// which is enough for the merge to group a lifespan's rows.
				query = "SELECT LS.ID AS ID, SITUATIONNAME, INITIATOR, " +
				"INITIATORDESC, VGLOBALKEYVALUEOBJECT, GLOBALKEYVALUEOBJECT, " +
				"EXPIRATIONINTERVALTASK, EXPIRATIONTIMETASK, VLSDATA, " +
				"LSDATA, VLOCALKEYVALUEOBJECT, LOCALKEYVALUEOBJECT, " +
				"TASKHANDLE, TSKID FROM AMIT.RUNTIMELIFESPAN AS LS " +
				"LEFT JOIN AMIT.LIFESPANDATA AS DATA ON LS.ID = DATA.ID " +
				"LEFT JOIN AMIT.TIMERTASKS AS TSK ON DATA.ID = TSK.ID AND DATA.LOCALKEYVALUE = TSK.LOCALKEYVALUE " +
				"WHERE (NODEID = ?) AND (SITUATIONNAME = ?) ORDER BY LS.ID WITH RS USE AND KEEP UPDATE LOCKS";
			} else {
				query = "SELECT LS.ID AS ID, SITUATIONNAME, INITIATOR, " +
				"INITIATORDESC, VGLOBALKEYVALUEOBJECT, GLOBALKEYVALUEOBJECT, " +
				"EXPIRATIONINTERVALTASK, EXPIRATIONTIMETASK, VLSDATA, " +
				"LSDATA, VLOCALKEYVALUEOBJECT, LOCALKEYVALUEOBJECT " +
				"FROM AMIT.RUNTIMELIFESPAN AS LS " +
				"LEFT JOIN AMIT.LIFESPANDATA AS DATA ON LS.ID = DATA.ID " +
				"WHERE (NODEID = ?) AND (SITUATIONNAME = ?) ORDER BY LS.ID " +
				"WITH RS USE AND KEEP UPDATE LOCKS";
			}
			ps = con.prepareStatement(query);
			ps.setString(1, sitUtils.getAmitNodeId());
			ps.setString(2, desc);
			rs = ps.executeQuery();
			return getListFromResSetSeveralRows(rs);
		} catch (SQLException e) {
			throw new RuntimeDataDBAccessException(
					new StringBuffer("findBySitutaionDesc ").append(e.getMessage()).toString(), e);		
		} catch (WrapperCreationException e1) {
			throw new RuntimeDataDBAccessException(
					new StringBuffer("findBySitutaionDesc ").append(e1.getMessage()).toString(), e1);
		}
		finally {
			closeResources(rs, ps, con);		
		}			
	}	
	
	
    /**
     * Reports whether this node holds no lifespan for the situation. FOR READ ONLY with no lock
     * clause, and only the presence of a first row is checked.
     */
    public boolean isEmptyForSituationDesc(String sitDesc) 
    	throws RuntimeDataDBAccessException {

		final String query = "SELECT ID FROM AMIT.RUNTIMELIFESPAN "+
		"WHERE (NODEID = ?) AND (SITUATIONNAME = ?) FOR READ ONLY OPTIMIZE FOR 1 ROWS";

		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			con = sitUtils.getConnection();
			ps = con.prepareStatement(query);
			ps.setString(1, sitUtils.getAmitNodeId());
			ps.setString(2, sitDesc);
			rs = ps.executeQuery();
			// No row at all means empty, so true is returned.
			if (!rs.next()){
				return true;
			} else {
				return false;
			}	
		} catch (SQLException e) {
			throw new RuntimeDataDBAccessException(
					new StringBuffer("isEmptyForSituationDesc ").append(e.getMessage()).toString(), e);		
		} 
		finally {
			closeResources(rs, ps, con);		
		}
    }
    
    /**
     * Reports whether a lifespan with exactly this global key text exists for the situation on
     * this node; the value must match what createLifespan stored as GLOBALKEYVALUE.
     */
    public boolean isFullKeyValueExists(String sitDesc, String keyValue) 
		throws RuntimeDataDBAccessException {
    	final String query = "SELECT ID FROM AMIT.RUNTIMELIFESPAN "+
    	"WHERE (NODEID = ?) AND (SITUATIONNAME = ?) AND (GLOBALKEYVALUE = ?) FOR READ ONLY OPTIMIZE FOR 1 ROWS";
    	Connection con = null;
    	PreparedStatement ps = null;
    	ResultSet rs = null;
    	try {
    		con = sitUtils.getConnection();
    		ps = con.prepareStatement(query);
    		ps.setString(1, sitUtils.getAmitNodeId());
    		ps.setString(2, sitDesc);
    		ps.setString(3, keyValue);
    		rs = ps.executeQuery();
    		// One row is enough, so the result set is not read further.
    		if (!rs.next()){
    			return false;
    		} else {
    			return true;
    		}
    		} catch (SQLException e) {
    		throw new RuntimeDataDBAccessException(
    				new StringBuffer("isFullKeyValueExists ").append(e.getMessage()).toString(), e); 		
    		}
    		
    		finally {
    			closeResources(rs, ps, con);
    		}
    }

	/**
	 * Stores a serialized task handle for the situation on this node; getAllTimedInitiatorsTasks
	 * later reads and deletes these rows. Each call inserts another row, with no check for
	 * duplicates in this code.
	 */
	public void addTimedInitiatorTask(String sitName, ITaskHandle taskHandle)
		throws RuntimeDataDBAccessException {
		final String QUERY ="INSERT INTO AMIT.SITUATIONINITTASKS " +
			"(NODEID, SITUATIONNAME, TASKHANDLE) VALUES (?, ?, ?) WITH RS";
		PreparedStatement pstmt = null;
		Connection connection = null;
		try {
			connection = sitUtils.getConnection();
			pstmt = connection.prepareStatement(QUERY);
			pstmt.setString(1, sitUtils.getAmitNodeId());
			pstmt.setString(2, sitName);
			// A null serialization result is stored as SQL NULL.
			byte[] tempbyteArray = SerializationUtils.getInstance().getByteArray(taskHandle);
			if (tempbyteArray != null) {
				pstmt.setBytes(3, tempbyteArray);
			} else {
				pstmt.setNull(3, Types.BLOB);
			}
			pstmt.executeUpdate();		
		} catch (SQLException e) {
			throw new RuntimeDataDBAccessException(
					new StringBuffer("creating situation ").append(e.getMessage()).toString(), e);									
		} finally {
		  closeResources(pstmt, connection);
		}		
	}   
    
    /**
	  * Creates situation
	  * @param sitName - the situation name to create
	  * @param state - record DB current state
	  */
	public void createSituation(String sitName, int state) throws RuntimeDataDBAccessException {
		// State is a plain int; getSituationState reads it and updateSituationState overwrites it
		// for the same node id and situation name.
		final String QUERY ="INSERT INTO AMIT.RUNTIMESITUATION " +
			"(NODEID, SITUATIONNAME, SITUATIONSTATE) VALUES (?, ?, ?) WITH RS";
		PreparedStatement pstmt = null;
		Connection connection = null;
		try {
			connection = sitUtils.getConnection();
			pstmt = connection.prepareStatement(QUERY);
			pstmt.setString(1, sitUtils.getAmitNodeId());
			pstmt.setString(2, sitName);
			pstmt.setInt(3, state);
			pstmt.executeUpdate();		
		} catch (SQLException e) {
			throw new RuntimeDataDBAccessException(
					new StringBuffer("creating situation ").append(e.getMessage()).toString(), e);									
		} finally {
		  closeResources(pstmt, connection);
		}		
	}
	/**
	 * Reads the stored timed initiator tasks of a situation and deletes them from DB
	 * @param sitName - the situation name
	 * @return the deserialized task handles
	 */
	public List getAllTimedInitiatorsTasks(String sitName) 
		throws RuntimeDataDBAccessException {			
			// Reads all handles for this node and situation; the DELETE below then removes the
			// same rows on the same connection.
			final String QUERY ="SELECT TASKHANDLE FROM AMIT.SITUATIONINITTASKS " +
				"WHERE NODEID = ? AND SITUATIONNAME = ? WITH RS";
			PreparedStatement pstmt = null;
			Connection connection = null;
			ResultSet rs = null;
			try {
				connection = sitUtils.getConnection();
				pstmt = connection.prepareStatement(QUERY);
				pstmt.setString(1, sitUtils.getAmitNodeId());
				pstmt.setString(2, sitName);
				rs = pstmt.executeQuery();
				LinkedList tasks = new LinkedList();
				// Each BLOB is deserialized into an Object, so the returned list may hold any type
				// the stored bytes decode to.
				while(rs.next()){
					Object taskHandle = SerializationUtils.getInstance().
						getObject(rs.getBlob(1));
					tasks.add(taskHandle);
				}				
				// The read statement and result set are closed before pstmt is reassigned,
				// otherwise the first statement would remain open once the variable points at the
				// delete statement.
				if (rs != null) {
					try {
						rs.close();
					} catch (SQLException ignore) {
					}
				}
				if (pstmt != null) {
					try {
						pstmt.clearParameters();
						pstmt.close();
					} catch (SQLException ignore) {
					}
				}
				// removing not needed rows
				pstmt = connection.prepareStatement("DELETE FROM AMIT.SITUATIONINITTASKS " +
					"WHERE NODEID = ? AND SITUATIONNAME = ? WITH RS");
				// The delete uses the same node and situation filter as the select, so the rows
				// just read are the ones removed.
				pstmt.setString(1, sitUtils.getAmitNodeId());
				pstmt.setString(2, sitName);
				// The list is returned only after the delete succeeds; an SQL failure in either
				// step raises RuntimeDataDBAccessException instead.
				pstmt.executeUpdate();
				return tasks;
			} catch (SQLException e) {
				throw new RuntimeDataDBAccessException(
						new StringBuffer("get situation state ").append(e.getMessage()).toString(), e);									
			} finally {
			  closeResources(rs, pstmt, connection);
			}		
		}
	/**
	 * Get situation state
	 * @param sitName - the situation name to check
	 * @return situation state
	 */
	public int getSituationState(String sitName) throws RuntimeDataDBAccessException {	
		// Expects one RUNTIMESITUATION row per node and situation; only the first row is read.
		final String QUERY ="SELECT SITUATIONSTATE FROM AMIT.RUNTIMESITUATION " +
			"WHERE NODEID = ? AND SITUATIONNAME = ? WITH RS";
		PreparedStatement pstmt = null;
		Connection connection = null;
		ResultSet rs = null;
		try {
			connection = sitUtils.getConnection();
			pstmt = connection.prepareStatement(QUERY);
			pstmt.setString(1, sitUtils.getAmitNodeId());
			pstmt.setString(2, sitName);
			rs = pstmt.executeQuery();
			// A missing row is an error rather than a default state; this exception is not an
			// SQLException, so it passes the catch unchanged.
			if (!rs.next()) {
				throw new RuntimeDataDBAccessException(new StringBuffer("Situation ").
					append(sitName).append(" doesn't exist in the DB").toString());
			} else {
				return rs.getInt(1);
			}
		} catch (SQLException e) {
			throw new RuntimeDataDBAccessException(
					new StringBuffer("get situation state ").append(e.getMessage()).toString(), e);									
		} finally {
		  closeResources(rs, pstmt, connection);
		}		
	}
	/**
	 * removes situation from DB
	 * @param sitName - the situation name to remove
	 */
	public void removeSituation(String sitName) throws RuntimeDataDBAccessException{
		// Deletes the state row for this node only; no other tables are touched.
		final String QUERY ="DELETE FROM AMIT.RUNTIMESITUATION " +
			"WHERE NODEID = ? AND SITUATIONNAME = ?";
		PreparedStatement pstmt = null;
		Connection connection = null;	
		try {
			connection = sitUtils.getConnection();
			pstmt = connection.prepareStatement(QUERY);	
			pstmt.setString(1, sitUtils.getAmitNodeId());
			pstmt.setString(2, sitName);
			pstmt.executeUpdate();						
		} catch (SQLException e) {
			throw new RuntimeDataDBAccessException(
					new StringBuffer("removing situation ").append(e.getMessage()).toString(), e);									
		} finally {
		  closeResources(pstmt, connection);
		}		
	}
	
	
	/**
	 * Updates the timer rows after a timer fires. For an AfterLifespan the fired task's row, found
	 * by TSKID, is deleted. Any other lifespan is cast to SingleTimerTaskLifespan: if it now holds
	 * a handle, that handle's bytes replace TASKHANDLE in the row whose TSKID is originalHandle's
	 * id; if it holds none, rows whose ID column equals originalHandle.getId() are deleted.
	 */
	public void updateTemporalLsForTimerNotification(TemporalLifespan ls, 
		IdentifiableTaskHandle originalHandle) 
				throws RuntimeDataDBAccessException {

		final String QUERYCREATEAFTERLIFESPAN = "DELETE FROM AMIT.TIMERTASKS WHERE TSKID = ? WITH RS";
		final String QUERYCREATESINGLETIMER = "UPDATE AMIT.TIMERTASKS SET TASKHANDLE = ? WHERE TSKID = ? WITH RS";
		final String QUERYFORTIMER = "DELETE FROM AMIT.TIMERTASKS WHERE ID = ? WITH RS";
		
		PreparedStatement pstmt = null;
		Connection connection = null;	
		try {
			connection = sitUtils.getConnection();		
			// After lifespans keep one timer row per task, so only the fired one is removed.
			if (ls instanceof AfterLifespan) {
				pstmt = connection.prepareStatement(QUERYCREATEAFTERLIFESPAN);
				pstmt.setLong(1, originalHandle.getId());
			} else {
				ITaskHandle handle = ((SingleTimerTaskLifespan)ls).getTaskHandle();
				// A non-null handle means a follow-up timer exists and is kept by overwriting the
				// stored handle in place.
				if (handle != null) {
					pstmt = connection.prepareStatement(QUERYCREATESINGLETIMER);
					pstmt.setBytes(1, SerializationUtils.getInstance().getByteArray(handle));				
					pstmt.setLong(2, originalHandle.getId());				
				} else {
					pstmt = connection.prepareStatement(QUERYFORTIMER);
					pstmt.setLong(1, originalHandle.getId());
				}										
			}
			// Exactly one of the three statements was prepared above, so pstmt is always set here.
			pstmt.executeUpdate();
		} catch (SQLException e) {
			throw new RuntimeDataDBAccessException(
					new StringBuffer("updating situation state ").
						append(e.getMessage()).toString(), e);
		} finally {
			closeResources(pstmt, connection);
		}
	}
	/**
	 * Overwrites the LIFESPANDATA row for the lifespan's id and local key, and inserts one through
	 * createLifespanData when none matched and the local key is non-empty; a null or empty local
	 * key with no match is an error. The UPDATE is wrapped in SELECT ID FROM FINAL TABLE so an
	 * empty result shows that no row was updated.
	 */
	public void updateLifespan(Lifespan ls) throws RuntimeDataDBAccessException {
		PreparedStatement pstmt = null;		
		ResultSet rs = null;
		Connection connection = null;		
		try {
			connection = sitUtils.getConnection();		
			// The same id and local key values are bound twice, once for the UPDATE and once for
			// the outer select, giving six placeholders.
			pstmt = connection
					.prepareStatement("SELECT ID FROM FINAL TABLE (UPDATE AMIT.LIFESPANDATA SET LSDATA = ? , "
							+ "VLSDATA = ?" + "WHERE ID = ? AND LOCALKEYVALUE = ?) "
							+ "WHERE ID = ? AND LOCALKEYVALUE = ? WITH RS");
			LifespanData data = ls.getData();			
			byte[] tempbyteArray = SerializationUtils.getInstance().getByteArray(data);
			if (tempbyteArray != null){
				// Writing one column and nulling the other keeps a single copy: data shrinking
				// from 40000 to 100 bytes goes into VLSDATA and LSDATA becomes NULL.
				if (tempbyteArray.length > LSDATA_VARCHAR_SIZE) {
					pstmt.setBytes(1, tempbyteArray);	
					pstmt.setNull(2, Types.BLOB);
				} else {
					pstmt.setBytes(2, tempbyteArray);
					pstmt.setNull(1, Types.BLOB);
				}
			} else {
				// Thrown inside the try but not an SQLException, so it leaves the method unchanged
				// after cleanup.
				throw new RuntimeDataDBAccessException("LifespanData for update is null");			
			}			
			
			pstmt.setLong(3, ls.getId());
			MultipleKeyValue localKey = data.getLocalKeyValue();
			// Only a null key maps to "AMIT_KEY_NULL_VALUE" here; an empty key object is bound as
			// its toString() value.
			pstmt.setString(4, localKey == null ? "AMIT_KEY_NULL_VALUE" : localKey.toString() );			
			pstmt.setLong(5, ls.getId());
			pstmt.setString(6, ( localKey == null ? 
				"AMIT_KEY_NULL_VALUE" : localKey.toString()));					
			rs = pstmt.executeQuery();
			// No updated row means this local key has no data row yet.
			if (!rs.next()){ 
				// The insert runs on this same connection, before the finally block closes it.
				if ((localKey != null) && !localKey.isEmpty()) {
					createLifespanData(connection, ls);
				} else {
					throw new RuntimeDataDBAccessException("Local Key VAlue is null at update");
				}
			}
		} catch (SQLException e) {
			throw new RuntimeDataDBAccessException(
					new StringBuffer("update lifespan ").append(e.getMessage()).toString(), e);
		} finally {
			closeResources(rs, pstmt, connection);
		}
	}	
	/**
	 * This method updates the situation state
	 */
	public void updateSituationState(String sitName, int newState) 
		throws RuntimeDataDBAccessException {
		// Overwrites the state for this node and situation; if no row exists, nothing is updated
		// and no error is raised.
		final String QUERY = "UPDATE AMIT.RUNTIMESITUATION " +
			"SET SITUATIONSTATE = ? WHERE NODEID = ? AND SITUATIONNAME = ? WITH RS";
		PreparedStatement pstmt = null;
		Connection connection = null;	
		try {
			connection = sitUtils.getConnection();
			pstmt = connection.prepareStatement(QUERY);
			pstmt.setInt(1, newState);	
			pstmt.setString(2, sitUtils.getAmitNodeId());			
			pstmt.setString(3, sitName);
			pstmt.executeUpdate();						
		} catch (SQLException e) {
			throw new RuntimeDataDBAccessException(
					new StringBuffer("updating temporal state ").append(e.getMessage()).toString(), e);				
		} finally {
		  closeResources(pstmt, connection);
		}		
	}
	/**
	 * This method is replacing the task after it's fired: it erases the record
	 * with original taskHandle and adds a new one with the taskHandle of the
	 * task in the last position of dependent temporaltasks array
	 * @throws RuntimeDataDBAccessException
	 */
	public void updateTemporalLsForInstance(AfterLifespan ls,
			IdentifiableTaskHandle originalHandle)
			throws RuntimeDataDBAccessException {
		// Data is updated first, on its own connection inside updateLifespan; a failure there
		// stops before the timer rows are touched.
		updateLifespan(ls);		
		// With no temporal timer tasks there is nothing to replace in TIMERTASKS.
		if (ls.getTemporalTimerTasks().isEmpty()) {
			return;
		}
		PreparedStatement pstmt = null;
		Connection connection = null;
		try {
			connection = sitUtils.getConnection();
			MultipleKeyValue localKey = ls.getData().getLocalKeyValue();
			// The handle list is looked up under the data's local key and its last element is the
			// task that gets stored.
			LinkedList temp = (LinkedList) ls.getTemporalTimerTasks().get(localKey);
			ITaskHandle taskHandle = (ITaskHandle) temp.getLast();
			// Without an original handle, only the new timer row is inserted.
			if (originalHandle != null) {
				pstmt = connection.prepareStatement
				("DELETE FROM AMIT.TIMERTASKS WHERE TSKID = ?");
				pstmt.setLong(1, originalHandle.getId());
				pstmt.executeUpdate();
			}
			// The new row carries the lifespan id and local key text, so the joins on DATA.ID and
			// DATA.LOCALKEYVALUE attach it to the matching data row.
			pstmt = connection.prepareStatement("INSERT INTO AMIT.TIMERTASKS "
					+ "(ID, LOCALKEYVALUE, CORRELATEID, TASKHANDLE)"
					+ "VALUES (?, ?, ?, ?)");
			pstmt.setLong(1, ls.getId());			
			// Null or empty local key gives "AMIT_KEY_NULL_VALUE", the same text
			// createLifespanData writes.
			String strLocalKey = (localKey != null && !(localKey.isEmpty())) ? localKey.toString() : 
				"AMIT_KEY_NULL_VALUE";
			pstmt.setString(2, strLocalKey);
			// The situation's correlate value is stored as CORRELATEID; the reads that pin a local
			// key only join timer rows whose CORRELATEID is 3.
			int correlateId = ls.getSituation().getCorrelate();
			pstmt.setInt(3, correlateId);
			pstmt.setBytes(4, SerializationUtils.getInstance().getByteArray(taskHandle));
			pstmt.executeUpdate();
		} catch (SQLException e) {
			throw new RuntimeDataDBAccessException(
					new StringBuffer("updating temporal state ").append(e.getMessage()).toString(), e);		
		} finally {
			closeResources(pstmt, connection);
		}
	}
	/**
	 * For lifespan types 20 and 18 this inserts the single timer task row through
	 * createTemporalData; for any other type it does nothing and opens no connection.
	 */
	public void updateTemporalData(ILifespan ls) throws RuntimeDataDBAccessException{

		// The cast below assumes these two types are SingleTimerTaskLifespan instances.
		if (ls.getType() == 20 || ls.getType() == 18){
			Connection connection = null;
			try {
				connection = sitUtils.getConnection();
				createTemporalData(connection, (SingleTimerTaskLifespan)ls);
			} catch (SQLException e) {
				// Rethrown with the message only; the SQLException is not attached as the cause.
				throw new RuntimeDataDBAccessException
					(new StringBuffer("update temporal data ").append(e.getMessage()).toString());
			} finally {
				// Only the connection is closed here; createTemporalData already closed its
				// statement.
				closeResources(null, connection);
			}
		}
	}		
}
