package com.ibm.amit.messenger;

import java.io.Serializable;

/**
 * This class represents an Atom message.
 * 
 *
 */
public class Message implements MessengerConstants,Serializable {
	
	public static final long serialVersionUID = 0L;
	private int type;
	private String source;
	private String targetQueue;
	private long msgId;
	private int priority;
	private Object data;
	/**
	 * Static and shared by every Message in the process; being static it is not serialized, so a
	 * deserialized message keeps the msgId it was given elsewhere.
	 */
	static long uniqueId = 0;
	
	/**
	 * This is the full constructor.
	 * @param typ The type of message.
	 * @param src Source component.
	 * @param targetQueue The target queue.
	 */
	public Message(int typ, String src, String targetQueue,
						int prior, Object objData) {
		setMessage(typ,src,targetQueue,prior);
		data = objData;
	}


	/**
	 * This is the full constructor without data.
	 * @param typ The type of message.
	 * @param src Source component.
	 * @param targetQueue The target queue.
	 */
	public Message(int typ, String src, String targetQueue,
						int prior) {
		setMessage(typ,src,targetQueue,prior);
	}


	/**
	 * This is a default constructor with default values.
	 */
	public Message(int typ, String src, String targetQueue,
						Object objData) {
		setMessage(typ,src,targetQueue);
		data = objData;
	}


	/**
	 * This is a default constructor.
	 */
	public Message(int typ, String src, String targetQueue) {
		setMessage(typ,src,targetQueue);
	}


	/**
	 * To be used in all ctors.
	 * @param typ
	 * @param src
	 * @param targetQueue
	 * @param prior
	 */
	private void setMessage(int typ, String src, String targetQueue,int prior) {
		type = typ;
		source = src;
		this.targetQueue = targetQueue;
		// Incremented before assignment, so the first Message built gets id 1 and the second gets
		// 2.
		uniqueId++;
		this.msgId = uniqueId;
		priority = prior;
	}

	
	/**
	 * To be used in default ctors.
	 * @param typ
	 * @param src
	 * @param targetQueue
	 */
	private void setMessage(int typ, String src, String targetQueue) {
		type = typ;
		source = src;
		this.targetQueue = targetQueue;
		uniqueId++;
		this.msgId = uniqueId;
		priority = 0;
	}


	/**
	 * @return long
	 */
	public long getMsgId() {
		return msgId;
	}

	/**
	 * @return int
	 */
	public int getType() {
		return type;
	}

	/**
	 * @return String
	 */
	public String getSource() {
		return source;
	}
	
	/**
	 * @return String
	 */
	public String getTargetQueue() {
		return targetQueue;
	}

	/**
	 * @return int
	 */
	public int getPriority() {
		return priority;
	}

	/**
	 * @param i
	 */
	public void setPriority(int i) {
		// FifoQueue ignores priority, so changing it does not reorder delivery.
		priority = i;
	}
	
	/**
	 * @return Object
	 */
	public Object getData() {
		return data;
	}

	/**
	 * @param objData
	 */
	public void setData(Object objData) {
		data = objData;
	}

	/**
	 * Routing reads the target at send time; changing it afterwards does not move a message
	 * already queued.
	 */
	public void setTargetQueue(String string) {
		targetQueue = string;
	}
	
	/**
	 * A method for composing a contents String.
	 * @return A contents String.
	 */
	public String getMsgContentsString() {
		String contents = new String("Message Contents: ");
		switch (type) {
			case SYSTEM_INFORMATION:
			case SYSTEM_ERROR:
			case SYSTEM_WARNING:
			case CYCLES_WARNING:
			case SITUATION_ABORTED:
				// These types require data to be a String; any other type throws
				// ClassCastException, and null appends "null".
				contents = new StringBuffer(contents).append((String)data).toString();
			break;
			
			case AMIT_STARTED:
				// Any object is appended through its string form; null appends "null".
				contents = new StringBuffer(contents).append(data).toString();
			break;
			
			case DEFINITION_WARNING:
			case SYSTEM_ACK:
			case METADATA_UPDATED:
				// The "Message Contents: " prefix is dropped too, so the log line ends after ". ".
				contents = "";
			break;
			
			case RUNTIME_INSTANCE:
			case RUNTIME_TIMER:
			case SITUATION_DETECTED:		
			case PROCESSING_REPLY:
			case DEFINITION_ERROR:
			case DEFINITION_INFORMATION:
			case ACTION_ERROR:
			case OUTPUT_INFORMATION:
				// Null data is shown as "Message Contents: EMPTY".
				if (data != null) {
					contents = new StringBuffer(contents).append(data.toString()).toString();
				} else {
					contents = new StringBuffer(contents).append("EMPTY").toString();
				}
			break;
			
			default:
				if (data != null) {
					contents = new StringBuffer(contents).append(data.toString()).toString();
				} else {
					contents = new StringBuffer(contents).append("EMPTY").toString();
				}
			break;
		}
		return contents;
	}
}
