/*
 * Joins operand instances in order: each candidate of operand k is linked by before and after
 * references to candidates of operand k-1, so a later operand can only match after an earlier one
 * has arrived. Adding a candidate sets its before link and fills the empty after links of the
 * previous operand's candidates. Consuming a candidate re-routes those links to its neighbours,
 * and it may cascade into consuming later candidates left without a predecessor. The candidate
 * iterator uses the after link of the candidate already chosen for the previous operand to decide
 * where scanning starts or stops. Operand quantifier value 2 reverses the direction of every link
 * walk.
 */
package com.ibm.amit.situationManager.runtimeData;

import com.ibm.amit.exceptions.IrrecoverableProcessingException;
import com.ibm.amit.exceptions.RecoverableProcessingException;
import com.ibm.amit.metadata.situationManager.IEvent;
import com.ibm.amit.metadata.situationManager.ISituation;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class SequenceLifespan extends JoiningLifespan {
	public static final long serialVersionUID = 0L; 

    public SequenceLifespan() {
        super();
    }

    public SequenceLifespan(ISituation situation, IEvent event) {
        super(situation, event);
    }

    /**
     * An instance of any operand after the first is rejected here while the previous operand has
     * no candidates, so operand 1 cannot be collected before operand 0 has something to follow;
     * operand 0 goes straight to the inherited check.
     */
    protected boolean checkThreshold(Instance instance, int operandNum)
        throws IrrecoverableProcessingException, RecoverableProcessingException {

        if ((operandNum != 0)
            && ((data.candidateList[operandNum - 1] == null)
                || data.candidateList[operandNum - 1].isEmpty()))
            return false;

        return super.checkThreshold(instance, operandNum);
    }

    protected void addCandidateLast(GeneralLifespanData.Candidate candidate, int operandNum) {
        super.addCandidateLast(candidate, operandNum);
        // Both add paths run the same sequence linking after the inherited insert, so a candidate
        // gets its before and after links whether it lands at the head or the tail of its list.
        addCandidateSequence(candidate, operandNum);
    }

    
    
    protected  void addCandidateFirst(GeneralLifespanData.Candidate candidate, int operandNum) {
        super.addCandidateFirst(candidate, operandNum);
        addCandidateSequence(candidate, operandNum);
    }

    /**
     * Sets the new candidate's before link to the previous operand's first candidate when that
     * operand's quantifier is 2, otherwise to its most recent one, then points each previous
     * candidate that has no after link yet at the new one. Example: previous list [P1, P2] with
     * P1.after already X and P2.after null; adding N gives P2.after = N while P1 keeps X, and
     * N.before is P2, or P1 under quantifier 2.
     */
    private void addCandidateSequence(GeneralLifespanData.Candidate candidate, int operandNum) {
        SequenceLifespanData.SequenceCandidate _candidate =
            (SequenceLifespanData.SequenceCandidate) candidate;

        // Operand 0 has no predecessor, so its before link stays null; its after link is filled
        // later, when an operand 1 candidate is added.
        if (operandNum == 0)
            return;
        LinkedList prevOpCandidates = data.candidateList[operandNum - 1];

        if ((prevOpCandidates != null)
            && (!prevOpCandidates.isEmpty())
            && situation.getOperand(candidate.opNum - 1).getQuantifier()
                == 2) {
            _candidate.before =
                (SequenceLifespanData.SequenceCandidate) prevOpCandidates.getFirst();
        } else if (prevOpCandidates != null && !prevOpCandidates.isEmpty()) {
            _candidate.before = (SequenceLifespanData.SequenceCandidate) prevOpCandidates.getLast();
        }

        Iterator iter = prevOpCandidates.iterator();
        SequenceLifespanData.SequenceCandidate cand;

        // Only empty after links are filled, so each earlier candidate keeps pointing at the first
        // later candidate that arrived after it.
        while (iter.hasNext()) {
            cand = (SequenceLifespanData.SequenceCandidate) iter.next();
            if (cand.after == null)
                cand.after = _candidate;
        }

    }

    /**
     * The iterator limits scanning by the after link of the candidate chosen for the previous
     * operand.
     */
    protected ICandidateIterator getCandidateIterator() {
        return new SequenceCandidateIterator(data.candidateList[opNum]);
    }

    /**
     * Before the inherited consume, detaches the candidate from the chain by putting its list
     * neighbours in the links that referenced it. Example with quantifier not 2 and list [A, B,
     * C]: consuming B gives newAfter C and newBefore A. Previous-operand candidates whose after
     * was B then point at C, and next-operand candidates whose before was B point at A. Consuming
     * A instead leaves newBefore null, so each next-operand candidate that depended on A is
     * consumed as well.
     */
    protected void consumeCandidate(GeneralLifespanData.Candidate candidate) {
        SequenceLifespanData.SequenceCandidate _candidate =
            (SequenceLifespanData.SequenceCandidate) candidate;
        int candIndex = data.candidateList[candidate.opNum].indexOf(candidate);
        SequenceLifespanData.SequenceCandidate newAfter = null;

        // Under quantifier 2 the roles of the list neighbours swap: the earlier element becomes
        // the replacement after link and the later one the replacement before link, matching the
        // first-element choice in addCandidateSequence.
        if (situation.getOperand(_candidate.opNum).getQuantifier()
            == 2) {
            if (candIndex - 1 >= 0)
                newAfter =
                    (SequenceLifespanData.SequenceCandidate) data
                        .candidateList[candidate.opNum]
                        .get(candIndex
                        - 1);
        } else {
            if (candIndex + 1 < data.candidateList[candidate.opNum].size())
                newAfter =
                    (SequenceLifespanData.SequenceCandidate) data
                        .candidateList[candidate.opNum]
                        .get(candIndex
                        + 1);

        }

        SequenceLifespanData.SequenceCandidate newBefore = null;

        if (situation.getOperand(_candidate.opNum).getQuantifier()
            != 2) {
            if (candIndex - 1 >= 0)
                newBefore =
                    (SequenceLifespanData.SequenceCandidate) data
                        .candidateList[candidate.opNum]
                        .get(candIndex
                        - 1);
        } else {
            if (candIndex + 1 < data.candidateList[candidate.opNum].size())
                newBefore =
                    (SequenceLifespanData.SequenceCandidate) data
                        .candidateList[candidate.opNum]
                        .get(candIndex
                        + 1);

        }

        SequenceLifespanData.SequenceCandidate current = _candidate.before;
        LinkedList beforeList;
        int currentIndex;

        // adjust before's after link
        if (current != null) {
            beforeList = data.candidateList[current.opNum];
            currentIndex = beforeList.indexOf(current);
            int beforeQuantifier = situation.getOperand(current.opNum).getQuantifier();

            // modification of before's all universal quantifier
            if (beforeQuantifier == 2) {
                // Walks the previous operand's list from the consumed candidate's before link,
                // forward under quantifier 2 and backward otherwise. It stops at the first element
                // whose after link is not the consumed candidate, and the index test comes first
                // so the walk also ends at either end of the list.
                while ((currentIndex < beforeList.size()) && (current.after == _candidate)) {
                    current.after = newAfter;
                    currentIndex++;
                    if (currentIndex < beforeList.size())
                        current = (SequenceLifespanData.SequenceCandidate) beforeList.get(currentIndex);
                }
            } else {
                while ((currentIndex >= 0) && (current.after == _candidate)) {
                    current.after = newAfter;
                    currentIndex--;
                    if (currentIndex >= 0)
                        current = (SequenceLifespanData.SequenceCandidate) beforeList.get(currentIndex);
                }
            }

        }
        current = _candidate.after;

        // adjust after's before link
        if (current != null) {
            LinkedList afterList = data.candidateList[current.opNum];
            currentIndex = afterList.indexOf(current);

            int afterQuantifier = situation.getOperand(current.opNum).getQuantifier();

            if (afterQuantifier != 2) {
                while ((currentIndex < afterList.size()) && (current.before == _candidate)) {
                    // A next-operand candidate left with no replacement predecessor is consumed
                    // recursively. The consumeCandidates check keeps a candidate already listed
                    // there from being consumed again; in that case its before link is only set to
                    // null.
                    if ((newBefore == null) && (!consumeCandidates.contains(current))) {
                        current.before = null;
                        consumeCandidate(current);
                    } else
                        current.before = newBefore;
                    currentIndex++;
                    if (currentIndex < afterList.size())
                        current = (SequenceLifespanData.SequenceCandidate) afterList.get(currentIndex);
                }
            } else {
                // Same rewiring as above, walking backward because this operand's quantifier is 2.
                while ((currentIndex >= 0) && (current.before == _candidate)) {
                    if ((newBefore == null) && (!consumeCandidates.contains(current))) {
                        current.before = null;
                        consumeCandidate(current);
                    } else
                        current.before = newBefore;
                    currentIndex--;
                    if (currentIndex >= 0)
                        current = (SequenceLifespanData.SequenceCandidate) afterList.get(currentIndex);
                }
            }

        }

        super.consumeCandidate(candidate);
    }

    /**
     * Yields the current operand's candidates in a range fixed by the after link of the candidate
     * chosen for the previous operand. Under quantifier 2 the range runs from the head of the list
     * up to and including that link; otherwise it runs from that link to the end of the list.
     * Operand 0 iterates the whole list.
     */
    public class SequenceCandidateIterator implements ICandidateIterator {

        private boolean isFirst = true;
        private GeneralLifespanData.Candidate lastCandidate = null;

        private Iterator candsIter;
        private boolean quantifierCond;

        public SequenceCandidateIterator(List candList) {

            if (candList != null)
                candsIter = candList.iterator();
            else
                candsIter = Collections.EMPTY_LIST.iterator();

            // Computed once at construction, so the stop test in hasNext applies only to operands
            // after the first with quantifier 2 and a chosen previous candidate.
            quantifierCond =
                situation.getOperand(opNum).getQuantifier() == 2
                    && opNum != 0
                    && candidates[opNum - 1] != null;
        }

        public boolean hasNext() {
            boolean hasNext;

            if (isFirst) {
                // If the previous chosen candidate has no after link, no candidate of this operand
                // arrived after it, so nothing is yielded.
                if ((opNum != 0) && ((SequenceLifespanData.SequenceCandidate) candidates[opNum - 1]).after == null)
                    hasNext = false;
                else
                    hasNext = candsIter.hasNext();
            } else {
                // last condition is needed to stop an infinite loop for universal quantifier;
                //handles the case when in the previous iteration newBefore of the current candidate
                //was a consumed candidate and it was ttl'ed ; for universal quantifier should stop here
                if (quantifierCond
                    && (lastCandidate == ((SequenceLifespanData.SequenceCandidate) candidates[opNum - 1]).after))
                    hasNext = false;
                else
                    hasNext = candsIter.hasNext();

            }
            return hasNext;
        }

        public GeneralLifespanData.Candidate next() {

            if (isFirst) {
                if ((situation.getOperand(opNum).getQuantifier() == 2)
                    || (opNum == 0))
                    lastCandidate = (GeneralLifespanData.Candidate) candsIter.next();
                else {
                    //we should stop in the bet before ; but if the before is a consumed candidate
                    //and it is purged, we will get an NPE or ConcurrentModification excetpion
                    //because without iterating through the candidates, we don't know that the candidate wasn't removed
                    GeneralLifespanData.Candidate curr = null;
                    // Scans forward to the after link by equality rather than jumping to it; if no
                    // element matches, the last element scanned is returned, and null if the list
                    // is empty.
                    while (candsIter.hasNext()) {
                        curr = (GeneralLifespanData.Candidate) candsIter.next();
                        if (curr.equals(((SequenceLifespanData.SequenceCandidate) candidates[opNum - 1]).after)) {
                            break;
                        }
                    }
                    this.lastCandidate = curr;
                }
                isFirst = false;
            } else
                lastCandidate = (GeneralLifespanData.Candidate) candsIter.next();
            return lastCandidate;
        }

    }

    /**
     * Rejects a combination when the current operand has no instance, or when the same instance
     * object, compared by identity, already fills an earlier operand, so one instance cannot count
     * for two steps of the sequence.
     */
    protected boolean checkCandidates() {
        if (instances[opNum] == null)
            return false;

        for (int i = 0; i < opNum; i++)
            if (instances[opNum] == instances[i])
                return false;

        return true;
    }

    /**
     * Supplies SequenceLifespanData so that candidates are SequenceCandidate objects, which the
     * casts throughout this class rely on.
     */
    LifespanData createData() {
        return new SequenceLifespanData(situation);
    }

    public int getType() {
        return 12;
    }
}
