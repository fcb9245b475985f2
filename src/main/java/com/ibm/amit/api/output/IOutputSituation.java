package com.ibm.amit.api.output;

import java.util.ArrayList;

/**
 * A situation is itself an output instance, so besides its events it carries a name and an
 * attribute map.
 */
public interface IOutputSituation extends IOutputInstance {

    /**
     * This is all participating event references as an list and 
     * each list item is an IOutputInstance object.
     * @return a list of participating event references;
     */
    public ArrayList getParticipatingInstances();

    /**
     * This is the starting event reference for the situation instance.
     * @return the event reference for the beginning of a situation
     */
    public IOutputInstance getInitiator();

    /**
     * This is the endding event reference for the situation instance.
     * @return the event reference for the ending of a situation.
     */
    public IOutputInstance getTerminator();

	public final static long serialVersionUID = 0;

}
