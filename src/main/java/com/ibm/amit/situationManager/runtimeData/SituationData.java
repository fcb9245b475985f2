/*
 * Serializable record of one detected situation. The constructor copies the operator and
 * descriptions from the situation and event. The operand instances, initiator, terminator,
 * attribute maps, key values and lifespan are then filled in through setters. Readers get ids with
 * -1 for missing instances and copies of the attribute maps.
 */
package com.ibm.amit.situationManager.runtimeData;

import com.ibm.amit.metadata.situationManager.IEvent;
import com.ibm.amit.metadata.situationManager.ISituation;

import java.io.Serializable;
import java.util.HashMap;

public class SituationData implements Serializable{
    public static final long serialVersionUID = 0L; 

    private String situationDesc;
    private String eventDesc;

    private int operator;
    private Lifespan lifespan;
    private Instance[] instances = null;
    private Instance initiator = null;

    private Instance terminator = null;
    // cached ids of the source instances
    private long[] instanceIDs = null;
    private HashMap exterAttrValues = null;
    private HashMap bltInAttrValues= null;
    private MultipleKeyValue localKeyValue = null;
    private MultipleKeyValue globalKeyValue = null;

    public SituationData(ISituation situation, IEvent event) {
        this.operator = situation.getOperator();
        this.situationDesc = situation.getDesc();
        this.eventDesc = event.getDesc();
        // Only the built-in map is created up front, so setBltInAttrValue can write at once; the
        // external map stays null until it is set.
        this.bltInAttrValues = new HashMap();
    }

    public String getSituationDesc() {
        return situationDesc;
    }

    public String getEventDesc() {
        return eventDesc;
    }

    public Instance[] getInstances() {
        return instances;
    }

    public Instance getInitiator() {
        return initiator;
    }

    /**
     * returns terminator for composed situation instance
     */
    public Instance getTerminator() {
        return terminator;
    }

    /**
     * gets ids of instances of situation instance sources
     */
    public long[] getInstanceIDs() {
        // The ids are built on the first call that finds instances set and are then returned
        // unchanged, with -1 for empty slots. For example, instances [a, null] where a's id is 7
        // give [7, -1].
        if (instances == null)
            return null;
        if (instanceIDs == null) {
            instanceIDs = new long[instances.length];

            for (int i = 0; i < instances.length; i++)
                if (instances[i] != null)
                    instanceIDs[i] = instances[i].getId();
                else
                    instanceIDs[i] = -1;
        }
        return instanceIDs;
    }

    /**
     * gets identification of instance that initiated the situation
     * @return initiator id
    */
    public long getInitiatorID() {
        return (initiator == null) ? -1 : initiator.getId();
    }

    /**
     * gets identification of instance that terminated the situation
     */
    public long getTerminatorID() {
        return (terminator == null) ? -1 : terminator.getId();
    }
    /**
     * gets external attribute values map
     *
     * @return HashMap
     */
    public HashMap getExterAttrValues() {
        if (exterAttrValues == null)
            return null;

        // A shallow HashMap clone, so callers can change the keys of the copy without affecting
        // this record, though they share the value objects.
        return (HashMap) exterAttrValues.clone();
    }
    /**
     * gets builtin attribute values map
     */
    public HashMap getBltInAttrValues() {
        if (bltInAttrValues == null)
            return null;

        return (HashMap) bltInAttrValues.clone();
    }

    /**
     * Package-private setters limit assembling the record to this package; setInstances stores the
     * array itself.
     */
    void setInstances(Instance[] instances) {
        this.instances = instances;
    }

    void setInitiator(Instance initiator) {
        this.initiator = initiator;
    }

    void setTerminator(Instance terminator) {
        this.terminator = terminator;
    }

    /**
     * Stores the given map by reference, so later changes by the caller show in this record.
     */
    public void setExterAttrValues(HashMap exterAttrValues) {
        this.exterAttrValues = exterAttrValues;
    }

    void setBltInAttrValue(String attrName, Object attr) {
        // Setting the same name twice keeps only the latest value.
        bltInAttrValues.put(attrName, attr);
    }

    public MultipleKeyValue getGlobalKeyValue() {
        return globalKeyValue;
    }

    public void setGlobalKeyValue(MultipleKeyValue value) {
        this.globalKeyValue = value;
    }

    public MultipleKeyValue getLocalKeyValue() {
        return localKeyValue;
    }

    public void setLocalKeyValue(MultipleKeyValue value) {
        localKeyValue = value;
    }

    public Lifespan getLifespan() {
        return lifespan;
    }

    public void setLifespan(Lifespan lifespan_) {
        lifespan = lifespan_;
    }

    public int getOperator() {
        return operator;
    }

    public String toString() {
        // A null external map appears as the text null.
        String str = situationDesc + ": " + exterAttrValues;
        return str;
    }

}
