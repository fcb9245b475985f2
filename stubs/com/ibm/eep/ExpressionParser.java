/*
 * Part of the stand-in for the IBM EEP expression library (com.ibm.eep),
 * which is not available: the recursive-descent parser behind
 * Eep.parseExpression. The grammar is in ParsedExpression.
 */
package com.ibm.eep;

import com.ibm.eep.ParsedExpression.Node;
import com.ibm.eep.ParsedExpression.Var;
import com.ibm.eep.exceptions.ParseException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

final class ExpressionParser {

    private final String s;
    private int p;
    private final LinkedHashMap vars = new LinkedHashMap();

    ExpressionParser(String s) {
        this.s = s;
    }

    ParsedExpression parse(Map elements) throws ParseException {
        Node root = or();
        skip();
        if (p < s.length())
            throw error("unexpected '" + s.charAt(p) + "'");
        return new ParsedExpression(root, vars, elements);
    }

    private Node or() throws ParseException {
        Node n = and();
        while (word("or"))
            n = new Node(Node.OR, null, new Node[] {n, and()});
        return n;
    }

    private Node and() throws ParseException {
        Node n = not();
        while (word("and"))
            n = new Node(Node.AND, null, new Node[] {n, not()});
        return n;
    }

    private Node not() throws ParseException {
        if (word("not"))
            return new Node(Node.NOT, null, new Node[] {not()});
        return comparison();
    }

    private Node comparison() throws ParseException {
        Node n = additive();
        String[] ops = {"<=", ">=", "!=", "<", ">", "="};
        for (int i = 0; i < ops.length; i++)
            if (symbol(ops[i]))
                return new Node(Node.LE + i, null, new Node[] {n, additive()});
        return n;
    }

    private Node additive() throws ParseException {
        Node n = multiplicative();
        while (true) {
            if (symbol("+"))
                n = new Node(Node.ADD, null, new Node[] {n, multiplicative()});
            else if (symbol("-"))
                n = new Node(Node.SUB, null, new Node[] {n, multiplicative()});
            else
                return n;
        }
    }

    private Node multiplicative() throws ParseException {
        Node n = unary();
        while (true) {
            if (symbol("*"))
                n = new Node(Node.MUL, null, new Node[] {n, unary()});
            else if (symbol("/"))
                n = new Node(Node.DIV, null, new Node[] {n, unary()});
            else
                return n;
        }
    }

    private Node unary() throws ParseException {
        if (symbol("-"))
            return new Node(Node.NEG, null, new Node[] {unary()});
        return primary();
    }

    private Node primary() throws ParseException {
        skip();
        if (p >= s.length())
            throw error("unexpected end");
        char c = s.charAt(p);
        if (symbol("(")) {
            Node n = or();
            expect(")");
            return n;
        }
        if (c == '"') {
            int end = s.indexOf('"', p + 1);
            if (end < 0)
                throw error("unterminated string");
            String text = s.substring(p + 1, end);
            p = end + 1;
            return new Node(Node.LIT, text, null);
        }
        if (Character.isDigit(c))
            return number();
        if (!Character.isLetter(c) && c != '_')
            throw error("unexpected '" + c + "'");
        String name = name();
        if (name.equalsIgnoreCase("true") || name.equalsIgnoreCase("false"))
            return new Node(Node.LIT, Boolean.valueOf(name.equalsIgnoreCase("true")), null);
        if (name.equalsIgnoreCase("null"))
            return new Node(Node.LIT, null, null);
        if (p < s.length() && s.charAt(p) == '(') {
            if (!name.equalsIgnoreCase("crosses"))
                throw error("unknown function " + name);
            p++;
            ArrayList args = new ArrayList();
            do {
                args.add(or());
            } while (symbol(","));
            expect(")");
            if (args.size() < 3)
                throw error("crosses needs a status, a resolution and at least one boundary");
            return new Node(Node.CROSSES, null, (Node[]) args.toArray(new Node[args.size()]));
        }
        Var v = (Var) vars.get(name);
        if (v == null) {
            v = new Var(name);
            vars.put(name, v);
        }
        return new Node(Node.VAR, v, null);
    }

    /* letters, digits, '_', '.' and [n] index suffixes, which belong to the name */
    private String name() {
        int start = p;
        while (p < s.length()) {
            char c = s.charAt(p);
            if (Character.isLetterOrDigit(c) || c == '_' || c == '.') {
                p++;
            } else if (c == '[') {
                int q = p + 1;
                while (q < s.length() && Character.isDigit(s.charAt(q)))
                    q++;
                if (q == p + 1 || q >= s.length() || s.charAt(q) != ']')
                    break;
                p = q + 1;
            } else {
                break;
            }
        }
        return s.substring(start, p);
    }

    private Node number() throws ParseException {
        int start = p;
        boolean decimal = false;
        while (p < s.length() && Character.isDigit(s.charAt(p)))
            p++;
        if (p + 1 < s.length() && s.charAt(p) == '.' && Character.isDigit(s.charAt(p + 1))) {
            decimal = true;
            for (p++; p < s.length() && Character.isDigit(s.charAt(p)); p++)
                ;
        }
        if (p < s.length() && (s.charAt(p) == 'e' || s.charAt(p) == 'E')) {
            decimal = true;
            p++;
            if (p < s.length() && (s.charAt(p) == '+' || s.charAt(p) == '-'))
                p++;
            if (p >= s.length() || !Character.isDigit(s.charAt(p)))
                throw error("malformed number");
            while (p < s.length() && Character.isDigit(s.charAt(p)))
                p++;
        }
        String text = s.substring(start, p);
        if (!decimal) {
            try {
                return new Node(Node.LIT, Integer.valueOf(text), null);
            } catch (NumberFormatException tooLarge) {
                // falls through to a double
            }
        }
        return new Node(Node.LIT, Double.valueOf(text), null);
    }

    private void skip() {
        while (p < s.length() && Character.isWhitespace(s.charAt(p)))
            p++;
    }

    private boolean symbol(String sym) {
        skip();
        if (!s.startsWith(sym, p))
            return false;
        p += sym.length();
        return true;
    }

    /* a keyword: any case, not followed by a name character */
    private boolean word(String w) {
        skip();
        int end = p + w.length();
        if (!s.regionMatches(true, p, w, 0, w.length()))
            return false;
        if (end < s.length()) {
            char c = s.charAt(end);
            if (Character.isLetterOrDigit(c) || c == '_' || c == '.')
                return false;
        }
        p = end;
        return true;
    }

    private void expect(String sym) throws ParseException {
        if (!symbol(sym))
            throw error("'" + sym + "' expected");
    }

    private ParseException error(String message) {
        return new ParseException(message + " at position " + p + " in expression: " + s);
    }
}
