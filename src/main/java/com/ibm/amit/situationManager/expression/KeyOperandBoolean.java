/*
 * Key operand that reports the name key_operand_boolean and the return type boolean, and inherits
 * all key lookup.
 */
package com.ibm.amit.situationManager.expression;

public class KeyOperandBoolean extends KeyOperand {
	public static final long serialVersionUID = 0;
	public static final String KEY_OPERAND_BOOLEAN = "key_operand_boolean";
	
	public String getName() {
		return KEY_OPERAND_BOOLEAN;
	}

	public String getReturnType() {
		return "boolean";
	}
}
