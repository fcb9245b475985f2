/*
 * Stand-in for com.ibm.eep.Eep of the IBM EEP expression library, which is
 * not available; written from AMIT's callers. It parses expressions (see
 * ParsedExpression for the language) and keeps the operand elements
 * (AbstractOperand subclasses) that variables may be typed with.
 *
 * Definitions file (Eep(String, ...)): a text file with one element class
 * name a line; blank lines and lines starting with '#' are skipped.
 * allowObjectConversion has no effect here: the code gives no clue to it.
 */
package com.ibm.eep;

import com.ibm.eep.exceptions.ParseException;
import com.ibm.eep.exceptions.UnloadableElementException;
import com.ibm.eep.exceptions.UnreadableFileException;
import com.ibm.eep.operand.AbstractOperand;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

public class Eep {

    private static final IOperatorLibraryProvider BUILT_IN = new IOperatorLibraryProvider() {
        public String[] getElementClassNames() {
            return new String[0];
        }
    };

    private final boolean allowStringConversions;
    private final HashMap elements = new HashMap(); // element name -> Class

    public Eep(boolean allowStringConversions, boolean allowObjectConversion) {
        this.allowStringConversions = allowStringConversions;
    }

    public Eep(IOperatorLibraryProvider[] providers, boolean allowStringConversions, boolean allowObjectConversion)
        throws UnloadableElementException {
        this(allowStringConversions, allowObjectConversion);
        for (int i = 0; i < providers.length; i++) {
            String[] names = providers[i].getElementClassNames();
            for (int j = 0; j < names.length; j++)
                addElement(names[j], providers[i]);
        }
    }

    public Eep(String definitionsFile, boolean allowStringConversions, boolean allowObjectConversion)
        throws UnreadableFileException, UnloadableElementException {
        this(allowStringConversions, allowObjectConversion);
        try {
            BufferedReader in = new BufferedReader(new FileReader(definitionsFile));
            try {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    line = line.trim();
                    if (line.length() > 0 && !line.startsWith("#"))
                        addElement(line, BUILT_IN);
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new UnreadableFileException("cannot read EEP definitions file " + definitionsFile + ": " + e);
        }
    }

    public ParsedExpression parseExpression(String expression) throws ParseException {
        return new ExpressionParser(expression).parse(elements);
    }

    /** loads an AbstractOperand subclass through the provider's class loader */
    public void addElement(String className, IOperatorLibraryProvider provider) throws UnloadableElementException {
        try {
            Class c = Class.forName(className, true, provider.getClass().getClassLoader());
            AbstractOperand element = (AbstractOperand) c.newInstance();
            elements.put(element.getName(), c);
        } catch (Exception e) {
            throw new UnloadableElementException("cannot load EEP element " + className + ": " + e);
        }
    }

    public IOperatorLibraryProvider getEepLibraryProvider() {
        return BUILT_IN;
    }

    public boolean isAllowStringConversions() {
        return allowStringConversions;
    }
}
