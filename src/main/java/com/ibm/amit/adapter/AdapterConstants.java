package com.ibm.amit.adapter;

/**
 * Constants used to indicate the type of the method, and thus the extent of functionality that will be available from the underlying class.
 */
public class AdapterConstants
{
    /**
     * Checked by the AmitLoader constructor; ALL is its own value, so a combined value such as 3
     * is rejected.
     */
    final static public int DEF_ONLY = 1;
    final static public int INST_ONLY = 2;
    final static public int ALL = 4;
}
