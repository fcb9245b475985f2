/*
 * Key operand that reports the name key_operand_string and the return type string, and inherits
 * all key lookup.
 */
package com.ibm.amit.situationManager.expression;

public class KeyOperandString extends KeyOperand {
	public static final long serialVersionUID = 0;
	public static final String KEY_OPERAND_STRING = "key_operand_string";
	
	public String getName() {
		return KEY_OPERAND_STRING;
	}

	public String getReturnType() {
		return "string";
	}
}
