/*
 * Cluster of lifespans that sends storage, lookup, situation state and timed-initiator calls
 * straight to runtimeDataRepository, and adds its own termination rules on removal. Removing a
 * lifespan records the terminator and then terminates it. Discarding terminates it only for the
 * temporal types 18, 19 and 20. Quantified removal takes lifespans for a key whose condition
 * holds, terminates them as needed, stops their expiration and returns them in a list. Adding
 * stores the lifespan, starts its scheduled tasks and, for types 18 and 20, refreshes its temporal
 * data in the repository.
 */
package com.ibm.amit.situationManager.runtimeData;

import com.ibm.amit.api.EepExpression;
import com.ibm.amit.exceptions.IrrecoverableProcessingException;
import com.ibm.amit.exceptions.ProcessingException;
import com.ibm.amit.exceptions.RecoverableProcessingException;
import com.ibm.amit.situationManager.runtimeData.scheduler.ITaskHandle;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public abstract class AbstractCluster implements ICluster {

	/**
	 * Every method dereferences this field, and this class never assigns it, so it must be set
	 * before any call.
	 */
	protected IRuntimeDataAccess runtimeDataRepository;

	protected String desc;


	public final ILifespanIterator getLifespanIterator(String className, MultipleKeyValue subkey, MultipleKeyValue keyVal) throws RecoverableProcessingException, IrrecoverableProcessingException {
		return runtimeDataRepository.getLifespansIteratorBySubkey( className, subkey, keyVal);
	}
		
	/**
	 * Passes null as the terminator instance and description. An unknown id returns null and
	 * terminates nothing.
	 */
	public final ILifespan remove(long ls_id) throws RecoverableProcessingException, IrrecoverableProcessingException {
		ILifespan ls = runtimeDataRepository.removeById(ls_id);
		if (ls != null) {
			terminateIfNeeded(true, ls, null, null);
		}
		return ls;
	}


	/**
	 * Remove Lifespan/s according to a quantifier
	 */
	public final List remove(MultipleKeyValue key, int l, Instance termInstance, String timeDesc, EepExpression expression) throws ProcessingException {
		// The int l is the quantifier: 1 takes the first matching lifespan for the key, 2 the
		// last, and 3 all of them. Any other value returns an empty list.
		return removeByQuantifier(key, true, l, termInstance, timeDesc, expression);
	}


	/**
	 * Unlike remove, no terminator is set here, and the lifespan is terminated only if its type is
	 * 18, 19 or 20.
	 */
	public final ILifespan discard(long ls_id) throws RecoverableProcessingException, IrrecoverableProcessingException {
		ILifespan ls = runtimeDataRepository.removeById(ls_id);
		if (ls != null) {
			terminateIfNeeded(false, ls, null, null);
		}
		return ls;
	}

	/**
	 * Discard existing LS by term keyValue. according the supplied quantifier. Supported quantifiers are 1-first; 2-last; 3-all;
	 */
	public final List discard(MultipleKeyValue key, int l, Instance termInstance, String timeDesc, EepExpression expression) throws ProcessingException {
		return removeByQuantifier(key, false, l, termInstance, timeDesc, expression);
	}

	public final boolean isEmpty(MultipleKeyValue keyValueOfTerminator) throws RecoverableProcessingException, IrrecoverableProcessingException {

		// A key counts as empty when the repository has no entry for it at all.
		return !runtimeDataRepository.keyValueExists(keyValueOfTerminator);
	}

	public final boolean isEmpty() throws RecoverableProcessingException, IrrecoverableProcessingException {
		return runtimeDataRepository.isEmpty();
	}


	public final ILifespanIterator getAllLifespansIterator() throws RecoverableProcessingException, IrrecoverableProcessingException {
		return runtimeDataRepository.getAllLifespansIterator();
	}

	public final void add(ILifespan ls, MultipleKeyValue keyValue, Instance instance) throws RecoverableProcessingException, IrrecoverableProcessingException{

		runtimeDataRepository.add(ls,keyValue,instance);

		// Scheduled tasks start only after the repository add has returned, so if add throws, no
		// tasks are started.
		ls.initiateScheduledTasks();

		// lifespan types 20 and 18 keep temporal data in the repository
		if ((ls.getType() == 20) || (ls.getType() == 18))
			runtimeDataRepository.updateTemporalData(ls);
	}

	/**
	 * called by all discard/remove method. If parameter terminte==true,then terminates run-time object
	 */
	private final void terminateIfNeeded(boolean terminate, ILifespan ls,Instance terminatorInstance, String terminatorDesc) throws IrrecoverableProcessingException, RecoverableProcessingException {
		// The terminator is recorded before terminate runs, using whatever instance and
		// description the caller passed, which may be null.
		if (terminate) {
			ls.setTerminator(terminatorInstance, terminatorDesc);
			ls.terminate();
		}
		else // lifespan is discarded - we will terminate it only if it is
			// a temporal lifespan
			if ((ls.getType() == 18) || (ls.getType() == 19) || (ls.getType() == 20)) {
				ls.terminate();
			}
	}

	/**
	 * private method. Remove/discard existing run-time objects by key according to the supplied quantifier. Supported quantifiers are 1-first; 2-last; 3-all;
	 */
	private final List removeByQuantifier(MultipleKeyValue keyValue, boolean terminate, int quatifier, Instance termInstance, String timeDesc, EepExpression expression) throws ProcessingException {

		List retList = new LinkedList();
		ILifespan ls = null;

		// When the key is absent, the switch is skipped and an empty list, not null, is returned.
		if (runtimeDataRepository.keyValueExists(keyValue)) {

			switch (quatifier) {
				
				case 1: // first
					ls = runtimeDataRepository.removeFirstIfCondition(keyValue, expression,termInstance,timeDesc);
					if (ls != null) {
						terminateIfNeeded(terminate, ls, termInstance, timeDesc);
						// Expiration is stopped on both the remove and discard paths, after any
						// termination.
						ls.stopExpiration();
						retList.add(ls);

					}
					break;
				case 2: // last
					ls = runtimeDataRepository.removeLastIfCondition(keyValue, expression, termInstance, timeDesc);
					if (ls != null) {
						terminateIfNeeded(terminate, ls, termInstance, timeDesc);
						ls.stopExpiration();
						retList.add(ls);
					}
					break;
				case 3: // all
					List lifespans = runtimeDataRepository.removeAllIfCondition(keyValue, expression, termInstance, timeDesc);
					//we iterate the list in the reverse order, so the returned list is last,....,second,first
					ListIterator iter = lifespans.listIterator(lifespans.size());
					// For lifespans stored as A, B, C, the loop visits C, then B, then A, so
					// retList becomes C, B, A.
					while (iter.hasPrevious()) {
						ls = (ILifespan) iter.previous();
						terminateIfNeeded(terminate, ls, termInstance, timeDesc);
						ls.stopExpiration();
						retList.add(ls);
					}
					break;
			}
		}
		return retList;
	}

	public final ILifespan getLifespanById(long id) throws RecoverableProcessingException, IrrecoverableProcessingException {
		return runtimeDataRepository.getLifespanById(id);
	}

	public final void initializeSituation(int situationState) throws RecoverableProcessingException, IrrecoverableProcessingException {
		runtimeDataRepository.initializeSituation(situationState);
	}

	public final int getSituationState() throws RecoverableProcessingException, IrrecoverableProcessingException {
		return runtimeDataRepository.getSituationState();
	}

	public final void updateSituationState(int situationState) throws RecoverableProcessingException, IrrecoverableProcessingException {
		runtimeDataRepository.updateSituationState(situationState);
	}

	public final void addTimedInitiator(ITaskHandle timedInitTask) throws RecoverableProcessingException, IrrecoverableProcessingException {
		runtimeDataRepository.addTimedInitiator(timedInitTask);
	}

	public final List getAllTimedInitiatorTasks() throws RecoverableProcessingException, IrrecoverableProcessingException {
		return runtimeDataRepository.getAllTimedInitiatorsTasks();
	}

}
