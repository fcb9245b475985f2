/*
 * Keeps one situation's lifespans in memory and exposes them through an inner IRuntimeDataAccess
 * that the constructor installs as the cluster's repository. Three maps hold the shared state:
 * keyMap groups lifespans in arrival order under their global key, lifespansById finds them by id,
 * and subKeyMap records, per sub-key name and value, which global keys hold lifespans. Adding a
 * lifespan updates the sub-key index first and then keyMap and lifespansById. Each remove method
 * of the access object deletes from keyMap and lifespansById, and once a global key's list is
 * empty it strips that key from the sub-key index and from keyMap.
 */
package com.ibm.amit.situationManager.runtimeData.memory;

import com.ibm.amit.api.EepExpression;
import com.ibm.amit.exceptions.IrrecoverableProcessingException;
import com.ibm.amit.exceptions.NoSuchElementException;
import com.ibm.amit.exceptions.RecoverableProcessingException;
import com.ibm.amit.metadata.situationManager.ISituation;
import com.ibm.amit.situationManager.runtimeData.AbstractCluster;
import com.ibm.amit.situationManager.runtimeData.ILifespan;
import com.ibm.amit.situationManager.runtimeData.ILifespanIterator;
import com.ibm.amit.situationManager.runtimeData.IRuntimeDataAccess;
import com.ibm.amit.situationManager.runtimeData.Instance;
import com.ibm.amit.situationManager.runtimeData.MultipleKeyValue;
import com.ibm.amit.situationManager.runtimeData.scheduler.ITaskHandle;
import com.ibm.eep.exceptions.EepEvaluationException;
import com.ibm.eep.exceptions.EepRetriableException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MemoryCluster extends AbstractCluster {
	
	/**
	 * Adapts a plain Iterator to ILifespanIterator; remove acts on whichever collection the
	 * wrapped iterator came from, so its effect depends on the method that built it.
	 */
	private static class LifespanIteratorImpl implements ILifespanIterator {

		private Iterator iter;
		
		public LifespanIteratorImpl(Iterator iter) {
			this.iter = iter;
		}
		
		public boolean hasNext() {
			return iter.hasNext();
		}

		public ILifespan next() {
			return (ILifespan) iter.next();
		}

		public void remove() throws RecoverableProcessingException, IrrecoverableProcessingException {
			iter.remove();
		}
	}
	
	private class RuntimeDataAccessImpl implements IRuntimeDataAccess {
		RuntimeDataAccessImpl() {}
		
		/**
		 * Returns the list for a global key, creating and registering an empty one on first use,
		 * so the caller can append without a null check.
		 */
		private LinkedList getLifespans(MultipleKeyValue keyValue) {
			
			LinkedList lifespans = null;
			if (keyMap.containsKey(keyValue)) {
				lifespans = (LinkedList) keyMap.get(keyValue);			
			}
			else {
				lifespans = new LinkedList();
				keyMap.put(keyValue, lifespans);
			}
			
			return lifespans;
		}	
		
		/**
		 * Drops keyValue from the list of every sub-key value under every sub-key name, then
		 * deletes any sub-key value whose list is left empty, so later lookups by that sub-key
		 * value find nothing.
		 */
		private void removeKeyValue(MultipleKeyValue keyValue) {
			
			Iterator subKeyNameItr = subKeyMap.keySet().iterator();
			while (subKeyNameItr.hasNext()) {
				
				String subKeyName = (String) subKeyNameItr.next();
				
				HashMap subKeyValuesMap = (HashMap) subKeyMap.get(subKeyName);
				Iterator subKeyValueItr = subKeyValuesMap.entrySet().iterator();			
				while (subKeyValueItr.hasNext()) {
					
					MultipleKeyValue subKeyValue = (MultipleKeyValue) 
						((Map.Entry) subKeyValueItr.next()).getKey();
					
					ArrayList keyValuesList = (ArrayList) subKeyValuesMap.get(subKeyValue);
					
					int index = keyValuesList.indexOf(keyValue);
					if (index > -1) {
						keyValuesList.remove(index);					
					}
					
					if (keyValuesList.isEmpty()) {
						// Removing through the entry iterator rather than the map avoids a
						// ConcurrentModificationException in the running loop.
						subKeyValueItr.remove();
					}
				}
			}
		}
		
		/**
		 * For each sub-key of the situation, builds the sub-key value from the instance's values
		 * for the global key names returned for that sub-key's indexes, and records keyValue under
		 * it. Example: a sub-key with indexes [0, 2] reads the instance's values for the names of
		 * global keys 0 and 2; if the second value is null it is left out, so the sub-key value
		 * has one part only.
		 */
		private void addKeyValue(ISituation event, Instance instance, MultipleKeyValue keyValue) 
		throws NoSuchElementException, EepEvaluationException, EepRetriableException {
			
			Iterator itr = event.getSubKeyNamesItr();
			while (itr.hasNext()) {
				String subKeyName = (String) itr.next();
				ArrayList indexes = event.getSubKeyIndexes(subKeyName);
				
				MultipleKeyValue subKeyValue = new MultipleKeyValue();				
				for (int i=0; i < indexes.size(); i++) {
					String keyName = event.getGlobalKeyName((Integer)indexes.get(i));					
					Object keyVal = instance.getKey(keyName).getValue(instance);
					if (keyVal != null) {
						subKeyValue.addKeyValue(keyName, keyVal);						
					}
				}
				
				HashMap subKeyValuesMap = (HashMap) subKeyMap.get(subKeyName);				
				// Only sub-key names the situation reported when the cluster was built have a map
				// here, because the constructor creates them.
				if (subKeyValuesMap == null) {
					throw new NoSuchElementException("Situation "+desc+"; "+
							"SubKey: "+subKeyName);
				}
				
				if (subKeyValuesMap.containsKey(subKeyValue)) {
					ArrayList keyValuesList = (ArrayList) subKeyValuesMap.get(subKeyValue);
					
					//Check if keyValue is already in the list			
					if (!keyValuesList.contains(keyValue)) {
						keyValuesList.add(keyValue);						
					}					
				}
				else {
					ArrayList keyValuesList = new ArrayList();
					keyValuesList.add(keyValue);
					subKeyValuesMap.put(subKeyValue, keyValuesList);					
				}
			}
		}

		public boolean keyValueExists(MultipleKeyValue globalKey) 
			throws RecoverableProcessingException, IrrecoverableProcessingException {			
			
			return keyMap.containsKey(globalKey);
		}

		public ILifespan getLifespanById(long id) 
			throws RecoverableProcessingException, IrrecoverableProcessingException {
			
			return (ILifespan) lifespansById.get(new Long(id));
		}

		/**
		 * Collects every lifespan whose global key is recorded under the given sub-key value, or
		 * under every global key when the name is the literal "NULL". The lifespans are copied
		 * into a new list, so remove on the returned iterator leaves keyMap and lifespansById
		 * untouched. A sub-key value with no recorded global keys yields an empty iterator.
		 */
		public ILifespanIterator getLifespansIteratorBySubkey(String subKeyName, 
				MultipleKeyValue keyValue, MultipleKeyValue localKeyValue)
			throws RecoverableProcessingException, IrrecoverableProcessingException {
			
			List keyValuesList;
			List lifespans;
			if (!subKeyName.equals("NULL")) {
				Map subKeyValuesMap = (HashMap) subKeyMap.get(subKeyName);
				keyValuesList  = (ArrayList) subKeyValuesMap.get(keyValue);				
			}
			else {
				keyValuesList = new ArrayList(keyMap.keySet());
			}
			
			if (keyValuesList == null) {
				return new LifespanIteratorImpl(Collections.EMPTY_LIST.iterator());				
			}
			lifespans = new LinkedList();
			Iterator iter = keyValuesList.iterator();
			while (iter.hasNext()) {
				MultipleKeyValue keyVal = (MultipleKeyValue) iter.next(); 
				lifespans.addAll((List) keyMap.get(keyVal));
			}
			
			return new LifespanIteratorImpl(lifespans.iterator());
		}
		
		/**
		 * Iterates lifespansById directly, so it covers only lifespans added with an id other than
		 * -1, and remove through it drops the entry from lifespansById but not from keyMap.
		 */
		public ILifespanIterator getAllLifespansIterator() 
			throws RecoverableProcessingException, IrrecoverableProcessingException {			
			
			return new LifespanIteratorImpl(lifespansById.values().iterator());
		}

		/**
		 * Indexes sub-keys only when an instance is given, then wraps the lifespan in a
		 * MemoryLifespanWrapper and appends it to its global key's list, which keeps each list
		 * oldest first. Missing sub-key and evaluation failures become irrecoverable; a retriable
		 * evaluation failure becomes recoverable.
		 */
		public void add(ILifespan ls, 
				MultipleKeyValue keyValue, Instance instance) 
				throws RecoverableProcessingException, IrrecoverableProcessingException {
			
			try {
				if (instance != null) {
					addKeyValue(ls.getSituation(), instance, keyValue);
				}					
			}
			catch (NoSuchElementException e) {				
				throw new IrrecoverableProcessingException(e);
			}
			catch (EepEvaluationException e) {
				throw new IrrecoverableProcessingException(e);
			}
			catch (EepRetriableException e) {
				throw new RecoverableProcessingException(e);
			}
			
			LinkedList lifespans = getLifespans(keyValue);
			MemoryLifespanWrapper lsWrapper = new MemoryLifespanWrapper(ls);
			lifespans.addLast(lsWrapper);			

			// An id of -1 keeps the lifespan out of lifespansById, so getLifespanById and
			// removeById cannot reach it and isEmpty does not count it.
			if (ls.getId() != -1)
				lifespansById.put(new Long(ls.getId()), lsWrapper);
		}

		public boolean isEmpty() throws RecoverableProcessingException, IrrecoverableProcessingException {			
			return lifespansById.isEmpty();
		}

		/**
		 * Looks only at the oldest lifespan for the key: a null condition removes it outright,
		 * otherwise it is removed only if its terminator condition holds. When the condition
		 * fails, null is returned without trying later lifespans; null is also returned when the
		 * key has no lifespans.
		 */
		public ILifespan removeFirstIfCondition(MultipleKeyValue globalKey,
				EepExpression condition, Instance terminator, String terminatorDesc) 
				throws RecoverableProcessingException, IrrecoverableProcessingException {
			
			LinkedList lifespans = (LinkedList) keyMap.get(globalKey);
			
			if ((lifespans == null) || lifespans.isEmpty()) 
				return null;
			
			ILifespan ls = (ILifespan) lifespans.getFirst();
			if ((condition == null) ||
				ls.checkTerminatorCondition(condition, terminator, terminatorDesc)) {
				
				lifespans.removeFirst();
				lifespansById.remove(new Long(ls.getId()));
				
				// Emptying the list retires the global key from the sub-key index as well as
				// keyMap, so getLifespansIteratorBySubkey never meets a global key that keyMap no
				// longer holds.
				if (lifespans.isEmpty()) {
					removeKeyValue(globalKey);
					keyMap.remove(globalKey);
				}
			}
			else {
				ls = null;
			}
			
			return ls;
		}

		/**
		 * Works like removeFirstIfCondition but tests and removes only the newest lifespan for the
		 * key.
		 */
		public ILifespan removeLastIfCondition(MultipleKeyValue globalKey,
				EepExpression condition, Instance terminator, String termDesc) 
				throws RecoverableProcessingException, IrrecoverableProcessingException {

			LinkedList lifespans =  (LinkedList) keyMap.get(globalKey);
			
			if ((lifespans == null) || lifespans.isEmpty()) 
				return null;

			ILifespan ls = (ILifespan) lifespans.getLast();
			if ((condition == null) ||
				ls.checkTerminatorCondition(condition, terminator, termDesc)) {
				
				lifespans.removeLast();
				lifespansById.remove(new Long(ls.getId()));
				
				if (lifespans.isEmpty()) {
					removeKeyValue(globalKey);
					keyMap.remove(globalKey);
				}
			}
			else {
				ls = null;
			}
			
			return ls;
		}

		/**
		 * Removes every lifespan under the key whose terminator condition holds, or all of them
		 * when condition is null, and returns them in list order; an unknown key gives an empty
		 * list, not null.
		 */
		public List removeAllIfCondition(MultipleKeyValue globalKey,
				EepExpression condition, Instance terminator, String termDesc) 
				throws RecoverableProcessingException, IrrecoverableProcessingException {
						
			LinkedList lifespans = (LinkedList)keyMap.get(globalKey);
			
			LinkedList ret = new LinkedList();
			if (lifespans == null) 
				return ret;

			Iterator iter = lifespans.iterator();
			while(iter.hasNext()) {
				ILifespan ls = (ILifespan) iter.next();				
				if ((condition == null) ||
					ls.checkTerminatorCondition(condition, terminator, termDesc)) {
					
					iter.remove();
					lifespansById.remove(new Long(ls.getId()));
					
					ret.add(ls);
				}
			}
			
			// The key is retired only when no lifespan survived the scan.
			if (lifespans.isEmpty()) {
				removeKeyValue(globalKey);
				keyMap.remove(globalKey);
			}
			
			return ret;
		}

		/**
		 * Removes by id, then takes the head of that lifespan's global-key list and requires it to
		 * be the same lifespan, so this succeeds only for the oldest lifespan under its key. When
		 * the ids differ, both removals have already happened by the time the exception is thrown.
		 */
		public ILifespan removeById(long lsId) throws RecoverableProcessingException, IrrecoverableProcessingException {			

			ILifespan ls = (ILifespan) lifespansById.remove(new Long(lsId));
			if (ls == null) 
				return null;
			
			MultipleKeyValue keyValue = ls.getGlobalKeyValue();
			LinkedList lifespans = (LinkedList) keyMap.get(keyValue);
	
			ls = (ILifespan) lifespans.removeFirst();
			if (ls.getId() != lsId) {
				throw new IrrecoverableProcessingException("removed lifespan id " +
						"doesn't match to receive id");				
			}
			
			if (lifespans.isEmpty()) {
				removeKeyValue(keyValue);
				keyMap.remove(keyValue);
			}
			
			return ls;
		}
		
		public void updateTemporalData(ILifespan ls) 
			throws RecoverableProcessingException {
			
		}

		/**
		 * sitState holds -1 until this is called.
		 */
		public void initializeSituation(int state) 
			throws RecoverableProcessingException, IrrecoverableProcessingException {
			
			sitState = state;
		}

		public int getSituationState() 
			throws RecoverableProcessingException, IrrecoverableProcessingException {

			return sitState;
		}

		public void updateSituationState(int newState) 
			throws RecoverableProcessingException, IrrecoverableProcessingException {

			sitState = newState;
		}

		public void addTimedInitiator(ITaskHandle timedInitTask) 
			throws RecoverableProcessingException, IrrecoverableProcessingException {
			
			timedInitiatorTasks.add(timedInitTask);
		}

		/**
		 * Returns the cluster's own list, so changes the caller makes are seen by later calls.
		 */
		public List getAllTimedInitiatorsTasks() 
			throws RecoverableProcessingException, IrrecoverableProcessingException {
			
			return timedInitiatorTasks;
		}

		public void removeSituation() 
			throws RecoverableProcessingException, IrrecoverableProcessingException {
			
		}
	}
	
	/**
	 * Global key value to a LinkedList of MemoryLifespanWrapper objects, oldest first.
	 */
	private Map keyMap = new HashMap();
	/**
	 * Long id to the same wrapper object that keyMap holds.
	 */
	private Map lifespansById = new HashMap();
	/**
	 * Sub-key name to a map from sub-key value to the ArrayList of global key values recorded
	 * under it, each at most once.
	 */
	private Map subKeyMap = new HashMap();
	private List timedInitiatorTasks = new LinkedList();
	private int sitState = -1;		
	
	/**
	 * Creates one empty sub-key map for each sub-key name of the situation; addKeyValue rejects
	 * names that were not registered here.
	 */
	public MemoryCluster(ISituation sit) {
		runtimeDataRepository = new RuntimeDataAccessImpl();
		desc = sit.getDesc();
		
		Iterator itr = sit.getSubKeyNamesItr();
		while (itr.hasNext()) {
			String subKeyName = (String) itr.next();			
			subKeyMap.put(subKeyName, new HashMap());			
		}
	}
}
