package com.ibm.amit.situationManager.runtimeData;

import com.ibm.amit.metadata.situationManager.IEvent;
import com.ibm.amit.metadata.situationManager.ISituation;

/**
 * Description:
 * Class that represents the lifespan with runtime information
 * per sub-situation of a situation with NTH operator
 */
public final class NthLifespan
	extends CountingLifespan {

	public final static long serialVersionUID = 0;	

	public NthLifespan() {
		super();
	}
	
	/**
	 * Constructor
	 * receives the situation and the initiating event
	 */
	public NthLifespan(ISituation situation, IEvent initEvent) {
		super(situation, initEvent);
	}
		
	/** get the type as sub-situation type.
	 */
	public int getType() {
		return 13;
	}

	/**
	 * checks that a quantity condition is satisfied
	 */
	protected boolean checkQuantityCond(double quantity) {
		// This is an exact match, so with quantity 3 it is true on the third instance only and
		// false from the fourth on.
		if (quantity == situation.getQuantity())
			return true;
		else
			return false;
	}
}
// end of NthLifespan.java
