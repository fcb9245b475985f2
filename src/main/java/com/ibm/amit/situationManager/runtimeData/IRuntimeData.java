package com.ibm.amit.situationManager.runtimeData;

import com.ibm.amit.exceptions.IrrecoverableProcessingException;
import com.ibm.amit.exceptions.RecoverableProcessingException;
import com.ibm.amit.situationManager.ICommonUtils;

/**
 * Represents the entire runtime layer, including all the lifespans in the entire SM.
 * This class is a sort of a tree. Each node represents a single situation and holds the set of all lifespans for the respective situation.
 * For the time being, it is a flat structure - only leaf situations live directly under this class. Each leaf may hold many lifespans.
 * The lifespans themselves will implement an internal tree structure.
 * Passing over the lifespans is basically done through the lifespan iterator, ILifespanIterator.getNextLifespan().
 * // Because a lifespan and lifespan cluster are defined with both key and subkey, we cannot reference subkeys in the tree nodes, hence a flat structure.
 * 
 */
 
public interface IRuntimeData {
	/**
	 * Supplies the shared manager utilities to the runtime layer.
	 */
	public void setSituationManagerUtils(ICommonUtils situationManagerUtils);
	/**
	 * Clusters are addressed by name, with one node per situation as described above.
	 */
	public ICluster getCluster(String name) throws RecoverableProcessingException, IrrecoverableProcessingException;
	/**
	 * The int state is one of the ICluster state codes: PAUSED, STOPPED or ACTIVE.
	 */
	public ICluster addCluster(String name, int state) throws RecoverableProcessingException, IrrecoverableProcessingException;
	/**
	 * Returns the cluster that was removed.
	 */
	public ICluster removeCluster(String name) throws RecoverableProcessingException, IrrecoverableProcessingException;
}
