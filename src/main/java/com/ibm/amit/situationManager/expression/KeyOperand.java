/*
 * Provides an operand whose value comes from a key of an event instance. setAsVariable splits the
 * variable name on dots: the second part names the key and the third part is kept as the attribute
 * description. setValue then receives an array of instances and evaluates that key against the
 * first instance that has it. The result is stored in value, or null when no instance has the key.
 */
package com.ibm.amit.situationManager.expression;

import com.ibm.amit.api.EepExpression;
import com.ibm.amit.exceptions.NoSuchElementException;
import com.ibm.amit.situationManager.runtimeData.Instance;
import com.ibm.eep.exceptions.EepEvaluationException;
import com.ibm.eep.exceptions.EepRetriableException;
import com.ibm.eep.exceptions.IncompatibleTypeException;
import com.ibm.eep.operand.AbstractOperand;

import java.util.StringTokenizer;

public class KeyOperand extends AbstractOperand {

	public static final long serialVersionUID = 0;
	public static final String KEY_OPERAND = "key_operand";

	/**
	 * Returns the 1-based index-th token, or null when there are fewer tokens. StringTokenizer
	 * merges adjacent delimiters, so "a..b" split on "." with index 2 gives "b", not an empty
	 * token.
	 */
	public String getToken(String s, String delimiter, int index) {
		StringTokenizer st = new StringTokenizer(s, delimiter);
		String token = null;
		int counter = 0;
		while (st.hasMoreTokens()) {
			counter++;
			token = st.nextToken();
			if (counter == index)
				return token;
		}
		return null;
	}

	private String keyName = null;
	private String attrDesc = null;

	public void setAsVariable(String variableName)
		throws IncompatibleTypeException {
		super.setAsVariable(variableName);
		// For "ev.customer.id", keyName is "customer" and attrDesc is "id". For "ev.customer",
		// attrDesc is null.
		keyName = getToken(this.variableName, ".", 2);
		attrDesc =  getToken(this.variableName, ".", 3);
		// A name with fewer than two dot-separated parts is rejected.
		if (keyName == null)
			throw new IncompatibleTypeException("illegal key name: " + variableName);
	}

	protected void setValue(Object newValue) throws IncompatibleTypeException {
		if (!(newValue instanceof Instance[])) {
			throw new IncompatibleTypeException("given value is not an array of instances");
		}
		Instance[] data = (Instance[]) newValue;
		EepExpression key = null;
		
		// Null entries and entries without an event description are skipped. The first instance
		// whose key resolves decides the value.
		for (int i = 0; i < data.length; i++) {
			if (data[i] != null) {
				if (data[i].getEventDesc() != null) {
					try {
						key = data[i].getKey(keyName);
					} catch (NoSuchElementException e) {
						key = null;
					}
				}
				if (key != null) {
					try {
						value = key.getValue(data[i]);
					} catch (EepEvaluationException e) {
						throw new IncompatibleTypeException(e.getMessage());
					} catch (EepRetriableException e) {
						throw new IncompatibleTypeException(e.getMessage());
					}
					return;
				}
			}
		}				
		// Reached for an empty array, or when no instance has the key.
		value = null;

	}

	public String getName() {
		return KEY_OPERAND;
	}

	public String getReturnType() {
		return "object";
	}
}
