package com.ibm.amit.situationManager.runtimeData.jdbc;

import com.ibm.amit.exceptions.RecoverableProcessingException;
import com.ibm.amit.situationManager.ICommonUtils;
import com.ibm.amit.situationManager.runtimeData.ILifespan;
import com.ibm.amit.situationManager.runtimeData.ILifespanIterator;

import java.util.Iterator;
import java.util.List;

/**
 * This is an iterator implemntation that is based on JDBC repositories as the source
 * of the lifespans in it.
 * <p>
 *
 */
public class LifespansJDBCIterator implements ILifespanIterator {
	public static final String AMIT_COMPONENT_NAME = "AMiT.JDBCLifespanImpl";

private Iterator wrappersIter;
private ICommonUtils commonUtils;
private IJDBCRuntimeDataRepository repository;
/**
 * The wrapper most recently returned by next. remove works on its id, so remove must follow a call
 * to next.
 */
private LifespanResultSetWrapper current;

/**
 * A new LifespansJDBCIterator over a list of already created
 * lifespan wrappers.
 * <p>
 */
public LifespansJDBCIterator(ICommonUtils commonUtils,
                             IJDBCRuntimeDataRepository repository,
                             List lifespans) {
	this.commonUtils = commonUtils;
	this.repository  = repository;
	// The list must hold LifespanResultSetWrapper objects, because next casts each element.
	wrappersIter   = lifespans.iterator();
	
}

/**
 * Tests if the iteration has more elements.
 * <p>
 * 
 * @return true if the iterator has  more  elements.
 */
public boolean hasNext() {
	boolean ret = wrappersIter.hasNext();

	return(ret);
}

/**
 * Obtains the next element of a iteration.
 * <p>
 * 
 * @returns The next element in the iteration.
 */
public ILifespan next() {
	current = (LifespanResultSetWrapper)wrappersIter.next();
	// Attaching the repository here is what lets addInstance on the returned wrapper write to the
	// database.
	current.setLsRepository(repository);
	
	return current;
}

/**
 * This method removes the last element that was returned by the next()
 * method.
 * <p>
 * This specific implementation will remove that lifespan from the repo-
 * sitory used by the iterator. 
 * <p>
 * 
 * @throws RecoverableProcessingException on removal.
 */
public void remove() throws RecoverableProcessingException {
	// The lifespan is deleted from the repository by id only. The list given to the constructor is
	// left unchanged.
	repository.removeLifespan(current.getId());
}
}
