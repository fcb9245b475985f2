/*
 * Fixed two-value enumeration built on EMF's AbstractEnumerator. Each constant pairs an int code
 * with a lowercase name, and the two get methods map either form back to the shared instance.
 */
package com.ibm.amit.api.output.sdo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

public final class DetectionModeType extends AbstractEnumerator {
    public static final int DEFERRED = 0;
    public static final int IMMEDIATE = 1;
    public static final DetectionModeType DEFERRED_LITERAL = new DetectionModeType(DEFERRED, "deferred");
    public static final DetectionModeType IMMEDIATE_LITERAL = new DetectionModeType(IMMEDIATE, "immediate");
    private static final DetectionModeType[] VALUES_ARRAY =
        new DetectionModeType[] {
            DEFERRED_LITERAL,
            IMMEDIATE_LITERAL,
        };
    public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));
    /**
     * Linear scan comparing each literal's toString() against the argument, case-sensitively;
     * "Deferred" or a null argument matches nothing and yields null.
     */
    public static DetectionModeType get(String literal) {
        for (int i = 0; i < VALUES_ARRAY.length; ++i) {
            DetectionModeType result = VALUES_ARRAY[i];
            if (result.toString().equals(literal)) {
                return result;
            }
        }
        return null;
    }
    /**
     * Any code other than 0 or 1, such as 2 or -1, falls through the switch and returns null.
     */
    public static DetectionModeType get(int value) {
        switch (value) {
            case DEFERRED: return DEFERRED_LITERAL;
            case IMMEDIATE: return IMMEDIATE_LITERAL;
        }
        return null;
    }
    private DetectionModeType(int value, String name) {
        super(value, name);
    }
} //DetectionModeType
