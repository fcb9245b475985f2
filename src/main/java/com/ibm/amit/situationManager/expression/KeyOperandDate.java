/*
 * Key operand that reports the name key_operand_date and the return type date, and inherits all
 * key lookup.
 */
package com.ibm.amit.situationManager.expression;

public class KeyOperandDate extends KeyOperand {
	public static final long serialVersionUID = 0;
	public static final String KEY_OPERAND_DATE = "key_operand_date";

	
	public String getName() {
		return KEY_OPERAND_DATE;
	}

	public String getReturnType() {
		return "date";
	}
}
