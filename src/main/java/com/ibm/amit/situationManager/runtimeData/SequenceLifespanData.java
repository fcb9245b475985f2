/*
 * Lifespan data whose candidates are SequenceCandidate objects carrying before and after links to
 * candidates of the neighbouring operands. createCandidate is the factory for them, and
 * SequenceLifespan sets and rewires the links.
 */
package com.ibm.amit.situationManager.runtimeData;

import com.ibm.amit.metadata.situationManager.ISituation;

public class SequenceLifespanData extends GeneralLifespanData {
	
	public static final long serialVersionUID = 0L; 

    /**
     * This is an inner, non-static class, so each candidate is tied to the data object that
     * created it.
     */
    public class SequenceCandidate extends GeneralLifespanData.Candidate {
    	public static final long serialVersionUID = 0L; 
        SequenceCandidate before;
        SequenceCandidate after;

        /**
         * Both ids start at -1 and are read only through their getters.
         */
        private int beforeId = -1;
        private int afterId = -1;

        public SequenceCandidate() {
            super();
        }

        private SequenceCandidate(Instance instance, ISituation sit) {
            super(instance,sit);
        }
        public SequenceCandidate getAfter() {
            return after;
        }

        public SequenceCandidate getBefore() {
            return before;
        }

        public void setAfter(SequenceCandidate after) {
            this.after = after;
        }

        public void setBefore(SequenceCandidate before) {
            this.before = before;
        }

        public int getAfterId() {
            return afterId;
        }
        public int getBeforeId() {
            return beforeId;
        }
    }

    public SequenceLifespanData(ISituation sit) {
        super(sit);
    }
    
    public Candidate createCandidate(Instance instance,ISituation sit) {
        Candidate candidate = new SequenceCandidate(instance,sit);
        return candidate;
    }
}
