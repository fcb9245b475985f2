package com.ibm.amit.messenger;

/**
 * Common constants for Atom messenger.
 *
 */
public interface MessengerConstants {

	// The following are queue types, currently only FIFO is
	// implemented. The general interface is IQueue.
 	public static final int PIORITY_QUEUE = 1; // currently not implemented.
	/**
	 * addQueue always creates a FifoQueue; neither queue type value is consulted there.
	 */
	public static final int FIFO_QUEUE    = 2;
 
 
	// The following are the names of all queues
	// used in the system.
	// Should match queue's definition in the initialization files.
 	public static final String INPUT_DISPATCHER     = "InputDispatcher";
 	/**
 	 * Queue names are HashMap keys compared exactly and case-sensitively; a Message's targetQueue
 	 * must equal the name given to addQueue.
 	 */
 	public static final String OUTPUT_ADAPTER       = "OutputAdapter";
 	public static final String INPUT_ADAPTER        = "InputAdapter";
 	public static final String DEFINITION_MANAGER   = "DefinitionManager";
 	public static final String SITUATION_MANAGER    = "SituationManager";
 	public static final String INITIALIZER          = "AmitUnit";
 	public static final String ACTION_MANAGER       = "ActionManager";
 	public static final String ERROR_HANDLER        = "ErrorHandler";
	 public static final String TOOLING_OUTPUT_LISTENER = "ToolingOutputListener";
	 
 	/**
 	 * These are distinct strings from the component names above, so "OutputAdapter" and
 	 * "OutputAdapterQueue" address different queues.
 	 */
 	public static final String OUTPUT_ADAPTER_QUEUE = "OutputAdapterQueue";
 	public static final String ACTION_MANAGER_QUEUE = "ActionManagerQueue";
 	public static final String LONGLS_WRITER_QUEUE  = "LongLSWriterQueue";
 	/* tooling queue */
 	public static final String TOOLING_QUEUE  = "ToolingQueue";
 
 
	// The following message types constants are used in the
	// msgType argument of class Message.

	// Start with 1 - generic messages - fixed at 1.
	public static final int SYSTEM_ERROR          = 11; // No ack required.
	/**
	 * Codes must stay distinct, since getMsgTypeName and getMsgContentsString switch on them and
	 * duplicate case labels do not compile. A new code needs a case in getMsgTypeName, or it is
	 * logged with an empty type name.
	 */
	public static final int SYSTEM_WARNING        = 12; // No ack required.
	public static final int SYSTEM_INFORMATION    = 13; // No ack required.
	/**
	 * getMsgContentsString gives this type an empty contents string.
	 */
	public static final int SYSTEM_ACK						= 14; // Used for ackknowledge of SYSTEM_INFORMATION msg.
	public static final int CYCLES_WARNING        = 15; // No ack required.
	public static final int AMIT_STARTED    		  = 16;	// No ack required.
	/**
	 * Has no case in getMsgContentsString, so it uses the default branch.
	 */
	public static final int SYSTEM_EXCEPTION  		= 17;	// No ack required.


	// Start with 2 - from Input Adaptor.
	public static final int RUNTIME_INSTANCE      = 21;


 	// Start with 2 - from Input Adaptor.
 	public static final int RUNTIME_TIMER         = 23;


 	// Start with 2 - from Situations Manager.
 	public static final int SITUATION_DETECTED    = 24;

 	// Start with 2 - from Situations Manager.
 	public static final int SITUATION_ABORTED     = 25;

 	// Start with 2 - from Situations Manager.
 	public static final int PROCESSING_REPLY      = 26;

 	// Start with 2 - from Action Manager.
 	public static final int ACTIONS_COMPLETED     = 28;
	 // Start with 2 - from Situations Manager.
	 public static final int LONGLS_MSG            = 29;

 
 	// Start with 3 - from Definitions Manager.
 	public static final int DEFINITION_ERROR      = 31;

 	// Start with 3 - from Definitions Manager.
 	public static final int DEFINITION_WARNING    = 32;

 	// Start with 3 - from Definitions Manager.
 	public static final int DEFINITION_INFORMATION= 33;
 	
 	// Start with 3 - from Program Initializer to all Managers.
 	public static final int REMOVE_DEFINITIONS    = 35;

 	// Start with 3 - from Action Manager.
 	public static final int ACTION_ERROR    		  = 36;

 	// Start with 3 - from Initializer to all managers.
 	public static final int METADATA_UPDATED      = 37;

	 // Start with 4 - from Output Adaptor.
	 public static final int OUTPUT_INFORMATION    = 41;

	// Start with 7 - control/monitoring.
	public static final int ADD_ONLINE_LISTENER   = 71;

	// Start with 7 - control/monitoring.
	public static final int ACTIONS_REPLY_REQUIRED = 75;

	//Signals Sitomation manager need to send AmiTOOLS output directly 
	public static final int SIT_MGR_OUTPUT_TYPE = 81;
}
