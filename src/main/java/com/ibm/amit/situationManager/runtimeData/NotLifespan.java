package com.ibm.amit.situationManager.runtimeData;

import com.ibm.amit.metadata.situationManager.IEvent;
import com.ibm.amit.metadata.situationManager.ISituation;
import com.ibm.eep.exceptions.EepEvaluationException;
import com.ibm.eep.exceptions.EepRetriableException;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

/**
 * Description: runtime NOT Lifespan that ends successfully by a timeout
 * Implements the lifespan behavior for NOT situation in the case where
 * the absence ends successfully by a timeout.
 */
public final class NotLifespan extends AbsenceLifespan {

	public final static long serialVersionUID = 0;	
	
	public NotLifespan() {
	}

	public NotLifespan(ISituation situation, IEvent initEvent) {
		super(situation, initEvent);
	}
	

	/**
	 * Add a new incoming event.
	 * A NOT lifespan is reset and made for rejection
	 * whenever a negated event arrives.
	 */
	protected final void addInstance(Instance instance, int opNum) {
		// Any negated event rejects the current data. The instance and operand number are not
		// used.
		data.reject = true;
	}


	/**
	 * If the NOT ends successfully,
	 * then a notification is created
	 */
	protected void createNotification()
			throws EepEvaluationException, EepRetriableException {
				
			// Only one situation has to be created.
      Arrays.fill(instances, 0, operandsNum, null);
			// The operand slots were just cleared, so the attribute expressions see only this
			// composed situation, placed in the last slot. Only the first composed situation is
			// used.
			SituationData situationData = (SituationData) composedSituations.getFirst();
			// update the detection time to the current time.
			situationData.setBltInAttrValue("detectionTime", new Date(System.currentTimeMillis()));
			// put all roles data within this situation.
			instances[instances.length - 1] = new Instance(situationData, situationManager);
			// compute the notification attributes
			HashMap notificationData = createNotificationData(situation, instances);
			situationData.setExterAttrValues(notificationData);
			// create all key holder for this notification.
			situationData.setGlobalKeyValue(globalKeyValue);
			// The local key comes from the current data, so retrieveData or setData must have run
			// first.
			situationData.setLocalKeyValue(data.localKeyValue);
			situationData.setLifespan(this);
			readySituations.add(situationData);
	}

	protected void setSituationDataInstances() {
		// NOT situation doesn't send instance.
	}

	public int getType() {
		return 16;
	}

}
// end of NotLifespan.java
