package com.ibm.amit.situationManager.runtimeData;

import com.ibm.amit.metadata.situationManager.IEvent;
import com.ibm.amit.metadata.situationManager.ISituation;

/**
 *
 * represents an atmost situation.
 */
public final class AtmostLifespan extends CountingLifespan {
	public static final long serialVersionUID = 0l;
	
	/**
	 * default constructor
	 */
	public AtmostLifespan() {}

	/**
	 * creates an instance of an atmost situation lifespan
	 * @param situation the situation evaluated by this lifespan 
	 * @param event the event evaluated by this lifespan
	 */
	public AtmostLifespan (ISituation situation, IEvent event) {
		super(situation, event);
	}
	
	
	public int getType() {
		return 14;
	}
	
	
	/**
	 * checks the quantity against the rule of atmost, i.e. the quantity can not
	 * exceed some limited number
	 * @param qty the number to be checked
	 */
	protected boolean checkQuantityCond (double qty) {
		// Inclusive. With quantity 3, a count of 3 passes and 4 fails. A count of 0 always passes
		// when quantity is non-negative.
		if (qty <= situation.getQuantity())
			return true;
		else
			return false;
	}
}
