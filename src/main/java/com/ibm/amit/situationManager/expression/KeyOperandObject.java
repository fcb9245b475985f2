/*
 * Key operand that reports the name key_operand_object and the return type object, and inherits
 * all key lookup.
 */
package com.ibm.amit.situationManager.expression;

public class KeyOperandObject extends KeyOperand {
	public static final long serialVersionUID = 0;
	public static final String KEY_OPERAND_OBJECT = "key_operand_object";
	
	public String getName() {
		return KEY_OPERAND_OBJECT;
	}

	public String getReturnType() {
		return "object";
	}
}
