package com.ibm.amit.situationManager.runtimeData;

import com.ibm.amit.metadata.situationManager.IEvent;
import com.ibm.amit.metadata.situationManager.ISituation;

/**
 * Description: class handles lifespan for PERCENTAGE aggregation situations
 */
public final class PercentageLifespan extends AggregationLifespan {

	public final static long serialVersionUID = 0;		
	
	public PercentageLifespan() {
		super();
	}

	/**
	 * Constructor
	 * receives the situation and the initiating event
	 */
	public PercentageLifespan(ISituation situation, IEvent initEvent) {
		super(situation, initEvent);
	}

	/**
	 * Check that percentage is at least quantity
	 */
	protected boolean operatorCompose() {
		double percentage = getOperandsPercentage();
		// NaN compares false with everything, so without this check the test below would pass it
		// as satisfied.
		if (Double.isNaN(percentage)) {
			return false;
		}
		// Reaching the quantity is enough; for example, quantity 50 with percentage 50 fires.
		if ((percentage < situation.getQuantity())) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the lifespan type 
	 */
	public int getType() {
		return 22;
	}

}
// end of PercentageLifespan.java
