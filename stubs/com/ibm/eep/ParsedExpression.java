/*
 * Stand-in for com.ibm.eep.ParsedExpression of the IBM EEP expression
 * library, which is not available; written from AMIT's callers.
 * A parsed expression: a tree of Nodes, its variables, a type checker and an
 * evaluator. It is Serializable and evaluates without the Eep; the values of
 * the variables are transient.
 *
 * Language (the plainest that AMIT's expressions need):
 *   expr       := or
 *   or         := and ("or" and)*            and := not ("and" not)*
 *   not        := "not" not | comparison
 *   comparison := sum [("=" | "!=" | "<" | "<=" | ">" | ">=") sum]
 *   sum        := product (("+" | "-") product)*
 *   product    := unary (("*" | "/") unary)*   unary := "-" unary | primary
 *   primary    := "(" expr ")" | number | "string" | true | false | null
 *               | crosses(status, resolution, b1, ..., bn) | name
 * Keywords are case-insensitive. A name is [A-Za-z_][A-Za-z0-9_.]* with any
 * [n] suffixes (Event.attr, attr, key.K, attr[1]); every name is a variable.
 * crosses returns the Integer area of status among the ascending boundaries:
 * below b1 is 1, on b1 is 2, between b1 and b2 is 3, ..., above bn is 2n+1;
 * the resolution is checked to be a number and not used otherwise.
 * Types: integer, double, number (decimal literals and non-integer
 * arithmetic), string, boolean, date (a Date or a millisecond number; compares
 * with dates and numbers), object, structure, array, native_<type>_array, or
 * an operand element's name (its getReturnType()). setVarValue checks a value
 * against the variable's type; a Number becomes an Integer, a Double or its
 * text for an integer, double or string variable. A null operand of an
 * operator other than = and != throws NullPointerException.
 */
package com.ibm.eep;

import com.ibm.eep.exceptions.EepEvaluationException;
import com.ibm.eep.exceptions.ElementCreationFailureException;
import com.ibm.eep.exceptions.ElementNotFoundException;
import com.ibm.eep.exceptions.IncompatibleTypeException;
import com.ibm.eep.exceptions.UndefinedTypeException;
import com.ibm.eep.operand.AbstractOperand;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ParsedExpression implements Serializable {
    private static final long serialVersionUID = 0L;

    private static final List TYPES = Arrays.asList(new String[] {"integer", "double", "string", "boolean", "date",
        "object", "structure", "array", "native_integer_array", "native_double_array", "native_string_array",
        "native_date_array", "native_boolean_array", "native_object_array"});

    private static final List ORDERED = Arrays.asList(new String[] {"any", "num", "str"});

    private final Node root;
    private final LinkedHashMap vars; // name -> Var, in order of appearance
    private transient Map elements;   // the Eep's operand elements, name -> Class

    ParsedExpression(Node root, LinkedHashMap vars, Map elements) {
        this.root = root;
        this.vars = vars;
        this.elements = elements;
    }

    public Iterator getVarNames() {
        return new ArrayList(vars.keySet()).iterator();
    }

    public Iterator getTypelessVarNames() {
        ArrayList names = new ArrayList();
        for (Iterator it = vars.values().iterator(); it.hasNext();) {
            Var v = (Var) it.next();
            if (v.type == null)
                names.add(v.name);
        }
        return names.iterator();
    }

    public void setVarType(String name, String type)
        throws ElementNotFoundException, IncompatibleTypeException, ElementCreationFailureException {
        Var v = var(name);
        if (elements != null && elements.containsKey(type)) {
            AbstractOperand operand;
            try {
                operand = (AbstractOperand) ((Class) elements.get(type)).newInstance();
            } catch (Exception e) {
                throw new ElementCreationFailureException("cannot create element " + type + ": " + e);
            }
            operand.setAsVariable(name);
            v.operand = operand;
        } else if (TYPES.contains(type)) {
            v.operand = null;
        } else {
            throw new IncompatibleTypeException("unknown type " + type + " for variable " + name);
        }
        v.type = type;
    }

    public void setArrayVarType(String name, String arrayType, String entryType)
        throws ElementNotFoundException, IncompatibleTypeException, ElementCreationFailureException {
        String type = "native_" + entryType + "_array";
        if (!"array".equals(arrayType) || !TYPES.contains(type))
            throw new IncompatibleTypeException("unknown array type " + arrayType + " of " + entryType + " for variable " + name);
        setVarType(name, type);
    }

    /** @return null when the expression is legal, else the error */
    public String checkLegality() throws IncompatibleTypeException {
        try {
            typeOf(root);
            return null;
        } catch (IncompatibleTypeException e) {
            return e.getMessage();
        }
    }

    public String getType() throws UndefinedTypeException {
        try {
            String type = typeOf(root);
            return type == null ? "object" : type;
        } catch (IncompatibleTypeException e) {
            throw new UndefinedTypeException(e.getMessage());
        }
    }

    public void setVarValue(String name, Object value) throws ElementNotFoundException, IncompatibleTypeException {
        Var v = var(name);
        if (v.operand != null) {
            v.operand.assignValue(value);
            v.value = convert(v.operand.getReturnType(), v.operand.getValue(), name);
        } else if (v.type == null) {
            throw new IncompatibleTypeException("variable " + name + " has no type");
        } else {
            v.value = convert(v.type, value, name);
        }
    }

    public Object getValue() throws EepEvaluationException {
        return eval(root);
    }

    private Var var(String name) throws ElementNotFoundException {
        Var v = (Var) vars.get(name);
        if (v == null)
            throw new ElementNotFoundException("no variable " + name + " in the expression");
        return v;
    }

    /* checks a value against a type; numbers become Integer or Double as typed */
    private static Object convert(String type, Object value, String name) throws IncompatibleTypeException {
        if (value == null)
            return null;
        boolean ok;
        if (type.equals("integer") && value instanceof Number)
            return Integer.valueOf(((Number) value).intValue());
        if (type.equals("double") && value instanceof Number)
            return Double.valueOf(((Number) value).doubleValue());
        if (type.equals("string") && value instanceof Number)
            return value.toString();
        if (type.equals("string"))
            ok = value instanceof String;
        else if (type.equals("boolean"))
            ok = value instanceof Boolean;
        else if (type.equals("date"))
            ok = value instanceof Date || value instanceof Number;
        else if (type.equals("array") || type.startsWith("native_"))
            ok = value instanceof List;
        else
            ok = type.equals("object") || type.equals("structure");
        if (!ok)
            throw new IncompatibleTypeException("value of " + value.getClass().getName() + " for " + type + " variable " + name);
        return value;
    }

    // ---- type checking; null stands for the type of the null literal ----

    private String typeOf(Node n) throws IncompatibleTypeException {
        if (n.kind == Node.LIT) {
            Object o = n.value;
            return o == null ? null : o instanceof Integer ? "integer" : o instanceof Double ? "number"
                : o instanceof String ? "string" : "boolean";
        }
        if (n.kind == Node.VAR) {
            Var v = (Var) n.value;
            if (v.type == null)
                throw new IncompatibleTypeException("variable " + v.name + " has no type");
            return v.operand != null ? v.operand.getReturnType() : v.type;
        }
        String[] t = new String[n.kids.length];
        for (int i = 0; i < t.length; i++)
            t[i] = typeOf(n.kids[i]);
        switch (n.kind) {
            case Node.OR: case Node.AND: case Node.NOT:
                for (int i = 0; i < t.length; i++)
                    need(isAny(t[i]) || t[i].equals("boolean"), n, t);
                return "boolean";
            case Node.EQ: case Node.NE:
                need(isAny(t[0]) || isAny(t[1]) || group(t[0]).equals(group(t[1])), n, t);
                return "boolean";
            case Node.LT: case Node.LE: case Node.GT: case Node.GE:
                String g0 = isAny(t[0]) ? "any" : group(t[0]), g1 = isAny(t[1]) ? "any" : group(t[1]);
                need(ORDERED.contains(g0) && ORDERED.contains(g1) && (g0.equals(g1) || g0.equals("any") || g1.equals("any")), n, t);
                return "boolean";
            case Node.NEG: case Node.ADD: case Node.SUB: case Node.MUL: case Node.DIV:
                boolean integer = true;
                for (int i = 0; i < t.length; i++) {
                    need(isAny(t[i]) || isNumber(t[i]), n, t);
                    integer &= "integer".equals(t[i]);
                }
                return integer ? "integer" : "number";
            default: // CROSSES
                for (int i = 0; i < t.length; i++)
                    need(isAny(t[i]) || isNumber(t[i]), n, t);
                return "integer";
        }
    }

    private static boolean isAny(String type) {
        return type == null || type.equals("object");
    }

    private static boolean isNumber(String type) {
        return type.equals("integer") || type.equals("double") || type.equals("number");
    }

    /* "num" for numbers and dates, "str" for strings (the ordered ones), else the type */
    private static String group(String type) {
        return isNumber(type) || type.equals("date") ? "num" : type.equals("string") ? "str" : type;
    }

    private static void need(boolean ok, Node n, String[] types) throws IncompatibleTypeException {
        if (!ok)
            throw new IncompatibleTypeException("operator " + Node.NAMES[n.kind] + " cannot take "
                + Arrays.asList(types).toString().replace("null", "null literal"));
    }

    // ---- evaluation ----

    private Object eval(Node n) throws EepEvaluationException {
        switch (n.kind) {
            case Node.LIT:
                return n.value;
            case Node.VAR:
                return ((Var) n.value).value;
            case Node.OR:
                return Boolean.valueOf(bool(eval(n.kids[0])) || bool(eval(n.kids[1])));
            case Node.AND:
                return Boolean.valueOf(bool(eval(n.kids[0])) && bool(eval(n.kids[1])));
            case Node.NOT:
                return Boolean.valueOf(!bool(eval(n.kids[0])));
            case Node.EQ:
                return Boolean.valueOf(same(eval(n.kids[0]), eval(n.kids[1])));
            case Node.NE:
                return Boolean.valueOf(!same(eval(n.kids[0]), eval(n.kids[1])));
            case Node.LT:
                return Boolean.valueOf(compare(eval(n.kids[0]), eval(n.kids[1])) < 0);
            case Node.LE:
                return Boolean.valueOf(compare(eval(n.kids[0]), eval(n.kids[1])) <= 0);
            case Node.GT:
                return Boolean.valueOf(compare(eval(n.kids[0]), eval(n.kids[1])) > 0);
            case Node.GE:
                return Boolean.valueOf(compare(eval(n.kids[0]), eval(n.kids[1])) >= 0);
            case Node.NEG:
                Number x = number(eval(n.kids[0]));
                return x instanceof Integer ? (Object) Integer.valueOf(-x.intValue()) : Double.valueOf(-x.doubleValue());
            case Node.CROSSES:
                double status = number(eval(n.kids[0])).doubleValue();
                number(eval(n.kids[1]));
                for (int i = 2; i < n.kids.length; i++) {
                    double border = number(eval(n.kids[i])).doubleValue();
                    if (status <= border)
                        return Integer.valueOf(2 * (i - 2) + (status < border ? 1 : 2));
                }
                return Integer.valueOf(2 * (n.kids.length - 2) + 1);
            default:
                return arithmetic(n.kind, number(eval(n.kids[0])), number(eval(n.kids[1])));
        }
    }

    private static Object arithmetic(int kind, Number a, Number b) {
        if (a instanceof Integer && b instanceof Integer) {
            int x = a.intValue(), y = b.intValue();
            return Integer.valueOf(kind == Node.ADD ? x + y : kind == Node.SUB ? x - y : kind == Node.MUL ? x * y : x / y);
        }
        double x = a.doubleValue(), y = b.doubleValue();
        return Double.valueOf(kind == Node.ADD ? x + y : kind == Node.SUB ? x - y : kind == Node.MUL ? x * y : x / y);
    }

    private static boolean bool(Object v) throws EepEvaluationException {
        if (v == null)
            throw new NullPointerException("null operand");
        if (!(v instanceof Boolean))
            throw new EepEvaluationException("not a boolean: " + v);
        return ((Boolean) v).booleanValue();
    }

    private static Number number(Object v) throws EepEvaluationException {
        if (v == null)
            throw new NullPointerException("null operand");
        if (!(v instanceof Number))
            throw new EepEvaluationException("not a number: " + v);
        return (Number) v;
    }

    private static boolean same(Object a, Object b) throws EepEvaluationException {
        if (a == null || b == null)
            return a == b;
        if ((a instanceof Number || a instanceof Date) && (b instanceof Number || b instanceof Date))
            return compare(a, b) == 0;
        return a.equals(b);
    }

    /* numbers and dates (as milliseconds) with each other, strings with strings */
    private static int compare(Object a, Object b) throws EepEvaluationException {
        if (a == null || b == null)
            throw new NullPointerException("null operand");
        if (a instanceof Date)
            a = Long.valueOf(((Date) a).getTime());
        if (b instanceof Date)
            b = Long.valueOf(((Date) b).getTime());
        if (a instanceof Number && b instanceof Number)
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String && b instanceof String)
            return ((String) a).compareTo((String) b);
        throw new EepEvaluationException("cannot compare " + a + " with " + b);
    }

    /** A variable: its name, type, operand element, and transient value. */
    static final class Var implements Serializable {
        private static final long serialVersionUID = 0L;
        final String name;
        String type;
        AbstractOperand operand;
        transient Object value;

        Var(String name) {
            this.name = name;
        }
    }

    /** A node of the expression tree: a literal, a variable or an operator. */
    static final class Node implements Serializable {
        private static final long serialVersionUID = 0L;
        static final int LIT = 0, VAR = 1, OR = 2, AND = 3, NOT = 4,
            LE = 5, GE = 6, NE = 7, LT = 8, GT = 9, EQ = 10, // in ExpressionParser.comparison order
            ADD = 11, SUB = 12, MUL = 13, DIV = 14, NEG = 15, CROSSES = 16;
        static final String[] NAMES = {"literal", "variable", "or", "and", "not", "<=", ">=", "!=", "<", ">", "=",
            "+", "-", "*", "/", "-", "crosses"};
        final int kind;
        final Object value; // literal value or Var
        final Node[] kids;

        Node(int kind, Object value, Node[] kids) {
            this.kind = kind;
            this.value = value;
            this.kids = kids;
        }
    }
}
