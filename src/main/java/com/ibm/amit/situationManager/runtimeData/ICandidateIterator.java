package com.ibm.amit.situationManager.runtimeData;

/**
 * An iterator for candidates. Compatible with the Iterator interface.
 * 
 */
public interface ICandidateIterator {

    public boolean hasNext();

    /**
     * As with Iterator.next(), call this only after hasNext() returned true.
     */
    public GeneralLifespanData.Candidate next();
}
