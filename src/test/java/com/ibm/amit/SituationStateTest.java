/*
 * Checks situation activation through AmitUnit: the definitions are loaded on the default
 * configuration, then each situation's state is read, changed with updateSituationState and
 * confirmed by sending the same Order event, whose detected names must match the active situations
 * at each step.
 */
package com.ibm.amit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

import com.ibm.amit.situationManager.runtimeData.ICluster;

/** Situation state through AmitUnit: initialActivation, pause and resume. */
public class SituationStateTest {

	@Test
	public void inactiveSituationsAreNotDetectedUntilResumed() throws Exception {
		AmitTestSupport amit = new AmitTestSupport();
		try {
			amit.adapter.loadDefinition(new FileInputStream("src/test/resources/situationState/definitions.xml"));

			// AnyOrder has initialActivation="false": it starts paused
			assertTrue(amit.unit.isSituationActive("BigOrder"));
			assertEquals(ICluster.PAUSED, amit.unit.getSituationState("AnyOrder"));
			assertFalse(amit.unit.isSituationActive("AnyOrder"));
			// With amount 200 only BigOrder is reported, because AnyOrder is still paused.
			assertEquals(Arrays.asList("BigOrder"), amit.send("Order", "amount=200"));

			amit.unit.updateSituationState("BigOrder", ICluster.PAUSED);
			assertEquals(ICluster.PAUSED, amit.unit.getSituationState("BigOrder"));
			assertFalse(amit.unit.isSituationActive("BigOrder"));
			// With BigOrder paused too, no situation is active, so the same event now detects
			// nothing.
			assertEquals(Arrays.asList(), amit.send("Order", "amount=200"));

			amit.unit.updateSituationState("BigOrder", ICluster.ACTIVE);
			amit.unit.updateSituationState("AnyOrder", ICluster.ACTIVE);
			assertEquals(ICluster.ACTIVE, amit.unit.getSituationState("AnyOrder"));
			assertEquals(new HashSet(Arrays.asList("BigOrder", "AnyOrder")), new HashSet(amit.send("Order", "amount=200")));
		} finally {
			// stop runs in finally so the unit's threads end even when an assertion fails.
			amit.stop();
		}
	}
}
