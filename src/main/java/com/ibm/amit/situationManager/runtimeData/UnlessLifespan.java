package com.ibm.amit.situationManager.runtimeData;

import com.ibm.amit.exceptions.RecoverableProcessingException;
import com.ibm.amit.metadata.situationManager.IEvent;
import com.ibm.amit.metadata.situationManager.ISituation;
import com.ibm.eep.exceptions.EepEvaluationException;
import com.ibm.eep.exceptions.EepRetriableException;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public final class UnlessLifespan extends AbsenceLifespan {
	public static final long serialVersionUID = 0L;

	/**
	 * public constructor
	 */
	public UnlessLifespan() {
		super();
	}

	/**
	 * public constructor
	 */
	public UnlessLifespan(ISituation situation, IEvent event) {
		super(situation, event);
	}

	/**
	 * Method addInstance. Adds instance of initiator situation. For
	 * operands other than initiator, set the lifespan reject flag to
	 * true.
	 */
	protected final void addInstance(Instance instance, int opNum)
		throws
			RecoverableProcessingException,
			EepEvaluationException,
			EepRetriableException {

		// Only the initiator operand is stored. Any other operand's arrival marks the lifespan
		// rejected instead.
		if (opNum == 0) {
			super.addInstance(instance, opNum);
		} else {
			data.reject = true;
		}
	}

	protected final boolean operatorCompose() {
		// Only the first composed situation is checked; one with no initiator instance is not
		// passed to the base compose.
		if (!composedSituations.isEmpty()) {
			SituationData sitData =
				(SituationData) composedSituations.getFirst();
			if (sitData.getInstances()[0] == null) {
				return false;
			} else {
				return super.operatorCompose();
			}
		} else {
			return false;
		}
	}

	protected void createNotification()
		throws EepEvaluationException, EepRetriableException {

		SituationData situationData;
		// The time is read once, so every notification from one call shares the same
		// detectionTime.
		long currentTime = System.currentTimeMillis();

		Iterator itr = composedSituations.iterator();
		while (itr.hasNext()) {
			situationData = (SituationData) itr.next();

			// The instances array is reused on each pass. Slot 0 and the last slot are overwritten
			// every time; other slots keep whatever they held.
			instances[0] = situationData.getInstances()[0];

			//	since the composite situation might be triggered by multiple rising edges of lifespans this value
			//	of counter is to be the one specific
			situationData.setBltInAttrValue(
				"count",
				new Integer(getOperandsCount()));

			situationData.setBltInAttrValue(
				"detectionTime",
				new Date(currentTime));

			situationData.setGlobalKeyValue(globalKeyValue);
			situationData.setLocalKeyValue(data.localKeyValue);
			situationData.setLifespan(this);

			//	if the lifespan is terminated without consuming any of the participating situations,
			//	in composite situation there is a gap in the place of one of the operands
			instances[instances.length - 1] =
				new Instance(situationData, situationManager);
			HashMap notificationData =
				createNotificationData(situation, instances);
			situationData.setExterAttrValues(notificationData);

			readySituations.add(situationData);
		}
	}

	protected void setSituationDataInstances() {
		// Only the initiator instance is recorded as a source.
		Instance[] operandInstances = new Instance[1];
		operandInstances[0] = instances[0];
		situationData.setInstances(operandInstances);
	}

	public int getType() {
		return 17;
	}

}
