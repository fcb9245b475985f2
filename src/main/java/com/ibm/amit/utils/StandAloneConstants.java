package com.ibm.amit.utils;

/**
 * Interface fields are implicitly public static final.
 */
public interface StandAloneConstants {

    /* properties file strings */

    //longLS repository properties
    public final static String LONGLS_DB = "longLSDB";                     //longer LS, file DB
    //main repository's properties
    public final static String MAIN_DB = "mainDB";                         //main LS, file DB
    public final static int MAIN_DB_MAX_CONNECTIONS  = 5;                  //main LS, db+file
    public final static int MAIN_DB_INITIAL_CONNECTIONS = 1;               //main LS, db+file

    public final static String USE_OUTPUT = "useOutput";                   //main, stand-alone
    public final static String USE_PROC_REPORTING = "useProcReporting";    //main, stand-alone



    /* Constants regarding internal data*/

    // validation flag
    public final static String SKIP_INSTANCE_VALIDATION =
      "skipInstanceValidation";
    public final static int DOM_PARSER_ID = -1;

}
