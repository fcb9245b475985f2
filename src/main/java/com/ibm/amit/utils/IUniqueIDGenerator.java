/*
 * Supplies unique long ids through a single method.
 */
package com.ibm.amit.utils;

public interface IUniqueIDGenerator {
    public long generateUniqeID();
}
