/*
 * Holds one candidate list per operand for a general lifespan and creates Candidate objects, each
 * wrapping an event instance and the operand number GeneralLifespan assigns.
 */
package com.ibm.amit.situationManager.runtimeData;

import com.ibm.amit.metadata.situationManager.ISituation;

import java.io.Serializable;
import java.util.LinkedList;

public class GeneralLifespanData extends LifespanData {
	public static final long serialVersionUID = 0L;

    GeneralLifespanData(ISituation situation) {
    	super();
        // One slot per operand, each null until GeneralLifespan adds that operand's first
        // candidate.
        candidateList = new LinkedList[situation.getOperandsNum()];
    }
    // list of candidates per each operand number. size is operand number
    LinkedList[] candidateList;

    // a class representing a candidate
    public  class Candidate implements Serializable {

    public static final long serialVersionUID = 0L;

    	Instance instance;
        int opNum;

        public Candidate() {
        	super();
        }
        /**
         * The situation argument is not stored; opNum is set later by the caller.
         */
        protected Candidate(Instance instance, ISituation situation) {
            this.instance = instance;
        }

        public String toString() {
            return instance.getEventDesc();
        }
    }

    @SuppressWarnings("unused")
	public Candidate createCandidate(Instance instance, ISituation situation) {
        Candidate candidate = new Candidate(instance, situation);
    	return candidate;
    }

}
