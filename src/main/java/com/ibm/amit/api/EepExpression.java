/*
 * Compiles an expression string with an Eep parser and evaluates it against event instances.
 * Construction first rewrites key(x) forms and parses the text. It then types each variable from
 * the event metadata in elements, either directly or through an alias map. For each variable it
 * records, in three parallel arrays, the attribute to read and the slot of an instance array that
 * supplies it. Evaluation binds every variable on the shared ParsedExpression and then asks it for
 * a value, while getMultipleValue evaluates once per matching instance and returns a list. TRUE
 * and FALSE exist only after initializeStaticState or deserializeStaticState has run.
 */
package com.ibm.amit.api;

import com.ibm.amit.dispatcher.InstanceData;
import com.ibm.amit.exceptions.InvalidDataException;
import com.ibm.amit.metadata.situationManager.Event;
import com.ibm.amit.metadata.situationManager.IAttribute;
import com.ibm.amit.metadata.situationManager.IOperand;
import com.ibm.amit.metadata.situationManager.ISituation;
import com.ibm.amit.metadata.situationManager.Key;
import com.ibm.amit.situationManager.api.ErrorMessage;
import com.ibm.amit.situationManager.runtimeData.Instance;
import com.ibm.amit.utils.AmitUtils;
import com.ibm.eep.Eep;
import com.ibm.eep.ParsedExpression;
import com.ibm.eep.exceptions.EepEvaluationException;
import com.ibm.eep.exceptions.EepRetriableException;
import com.ibm.eep.exceptions.ElementCreationFailureException;
import com.ibm.eep.exceptions.ElementNotFoundException;
import com.ibm.eep.exceptions.IncompatibleTypeException;
import com.ibm.eep.exceptions.ParseException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * A wrapper for an EEP expression.
 */
public class EepExpression implements Serializable  {

    /*
     * The serialVersionUID for Java Serialization
     */	
	public static final long serialVersionUID = 0L;
	
	
    /**
     * Shared constant expressions, null until initializeStaticState or deserializeStaticState sets
     * them; being static they are not written with an instance, which is why serializeStaticState
     * exists.
     */
    public static EepExpression TRUE = null;
    public static EepExpression FALSE = null;

    /**
     * Parsed form of the text. Each evaluation stores variable bindings on this object and the
     * bindings stay until the next evaluation, so two evaluations on one EepExpression must not
     * run at once.
     */
    private ParsedExpression expression;
    /**
     * Variable names as reported by the parsed expression; attributeNames and instanceIndexes are
     * indexed in step with this array.
     */
    private String[] variables;
    private String[] attributeNames;
    /**
     * Slot in the Instance array that supplies each variable; -1 marks a key variable, which is
     * bound to the whole array instead of one attribute.
     */
    private int[] instanceIndexes;
    /**
     * Transient, so a deserialized expression has a null eep; parsing uses the constructor
     * argument directly.
     */
    private transient Eep eep;

    /** Creates a new instance of EepExpresssion */
    public EepExpression(String str, HashMap elements, HashMap elementIndexes, Eep eep) throws InvalidDataException, ParseException {
        this.eep = eep;
        // A missing parser is reported as ParseException, not InvalidDataException, so callers can
        // tell it apart from bad expression text.
        if (eep == null) throw new ParseException("Eep object wasn't initialized. Can't parse expressions.");
        variables = null;
        attributeNames = null;
        instanceIndexes = null;
        // Rewriting must happen before parsing; preProcessUI then turns carriage-return/line-feed
        // pairs, literal or as XML character references, into single spaces.
        str = preProcess(str);
        str = preProcessUI(str);
        expression = eep.parseExpression(str);
        try {
            // Any exception from typing the variables, runtime ones included, is rewrapped keeping
            // only its message.
            reviewExpressionVariables(elements, elementIndexes);
        } catch (Exception e1) {
            throw new InvalidDataException(e1.getMessage());
        }
        try {
            // Runs only after every variable has been typed; a non-null string is the error text
            // and is raised as InvalidDataException.
            String errorMsg = expression.checkLegality();
            if (errorMsg != null) {
                throw new InvalidDataException(errorMsg);
            }
        } catch (IncompatibleTypeException e) {
            throw new InvalidDataException(e.getMessage());
        }

    }


    /** Creates a new instance of EepExpresssion
     *  whose variables are resolved through an alias map.
     */
    public EepExpression(String str, HashMap elements, HashMap elementIndexes, HashMap aliasMap, String eventDesc, Eep eep) throws InvalidDataException, ParseException {
        // Unlike the first constructor, this one skips preProcessUI and resolves each variable
        // through aliasMap as an attribute of the single event eventDesc.
        this.eep = eep;
        if (eep == null) throw new ParseException("Static Eep object wasn't initialized. Can't parse expressions.");
        variables = null;
        attributeNames = null;
        instanceIndexes = null;
        str =  preProcess(str);
        expression = eep.parseExpression(str);
        try {
            reviewExpressionVariablesWithMapping(elements, elementIndexes, aliasMap, eventDesc);
        } catch (Exception e1) {
            throw new InvalidDataException(e1.getMessage());
        }
        try {
            String errorMsg = expression.checkLegality();
            if (errorMsg != null) {
                throw new InvalidDataException(errorMsg);
            }
        } catch (IncompatibleTypeException e) {
            throw new InvalidDataException(e.getMessage());
        }

    }

    /**
     * The instance fills slot 0, so it serves variables whose index is 0, and a key variable
     * receives this one-element array.
     */
    public Object getValue(Instance instance)  throws EepEvaluationException, EepRetriableException  {
        Instance[] instances = new Instance[1];
        instances[0] = instance;
        return getValue(instances);
    }

    public Object getValue(Instance[] data)  throws EepEvaluationException, EepRetriableException {
        Object value = null;
        try {
            for (int i = 0;i<variables.length;i++) {
                // Key variables see the full array, so the expression itself can reach every
                // instance.
                if (instanceIndexes[i]==-1) {
                    expression.setVarValue(variables[i], data);
                } else {
                    Instance instance = data[instanceIndexes[i]];
                    // A missing instance binds null rather than failing, so the expression decides
                    // how to treat absent data.
                    if (instance == null) {
                        expression.setVarValue(variables[i], null);
                    } else {
                         try
                        {
                           value = instance.getData(attributeNames[i]);

                        } catch (InvalidDataException invDataEx) {
                             // A failed attribute read is logged and bound as null, and evaluation
                             // continues with the remaining variables.
                             System.err.println(invDataEx.getMessage());
                             invDataEx.printStackTrace();
                             value = null;
                        }

                        expression.setVarValue(variables[i], value);
                    }
                }
            }

            return expression.getValue();
        } catch (NullPointerException e) {
            return null;
        } catch (ElementNotFoundException e) {
            System.err.println(e);
            e.printStackTrace();

            throw new EepEvaluationException("element not found exception: " + e);
        } catch (IncompatibleTypeException e) {
            System.err.println(e);
            e.printStackTrace();
            throw new EepEvaluationException("incompatible type exception: " + e);
        }
        catch (RuntimeException e) {
            throw new EepEvaluationException(e.getMessage());
        }
    }

    /**
     * Every variable is read by attribute name from this one object; instanceIndexes is ignored,
     * so a key variable is also read by its attributeNames entry. A null instance binds null to
     * all variables.
     */
    public Object getValue(InstanceData instance)  throws EepEvaluationException, EepRetriableException  {
        Object value = null;
        try {
            for (int i = 0;i<variables.length;i++) {
                if (instance == null) {
                    expression.setVarValue(variables[i], null);
                } else {
                    value = instance.getAttributeValue(attributeNames[i]);
                    expression.setVarValue(variables[i], value);
                }
            }

            return expression.getValue();
        } catch (NullPointerException e) {
            return null;
        } catch (ElementNotFoundException e) {
            System.err.println(e);
            e.printStackTrace();

            throw new EepEvaluationException("element not found exception: " + e);
        } catch (IncompatibleTypeException e) {
            System.err.println(e);
            e.printStackTrace();
            throw new EepEvaluationException("incompatible type exception: " + e);
        }
        catch (RuntimeException e) {
            e.printStackTrace();         
            throw new EepEvaluationException(e.getMessage());
        }
    }

        /**
         * Evaluates a one-variable expression once for each instance in data belonging to the
         * variable's event and returns the results as a list. In every other case it binds from
         * oldData and returns a single value.
         */
        public Object getMultipleValue(Instance[] data, Instance[] oldData,
                                       ISituation situation)  throws InvalidDataException,EepEvaluationException, EepRetriableException {
        try {
            // Per-instance evaluation needs exactly one variable, because only variables[0] is
            // rebound inside the loop.
            if (variables.length == 1) {
                Iterator operandsIter = situation.getOperandsItr();
                // The first name from getVarNames is the same name stored in variables[0], since
                // that array was filled from the same iterator.
                String desc = (String)expression.getVarNames().next();
                int separator = desc.indexOf(".");
                if (separator != -1) {
                    String eventDesc = desc.substring(0, separator);
                    boolean isOperand = false;
                    // The prefix only counts as an event when it matches the description of one of
                    // the situation's operands.
                    while (operandsIter.hasNext()) {
                        String operandDesc = ((IOperand)operandsIter.next()).getDesc();
                        if ((eventDesc.equals(operandDesc))) {
                            isOperand = true;
                            break;
                        }
                    }

                    if (isOperand) {
                        String attrDesc = desc.substring(separator +1);
                        int index = 1;
                        HashMap arrayAttribute = new HashMap();
                        for (int j = 0; j < data.length; j++) {
                            if (data[j] == null) {
                                continue;
                            } else {
                                String eventInstanceDesc = data[j].getEventDesc();

                                // If the situation gives the event an alias, instances are matched
                                // by the alias; otherwise they are matched by the event
                                // description itself.
                                String aliasDesc = (String)situation.getAliases().get(eventDesc);

                                    // For example, with no alias for event A, data [A1, null, B1,
                                    // A2] matches A1 and A2, giving two evaluations. With alias X
                                    // for A, only instances whose event description is X match.
                                    if ((eventDesc.equals(eventInstanceDesc) && aliasDesc==null) ||
                                    (eventInstanceDesc.equals(aliasDesc)))    {
                                    // Keys count up from 1 in the order matches occur in data,
                                    // which is the order toArray relies on.
                                    Integer arrayIndex = new Integer(index);
                                    expression.setVarValue(variables[0],data[j].getData(attrDesc));
                                    arrayAttribute.put(arrayIndex,expression.getValue());
                                    index++;
                                }
                            }
                        }



                        // With the two matches above, the result is a list of two values whose
                        // positions follow data; no match gives an empty list.
                        return toArray(arrayAttribute);

                    } else {
                       // The returned value is discarded; the call only leaves oldData's bindings
                       // on the expression, which the evaluation below then reads.
                       getValue(oldData);
                    }
                } else {
                     getValue(oldData);
                }

            } else {
                getValue(oldData);
            }

            return expression.getValue();
        } catch (NullPointerException e) {

            // A null dereference, including a null alias map or operand iterator, gives a null
            // result rather than an error.
            return null;
        } catch (ElementNotFoundException e) {
            System.err.println(e);
            e.printStackTrace();

            throw new EepEvaluationException("element not found exception: " + e);
        } catch (IncompatibleTypeException e) {
            System.err.println(e);
            e.printStackTrace();

            throw new EepEvaluationException("incompatible type exception: " + e);
        }
    }

    /**
     * Turns a map keyed 1..n into a list ordered by key. For example, {1:a, 2:b} becomes [a, b].
     */
    private ArrayList toArray(HashMap attribute) {
       int size = attribute.size();
       ArrayList attrArray = new ArrayList(size);
       // Assumes keys are contiguous from 1; a missing key would put null at that position.
       for (int i=0;i<size;i++) {
           attrArray.add(i,attribute.get((new Integer(i+1))));
       }

       return attrArray;
    }

    /**
     * Types each variable from the event metadata, then fills the three parallel arrays. Parser
     * lookup errors become InvalidDataException with the original exception's text.
     */
    private void reviewExpressionVariables(HashMap elements, HashMap elementIndexes) throws InvalidDataException {
        try {
            LinkedList vars = new LinkedList();
            // Only variables the parser could not type are typed here.
            Iterator iter = expression.getTypelessVarNames();
            while (iter.hasNext()) {
                String variable = (String)iter.next();
                String attrType = getAttributeType(variable, elements);
                // Native array attributes are declared to the parser as arrays with an entry type;
                // every other type string is set directly.
                if (attrType.equals("native_boolean_array") ||
                    attrType.equals("native_date_array") ||
                    attrType.equals("native_double_array") ||
                    attrType.equals("native_integer_array") ||
                        attrType.equals("native_object_array") ||
                    attrType.equals("native_string_array")) {
                    String entryType = getArrayEntryType(attrType);
                    expression.setArrayVarType(variable,"array",entryType);

                } else {
                    expression.setVarType(variable,attrType);
                }

            }
            // The second pass walks all variable names, not only the ones typed above, so every
            // variable gets an attribute name and an instance slot.
            iter = expression.getVarNames();
            while (iter.hasNext()) {
                vars.add(iter.next());
            }
            // With no variables, attributeNames and instanceIndexes stay null; the evaluation
            // loops never read them because they run zero times.
            if (vars.size() == 0) {
                variables = new String[0];
                return;
            }
            variables = (String[])vars.toArray(new String[vars.size()]);
            attributeNames = new String[variables.length];
            instanceIndexes = new int[variables.length];

            for (int i = 0; i < variables.length; i++) {
                attributeNames[i] = getAttributeName(variables[i], elements);
                instanceIndexes[i] = getInstanceIndex(variables[i], elementIndexes);
            }
        } catch (ElementNotFoundException e) {
            throw new InvalidDataException("ElementNotFoundException: " + e);
        } catch (IncompatibleTypeException e) {
            throw new InvalidDataException("IncompatibleTypeException: " + e);
        } catch (ElementCreationFailureException e) {
            throw new InvalidDataException("ElementCreationFailureException: " + e);
        }
    }


    /**
     * Maps a native array type to its entry type, for example native_double_array to double; any
     * other string is rejected.
     */
    private String getArrayEntryType(String attrType) throws InvalidDataException {
        if (attrType.equals("native_boolean_array")) {
                return "boolean";
        } else if (attrType.equals("native_date_array")) {
                return "date";
        } else if (attrType.equals("native_double_array")) {
                return "double";
        } else if (attrType.equals("native_integer_array")) {
                return "integer";
        }
        else if (attrType.equals("native_string_array")) {
                return "string";
        } else if (attrType.equals("native_object_array")) {
            return "object";
        }
        else
             throw new InvalidDataException("Undefined type: " + attrType);
    }

    /**
     * The constants have no variables, so the null element maps are never read. A failure is only
     * printed, leaving both fields null, or TRUE set and FALSE null if only the second one fails.
     */
    public static void initializeStaticState(Eep eep) {
        try {
            TRUE = new EepExpression("true", null, null, eep);
            FALSE = new EepExpression("false", null, null, eep);
        } catch (Exception pe) {
            System.err.println(pe.toString());
        }
    }

        /**
         * Like reviewExpressionVariables, but each variable must resolve to an IAttribute in
         * aliasMap. Types and slots are looked up under eventDesc plus that attribute's
         * description, not under the variable text.
         */
        private void reviewExpressionVariablesWithMapping(HashMap elements, HashMap elementIndexes, HashMap aliasMap, String eventDesc) throws InvalidDataException {
        try {
            LinkedList vars = new LinkedList();
            Iterator iter = expression.getTypelessVarNames();
            while (iter.hasNext()) {
                String variable = (String)iter.next();

                String attrName = variable;
                // Resolution tries the full variable name first. It then tries the part after the
                // first dot, but only when the prefix is a known element, so E.price resolves
                // through price if E is in elements.
                IAttribute attr = (IAttribute)aliasMap.get(attrName);
                if (attr == null) {
                    if (variable.indexOf(".") >= 0) {
                        String evName = variable.substring(0,variable.indexOf("."));
                        if (elements.containsKey(evName)) {
                            attrName = variable.substring(variable.indexOf(".") + 1);
                        }
                    }
                    attr = (IAttribute)aliasMap.get(attrName);
                }

                // An unresolvable variable means the expression names something the alias map does
                // not cover.
                if (attr == null) {
                        String errMsgDesc = ErrorMessage.KEY_EXPRESSION_VARIABLES_ATTRIBUTES_MISMATCH(eventDesc);
                        throw new InvalidDataException("Mismatch between number of variables and number of attributes in " + errMsgDesc);
                }
                // Array attributes are not special-cased here, so a native array type string is
                // passed to setVarType unchanged.
                String Desc = eventDesc + "." + attr.getDesc();

                String type = getAttributeType(Desc, elements);
                expression.setVarType(variable,type);
            }

            iter = expression.getVarNames();
            while (iter.hasNext()) {
                vars.add(iter.next());
            }
            if (vars.size() == 0) {
                variables = new String[0];
                return;
            }
            variables = (String[])vars.toArray(new String[vars.size()]);
            attributeNames = new String[variables.length];
            instanceIndexes = new int[variables.length];

            for (int i = 0; i < variables.length; i++) {
                // Repeats the same two-step resolution so each slot matches the attribute used for
                // typing above.
                String attrName = variables[i];
                IAttribute attr = (IAttribute)aliasMap.get(attrName);
                if (attr == null) {
                    if (attrName.indexOf(".") >= 0) {
                        String evName = attrName.substring(0,attrName.indexOf("."));
                        if (elements.containsKey(evName)) {
                            attrName = attrName. substring(attrName.indexOf(".") + 1);
                        }
                    }
                    attr = (IAttribute)aliasMap.get(attrName);
                }

                attributeNames[i] = attr.getDesc();
                String Desc = eventDesc + "." + attr.getDesc();
                instanceIndexes[i] = getInstanceIndex(Desc, elementIndexes);
            }
        } catch (InvalidDataException e) {
                String errMsgDesc = ErrorMessage.KEY_EXPRESSION_VARIABLES_ATTRIBUTES_MISMATCH(eventDesc);
                throw new InvalidDataException("Mismatch between number of variables and number of attributes in " + errMsgDesc);
        } catch (ElementNotFoundException e) {
            throw new InvalidDataException("ElementNotFoundException: " + e);
        } catch (IncompatibleTypeException e) {
            throw new InvalidDataException("IncompatibleTypeException: " + e);
        } catch (ElementCreationFailureException e) {
            throw new InvalidDataException("ElementCreationFailureException: " + e);
        }
    }


    /**
     * Returns the Eep type name for a variable. Built-in attribute names and key variables get
     * fixed types, and every other name is looked up in the event metadata.
     */
    private String getAttributeType(String desc, HashMap elements) throws InvalidDataException {
        int attributeType = -1;
        String eventDesc = null;
        String attrDesc = null;
        int subType = -1;


        int separator = desc.indexOf(".");
        if (separator != -1) {
            eventDesc = desc.substring(0, separator);
            // The prefix is treated as an event when it is key in any case, a key of elements, or
            // the description of the default event stored under the null key. Otherwise the whole
            // text is the name, for example order.total with unknown order stays order.total.
            if (eventDesc.equalsIgnoreCase("key") || elements.containsKey(eventDesc) || (elements.get(null) != null && ((Event)elements.get(null)).getDesc().equals(eventDesc)))
                attrDesc = desc.substring(separator + 1);
            else
                eventDesc = desc;
        } else {
            eventDesc = desc;
        }
//the built-in attributes below have fixed types, so they are not looked up
//in getAttributeType(elements, eventDesc, attrDesc)

        if ((attrDesc == null && eventDesc.equals("detectionTime")) ||
            (attrDesc != null && attrDesc.equals("detectionTime"))) attributeType = 3;
        else if ((attrDesc == null && eventDesc.equals("count")) ||
                 (attrDesc != null && attrDesc.equals("count"))) attributeType = 8;

        else if ((attrDesc == null && eventDesc.equals("influenceOn")) ||
                 (attrDesc != null && attrDesc.equals("influenceOn"))) attributeType = 1;
        else if ((attrDesc == null && eventDesc.equals("dependOn")) ||
                 (attrDesc != null && attrDesc.equals("dependOn"))) attributeType = 1;
        else if ((attrDesc == null && eventDesc.equals("creationType")) ||
                 (attrDesc != null && attrDesc.equals("creationType"))) attributeType = 1;
        else if ((attrDesc == null && eventDesc.equals("creator")) ||
                 (attrDesc != null && attrDesc.equals("creator"))) attributeType = 1;
        else if ((attrDesc == null && eventDesc.equals("certainty")) ||
                 (attrDesc != null && attrDesc.equals("certainty"))) attributeType = 8;
        else if ((attrDesc == null && eventDesc.equals("sum")) ||
                 (attrDesc != null && attrDesc.equals("sum"))) attributeType = 8;
        else if ((attrDesc == null && eventDesc.equals("min")) ||
                 (attrDesc != null && attrDesc.equals("min"))) attributeType = 8;
        else if ((attrDesc == null && eventDesc.equals("max")) ||
                 (attrDesc != null && attrDesc.equals("max"))) attributeType = 8;
        else if ((attrDesc == null && eventDesc.equals("average")) ||
                 (attrDesc != null && attrDesc.equals("average"))) attributeType = 8;
        else if ((attrDesc == null && eventDesc.equals("percentage")) ||
                 (attrDesc != null && attrDesc.equals("percentage"))) attributeType = 8;
        else if (eventDesc!= null && eventDesc.equalsIgnoreCase("key")) {
            // A key variable takes its subtype from the Key stored in elements under the attribute
            // part of the name.
            attributeType = 9;
            subType = ((Key)elements.get(attrDesc)).getType();
        } else {
            // Anything else is looked up in the event's attribute metadata.
            attributeType = getAttributeType(elements, eventDesc, attrDesc);
        }

        // Maps numeric type codes to Eep type names. For example, E.count gives code 8 and so
        // "double", and E.creator gives 1 and so "string".
        switch (attributeType) {
            case 1:
                return  "string";
            case 3:
                return  "date";
            case 5:
                return "boolean";
            case 8:
                return "double";
            // Key subtypes 2 and 8 both map to key_operand_double; unlisted subtypes fall back to
            // structure.
            case 9: switch (subType) {
                case 1: return "key_operand_string";
                case 7: return "key_operand_object";
                case 2: case 8: return "key_operand_double";
                case 3: return "key_operand_date";
                case 4: return "key_operand_integer";
                case 5: return "key_operand_boolean";
                default: return "structure";
            }
            case 7: return  "object";
            case 6: return  "structure";
            case 4: return  "integer";
            case 10: return  "array";
            case 11: return  "native_integer_array";
            case 12: return  "native_double_array";
            case 13: return  "native_string_array";
            case 14: return  "native_date_array";
            case 15: return  "native_boolean_array";
            case 16: return  "native_object_array";

                // Codes not listed, such as 2, are rejected here with the full variable text in
                // the message.
                default: throw new InvalidDataException("Illegal type for attribute " + desc + " .");
        }

    }

/**
 *  The method expects the eventDesc, attrDesc and elements values to be the expected types,
 * the validity of these parameters should be checked before invoking this method!
 *
 * The procedure of detecting the attribute type is as follows:
 * 1. obtain the base (pure) name of the attribute
 * 2. get the Event object corresponding to eventDesc
 * 3. get the count of brackets [] in the variable name
 * 4. get the dimension of the attribute
 * 5. if count(3) < dimension(4) THEN the variable type is the EEP type of the attribute;
 * 6. if count(3) = dimension(4) THEN the variable type is the type of the attribute;
 * 7. otherwise the type is undefined.
 */
    private int getAttributeType(HashMap elements, String eventDesc, String attributeDesc) throws InvalidDataException
    {
        // The event is the one named by eventDesc when an attribute part exists, otherwise the
        // default event stored under the null key.
        IAttribute attribute = null;
        int attrType = -1;
        String entireAttrDesc;
        if (attributeDesc != null) entireAttrDesc = attributeDesc; else entireAttrDesc = eventDesc;
        int openBracketIx = entireAttrDesc.indexOf('[');
        String attrDesc;
        // Indexing brackets are stripped before the metadata lookup, so a[1][2] is looked up as a.
        if (openBracketIx == -1) attrDesc = entireAttrDesc; else attrDesc = entireAttrDesc.substring(0, openBracketIx);
        try
        {
            if (attributeDesc != null)
                attribute = ((Event) (elements.get(eventDesc))).getAttribute(attrDesc);
            else
                attribute = ((Event) (elements.get(null))).getAttribute(attrDesc);
        }
        catch (Exception e)
        {throw new InvalidDataException("Undefined type for attribute " + eventDesc + "." + attrDesc + " .");}

//count the number of brackets in the variable name
        int varDimension = 0;
        // Each '[' counts as one index level, so a[1][2] gives 2.
        while (openBracketIx != -1)
        {
            varDimension++;
            openBracketIx = entireAttrDesc.indexOf('[', openBracketIx+1);
        }
//check the attribute dimension
        int attrDimension = attribute.getDimension();
        // For a two-dimensional attribute m: plain m takes the EEP type, m[1] also takes the EEP
        // type, m[1][2] takes the attribute's own type, and m[1][2][3] is rejected.
        if (varDimension < attrDimension)
            attrType = attribute.getEepType();
        else
            if (varDimension == attrDimension)
                attrType = attribute.getType();
            else
                throw new InvalidDataException("Undefined type for attribute " + eventDesc + "." + attrDesc + " .");
        return attrType;
    }

    /**
     * Applies the same prefix rule as getAttributeType but without the key case. That is harmless
     * because key variables get slot -1 and their attribute name is never read during slot-based
     * evaluation.
     */
    private static String getAttributeName(String desc, HashMap elements) {
        int separator = desc.indexOf(".");
        String attrName;
        if (separator != -1) {
            String eventDesc = desc.substring(0, separator);
            if (elements.containsKey(eventDesc) || (elements.get(null) != null && ((Event)elements.get(null)).getDesc().equals(eventDesc)))
                attrName = desc.substring(separator + 1);
            else
                attrName = desc;
        } else {
            attrName = desc;
        }

        return attrName;
    }

    public String[] getAttributeNames() {
        return attributeNames;
    }

    /**
     * Stores the given array itself. It must be indexed in step with variables, since getValue
     * reads attributeNames[i] for each variable i.
     */
    public void replaceAttributeNames(String[] newNames) {
        attributeNames = newNames;
    }

    /**
     * Returns the instance-array slot for a variable: -1 for key variables, the mapped index for
     * event-qualified names, and the slot after all named elements otherwise.
     */
    private static int getInstanceIndex(String desc, HashMap elementsIndexes) throws InvalidDataException {
        String eventDesc = null;
        String attrDesc = null;

        int separator = desc.indexOf(".");
        if (separator != -1) {
            eventDesc = desc.substring(0, separator);
            if (elementsIndexes.containsKey(eventDesc) || eventDesc.equalsIgnoreCase("key")) attrDesc = desc.substring(separator + 1);
            else
                eventDesc = desc;
        } else {
            eventDesc = desc;
        }

        if (eventDesc!= null && eventDesc.equalsIgnoreCase("key"))
            return -1;

        try {
            // With {A:0, B:1}, A.x gives 0 and a bare x gives 2. A null or non-Integer mapping
            // raises InvalidDataException.
            return (attrDesc != null)?((Integer)elementsIndexes.get(eventDesc)).intValue():elementsIndexes.size();
        } catch (Exception e) {
            throw new InvalidDataException("Undefined element " + eventDesc + " .");
        }
    }

    /**
     * Rewrites key(...) calls into dotted key variables the parser understands; the matching
     * ignores case.
     */
    private static String preProcess(String expression) {
        StringBuffer newExpression = new StringBuffer(expression);
        String current = expression.toLowerCase();
        int end;
        int length = newExpression.length();
        // rewrites "key(x)" into "key.x " (same length, so indexes stay valid)
        for (int i = 0;i<length-4;i++) {
            if (current.charAt(i) == 'k' &&
                    current.charAt(i+1) == 'e' &&
                    current.charAt(i+2) == 'y' &&
                    current.charAt(i+3) == '(' &&
                    (i==0 || !isNameChar(current.charAt(i-1)))) {
                end = current.indexOf(')',i+3);
                // The argument text is copied from the original string, keeping its case. For
                // example, Key(Id) > 1 becomes Key.Id  > 1, with an extra space where the
                // parenthesis was.
                newExpression.replace(i+3, end+1, "." + expression.substring(i+4, end) + " ");
            }
        }

        return newExpression.toString();
    }


    /**
     * Only the first constructor applies this, turning line breaks into spaces before parsing.
     */
    private static String preProcessUI(String expression) {
        String newExpression = AmitUtils.replaceAll(expression,"&#13;&#10;", " ");
        newExpression =  AmitUtils.replaceAll(newExpression, "\r\n", " ");

        return newExpression;
    }

    /**
     * Letters, digits, dot and underscore count as parts of a name.
     */
    private static boolean isNameChar(char character) {
        if ((Character.isLetterOrDigit(character)) || (character == '.') || (character == '_')) return true;

        return false;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public String[] getExpressionVariables() {
        return variables;
    }

    /**
     * Returns the shared parsed expression, which still holds the bindings from the last
     * evaluation.
     */
    public ParsedExpression getExpression() {
        return expression;
    }

    /**
     * TRUE is written before FALSE; deserializeStaticState reads them back in that same order.
     */
    public static void serializeStaticState(ObjectOutputStream stream) throws IOException {
        stream.writeObject(TRUE);
        stream.writeObject(FALSE);
    }

    /**
     * Must read a stream written by serializeStaticState. The restored constants have a null eep
     * because that field is transient.
     */
    public static void deserializeStaticState(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        TRUE = (EepExpression)stream.readObject();
        FALSE = (EepExpression)stream.readObject();
    }

}
