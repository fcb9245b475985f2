/*
 * Holds the termination rules of one situation as an ordered list of entries, each with a
 * description, cluster name, counter, compiled and textual condition, quantifier and type. Every
 * per-entry getter and setter takes an index into that list, so addData must first append a blank
 * entry at the next index. copy duplicates every entry and keeps the situation and terminator
 * event. basicCopy duplicates entries without their compiled condition and leaves both references
 * unset. Terminators are ordered by their situation.
 */
package com.ibm.amit.metadata.situationManager;

import com.ibm.amit.api.EepExpression;

import java.io.Serializable;
import java.util.ArrayList;

public final class AmitTerminator implements Serializable, Comparable, IAmitTerminator {

	public static final long serialVersionUID = 0;

	private Situation situation;
	private Event terminatorEvent;

	/**
	 * Being a non-static inner class, each entry keeps a reference to the terminator whose code
	 * created it, and copies made by its copy methods share their source's enclosing instance.
	 */
	private final class TerminatorData implements Serializable {

		public static final long serialVersionUID = 0;

		// name of the event
		private String desc;

		// name of the cluster
		private String clusterDesc;

		// counter of events which have to arrive before the situation terminates
		private int terminatorsCounter;

		private EepExpression condition;

		// string representation of condition
		private String conditionStr;

		// "all" or "any"
		private int quantifier;

		// terminator type
		private int termType;

		TerminatorData() {
		}

		/**
		 * The condition reference is shared rather than recompiled, so the copy and the source
		 * point at the same EepExpression.
		 */
		private TerminatorData copy() {
			TerminatorData cloneTerminatorData = new TerminatorData();

			cloneTerminatorData.desc = desc;
			cloneTerminatorData.clusterDesc = clusterDesc;
			cloneTerminatorData.terminatorsCounter = terminatorsCounter;
			cloneTerminatorData.condition = condition;
			cloneTerminatorData.conditionStr = conditionStr;
			cloneTerminatorData.quantifier = quantifier;
			cloneTerminatorData.termType = termType;

			return cloneTerminatorData;
		}

		// same as copy(), but without the compiled condition
		private TerminatorData basicCopy() {
			TerminatorData cloneTerminatorData = new TerminatorData();

			cloneTerminatorData.desc = desc;
			cloneTerminatorData.clusterDesc = clusterDesc;
			cloneTerminatorData.terminatorsCounter = terminatorsCounter;
			cloneTerminatorData.conditionStr = conditionStr;
			cloneTerminatorData.quantifier = quantifier;
			cloneTerminatorData.termType = termType;

			return cloneTerminatorData;
		}
	}

	// Data is a list of Terminator Datas
	private ArrayList data = new ArrayList();
	
	public ISituation getSituation() {
		return situation;
	}

	public IEvent getTerminatorEvent() {
		return terminatorEvent;
	}

	public int getDataSize() {
		return data.size();
	}

	/**
	 * Each indexed accessor reads the entry at that position; an index outside 0 to getDataSize()
	 * - 1 makes the ArrayList throw IndexOutOfBoundsException.
	 */
	public int getTerminatorsCounter(int index) {
		return ((TerminatorData) (data.get(index))).terminatorsCounter;
	}

	public String getDesc(int index) {
		return ((TerminatorData) (data.get(index))).desc;
	}

	public String getClusterDesc(int index) {
		return ((TerminatorData) (data.get(index))).clusterDesc;
	}

	public EepExpression getCondition(int index) {
		return ((TerminatorData) (data.get(index))).condition;
	}

	public String getConditionStr(int index) {
		return ((TerminatorData) (data.get(index))).conditionStr;
	}

	public int getQuantifier(int index) {
		return ((TerminatorData) (data.get(index))).quantifier;
	}

	public int getTermType(int index) {
		return ((TerminatorData) (data.get(index))).termType;
	}

	public void setSituation(Situation situation) {
		this.situation = situation;
	}

	public void setTerminatorEvent(Event terminatorEvent) {
		this.terminatorEvent = terminatorEvent;
	}

	public void setTerminatorCounter(int index, int terminatorsCounter) {
		((TerminatorData) (data.get(index))).terminatorsCounter = terminatorsCounter;
	}

	/**
	 * The new entry starts with null strings and condition and with zero counter, quantifier and
	 * type; after two calls, indices 0 and 1 are valid.
	 */
	public void addData() {
		data.add(new TerminatorData());
	}

	public void setDesc(int index, String desc) {
		((TerminatorData) (data.get(index))).desc = desc;
	}

	public void setClusterDesc(int index, String clusterDesc) {
		((TerminatorData) (data.get(index))).clusterDesc = clusterDesc;
	}

	public void setCondition(int index, EepExpression condition) {
		((TerminatorData) (data.get(index))).condition = condition;
	}

	public void setConditionStr(int index, String conditionStr) {
		((TerminatorData) (data.get(index))).conditionStr = conditionStr;
	}

	public void setQuantifier(int index, int quantifier) {
		((TerminatorData) (data.get(index))).quantifier = quantifier;
	}

	public void setTermType(int index, int termType) {
		((TerminatorData) (data.get(index))).termType = termType;
	}

	/**
	 * Returns false for entries made by basicCopy, since they never receive a compiled condition.
	 */
	public boolean hasCondition(int index) {
		return (((TerminatorData) (data.get(index))).condition == null) ? false : true;
	}

	/**
	 * Entries are inserted at the same index as in the source, so per-index settings line up. Only
	 * the list and its entries are new, so editing a copied entry leaves the source unchanged,
	 * while the situation and event objects are shared.
	 */
	public AmitTerminator copy() {
		AmitTerminator term = new AmitTerminator();

		int size = data.size();

		for (int i = 0; i < size; i++) {
			TerminatorData termData = ((TerminatorData) data.get(i)).copy();
			term.data.add(i, termData);
		}
		term.situation = situation;
		term.terminatorEvent = terminatorEvent;

		return term;
	}

	/**
	 * The copy's situation and terminator event stay null until set, so compareTo on it throws
	 * NullPointerException before setSituation is called.
	 */
	public AmitTerminator basicCopy() {
		AmitTerminator term = new AmitTerminator();

		int size = data.size();
		for (int i = 0; i < size; i++) {
			TerminatorData termData = ((TerminatorData) data.get(i))
					.basicCopy();
			term.data.add(i, termData);
		}
		return term;
	}

	/**
	 * Ordering is delegated entirely to the situations' own compareTo; a non-terminator argument
	 * gets ClassCastException.
	 */
	public int compareTo(Object o) {
		if (o instanceof AmitTerminator) {
			return (getSituation()).compareTo(((AmitTerminator) o)
					.getSituation());
		} else {
			throw new ClassCastException("Can't compare these objects");
		}
	}

	/**
	 * Returns the live list, so changes through it affect this terminator, and the indexed
	 * accessors cast each element to TerminatorData.
	 */
	public ArrayList getData() {
		return data;
	}

	public void setData(ArrayList data) {

		this.data = data;
	}
}
