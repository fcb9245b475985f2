/*
 * Turns an AmitInputInstance into an InstanceData by walking the attribute definitions of its
 * event type and copying each value that passes its checks. validateInstance looks the event up
 * through commonUtils and calls validateAttribute for each defined attribute. That method reads
 * the value with the getter matching the attribute's type code and falls back to addDefaultValue
 * for absent values. Scalars then go through addAttribute, and arrays go through
 * addArrayAttribute, which recurses over nested lists in checkArrayDimension. Any failed check
 * ends validation with a RuntimeInstanceValidationException.
 */
package com.ibm.amit.dispatcher;

import com.ibm.amit.api.AmitInputInstance;
import com.ibm.amit.dispatcher.exceptions.RuntimeInstanceValidationException;
import com.ibm.amit.errorHandler.IAmitLogger;
import com.ibm.amit.errorHandler.IErrorHandler;
import com.ibm.amit.exceptions.NoSuchElementException;
import com.ibm.amit.metadata.dispatcher.AttributeData;
import com.ibm.amit.metadata.dispatcher.EventTypeData;
import com.ibm.amit.metadata.dispatcher.StringAttributeRestriction;
import com.ibm.amit.situationManager.ICommonUtils;
import com.ibm.amit.utils.AmitModuleConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * This class checks validity of event instances and sets default values for
 * missing attributes.
 *
 */
public class DispatcherValidator {
	private IAmitLogger programLogger;
	private IErrorHandler errorHandler;
	private ICommonUtils commonUtils;

	/**
	 * Replaces the utilities given to the constructor; validateInstance reads event definitions
	 * through whichever object was set last.
	 */
	public void setDispData(ICommonUtils commonData) {
		this.commonUtils = commonData;
	}

	/**
	 * Creates a new instance of <code>DispatcherValidator</code>.
	 * @param programLogger reference to AMIT ProgramLogger
	 * @param errHandler reference to AMIT ErrorHandler
	 * @param commonUtils reference to AMIT CommonUtils
	 */
	public DispatcherValidator(IAmitLogger programLogger, IErrorHandler errHandler, ICommonUtils commonUtils) {
		this.programLogger = programLogger;
		this.errorHandler = errHandler;
		this.commonUtils = commonUtils;
	}

	/**
	 * Returns false, storing nothing, when the attribute has no default; otherwise it stores the
	 * default without any restriction check, with the text \null standing for a Java null value.
	 */
	private boolean addDefaultValue(AttributeData attributeData, InstanceData techData) {
		boolean ret = true;

		if (!attributeData.isDefValueUsed())
			return false;

		Serializable attrValue = attributeData.getDefaultValue();

		if (attrValue instanceof String) {

			if (((String) attrValue).equals("\\null"))
				attrValue = null;
		}

		techData.addAttribute(attributeData.getDesc(), attrValue);

		return ret;
	}

	/**
	 * A null value skips checkRestrictions and is stored as is; a non-null value is stored only
	 * when the restrictions accept it, so a false result leaves techData unchanged.
	 */
	private boolean addAttribute(Object attrValue, AttributeData attributeData, InstanceData techData) {
		boolean ret = true;

		if (null != attrValue) {
			ret = attributeData.checkRestrictions(attrValue);
		}

		if (ret)
			techData.addAttribute(attributeData.getDesc(), attrValue);

		return ret;
	}

	/**
	 * Checks one nesting level of an array value, numbered from 1 at the outer list; a bound of -1
	 * from getDimensionLength disables the size check. At the level equal to getDimension, each
	 * element must be null or an instance of attrValueClass and pass checkRestrictions; at
	 * shallower levels each element must be null or exactly ArrayList, not a subclass, and is
	 * checked one level deeper. For a two-dimensional Integer attribute, [[1,2],[3]] passes as two
	 * lists at level 1, then three integers at level 2.
	 */
	private boolean checkArrayDimension(ArrayList attrValue, Class attrValueClass, int itemDimension, AttributeData attributeData, boolean checkRestrictions) {
		boolean ret = true;

		// A null list, including a null inner element reached through the recursion, counts as
		// valid.
		if (attrValue == null)
			return true;

		int defDimLen = attributeData.getDimensionLength(itemDimension);
		if (defDimLen != -1)
			if (defDimLen < attrValue.size())
				return false;

		Iterator arrayItemIter = attrValue.iterator();

		if (checkRestrictions && (itemDimension == attributeData.getDimension())) {
			// next dimension - attribute value
			Object arrayItemValue;

			while (arrayItemIter.hasNext() && ret) {
				arrayItemValue = arrayItemIter.next();

				if (arrayItemValue != null && !attrValueClass.isInstance(arrayItemValue)) {
					ret = false;
				} else {
					ret = attributeData.checkRestrictions(arrayItemValue);
				}
			}
		} else {
			// next dimension - collection
			Object arrayItemValue;

			while (arrayItemIter.hasNext() && ret) {
				arrayItemValue = arrayItemIter.next();

				if (arrayItemValue != null)
					if (arrayItemValue.getClass() != ArrayList.class)
						ret = false;

				if (!ret)
					return false;

				// checking next dimension
				ArrayList arrayItem = (ArrayList) arrayItemValue;
				ret = checkArrayDimension(arrayItem, attrValueClass, itemDimension + 1, attributeData, checkRestrictions);
			}
		}

		return ret;
	}

	/**
	 * Chooses the element class from the same type codes validateAttribute uses: codes 1 and 3 are
	 * both checked as String, code 7 accepts any object, and any other code rejects the value
	 * without storing it.
	 */
	private boolean addArrayAttribute(ArrayList attrValue, AttributeData attributeData, InstanceData techData, boolean checkRestrictions) {
		boolean ret = true;

		Class classObj = null;

		switch (attributeData.getType()) {
		case 1:
			classObj = String.class;
			break;
		case 3:
			classObj = String.class;
			break;
		case 4:
			classObj = Integer.class;
			break;
		case 5:
			classObj = Boolean.class;
			break;
		case 7:
			classObj = Object.class;
			break;
		case 8:
			classObj = Double.class;
			break;
		default:
			ret = false;
		}

		if (!ret)
			return ret;

		// The list is stored only after every level passes, so a failure anywhere adds nothing to
		// techData.
		if (checkArrayDimension(attrValue, classObj, 1, attributeData, checkRestrictions)) {
			techData.addAttribute(attributeData.getDesc(), attrValue);
		} else
			ret = false;

		return ret;
	}

	private void validateAttribute(AttributeData attributeData, AmitInputInstance amitInstanceObj, InstanceData instanceTechObj) throws RuntimeInstanceValidationException {
		String attrDesc = attributeData.getDesc();
		boolean res = true;
		boolean checkRestrictions = true;

		try {
			if (attributeData.getDimension() > 0) {
				// array attribute
				ArrayList attrValue = null;

				switch (attributeData.getType()) {
				case 1:
					attrValue = amitInstanceObj.getStringArrayAttribute(attrDesc);
					break;
				case 3:
					attrValue = amitInstanceObj.getDateArrayAttribute(attrDesc);
					break;
				case 4:
					attrValue = amitInstanceObj.getIntegerArrayAttribute(attrDesc);
					break;
				case 5:
					attrValue = amitInstanceObj.getBooleanArrayAttribute(attrDesc);
					break;
				case 7:
					attrValue = amitInstanceObj.getObjectArrayAttribute(attrDesc);
					break;
				case 8:
					attrValue = amitInstanceObj.getDoubleArrayAttribute(attrDesc);
					break;
				default:
					break;
				}

				// An absent array value is replaced by the attribute's default; without a default,
				// the array check is reported as failed.
				if (attrValue == null) {
					if (!addDefaultValue(attributeData, instanceTechObj)) {
						throw new RuntimeInstanceValidationException(
								"Array restriction check for " + attrDesc
										+ " failed");
					}
				} else if (!addArrayAttribute(attrValue, attributeData,
								instanceTechObj, checkRestrictions)) {
					throw new RuntimeInstanceValidationException(
							"Array restriction check for " + attrDesc
									+ " failed");
				}
			} else {
				Object attrValue = null;

				// scalar attribute - if null attribute value is
				// processed regardless of defined regEx
				if (!amitInstanceObj.exists(attrDesc) && !isBuiltIn(attrDesc)) {
					// restriction checks are not perfomed
					res = addDefaultValue(attributeData, instanceTechObj);
				} else {
					// Built-in attributes reach this switch even when the input lacks them, so
					// their getters run instead of the default path.
					switch (attributeData.getType()) {
					case 1:
						attrValue = amitInstanceObj.getStringAttribute(attrDesc);
						// Whitespace handling is applied before the restriction check, so the
						// value that is checked and stored is the adjusted string.
						if (attrValue != null && attributeData.getRestriction() instanceof StringAttributeRestriction)
							attrValue = ((StringAttributeRestriction) attributeData.getRestriction()).enforceWhiteSpaceRestriction((String) attrValue);
						res = addAttribute(attrValue, attributeData, instanceTechObj);
						break;
					case 3:
						attrValue = amitInstanceObj.getDateAttribute(attrDesc);
						res = addAttribute(attrValue, attributeData, instanceTechObj);
						break;
					case 4:
						attrValue = amitInstanceObj.getIntegerAttribute(attrDesc);
						res = addAttribute(attrValue, attributeData, instanceTechObj);
						break;
					case 5:
						attrValue = amitInstanceObj.getBooleanAttribute(attrDesc);
						res = addAttribute(attrValue, attributeData, instanceTechObj);
						break;
					case 7:
						attrValue = amitInstanceObj.getObjectAttribute(attrDesc);
						res = addAttribute(attrValue, attributeData, instanceTechObj);
						break;
					case 8:
						attrValue = amitInstanceObj.getDoubleAttribute(attrDesc);
						res = addAttribute(attrValue, attributeData, instanceTechObj);
						break;
					default:
						// An unknown scalar type code fails here, whereas on the array path it
						// leaves the value null and goes to the default path.
						throw new RuntimeInstanceValidationException(
								"wrong attribute type");
					}
				}

				if (!res)
					throw new RuntimeInstanceValidationException(
							"Restriction check for attribute " + attrDesc
									+ " failed");
			}

		} catch (RuntimeException e) {
			// Any RuntimeException from the getters or checks is reported to errorHandler, then
			// rethrown as a validation exception carrying its message.
			errorHandler.handleException(e, 4, this, "validateAttribute", "Exception during attribute validation", "RuntimeException");
			throw new RuntimeInstanceValidationException("Restriction check for attribute " + attrDesc + " failed. " + e.getMessage());
		}
	}

	private boolean isBuiltIn(String attrDesc) {
		String builtInDesc[] = AmitModuleConstants.BUILT_IN_ATTRIBUTES;

		// Arrays.binarySearch gives a defined answer only when BUILT_IN_ATTRIBUTES is sorted in
		// natural String order.
		if (Arrays.binarySearch(builtInDesc, attrDesc) >= 0)
			return true;

		return false;
	}

	/**
	 * Validates instance from input adapter.
	 *
	 * <br> Expects: events with instanceid attribute
	 * <br>
	 * @param instance
	 *            instance as AMIT API object
	 * @return validated instance as AMIT internal data object
	 * @throws RuntimeInstanceValidationException
	 *             in case of invalid instance
	 */
	public InstanceData validateInstance(AmitInputInstance instance) throws RuntimeInstanceValidationException {
		String name = instance.getName();
		InstanceData instData = new InstanceData(name);

		// Checked before getTypeData, so an unknown event name fails with a plain message without
		// going through errorHandler.
		if (!commonUtils.getDispData().hasEvent(name))
			throw new RuntimeInstanceValidationException("event " + name
					+ " is not defined");

		EventTypeData def = null;
		try {
			def = (EventTypeData) commonUtils.getDispData().getTypeData(
					name);
		} catch (NoSuchElementException e) {
			errorHandler.handleException(e, 4, this, "validateInstance", "Exception during instance validation",
					"RuntimeException");
			throw new RuntimeInstanceValidationException(e.getMessage());
		}

		// For events without an action, only attributes marked active are validated; the others
		// are left out of instData rather than defaulted.
		boolean hasAction = commonUtils.getDispData().hasAction(name);

		Iterator attrIter = def.getAttributeNamesIterator();

		String attrDesc;

		// Only attributes named by the definition are visited, so extra input attributes never
		// reach instData, and the first failing attribute aborts the whole instance.
		while (attrIter.hasNext()) {
			attrDesc = (String) attrIter.next();

			if (!hasAction && !commonUtils.getDispData().isActiveEventAttribute(
					name, attrDesc)) {
				continue;
			}

			AttributeData attrData = def.getAttrData(attrDesc);

			validateAttribute(attrData, instance, instData);
		}

		return instData;
	}

}
