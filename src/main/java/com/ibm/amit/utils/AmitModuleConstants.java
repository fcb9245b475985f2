package com.ibm.amit.utils;

/**
 * Interface fields are implicitly public static final, so TEMPLATE_MANAGER is public too, even
 * without the modifier. Implementing classes can use these names unqualified.
 */
public interface AmitModuleConstants {

    // Date format used in AMIT.
    public final static String AMIT_DATE_FORMAT = "dd/MM/yyyy-HH:mm:ss";
    /**
     * XML character-reference form of the CR LF in NEW_LINE_SYMBOL, for writing a line break
     * inside XML text.
     */
    public final static String NEW_LINE_XML = "&#13;&#10;";
    public final static String NEW_LINE_SYMBOL = "\r\n";


    /* Program strings */
    public final static String ADAPTER_NAME = "adapterName";
    public final static String DATA_TYPE = "datatype";
    public final static String CONF_FILE = "confFile";
    public final static String CYCLES = "cycles";
    /**
     * Its default value is DEFAULT_JDBC_TPOLLER_DELAY, held further down as a String rather than
     * an int.
     */
    public final static String JDBC_TPOLLER_DELAY = "taskPollerDelay";
    public final static String WARNING_LEVEL = "warningLevel";
    public final static String SHUTDOWN_LEVEL = "shutDownLevel";
    public final static String PROGRAM_LOGGER_LEVEL = "programLoggerLevel";
    public final static String PROGRAM_LOGGER_FILE_NAME = "programLoggerFileName";
    public final static String PROGRAM_LOGGER_MAX_FILES = "programLoggerMaxFiles";
    public final static String PROGRAM_LOGGER_MAX_FILESIZE = "programLoggerMaxFileSize";
    public final static String PROGRAM_LOGGER_FOLDERPATH = "programLoggerFolderPath";
    public final static String DATA_LOGGER_LEVEL = "dataLoggerLevel";
    public final static String DATA_LOGGER_FILE_NAME = "dataLoggerFileName";
    public final static String DATA_LOGGER_MAX_FILES = "dataLoggerMaxFiles";
    public final static String DATA_LOGGER_MAX_FILESIZE = "dataLoggerMaxFileSize";
    public final static String DATA_LOGGER_FOLDERPATH = "dataLoggerFolderPath";;
    public final static String WARNINGS = "showWarnings";


    /* Static files names. */
    public final static String INTERNAL_SET = "internalSet.xml";
    public final static String SM_INTERNAL_SET = "SM_initial_definitions.xml";
    public final static String AMT_SCHEMA = "amt.xsd";
    public final static String CONF_SCHEMA = "amitConf.xsd";
    public final static String TEMPLATE_TRANSFORM = "transformTemplate.xsl";
    public final static String AMIT_VERSION_FILE = "AmitVersionInfo.txt";


    public final static String AMIT_EVENT = "AmitEvent";
    public final static String CERTAINTY = "certainty";
    public final static String CREATION_TYPE = "creationType";
    public final static String EXTERNAL_ID = "externalId";
    public final static String OCCURENCE_TIME = "occurenceTime";
    public final static String DETECTION_TIME = "detectionTime";
    public final static String EXPIRES = "expires";
    /**
     * The *_INDEX constants below are positions in this array, which is in alphabetical order, not
     * declaration order. Reordering it means updating every index.
     */
    public final static String[] BUILT_IN_ATTRIBUTES =
    {CERTAINTY, CREATION_TYPE, DETECTION_TIME, EXTERNAL_ID, OCCURENCE_TIME};
    /**
     * Each index must match BUILT_IN_ATTRIBUTES. DETECTION_TIME_INDEX is 2 even though it is
     * declared last.
     */
    public final static int CERTAINTY_INDEX = 0;
    public final static int CREATION_TYPE_INDEX = 1;
    public final static int EXTERNAL_ID_INDEX = 3;
    public final static int OCCURENCE_TIME_INDEX = 4;
    public final static int DETECTION_TIME_INDEX = 2;
    public final static String EMPTY_EXT_ID = "";
    public final static String SITUATION_EXT_ID = "";
    public final static String INCOMING_EVENT = "IncomingEvent";
    public final static String SITUATION_EVENT = "SituationEvent";
    public final static String EXTENDED_EVENT = "ExtendedEvent";
    public final static String REFERENCED_EVENT = "ReferencedEvent";
    public final static String GENERATED_EVENT = "GeneratedEvent";

    //ActionManager plug-ins
    public final static String DB_PLUGIN =
            "com.ibm.amit.actionManager.plugIn.DBPlugin";
    /**
     * Like DB_PLUGIN, these are fully qualified class names, so package and class names must match
     * exactly, including lower-case class names.
     */
    public final static String MAIL_PLUGIN =
            "com.ibm.amit.actionManager.plugIn.mailPlugin";
    public final static String SHELL_PLUGIN =
            "com.ibm.amit.actionManager.plugIn.shellPlugin";
    public final static String SIT_LISTENER_PLUGIN =
            "com.ibm.amit.actionManager.plugIn.SituationListenerPlugin";

    // Null Value
    public final static String NULL_VAL = "\\null";

    //A Separator in hyper attributes.
    public final static String SEPARATOR = ".";

    //The hyper attribute separator as a regular expression.
    public final static String REGEXP_SEPARATOR = "\\.";


    /* Constants regarding internal data*/

    //Skip Validation Flag
    public final static boolean DEFAULT_SKIP_VALIDATION = false;

    //All purpose Flag
    public final static boolean DEFAULT_FLAG = false;

    //Technologies string
    public final static String DEFAULT_TECHNOLOGIES = "sitMgr";

    //Allow string Conversions
    public final static String DEFAULT_ALLOW_STRING_CONVERSIONS = "false";

    //Allow object Conversions
    public final static String DEFAULT_ALLOW_OBJECT_CONVERSION = "false";

    //Plug-in fail flag
    public final static boolean DEFAULT_PLUGINFAIL = false;

    //Log flag
    public final static boolean DEFAULT_LOGFLAG = true;

    //Use Statistics Flag
    public final static boolean DEFAULT_USESTATISTICS = false;

    /* The default number of cycles. */
    public final static int DEFAULT_CYCLES = 2;

    /* The cross-technology amitId for symbolic names */
    public final static int CROSS_TECH_ID = 0;

    /* The previous document id. */
    public final static int PREV_DOC_ID = 10;

    /* A Toolkit identifier for the Situation manager */
    public final static int SITUATION_MANAGER = 1;

    /* A Toolkit identifier for the Action manager */
    public final static int ACTION_MANAGER = 4;

    /* A Toolkit identifier for the Template manager */
    final static int TEMPLATE_MANAGER = 5;

    /* An amitId component for an event type in the knowledge-base. */
    public final static int EVENT_TYPE = 1;

    /* An amitId component for an entity type in the knowledge-base. */
    public final static int ENTITY_TYPE = 2;

    /* Memory utilization limits. */
    public final static int DEFAULT_WARNING_LEVEL = 80;
    public final static int DEFAULT_SHUTDOWN_LEVEL = 95;

    /* Max memory in bytes. */
    public final static double DEFAULT_MAX_MEMORY = 1024 * 1024 * 64;

    /* Memory Checker sample rate. */
    public final static int DEFAULT_SAMPLE_RATE = 5;

    /* Jdbc constants. */
    public final static int DB2_SQL_ERROR_TABLE_ALREADY_EXISTS = -601;
    /**
     * Vendor error codes: DB2 reports negative SQLCODEs, SQL Server positive error numbers.
     * AmitUtils chooses among them by database name.
     */
    public final static int DB2_SQL_ERROR_TABLE_DOESNT_EXIST = -204;
    public final static int SQLSRVR_SQL_ERROR_TABLE_ALREADY_EXISTS = 2714;
    public final static int SQLSRVR_SQL_ERROR_TABLE_DOESNT_EXIST = 3703;
    public final static String DEFAULT_JDBC_TPOLLER_DELAY = "5000";
}
