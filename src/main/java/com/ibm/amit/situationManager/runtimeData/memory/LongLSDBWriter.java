/*
 * Drains the "LongLSWriterQueue" messenger queue on its own thread and applies each message to the
 * long-lifespan tables in one JDBC transaction. A message either stores an instance and links it
 * to a situation and lifespan, deletes the links of closed situations, or deletes the links of a
 * closed lifespan. After link deletions, instance rows that no link still references are removed.
 * On SQLException each transaction is rolled back and tried again, and a final failure goes to the
 * error handler without stopping the loop. The idle flag, guarded by this object's lock, lets
 * other threads ask through isIdle whether all queued work is done.
 */
package com.ibm.amit.situationManager.runtimeData.memory;

import com.ibm.amit.exceptions.ProcessingException;
import com.ibm.amit.messenger.IMessenger;
import com.ibm.amit.messenger.Message;
import com.ibm.amit.situationManager.MemoryCommonUtils;
import com.ibm.amit.situationManager.runtimeData.Instance;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * This class is responsible to move the data regarding long lifespans from memory to the DB.
 * Requests are taken from a queue, and this thread, asynchronously, takes care of writing to the DB.
 */
public class LongLSDBWriter extends Thread {

    /**
     * Supplies the JDBC connections, this node's ID, the program logger and the error handler; it
     * is also told through longLSWriterDone when the queue is found empty.
     */
    private MemoryCommonUtils sitUtils;
    private boolean idle = true;        // true iff the queue is empty & no msg is being processed
    private IMessenger messenger;
    /**
     * Counts retries after the first failed attempt, so a transaction is tried at most six times
     * and the SQLException from the sixth failure is rethrown.
     */
    private static final int MAX_RETRIES = 5;

    /*
      Constructor.
     */
    public LongLSDBWriter(MemoryCommonUtils sitUtils, IMessenger messenger) {
        this.sitUtils = sitUtils;
        this.messenger = messenger;
    }

    /**
     * @return boolean   true if there are no messages in the queue and this thread is not processing any.
     */
    public synchronized boolean isIdle() {
        // Both the flag and the queue are checked because the flag stays true after getMessage
        // found the queue empty, even if a message has arrived since. A ProcessingException from
        // the messenger reports busy rather than idle.
        try {
            if (idle && (messenger.isEmpty("LongLSWriterQueue")))
                return true;
            return false;
        } catch (ProcessingException pe) {
            return false;
        }
    }

    public void run() {
        boolean ok = true;

        // Loops until an InterruptedException reaches the catch below; any other exception is
        // reported and the next message is read.
        while (ok) {
            LongLSWriterMsgData message = null;
            String exMsg = "";
            try {
                // get a message
                message = getMessage();
                // A null message means there is nothing to process, and the loop simply asks
                // again.
                if (message != null) {
                    // situations closed. Message used to remove instance-situation links
                    if (message.getClosedSitNames() != null) {
                        // exMsg is set before each step so that the error report names the
                        // operation that failed.
                        exMsg = "while closing situations (update definitions) ";
                        removeSituationsLinks(message.getClosedSitNames());
                    }
                    else {
                        // instance to be written in the DB
                        if (message.getInstance() != null) {
                            exMsg = "while saving an instance ";
                            saveInstance(message.getInstance(), message.getTimestamp(), message.getSituationName(), message.getLifespanID());
                        }
                        // lifespan closed after a terminate message. Used to remove instance-situation links
                        else {
                            exMsg = "while closing a lifespan (after terminate) ";
                            closeLifespan(message.getClosedLifespan());
                        }
                    }
                }
            }

            catch (Exception pex) {
                // By this point the retry loop inside the step has already given up, so the
                // message is only reported here and then dropped.
                sitUtils.getErrorHandler().handleException(pex, 4, this, "run", "Exception " + exMsg + "in the persistency (long lifespans) DB", "RuntimeException");

                // thread interrupted - EXIT
                if (pex instanceof InterruptedException)
                    ok = false;
            }
        }
    }

    /**
     * Deletes this node's links for the lifespan, and the instances left unreferenced, in one
     * transaction that is retried as MAX_RETRIES allows.
     */
    private void closeLifespan(long closedLifespanID) throws SQLException {
        Connection connection = null;
        int retries = 0;
        try {
            while (true) {
                try {
                    connection = sitUtils.getConnection();
                    //  1. remove links
                    closeLifespanLinks(closedLifespanID, connection);

                    // 2. commit
                    connection.commit();
                    break;
                } catch (SQLException sqlex) {
                    try {
                        // Rollback discards whatever this attempt already deleted, so the next
                        // attempt starts clean. A failed rollback is ignored so that the retry
                        // count alone decides what happens next.
                        if (connection != null)
                            connection.rollback();
                    } catch (SQLException sqlex1) {
                    }
                    // Because retries counts from 0, the exception is rethrown on the sixth
                    // failure.
                    if (retries == MAX_RETRIES)
                        throw sqlex;
                    else
                        retries++;
                }
            }
        } finally {
            // A close failure is reported, not thrown, so it cannot replace the result or the
            // exception of the loop above.
            if (connection != null)
                try {
                    connection.close();
                } catch (SQLException sqlex2) {
                    sitUtils.getErrorHandler().handleException(sqlex2, 4, this, "closeLifespan", sqlex2.getMessage(), "RuntimeException");
                }
        }
    }

    /**
     * When the queue is empty before the read, marks the writer idle and then calls
     * longLSWriterDone. As soon as a message is taken it is marked busy, and the flag stays false
     * while that message is processed until a later call finds the queue empty.
     */
    private LongLSWriterMsgData getMessage() throws ProcessingException, InterruptedException {
        if (messenger.isEmpty("LongLSWriterQueue")) {
            synchronized (this) {
                idle = true;
            }
            sitUtils.longLSWriterDone();
        }
        Message msg = messenger.getMessage("LongLSWriterQueue");
        if (msg != null) {
            synchronized (this) {
                idle = false;
            }
            return (LongLSWriterMsgData) msg.getData();
        }
        return null;

    }

    /**
     * Deletes the links of one situation for this node only; the caller commits.
     */
    private void removeSituationLinksExecute(String sitName, Connection connection) throws SQLException {
        PreparedStatement remLinkStmt = null;
        try {
            remLinkStmt = connection.prepareStatement("DELETE FROM AMIT.AMIT_PINSTANCES_SITUATIONS WHERE (SITUATIONNAME = ? AND AMITNODEID = ?)");
            remLinkStmt.setString(1, sitName);
            remLinkStmt.setString(2, sitUtils.getAmitNodeId());
            remLinkStmt.executeUpdate();
            remLinkStmt.close();
        } finally {
            if (remLinkStmt != null)
                try {
                    remLinkStmt.close();
                } catch (SQLException sqlex1) {
                }
        }
    }

    /**
     * Runs every situation-link deletion and the orphan cleanup in one transaction. A failure
     * therefore rolls back the whole list, and the retry starts again from the first name.
     */
    private void removeSituationsLinks(List sitNames) throws SQLException {
        Connection connection = null;
        int retries = 0;
        try {
            while (true) {
                try {
                    connection = sitUtils.getConnection();
                    Iterator sitIter = sitNames.iterator();
                    while (sitIter.hasNext()) {
                        String sitName = (String) sitIter.next();
                        // 1. remove links
                        removeSituationLinksExecute(sitName, connection);
                    }
                    // 2. remove instances not referenced by ANY situation
                    removeUnreferencedEventInstances(connection);

                    // 3. commit
                    connection.commit();
                    break;
                } catch (SQLException sqlex) {
                    try {
                        if (connection != null)
                            connection.rollback();
                    } catch (SQLException sqlex1) {
                    }
                    if (retries == MAX_RETRIES)
                        throw sqlex;
                    else
                        retries++;
                }
            }
        } finally {
            if (connection != null)
                try {
                    connection.close();
                } catch (SQLException sqlex2) {
                    sitUtils.getErrorHandler().handleException(sqlex2, 4, this, "closeLifespan", sqlex2.getMessage(), "RuntimeException");
                }
        }
    }

    /**
     * Removes every stored instance whose EVENTID no longer appears in any link row, whichever
     * node owns the link; the caller commits.
     */
    private void removeUnreferencedEventInstances(Connection connection) throws SQLException {
        PreparedStatement remStmt = null;
        try {
            remStmt = connection.prepareStatement("DELETE FROM AMIT.AMIT_PINSTANCES WHERE EVENTID NOT IN (SELECT EVENTID FROM AMIT.AMIT_PINSTANCES_SITUATIONS)");
            remStmt.executeUpdate();
        } finally {
            if (remStmt != null)
                try {
                    remStmt.close();
                } catch (SQLException sqlex1) {
                }
        }
    }

    /**
     * Stores the instance once and links it to the situation and lifespan. An ID of -1 means the
     * instance has no row yet, so its serialized form is inserted first; otherwise only a new link
     * is added.
     */
    private void saveInstance(Instance event, Date timestamp, String situationName, long lifespanID) throws SQLException, IOException {
        long eventID = event.getId();
        Connection connection = null;
        int retries = 0;
        try {
            while (true) {
                try {
                    connection = sitUtils.getConnection();
                    sitUtils.getProgramLogger().log(1, this, "saveInstance", "I AM " + sitUtils.getAmitNodeId() + ". Saving instance: ID - " + eventID + " NAME - " + event.getEventDesc());
                    if (eventID == -1) {
                        eventID = writeEventInstance(event, timestamp, connection);
                    }
                    addInstSituationLink(eventID, situationName, lifespanID, connection);

                    // commit
                    connection.commit();
                    // update instances in memory
                    event.setId(eventID);
                    break;
                } catch (SQLException sqlex) {
                    // After a rollback the inserted row is gone, so eventID returns to the
                    // in-memory value. That value is -1 for an unsaved instance, which makes the
                    // next attempt insert it again.
                    eventID = event.getId();
                    try {
                        if (connection != null)
                            connection.rollback();
                    } catch (SQLException sqlex1) {
                    }
                    if (retries == MAX_RETRIES)
                        throw sqlex;
                    else
                        retries++;
                }
            }
        } finally {
            if (connection != null)
                try {
                    connection.close();
                } catch (SQLException sqlex2) {
                    sitUtils.getErrorHandler().handleException(sqlex2, 4, this, "saveInstance", sqlex2.getMessage(), "RuntimeException");
                }
        }
    }

    /**
     * Parameters are bound by index, not in source order. Index 2 is the node ID, matching the
     * column list EVENTID, AMITNODEID, SITUATIONNAME, SITLID.
     */
    private void addInstSituationLink(long eventID, String situationName, long lifespanID, Connection connection) throws SQLException {
        PreparedStatement linkStmt = null;
        try {
            linkStmt = connection.prepareStatement("INSERT INTO AMIT.AMIT_PINSTANCES_SITUATIONS(EVENTID,AMITNODEID,SITUATIONNAME,SITLID) VALUES(?,?,?,?)");
            linkStmt.setLong(1, eventID);
            linkStmt.setString(3, situationName);
            linkStmt.setLong(4, lifespanID);
            linkStmt.setString(2, sitUtils.getAmitNodeId());
            linkStmt.executeUpdate();
        } finally {
            if (linkStmt != null)
                try {
                    linkStmt.close();
                } catch (SQLException e) {
                }
        }
    }

    /**
     * Serializes the instance with Java serialization and inserts it. SELECT ... FROM FINAL TABLE
     * (INSERT ...) returns the generated EVENTID in the same statement, and -1 is returned if no
     * row comes back.
     */
    private long writeEventInstance(Instance event, Date timestamp, Connection connection) throws SQLException, IOException {
        long instID = -1l;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            ByteArrayOutputStream ostream = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(ostream);
            oos.writeObject(event);
            byte[] bytes = ostream.toByteArray();

            pstmt = connection.prepareStatement("SELECT EVENTID FROM FINAL TABLE (INSERT INTO AMIT.AMIT_PINSTANCES(EVENTNAME,AMITNODEID,INSTOBJECT,CREATIONTIME) VALUES(?,?,?,?))");
            pstmt.setString(1, event.getEventDesc());
            pstmt.setString(2, sitUtils.getAmitNodeId());
            pstmt.setBytes(3, bytes);
            // The creation time is stored as milliseconds since the epoch, passed as a double.
            pstmt.setDouble(4, timestamp.getTime());
            rs = pstmt.executeQuery();

            if (rs.next())
                instID = rs.getLong(1);
        } catch (SQLException sqlex) {
            throw sqlex;
        } finally {
            if (rs != null)
                try {
                    rs.close();
                } catch (SQLException sqlex1) {
                }
            if (pstmt != null)
                try {
                    pstmt.close();
                } catch (SQLException sqlex2) {
                }
        }
        return instID;
    }

    /**
     * Deletes this node's links for lifespan lsID, then the instances no longer linked anywhere.
     * Both statements run on the caller's connection and are committed by the caller.
     */
    private void closeLifespanLinks(long lsID, Connection connection) throws SQLException {
        PreparedStatement ps = null;
        try {
            StringBuffer delLinkQuery = new StringBuffer();
            delLinkQuery.append("DELETE FROM AMIT.AMIT_PINSTANCES_SITUATIONS WHERE AMITNODEID = ? AND SITLID = ");
            delLinkQuery.append(lsID);
            ps = connection.prepareStatement(delLinkQuery.toString());
            ps.setString(1, sitUtils.getAmitNodeId());
            ps.executeUpdate();
            ps.close();

            removeUnreferencedEventInstances(connection);
        } finally {
            if (ps != null)
                try {
                    ps.close();
                } catch (SQLException sqlex1) {
                }
        }
    }
}
