/*
 * Checks that EepExpression parses expression text against the given Event and Key definitions and
 * evaluates it over an Instance array. setUp builds an Eep with the Amit module elements added,
 * two events, and the maps that name them and put Order in slot 0 and Payment in slot 1;
 * orderAndPayment fills instances in that order. The tests cover a two-event condition, a key
 * operand, a rejected type error and evaluation after Java serialization.
 */
package com.ibm.amit.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ibm.amit.exceptions.InvalidDataException;
import com.ibm.amit.metadata.situationManager.Attribute;
import com.ibm.amit.metadata.situationManager.Event;
import com.ibm.amit.metadata.situationManager.Key;
import com.ibm.amit.situationManager.runtimeData.Instance;
import com.ibm.amit.utils.AmitUtils;
import com.ibm.eep.Eep;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;

/**
 * EepExpression over the com.ibm.eep stand-in, built as the parsers build it:
 * the elements map names the events (and keys), the indexes map gives each
 * event's slot in the Instance array.
 */
public class EepExpressionTest {

    /**
     * Compares an Integer Order amount with a Double Payment amount, two strings, and two dates,
     * so each case needs both events present.
     */
    private static final String CONDITION = "Order.amount <= Payment.amount and Order.customer = Payment.customer"
        + " and Order.detectionTime <= Payment.due";

    private Eep eep;
    private Event order;
    private Event payment;
    private HashMap elements;
    private HashMap indexes;

    @Before
    public void setUp() throws Exception {
        eep = new Eep(false, false);
        AmitUtils.addAmitModuleElements(eep);
        order = event("Order", new String[] {"amount", "customer"}, new int[] {4, 1});
        payment = event("Payment", new String[] {"amount", "customer", "due"}, new int[] {8, 1, 3});
        // Fresh maps for every test, so the customerKey added by one test does not leak into
        // another.
        elements = new HashMap();
        elements.put("Order", order);
        elements.put("Payment", payment);
        indexes = new HashMap();
        indexes.put("Order", new Integer(0));
        indexes.put("Payment", new Integer(1));
    }

    /**
     * Builds an Event with one Attribute per name, using the type code at the same index of types;
     * the two arrays must be equally long.
     */
    private static Event event(String name, String[] attributes, int[] types) {
        Event event = new Event();
        event.setDesc(name);
        for (int i = 0; i < attributes.length; i++) {
            Attribute attribute = new Attribute();
            attribute.setDesc(attributes[i]);
            attribute.setType(types[i]);
            event.addAttribute(attribute);
        }
        return event;
    }

    /**
     * Takes alternating name and value entries; an odd-length array throws
     * ArrayIndexOutOfBoundsException on its last name.
     */
    private static Instance instance(Event event, Object[] nameValues) {
        HashMap data = new HashMap();
        for (int i = 0; i < nameValues.length; i += 2)
            data.put(nameValues[i], nameValues[i + 1]);
        return new Instance(event, data);
    }

    /**
     * Returns Order at index 0 and Payment at index 1, matching indexes. Order's detectionTime of
     * 1000 ms is always before due at 5000 ms, so only the amount and customer decide the
     * condition.
     */
    private Instance[] orderAndPayment(int orderAmount, double paid, String payer) {
        Instance o = instance(order, new Object[] {"amount", new Integer(orderAmount), "customer", "acme",
            "detectionTime", new Date(1000)});
        Instance p = instance(payment, new Object[] {"amount", new Double(paid), "customer", payer,
            "due", new Date(5000)});
        return new Instance[] {o, p};
    }

    @Test
    public void conditionOverTwoEvents() throws Exception {
        EepExpression condition = new EepExpression(CONDITION, elements, indexes, eep);

        assertEquals("boolean", condition.getExpression().getType());
        // 100 <= 120.5, acme equals acme and 1000 <= 5000 ms, so TRUE; the next two cases break
        // the amount comparison, then the customer one.
        assertEquals(Boolean.TRUE, condition.getValue(orderAndPayment(100, 120.5, "acme")));
        assertEquals(Boolean.FALSE, condition.getValue(orderAndPayment(130, 120.5, "acme")));
        assertEquals(Boolean.FALSE, condition.getValue(orderAndPayment(100, 120.5, "other")));
        // a counting situation's attribute of several variables takes them from its second array
        assertEquals(Boolean.TRUE, condition.getMultipleValue(null, orderAndPayment(100, 120.5, "acme"), null));
    }

    @Test
    public void keyExpressionThroughKeyOperand() throws Exception {
        // The key's expression reads Order.customer, and the key is also put into elements under
        // its description so that key(customerKey) can resolve it.
        Key orderKey = new Key(1);
        orderKey.setDesc("customerKey");
        orderKey.addKeyExpression(new EepExpression("Order.customer", elements, indexes, eep));
        order.addKey(orderKey);
        elements.put("customerKey", orderKey);

        EepExpression key = new EepExpression("key(customerKey)", elements, indexes, eep);
        EepExpression condition = new EepExpression("key(customerKey) = \"acme\"", elements, indexes, eep);

        assertEquals("string", key.getExpression().getType());
        Instance[] data = orderAndPayment(100, 120.5, "acme");
        assertEquals("acme", key.getValue(data));
        assertEquals(Boolean.TRUE, condition.getValue(data));
        // With only Payment in slot 0 no Order key applies, so the value is null rather than an
        // error.
        assertEquals(null, key.getValue(new Instance[] {data[1]})); // Payment has no such key
    }

    @Test
    public void typeErrorIsReported() throws Exception {
        try {
            // Adding 1 to the string customer must be rejected when the expression is built, not
            // when it is evaluated.
            new EepExpression("Order.customer + 1 > 2", elements, indexes, eep);
            fail("a string was added to a number");
        } catch (InvalidDataException e) {
        }
    }

    @Test
    public void evaluatesAfterSerialization() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        // Round-trips the expression through Java serialization, so EepExpression and everything
        // it keeps must be Serializable, and the copy must still evaluate as the original does.
        out.writeObject(new EepExpression(CONDITION, elements, indexes, eep));
        out.close();
        EepExpression condition = (EepExpression) new ObjectInputStream(
            new ByteArrayInputStream(bytes.toByteArray())).readObject();

        assertEquals(Boolean.TRUE, condition.getValue(orderAndPayment(100, 120.5, "acme")));
        assertEquals(Boolean.FALSE, condition.getValue(orderAndPayment(130, 120.5, "acme")));
    }
}
