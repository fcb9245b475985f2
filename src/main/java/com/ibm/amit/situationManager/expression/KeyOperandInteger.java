/*
 * Key operand that reports the name key_operand_integer and the return type integer, and inherits
 * all key lookup.
 */
package com.ibm.amit.situationManager.expression;

public class KeyOperandInteger extends KeyOperand {
	public static final long serialVersionUID = 0;
	public static final String KEY_OPERAND_INTEGER = "key_operand_integer";
	
	public String getName() {
		return KEY_OPERAND_INTEGER;
	}

	public String getReturnType() {
		return "integer";
	}
}
