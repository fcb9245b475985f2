/*
 * Keeps, per operand, the event instances that may take part in a general situation, and searches
 * their combinations for ones that satisfy the situation condition. addInstance first runs
 * threshold and override checks, then files an incoming instance under each operand it matches.
 * Depending on the detection mode, it then calls compose. compose resets the recursion state, and
 * process walks the operands depth first, trying each candidate of an operand in turn. It
 * evaluates the condition once every operand holds one candidate or none. Successful combinations
 * are queued in composedSituations, and their non-retained candidates are gathered in
 * consumeCandidates, which consume later removes from the per-operand lists held in data.
 */
package com.ibm.amit.situationManager.runtimeData;

import com.ibm.amit.exceptions.IrrecoverableProcessingException;
import com.ibm.amit.exceptions.RecoverableProcessingException;
import com.ibm.amit.metadata.situationManager.IEvent;
import com.ibm.amit.metadata.situationManager.IOperand;
import com.ibm.amit.metadata.situationManager.ISituation;
import com.ibm.amit.situationManager.ICommonUtils;
import com.ibm.eep.exceptions.EepEvaluationException;
import com.ibm.eep.exceptions.EepRetriableException;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 *   This class represents a runtime lifespan of a general type.
 */
public abstract class GeneralLifespan extends Lifespan implements Serializable {
    public static final long serialVersionUID = 0L;

    // the following are general lifespan only data fields

    // candidates currently being processed, maximal  size is operand number.
    protected GeneralLifespanData.Candidate [] candidates;

    // List  of composed situations currently being processed. Can only grow, or be deleted, when successfully calling process. 
    protected LinkedList composedSituations;

    // number of composed situations currently in process
    protected int composedSituationsCount;

    // a set of candidates which used in the current process phase, and may be consumed.
    protected HashSet consumeCandidates;
	
	//in case thresholds used - should wrong result be added to a different list?
    protected boolean useUncertainty;		
    
    /**
     * Owns the per-operand candidate lists; the constructor builds it only when the situation has
     * no local key, otherwise it arrives through setData.
     */
    protected GeneralLifespanData data;


    public GeneralLifespan() {
        super();
    }

    /**
     * With a local key only keyMap is created and data is left for setData; instances gets one
     * slot past the situation's elements, which process and getOperandsCount fill with the operand
     * currently being evaluated.
     */
    public GeneralLifespan(ISituation situation, IEvent event) {
        super(event,situation);
        if (situation.hasLocalKey()) {
        	keyMap = new HashMap();
        } 
        else {
        	data = (GeneralLifespanData)createData();
		}
        candidates = new GeneralLifespanData.Candidate[operandsNum];
        instances = new Instance[situation.getElementsNum()+1];
        composedSituations = new LinkedList();
        readySituations = new LinkedList();
        consumeCandidates = new HashSet();
        situationData = new SituationData(situation, event);
        initiator = null;
        terminator = null;
        useUncertainty = false;
    }
	public void setSituationManager(ICommonUtils situationManager) {
		super.setSituationManager(situationManager);
		// Read from the manager after the base class has stored it, so the flag follows whichever
		// manager was set last.
		useUncertainty   = situationManager.getUseUncertainty();				
	}

    /**
	 * 
	 * @copy com.ibm.amit.situationManager.runtimeData.Lifespan#addInstance(Instance instance)
	 */
	public final boolean addInstance ( Instance instance )
			throws IrrecoverableProcessingException,
			RecoverableProcessingException 
	{
        boolean instanceAdded = false;
        // An event may feed several operands; each gets its own threshold, override and candidate,
        // and instanceAdded turns true if at least one operand accepts the instance.
        List opNumbers = situation.getOperandNumbers(instance.getEventDesc());
        for (Iterator opsIter = opNumbers.iterator(); opsIter.hasNext(); ) {
            int operandNum = ((Integer)opsIter.next()).intValue();

            // retrieve data from the current situation data
            try {
            	retrieveData(instance);
            } catch (EepEvaluationException e) {
                throw new IrrecoverableProcessingException(e);
            } catch (EepRetriableException e) {
            	throw new RecoverableProcessingException(e);
            }

            // The instance stays in this slot even when the threshold below rejects it.
            instances[operandNum] = instance;
            try {
                if (checkThreshold(instance, operandNum)) {
                    if (checkOverride(instance, operandNum)) {
                        override(operandNum);
                    }
                    addInstance(instance, operandNum);
                    instanceAdded = true;
                }
            } catch (EepEvaluationException e1) {
                throw new IrrecoverableProcessingException(e1);
            } catch (EepRetriableException e) {
            	throw new RecoverableProcessingException(e);
            }
        }
        if (instanceAdded) {
            try {
                // Mode 1 composes and then notifies, mode 3 composes without notifying, and any
                // other mode leaves the new candidates stored without composing here.
                switch (situation.getDetectionMode()) {
                    case 1: {
                        compose();
                        sendNotification();
                        break;
                    }
                    case 3: {
                        compose();
                        break;
                    }
                    default: {
                        break;
                    }
                }
            } catch (EepEvaluationException e) {
                throw new IrrecoverableProcessingException(e);
            } catch (EepRetriableException e1) {
                throw new RecoverableProcessingException(e1);
            }        	
        }
        return instanceAdded;
}

	// check whether the instance passes specific operand threshold.
	protected boolean checkThreshold(Instance instance, int operandNum)
			throws IrrecoverableProcessingException,
			RecoverableProcessingException {
		// Rejection by data.reject or by an operand below the instance's first passing threshold
		// operand is immediate; the equal operand passes without re-evaluating, and later ones
		// test their own threshold, a missing one counting as passed. Example: first passing
		// operand 2 gives operand 1 false, operand 2 true, operand 3 its own test.
		if (data.reject || operandNum < instance.getFirstPassingThresholdOpNum()) {
		    return false;
		}
		if (operandNum == instance.getFirstPassingThresholdOpNum()) {
		    return true;
		}
		if (!situation.getOperand(operandNum).hasThreshold() ||
		    checkCondition(situation.getOperand(operandNum).getThreshold(), instance)) {
		    return true;
		}
		return false;
	}

	// add instance to the operand candidate list
	protected void addInstance(Instance instance, int operandNum)
			throws EepEvaluationException, EepRetriableException, RecoverableProcessingException {
		GeneralLifespanData.Candidate candidate = createCandidate(instance);
		candidate.opNum = operandNum;
		// Quantifier 2 goes through addCandidateLast, which uses addFirst, so process meets the
		// newest candidate first; any other quantifier appends, so the oldest comes first.
		if (situation.getOperand(operandNum).getQuantifier() == 2) {
		    addCandidateLast(candidate, operandNum);
		} else {
		    addCandidateFirst(candidate, operandNum);
		}
	}

	// check whether the instance cancels current candidate in this operand, since they define the same key (in case first or last)
	protected boolean checkOverride(Instance instance, int operandNum)
			throws IrrecoverableProcessingException,
			RecoverableProcessingException {
		// When the override holds, addInstance empties the operand's list before adding, so the
		// new candidate replaces every earlier one for that operand.
		if (situation.getOperand(operandNum).hasOverride() &&
		    checkCondition(situation.getOperand(operandNum).getOverride(), instance)) {
		    return true;
		}
		return false;
	}

	protected GeneralLifespanData.Candidate createCandidate(Instance instance) {
		return data.createCandidate(instance, situation);
	}

	protected void addCandidateFirst(GeneralLifespanData.Candidate candidate, int operandNum) {
        // Slots in candidateList start null, so the list is made on the first candidate for the
        // operand.
        if (data.candidateList[operandNum] == null) {
            data.candidateList[operandNum] = new LinkedList();
        }
        data.candidateList[operandNum].addLast(candidate);
	}

	protected void addCandidateLast(GeneralLifespanData.Candidate candidate, int operandNum) {
        if (data.candidateList[operandNum] == null) {
            data.candidateList[operandNum] = new LinkedList();
        }
        data.candidateList[operandNum].addFirst(candidate);
	}

	protected void override(int operandNum) {
		if (data.candidateList[operandNum] != null) {
			data.candidateList[operandNum].clear();
		}
	}

	protected void compose() throws IrrecoverableProcessingException,
			RecoverableProcessingException, EepEvaluationException, EepRetriableException {
		// process increments opNum before using it, so -1 makes its first call work on operand 0;
		// the match count restarts for each composition.
		opNum = -1;
		composedSituationsCount = 0;
		super.compose();
		// Runs after super.compose returns, so neither set carries over into the next composition.
		clear();
	}

	protected boolean process() throws IrrecoverableProcessingException,
			RecoverableProcessingException {
		boolean returnValue = false;
		boolean processValue = false;
		opNum++;

		// there are no more operands to process
		if (opNum == operandsNum) {
		    // Every operand now holds a candidate or null; opNum steps back to balance the
		    // caller's decrement, and a null condition result counts as no match.
		    opNum--;
		    Boolean returnValueBool;
			try {
			    returnValueBool = (Boolean)cond.getValue(instances);
			} catch (EepEvaluationException e) {
			    throw new IrrecoverableProcessingException(e);
			} catch (EepRetriableException e) {
				throw new RecoverableProcessingException(e);
			}
		    if (returnValueBool == null) {
				returnValue = false;
			} else {
				returnValue = returnValueBool.booleanValue();
			}

		    if (returnValue) {
		        // situation successfully occurred - add situation instance to ready situations list
			    setSituationDataInstances();
		        composedSituations.add(situationData);
		        // A fresh SituationData is started so the one just queued is not changed by later
		        // matches.
		        situationData = new SituationData(situation, event);
		        composedSituationsCount++;
			    // add all operand candidates to consume list, if they should not be retained

		        int elemNum = situation.getElementsNum();
		        for (int i = 0; i < operandsNum; i++) {
		            IOperand op = situation.getOperand(i);
		            // The extra slot at index elementsNum holds operand i's instance for the
		            // retain expression; a candidate is marked for consumption unless retain
		            // evaluates true, null candidates are skipped, and the set keeps one entry for
		            // a candidate reached by several matches.
		            instances[elemNum] = instances[i];
		            try {
			            if ((!op.hasRetain() || !((Boolean)op.getRetain().getValue(instances)).booleanValue()) &&
			                candidates[i] != null) {
			            	consumeCandidates.add(candidates[i]);
			            }
		            } catch (EepEvaluationException e1) {
		                throw new IrrecoverableProcessingException(e1);
		            } catch (EepRetriableException e) {
		                throw new RecoverableProcessingException(e);
		            }
		        }
		    }
		    return returnValue;
		}

		ICandidateIterator candIter = getCandidateIterator();
		IOperand op = situation.getOperand(opNum);

        // for every operand candidate in the iterator 
		int quantifierType = op.getQuantifierType();
		int quantifier = op.getQuantifier();
        GeneralLifespanData.Candidate candidate = null;
        // With an empty list the first pass takes no candidate and recurses with a null instance
        // for this operand, then stops because hasNext is false; otherwise each pass takes the
        // next candidate.
        do {
			if (candidate != null || candIter.hasNext()) {
	            candidate = candIter.next();
            }
	        candidates[opNum] = candidate;
	        instances[opNum] = (candidate == null ? null : candidate.instance);
	        // current candidate can be processed in next lifespan composition?
	        if (checkCandidates()) {
		        processValue = process();
		        // Type 2 ORs the results and stops at the first success unless quantifier is 3;
		        // example: candidates a, b, c with a failing and b matching give true after two
		        // passes, c untried. Other types keep the first candidate's result, but with
		        // quantifier 3 all must match, and one failure discards every composed situation
		        // so far.
		        if (quantifierType == 2) {
		            returnValue = (returnValue || processValue);
		            if (processValue && (quantifier != 3)){
		                break;
		            }
		        } else {
		            returnValue = processValue;
		            if (quantifier != 3) {
		                break;
		            }
		            if (processValue == false) {
		                composedSituations.clear();
		                composedSituationsCount = 0;
		                break;
		            }
		        }
	        }
        }while (candIter.hasNext());
        // Restores opNum for the caller's frame so its next candidate is written to its own
        // operand slot.
        opNum--;
        return returnValue;
	}

	protected ICandidateIterator getCandidateIterator() {
		// A null list for the operand yields an empty iterator instead of failing.
		return new GeneralCandidateIterator(data.candidateList[opNum]);
	}

	protected boolean checkCandidates() {
		return true;
	}

	protected final void clear() {
	    consumeCandidates.clear();
        composedSituations.clear();
	}

	protected void consume() {
	    // Each marked candidate is removed from the list of the operand stored in its opNum; the
	    // set itself is not emptied here.
	    Iterator itr = consumeCandidates.iterator();
	    while (itr.hasNext()) {
	        GeneralLifespanData.Candidate candidate = (GeneralLifespanData.Candidate)itr.next();
	        consumeCandidate(candidate);
	    }
	}

	protected void consumeCandidate(GeneralLifespanData.Candidate candidate) {
        if (data.candidateList[candidate.opNum] != null) {
            // LinkedList.remove matches by equals, which Candidate does not override, so only this
            // object's first occurrence goes; one already gone is ignored.
            data.candidateList[candidate.opNum].remove(candidate);
        }
	}

	protected int getOperandsCount() throws EepEvaluationException, EepRetriableException {
		// Sums the weights of operands that have an instance and a weight expression, truncating
		// the total toward zero; example: 0.5, 0.7 and 1.0 give 2.2, returned as 2. Each weight is
		// evaluated over a new array holding only that instance, at its index and in the last
		// slot.
		double count = 0;
		for (int i=0; i < candidates.length; i++) {
		    if ((instances[i] != null) && (situation.getOperand(i).getWeightExpr() != null)) {
		    	Instance[] instArr = new Instance[situation.getElementsNum()+1];
		    	instArr[situation.getElementsNum()] = instances[i];
		    	instArr[i] = instances[i];
		    	count += ((Number)situation.getOperand(i).getWeightExpr().getValue(instArr)).doubleValue();
		    }
		}
		return (int) count;
	}
	
	/**
	 * Subclasses decide how the matched instances are recorded in situationData; process calls
	 * this just before queueing it.
	 */
	protected abstract void setSituationDataInstances();

	/**
	 * Adapts a raw candidate list, or none, to ICandidateIterator, casting each element to
	 * Candidate.
	 */
	public class GeneralCandidateIterator implements ICandidateIterator {
	    private Iterator candsIter;

	    public GeneralCandidateIterator(List candidatesList) {
	        if (candidatesList != null) {
	            candsIter = candidatesList.iterator();
	        } else {
	            candsIter = Collections.EMPTY_LIST.iterator();
	        }
	    }

	    public boolean hasNext() {
	        return candsIter.hasNext();
	    }
        public GeneralLifespanData.Candidate next() {
            return (GeneralLifespanData.Candidate)candsIter.next();
        }
	}
	
@Override
	public LifespanData getData() {
		return data;
	}
@Override
	public void setData(LifespanData data) {
		// The cast throws ClassCastException for any other LifespanData type.
		this.data = (GeneralLifespanData)data;
	}
	/**
	 * Used by the constructor when the situation has no local key.
	 */
	LifespanData createData(){
		return new GeneralLifespanData(situation);
	}
}
