/*
 * Implements a first-in, first-out message queue stored as serialized rows in the AMIT.MESSAGES
 * table, keyed by node id and queue name, with the ID column giving arrival order. Senders
 * serialize messages and insert rows, either once or with retries and an explicit commit. A
 * blocking consumer in getMessage raises the volatile waitingForMsg flag and waits on the queue's
 * monitor. A background poller thread notices the flag, reads and deletes the oldest row and hands
 * it over through setCurrentMessage, which wakes the consumer. setCommonUtils must be called
 * before any send, read or size call, since each of them first checks for it, and stop ends the
 * poller.
 */
package com.ibm.amit.messenger.jdbc;

import com.ibm.amit.errorHandler.IAmitLogger;
import com.ibm.amit.errorHandler.IErrorHandler;
import com.ibm.amit.exceptions.IrrecoverableProcessingException;
import com.ibm.amit.exceptions.ProcessingException;
import com.ibm.amit.exceptions.RecoverableProcessingException;
import com.ibm.amit.messenger.AbstractQueue;
import com.ibm.amit.messenger.Message;
import com.ibm.amit.situationManager.ICommonUtils;
import com.ibm.amit.situationManager.runtimeData.jdbc.SerializationUtils;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

public class JDBCFifoQueue extends AbstractQueue
{
   public static final long       serialVersionUID  = 0l;
	
   private ICommonUtils           commonUtils       = null;
   /**
    * Shared limit: the poller reports a recoverable error once five have happened in a row, and
    * the retrying senders give up after their sixth failed attempt.
    */
   private final static int       MAX_RETRIES       = 5;
   /**
    * Single-slot handoff between the poller and getMessage; non-null means a message has been read
    * from the table but not yet taken by a consumer.
    */
   private Message                currMessage       = null;
   private MessagePollerThread    msgPoller         = null;
   /**
    * Set by getMessage while a consumer is blocked; volatile because the poller thread reads it
    * without holding the queue's lock.
    */
   private volatile boolean       waitingForMsg     = false;
   
   /**
    * Background thread that feeds waiting consumers, checking the table roughly every five seconds
    * while a consumer waits and the slot is empty.
    */
   private static class MessagePollerThread extends Thread
   {
      final JDBCFifoQueue fifoQueue;
      
      MessagePollerThread(JDBCFifoQueue queue)
      {
         super();
         fifoQueue = queue;
      }
      
      public void run()
      {
         // Number of back-to-back failures, reset to zero after any iteration that completes
         // without an exception.
         int consecExceptions = 0;
         boolean msgRead = false;
         
         while (true)
         {
            try
            {
               msgRead = false;
               // The table is only read when someone is blocked in getMessage and the previous
               // message has been collected, so an idle queue issues no queries.
               if (fifoQueue.waitingForMsg && fifoQueue.currMessage == null)
               {
                  msgRead = readMessage();
               }
               
               consecExceptions = 0;
               
               // After a successful read the sleep is skipped so the loop rechecks at once instead
               // of waiting five seconds.
               if (msgRead && fifoQueue.waitingForMsg)
                  continue;
               
               // Poll every 5 seconds
               Thread.sleep(5000);
            }
            catch (Exception e)
            {
               consecExceptions++;
               
               // Recoverable errors, such as wrapped SQL failures, are retried at once without
               // sleeping: counts 1 to 4 continue, and the fifth consecutive one falls through to
               // be reported; since the counter is reset only on success, each further failure is
               // reported too.
               if (e instanceof RecoverableProcessingException)
               {
                  if (consecExceptions < MAX_RETRIES)
                     continue;
               }

               // Everything else, including a runtime exception or an interrupt of the sleep, goes
               // straight to the queue's error handler.
               fifoQueue.errorHandler.handleException(e, 4, this, "run", "Exception during message polling for queue " + fifoQueue.queueName, "RuntimeException");
               
               // An InterruptedException here comes from the five-second sleep, which stop
               // triggers through interrupt, so the thread ends after reporting it.
               if (e instanceof InterruptedException)
               {
                  break;
               }
               
               // Back off five seconds before looping again; an interrupt during this pause also
               // ends the thread.
               try
               {
                  Thread.sleep(5000);
               }
               catch (InterruptedException ie)
               {
                  break;
               }
            }
         }
      }
      
      /**
       * Takes the oldest row for this node and queue, deserializes its MESSAGE blob, places it in
       * the slot and deletes the row by ID, committing on the same connection. Returns false when
       * no row matches. SQL failures roll back and are rethrown as RecoverableProcessingException
       * so run retries them.
       */
      private boolean readMessage() throws RecoverableProcessingException
      {
         Connection      con = null;
         PreparedStatement ps = null;
         ResultSet         rs = null;
         
         boolean msgRead = false;
         
         try
         {
            con = fifoQueue.commonUtils.getConnection();
            
            // ORDER BY ID yields arrival order, so the first row returned is the head of the
            // queue.
            ps = con.prepareStatement("SELECT MESSAGE,ID FROM AMIT.MESSAGES " +
                                      "WHERE AMITNODEID = ? AND QUEUENAME = ? ORDER BY ID",
                                      ResultSet.TYPE_FORWARD_ONLY,
                                      ResultSet.CONCUR_UPDATABLE);         
            ps.setString(1, fifoQueue.commonUtils.getAmitNodeId());
            ps.setString(2, fifoQueue.queueName);
            
            rs = ps.executeQuery();
            
            if (rs.next())
            {
               Message msg = (Message)SerializationUtils.getInstance().getObject(rs.getBlob(1));
               // Fills the slot and wakes the waiting consumer before the row is deleted and
               // committed.
               fifoQueue.setCurrentMessage(msg);
               msgRead = true;
               
               long id = rs.getLong(2);
               
               PreparedStatement ps2 = null;
               
               try
               {
                  // The delete and commit run on the same connection as the select, so they share
                  // its transaction.
                  ps2 = con.prepareStatement("DELETE FROM AMIT.MESSAGES WHERE ID = ?");
                  
                  ps2.setLong(1, id);
                  ps2.executeUpdate();
                  
                  con.commit();
               }
               finally
               {
                  if (ps2 != null)
                  {
                     try
                     {
                        ps2.close();
                     }
                     catch (SQLException sqlEx)
                     {
                        // Ignore
                     }
                  }
               }
            }
         }
         catch (SQLException sqlEx)
         {
            // con is still null here if getConnection itself failed.
            if (con != null)
            {
               try
               {
                  con.rollback();
               }
               catch (SQLException sqlEx2)
               {
                  // Ignore
               }
            }

            throw new RecoverableProcessingException(sqlEx);
         }
         finally
         {
            // Closes result set, statement and connection on both the success and the failure
            // path.
            fifoQueue.closeAll(con, ps, rs);
         }         
         
         return msgRead;
      }
   }
   
   /**
    * The poller starts immediately, before setCommonUtils, but it only queries once getMessage has
    * set waitingForMsg, and getMessage refuses to run without common utils.
    */
   public JDBCFifoQueue(String queueName, IAmitLogger programLogger, IErrorHandler errHandler)
   {
      super(queueName, programLogger, errHandler);
      
      msgPoller = new MessagePollerThread(this);
      msgPoller.start();
   }
   
   /* (non-Javadoc)
    * @see com.ibm.amit.messenger.IQueue#sendMessage(com.ibm.amit.messenger.Message)
    */
   public void sendMessage(Message msg) throws ProcessingException
   {
      // Inserts one row through writeMessage on a fresh connection; unlike the retry variants,
      // this method issues no commit of its own. SQL errors become RecoverableProcessingException
      // and the connection is closed in all cases.
      if (commonUtils == null)
      {
         throw new IrrecoverableProcessingException("Common Utils not set in JDBC FIFO QUEUE");
      }
      
      Connection                 con   = null;
      
      try
      {
         con = commonUtils.getConnection();
         writeMessage(msg, con);
      }
      catch (SQLException sqlEx)
      {
         throw new RecoverableProcessingException(sqlEx);
      }
      finally
      {
         closeAll(con, null, null);
      }
   }   
   
   /**
    * Serializes msg and inserts it as a new row tagged with this node and queue; the database
    * supplies ID. Only the statement is closed here because the caller owns the connection.
    */
   private void writeMessage(Message msg, Connection con) throws SQLException
   {
      PreparedStatement          ps    = null;
      
      try
      {
         ps = con.prepareStatement("INSERT INTO AMIT.MESSAGES (MESSAGE, AMITNODEID, QUEUENAME) " +
                                   "VALUES (?,?,?)");
         byte[]              msgData = SerializationUtils.getInstance().getByteArray(msg);
         
         ps.setBytes(1, msgData);
         
         ps.setString(2, commonUtils.getAmitNodeId());
         ps.setString(3, queueName);
         
         ps.executeUpdate();
      }
      finally
      {
         closeAll(null, ps, null);
      }                  
   }
   
   /**
    * List variant of sendMessage: all messages go through writeMessages on one connection, again
    * without a commit here.
    */
   public void sendMessage(List msgsList) throws ProcessingException
   {
      if (commonUtils == null)
      {
         throw new IrrecoverableProcessingException("Common Utils not set in JDBC FIFO QUEUE");
      }
      
      Connection                 con   = null;
      
      try
      {
         con = commonUtils.getConnection();
         writeMessages(msgsList, con);         
      }
      catch (SQLException sqlEx)
      {
         throw new RecoverableProcessingException(sqlEx);
      }
      finally
      {
         closeAll(con, null, null);
      }
   }

   /**
    * Reuses one prepared INSERT for each element, executing it once per message in list order, so
    * IDs follow the list. An empty list inserts nothing; an element that is not a Message fails
    * the cast with ClassCastException.
    */
   private void writeMessages(List msgsList, Connection con) throws SQLException
   {
      PreparedStatement ps = null;      
      Iterator msgIter = msgsList.iterator();
            
      try
      {
         ps = con.prepareStatement("INSERT INTO AMIT.MESSAGES (MESSAGE, AMITNODEID, QUEUENAME) " +
                                   "VALUES (?,?,?)");
                  
         while (msgIter.hasNext())
         {
            Message  msg = (Message)msgIter.next();
            byte[] msgData = SerializationUtils.getInstance().getByteArray(msg);
            
            // The serialized bytes are bound as a stream of known length rather than with
            // setBytes.
            ps.setBinaryStream(1, new ByteArrayInputStream(msgData), msgData.length);
            
            ps.setString(2, commonUtils.getAmitNodeId());
            ps.setString(3, queueName);
            
            ps.executeUpdate();
         }         
      }
      finally
      {
         closeAll(null, ps, null);
      }
   }

   /**
    * Writes the list and commits; on SQLException it rolls back and tries again on a new
    * connection. With MAX_RETRIES at 5, failures find retries at 0, 1, 2, 3, 4 and then 5, so the
    * sixth failure throws: six attempts in all, with no pause between them.
    */
   public void sendMessageWithRetries(List msgsList) throws ProcessingException
   {
      if (commonUtils == null)
      {
         throw new IrrecoverableProcessingException("Common Utils not set in JDBC FIFO QUEUE");
      }
      
      Connection                 con   = null;
      
      int retries = 0;
      
      try
      {
         while (true)
         {
            try
            {
               con = commonUtils.getConnection();
               writeMessages(msgsList, con);
               
               if (con != null)
               {
                  con.commit();
               }  
               
               return;           
            }
            catch (SQLException sqlEx)
            {
               try
               {
                  if (con != null)
                  {
                     con.rollback();
                  }
               }
               catch (SQLException e)
               {
                  // Ignore
               }
               
               if (retries == MAX_RETRIES)
               {
                  throw new RecoverableProcessingException(sqlEx);
               }
               
               retries++;
            }
         }
      }
      finally
      {
         closeAll(con, null, null);
      }
   }   
   
   /**
    * Single-message counterpart of the method above, with the same commit, rollback and
    * six-attempt limit.
    */
   public void sendMessageWithRetries(Message msg) throws ProcessingException
   {
      if (commonUtils == null)
      {
         throw new IrrecoverableProcessingException("Common Utils not set in JDBC FIFO QUEUE");
      }
      
      Connection                 con   = null;
      
      int retries = 0;
      
      try
      {
         while (true)
         {
            try
            {
               con = commonUtils.getConnection();
               writeMessage(msg, con);
               
               if (con != null)
               {
                  con.commit();
               }  
               
               return;           
            }
            catch (SQLException sqlEx)
            {
               try
               {
                  if (con != null)
                  {
                     con.rollback();
                  }
               }
               catch (SQLException e)
               {
                  // Ignore
               }
               
               if (retries == MAX_RETRIES)
               {
                  throw new RecoverableProcessingException(sqlEx);
               }
               
               retries++;
            }
         }
      }
      finally
      {
         closeAll(con, null, null);
      }
   }  
   /* (non-Javadoc)
    * @see com.ibm.amit.messenger.IQueue#getMessage()
    */
   public synchronized Message getMessage() throws InterruptedException, ProcessingException
   {
      if (commonUtils == null)
      {
         throw new IrrecoverableProcessingException("Common Utils not set in JDBC FIFO QUEUE");
      }
      
      // Raising the flag asks the poller to fetch a message; wait releases this object's lock so
      // the poller's synchronized setCurrentMessage can fill the slot and notify. The loop
      // rechecks the slot after each wake-up.
      waitingForMsg = true;
      while (currMessage == null)
      {
         wait();
      }
      // Clearing the flag and the slot before returning keeps the poller idle until the next
      // getMessage call.
      waitingForMsg = false;
      
      Message retMsg = currMessage;
      currMessage = null;
      
      return retMsg;
   }
   
   /**
    * Runs with the lock held; notifyAll wakes each thread blocked in getMessage, and whichever
    * reacquires the lock first takes the message while the others find the slot empty and wait
    * again.
    */
   public synchronized void setCurrentMessage(Message msg)
   {
      currMessage = msg;
      notifyAll();
   }
   
   /**
    * Non-blocking read that bypasses the poller and slot: it selects the oldest row through an
    * updatable result set, deletes it in place, and returns null when the queue has no rows. No
    * commit is issued here.
    */
   public Message getMessageNoWait() throws ProcessingException
   {
      if (commonUtils == null)
      {
         throw new IrrecoverableProcessingException("Common Utils not set in JDBC FIFO QUEUE");
      }
      
      Connection         con = null;
      PreparedStatement   ps = null;
      ResultSet         rs = null;
      Message          msg = null;
      
      try
      {
         con = commonUtils.getConnection();
         
         ps = con.prepareStatement("SELECT MESSAGE FROM AMIT.MESSAGES " +
                                 "WHERE AMITNODEID = ? AND QUEUENAME = ? ORDER BY ID",
                                 ResultSet.TYPE_FORWARD_ONLY,
                                 ResultSet.CONCUR_UPDATABLE);
         
	      ps.setString(1, commonUtils.getAmitNodeId());
	      ps.setString(2, queueName);
	      
	      rs = ps.executeQuery();
	      
	      if (rs.next())
	      {
	         msg = (Message)SerializationUtils.getInstance().getObject(rs.getBlob(1));
	         
	         // deleteRow removes the current row directly, which relies on the CONCUR_UPDATABLE
	         // result set requested above.
	         rs.deleteRow();
	      }
	   }
      catch (SQLException sqlEx)
      {
         throw new RecoverableProcessingException(sqlEx);         
      }
      finally
      {
         closeAll(con, ps, rs);
      }
	   
	   return msg;
   }
   
   /* (non-Javadoc)
    * @see com.ibm.amit.messenger.IQueue#isEmpty()
    */
   public boolean isEmpty() throws ProcessingException
   {
      // Each call runs a full COUNT query through getSize.
      if (getSize() == 0)
         return true;
      
      return false;
   }
   
   /* (non-Javadoc)
    * @see com.ibm.amit.messenger.IQueue#getSize()
    */
   public int getSize() throws ProcessingException
   {
      // Counts rows for this node and queue; size stays 0 if the query yields no row.
      if (commonUtils == null)
      {
         throw new IrrecoverableProcessingException("Common Utils not set in JDBC FIFO QUEUE");
      }
      
      Connection         con = null;
      PreparedStatement   ps = null;
      ResultSet            rs = null;
      int               size = 0;
      
      try
      {
         con = commonUtils.getConnection();
         
         ps = con.prepareStatement("SELECT COUNT(*) FROM AMIT.MESSAGES " +
                                   "WHERE AMITNODEID = ? AND QUEUENAME = ? ");
         
         ps.setString(1, commonUtils.getAmitNodeId());
	      ps.setString(2, queueName);
	      
	      rs = ps.executeQuery();
         
         if (rs.next())
         {
            size = rs.getInt(1);
         }
      }
      catch (SQLException sqlEx)
      {
         throw new RecoverableProcessingException(sqlEx);         
      }
      finally
      {
         closeAll(con, ps, rs);
      }
      
      return size;
   }
   
   /**
    * Closes result set, statement and connection in that order, skipping nulls and ignoring close
    * errors, so callers pass null for resources they do not own.
    */
   private void closeAll(Connection con, PreparedStatement ps, ResultSet rs)
   {
      if (rs != null)
      {
         try
         {
            rs.close();
         }
         catch (SQLException sqlEx)
         {
            // Ignore
         }
      }
      
      if (ps != null)
      {
         try
         {
            ps.close();
         }
         catch (SQLException sqlEx)
         {
            // Ignore
         }
      }
      
      if (con != null)
      {
         try
         {
            con.close();
         }
         catch (SQLException sqlEx)
         {
            // Ignore
         }
      }
   }

   /**
    * Supplies the connection source and node id; the poller reads this field through its queue
    * reference.
    */
   public void setCommonUtils(ICommonUtils commonUtils)
   {
      this.commonUtils = commonUtils;
   }
   
   /**
    * Clears the poller field and interrupts the thread, which makes its sleep throw and ends its
    * loop; nothing restarts the poller afterwards.
    */
   public void stop()
   {
      MessagePollerThread remove = msgPoller;
      msgPoller = null;
      remove.interrupt();
   }
}
