package com.ibm.amit.parser.sitMgrParser;

import com.ibm.amit.api.EepExpression;
import com.ibm.amit.exceptions.ElementExistException;
import com.ibm.amit.exceptions.InvalidDataException;
import com.ibm.amit.exceptions.NoSuchElementException;
import com.ibm.amit.metadata.situationManager.Attribute;
import com.ibm.amit.metadata.situationManager.Event;
import com.ibm.amit.metadata.situationManager.Key;
import com.ibm.amit.metadata.situationManager.MetaDataUtil;
import com.ibm.amit.metadata.situationManager.SitMgrDependencies;
import com.ibm.amit.metadata.situationManager.SitMgrMetaData;
import com.ibm.amit.parser.BaseParser;
import com.ibm.amit.parser.ParserConstants;
import com.ibm.amit.utils.IUniqueIDGenerator;
import com.ibm.eep.Eep;
import com.ibm.eep.ParsedExpression;
import com.ibm.eep.exceptions.UndefinedTypeException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.apache.xerces.dom.NodeImpl;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds one Key per event that uses a key and registers them in the new definition set. Per-key
 * state lives in fields, so one parse call must finish before the next starts on the same
 * instance.
 */
public class KeyParser extends SitMgrBaseParser implements ParserConstants
{
    /**
     * True while handling a key from the document, false for a copied key.
     */
    private boolean modifiedKey = false;
    String keyName;
    String keyNodeLineNum;
    SitMgrDependencies newDependencies;
    Event newEvent;
    /**
     * Set by a keyExpression child in parse, or by buildCopiedKeyAliases when the original key had
     * aliases. It decides how aliases are validated and how the expression is built.
     */
    private boolean keyExpressionNodeUsed;

    /**
     * constructor
     * @param eep
     * @param currMetaDataObj
     * @param newMetaDataObj
     * @param parserErrors
     * @param parserWarnings
     * @param IDgeneratorObj
     */
    public KeyParser(Eep eep, SitMgrMetaData currMetaDataObj, SitMgrMetaData newMetaDataObj, LinkedList parserErrors, LinkedList parserWarnings, IUniqueIDGenerator IDgeneratorObj)
    {
        super(eep, currMetaDataObj, newMetaDataObj, parserErrors, parserWarnings, IDgeneratorObj);
        newDependencies = newMetaDataObj.getParserDependencies();
    }

    /**
     * constructor
     * @param eep
     * @param currMetaDataObj
     * @param newMetaDataObj
     * @param parserErrors
     * @param parserWarnings
     */
    public KeyParser(Eep eep, SitMgrMetaData currMetaDataObj, SitMgrMetaData newMetaDataObj, LinkedList parserErrors, LinkedList parserWarnings)
    {
        super(eep, currMetaDataObj, newMetaDataObj, parserErrors, parserWarnings);
        newDependencies = newMetaDataObj.getParserDependencies();
    }

    /**
     * parse(Node keyNode) creates an instance of a Key object
     * for each of the eventKey nodes
     * from the key expression node
     * @param keyNode - key expression node in the document
     */
    public void parse(Node keyNode)
    {
        String keySubNodeName = null;
        String keyType = BaseParser.getAttribute(keyNode, "type");
        String keyExpressionStr = null;
        String keyExpressionType = null;
        // set flag to indicate parsing a modified key
        modifiedKey = true;
        keyExpressionNodeUsed = false;
        keyNodeLineNum = (String)((NodeImpl) keyNode).getUserData("Line");
        // get the key name
        keyName = BaseParser.getAttribute(keyNode, "name");
        // get the key's subnodes, which are the eventKeys
        NodeList keySubNodes = keyNode.getChildNodes();
        int numOfNodes = keySubNodes.getLength();
        // iterate through the key subnodes
        for (int i = 0; i < numOfNodes; i++)
        {
            Node keySubNode = keySubNodes.item(i);
            keySubNodeName = keySubNode.getNodeName();
            if (keySubNodeName.equals("keyExpression"))
            {
                keyExpressionNodeUsed = true;
                // get the key expression
                keyExpressionStr = BaseParser.getAttribute(keySubNode, "expression");
                // get the key's return type
                keyExpressionType = BaseParser.getAttribute(keySubNode, "xsi:type");
                // only the first keyExpression is used
                break;
            }
        } // end for i
        // The type must be settled before the second loop, because every eventKey builds its Key
        // with it.
        if (keyExpressionNodeUsed)
        {
            // The keyExpression node's xsi:type overrides the key's type attribute, even when that
            // xsi:type is absent.
            keyType = keyExpressionType;
        }
        if (keyType == null)
        {
            addParserError("Key", keyName, keyNodeLineNum, "The key type is undefined.");
            // Falling back to "object" lets the eventKeys still be parsed, so their errors are
            // collected too.
            keyType = "object";
        }
        // loop through key subnodes for the second time
        // and handle event keyNodes' expressions
        for (int i = 0; i < numOfNodes; i++)
        {
            Node keySubNode = keySubNodes.item(i);
            keySubNodeName = keySubNode.getNodeName();
            if (keySubNodeName.equals("eventKey"))
            {
                parseEventKey(keySubNode, keyType, keyExpressionStr);
            }
        } // end for i
        // Runs last, so a key whose eventKeys all failed, or that has none, is still registered.
        handleIncompleteKey(keyType);
    } // end parse

    /**
     * if the key does not exist yet that means that either the key is not used
     * by any event - the key and key-event relationship indicate that
     * or that the key is used by one or more events that doesn't exist.
     * @param keyType
     */
    private void handleIncompleteKey(String keyType)
    {
        // Any eventKey that succeeded has already registered the key. This only adds a bare key
        // with a type and name, but no expression or aliases.
        if (newMetaData.hasKey(keyName))
        {
            return;
        }
        Key key;
        if (keyType == null)
        {
            // parseCopiedKey passes null, so a copied key with no usable events gets type
            // "object".
            keyType = "object";
        }
        try
        {
            key = new Key(keyType);
        }
        catch (InvalidDataException e)
        {
            addParserError("Key", keyName, keyNodeLineNum, "The key has illegal key type " + keyType + " .");
            return;
        }
        key.setDesc(keyName);
        try
        {
            newMetaData.addKey(keyName, key);
        }
        catch (ElementExistException e)
        {
            addParserError("Key", keyName, keyNodeLineNum, "The key definition already exists in the new Definition set.");
        }
        // mark the key as modified if it isn't already
        modifiedKey = !newMetaData.isModified("key", keyName);
        if (modifiedKey)
        {
            newMetaData.addModifiedKey(keyName);
        }
    } // end handleIncompleteKey

    /**
     * copies the event specified for the key when needed
     * creates a Key object
     * @param eventKeyNode - the eventKey element being parsed
     * @param keyType
     * @param keyExpressionStr
     */
    private void parseEventKey(Node eventKeyNode, String keyType, String keyExpressionStr)
    {
        // the event must be in the new definitions at this point
        String eventName = BaseParser.getAttribute(eventKeyNode, "eventType");
        String eventKeyNodeLineNum = (String)((NodeImpl) eventKeyNode).getUserData("Line");
        String eventKeyExpressionStr = BaseParser.getAttribute(eventKeyNode, "expression");
        // Recorded before any validation, so the dependency and the key-event link exist even when
        // this eventKey later fails.
        newDependencies.addEventInfluenceOnKey(eventName, keyName);
        newMetaData.addKeyEvent(keyName, eventName);
        // Exactly one expression source is allowed: the shared keyExpression node or the
        // eventKey's own expression attribute.
        if (keyExpressionNodeUsed && eventKeyExpressionStr != null)
        {
            addParserError("Key", keyName, eventName, eventKeyNodeLineNum, "EventKey expression is forbidden when key expression node is used.");
        }
        if (!keyExpressionNodeUsed && eventKeyExpressionStr == null)
        {
            addParserError("Key", keyName, eventName, eventKeyNodeLineNum, "Missing expression for EventKey " + eventName + " .");
        }
        if (keyExpressionNodeUsed)
        {
            // The shared expression replaces the eventKey's, so every event of this key uses the
            // same text.
            eventKeyExpressionStr = keyExpressionStr;
        }
        try
        {
            newEvent = (Event)newMetaData.getEvent(eventName);
        }
        catch (NoSuchElementException noSuchElemEx)
        {
            addParserError("Key", keyName, eventName, eventKeyNodeLineNum, "EventKey " + eventName + " definition does not exist in the new Definition set.");
            return;
        }
        // In an iterative parse an event not yet modified is still the one shared with the current
        // definitions. A new Event built from it replaces it in the new set before the key is
        // added, so the current set's Event is not changed.
        if (isIterativeParse() &&
            !newMetaData.isModified("event", eventName))
        {
            // handle the copied event to prevent
            // conflicts between original and new Event manipulation
            newEvent = new Event(newEvent);
            newMetaData.putEvent(newEvent);
        }
        // A second eventKey naming the same event for this key is rejected and adds nothing.
        if (newEvent.hasKey(keyName))
        {
            addParserError("Key", keyName, eventName, keyNodeLineNum, "The event " + eventName + " already has key " + keyName + " .");
            return;
        }
        Key key;
        try
        {
            key = new Key(keyType);
        }
        catch (InvalidDataException e)
        {
            addParserError("Key", keyName, keyNodeLineNum, "The key has illegal key type " + keyType + " .");
            return;
        }
        key.setDesc(keyName);
        // The aliases built next must be on the key before its expression is parsed, because
        // parseEventKeyExpression reads key.getAliases().
        key.addKeyExpressionDesc(eventKeyExpressionStr);
        // build key aliases map
        buildKeyAliases(eventKeyNode, eventKeyExpressionStr, key, newEvent);
        // handle key expression - convert to an EepExpression
        parseEventKeyExpression(eventKeyExpressionStr, key, eventName, newEvent);
        // put key in event keys hashmap
        newEvent.addKey(key);
        // set active user for keys
        setActiveKeyEventAttributes(key, eventName);
        // put the key in the key hashmap
        if (!newMetaData.hasKey(keyName))
        {
            // Only the first event that builds this key registers it; later events keep their Key
            // only inside the event.
            try
            {
                newMetaData.addKey(keyName, key);
            }
            catch (ElementExistException e)
            {
                addParserError("Key", keyName, eventName, eventKeyNodeLineNum, "The key " + keyName + " definition already exists in the new Definition set.");
            }
        }
        // put event in hashmap of events for the event key
        try
        {
            // Fails only when the key could not be registered above.
            newMetaData.addKeyEvent(keyName, newEvent);
        }
        catch (NoSuchElementException e)
        {
            addParserError("Key", keyName, eventName, keyNodeLineNum, "Key " + keyName + " definition does not exist in the new Definition set.");
        }
        // mark the key as modified if it isn't already
        modifiedKey = !newMetaData.isModified("key", keyName);
        if (modifiedKey)
        {
            newMetaData.addModifiedKey(keyName);
        }
    } // end parseEventKey

    /**
     * creates a HashMap that contains the aliases of the event attributes that comprise the key
     * and adds the aliases map to the key after it is initialized
     * @param eventKeyNode
     * @param keyExpressionStr
     * @param key
     * @param event
     */
    private void buildKeyAliases(Node eventKeyNode, String keyExpressionStr, Key key, Event event)
    {
        String eventName = event.getDesc();
        HashMap keyAliases = new HashMap();
        int expectedNumOfKeyAttributes = 1;
        String eventKeyNodeLineNum = (String)((NodeImpl) eventKeyNode).getUserData("Line");
        // get all the eventKey's nodes
        NodeList keyAttributeNodes = eventKeyNode.getChildNodes();
        int numOfNodes = keyAttributeNodes.getLength();
        // iterate through all the keyAttribute nodes
        for (int i = 0; i < numOfNodes; i++)
        {
            Node keyAttrNode = keyAttributeNodes.item(i);
            String keyAttrNodeName = keyAttrNode.getNodeName();
            if (keyAttrNodeName.equals("keyAttribute"))
            {
                String attributeName = BaseParser.getAttribute(keyAttrNode, "attribute");
                // A keyAttribute without an attribute name ends the scan; any later keyAttribute
                // nodes are ignored.
                if (attributeName == null)
                {
                    // nothing for us to do
                    break;
                }
                String alias = BaseParser.getAttribute(keyAttrNode, "keyAlias");
                if (alias == null)
                {
                    // Every keyAttribute without a keyAlias shares "simpleCase", so two such nodes
                    // leave one map entry, holding the later attribute.
                    alias = "simpleCase";
                }
                Attribute attribute;
                try
                {
                    attribute = (Attribute)event.getAttribute(attributeName);
                }
                catch (NoSuchElementException noSuchElemEx)
                {
                    addParserError("Key", keyName, eventName, eventKeyNodeLineNum, "EventKey definition error. Event " + eventName + " doesn't have attribute " + attributeName + ".");
                    // Returns before the aliases are set on the key and before the count checks
                    // run.
                    return;
                }
                keyAliases.put(alias, attribute);
            } // end if eventAttributeName
        } // end for i
        key.setAliases(keyAliases);
        // Without a keyExpression node each eventKey has its own expression, so any keyAttribute
        // counts as unnecessary.
        if (!keyExpressionNodeUsed)
        {
            // the eventKey attributes aren't allowed
            expectedNumOfKeyAttributes = 0;
        }
        else if (keyExpressionStr == null)
        {
            // With no expression text the key is one attribute, which parseEventKeyExpression
            // turns into eventName.attribute.
            expectedNumOfKeyAttributes = 1;
        }
        else
        {
            ParsedExpression expression = null;
            // parse the expression to find the aliases it uses
            try
            {
                // A parse failure is swallowed here; the expected count then stays at its initial
                // 1.
                expression = eep.parseExpression(keyExpressionStr);
            }
            catch (Exception exp)
            {
                // ignore, expression stays null
            }
            if (expression != null)
            {
                Iterator it = expression.getTypelessVarNames();
                // Each variable name the expression yields must have an alias. For "a + b" with
                // aliases a, b and c, expected is 2 and the size is 3, so the
                // unnecessary-attributes error is reported.
                expectedNumOfKeyAttributes = 0;
                // this while loop count expected number of keyAttributes to be specified in the definitions
                while (it.hasNext())
                {
                    String alias = (String)it.next();
                    if (!keyAliases.containsKey(alias))
                    {
                        addParserError("Key", keyName, event.getDesc(), eventKeyNodeLineNum, "EventKey " + eventName + " definition doesn't have attribute aliased as " + alias + ".");
                    }
                    expectedNumOfKeyAttributes++;
                } // end while
            } // end if expression != null
        }
        // validate the correctness of the keyAliases
        int numOfKeyAttributes = keyAliases.size();
        // With a keyExpression node an eventKey needs at least one keyAttribute.
        if (keyExpressionNodeUsed && numOfKeyAttributes == 0)
        {
            addParserError("Key", keyName, event.getDesc(), eventKeyNodeLineNum, "EventKey " + eventName + " definition should have " + expectedNumOfKeyAttributes + " attributes.");
        }
        if (numOfKeyAttributes > expectedNumOfKeyAttributes)
        {
            addParserError("Key", keyName, event.getDesc(), eventKeyNodeLineNum, "EventKey " + eventName + " definition has unnecessary attributes.");
        }
    } // end buildKeyAliases

    /**
     * Rebuilds a key from the current definitions for every event that used it there. Errors carry
     * an empty line number.
     */
    public void parseCopiedKey(String copiedKeyName)
    {
        keyName = copiedKeyName;
        // set flag to indicate parsing a copied key
        modifiedKey = false;
        // buildCopiedKeyAliases can turn this on for one event, and it then stays on for the
        // remaining events of this key.
        keyExpressionNodeUsed = false;
        // there is no line number for a copied key
        keyNodeLineNum = "";
        ArrayList keyEvents;
        try
        {
            // Iterates a separate list rather than the collection returned by currMetaData.
            keyEvents = new ArrayList(currMetaData.getKeyEvents(keyName));
        }
        catch (NoSuchElementException noSuchElemEx)
        {
            addParserError("Key", keyName, keyNodeLineNum, "EventKeys definitions does not exist in the original definition set.");
            return;
        }
        // iterate through keyEvents array
        Iterator it = keyEvents.iterator();
        while (it.hasNext())
        {
            String eventName = (String)it.next();
            parseCopiedEventKey(eventName);
        } // end while
        handleIncompleteKey(null);
    } // end parseCopiedKey

    /**
     * creates an copied Event object for new events specified for the key
     * creates a copied Key object
     * @param eventName - the event name being parsed
     */
    public void parseCopiedEventKey(String eventName)
    {
        // As in parseEventKey, the dependency and link are recorded before the original event and
        // key are checked.
        newDependencies.addEventInfluenceOnKey(eventName, keyName);
        newMetaData.addKeyEvent(keyName, eventName);
        Event orgEvent;
        try
        {
            orgEvent = (Event)currMetaData.getEvent(eventName);
        }
        catch (NoSuchElementException noSuchElemEx)
        {
            addParserError("Key", keyName, eventName, keyNodeLineNum, "EventKey " + eventName + " definition does not exist in the original Definition set.");
            return;
        }
        // get the key from the original event
        Key orgKey;
        try
        {
            orgKey = (Key)orgEvent.getKey(keyName);
        }
        catch (NoSuchElementException noSuchElemEx)
        {
            addParserError("Key", keyName, eventName, keyNodeLineNum, "Key " + keyName + " definition does not exist in the original Definition set.");
            return;
        }
        Event copiedEvent;
        try
        {
            copiedEvent = (Event)newMetaData.getEvent(eventName);
        }
        catch (NoSuchElementException noSuchElemEx)
        {
            addParserError("Key", keyName, eventName, keyNodeLineNum, "EventKey " + eventName + " definition does not exist in the new Definition set.");
            return;
        }
        newEvent = copiedEvent;
        Key newKey;
        // An unmodified event in an iterative parse reuses the original Key object as is, so both
        // definition sets hold the same Key and its aliases are not rebuilt.
        if (isIterativeParse() &&
            !newMetaData.isModified("event", eventName))
        {
            // the event has not been manipulated
            // in the parsing process, so the original key is reused
            newKey = orgKey;
        }
        else
        {
            // handle the copied event to prevent
            // conflicts between original and new Event manipulation
            newEvent = new Event(copiedEvent);
            // The new Event replaces the entry in the new set, so the key below is added to it and
            // not to copiedEvent.
            newMetaData.putEvent(newEvent);
            // get the key type
            int keyType = orgKey.getType();
            newKey = new Key(keyType);
            // set the key name
            newKey.setDesc(keyName);
            // get the key's expression
            String keyExpressionStr = orgKey.getKeyExpressionDesc();
            newKey.addKeyExpressionDesc(keyExpressionStr);
            // build the key aliases
            buildCopiedKeyAliases(orgKey, newKey, newEvent);
            // parse the copied key expression
            parseEventKeyExpression(keyExpressionStr, newKey, eventName, newEvent);
            newEvent.addKey(newKey);
            // set active user for keys
            setActiveKeyEventAttributes(newKey, eventName);
        }
        // put the key in the key hashmap
        if (!newMetaData.hasKey(keyName))
        {
            try
            {
                newMetaData.addKey(keyName, newKey);
            }
            catch (ElementExistException e)
            {
                addParserError("Key", keyName, eventName, keyNodeLineNum, "Key " + keyName + " definition does not exist in the new Definition set.");
            }
        }
        // put event in hashmap of events for the event key
        try
        {
            newMetaData.addKeyEvent(keyName, newEvent);
        }
        catch (NoSuchElementException e)
        {
            addParserError("Key", keyName, eventName, keyNodeLineNum, "Key " + keyName + " definition does not exist in the new Definition set.");
        }
        // mark a modified key as modified if it isn't already
        if (modifiedKey)
        {
            if (!newMetaData.isModified("key", keyName))
            {
                newMetaData.addModifiedKey(keyName);
            }
        }
    } // end parseCopiedEventKey

    /**
     * creates a HashMap that contains the aliases of the event attributes that comprise the key
     * and adds the aliases map to the key after it is initialized
     * @param orgKey
     * @param newKey
     * @param newEvent
     */
    private void buildCopiedKeyAliases(Key orgKey, Key newKey, Event newEvent)
    {
        // Rebinds each original alias to the new event's attribute of the same name, so the
        // aliases refer to the new event. An alias whose attribute is missing there is reported
        // and dropped, and the rest are kept.
        HashMap newKeyAliases = new HashMap();
        HashMap orgKeyAliases = orgKey.getAliases();
        Map.Entry mapEntry;
        Set orgKeyAliasesSet = orgKeyAliases.entrySet();
        // get a set iterator from the Collection
        Iterator it = orgKeyAliasesSet.iterator();
        // aliases in the original key mean a key expression node was used
        if (orgKeyAliases.size() > 0)
        {
            // Aliases on the original key imply it was built from a keyExpression node, which
            // changes how parseEventKeyExpression builds the expression.
            keyExpressionNodeUsed = true;
        }
        while (it.hasNext())
        {
            mapEntry = (Map.Entry)it.next();
            String aliasName = (String)mapEntry.getKey();
            Attribute orgEventAttribute = (Attribute)mapEntry.getValue();
            String attributeName = orgEventAttribute.getDesc();
            try
            {
                Attribute newEventAttribute = (Attribute)newEvent.getAttribute(attributeName);
                newKeyAliases.put(aliasName, newEventAttribute);
            }
            catch (NoSuchElementException noSuchElemEx)
            {
                String eventName = newEvent.getDesc();
                addParserError("Key", keyName, eventName, keyNodeLineNum, "EventKey " + eventName + " definition doesn't have attribute " + attributeName + " aliased as " + aliasName + ".");
            }
        }
        newKey.setAliases(newKeyAliases);
    } // end buildCopiedKeyAliases

    /**
     * The method is used in parseEventKey and parseCopiedEventKey
     * to process the expression of the event key.
     * It converts the expression from a string to an eepExpression
     * and adds the expression to the key.
     *
     * For the copied key, the attributes and variables
     * of the expression are built from the copied Event.
     * @param keyExpressionStr
     * @param newKey
     * @param eventName
     * @param newEvent
     */
    private void parseEventKeyExpression(String keyExpressionStr, Key newKey, String eventName, Event newEvent)
    {
        EepExpression keyEepExpression = null;
        HashMap events = new HashMap();
        HashMap eventsIndexes = new HashMap();

        try
        {
            // adds an element (event) that contains all the event variables and other parameters
            BaseParser.createElementsForThresholdExprParsing(eventName, newEvent, null, events, eventsIndexes);

            HashMap keyAliases = newKey.getAliases();
            int numOfKeyAttributes = keyAliases.size();
            // Three forms: no expression text with exactly one alias becomes eventName.attribute,
            // so event "Order" with attribute "id" gives "Order.id". Otherwise names resolve
            // through the aliases when a keyExpression node was used, else through the event's
            // attributes.
            if (keyExpressionStr == null && numOfKeyAttributes == 1)
            {
                // the expression is of the form of one attribute
                // for example like this Event1.myAttribute
                Object[] keyAttributes = keyAliases.values().toArray();
                String attributeName = ((Attribute)keyAttributes[0]).getDesc();
                keyExpressionStr = eventName + "." + attributeName;
                keyEepExpression = getEepExpressionOrNull(keyExpressionStr, events, eventsIndexes, eep);
            }
            else if (keyExpressionNodeUsed)
            {
                // use the keyAliases HashMap
                // to build the key expression
                keyEepExpression = getEepExpressionOrNull(keyExpressionStr, events, eventsIndexes, keyAliases, eventName);
            }
            else
            {
                // use the event attributes to handle the expression
                keyEepExpression = getEepExpressionOrNull(keyExpressionStr, events, eventsIndexes, newEvent.getAttributes(), eventName);
            }
            // validate the results type
            if (keyEepExpression != null)
            {
                int keyType = newKey.getType();
                String keyTypeStr = MetaDataUtil.getEepTypeStr(keyType);
                String keyEepExpressionType = keyEepExpression.getExpression().getType();
                // an integer result is accepted for a double key, and a number result
                // for a string key when string conversions are allowed
                if (!keyTypeStr.equals(keyEepExpressionType) &&
                    !(keyTypeStr.equals("double") && keyEepExpressionType.equals("integer")) &&
                    !(eep.isAllowStringConversions() && keyTypeStr.equals("string") && (keyEepExpressionType.equals("integer") || keyEepExpressionType.equals("double"))))
                {
                    // A mismatch returns before addKeyExpression, so the key keeps no expression
                    // for this event.
                    addParserError("Key", keyName, eventName, keyNodeLineNum, "The key expression " + keyExpressionStr + " has return type mismatch for eventKey " + eventName + " . It returns " + keyEepExpressionType + " instead of " + keyTypeStr + " .");
                    return;
                }
            } // end if expression != null
            // Also reached with a null expression when none could be built; only a type mismatch
            // skips this.
            newKey.addKeyExpression(keyEepExpression);
        } // end try
        catch (InvalidDataException invDataEx)
        {
            String exMsg = invDataEx.getMessage();
            if (exMsg == null)
            {
                // A null message is replaced so the error text does not end in "null".
                exMsg = "";
            }
            addParserError("Key", keyName, eventName, keyNodeLineNum, "Illegal key expression " + keyExpressionStr + " for eventKey " + eventName + ". " + exMsg);
        }
        catch (UndefinedTypeException invDataEx)
        {
            String exMsg = invDataEx.getMessage();
            if (exMsg == null)
            {
                exMsg = "";
            }
            addParserError("Key", keyName, eventName, keyNodeLineNum, "Illegal key expression " + keyExpressionStr + " for eventKey " + eventName + ". " + exMsg);
        }
    } // end parseEventKeyExpression

    /**
     * sets the event attributes that comprise the key's expression as active users of an EventKey
     * @param key
     * @param eventKeyName
     */
    private void setActiveKeyEventAttributes(Key key, String eventKeyName)
    {
        // Iterative parses never mark attributes as active users.
        if (isIterativeParse())
        {
            return;
        }
        if (keyExpressionNodeUsed)
        {
            // Every aliased attribute becomes an active user of this event key.
            HashMap keyAliases = key.getAliases();
            Map.Entry mapEntry;
            Set keyAliasesSet = keyAliases.entrySet();
            Iterator it = keyAliasesSet.iterator();
            while (it.hasNext())
            {
                mapEntry = (Map.Entry)it.next();
                Attribute eventAttribute = (Attribute)mapEntry.getValue();
                eventAttribute.addActiveUser(eventKeyName);
            }
            return;
        }
        // Reads the newEvent field, so callers must set it to this key's event before calling.
        EepExpression eepExpression = key.getKeyExpression();
        addActiveUsers(keyName, newEvent.getDesc(), eepExpression, key.getAliases());
    }
} // end KeyParser
