/*
 * Lifespan base class for operators that compose a situation by joining operand instances. A
 * situation has candidates once the current operand slot opNum holds an instance, and
 * createNotification turns each composed situation into a ready notification by way of the shared
 * instances array.
 */
package com.ibm.amit.situationManager.runtimeData;

import com.ibm.amit.metadata.situationManager.IEvent;
import com.ibm.amit.metadata.situationManager.ISituation;
import com.ibm.eep.exceptions.EepEvaluationException;
import com.ibm.eep.exceptions.EepRetriableException;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public abstract class JoiningLifespan extends GeneralLifespan
{
    public static final long serialVersionUID = 0L;

    JoiningLifespan()
    {
    }

    JoiningLifespan(ISituation situation, IEvent event)
    {
        super(situation, event);
    }

    protected final boolean operatorCompose()
    {
        return true;
    }

    /**
     * Candidates exist only when the slot of the current operand is filled.
     */
    protected boolean checkCandidates()
    {
        if (instances[opNum] != null)
            return true;
        else
            return false;
    }

    protected void createNotification()
        throws EepEvaluationException, EepRetriableException
    {
        // One timestamp taken before the loop is shared by every composed situation.
        long currentTime = System.currentTimeMillis();
        Iterator itr = composedSituations.iterator();
        while (itr.hasNext()) {
            SituationData composedSitData = (SituationData)itr.next();
            Instance operandInstances[] = composedSitData.getInstances();
            // The shared array is overwritten for each composed situation, so its contents hold
            // only for the current iteration.
            System.arraycopy(operandInstances, 0, instances, 0, operandsNum);
            composedSitData.setBltInAttrValue("count", new Integer(getOperandsCount()));
            composedSitData.setBltInAttrValue("detectionTime", new Date(currentTime));
            composedSitData.setGlobalKeyValue(globalKeyValue);
            composedSitData.setLocalKeyValue(data.localKeyValue);
            composedSitData.setLifespan(this);
            // Count and detection time are set first because the Instance constructor reads them
            // from the built-in values; the new instance fills the last slot before notification
            // data is built from the array.
            instances[instances.length - 1] = new Instance(composedSitData, situationManager);
            HashMap notificationData = createNotificationData(situation, instances);
            composedSitData.setExterAttrValues(notificationData);
            readySituations.add(composedSitData);
        }

    }

    protected void setSituationDataInstances()
    {
        // A separate array of only the operand slots, so the derived last slot and later writes to
        // instances do not reach the situation data.
        Instance operandInstances[] = new Instance[operandsNum];
        System.arraycopy(instances, 0, operandInstances, 0, operandsNum);
        situationData.setInstances(operandInstances);
    }
}
