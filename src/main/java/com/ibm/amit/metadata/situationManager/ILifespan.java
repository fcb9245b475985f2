package com.ibm.amit.metadata.situationManager;

import java.util.ArrayList;

/**
 * Lifespan class
 */
public interface ILifespan
{
	public final static int TERMINATE = 1;
	public final static int DISCARD = 2;
	/**
	 * Same values as IEvent TERMINATE and DISCARD, plus REPLACE, which matches IEvent.REPLACE.
	 */
	public final static int REPLACE = 3;

      public String getDesc();
      
	/**
	 * Get the activation bit. When activation = true, Amit start expiration for
	 * crossesSituation.
	 * 
	 * @return activation
	 */
	public boolean getStartup();

	/**
	 * Get the interval for expiration.
	 * 
	 * @return
	 */
	public long getExpirationInterval();
	
	/**
	 * Get the interval type for expiration.
	 * 
	 * @return
	 */
	public int getExpirationIntervalType();

	/**
	 * Get the time for expiration.
	 * 
	 * @return
	 */
	public long getExpirationTime();

	/**
	 * Get the time type for expiration.
	 * 
	 * @return
	 */
	public int getExpirationTimeType();

   /**
    * Maps an event desc to an int, like ISituation.getElement.
    */
   public int getElement(String eventDesc);
   public int getElementsNum();

   public boolean hasExpire();
   public boolean hasTimedInitiators();
   /**
    * Raw list; hasTimedInitiators can be checked first.
    */
   public ArrayList getTimedInitiators();
}
