package com.ibm.amit.situationManager.runtimeData;

import com.ibm.amit.exceptions.IrrecoverableProcessingException;
import com.ibm.amit.exceptions.RecoverableProcessingException;

/**
 * An iterator for lifespan instances, compliant with the {@link java.util.Iterator} interface.
 * This interface is receiver-agnostic, which means that it may not be sure whether next() has
 * indeed returned a valid element, before remove() is called.
 * 
 */
public interface ILifespanIterator {
	/**
	 * Retrieves the next element of the interator.
	 * @return The next element in the Iterator, or null.
	 */
	public ILifespan next();

	/**
	 * Status if there is a next.
	 * @return <code>true</code> iff there is a next element, or <code>false otherwise.</code>
	 */
	public boolean hasNext();
	
	/**
	 * Removes the lifespan returned on the last next() invocation.
	 * If next() has not been invoked on this iterator instance, a NullPointerException will be thrown.
	 *  
	 * @throws NullPointerException An internal error has occurred: a lifespan was removed either from the lower layer
	 * or instance layer, and not from the other.
	 */
	public void remove() throws RecoverableProcessingException, IrrecoverableProcessingException;
}
