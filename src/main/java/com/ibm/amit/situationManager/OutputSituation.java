package com.ibm.amit.situationManager;

import com.ibm.amit.api.output.IOutputInstance;
import com.ibm.amit.api.output.IOutputSituation;
import com.ibm.amit.dispatcher.InstanceData;
import com.ibm.amit.situationManager.runtimeData.Instance;
import com.ibm.amit.situationManager.runtimeData.SituationData;

import java.util.ArrayList;

/**
 * Output view of a detected situation: its own attributes plus copies of the participating,
 * initiating and terminating instances.
 */
public class OutputSituation extends OutputInstance implements IOutputSituation {
	
	public static final long serialVersionUID = 00000000;
	
	private ArrayList participatingInstances = null;
	private OutputInstance initiator = null;
	private OutputInstance terminator = null;
	
	/**
	 * constructs a new OutputSituation from the detected situation data.
	 * @param situation	the situation
	 */
	public OutputSituation(SituationData situation) { 
		// The attributes come from the situation's external attribute values and the name from its
		// description.
		super(situation.getExterAttrValues(), situation.getSituationDesc());
		participatingInstances = new ArrayList();
		if (situation.getInstances() != null) {
			// Null entries in the instances array are skipped, so the list can be shorter than the
			// array.
			for (int i=0, length = situation.getInstances().length; i<length; i++) {
				Instance inst = situation.getInstances()[i];
				if (inst != null) {
					OutputInstance outInst = new OutputInstance(inst.getData(), inst.getEventDesc());
					participatingInstances.add(outInst);
				}
			}
		} 
		if (situation.getInitiator() != null) {
			// The initiator and terminator stay null when the situation has none.
			initiator = new OutputInstance(situation.getInitiator().getData(), situation.getInitiator().getEventDesc());
		}
		if (situation.getTerminator() != null) {
			terminator = new OutputInstance(situation.getTerminator().getData(), situation.getTerminator().getEventDesc());
		}
	}
	
	/**
	 * constructs a new OutputSituation from instance data only.
	 */
	public OutputSituation(InstanceData instance) {
		// Leaves participatingInstances, initiator and terminator null.
		super(instance);
	}
	/**
	 * returns an ArrayList of IOutputInstances for all the instances that participated in this situation.
	 * If the situation was built from instance data only, null is returned.
	 */
	public ArrayList getParticipatingInstances() {
		return participatingInstances;
	}
	/**
	 * returns the IOutputInstance corresponding to the initiator of this situation.
	 * If there is no initiator, or the situation was built from instance data only, null is returned.
	 */
	public IOutputInstance getInitiator() {
		return initiator;
	}
	/**
	 * returns the IOutputInstance corresponding to the terminator of this situation.
	 * If there is no terminator, or the situation was built from instance data only, null is returned.
	 */
	public IOutputInstance getTerminator() {
		return terminator;
	}
	
	/**
	 * returns the string representation of the
	 * output situation.
	 */
	public String toString() {
		// Uses the map's own format, for example "S: {a=1}", and leaves out the instances.
		String str = name + ": " + data.toString();
		return str;
	}

}
