package com.ibm.amit.situationManager.runtimeData;

import com.ibm.amit.metadata.situationManager.IEvent;
import com.ibm.amit.metadata.situationManager.ISituation;
import com.ibm.eep.exceptions.EepEvaluationException;
import com.ibm.eep.exceptions.EepRetriableException;

/**
 * Extending <code>AggregationLifespan</code> to support a situation whose
 * operator is <code>Crosses</code>.
 */
public final class CrossesLifespan extends AggregationLifespan {
	public static final long serialVersionUID = 0L;

	// -----------------------------------------------------------------
	// Day to day Methods
	/**
	 * Constructs a new instance of <code>CrossesLifespan</code> on the
	 * heap and returns a reference to it.
	 */
	public CrossesLifespan() {
		// Not doing anything 
	}

	/**
	 * Constructs a new instance of <code>CrossesLifespan</code> on the
	 * heap and returns a reference to it.
	 * 
	 * @param situation
	 *            the <code>ISituation</code> object that contains the
	 *            metadata defining this specific situation
	 * @param event
	 *            the event of the situation
	 */
	public CrossesLifespan(ISituation situation, IEvent event) {
		super(situation, event);
	}

	// -----------------------------------------------------------------
	// Protected auxillary Methods
	/**
	 * Evaluates the crosses expression and returns <code>true</code> when the
	 * new area is more than one away from the last known area.
	 */
	protected boolean operatorCompose() throws EepEvaluationException,
			EepRetriableException {
		int newArea;
		Integer expressResult = (Integer) situation.getCrossesExpression()
				.getValue(this.instances);

		// A null result leaves lastKnownArea unchanged and reports no crossing.
		if (expressResult == null)
			return false;
		
		newArea = expressResult.intValue();

		CrossesLifespanData cData = (CrossesLifespanData) data;

		// A crossing needs a move of more than one area. Example: from 1, area 2 does not trigger,
		// while area 4 triggers and stores 3. A later 4 then gives 3 < 3 and does not trigger
		// again.
		if (cData.lastKnownArea > newArea + 1) {
			// moved down; an even (border) area is stored as the odd area
			// above it
			if (newArea % 2 == 0) {
				++newArea;
			}
			cData.lastKnownArea = newArea;

			return true;
		} else if (cData.lastKnownArea < newArea - 1) {
			// moved up; an even (border) area is stored as the odd area
			// below it
			if (newArea % 2 == 0) {
				--newArea;
			}
			cData.lastKnownArea = newArea;

			return true;
		}

		return false;
	}

	public int getType() {
		return 23;
	}

	LifespanData createData() {
		// Each new data unit starts at area 1 (see CrossesLifespanData).
		return new CrossesLifespanData(situation);
	}
}
