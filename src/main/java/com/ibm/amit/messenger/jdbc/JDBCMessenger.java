/*
 * Creates and tracks named queues: each name maps to a database-backed JDBCFifoQueue except
 * "ToolingQueue", which gets an in-memory FifoQueue. Connection utilities and shutdown are passed
 * only to the database-backed queues; start does nothing.
 */
package com.ibm.amit.messenger.jdbc;

import com.ibm.amit.messenger.AbstractMessenger;
import com.ibm.amit.messenger.FifoQueue;
import com.ibm.amit.messenger.IQueue;
import com.ibm.amit.messenger.exceptions.QueueAlreadyExistException;
import com.ibm.amit.situationManager.ICommonUtils;

import java.util.Iterator;

public class JDBCMessenger extends AbstractMessenger 
{
   private ICommonUtils commonUtils	= null;
   
   
   /* (non-Javadoc)
    * @see com.ibm.amit.messenger.IMessenger#addQueue(java.lang.String)
    */
   public synchronized void addQueue(String queueName)
   {
      // Duplicate names are rejected with an unchecked QueueAlreadyExistException before any
      // queue, and so any poller thread, is created.
      if (queues.containsKey(queueName))
      {
         throw new QueueAlreadyExistException();
      }
      
      IQueue queue;
      
      // The tooling queue stays in memory; all others are backed by the database
      if (queueName.equals("ToolingQueue"))
      {
         queue = new FifoQueue(queueName, programLogger, errorHandler);
      }
      else
      {
         queue = new JDBCFifoQueue(queueName, programLogger, errorHandler);
      }
      
      queuesCounter++;
      queues.put(queueName, queue);
   }
   
   /**
    * Only queues registered at the time of this call receive the utilities; addQueue does not pass
    * them to queues created later.
    */
   public synchronized void setCommonUtils(ICommonUtils commonUtils)
   {
   	this.commonUtils = commonUtils;
   	
   	Iterator		queuesIter = queues.values().iterator();
   	IQueue		queue = null;
   	
   	while (queuesIter.hasNext())
   	{
   		queue = (IQueue)queuesIter.next();
   		
   		if (!(queue instanceof JDBCFifoQueue))
   			continue;
   		
   		((JDBCFifoQueue)queue).setCommonUtils(commonUtils);
		}
	}
   
   public boolean start()
   {
      return true;
   }
   
   /**
    * Interrupts the poller of each database-backed queue; in-memory queues are left as they are.
    */
   public boolean stop()
   {
      Iterator queuesIter = queues.values().iterator();
      IQueue queue = null;
      
      while (queuesIter.hasNext())
      {
         queue = (IQueue)queuesIter.next();
         
         if (!(queue instanceof JDBCFifoQueue))
            continue;
         
         ((JDBCFifoQueue)queue).stop();
      }
      
      return true;
   }
}
