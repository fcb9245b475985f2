package com.ibm.amit.situationManager.runtimeData.memory;

import com.ibm.amit.situationManager.runtimeData.Instance;

import java.util.Date;
import java.util.List;

/**
 * Message data for LongLS.
 *
 */
public class LongLSWriterMsgData {
    /**
     * Only the fields of the constructor used are filled; LongLSDBWriter picks its action by
     * testing closedSitNames first, then instance.
     */
    private Instance instance = null;
    private java.util.Date timestamp = null;
    private String situationName = null;
    private long lifespanID;
    private List closedSitNames = null;
    private long closedLifespan;

    public LongLSWriterMsgData(Instance instance, String situationName, long lifespanID) {
        this.instance = instance;
        // Taken from the detection time when the message is built; instance must not be null here.
        timestamp = new Date(instance.getDetectionTime());
        this.situationName = situationName;
        this.lifespanID = lifespanID;
    }

    /**
     * Message data for closed situations - this is a list of situation names
     * (used to remove instance-situations links).
     *
     * @param sitNames
     */
    public LongLSWriterMsgData(List sitNames) {
        closedSitNames = sitNames;
    }

    /**
     * Message data for a closed lifespan: its instance-lifespan links are removed, together with
     * the orphan events (pointed by no lifespans anymore).
     *
     * @param lsID
     */
    public LongLSWriterMsgData(long lsID) {
        // instance and closedSitNames stay null, which is how the writer recognises this kind.
        closedLifespan = lsID;
    }

    public long getClosedLifespan() {
        return closedLifespan;
    }

    public List getClosedSitNames() {
        return closedSitNames;
    }

    public Instance getInstance() {
        return instance;
    }

    public long getLifespanID() {
        return lifespanID;
    }

    public String getSituationName() {
        return situationName;
    }

    public Date getTimestamp() {
        return timestamp;
    }
}
