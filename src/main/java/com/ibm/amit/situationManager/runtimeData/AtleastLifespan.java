package com.ibm.amit.situationManager.runtimeData;

import com.ibm.amit.metadata.situationManager.IEvent;
import com.ibm.amit.metadata.situationManager.ISituation;

/**
 *
 * represents an atleast situation.
 */
public final class AtleastLifespan extends CountingLifespan {
	public static final long serialVersionUID = 0l;
	
	/**
	 * default constructor
	 */
	public AtleastLifespan() {}

	/**
	 * creates an instance of an atleast situation lifespan
	 * @param situation the situation evaluated by this lifespan 
	 * @param event the event evaluated by this lifespan
	 */
	public AtleastLifespan (ISituation situation, IEvent event) {
		super(situation, event);
	}
	
	
	public int getType() {
		return 15;
	}

	/**
	 * checks the quantity against the rule of atleast, i.e. the quantity must
	 * reach at least the situation's quantity
	 * @param qty the number to be checked
	 */
	protected boolean checkQuantityCond (double qty) {
		// Inclusive. With quantity 3, a count of 3 passes and 2 fails.
		if (qty >= situation.getQuantity())
			return true;
		else
			return false;
	}
}
