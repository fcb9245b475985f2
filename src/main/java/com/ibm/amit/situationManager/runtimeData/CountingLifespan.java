package com.ibm.amit.situationManager.runtimeData;

import com.ibm.amit.api.EepExpression;
import com.ibm.amit.exceptions.InvalidDataException;
import com.ibm.amit.exceptions.IrrecoverableProcessingException;
import com.ibm.amit.exceptions.RecoverableProcessingException;
import com.ibm.amit.metadata.situationManager.Attribute;
import com.ibm.amit.metadata.situationManager.IAttribute;
import com.ibm.amit.metadata.situationManager.IEvent;
import com.ibm.amit.metadata.situationManager.IOperand;
import com.ibm.amit.metadata.situationManager.ISituation;
import com.ibm.amit.utils.AmitModuleConstants;
import com.ibm.eep.exceptions.EepEvaluationException;
import com.ibm.eep.exceptions.EepRetriableException;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * Extending <code>GeneralLifespan</code> to support situations defined
 * containing a counting operator. For further information regarding the
 * expected logic of the situation, refer to <code>GeneralLifespan</code> docs.
 */
public abstract class CountingLifespan extends GeneralLifespan {
	public static final long serialVersionUID = 0L;

	// -----------------------------------------------------------------
	// Private data members for regular objects

	/**
	 * All real instances that were consumed in the current composition. These
	 * are the instances that will cause a notification to be sent. do not
	 * forget to account for existence of counted operands in the situation
	 */
	private Instance[] participatingInstances;

	/**
	 * Serves only during the compose method, and stores the already-assigned
	 * instances (as they might participate in the creation of the final
	 * composition of the situation) so that they might be later freed since
	 * they are not part of a notification the situation was about to create.
	 * Later is expressed as in the end of the compose run.
	 */
	private LinkedList[] composedInstances;

	/**
	 * Serves as <code>composedInstances</code> to also support retain
	 */
	private LinkedList[] composedCandidates;

	/**
	 * A (session) counter used by one composition session to store the
	 * "increment" achieved by adding all instances that participate in all the
	 * situation's counted operands. Should be compared with the threshold in
	 * this situation (and not one threshold per operands). Will count the total
	 * number of events that participate in this situation according to the
	 * event weight.
	 */
	private double totalCount;

	/**
	 * The number of instances in the composed situation (composed in
	 * "composedInstances" member).
	 */
	private int totalNumInstances;

	/**
	 * how many instances of "counted" operands participate in the current
	 * composition
	 */
	private int totalCountedInstances;

	// -----------------------------------------------------------------
	// Day to day Methods

	/**
	 * Constructs a new instance of <code>CountingLifespan</code> on the
	 * heap and returns a reference to it.
	 */
	public CountingLifespan() {
		// Not doing anything
	}

	/**
	 * Constructs a new instance of <code>CountingLifespan</code> on the
	 * heap and returns a reference to it.
	 * 
	 * @param situation
	 *            the situation definition
	 * @param event
	 *            the event of the situation
	 */
	CountingLifespan(ISituation situation, IEvent event) {
		super(situation, event);

		// One list slot per operand. process() fills the slot for its level each time it visits
		// that level.
		composedInstances = new LinkedList[situation.getOperandsNum()];
		composedCandidates = new LinkedList[situation.getOperandsNum()];
	}

	// -----------------------------------------------------------------
	// Public auxillary Methods
	protected final boolean operatorCompose() {
		// the composition is decided by the quantity bounds and the where
		// condition checked in process(), so always return "true" here
		return true;
	}

	// -----------------------------------------------------------------
	// Protected auxillary Methods
	/**
	 * Builds a notification based on the corresponding situation definition
	 * 
	 * @throws EepEvaluationException
	 *             when evaluating an attribute expression fails
	 * @throws EepRetriableException
	 *             when evaluating an attribute expression fails in a
	 *             retriable way
	 */
	protected void createNotification() throws EepEvaluationException,
			EepRetriableException {
		// Needs at least one composed situation (removeFirst throws otherwise) and
		// participatingInstances already built by extractCandidatesToConsumeAndParticipating.
		// Situations are emitted in the order they were composed.
		long currentTime = System.currentTimeMillis();
		situationData = (SituationData) composedSituations.removeFirst();
		situationData.setBltInAttrValue("detectionTime", new Date(currentTime));
		situationData.setGlobalKeyValue(globalKeyValue);
		situationData.setLocalKeyValue(data.localKeyValue);
		situationData.setLifespan(this);

		Instance sitInst = new Instance(situationData, situationManager);
		// The last slot of instances is reserved for the situation's own instance, so attribute
		// expressions can refer to it.
		instances[instances.length - 1] = sitInst;
		// add this sit. instance as a participating instance so it will go into
		// the notification as well
		participatingInstances[participatingInstances.length - 1] = sitInst;

		HashMap notificationData = createNotificationData(situation, instances);
		situationData.setExterAttrValues(notificationData);

		// copy one less -> leave the regular (sit.) instance out
		Instance[] sitInstances = new Instance[participatingInstances.length - 1];
		// participatingInstances was sized totalNumInstances + 1, so dropping the last slot leaves
		// exactly the composed instances.
		System.arraycopy(participatingInstances, 0, sitInstances, 0,
				sitInstances.length);
		situationData.setInstances(sitInstances);

		readySituations.add(situationData);

		// the new data unit is created again for the next composition
		situationData = new SituationData(situation, event);
	}

	/**
	 * Receives the instance of the situation being evaluated, and an array of
	 * all instances that participate in the situation. Creates based on this
	 * information the data the notifications based on this situation will
	 * contain.
	 * 
	 * As reuses very much from
	 * <code>GeneralLifespan.createNotificationData</code> please refer to
	 * there.
	 */
	protected HashMap createNotificationData(ISituation situationDef,
			Instance[] sitInstances) throws EepEvaluationException,
			EepRetriableException {

		HashMap notificationData = new HashMap();
		IAttribute attr = null;
		String attrName;

		Date current = new Date(System.currentTimeMillis());
		// Values are assigned by position in BUILT_IN_ATTRIBUTES, so reordering that array changes
		// which attribute receives which value. Positions past 4 receive nothing.
		for (int i = 0; i < AmitModuleConstants.BUILT_IN_ATTRIBUTES.length; i++) {
			attrName = AmitModuleConstants.BUILT_IN_ATTRIBUTES[i];
			attr = situationDef.getAttributeByName(attrName);
			switch (i) {
			case 0:
				notificationData.put(attrName, new Double("1"));
				break;
			case 1:
				notificationData.put(attrName, "SituationEvent");
				break;
			case 2:
				notificationData.put(attrName, current);
				break;
			case 3:
				notificationData.put(attrName, "");
				break;
			case 4:
				notificationData.put(attrName, current);
				break;
			}
		}

		Iterator iter = situationDef.getAttributeIterator();
		Map.Entry pair;
		int type;
		boolean isInternalSit = situationDef.getInternal();
		while (iter.hasNext()) {
			pair = (Map.Entry) iter.next();
			attr = (Attribute) pair.getValue();
			// handles the case when an attributes is only defined to be used by
			// other attributes (as their expression use it)
			if (attr.getExpr() == null || (!attr.isActive() && isInternalSit))
				continue;
			type = attr.getType();
			
			// A dimension of zero or less marks a scalar attribute; the else branch builds array
			// values.
			if (attr.getDimension() <= 0) {
				// Evaluated once for the null check. A null result stores null under the
				// attribute, whatever its type.
				Object obj = attr.getExpr().getValue(sitInstances);
				switch (type) {
				case 1:
					// The casts below throw ClassCastException if an expression yields a value of
					// a different type than its declared type code.
					notificationData.put(attr.getDesc(),
							(obj == null) ? null : (String) obj);
					break;
				case 2:
				case 4:
				case 8:
					notificationData.put(attr.getDesc(),
							(obj == null) ? null : (Number) obj);
					break;
				case 3:
					// Date attributes are recomputed through caluclateDateExpression rather than
					// taking obj directly.
					notificationData.put(attr.getDesc(),
							(obj == null) ? null : caluclateDateExpression(attr, sitInstances));
					break;
				case 5:
					notificationData.put(attr.getDesc(),
							(obj == null) ? null : (Boolean) obj);
					break;
				default:
					// Any other type code is evaluated over all participating instances, not just
					// the one-per-element instances array.
					try {
						notificationData
								.put(attr.getDesc(), attr.getExpr()
										.getMultipleValue(
												participatingInstances,
												sitInstances, situationDef));
					} catch (InvalidDataException e) {
						// The failure is reported and the attribute is left out of the map. The
						// remaining attributes are still built.
						situationManager
								.getErrorHandler()
								.handleException(
										e,
										4,
										this,
										"createNotificationData",
										"Exception while building counting situation ("
												+ situationDef.getDesc()
												+ ") attribute ("
												+ attr.getDesc() + "). "
												+ e.getMessage(),
										"RuntimeException");
					}
					break;
				}
			} 
			else { // Array attributes
				try {
					if (type == 3) 
						notificationData.put(attr.getDesc(),
							caluclateArrayDateExpression(attr, participatingInstances, sitInstances, situationDef ));
					else
						notificationData.put(attr.getDesc(),
							attr.getExpr().getMultipleValue(participatingInstances, sitInstances, situationDef ));					
				} 
				catch (InvalidDataException e) {
					situationManager
							.getErrorHandler()
							.handleException(
									e,
									4,
									this,
									"createNotificationData",
									"Exception while building counting situation ("
											+ situationDef.getDesc()
											+ ") attribute ("
											+ attr.getDesc() + "). "
											+ e.getMessage(),
									"RuntimeException");
				}
			}
		}

		return notificationData;
	}

	// For CountingLifespan
	protected void setSituationDataInstances() {
		// empty on purpose
	}

	/**
	 * Composes the situation recursively, one operand per level. For the
	 * current operand the candidates are assigned (and counted if the operand
	 * is counted), then the next operand is processed. When all operands are
	 * assigned, the quantity and where conditions are checked and, if met, the
	 * composed situation is stored.
	 * 
	 * @throws RecoverableProcessingException
	 *             upon a retriable evaluation failure
	 * @throws IrrecoverableProcessingException
	 *             expressing situation composition failure and no return value
	 *             in such a case
	 */
	protected final boolean process() throws IrrecoverableProcessingException,
			RecoverableProcessingException {
		boolean returnValue = false, processValue=false;

		// opNum is incremented on entry and decremented before every return, so each call leaves
		// it as it found it.
		opNum++;
		// opNum refers to the next "fetching position"
		if (opNum == operandsNum) {
			// All operands are assigned at this point; opNum is brought back to the last operand's
			// index before the check.
			opNum--;
			returnValue = checkWhereCondAndQuantity();
			if(returnValue) {
				// add situation params to the notification here
				situationData.setBltInAttrValue("count", new Double(totalCount)); 
		
				// insert the now totally composed situation
				composedSituations.add(situationData);
				composedSituationsCount++;
				// Must run here, while the composedInstances lists still hold this composition;
				// unwinding the recursion clears or retracts them.
				extractCandidatesToConsumeAndParticipating();
			}
			return returnValue;		
		} 
		else {
	
			ICandidateIterator candIter = getCandidateIterator();
			IOperand op = situation.getOperand(opNum);
			int quantifierType = op.getQuantifierType();
			int quantifier = op.getQuantifier();
			boolean isCounted = op.isCounted();
			composedInstances[opNum] = new LinkedList();
			composedCandidates[opNum] = new LinkedList();
	
			GeneralLifespanData.Candidate candidate = null;
			// On the first pass an operand with no candidates leaves candidate null. The level is
			// then composed with a null instance rather than skipped.
			do {
				if (candidate != null || candIter.hasNext()) {
					candidate = candIter.next();
				}
				
				candidates[opNum] = candidate;
				instances[opNum] = (candidate == null) ? null : candidate.instance;
	
				if (candidate != null) {
					// this is a counted operand that we have at least one instance
					// for
					if (isCounted) {
						double instCount = calcCountForInstance(candidate.instance,
								opNum);
						// The count is stored on the instance so backtracking can subtract exactly
						// what was added.
						instances[opNum].setCount(instCount);
						totalCount += instCount;
						totalCountedInstances++;
					}
					composedCandidates[opNum].addLast(candidate);
					composedInstances[opNum].addLast(candidate.instance);
					totalNumInstances++;
										
					
					// take all remaining candidates of this operand
					if (quantifier == 3) {
						// Drains the iterator, so the do-while ends after this pass. Example:
						// weights 2, 1 and 3 give instances[opNum] a count of 6, add 6 to
						// totalCount and add 3 to totalCountedInstances.
						while (candIter.hasNext()) {
							candidate = candIter.next();
							
							composedCandidates[opNum].addLast(candidate);
							composedInstances[opNum].addLast(candidate.instance);
							totalNumInstances++;
	
							if (isCounted) {
								// the count of all these instances is accumulated
								// on the instance assigned to this operand
								double instCount = calcCountForInstance(
										candidate.instance, opNum);
								instances[opNum].setCount(instances[opNum].getCount()
										+ instCount);
								totalCount += instCount;
								totalCountedInstances++;
							}
						}
					}
				}
	
				// moves one operand up
				processValue = process();
					
				// With quantifier type 2, every candidate of this operand is tried until one
				// composes. Otherwise only the first is tried and the higher levels' result is
				// returned.
				if (quantifierType == 2 && quantifier != 3) {
					
					// returnValue implies a complete situation
					returnValue = returnValue || processValue;
					if (processValue) { 
						break;
					}
					
					if (isCounted && candidate != null) {
						// Only one instance was counted on this path (quantifier is not 3), so a
						// single decrement matches the increment.
						totalCount -= instances[opNum].getCount();
						totalCountedInstances--;
					}
					totalNumInstances -= composedInstances[opNum].size();

					// else, reset things and try composing with the next
					// instance i will yet try to fetch
					composedCandidates[opNum].clear();
					// Clearing here makes the retraction after the loop a no-op when no candidate
					// composed, so nothing is subtracted twice.
					composedInstances[opNum].clear();
				} else { // just return the result of the higher levels
					returnValue = processValue;
					break;
				}
			} while (candIter.hasNext());
			
			// retract the counts added by this operand
			if (isCounted && !composedInstances[opNum].isEmpty()) {
				totalCount -= instances[opNum].getCount();
				totalCountedInstances -= composedInstances[opNum].size();
			}
	
			totalNumInstances -= composedInstances[opNum].size();
			opNum--;
			return returnValue;
		} // end of else (not last operand in situation) block
	}

	private void extractCandidatesToConsumeAndParticipating() 
		throws IrrecoverableProcessingException, RecoverableProcessingException {
		
		// according to situation case - those are the instances that
		// participated in the sit. in any manner
		participatingInstances = new Instance[totalNumInstances + 1];

		Iterator candIter;

		// indices for the merging of the different instances-lists:
		// instances of counted operands are placed first, the instances of
		// the other operands after them
		int countedIndex = 0;
		// Counted operands' instances go first and uncounted ones after them. Example: counted op0
		// with 2 instances, uncounted op1 with 1, counted op2 with 1 gives [op0, op0, op2, op1,
		// situation].
		int uncountedIndex = totalCountedInstances;

		int elementsNum = situation.getElementsNum();
		// Retain is evaluated with the candidate both at its operand's slot and at the last
		// (situation) slot.
		Instance[] instArr = new Instance[elementsNum + 1];
		for (int i = 0; i < operandsNum; i++) {
			// take care of the composition of the participating
			// instances array
			IOperand op = situation.getOperand(i);
			boolean isCountedOp = op.isCounted();

			if (isCountedOp) {
				System.arraycopy(composedInstances[i].toArray(), 0,
						participatingInstances, countedIndex,
						composedInstances[i].size());
				countedIndex += composedInstances[i].size();
			} else {
				System.arraycopy(composedInstances[i].toArray(), 0,
						participatingInstances, uncountedIndex,
						composedInstances[i].size());
				uncountedIndex += composedInstances[i].size();
			}

			// in case retain attribute appears in the situation
			if (op.hasRetain()) {
				try {
					candIter = composedCandidates[i].iterator();
					while (candIter.hasNext()) {
						GeneralLifespanData.Candidate cand = (GeneralLifespanData.Candidate) candIter
								.next();
						Instance inst = cand.instance;
						instArr[i] = inst;
						instArr[elementsNum] = inst;

						// A candidate whose retain evaluates to false is consumed. One evaluating
						// to true stays available for later compositions.
						if (!((Boolean) op.getRetain().getValue(instArr))
								.booleanValue()) {
							consumeCandidates.add(cand);
						}
					}
				} catch (EepEvaluationException e1) {
					throw new IrrecoverableProcessingException(e1);
				}catch (EepRetriableException e) {
					throw new RecoverableProcessingException(e);
				}
			} 
			else {
				// Without retain, every candidate composed for this operand is consumed.
				consumeCandidates.addAll(composedCandidates[i]);
			}
		}
	}


	/**
	 * checks both the "where" condition and the quantity conditions
	 * 
	 * @throws IrrecoverableProcessingException
	 * @throws RecoverableProcessingException
	 *             this general condition
	 */
	private boolean checkWhereCondAndQuantity() throws IrrecoverableProcessingException,
			RecoverableProcessingException {

		// check quantity condition
		if (!checkQuantityCond(totalCount))
			return false;
			
		// after here it means in this case that quantity conditions allow
		// a satisfied situation. therefore carries on with checking the
		// where condition (the last one)
		// note that for that there has to be an instance taht will represent
		// the situation, and for this purpose take this case the last instance.
		// this will ensure all operands could be used (even the logical term
		// can coexist)

		// just insert this count into the last instance so it can be accessed
		// from the where condition
		instances[situation.getElementsNum()] = new Instance(totalCount, 
																 Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN);

		Boolean returnValueBool = null;
		try {
			returnValueBool = (Boolean) cond.getValue(instances);
		} catch (EepEvaluationException e) {
			throw new IrrecoverableProcessingException(e);
		}catch (EepRetriableException e) {
			throw new RecoverableProcessingException(e);
		}

		// A null where result counts as not satisfied.
		if (returnValueBool == null) {
			return false;
		}

		return returnValueBool.booleanValue();
	}

	/**
	 * Function to be used in order to check whether the quantity constraint of
	 * a counting situation has been met. decides on the basis of the amount of
	 * so far what counted participating instances
	 * 
	 */
	abstract protected boolean checkQuantityCond(double quantity);

	/**
	 * Returns the "count" of each instance according to the weight expression
	 * of the requested operand.
	 * 
	 * @param instance
	 *            the instance to find its count for
	 * @param opNumber
	 *            the used to know to which operand this instance corresponds to
	 * @return the count of <code>instance</code> according to operand
	 *         <code>opNumber</code>'s weight expression
	 * @throws RecoverableProcessingException
	 *             to be used in case of a data availability issues (currently
	 *             classified as recoverable problems).
	 * @throws IrrecoverableProcessingException
	 *             is indicates a general problem designs were not met and
	 *             overcoming is uncertain
	 */
	private double calcCountForInstance(Instance instance, int opNumber)
			throws IrrecoverableProcessingException, RecoverableProcessingException {

		// create a new array with one element per element of the situation
		// plus one for the situation itself
		Instance[] instArr = new Instance[situation.getElementsNum() + 1];
		// The instance is placed both at its operand's slot and at the situation slot, so the
		// weight expression can reference either.
		instArr[situation.getElementsNum()] = instance;
		// do not forget to enable that extracting of count measure out of this
		// one instance
		instArr[opNumber] = instance;
		EepExpression weightExp = situation.getOperand(opNumber).getWeightExpr(); 
		
		Number returnNumber = null;
		try {
			returnNumber = (Number) weightExp.getValue(instArr);
		}catch (EepEvaluationException e) {
			throw new IrrecoverableProcessingException(e);
		}catch (EepRetriableException e) {
			throw new RecoverableProcessingException(e);
		}

		if (returnNumber == null) {
			// A null weight contributes 0 to totalCount, but the instance is still included in
			// totalCountedInstances.
			return 0;
		}

		return returnNumber.doubleValue();
	}

}
