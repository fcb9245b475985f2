package com.ibm.amit.dispatcher;

import com.ibm.amit.api.EepExpression;
import com.ibm.amit.dispatcher.exceptions.ReferenceBuildingException;
import com.ibm.amit.errorHandler.ErrorHandlerConstants;
import com.ibm.amit.errorHandler.IAmitLogger;
import com.ibm.amit.errorHandler.IErrorHandler;
import com.ibm.amit.exceptions.InvalidDataException;
import com.ibm.amit.exceptions.NoSuchElementException;
import com.ibm.amit.exceptions.RecoverableProcessingException;
import com.ibm.amit.metadata.dispatcher.AttributeData;
import com.ibm.amit.metadata.dispatcher.EventTypeData;
import com.ibm.amit.metadata.dispatcher.IReferenceData;
import com.ibm.amit.metadata.dispatcher.OptimizationData;
import com.ibm.amit.situationManager.ICommonUtils;
import com.ibm.eep.exceptions.EepEvaluationException;
import com.ibm.eep.exceptions.EepRetriableException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * A group of utilities for creating reference instances in runtime.
 */
public class ReferenceBuilder {

	/* The logger used in this program. */
	private IAmitLogger programLogger;
	
	/* The error handler used in this program.*/
	private IErrorHandler errorHandler;
	
	/**
	 * Supplies the dispatcher metadata read here: type data, actions and the situation managers'
	 * optimization data.
	 */
	private ICommonUtils commonUtils;
	
	/**
	 * Creates a new ReferenceBuilder instance.
	 * 
	 * @param programLogger the logger used in this program.
	 * @param errHandler the error handler used in this program.
	 * @param commonUtils the common utilities object
	 */
	ReferenceBuilder(IAmitLogger programLogger, IErrorHandler errHandler, ICommonUtils commonUtils) {
		this.programLogger = programLogger;
		errorHandler = errHandler;
		this.commonUtils = commonUtils;	
	}


	/**
	 * Returns the given instance followed by the reference instances created from it.
	 * Builds all the reference instances defined for the given instance type (and, transitively,
	 * for the types of the created reference instances) whose creation conditions hold for
	 * their source instance, and which are required by the situation managers, have an action,
	 * have runtime reference connections of their own or are rule references.
	 * Each reference type is created at most once.
	 * The returned list holds the instances in the correct order (i.e. an instance precedes
	 * any instances that could be propagated from it.)
	 * 
	 * @param origInstance the instance for which reference instances are to be created.
	 * @return a linked list of the original instance and the reference instances created.
	 * @throws ReferenceBuildingException if a problem occured while building the reference instances.
	 * @throws RecoverableProcessingException if a recoverable problem occured while building the reference instances.
	 */
	LinkedList getReferenceInstances(InstanceData origInstance) throws ReferenceBuildingException, RecoverableProcessingException {
		LinkedList referenceInstances = new LinkedList();
		
		// May be null. The required-event test is then skipped, and only an action, the reference
		// type's own connections or the rule flag can qualify a reference.
		OptimizationData sitMgrOptData = commonUtils.getDispData().getOptimizationData();
		try {
			// Build the references instances to be created.
			LinkedList sourceList = new LinkedList();
			// The list is used as a FIFO queue, so the traversal is breadth-first. Each instance
			// is appended to the result before any instance built from it.
			sourceList.add(origInstance);
			HashSet marked = new HashSet();
			// Marking is by type name. The original type is therefore never rebuilt through a
			// cycle, and each reference type is built only from the first source that reaches it.
			marked.add(origInstance.getName());
			while (!sourceList.isEmpty()) {
				InstanceData source = (InstanceData) sourceList.removeFirst();
				referenceInstances.add(source);
				EventTypeData sourceEventType = (EventTypeData) commonUtils.getDispData().getTypeData(source.getName());
				if (sourceEventType.hasRuntimeReferenceConnections()) {
					Iterator itr = sourceEventType.getRuntimeRefConItr();
					while (itr.hasNext()) {
						IReferenceData ref = (IReferenceData) itr.next();
						String refName = ref.getName();
						EventTypeData refEventType = (EventTypeData) commonUtils.getDispData().getTypeData(refName);
						// The condition is evaluated before the marked check. It therefore runs,
						// and can throw, even for a type that was already built.
						if (refCondHold(source, ref) && 
							((sitMgrOptData != null && sitMgrOptData.hasRequiredEvent(refName)) || 
							(commonUtils.getDispData().hasAction(refName)) || 
							refEventType.hasRuntimeReferenceConnections() || ref.isRule()) &&
							!marked.contains(refName)) {
							// Any exception here aborts the whole traversal. No partial list is
							// returned.
							InstanceData refInst = buildRefInst(source,ref);
							sourceList.add(refInst);
							marked.add(refName);
							if (ref.isRule()) {
								// This is set after queuing, which is safe because the queue holds
								// the same object.
								refInst.setRuleEvent(true);
							} // if
						} // if	
					} // while 
				} // if
			} // while	
			return referenceInstances;	
		} catch (EepEvaluationException e) {
			// Evaluation and data errors become irrecoverable. Only EepRetriableException maps to
			// the recoverable exception.
			throw new ReferenceBuildingException(e);
		} catch (EepRetriableException e) {
			throw new RecoverableProcessingException(e);
		} catch (InvalidDataException e) {
			throw new ReferenceBuildingException(e);
		} catch (NoSuchElementException e) {
			throw new ReferenceBuildingException(e);
		}
	}

	// Computes and returns true if the given reference holds for the source instance.
	private boolean refCondHold(InstanceData source, IReferenceData ref)  throws EepEvaluationException, EepRetriableException {
		EepExpression expr = ref.getCond();
		if (expr==null)
			return true;
		// Any non-Boolean result, including null, counts as the condition not holding.
		return Boolean.TRUE.equals(expr.getValue(source));	
	}

	// Builds the reference instance and return it.
	private InstanceData buildRefInst(InstanceData source, IReferenceData ref) throws EepEvaluationException, EepRetriableException, NoSuchElementException, InvalidDataException {
		EventTypeData refEvent = (EventTypeData) commonUtils.getDispData().getTypeData(ref.getName());
		HashMap refData = buildData(source,refEvent,ref);
		// The source's certainty attribute is multiplied by the reference's creation certainty.
		Double certainty = computeCertainty((Double)source.getAttributeValue("certainty"),ref.getCertainty());
		return new InstanceData(ref.getName(),refData,ref.getSemantic(),certainty);
	}

	// Builds and returns a HashMap of values for the new instance created by the reference instance.	
	private HashMap buildData(InstanceData source, EventTypeData refEvent, IReferenceData refData) throws InvalidDataException, NoSuchElementException, EepEvaluationException, EepRetriableException {
		try  {	
			// Type 0 takes the extended path, which copies every attribute by name. Any other type
			// goes through the mapping rules.
			if (refData.getType() == 0)
				return buildExtendedData(source,refEvent);
			return buildRefData(source,refEvent,refData);
		} catch (NoSuchElementException e) {
			// Level 4 is also forwarded to the output adapter by ErrorHandler. The exception is
			// rethrown so the caller can wrap it.
			errorHandler.handleException(e, 4, this, "buildData", "", ErrorHandlerConstants.RUNTIME_EXCEPTION);
			throw e;
		} catch (InvalidDataException e) {
			errorHandler.handleException(e, 4, this, "buildData", "", ErrorHandlerConstants.RUNTIME_EXCEPTION);
			throw e;
		}
	}

	// Builds and returns a HashMap of values for the new instance created by a REF type reference.
	private HashMap buildRefData(InstanceData source, EventTypeData refEvent, IReferenceData refData) throws InvalidDataException, NoSuchElementException, EepEvaluationException, EepRetriableException {
		HashMap refInstData = new HashMap();
		try {
			EventTypeData sourceEvent = (EventTypeData) commonUtils.getDispData().getTypeData(source.getName());
			Iterator itr = refEvent.getAttributeIterator();
			while (itr.hasNext()) {
				AttributeData refAttr = (AttributeData) itr.next();
				// Precedence is: mapping expression, then a source attribute with the same name
				// and type, then the default, else null. Every attribute of the reference type
				// gets a key.
				if (refData.hasMappingExpr(refAttr.getDesc())) // expression
					setAttrByExpr(refAttr,refData,source,refInstData);
				else if (hasMatchAttr(sourceEvent, refAttr))  // implicit
					copyValue(refAttr,source,refInstData);
				else if (refAttr.isDefValueUsed()) 			  // default
					setDefaultValue(refAttr,refInstData);
				else 										  // null
					setNullValue(refAttr,refInstData);
			} // while	
			return refInstData;		
		} catch (NoSuchElementException e) {
				errorHandler.handleException(e, 4, this, "buildRefData", "", ErrorHandlerConstants.RUNTIME_EXCEPTION);
				throw e;
		} catch (InvalidDataException e) {
				errorHandler.handleException(e, 4, this, "buildRefData", "", ErrorHandlerConstants.RUNTIME_EXCEPTION);
				throw e;
		}
	}
	
	// Builds and returns a HashMap of values for the new instance created by a EXTENDED type reference.
	private HashMap buildExtendedData(InstanceData source, EventTypeData refEvent) {
				HashMap refInstData = new HashMap();
				Iterator itr = refEvent.getAttributeIterator();
				while (itr.hasNext()) {
					AttributeData refAttr = (AttributeData) itr.next();
					// Unlike buildRefData, no type or presence check is made on the source
					// attribute.
					copyValue(refAttr,source,refInstData);
				} // while	
				return refInstData;
	}	
				
	// Sets a new attribute using an expression, and checks its integrity.
	private void setAttrByExpr(AttributeData refAttr, IReferenceData refData, InstanceData source, HashMap refInstData)  throws InvalidDataException, EepEvaluationException, EepRetriableException {
		String attrName = refAttr.getDesc();
		EepExpression expr = refData.getMappingExpr(attrName);
		Object value = expr.getValue(source);
		// A value that breaks the attribute's restrictions rejects the whole instance, with the
		// attribute name as the message.
		if (!refAttr.checkRestrictions(value)) 
			throw new InvalidDataException(attrName);
		refInstData.put(attrName,value);	
	}
	
	// Copies the value of a matching attribute from the source instance to the reference instance data.
	private void copyValue(AttributeData refAttr, InstanceData source, HashMap refInstData) {
		String attrName = refAttr.getDesc();
		refInstData.put(attrName,source.getAttributeValue(attrName));
	}
	
	// Sets a default value for a reference attribute.
	private void setDefaultValue(AttributeData refAttr, HashMap refInstData) {
		refInstData.put(refAttr.getDesc(),refAttr.getDefaultValue());
	}

	// Sets a null value for a reference attribute.
	private void setNullValue(AttributeData refAttr, HashMap refInstData) {
		refInstData.put(refAttr.getDesc(),null);
	}
	
	// Returns true if and only if the source event has matching attribute for the given attribute.
	private boolean hasMatchAttr(EventTypeData sourceEvent, AttributeData refAttr) {
		try {
			// Absence may show as null or as java.util.NoSuchElementException, not the imported
			// Amit exception. Both mean no match.
			AttributeData sourceAttr = sourceEvent.getAttrData(refAttr.getDesc());
			if (sourceAttr == null)
				return false;
			return refAttr.hasSameType(sourceAttr);
		} catch (java.util.NoSuchElementException e) {
				return false;
		}
	}	

	// Computes and returns the certainty to use for the new reference instance.
	private Double computeCertainty(Double sourceCer, double creationCer) {
		// For example, a source certainty of 0.8 with a creation certainty of 0.5 gives 0.4. A
		// null source certainty leaves the creation certainty unchanged.
		if  (sourceCer!=null)
			return new Double(sourceCer.doubleValue() * creationCer);
		return new Double(1 * creationCer); // 1 = default source certainty.
	}
}
