/*
 * Closed enumeration of thirteen situation operators built on EMF's AbstractEnumerator, each
 * constant pairing an int code with its lowercase name. The constructor is private, so the static
 * literals are the only instances this class creates. VALUES and the two get methods are the
 * lookup paths: by list index, by name, or by code.
 */
package com.ibm.amit.api.output.sdo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

public final class OperatorAttr extends AbstractEnumerator {
    /**
     * Codes run 0 through 12 with no gaps, matching each literal's position in VALUES_ARRAY.
     */
    public static final int ALL = 0;
    public static final int SEQUENCE = 1;
    public static final int ATLEAST = 2;
    public static final int ATMOST = 3;
    public static final int NTH = 4;
    public static final int NOT = 5;
    public static final int UNLESS = 6;
    public static final int EVERY = 7;
    public static final int AT = 8;
    public static final int AFTER = 9;
    public static final int REPORT = 10;
    public static final int PERCENTAGE = 11;
    public static final int CROSSES = 12;
    public static final OperatorAttr ALL_LITERAL = new OperatorAttr(ALL, "all");
    public static final OperatorAttr SEQUENCE_LITERAL = new OperatorAttr(SEQUENCE, "sequence");
    public static final OperatorAttr ATLEAST_LITERAL = new OperatorAttr(ATLEAST, "atleast");
    public static final OperatorAttr ATMOST_LITERAL = new OperatorAttr(ATMOST, "atmost");
    public static final OperatorAttr NTH_LITERAL = new OperatorAttr(NTH, "nth");
    public static final OperatorAttr NOT_LITERAL = new OperatorAttr(NOT, "not");
    public static final OperatorAttr UNLESS_LITERAL = new OperatorAttr(UNLESS, "unless");
    public static final OperatorAttr EVERY_LITERAL = new OperatorAttr(EVERY, "every");
    public static final OperatorAttr AT_LITERAL = new OperatorAttr(AT, "at");
    public static final OperatorAttr AFTER_LITERAL = new OperatorAttr(AFTER, "after");
    public static final OperatorAttr REPORT_LITERAL = new OperatorAttr(REPORT, "report");
    public static final OperatorAttr PERCENTAGE_LITERAL = new OperatorAttr(PERCENTAGE, "percentage");
    public static final OperatorAttr CROSSES_LITERAL = new OperatorAttr(CROSSES, "crosses");
    /**
     * Order here must follow the codes, so that VALUES.get(4) and get(4) both give NTH_LITERAL;
     * reordering the array would make the two disagree.
     */
    private static final OperatorAttr[] VALUES_ARRAY =
        new OperatorAttr[] {
            ALL_LITERAL,
            SEQUENCE_LITERAL,
            ATLEAST_LITERAL,
            ATMOST_LITERAL,
            NTH_LITERAL,
            NOT_LITERAL,
            UNLESS_LITERAL,
            EVERY_LITERAL,
            AT_LITERAL,
            AFTER_LITERAL,
            REPORT_LITERAL,
            PERCENTAGE_LITERAL,
            CROSSES_LITERAL,
        };
    /**
     * Unmodifiable view over the array; set, add or remove through it throws
     * UnsupportedOperationException.
     */
    public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));
    /**
     * Case-sensitive linear search over each literal's toString(); "ALL" or a null argument finds
     * nothing and returns null.
     */
    public static OperatorAttr get(String literal) {
        for (int i = 0; i < VALUES_ARRAY.length; ++i) {
            OperatorAttr result = VALUES_ARRAY[i];
            if (result.toString().equals(literal)) {
                return result;
            }
        }
        return null;
    }
    /**
     * Maps a code back to its literal; anything outside 0..12, such as 13 or -1, returns null, so
     * callers must check the result before use.
     */
    public static OperatorAttr get(int value) {
        switch (value) {
            case ALL: return ALL_LITERAL;
            case SEQUENCE: return SEQUENCE_LITERAL;
            case ATLEAST: return ATLEAST_LITERAL;
            case ATMOST: return ATMOST_LITERAL;
            case NTH: return NTH_LITERAL;
            case NOT: return NOT_LITERAL;
            case UNLESS: return UNLESS_LITERAL;
            case EVERY: return EVERY_LITERAL;
            case AT: return AT_LITERAL;
            case AFTER: return AFTER_LITERAL;
            case REPORT: return REPORT_LITERAL;
            case PERCENTAGE: return PERCENTAGE_LITERAL;
            case CROSSES: return CROSSES_LITERAL;
        }
        return null;
    }
    /**
     * Private, so the thirteen literals above are the only instances this class makes.
     */
    private OperatorAttr(int value, String name) {
        super(value, name);
    }
} //OperatorAttr
