/*
 * Converts between the textual names used in situation metadata and the numeric ids stored in the
 * model classes. These cover situation and operator kinds, reference kinds, attribute and
 * expression types, detection modes, quantifiers, terminators, correlation policies, sample units,
 * repeat modes and whitespace handling. Most parsers compare strings exactly and are
 * case-sensitive, and they throw InvalidDataException for an unknown name. The reverse mappings
 * return a fallback string such as "UNKNOWN", "undefined" or "illegal" instead of throwing. Some
 * id ranges overlap between kinds (11 to 16 are both operator ids and array type ids), so an id is
 * meaningful only together with the method that produced it.
 */
package com.ibm.amit.metadata.situationManager;

import com.ibm.amit.exceptions.InvalidDataException;

public final class MetaDataUtil {
    
    /**
     * Ids 11 to 23 are the operator ids from getOperatorID, shown in upper case, and ids 0 to 5
     * are the reference kinds from getReferenceTypeID. For example,
     * getReferenceTypeID("influenceOn") gives 3, which maps here to "INFLUENCED". Reference id 6
     * ("invalid") and any other unlisted id fall through to "UNKNOWN".
     */
    public static String getTypeStr(int type)
    {
        if (type==11)
            return "ALL";
        else if (type==12)
            return "SEQUENCE";
        else if (type==13)
            return "NTH";
        else if (type==14)
            return "ATMOST";
        else if (type==15)
            return "ATLEAST";
        else if (type==16)
            return "NOT";
        else if (type==17)
            return "UNLESS";
        else if (type==18)
            return "EVERY";
        else if (type==19)
            return "AFTER";
        else if (type==20)
            return "AT";
        else if (type==21)
            return "REPORT";
        else if (type==22)
            return "PERCENTAGE";
        else if (type==23)
            return "CROSSES";
        
        else if (type==24)
            return "SituationEvent";
        else if (type==2)
            return "CROSS SECTION";
        else if (type==1)
            return "GENERALIZED";
        else if (type==3)
            return "INFLUENCED";
        else if (type==4)
            return "DEPENDENT";
        else if (type==5)
            return "SECONDARY_INFLUENCED";
        else if (type==0)
            return "IncomingEvent";
        else
            return "UNKNOWN";
    }
    
    /**
     * The inclusive range 11 to 24 covers the 13 operator ids plus 24 (SituationEvent), so
     * isSituation(24) is true while isOperatorIdValid(24) is false.
     */
    public static boolean isSituation(int type) {
		if ((type >= 11) && (type <= 24))
			return true;
		else
			return false;
	}
    
    /**
     * Inverse of getDetectionModeID. Ids outside 1 to 3 yield "undefined" instead of an exception.
     */
    public static String getDetectionModeDesc(int id)
    {
        switch (id)
        {
            case 1 : return "immediate";
            case 2 : return "deferred";
            case 3 : return "delayed";
            default : return "undefined";
        }
    }
    
    /**
     * Matching is exact and case-sensitive, so "First" throws. A null desc throws
     * NullPointerException from the equals call, not InvalidDataException.
     */
    public static int getQuantifierID(String desc) throws InvalidDataException
    {
        if (desc.equals("first"))
            return 1;
        else if (desc.equals("last"))
            return 2;
        else if (desc.equals("each"))
            return 3;
        else
            throw new InvalidDataException(desc);
    }
    
    public static int getQuantifierTypeID(String desc) throws InvalidDataException
    {
        if (desc.equals("absolute"))
            return 1;
        else if (desc.equals("relative"))
            return 2;
        else
            throw new InvalidDataException(desc);
    }

    /**
     * Null is rejected explicitly, so it throws InvalidDataException instead of a
     * NullPointerException from the equals call.
     */
    public static int getTerminatorTypeID(String type) throws InvalidDataException
    {
        if ( type == null)
            throw new InvalidDataException(type);
        else if (type.equals("terminate"))
            return 1;
        else if (type.equals("discard"))
            return 2;
        else
            throw new InvalidDataException(type);
    }
    
    /**
     * These ids are the ones getEepTypeStr turns back into names, except 6 ("structure"), for
     * which getEepTypeStr has no case and returns "illegal". Id 2 is never produced here; it comes
     * only from getAttributeType("number").
     */
    public static int getAttributeTypeID(String desc) throws InvalidDataException
    {
        if (desc == null)
        {
            throw new InvalidDataException(desc);
        } else if (desc.equals("string"))
        {
            return 1;
        }
        else if (desc.equals("integer"))
        {
            return 4;
        }
        else if (desc.equals("double"))
        {
            return 8;
        }
        else if (desc.equals("boolean"))
        {
            return 5;
        }
        else if (desc.equals("date"))
        {
            return 3;
        }
        else if (desc.equals("structure"))
        {
            return 6;
        }
        else if (desc.equals("object"))
        {
            return 7;
        }
        else
            throw new InvalidDataException(desc);       
    }
    
    /**
     * Ids 11 to 16 are array type ids; they share values with the operator ids, so only pass ids
     * that come from a type mapping. Any id without a case, such as 2, 6 or 10, yields "illegal".
     */
    public static String getEepTypeStr(int typeId)
    {
        String typeStr = null;
        switch (typeId)
        {
            case 4:
                typeStr = "integer";
                break;
            case 1:
                typeStr = "string";
                break;
            case 3:
                typeStr = "date";
                break;
            case 5:
                typeStr = "boolean";
                break;
            case 8:
                typeStr = "double";
                break;
            case 7:
                typeStr = "object";
                break;
            case 11:
                typeStr = "native_integer_array";
                break;
            case 12:
                typeStr = "native_double_array";
                break;
            case 16:
                typeStr = "native_object_array";
                break;
            case 13:
                typeStr = "native_string_array";
                break;
            case 15:
                typeStr = "native_boolean_array";
                break;
            case 14:
                typeStr = "native_date_array";
                break;
            default:
                typeStr = "illegal";
                break;
        }
        return typeStr;
    }
    
    // Native array types map to the type id of their element type
    public static int getAttributeType(String eepTypeStr) throws InvalidDataException{
        int i;
        if(eepTypeStr.equals("string")) i=1;
        else if(eepTypeStr.equals("integer")) i=4;
        else if(eepTypeStr.equals("double")) i=8;
        else if(eepTypeStr.equals("boolean")) i=5;	    
        else if(eepTypeStr.equals("date")) i=3;
        else if(eepTypeStr.equals("number")) i=2;
        else if(eepTypeStr.equals("array")) i=10;
        else if(eepTypeStr.equals("object")) i=7;
        else if(eepTypeStr.equals("native_integer_array")) i=4;
        else if(eepTypeStr.equals("native_double_array")) i=8;
        else if(eepTypeStr.equals("native_object_array")) i=7;
        else if(eepTypeStr.equals("native_string_array")) i=1;
        else if(eepTypeStr.equals("native_boolean_array")) i=5;	    
        else if(eepTypeStr.equals("native_date_array")) i=3;
        else throw new InvalidDataException();
        return i;
    }
    
    /**
     * Names that match none of the branches are returned unchanged, including names that are
     * already array types such as "native_date_array". The string branch tests endsWith, so any
     * name ending in "string" maps to "native_string_array". For example, "integer" gives
     * "native_integer_array" and "number" is returned as is.
     */
    public static String convertTypeToArrayType(String eepType) {
        String arrayEepType = eepType;
        if (eepType.equals("boolean")) {
            arrayEepType = "native_boolean_array";
        } else if (eepType.equals("date")) {
            arrayEepType = "native_date_array";
        } else if (eepType.equals("integer")) {
            arrayEepType = "native_integer_array";
        } else if (eepType.equals("double")) {
            arrayEepType = "native_double_array";
        } else if (eepType.endsWith("string")) {
            arrayEepType = "native_string_array";
        } else if (eepType.equals("object")) {
            arrayEepType = "native_object_array";
        }
        return arrayEepType;
    }

    /**
     * Unlike the other parsers, a null desc is turned into a NullPointerException deliberately,
     * which the throws clause declares.
     */
    public static int getCorrelateID(String desc) throws InvalidDataException, NullPointerException
    {
        if (desc == null)
            throw new NullPointerException();
        else if (desc.equals("add"))
            return 1;
        else if (desc.equals("ignore"))
            return 2;
        else if (desc.equals("replace"))
            return 3;
        else
            throw new InvalidDataException(desc);
    }
        
    /**
     * Returns ids 0 to 6. Id 6 ("invalid") is accepted here, but getTypeStr has no entry for it.
     */
    public static int getReferenceTypeID(String desc) throws InvalidDataException
    {
        if (desc.equals("incoming"))
            return 0;
        else if (desc.equals("generalizedEvent"))
            return 1;
        else if (desc.equals("crossSectionEvent"))
            return 2;
        else if (desc.equals("influenceOn"))
            return 3;
        else if (desc.equals("dependOn"))
            return 4;
        else if (desc.equals("secInfluenced"))
            return 5;
        else if (desc.equals("invalid"))
        	return 6;
        else
            throw new InvalidDataException(desc);
    }
    
    public static int getSampleMasurementUnitID(String desc) throws InvalidDataException
    {
        if (desc.equals("milliseconds"))
            return 1;
        else if (desc.equals("occurrences"))
            return 2;
        else
            throw new InvalidDataException(desc);
    }
    
    public static int getRepeatID(String desc) throws InvalidDataException
    {
        if (desc.equals("once"))
            return 1;
        else if (desc.equals("always"))
            return 2;
        else
            throw new InvalidDataException(desc);
    }

    /**
     * Produces only ids 11 to 23, which is exactly the set that isOperatorIdValid accepts. No name
     * here maps to 24.
     */
    public static int getOperatorID(String desc) throws InvalidDataException
    {
        if (desc.equals("all"))            return 11;
        else if (desc.equals("sequence"))            return 12;
        else if (desc.equals("nth"))            return 13;
        else if (desc.equals("atmost"))            return 14;
        else if (desc.equals("atleast"))            return 15;
        else if (desc.equals("not"))            return 16;
        else if (desc.equals("unless"))            return 17;
        else if (desc.equals("every"))            return 18;
        else if (desc.equals("after"))            return 19;
        else if (desc.equals("at"))            return 20;
        else if (desc.equals("report"))            return 21;
        else if (desc.equals("percentage"))            return 22;
        else if (desc.equals("crosses"))            return 23;
        else
            throw new InvalidDataException(desc);
    }
    
    public static boolean isOperatorIdValid(int operatorId )
    {
        if ( (operatorId==11) ||
                (operatorId==12) ||
                (operatorId==13) ||
                (operatorId==14) ||
                (operatorId==15) ||
                (operatorId==16) ||
                (operatorId==17) ||
                (operatorId==18) ||
                (operatorId==19) ||
                (operatorId==20) ||
                (operatorId==21) ||
                (operatorId==22) ||
                (operatorId==23)  )
            return true;
        else
            return false;
    }
    
    public static int getDetectionModeID(String desc) throws InvalidDataException
    {
        if (desc.equals("immediate"))
            return 1;
        else if (desc.equals("deferred"))
            return 2;
        else if (desc.equals("delayed"))
            return 3;
        else
            throw new InvalidDataException(desc);
    }
    
    /**
     * Unlike the other parsers, an unrecognized value returns 0 instead of throwing, so 0 stands
     * for any value other than "trim" or "preserve". A null value throws NullPointerException.
     */
    public static int getWhiteSpaceType(String whiteSpaceStr)
    {
        if (whiteSpaceStr.equals("trim")) {
            return 1;
        } else if (whiteSpaceStr.equals("preserve")) {
            return 2;
        }
        return 0;

    }
    
    /**
     * True for exactly the six native array names. These are the names that convertTypeToArrayType
     * produces from "boolean", "date", "integer", "double", "object" and names ending in "string".
     */
    public static boolean isArrayType(String eepTypeStr ) {
        if (eepTypeStr.equals("native_integer_array") ||
            eepTypeStr.equals("native_double_array") ||
            eepTypeStr.equals("native_object_array") ||
            eepTypeStr.equals("native_string_array") ||
            eepTypeStr.equals("native_boolean_array") ||
            eepTypeStr.equals("native_date_array")) {
            
            return true;
        }
        return false;
    }

}
