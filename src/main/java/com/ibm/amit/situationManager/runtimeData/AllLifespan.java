package com.ibm.amit.situationManager.runtimeData;

import com.ibm.amit.metadata.situationManager.IEvent;
import com.ibm.amit.metadata.situationManager.ISituation;

/**
 *
 * represents a joining lifespan host of an all situation.
 */
public final class AllLifespan extends JoiningLifespan {
	public static final long serialVersionUID = 0l;

	
	boolean[] operandIsMissing;
	
	/**
	 * default constructor
	 */
	public AllLifespan() {}
	
	
	/**
	 * constructs an instance of an all lifespan
	 * @param situation the situation that this lifespan instantiates
	 * @param event the event that is covered by this lifespan
	 */
	public AllLifespan (ISituation situation, IEvent event) {
		super (situation, event);
		
		// One flag per operand, all false at first. It is sized from operandsNum after the super
		// constructor has run.
		operandIsMissing = new boolean[operandsNum];
	}
	
	
	public int getType() {
		return 11;
	}
}
