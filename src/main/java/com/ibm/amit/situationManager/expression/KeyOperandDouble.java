/*
 * Key operand that reports the name key_operand_double and the return type double, and inherits
 * all key lookup.
 */
package com.ibm.amit.situationManager.expression;

public class KeyOperandDouble extends KeyOperand {
	public static final long serialVersionUID = 0;
	public static final String KEY_OPERAND_DOUBLE = "key_operand_double";
	
	public String getName() {
		return KEY_OPERAND_DOUBLE;
	}

	public String getReturnType() {
		return "double";
	}
}
