package com.ibm.amit.situationManager.runtimeData;

import com.ibm.amit.metadata.situationManager.IEvent;
import com.ibm.amit.metadata.situationManager.ISituation;

/**
 * Description: class handles lifespan for REPORT aggregation situations
 */
public final class ReportLifespan extends AggregationLifespan {

	public final static long serialVersionUID = 0;	
	
	public ReportLifespan() {
		super();
	}
	
	/**
	 * Constructor
	 * receives the situation and the initiating event
	 */
	public ReportLifespan(ISituation situation, IEvent initEvent) {
		// Detection depends only on process(), since operatorCompose always returns true for
		// REPORT.
		super(situation, initEvent);
	}

	/**
	 * No additional operator conditions for REPORT operator
	 */
	protected boolean operatorCompose() {
		// no additional operator conditions for REPORT operator 
		return true;
	}

	public int getType() {
		return 21;
	}

}
// end of ReportLifespan.java
