/*
 * Rebuilds a lifespan from a database row and wraps it, so that every ILifespan call is forwarded
 * to the inner Lifespan. createWrapper reads the situation name from the row and looks up that
 * situation's operator. It then creates the matching Lifespan subclass and builds a wrapper whose
 * constructor fills the lifespan from the row's serialized columns. Temporal lifespans get the
 * TemporalLifespanResultSetWrapper subclass instead. setLsRepository must be called before
 * addInstance, because addInstance persists through writeLifespan, which uses the repository.
 */
package com.ibm.amit.situationManager.runtimeData.jdbc;

import com.ibm.amit.exceptions.IrrecoverableProcessingException;
import com.ibm.amit.situationManager.ICommonUtils;
import com.ibm.amit.situationManager.runtimeData.AfterLifespan;
import com.ibm.amit.situationManager.runtimeData.AllLifespan;
import com.ibm.amit.situationManager.runtimeData.AtLifespan;
import com.ibm.amit.situationManager.runtimeData.AtleastLifespan;
import com.ibm.amit.situationManager.runtimeData.AtmostLifespan;
import com.ibm.amit.situationManager.runtimeData.CrossesLifespan;
import com.ibm.amit.situationManager.runtimeData.EveryLifespan;
import com.ibm.amit.situationManager.runtimeData.ILifespan;
import com.ibm.amit.situationManager.runtimeData.Instance;
import com.ibm.amit.situationManager.runtimeData.Lifespan;
import com.ibm.amit.situationManager.runtimeData.LifespanData;
import com.ibm.amit.situationManager.runtimeData.MultipleKeyValue;
import com.ibm.amit.situationManager.runtimeData.NotLifespan;
import com.ibm.amit.situationManager.runtimeData.NthLifespan;
import com.ibm.amit.situationManager.runtimeData.PercentageLifespan;
import com.ibm.amit.situationManager.runtimeData.ReportLifespan;
import com.ibm.amit.situationManager.runtimeData.SequenceLifespan;
import com.ibm.amit.situationManager.runtimeData.TemporalLifespan;
import com.ibm.amit.situationManager.runtimeData.UnlessLifespan;
import com.ibm.amit.situationManager.runtimeData.jdbc.exceptions.LifespanObjectCreationException;
import com.ibm.amit.situationManager.runtimeData.jdbc.exceptions.RuntimeDataDBAccessException;
import com.ibm.amit.situationManager.runtimeData.jdbc.exceptions.WrapperCreationException;
import com.ibm.amit.situationManager.runtimeData.scheduler.ITaskHandle;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;

/**
 * A wrapper around a lifespan. The creation of this wrapper does not create a new
 * lifespan but rather wraps the existing one. It defers all requests to the internal
 * lifspan and adds updating to the repository.
 * <p>
 *
 */
public class LifespanResultSetWrapper implements ILifespan {
	public static final String AMIT_COMPONENT_NAME = "AMiT.JDBCLifespanImpl";

/**
 * The wrapped lifespan that every ILifespan method forwards to; the constructors assign it and
 * getLifespan returns it as is.
 */
protected Lifespan ls;

	/**
	 * An SQL repository used for access to the single jdbc object representing
	 * this lifespan wrapper.
	 * <p>
	 */
	protected IJDBCRuntimeDataRepository repository;

/**
 * This static internal method is used to create a wrapper out of a ResultSet.
 * It will take the ResultSet that should be pointing to a row representing a 
 * lifespan and wrap that around a lifespan.
 * <p>
 * 
 */
public static LifespanResultSetWrapper createWrapper(ICommonUtils commonUtils, ResultSet lsRes)
											   throws WrapperCreationException {
	LifespanResultSetWrapper lsWrapper;
	
	try {
		Lifespan ls = createLifespanObject(lsRes, commonUtils);
		
		// The subclass choice rests only on the runtime class created by createLifespanObject, so
		// any operator whose Lifespan class extends TemporalLifespan gets the temporal wrapper.
		if(ls instanceof TemporalLifespan) {
			lsWrapper = new TemporalLifespanResultSetWrapper(
								(TemporalLifespan)ls, commonUtils, lsRes);
		} else {
			lsWrapper = new LifespanResultSetWrapper(ls, commonUtils, lsRes);
		}			
	} catch(SQLException e) {
		// Both failures are rethrown as WrapperCreationException, so callers handle one exception
		// type. An SQLException comes from reading the row, and a LifespanObjectCreationException
		// comes from an unknown situation, event or operator.
		throw new WrapperCreationException(e);
	} catch(LifespanObjectCreationException e) {
		throw new WrapperCreationException(e);
	}
			
	return lsWrapper;
}

/**
 * This method creates an empty lifespan for the situation named in the given
 * result set, using the situation's operator as the lifespan type.
 * <p>
 *
 * @throws LifespanObjectCreationException if  the lifespan object could not be instintiated
 */
private static Lifespan createLifespanObject(ResultSet rs, 
                                             ICommonUtils commonUtils) 
		throws SQLException,
		LifespanObjectCreationException {
			
	// Only the situation name is read at this point; fillLifespan reads the remaining columns
	// after the object exists.
	String sitName = rs.getString("SITUATIONNAME");
	int type;
	
	try{                                             	
		// The situation's operator number selects the Lifespan class in createLifespan. A
		// situation missing from the metadata ends creation with LifespanObjectCreationException.
		type= commonUtils.getMetaData().getSituation(sitName).getOperator();
	}
	catch(com.ibm.amit.exceptions.NoSuchElementException e){throw new 
	LifespanObjectCreationException(e);}
	// The situation name is passed as both the event name and the situation name, so the metadata
	// must also hold an event under that name or createLifespan fails.
	Lifespan lifespan = createLifespan(commonUtils, sitName, sitName, type);
	return lifespan;
}

/**
 * Copies the row's columns into an already created lifespan. It deserializes each object column
 * through SerializationUtils and then calls the lifespan's setters. The base constructor calls it,
 * and the temporal subclass overrides it to read its task columns after this runs.
 */
protected void fillLifespan(ResultSet rs,
							ICommonUtils   commonUtils,
							Lifespan       lifespan) throws SQLException { 
	
	Instance       initiator;
	String         initDesc;
	LifespanData   data;
	MultipleKeyValue localKey;
	MultipleKeyValue keyValueObject;
    ITaskHandle expirationIntervalTask;
	ITaskHandle expirationTimeTask;
	
	// get info from the VARCHAR column, or from the blob
	initiator = (Instance)SerializationUtils.getInstance().getObject(rs.getBytes("INITIATOR"));
	initDesc      =             rs.getString("INITIATORDESC");
	// SerializationUtils returns null both for a null column and for bytes that fail to
	// deserialize. Either case therefore falls back to the blob column, and if that also yields
	// nothing, data stays null.
	data          = (LifespanData) SerializationUtils.getInstance().getObject(rs.getBytes("VLSDATA"));
	if(data == null)	// get it from the blob
		data          = (LifespanData) SerializationUtils.getInstance().getObject(rs.getBlob("LSDATA"));
	localKey      = (MultipleKeyValue) SerializationUtils.getInstance().getObject(rs.getBytes("VLOCALKEYVALUEOBJECT"));
	if(localKey == null)	// get it from the blob
		localKey      = (MultipleKeyValue) SerializationUtils.getInstance().getObject(rs.getBlob("LOCALKEYVALUEOBJECT"));	
	keyValueObject = (MultipleKeyValue) SerializationUtils.getInstance().getObject(rs.getBytes("VGLOBALKEYVALUEOBJECT"));
	if(keyValueObject == null)	
		keyValueObject = (MultipleKeyValue) SerializationUtils.getInstance().getObject(rs.getBlob("GLOBALKEYVALUEOBJECT"));
		
	// The two task handles have no blob fallback, so a null or undeserializable value arrives as
	// null.
	expirationIntervalTask = (ITaskHandle)SerializationUtils.getInstance().getObject(rs.getBytes("EXPIRATIONINTERVALTASK"));
	expirationTimeTask = (ITaskHandle)SerializationUtils.getInstance().getObject(rs.getBytes("EXPIRATIONTIMETASK"));
		
	lifespan.setId(rs.getLong("ID"));
	lifespan.setSituationManager(commonUtils);
	// A one-entry key map is built only when the situation has a local key and data was found. It
	// maps the deserialized local key to the data; that key may be null, which HashMap accepts.
	if (lifespan.getSituation().hasLocalKey() && (data != null)) {
		HashMap keyMap = new HashMap();
		keyMap.put(localKey, data);
		lifespan.setKeyMap(keyMap);
	}
	// Without data, setData is not called, so the lifespan keeps whatever data its constructor
	// gave it.
	if (data != null)
		lifespan.setData(data);
	// Unlike data, the task handles, the global key and the initiator are passed on even when they
	// are null.
	lifespan.setExpirationIntervalTask(expirationIntervalTask);
	lifespan.setExpirationTimeTask(expirationTimeTask);
	lifespan.setGlobalKeyValue(keyValueObject);
	lifespan.setInitiator(initiator, initDesc);

}
/**
 * This method creates an empty lifespan of the given operator type for the
 * given situation and event.
 * <p>
 *
 * @throws LifespanObjectCreationException if  the lifespan object could not be instintiated
 */
private static Lifespan createLifespan(ICommonUtils commonUtils, String eventName, String sitName, int type)
	throws SQLException, LifespanObjectCreationException {

	com.ibm.amit.metadata.situationManager.ISituation   situation   = null;
	com.ibm.amit.metadata.situationManager.IEvent       event       = null;

	Lifespan lifespan = null;
	try{
		situation = commonUtils.getMetaData().getSituation(sitName);
		event = commonUtils.getMetaData().getEvent(eventName);		
		// Each operator number from 11 to 23 picks one Lifespan subclass; for example, an operator
		// of 13 builds an NthLifespan for the situation and event.
		switch (type) {
			case 11:
				lifespan = new AllLifespan(situation, event);
				break;
			case 12:
				lifespan = new SequenceLifespan(situation, event);
				break;
			case 13:
				lifespan = new NthLifespan(situation, event);
				break;
			case 14:
				lifespan = new AtmostLifespan(situation, event);
				break;
			case 15:
				lifespan = new AtleastLifespan(situation, event);
				break;
			case 16:
				lifespan = new NotLifespan(situation, event);
				break;
			case 17:
				lifespan = new UnlessLifespan(situation, event);
				break;
			case 18:
				lifespan = new EveryLifespan(situation, event);
				break;
			case 19:
				lifespan = new AfterLifespan(situation, event);
				break;
			case 20:
				lifespan = new AtLifespan(situation, event);
				break;
			case 21:
				lifespan = new ReportLifespan(situation, event);
				break;
			case 22:
				lifespan = new PercentageLifespan(situation, event);
				break;
			case 23:
				lifespan = new CrossesLifespan(situation, event);
				break;
			// Any other number fails here; an operator of 24, for example, gives the message
			// "Wrong Lifespan Type:24".
			default:
				throw new LifespanObjectCreationException(new 
				StringBuffer("Wrong Lifespan Type:").append(type).toString());
		}
	}catch(com.ibm.amit.exceptions.NoSuchElementException e){
		// A missing situation or event is printed to standard error and rethrown with the original
		// exception's text in the message.
		e.printStackTrace();
		throw new LifespanObjectCreationException(new 
		StringBuffer("NoSuchElementException ").append(e.toString()).toString());
	}
	return lifespan;
}

/**
 * The temporal subclass constructor calls this implicitly and then assigns ls and runs
 * fillLifespan itself. An object built only through this constructor has a null ls.
 */
protected LifespanResultSetWrapper() {
	
}
/**
 * Creates an instance of a lifespan wrapper given a lifespan and a
 * resulset tpointing to a persistant lifepsan object.
 * <p>
 * 
 */
LifespanResultSetWrapper(Lifespan ls, ICommonUtils commonUtils,
						 ResultSet lsRes) 
		throws SQLException,
			   LifespanObjectCreationException {
	// ls must be assigned for the forwarding methods to work. fillLifespan gets the lifespan as an
	// argument, so it does not depend on this field.
	this.ls = ls;
	
	fillLifespan(lsRes, commonUtils, ls);
}

/**
 * Writes the lifespan to the repository.
 * <p>
 * 
 * @throws RuntimeDataDBAccessException on data access
 */
protected void writeLifespan() throws RuntimeDataDBAccessException {
	// Sends the whole inner lifespan to the repository update. The temporal subclass overrides
	// this, and its timerNotification calls this base version explicitly.
	repository.updateLifespan(ls);
}

	public com.ibm.amit.metadata.situationManager.ISituation getSituation()
	{
		com.ibm.amit.metadata.situationManager.ISituation ret=null;

		ret = ls.getSituation();
		return(ret);
	}


	public MultipleKeyValue getGlobalKeyValue()
	{
		MultipleKeyValue ret=null;

		ret = ls.getGlobalKeyValue();
		return(ret);
	}


	public void setGlobalKeyValue(MultipleKeyValue value)
	{
		ls.setGlobalKeyValue(value);
	}


	public void setInitiator(Instance initiatorInstance, String 
	initiatorDesc)
	{
		ls.setInitiator(initiatorInstance, initiatorDesc);
	}


	public void setTerminator(Instance terminatorInstance, String 
	terminatorDesc)
	{
		ls.setTerminator(terminatorInstance, terminatorDesc);
	}


	public Instance getInitiator()
	{
		Instance ret=null;

		ret = ls.getInitiator();
		return(ret);
	}

	public Instance getTerminator()
	{
		Instance ret=null;

		ret = ls.getTerminator();
		return(ret);
	}


	public void setSituationManager(ICommonUtils situationUtils)
	{
		ls.setSituationManager(situationUtils);
	}


	public ICommonUtils getSituationManager()
	{
		ICommonUtils ret=null;

		ret = ls.getSituationManager();
		return(ret);
	}


	public void setExpirationIntervalTask(ITaskHandle expirationIntervalTask)
	{
		ls.setExpirationIntervalTask(expirationIntervalTask);
	}


	public void setExpirationTimeTask(ITaskHandle expirationTimeTask)
	{
		ls.setExpirationTimeTask(expirationTimeTask);
	}


	public ITaskHandle getExpirationIntervalTask()
	{
		ITaskHandle ret=null;

		ret = ls.getExpirationIntervalTask();
		return(ret);
	}


	public ITaskHandle getExpirationTimeTask()
	{
		ITaskHandle ret=null;

		ret = ls.getExpirationTimeTask();
		return(ret);
	}


	public boolean addInstance(Instance instance) throws
	IrrecoverableProcessingException, 
	com.ibm.amit.exceptions.RecoverableProcessingException
	{
		// The lifespan is persisted only when the inner lifespan reports that the instance was
		// added, so rejected instances cause no update. In the temporal subclass, writeLifespan
		// dispatches to its override.
		boolean wasAdded = ls.addInstance(instance);

		if(wasAdded) writeLifespan();

		return wasAdded;
	}

	public void stopExpiration() throws
	com.ibm.amit.exceptions.RecoverableProcessingException
	{
		// Apart from addInstance, the methods in this file change only the in-memory lifespan and
		// write nothing to the repository.
		ls.stopExpiration();
	}


	public void cancelAllTimerTasks() throws
	com.ibm.amit.exceptions.RecoverableProcessingException
	{
		ls.cancelAllTimerTasks();
	}


	public void terminate() throws
	com.ibm.amit.exceptions.IrrecoverableProcessingException, 
	com.ibm.amit.exceptions.RecoverableProcessingException
	{
		ls.terminate();
	}


	public Date getCreationTime()
	{
		Date ret=null;

		ret = ls.getCreationTime();
		return(ret);
	}


	public void setCreationTime(Date timestamp)
	{
		ls.setCreationTime(timestamp);
	}


	public void setTerminatedAbnormally()
	{
		ls.setTerminatedAbnormally();
	}


	public boolean isTerminatedAbnormally()
	{
		boolean ret=false;

		ret = ls.isTerminatedAbnormally();
		return(ret);
	}


	public long getId()
	{
		long ret=0;

		ret = ls.getId();
		return(ret);
	}


	public void setId(long id)
	{
		ls.setId(id);
	}


	public int getOpNum()
	{
		int ret=0;

		ret = ls.getOpNum();
		return(ret);
	}


	public java.util.LinkedList getReadySituations()
	{
		java.util.LinkedList ret=null;

		ret = ls.getReadySituations();
		return(ret);
	}


	public com.ibm.amit.situationManager.runtimeData.SituationData 
	getSituationData()
	{
		com.ibm.amit.situationManager.runtimeData.SituationData ret=null;

		ret = ls.getSituationData();
		return(ret);
	}


	public void setOpNum(int n)
	{
		ls.setOpNum(n);
	}


	public void setReadySituations(java.util.LinkedList list)
	{
		ls.setReadySituations(list);
	}


	public void setSituationData( com.ibm.amit.situationManager.runtimeData.SituationData data)
	{
		ls.setSituationData( data);
	}


	public void setTerminatedAbnormally(boolean status)
	{
		ls.setTerminatedAbnormally(status);
	}


	public void setTerminator(Instance instance)
	{
		ls.setTerminator(instance);
	}


	public com.ibm.amit.situationManager.runtimeData.LifespanData 
	getData()
	{
		com.ibm.amit.situationManager.runtimeData.LifespanData ret=null;

		ret = ls.getData();
		return(ret);
	}


	public com.ibm.amit.metadata.situationManager.IEvent getEvent()
	{
		com.ibm.amit.metadata.situationManager.IEvent ret=null;

		ret = ls.getEvent();
		return(ret);
	}


	public com.ibm.amit.situationManager.runtimeData.Instance [] 
	getInstances()
	{
		com.ibm.amit.situationManager.runtimeData.Instance [] ret=null;

		ret = ls.getInstances();
		return(ret);
	}


	public java.util.HashMap getKeyMap()
	{
		java.util.HashMap ret=null;

		ret = ls.getKeyMap();
		return(ret);
	}


	public void setData(com.ibm.amit.situationManager.runtimeData.LifespanData data)
	{
		ls.setData(data);
	}


	public void setInitiator(Instance instance)
	{
		ls.setInitiator(instance);
	}


	public void setInstances(com.ibm.amit.situationManager.runtimeData.Instance [] instances)
	{
		ls.setInstances(instances);
	}


	public void setKeyMap(java.util.HashMap map)
	{
		ls.setKeyMap(map);
	}


	public void initiateScheduledTasks() throws
	com.ibm.amit.exceptions.RecoverableProcessingException
	{
		ls.initiateScheduledTasks();
	}


	public java.util.List getTriggeredSituations()
	{
		java.util.List ret=null;

		ret = ls.getTriggeredSituations();
		return(ret);
	}


	public boolean checkCondition(com.ibm.amit.api.EepExpression cond, 
	Instance instance) throws 
	com.ibm.amit.exceptions.IrrecoverableProcessingException, 
	com.ibm.amit.exceptions.RecoverableProcessingException
	{
		boolean ret=false;

		ret = ls.checkCondition(cond, instance);
		return(ret);
	}


	/**
	 * This must be called before addInstance, since writeLifespan dereferences repository;
	 * LifespansJDBCIterator.next sets it on each wrapper it returns.
	 */
	public void setLsRepository(IJDBCRuntimeDataRepository repository)
	{
		this.repository = repository;
	}


	public int getType()
	{
		int ret=0;

		ret = ls.getType();
		return(ret);
	}


	public boolean checkTerminatorCondition(com.ibm.amit.api.EepExpression cond, 
	Instance termInstance, java.lang.String termDesc) throws 
	com.ibm.amit.exceptions.IrrecoverableProcessingException, 
	com.ibm.amit.exceptions.RecoverableProcessingException
	{
		boolean ret=false;

		ret = ls.checkTerminatorCondition(cond, termInstance, termDesc);
		return(ret);
	}
	
	/**
	 * Hands out the inner lifespan itself. Changes made through it trigger no repository write
	 * until a later writeLifespan persists ls.
	 */
	public Lifespan getLifespan() {
		return ls;
	}

}
