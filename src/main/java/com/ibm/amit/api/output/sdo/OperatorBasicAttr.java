/*
 * Enumeration of fourteen operator values built on EMF's AbstractEnumerator. It has the same
 * thirteen codes and names as OperatorAttr, plus basic_event at code 13. InstanceType uses it for
 * its operator, so an instance's operator can also be basic_event, which OperatorAttr cannot
 * express.
 */
package com.ibm.amit.api.output.sdo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

public final class OperatorBasicAttr extends AbstractEnumerator {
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
    /**
     * Appended last, so codes 0..12 stay equal to OperatorAttr's. Converting between the two by
     * code, e.g. OperatorAttr.get(x.getValue()), therefore works for every value except 13, which
     * yields null.
     */
    public static final int BASIC_EVENT = 13;
    public static final OperatorBasicAttr ALL_LITERAL = new OperatorBasicAttr(ALL, "all");
    public static final OperatorBasicAttr SEQUENCE_LITERAL = new OperatorBasicAttr(SEQUENCE, "sequence");
    public static final OperatorBasicAttr ATLEAST_LITERAL = new OperatorBasicAttr(ATLEAST, "atleast");
    public static final OperatorBasicAttr ATMOST_LITERAL = new OperatorBasicAttr(ATMOST, "atmost");
    public static final OperatorBasicAttr NTH_LITERAL = new OperatorBasicAttr(NTH, "nth");
    public static final OperatorBasicAttr NOT_LITERAL = new OperatorBasicAttr(NOT, "not");
    public static final OperatorBasicAttr UNLESS_LITERAL = new OperatorBasicAttr(UNLESS, "unless");
    public static final OperatorBasicAttr EVERY_LITERAL = new OperatorBasicAttr(EVERY, "every");
    public static final OperatorBasicAttr AT_LITERAL = new OperatorBasicAttr(AT, "at");
    public static final OperatorBasicAttr AFTER_LITERAL = new OperatorBasicAttr(AFTER, "after");
    public static final OperatorBasicAttr REPORT_LITERAL = new OperatorBasicAttr(REPORT, "report");
    public static final OperatorBasicAttr PERCENTAGE_LITERAL = new OperatorBasicAttr(PERCENTAGE, "percentage");
    public static final OperatorBasicAttr CROSSES_LITERAL = new OperatorBasicAttr(CROSSES, "crosses");
    public static final OperatorBasicAttr BASIC_EVENT_LITERAL = new OperatorBasicAttr(BASIC_EVENT, "basic_event");
    /**
     * Position equals code for every entry, so VALUES.get(13) and get(13) both return
     * BASIC_EVENT_LITERAL.
     */
    private static final OperatorBasicAttr[] VALUES_ARRAY =
        new OperatorBasicAttr[] {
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
            BASIC_EVENT_LITERAL,
        };
    /**
     * Read-only list view; mutation attempts throw UnsupportedOperationException.
     */
    public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));
    /**
     * Case-sensitive scan on the name: "basic_event" matches, while "basicEvent", "BASIC_EVENT" or
     * null return null.
     */
    public static OperatorBasicAttr get(String literal) {
        for (int i = 0; i < VALUES_ARRAY.length; ++i) {
            OperatorBasicAttr result = VALUES_ARRAY[i];
            if (result.toString().equals(literal)) {
                return result;
            }
        }
        return null;
    }
    /**
     * Code-to-literal lookup by switch; values outside 0..13 return null.
     */
    public static OperatorBasicAttr get(int value) {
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
            case BASIC_EVENT: return BASIC_EVENT_LITERAL;
        }
        return null;
    }
    /**
     * Only reachable from the static initialisers above, which fixes the set at fourteen
     * instances.
     */
    private OperatorBasicAttr(int value, String name) {
        super(value, name);
    }
} //OperatorBasicAttr
