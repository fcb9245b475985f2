/*
 * Describes one event or situation attribute: its name, a type code from the constants below, an
 * optional expression, a default value, sub-attributes, array dimensions and a restriction. It
 * also fixes the names and types of built-in attributes such as count, certainty, sum and average.
 */
package com.ibm.amit.metadata.situationManager;

import com.ibm.amit.api.EepExpression;
import com.ibm.amit.metadata.dispatcher.AbstractAttributeRestriction;

import java.io.Serializable;
import java.util.HashMap;

public interface IAttribute {
    long serialVersionUID = 0l;

    /**
     * Scalar codes run from 1 to 10, and the array element codes follow from 11 to 16.
     */
    final static int BOOLEAN = 5;
    final static int NUMBER = 2;
    final static int INTEGER = 4;
    final static int DOUBLE = 8;
    final static int STRING = 1;
    final static int DATE = 3;
    final static int KEY = 9;
    final static int STRUCTURE = 6;
    final static int OBJECT = 7;
    final static int ARRAY = 10;
    final static int INT_ARRAY = 11;
    final static int DOUBLE_ARRAY = 12;
    final static int STRING_ARRAY = 13;
    final static int DATE_ARRAY = 14;
    final static int BOOLEAN_ARRAY = 15;
    final static int OBJECT_ARRAY = 16;

    /**
     * Index i holds the name for type code i from 1 to 10, for example types[4] is "Integer" and
     * types[8] is "Double". Index 0 holds "error", and codes 11 to 16 lie past the last index,
     * which is 10.
     */
    public static String[] types = {"error","String","Number","Date","Integer","Boolean","Structure","Object","Double","Key","Array"}; 

    final static int DETECTION_T_TYPE = 3;
    
    /**
     * Each built-in attribute has a name string and a type code. count, certainty, sum, max, min,
     * average and percentage are DOUBLE, while influenceOn, dependOn and creator are STRING.
     * CREATION_TYPE_TYPE has no matching name string.
     */
    final static String COUNT_STR = "count";
    final static int COUNT_TYPE = DOUBLE;
    final static String INFLUENCEON_STR = "influenceOn";
    final static int INFLUENCEON_TYPE = STRING;
    final static String DEPENDON_STR = "dependOn";
    final static int DEPENDON_TYPE = STRING;
    final static int CREATION_TYPE_TYPE = STRING;
    final static String CREATOR_STR = "creator";
    final static int CREATOR_TYPE = STRING;
    final static String CERTAINTY_STR = "certainty";
    final static int CERTAINTY_TYPE = IAttribute.DOUBLE;
    final static String SUM_STR = "sum";
    final static int SUM_TYPE = IAttribute.DOUBLE;
    final static String MAX_STR = "max";
    final static int MAX_TYPE = IAttribute.DOUBLE;
    final static String MIN_STR = "min";
    final static int MIN_TYPE = IAttribute.DOUBLE;
    final static String AVERAGE_STR = "average";
    final static int AVERAGE_TYPE = IAttribute.DOUBLE;
    final static String PERCENTAGE_STR = "percentage";
    final static int PERCENTAGE_TYPE = IAttribute.DOUBLE;

    
    public String getDesc();
    public int getType();
    public int getEepType();
    public EepExpression getExpr() ;
    public String getExprStr();
    public boolean isActive();
    public IAttribute getSubAttribute(String subAttrDesc);
    public HashMap getSubAttributes();
    public Serializable getDefaultValue();
    public boolean isDefValueUsed();
    public int getDimension();
    public int getDimensionLength(int dimension);
    public HashMap getDimensionsMap();
    public AbstractAttributeRestriction getRestriction();
}
