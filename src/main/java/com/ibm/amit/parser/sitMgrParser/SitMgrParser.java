/*
 * Builds a new situation-manager definition set of events, keys, lifespans, situations and
 * databases from an XML document and the previous parser reply, reusing old definitions where
 * nothing forces them to be parsed again. A parse first records which names were added, modified
 * or removed, either from each element's updateDefinition attribute or by comparing the new
 * document with a previous one. The init phase then sorts every definition into one group:
 * removed, modified (parsed from its node), copied without parsing (old object carried over), or
 * copied with parsing (old definition re-parsed because something it depends on changed).
 * createNewDefinitionSet exports the groups through key, lifespan, situation and database parsers
 * that share newMetaData and the message lists, then sets situation priorities and looks for
 * static cycles. Template rule set instances add, re-create or remove lifespans and situations,
 * and all working state lives in fields that each entry point rebuilds.
 */
package com.ibm.amit.parser.sitMgrParser;

import com.ibm.amit.api.EepExpression;
import com.ibm.amit.errorHandler.IAmitLogger;
import com.ibm.amit.errorHandler.IErrorHandler;
import com.ibm.amit.exceptions.ElementExistException;
import com.ibm.amit.exceptions.NoSuchElementException;
import com.ibm.amit.metadata.EventTypesMetadata;
import com.ibm.amit.metadata.Metadata;
import com.ibm.amit.metadata.dispatcher.EventTypeData;
import com.ibm.amit.metadata.dispatcher.ReferenceData;
import com.ibm.amit.metadata.situationManager.AmitTerminator;
import com.ibm.amit.metadata.situationManager.Attribute;
import com.ibm.amit.metadata.situationManager.DependencyGraph;
import com.ibm.amit.metadata.situationManager.Event;
import com.ibm.amit.metadata.situationManager.Initiator;
import com.ibm.amit.metadata.situationManager.Operand;
import com.ibm.amit.metadata.situationManager.SitMgrDependencies;
import com.ibm.amit.metadata.situationManager.SitMgrMetaData;
import com.ibm.amit.metadata.situationManager.Situation;
import com.ibm.amit.metadata.templateManager.LifespanTemplate;
import com.ibm.amit.metadata.templateManager.SituationTemplate;
import com.ibm.amit.metadata.templateManager.TemplateMgrMetaData;
import com.ibm.amit.metadata.templateManager.TemplateRuleSet;
import com.ibm.amit.metadata.templateManager.TemplateRuleSetInstance;
import com.ibm.amit.parser.AmtParseException;
import com.ibm.amit.parser.BaseParser;
import com.ibm.amit.parser.EventParserReply;
import com.ibm.amit.parser.Parser;
import com.ibm.amit.parser.ParserConstants;
import com.ibm.amit.parser.ParserError;
import com.ibm.amit.parser.ParserMessage;
import com.ibm.amit.parser.ParserReply;
import com.ibm.amit.utils.AmitModuleConstants;
import com.ibm.eep.Eep;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;

import org.apache.xerces.dom.NodeImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class SitMgrParser extends Parser implements
		AmitModuleConstants, ParserConstants {

    /**
     * Handed unchanged to every sub-parser this class creates.
     */
    Eep eep;

    /**
     * Metadata of the previous parser reply, or null when there is none; it is the source of
     * copied definitions and of the existence checks made before a removal.
     */
    SitMgrMetaData oldMetaData; 

    /**
     * The definition set under construction; initParsing replaces it at the start of every parse,
     * and every sub-parser writes into it.
     */
    SitMgrMetaData newMetaData; 

    /**
     * Shared with the sub-parsers, which add to it; a reply is marked successful only when this
     * list is empty at the end.
     */
    LinkedList parserErrors; 

    /**
     * Shared with the sub-parsers like parserErrors, and also receives the static-cycle warning.
     */
    LinkedList parserWarnings; 

    /**
     * Event type name to EventTypeData, taken from the event parser reply; an empty map when there
     * is no such reply.
     */
    HashMap newEventTypes; 

    /**
     * Names of events that are new or updated in the event parser reply, with duplicates removed.
     */
    ArrayList modifiedEvents; 

    /**
     * Key name to the DOM node that must be parsed for it in this run.
     */
    HashMap modifiedKeys; 

    /**
     * Lifespan name to the DOM node that must be parsed for it in this run.
     */
    HashMap modifiedLifespans; 

    /**
     * Situation name to the DOM node that must be parsed for it in this run.
     */
    HashMap modifiedSituations; 

    /**
     * Starts as a copy of the old events map; changed and removed events are taken out, and an
     * event may be replaced by a copy without a removed key.
     */
    HashMap copiedEventsWithoutParsing;

    /**
     * Old key objects carried into the new set unchanged; names leave this map when they are
     * modified, removed or queued for re-parsing.
     */
    HashMap copiedKeysWithoutParsing; 

    /**
     * Old lifespan objects carried into the new set unchanged, under the same rules as the copied
     * keys.
     */
    HashMap copiedLifespansWithoutParsing; 

    /**
     * Old situation objects carried into the new set unchanged, under the same rules as the copied
     * keys.
     */
    HashMap copiedSituationsWithoutParsing; 

    /**
     * Names of unchanged old keys that are parsed again because an event they depend on changed.
     */
    HashSet copiedKeysWithParsing; 

    /**
     * Key name to the list of event names that carry a segment of that key, copied from the old
     * metadata.
     */
    HashMap copiedKeyEvents; 

    /**
     * Names of unchanged old lifespans that are parsed again because an event or key they depend
     * on changed.
     */
    HashSet copiedLifespansWithParsing; 

    /**
     * Names of unchanged old situations that are parsed again because an event, key or lifespan
     * they depend on changed.
     */
    HashSet copiedSituationsWithParsing; 

    /**
     * Lifespan names belonging to modified template rule set instances; they are kept out of the
     * copy-with-parsing set and their old messages are cleared.
     */
    HashSet modifiedLifespanTemplateInstances; 

    /**
     * Situation names belonging to modified template rule set instances, handled like the lifespan
     * names above.
     */
    HashSet modifiedSituationTemplateInstances; 

    /**
     * Dependencies stored in the old metadata, or null on a first parse; they are read to find
     * which definitions an altered definition influences.
     */
    SitMgrDependencies oldDependencies; 

    /**
     * Copy-constructed from oldDependencies, then stripped of entries for every definition that is
     * changed or removed in this run.
     */
    SitMgrDependencies newDependencies; 

	/**
	 * Names of events removed according to the event parser reply; an empty list when there is no
	 * reply.
	 */
	private ArrayList removedEvents; 

	/**
	 * Key names removed in this run, published on newMetaData by initParsing.
	 */
	private HashSet removedKeys; 

	/**
	 * Lifespan names removed in this run, published on newMetaData by initParsing.
	 */
	private HashSet removedLifespans; 

	/**
	 * Situation names removed in this run, including those of removed template instances.
	 */
	private HashSet removedSituations; 

	/**
	 * When true, earlier messages carry over and unchanged definitions are copied as objects; when
	 * false, every definition is parsed again and priorities and active attributes are computed.
	 */
	private boolean iterativeParsing; 

	private IAmitLogger programLogger; 

	private IErrorHandler errorHandler; 

	/**
	 * Template manager metadata of the current run; null when no template input is given, and
	 * removeSitMgrDefinitions sets it to null.
	 */
	private TemplateMgrMetaData templateMgrMetadata; 

	/**
	 * Rebuilt by each parse call and readable afterwards through getIncrementalData.
	 */
	private SitMgrIncrementalData incrementalData = null;

    /**
     * Old database objects carried into the new set unchanged; unlike the other kinds, databases
     * are copied this way in non-iterative runs too.
     */
    private HashMap copiedDBsWithoutParsing; 

	/**
	 * Database name to the DOM node that must be parsed for it in this run.
	 */
	private HashMap modifiedDBs; 

	/**
	 * Database names removed in this run.
	 */
	private HashSet removedDBs; 

	/**
	 * Database names whose old definition is parsed again because it has a carried-over message.
	 */
	private HashSet copiedDBsWithParsing; 

	/**
	 * Errors, warnings and metadata start empty here, but every parse entry point replaces all
	 * three before use.
	 */
	public SitMgrParser(Eep newEep, IAmitLogger programLogger,
			IErrorHandler errHandler) {
		this.eep = newEep;
		this.programLogger = programLogger;
		this.errorHandler = errHandler;
		this.parserErrors = new LinkedList();
		this.parserWarnings = new LinkedList();
		this.newMetaData = new SitMgrMetaData();
	}

	public ParserReply parse(Metadata currentSet, Document newSet,
			EventParserReply eventParserReply, Document prevDoc,
			boolean removeDefs) throws AmtParseException {
		return null;
	}

	/**
	 * Stores the iteration flag and template metadata in fields before delegating, because the
	 * five-argument parse reads both from the fields; called directly, that overload keeps
	 * whatever values the last call left.
	 */
	public ParserReply parse(ParserReply oldParserReply, Document newDoc,
			EventParserReply eventParserReply,
			TemplateMgrMetaData templatesMetadata, boolean iterativeParse,
			Document prevDoc, boolean removeDefs) {
		this.iterativeParsing = iterativeParse;
		this.templateMgrMetadata = templatesMetadata;
		return parse(oldParserReply, newDoc, eventParserReply, prevDoc,
				removeDefs);
	}

	/**
	 * The steps run in a fixed order: incremental data must exist before initParsing reads it, and
	 * initParsing must build every group before createNewDefinitionSet exports them.
	 */
	public ParserReply parse(ParserReply oldParserReply, Document newDoc,
			EventParserReply eventParserReply, Document prevDoc,
			boolean removeDefs) {

		oldMetaData = null;
		if (oldParserReply != null) {
			oldMetaData = (SitMgrMetaData) oldParserReply.getMetaData();
		}

		// Old messages are kept only for iterative parsing with a previous reply;
		// cleanParserMessages then drops those that belong to definitions handled again in this
		// run.
		if ((oldParserReply != null) && iterativeParsing) {
			this.parserErrors = new LinkedList(oldParserReply.getErrors());
			this.parserWarnings = new LinkedList(oldParserReply.getWarnings());
		} else {
			this.parserErrors = new LinkedList();
			this.parserWarnings = new LinkedList();

		}

		boolean parserSuccess = false;

		// With prevDoc null, changes come from updateDefinition attributes (and removeDefs turns
		// them all into removals); otherwise they come from comparing the two documents.
		calculateIncrementalData(newDoc, prevDoc, removeDefs);

		initParsing(newDoc, eventParserReply);

		createNewDefinitionSet();

		// The changed names are attached after export, taken from the key sets of the node maps;
		// removed keys and lifespans were already set on newMetaData in initParsing.
		newMetaData
		.setModifiedKeys(new ArrayList(modifiedKeys.keySet()));
		newMetaData
		.setModifiedLifespans(new ArrayList(modifiedLifespans
				.keySet()));
		newMetaData.setRemovedSituations(new ArrayList(removedSituations));

		newMetaData.setModifiedDBs(new ArrayList(modifiedDBs.keySet()));
		newMetaData.setRemovedDBs(new ArrayList(removedDBs));

		// Success requires an empty error list, so an old error that survived cleaning still fails
		// this reply.
		if (this.parserErrors.isEmpty()) {
			parserSuccess = true;
		}

		ParserReply parserReply = new ParserReply(
				1, newMetaData, parserErrors,
				parserWarnings, parserSuccess);

		return parserReply;
	}

	/**
	 * Removes the named definitions from the old set without reading a document: initParsing gets
	 * a null document, so only the removal handling and the copy rules take effect, and templates
	 * are ignored because their metadata is cleared.
	 */
	public ParserReply removeSitMgrDefinitions(ParserReply oldParserReply,
			EventParserReply eventParserReply, LinkedList defNames) {

		oldMetaData = null;
		templateMgrMetadata = null;
		if (oldParserReply != null) {
			oldMetaData = (SitMgrMetaData) oldParserReply.getMetaData();
		}

		if ((oldParserReply != null) && iterativeParsing) {
			this.parserErrors = new LinkedList(oldParserReply.getErrors());
			this.parserWarnings = new LinkedList(oldParserReply.getWarnings());
		} else {
			this.parserErrors = new LinkedList();
			this.parserWarnings = new LinkedList();

		}

		boolean parserSuccess = false;

		// oldParserReply must not be null on this path, since calcIncrementalDataForRemoveDefs
		// reads the old lists from oldMetaData.
		calcIncrementalDataForRemoveDefs(defNames);

		initParsing(null, eventParserReply);

		createNewDefinitionSet();

		newMetaData
		.setModifiedKeys(new ArrayList(modifiedKeys.keySet()));
		newMetaData
		.setModifiedLifespans(new ArrayList(modifiedLifespans
				.keySet()));
		// iterativeParsing is not reset here, so it keeps the value set by the last parse call.
		newMetaData.setRemovedSituations(new ArrayList(removedSituations));

		if (this.parserErrors.isEmpty()) {
			parserSuccess = true;
		}

		ParserReply parserReply = new ParserReply(
				1, newMetaData, parserErrors,
				parserWarnings, parserSuccess);

		return parserReply;
	}

	/**
	 * A new SitMgrIncrementalData is made for every parse; mode 2 means attribute-driven changes,
	 * mode 1 means comparison, and in mode 1 the init methods apply removals up front because
	 * removed elements are absent from the new document.
	 */
	private void calculateIncrementalData(Document newDoc, Document prevDoc,
			boolean removeDefs) {
		incrementalData = new SitMgrIncrementalData();

		if (prevDoc == null) {
			incrementalData.setParsingModeUsed(2);
			this.calcIncrementalDataFromDoc(newDoc, removeDefs);
		} else {
			incrementalData.setParsingModeUsed(1);
			this.calcIncrementalDataByComparison(newDoc, prevDoc);
		}
	}

	/**
	 * Classifies definitions by their updateDefinition attribute: add, modify and remove are
	 * recorded, and any other value, or none, records nothing, so that definition stays a copy of
	 * the old one; a null document records nothing at all.
	 */
	private void calcIncrementalDataFromDoc(Document newDoc, boolean removeDefs) {
		if (newDoc == null) {
			return;
		}
		NodeList elements = newDoc.getElementsByTagName("keys");
		Node element, parentNode, superParentNode, node;
		String keyName, updateDefinition;
		int numOfElements, numOfNodes;
		NodeList nodes;

		numOfElements = elements.getLength();

		for (int i = 0; i < numOfElements; i++) {
			element = elements.item(i);
			// Keys containers are skipped when their grandparent is a version element, matched
			// case-insensitively; unlike lifespans and situations there is no templateRuleSet
			// check here.
			parentNode = ((Element) element).getParentNode();

			superParentNode = ((Element) parentNode).getParentNode();
			if (superParentNode.getNodeName().equalsIgnoreCase(
					"version")) {
				continue;
			}

			nodes = element.getChildNodes();
			numOfNodes = nodes.getLength();
			for (int j = 0; j < numOfNodes; j++) {
				node = nodes.item(j);
				if (node.getNodeName().equals("key")) {
					keyName = BaseParser.getAttribute(node,
							"name");
					updateDefinition = BaseParser.getAttribute(node,
							"updateDefinition");

					// For example, with removeDefs true a key marked add is recorded as removed,
					// so the whole document becomes a removal request.
					if (removeDefs) {
						updateDefinition = "remove";
					}

					if (updateDefinition
							.equals("add")) {
						incrementalData.addAddedKey(keyName);
					} else if (updateDefinition
							.equals("modify")) {
						incrementalData.addModifiedKey(keyName);
					} else if (updateDefinition
							.equals("remove")) {
						incrementalData.addRemovedKey(keyName);
					}
				}
			}
		}

		elements = newDoc.getElementsByTagName("lifespans");
		numOfElements = elements.getLength();

		String name;

		for (int i = 0; i < numOfElements; i++) {
			element = elements.item(i);
			parentNode = ((Element) element).getParentNode();

			// Lifespans directly inside a templateRuleSet are template bodies, not definitions,
			// and are left to the template handling.
			if (parentNode.getNodeName().equals("templateRuleSet")) {
				continue;
			}

			superParentNode = ((Element) parentNode).getParentNode();
			if (superParentNode.getNodeName().equalsIgnoreCase(
					"version")) {
				continue;
			}

			nodes = element.getChildNodes();
			numOfNodes = nodes.getLength();
			for (int j = 0; j < numOfNodes; j++) {
				node = nodes.item(j);
				if (node.getNodeName().equals("lifespan")) {
					name = BaseParser.getAttribute(node, "name");
					updateDefinition = BaseParser.getAttribute(node,
							"updateDefinition");

					if (removeDefs) {
						updateDefinition = "remove";
					}

					if (updateDefinition
							.equals("add")) {
						incrementalData.addAddedLifespan(name);
					} else if (updateDefinition
							.equals("modify")) {
						incrementalData.addModifiedLifespan(name);
					} else if (updateDefinition
							.equals("remove")) {
						incrementalData.addRemovedLifespan(name);
					}
				}
			}
		}

		// Situations use the same two filters as lifespans: template containers and containers
		// under a version element are skipped.
		elements = newDoc.getElementsByTagName("situations");
		numOfElements = elements.getLength();
		for (int i = 0; i < numOfElements; i++) {
			element = elements.item(i);
			parentNode = ((Element) element).getParentNode();

			if (parentNode.getNodeName().equals("templateRuleSet")) {
				continue;
			}

			superParentNode = ((Element) parentNode).getParentNode();
			if (superParentNode.getNodeName().equalsIgnoreCase(
					"version")) {
				continue;
			}

			nodes = element.getChildNodes();
			numOfNodes = nodes.getLength();
			for (int j = 0; j < numOfNodes; j++) {
				node = nodes.item(j);
				if (node.getNodeName().equals("situation")) {
					name = BaseParser.getAttribute(node, "name");
					updateDefinition = BaseParser.getAttribute(node,
							"updateDefinition");

					if (removeDefs) {
						updateDefinition = "remove";
					}

					if (updateDefinition
							.equals("add")) {
						incrementalData.addAddedSituation(name);
					} else if (updateDefinition
							.equals("modify")) {
						incrementalData.addModifiedSituation(name);
					} else if (updateDefinition
							.equals("remove")) {
						incrementalData.addRemovedSituation(name);
					}
				}
			}
		}

		String databaseName;

		// Database elements are matched anywhere in the document, with no container, version or
		// template filtering.
		nodes = newDoc.getElementsByTagName("database");
		numOfNodes = nodes.getLength();
		for (int i = 0; i < numOfNodes; i++) {

			node = nodes.item(i);
			databaseName = BaseParser.getAttribute(node, "name");
			updateDefinition = BaseParser.getAttribute(node,
					"updateDefinition");

			if (removeDefs) {
				updateDefinition = "remove";
			}

			if (updateDefinition.equals("add")) {
				incrementalData.addAddedDB(databaseName);
			} else if (updateDefinition
					.equals("modify")) {
				incrementalData.addModifiedDB(databaseName);
			} else if (updateDefinition
					.equals("remove")) {
				incrementalData.addRemovedDB(databaseName);
			}
		}
	}

	/**
	 * Builds name-to-node maps of keys, lifespans, situations and databases for both documents; a
	 * name only in the new document is added, a name in both whose nodes differ is modified, and a
	 * name only in the previous document is removed, while equal nodes record nothing. For
	 * example, previous keys A and B with new keys B (changed) and C give C added, B modified and
	 * A removed.
	 */
	private void calcIncrementalDataByComparison(Document newDoc,
			Document prevDoc) {

		HashMap prevKeysNodes = BaseParser.getRelevantNodesMap(prevDoc,
				"keys", "key", "name");
		HashMap newKeysNodes = BaseParser.getRelevantNodesMap(newDoc,
				"keys", "key", "name");
		String name;
		Iterator newIter, prevIter;

		newIter = newKeysNodes.keySet().iterator();
		while (newIter.hasNext()) {
			name = (String) newIter.next();
			if (prevKeysNodes.containsKey(name)) {

				if (!BaseParser.areNodesEqual((Node) prevKeysNodes.get(name),
						(Node) newKeysNodes.get(name))) {
					incrementalData.addModifiedKey(name);
				}
			} else {

				incrementalData.addAddedKey(name);
			}
		}

		// The second pass over the previous names is what detects removals, since the first pass
		// only sees names present in the new document.
		prevIter = prevKeysNodes.keySet().iterator();
		while (prevIter.hasNext()) {
			name = (String) prevIter.next();
			if (!newKeysNodes.containsKey(name)) {
				incrementalData.addRemovedKey(name);
			}
		}

		HashMap prevLifespansNodes = BaseParser.getRelevantNodesMap(prevDoc,
				"lifespans", "lifespan",
				"name");
		HashMap newLifespansNodes = BaseParser.getRelevantNodesMap(newDoc,
				"lifespans", "lifespan",
				"name");

		newIter = newLifespansNodes.keySet().iterator();
		while (newIter.hasNext()) {
			name = (String) newIter.next();
			if (prevLifespansNodes.containsKey(name)) {

				if (!BaseParser.areNodesEqual((Node) prevLifespansNodes
						.get(name), (Node) newLifespansNodes.get(name))) {
					incrementalData.addModifiedLifespan(name);
				}
			} else {
				incrementalData.addAddedLifespan(name);
			}
		}

		prevIter = prevLifespansNodes.keySet().iterator();
		while (prevIter.hasNext()) {
			name = (String) prevIter.next();
			if (!newLifespansNodes.containsKey(name)) {
				incrementalData.addRemovedLifespan(name);
			}
		}

		HashMap prevSituationsNodes = BaseParser.getRelevantNodesMap(prevDoc,
				"situations", "situation",
				"name");
		HashMap newSituationsNodes = BaseParser.getRelevantNodesMap(newDoc,
				"situations", "situation",
				"name");

		newIter = newSituationsNodes.keySet().iterator();
		while (newIter.hasNext()) {
			name = (String) newIter.next();
			if (prevSituationsNodes.containsKey(name)) {

				if (!BaseParser.areNodesEqual((Node) prevSituationsNodes
						.get(name), (Node) newSituationsNodes.get(name))) {
					incrementalData.addModifiedSituation(name);
				}
			} else {
				incrementalData.addAddedSituation(name);
			}
		}

		prevIter = prevSituationsNodes.keySet().iterator();
		while (prevIter.hasNext()) {
			name = (String) prevIter.next();
			if (!newSituationsNodes.containsKey(name)) {
				incrementalData.addRemovedSituation(name);
			}
		}

        HashMap prevDBsNodes = BaseParser.getRelevantNodesMap(prevDoc,
				"databases", "database",
				"name");
		HashMap newDBsNodes = BaseParser.getRelevantNodesMap(newDoc,
				"databases", "database",
				"name");

		newIter = newDBsNodes.keySet().iterator();
		while (newIter.hasNext()) {
			name = (String) newIter.next();
			if (prevDBsNodes.containsKey(name)) {

				if (!BaseParser.areNodesEqual((Node) prevDBsNodes.get(name),
						(Node) newDBsNodes.get(name))) {
					incrementalData.addModifiedDB(name);
				}
			} else {
				incrementalData.addAddedDB(name);
			}
		}

		prevIter = prevDBsNodes.keySet().iterator();
		while (prevIter.hasNext()) {
			name = (String) prevIter.next();
			if (!newDBsNodes.containsKey(name)) {
				incrementalData.addRemovedDB(name);
			}
		}
	}

	/**
	 * Each requested name is checked against old keys, then lifespans, then situations, then
	 * databases, and only the first match is removed; a name found in none of them is ignored
	 * without an error. Mode 1 is set so the init methods apply these removals up front.
	 */
	private void calcIncrementalDataForRemoveDefs(LinkedList defNames) {
		incrementalData = new SitMgrIncrementalData();
		incrementalData
				.setParsingModeUsed(1);

		HashMap oldKeys = oldMetaData.getKeysList();
		HashMap oldLifespans = oldMetaData.getLifespansList();
		HashMap oldSituations = oldMetaData.getSituationsList();
        HashMap oldDBs = oldMetaData.getDatabasesList();

		Iterator defsIter = defNames.iterator();
		String name;
		while (defsIter.hasNext()) {
			name = (String) defsIter.next();
			if (oldKeys.containsKey(name)) {
				incrementalData.addRemovedKey(name);
			} else if (oldLifespans.containsKey(name)) {
				incrementalData.addRemovedLifespan(name);
			} else if (oldSituations.containsKey(name)) {
				incrementalData.addRemovedSituation(name);
            } else if (oldDBs.containsKey(name)) {
                incrementalData.addRemovedDB(name);
    }
        }
    }

	/**
	 * The order matters: dependencies are set up first because every handler removes entries from
	 * newDependencies; events come before keys because removing a key edits
	 * copiedEventsWithoutParsing; template handling runs after the per-kind methods because it
	 * edits the copied maps they create; the copy-with-parsing search needs all modified and
	 * removed names; and message cleaning consults every one of these collections.
	 */
	private void initParsing(Document newDoc, EventParserReply eventParserReply) {
		if (oldMetaData == null) {
			oldDependencies = null;
			newDependencies = new SitMgrDependencies();
		} else {
			oldDependencies = oldMetaData.getParserDependencies();
			newDependencies = new SitMgrDependencies(oldDependencies);
		}
		newMetaData = new SitMgrMetaData();
		newMetaData.setParserDependencies(newDependencies);

		initEventsParsing(eventParserReply);

		initKeysParsing(newDoc);

		initLifespansParsing(newDoc);

		initSituationsParsing(newDoc);

		initDatabaseParsing(newDoc);

		initTemplateInstancesParsing();

		// Removed situations and the database lists are published later, in the parse methods,
		// after export.
		newMetaData.setRemovedKeys(removedKeys);
		newMetaData.setRemovedLifespans(removedLifespans);

		findCopiedDefinitionsForParsing();
		cleanParserMessages();

	}

	/**
	 * Modified instances are handled before removed ones.
	 */
	private void initTemplateInstancesParsing() {
		initModifiedTemplateInstancesParsing();
		initRemovedTemplateInstancesParsing();
	}

	/**
	 * For every old instance that was modified, its lifespans and situations stop being copied,
	 * lose their dependency entries and are recorded, so they are neither copied nor queued for
	 * copy-with-parsing and their old messages are cleared.
	 */
	private void initModifiedTemplateInstancesParsing() {
		modifiedLifespanTemplateInstances = new HashSet();
		modifiedSituationTemplateInstances = new HashSet();

		// The two sets are created before this return so later contains checks work even without
		// template input.
		if (templateMgrMetadata == null) {
			return;
		}

		LinkedList modifiedTemplateRuleSetInstances = templateMgrMetadata
				.getModifiedOldInstances();

		ListIterator it = modifiedTemplateRuleSetInstances.listIterator();
		TemplateRuleSetInstance oldTemplateRuleSetInstance;
		Iterator namesIt;
		String lifespanName;
		String situationName;
		while (it.hasNext()) {
			oldTemplateRuleSetInstance = (TemplateRuleSetInstance) it.next();

			namesIt = oldTemplateRuleSetInstance.getLifespanNamesIterator();
			while (namesIt.hasNext()) {
				lifespanName = (String) namesIt.next();
				if (copiedLifespansWithoutParsing.containsKey(lifespanName)) {
					copiedLifespansWithoutParsing.remove(lifespanName);
				}
				// Lifespans lose both their dependent and their influencer entries, while
				// situations below lose only their dependent entries.
				newDependencies.removeDependentLifespan(lifespanName);
				newDependencies.removeLifespanInluencer(lifespanName);
				modifiedLifespanTemplateInstances.add(lifespanName);
			}

			namesIt = oldTemplateRuleSetInstance.getSituationNamesIterator();
			while (namesIt.hasNext()) {
				situationName = (String) namesIt.next();
				if (copiedSituationsWithoutParsing.containsKey(situationName)) {
					copiedSituationsWithoutParsing.remove(situationName);
				}
				newDependencies.removeDependentSituation(situationName);
				modifiedSituationTemplateInstances.add(situationName);
			}
		}
	}

	/**
	 * Starts from a copy of the old lifespans map, applies up-front removals in comparison mode,
	 * then classifies each lifespan element of the document through prepareLifespanParsing.
	 */
	private void initLifespansParsing(Document newDoc) {
		if (oldMetaData != null) {
			HashMap oldLifespans = oldMetaData.getLifespansList();
			this.copiedLifespansWithoutParsing = new HashMap(oldLifespans);
		} else {
			copiedLifespansWithoutParsing = new HashMap();
		}

		modifiedLifespans = new HashMap();
		removedLifespans = new HashSet();

		// In comparison mode removed lifespans do not appear in the new document, so they are
		// removed here from the incremental data; in attribute mode they appear as nodes and
		// prepareLifespanParsing removes them after an existence check.
		if (incrementalData.getParsingModeUsed() == 1) {
			handleRemovedLifespans();
		}

		// Removal-only and template-only runs pass no document and stop after the removals.
		if (newDoc == null) {
			return;
		}

		// lifespans nested in versions are ignored when parsing
		NodeList lifespans = newDoc.getElementsByTagName("lifespans");
		Node lifespansElement, lifespanNode, parentNode, superParentNode;
		int numOfLifespansElements = lifespans.getLength();
		NodeList lifespanNodes;
		int numOfNodes;

		for (int i = 0; i < numOfLifespansElements; i++) {
			lifespansElement = lifespans.item(i);
			parentNode = ((Element) lifespansElement).getParentNode();
			// there might be templates (ignore)
			if (parentNode.getNodeName().equals("templateRuleSet")) {
				continue;
			}
			// skip lifespans that belong to a version element
			superParentNode = ((Element) parentNode).getParentNode();
			if (superParentNode.getNodeName().equalsIgnoreCase("version")) {
				continue;
			}

			lifespanNodes = lifespansElement.getChildNodes();
			numOfNodes = lifespanNodes.getLength();
			for (int j = 0; j < numOfNodes; j++) {
				lifespanNode = lifespanNodes.item(j);
				if (lifespanNode.getNodeName().equals("lifespan")) {
					prepareLifespanParsing(lifespanNode);
				}
			}
		}

	}

	/**
	 * Removes every name listed as removed without checking that the old set held it, and drops
	 * its dependency entries.
	 */
	private void handleRemovedLifespans() {
		Iterator removedIter = incrementalData.getRemovedLifespans()
				.iterator();
		String name;
		while (removedIter.hasNext()) {
			name = (String) removedIter.next();
			if (copiedLifespansWithoutParsing.containsKey(name)) {
				copiedLifespansWithoutParsing.remove(name);
			}
			removedLifespans.add(name);
			newDependencies.removeDependentLifespan(name);
			newDependencies.removeLifespanInluencer(name);
		}
	}

	/**
	 * Every lifespan and situation of a removed template instance becomes a removed definition,
	 * whether it sat in the plain copy map or in the copy-with-parsing set.
	 */
	private void initRemovedTemplateInstancesParsing() {
		if (templateMgrMetadata == null) {
			return;
		}

		LinkedList removedTemplateRuleSetInstances = templateMgrMetadata
				.getRemovedInstances();
		ListIterator it = removedTemplateRuleSetInstances.listIterator();
		TemplateRuleSetInstance templateRuleSetInstance;
		Iterator namesIt;
		String lifespanName;
		String situationName;
		while (it.hasNext()) {
			templateRuleSetInstance = (TemplateRuleSetInstance) it.next();

			namesIt = templateRuleSetInstance.getLifespanNamesIterator();
			while (namesIt.hasNext()) {
				lifespanName = (String) namesIt.next();
				if (copiedLifespansWithoutParsing.containsKey(lifespanName)) {
					copiedLifespansWithoutParsing.remove(lifespanName);
				}
				if (copiedLifespansWithParsing.contains(lifespanName)) {
					copiedLifespansWithParsing.remove(lifespanName);
				}
				removedLifespans.add(lifespanName);
				newDependencies.removeDependentLifespan(lifespanName);
				newDependencies.removeLifespanInluencer(lifespanName);
			}

			namesIt = templateRuleSetInstance.getSituationNamesIterator();
			while (namesIt.hasNext()) {
				situationName = (String) namesIt.next();
				if (copiedSituationsWithoutParsing.containsKey(situationName)) {
					copiedSituationsWithoutParsing.remove(situationName);
				}
				if (copiedSituationsWithParsing.contains(situationName)) {
					copiedSituationsWithParsing.remove(situationName);
				}
				removedSituations.add(situationName);
				newDependencies.removeDependentSituation(situationName);
			}
		}

		// The removed instances are cleared once processed, so the template metadata stops listing
		// them.
		templateMgrMetadata.clearRemovedTemplateRuleSetInstances();
	}

	/**
	 * In iterative runs, drops carried-over messages about definitions that are removed, modified
	 * or re-parsed in this run, so only fresh messages describe them; messages of other definition
	 * types stay.
	 */
	void cleanParserMessages() {

		if (!iterativeParsing) {
			return;
		}

		// The loop walks a snapshot of both lists because the clean methods remove messages from
		// parserErrors and parserWarnings while it runs.
		LinkedList parserMsgs = new LinkedList(parserErrors);
		parserMsgs.addAll(parserWarnings);
		ListIterator it = parserMsgs.listIterator();
		ParserMessage msg;
		String definitionType;

		while (it.hasNext()) {
			msg = (ParserMessage) it.next();
			definitionType = msg.getDefinition();


			if (definitionType.equals("Key")) {
				cleanKeyMessage(msg);
				continue;
			}
			if (definitionType.equals("Lifespan")
					|| definitionType
					.equals("LifespanTemplateInstance")) {
				cleanLifespanMessage(msg);
				continue;
			}
			if (definitionType.equals("Situation")
					|| definitionType
					.equals("SituationTemplateInstance")) {
				cleanSituationMessage(msg);
				continue;
            }
			if (definitionType
					.equals("Database")) {
				cleanDatabaseMessage(msg);
				continue;
			}
		}
	}

	/**
	 * A key message goes when the key is removed or modified, or when the key is re-parsed and the
	 * message's segment names an event modified in this run; for example, a copied-with-parsing
	 * key keeps a message tied to an unchanged event segment.
	 */
	void cleanKeyMessage(ParserMessage msg) {
		String keyName = msg.getDefinitionName();
		if (removedKeys.contains(keyName)
				|| modifiedKeys.containsKey(keyName)
				|| ((copiedKeysWithParsing.contains(keyName)) && newMetaData
						.isModified("event", msg
								.getDefinitionSegmentName()))) {
			// The message type decides which list it is removed from.
			if (msg instanceof ParserError) {
				parserErrors.remove(msg);
			} else {
                parserWarnings.remove(msg);
			}
		}
	}

	/**
	 * A lifespan message goes when its lifespan is removed, modified, re-parsed or part of a
	 * modified template instance.
	 */
	void cleanLifespanMessage(ParserMessage msg) {
		String lifespanName = msg.getDefinitionName();
		if (removedLifespans.contains(lifespanName)
				|| modifiedLifespans.containsKey(lifespanName)
				|| copiedLifespansWithParsing.contains(lifespanName)
				|| modifiedLifespanTemplateInstances.contains(lifespanName)) {
			if (msg instanceof ParserError) {
				parserErrors.remove(msg);
			} else {
				parserWarnings.remove(msg);
			}
		}
	}

	/**
	 * Static-cycle messages are always dropped because checkSituationsForCycles computes them
	 * afresh on every parse; other situation messages follow the same rules as lifespans.
	 */
	void cleanSituationMessage(ParserMessage msg) {
		String sitName = msg.getDefinitionName();

		if (msg.getDefinitionSegmentName().equalsIgnoreCase(
				"situationStaticCycles")
				|| removedSituations.contains(sitName)
				|| modifiedSituations.containsKey(sitName)
				|| copiedSituationsWithParsing.contains(sitName)
				|| modifiedSituationTemplateInstances.contains(sitName)) {
			if (msg instanceof ParserError) {
				parserErrors.remove(msg);
			} else {
				parserWarnings.remove(msg);
			}
		}
	}

    /**
     * A database message goes when its database is modified, removed or queued for re-parsing.
     */
    void cleanDatabaseMessage(ParserMessage msg) {
		String dbName = msg.getDefinitionName();

        if (modifiedDBs.containsKey(dbName)
				|| removedDBs.contains(dbName)
				|| copiedDBsWithParsing.contains(dbName)) {
			if (msg instanceof ParserError) {
				parserErrors.remove(msg);
			} else {
				parserWarnings.remove(msg);
			}
		}
	}

	/**
	 * Starts from a copy of the old events, then takes out every new, updated or removed event
	 * named by the event parser reply; removed events also lose their dependency entries, and a
	 * null reply leaves empty lists.
	 */
	private void initEventsParsing(EventParserReply eventParserReply) {
		if (oldMetaData == null) {
			copiedEventsWithoutParsing = new HashMap();
		} else {
			copiedEventsWithoutParsing = new HashMap(oldMetaData
					.getEventsList());
		}

		if (eventParserReply == null) {
			this.removedEvents = new ArrayList();
			this.modifiedEvents = new ArrayList();
            newMetaData.setModifiedEvents(modifiedEvents);
			newEventTypes = new HashMap();
			return;
		}

		removedEvents = eventParserReply.getRemovedEvents();
		newMetaData.setRemovedEvents(removedEvents);

		// Collecting through a HashSet removes names that are both new and updated, so the order
		// of modifiedEvents is not defined.
		HashSet modifiedEventsSet = new HashSet(eventParserReply.getNewEvents());
		modifiedEventsSet.addAll(eventParserReply.getUpdatedEvents());
		modifiedEvents = new ArrayList(modifiedEventsSet);
		newMetaData.setModifiedEvents(modifiedEvents);

		newEventTypes = ((EventTypesMetadata) eventParserReply.getMetaData())
				.getEventTypes();

		Iterator it = modifiedEvents.iterator();
		String eventName;
		while (it.hasNext()) {
			eventName = (String) it.next();
			copiedEventsWithoutParsing.remove(eventName);
		}

		it = removedEvents.iterator();
		while (it.hasNext()) {
			eventName = (String) it.next();
			copiedEventsWithoutParsing.remove(eventName);
			newDependencies.removeDependentSituation(eventName);
			newDependencies.removeEventInluencer(eventName);
		}
	}

	/**
	 * Same scheme as the lifespans, plus a copy of the old key-to-events map; keys containers are
	 * skipped only when under a version element.
	 */
	private void initKeysParsing(Document newDoc) {
		if (oldMetaData != null) {
			HashMap oldKeys = oldMetaData.getKeysList();
			this.copiedKeysWithoutParsing = new HashMap(oldKeys);
			this.copiedKeyEvents = new HashMap(oldMetaData.getKeyEventsList());
		} else {
			this.copiedKeysWithoutParsing = new HashMap();
			this.copiedKeyEvents = new HashMap();
		}
		modifiedKeys = new HashMap();
		removedKeys = new HashSet();

		if (incrementalData.getParsingModeUsed() == 1) {
			handleRemovedKeys();
		}

		if (newDoc == null) {
			return;
		}

		
		NodeList keys = newDoc.getElementsByTagName("keys");
		Node keysElement, keyNode, parentNode, superParentNode;
		int numOfKeysElements = keys.getLength();
		NodeList keyNodes;
		int numOfNodes;

		for (int i = 0; i < numOfKeysElements; i++) {
			keysElement = keys.item(i);
			parentNode = ((Element) keysElement).getParentNode();
			superParentNode = ((Element) parentNode).getParentNode();
			if (superParentNode.getNodeName().equalsIgnoreCase("version")) {
				continue;
			}
			keyNodes = keysElement.getChildNodes();
			numOfNodes = keyNodes.getLength();
			for (int j = 0; j < numOfNodes; j++) {
				keyNode = keyNodes.item(j);
				if (keyNode.getNodeName().equals("key")) {
					prepareKeyParsing(keyNode);
				}
			}
		}
		
	}

	/**
	 * Besides dropping the key and its dependency entries, strips the key from every event that is
	 * still copied as an old object.
	 */
	private void handleRemovedKeys() {
		Iterator removedIter = incrementalData.getRemovedKeys().iterator();
		String name;
		while (removedIter.hasNext()) {
			name = (String) removedIter.next();
			if (copiedKeysWithoutParsing.containsKey(name)) {
				copiedKeysWithoutParsing.remove(name);
			}
			removeEventKeySegments(name);
			removedKeys.add(name);
			newDependencies.removeDependentKey(name);
			newDependencies.removeKeyInluencer(name);
		}
	}

	/**
	 * In iterative runs with old dependencies, moves unchanged definitions influenced by a changed
	 * one into the copy-with-parsing sets: events influence keys, lifespans and situations; keys
	 * influence lifespans and situations; lifespans influence situations. Only removed and
	 * modified names feed these loops, so a definition moved here does not in turn move the
	 * definitions it influences.
	 */
	private void findCopiedDefinitionsForParsing() {
		copiedKeysWithParsing = new HashSet();
		copiedLifespansWithParsing = new HashSet();
		copiedSituationsWithParsing = new HashSet();
        copiedDBsWithParsing = new HashSet();
		// The four sets are created before this return so the export and clean code can iterate
		// them in every mode.
		if ((oldDependencies == null) || (!iterativeParsing)) {

			return;
		}

		ArrayList events = new ArrayList(removedEvents);
		events.addAll(modifiedEvents);
		Iterator it = events.listIterator();
		String defName;
		while (it.hasNext()) {
			defName = (String) it.next();
			addCopiedDefsInfluencedByEvent(defName);
		}

		ArrayList keys = new ArrayList(removedKeys);
		keys.addAll(modifiedKeys.keySet());
		it = keys.listIterator();
		while (it.hasNext()) {
			defName = (String) it.next();
			addCopiedDefsInfluencedByKey(defName);
		}

		ArrayList lifespans = new ArrayList(removedLifespans);
		lifespans.addAll(modifiedLifespans.keySet());
		it = lifespans.listIterator();
		while (it.hasNext()) {
			defName = (String) it.next();
			addCopiedDefsInfluencedByLifespan(defName);
		}

		// Databases are not tracked in the dependencies; instead any database with a carried-over
		// message is re-parsed.
		addCopiedDBsFromErrors();
	}

	/**
	 * For example, an unchanged database with an old warning moves to copy-with-parsing, which
	 * lets cleanDatabaseMessage drop that warning and lets the re-parse report it again if it
	 * still applies.
	 */
	private void addCopiedDBsFromErrors() {
		LinkedList parserMsgs = new LinkedList(parserErrors);
		parserMsgs.addAll(parserWarnings);
		ListIterator it = parserMsgs.listIterator();
		ParserMessage msg;
		String definitionType, dbName;

		while (it.hasNext()) {
			msg = (ParserMessage) it.next();
			definitionType = msg.getDefinition();
			if (definitionType
							.equals("Database")) {
                dbName = msg.getDefinitionName();
				if (modifiedDBs.containsKey(dbName)
						|| removedDBs.contains(dbName)
						|| copiedDBsWithParsing.contains(dbName)) {
					continue;
				}
				copiedDBsWithoutParsing.remove(dbName);
				copiedDBsWithParsing.add(dbName);
				}
			}
		}

	private void addCopiedDefsInfluencedByEvent(String eventName) {
		if (oldDependencies == null) {
			return;
		}
		// The dependency getters may return null, which the update methods treat as no influenced
		// definitions.
		HashSet influencedDefs = oldDependencies
				.getKeysInfluencedByEvent(eventName);
		updateCopiedKeysWithParsing(influencedDefs);
		influencedDefs = oldDependencies
				.getLifespansInfluencedByEvent(eventName);
		updateCopiedLifespansWithParsing(influencedDefs);
		influencedDefs = oldDependencies
				.getSituationsInfluencedByEvent(eventName);
		updateCopiedSituationsWithParsing(influencedDefs);
	}

	private void addCopiedDefsInfluencedByKey(String keyName) {
		if (oldDependencies == null) {
			return;
		}
		HashSet influencedDefs = oldDependencies
				.getLifespansInfluencedByKey(keyName);
		updateCopiedLifespansWithParsing(influencedDefs);
		influencedDefs = oldDependencies
				.getSituationsInfluencedByKey(keyName);
		updateCopiedSituationsWithParsing(influencedDefs);

	}

	private void addCopiedDefsInfluencedByLifespan(String lifespanName) {
		if (oldDependencies == null) {
			return;
		}
		HashSet influencedDefs = oldDependencies
				.getSituationsInfluencedByLifespan(lifespanName);
		updateCopiedSituationsWithParsing(influencedDefs);
	}

	/**
	 * A lifespan is queued only when it is not modified, already queued, removed or part of a
	 * modified template instance; taking it out of the plain copy map keeps it from being exported
	 * twice.
	 */
	private void updateCopiedLifespansWithParsing(HashSet influencedLifespans) {
		if (influencedLifespans == null) {
			return;
		}
		Iterator it = influencedLifespans.iterator();
		String lifespanName;
		while (it.hasNext()) {
			lifespanName = (String) it.next();
			if ((!modifiedLifespans.containsKey(lifespanName))
					&& (!copiedLifespansWithParsing.contains(lifespanName))
					&& (!removedLifespans.contains(lifespanName))
					&& (!this.modifiedLifespanTemplateInstances

                    .contains(lifespanName))) {
				copiedLifespansWithoutParsing.remove(lifespanName);
				copiedLifespansWithParsing.add(lifespanName);
			}
		}
	}

	/**
	 * Same rule as for lifespans, applied to situations.
	 */
	private void updateCopiedSituationsWithParsing(HashSet influencedSituations) {
		if (influencedSituations == null) {
			return;
		}
		Iterator it = influencedSituations.iterator();
		String sitName;
		while (it.hasNext()) {
			sitName = (String) it.next();
			if ((!modifiedSituations.containsKey(sitName))
					&& (!copiedSituationsWithParsing.contains(sitName))
					&& (!removedSituations.contains(sitName))
					&& (!this.modifiedSituationTemplateInstances

                    .contains(sitName))) {
				copiedSituationsWithoutParsing.remove(sitName);
				copiedSituationsWithParsing.add(sitName);
			}
		}
	}

	/**
	 * A queued key also loses its copied event list, so the re-parse is the only source of that
	 * list.
	 */
	private void updateCopiedKeysWithParsing(HashSet influencedKeys) {
		if (influencedKeys == null) {
			return;
		}
		Iterator it = influencedKeys.iterator();
		String keyName;
		while (it.hasNext()) {
			keyName = (String) it.next();
			if ((!modifiedKeys.containsKey(keyName))
					&& (!copiedKeysWithParsing.contains(keyName))
					&& (!removedKeys.contains(keyName))) {
				copiedKeysWithoutParsing.remove(keyName);
				copiedKeyEvents.remove(keyName);
				copiedKeysWithParsing.add(keyName);
			}
		}
	}

	/**
	 * Added or modified keys are parsed from their node and lose their old copy, event segments
	 * and dependency entries. A removed key must exist in the old metadata, otherwise an error
	 * carrying the line number from the node's "Line" user data is added; keys with neither flag
	 * stay as copies.
	 */
	private void prepareKeyParsing(Node node) {
		String keyName = BaseParser.getAttribute(node, "name");
		String keyNodeLineNum = (String) ((NodeImpl) node)
				.getUserData("Line");

		// A key marked add that already exists in the old set takes this same branch and replaces
		// the old one.
		if (incrementalData.isKeyAdded(keyName)
				|| incrementalData.isKeyModified(keyName)) {
			copiedKeysWithoutParsing.remove(keyName);
			removeEventKeySegments(keyName);
			modifiedKeys.put(keyName, node);
			newDependencies.removeDependentKey(keyName);
			newDependencies.removeKeyInluencer(keyName);
			return;
		}

		if (incrementalData.isKeyRemoved(keyName)) {
			if (oldMetaData == null) {
				BaseParser.addParserError(parserErrors,
						"Key", keyName,
						keyNodeLineNum,
						"Unable to remove the key definition. The key does not exist in the original definition set.");
				return;
			}

			try {
				oldMetaData.getKey(keyName);
			} catch (NoSuchElementException noSuchElemEx) {
				BaseParser.addParserError(parserErrors,
						"Key", keyName,
						keyNodeLineNum,
						"Unable to remove the key definition. The key does not exist in the original definition set.");
				return;
			}
			if (copiedKeysWithoutParsing.containsKey(keyName)) {
				copiedKeysWithoutParsing.remove(keyName);
			}
			removeEventKeySegments(keyName);
			removedKeys.add(keyName);
			newDependencies.removeDependentKey(keyName);
			newDependencies.removeKeyInluencer(keyName);
			return;
		}

	}

	
	/**
	 * Only iterative runs need this, because a non-iterative run rebuilds every event. For each
	 * event listed for the key that is still a plain copy, the map entry is replaced by an Event
	 * built from the old one, with the key taken out of its keys map.
	 */
	void removeEventKeySegments(String keyName) {
		if (!iterativeParsing) {
			return;
		}
		ArrayList eventKeySegments = (ArrayList) copiedKeyEvents
				.remove(keyName);
		// A key with no entry in copiedKeyEvents has no event segments to strip.
		if (eventKeySegments == null) {
			return;
		}
		ListIterator it = eventKeySegments.listIterator();
		Event oldEvent, newEvent;
		HashMap eventKeys;
		String eventName;
		while (it.hasNext()) {
			eventName = (String) it.next();
			if (copiedEventsWithoutParsing.containsKey(eventName)) {
				oldEvent = (Event) copiedEventsWithoutParsing.get(eventName);
				newEvent = new Event(oldEvent);
				eventKeys = newEvent.getKeys();
				eventKeys.remove(keyName);
				copiedEventsWithoutParsing.put(eventName, newEvent);
			}
		}
	}

	/**
	 * Same classification as prepareKeyParsing, applied to lifespans, without any event segment
	 * handling.
	 */
	private void prepareLifespanParsing(Node node) {
		String lifespanName = BaseParser.getAttribute(node,
				"name");
		String lifespanNodeLineNum = (String) ((NodeImpl) node)
				.getUserData("Line");

		if (incrementalData.isLifespanAdded(lifespanName)
				|| incrementalData.isLifespanModified(lifespanName)) {
			copiedLifespansWithoutParsing.remove(lifespanName); 
			modifiedLifespans.put(lifespanName, node);
			newDependencies.removeDependentLifespan(lifespanName);
			newDependencies.removeLifespanInluencer(lifespanName);
			return;
		}

		if (incrementalData.isLifespanRemoved(lifespanName)) {
			if (oldMetaData == null) {
				BaseParser.addParserError(parserErrors,
						"Lifespan", lifespanName,
						lifespanNodeLineNum,
						"Unable to remove the lifespan definition. The lifespan does not exist in the original definition set.");
				return;
			}

			try {
				oldMetaData.getLifespan(lifespanName);
			} catch (NoSuchElementException noSuchElemEx) {
				BaseParser.addParserError(parserErrors,
						"Lifespan", lifespanName,
						lifespanNodeLineNum,
						"Unable to remove the lifespan definition. The lifespan does not exist in the original definition set.");
				return;
			}
			if (copiedLifespansWithoutParsing.containsKey(lifespanName)) {
				copiedLifespansWithoutParsing.remove(lifespanName);
			}
			removedLifespans.add(lifespanName);
			newDependencies.removeDependentLifespan(lifespanName);
			newDependencies.removeLifespanInluencer(lifespanName);
			return;
		}

	}

	/**
	 * Same scheme as initLifespansParsing, applied to situations.
	 */
	private void initSituationsParsing(Document newDoc) {
		if (oldMetaData != null) {
			HashMap oldSituations = oldMetaData.getSituationsList();
			this.copiedSituationsWithoutParsing = new HashMap(oldSituations);
		} else {
			copiedSituationsWithoutParsing = new HashMap();
		}

		modifiedSituations = new HashMap();
		removedSituations = new HashSet();

		if (incrementalData.getParsingModeUsed() == 1) {
			handleRemovedSituations();
		}

		if (newDoc == null) {
			return;
		}

		NodeList situations = newDoc
				.getElementsByTagName("situations");
		Node situationsElement, situationNode, parentNode,superParentNode;
		int numOfSituationsElements = situations.getLength();
		NodeList situationNodes;
		int numOfNodes;

		for (int i = 0; i < numOfSituationsElements; i++) {
			situationsElement = situations.item(i);
			
			// there might be templates (ignore)
			parentNode = ((Element) situationsElement).getParentNode();
			if (parentNode.getNodeName()
					.equals("templateRuleSet")) {
				continue;
			}

			// skip situations that belong to a version element
			superParentNode = ((Element) parentNode).getParentNode();
			if (superParentNode.getNodeName().equalsIgnoreCase(
					"version")) {
				continue;
			}

			situationNodes = situationsElement.getChildNodes();
			numOfNodes = situationNodes.getLength();
			for (int j = 0; j < numOfNodes; j++) {
				situationNode = situationNodes.item(j);
				if (situationNode.getNodeName().equals(
						"situation")) {
					prepareSituationParsing(situationNode);
				}
			}
		}

	}

	/**
	 * Removed situations lose only their dependent entries; no influencer entry is dropped for
	 * them.
	 */
	private void handleRemovedSituations() {
		Iterator removedIter = incrementalData.getRemovedSituations()
				.iterator();
		String name;
		while (removedIter.hasNext()) {
			name = (String) removedIter.next();
			if (copiedSituationsWithoutParsing.containsKey(name)) {
				copiedSituationsWithoutParsing.remove(name);
			}
			removedSituations.add(name);
			newDependencies.removeDependentSituation(name);
		}
	}

	/**
	 * Same classification as the keys and lifespans, except that a modified or removed situation
	 * drops only its dependent entries.
	 */
	private void prepareSituationParsing(Node node) {
		String situationName = BaseParser.getAttribute(node,
				"name");
		String situationNodeLineNum = (String) ((NodeImpl) node)
				.getUserData("Line");

		
		if (incrementalData.isSituationAdded(situationName)
				|| incrementalData.isSituationModified(situationName)) {
			copiedSituationsWithoutParsing.remove(situationName);
			modifiedSituations.put(situationName, node);
			newDependencies.removeDependentSituation(situationName);
			return;
		}

		if (incrementalData.isSituationRemoved(situationName)) {
			if (oldMetaData == null) {
				BaseParser.addParserError(parserErrors,
						"Situation", situationName,
						situationNodeLineNum,
						"Unable to remove the situation definition. The Situation does not exist in the original definition set.");
				return;
			}

			try {
				oldMetaData.getSituation(situationName);
			} catch (NoSuchElementException noSuchElemEx) {
				BaseParser.addParserError(parserErrors,
						"Situation", situationName,
						situationNodeLineNum,
						"Unable to remove the situation definition. The Situation does not exist in the original definition set.");
				return;
			}
			if (copiedSituationsWithoutParsing.containsKey(situationName)) {
				copiedSituationsWithoutParsing.remove(situationName);
			}
			removedSituations.add(situationName);
			newDependencies.removeDependentSituation(situationName);
			return;
		}

	}

	/**
	 * Databases keep no dependency bookkeeping; they are only sorted into copied, modified and
	 * removed.
	 */
	private void initDatabaseParsing(Document newDoc) {
		if (oldMetaData != null) {
			HashMap oldDBs = oldMetaData.getDatabasesList();
			copiedDBsWithoutParsing = new HashMap(oldDBs);
		} else {
			copiedDBsWithoutParsing = new HashMap();
		}

		modifiedDBs = new HashMap();
		removedDBs = new HashSet();

		if (incrementalData.getParsingModeUsed() == 1) {
			handleRemovedDBs();
		}

		if (newDoc == null) {
			return;
		}

		NodeList databaseNodes = newDoc
				.getElementsByTagName("database");

		Node databaseNode;
		int numOfNodes = databaseNodes.getLength();

		for (int i = 0; i < numOfNodes; i++) {
			databaseNode = databaseNodes.item(i);
			prepareDatabaseParsing(databaseNode);
		}
	}

	/**
	 * No existence check is made here; an unknown name is simply recorded as removed.
	 */
	private void handleRemovedDBs() {
		Iterator removedIter = incrementalData.getRemovedDBs()
				.iterator();
		String name;
		while (removedIter.hasNext()) {
			name = (String) removedIter.next();
			if (copiedDBsWithoutParsing.containsKey(name)) {
				copiedDBsWithoutParsing.remove(name);
			}
			removedDBs.add(name);
		}
	}

	/**
	 * A database marked for removal must exist in the old metadata, otherwise an error with its
	 * line number is reported and nothing else changes.
	 */
	private void prepareDatabaseParsing(Node node) {
		String databaseNodeLineNum = (String) ((NodeImpl) node)
				.getUserData("Line");
		String dbName = BaseParser.getAttribute(node, "name");

		if (incrementalData.isDBAdded(dbName)
				|| incrementalData.isDBModified(dbName)) {
			copiedDBsWithoutParsing.remove(dbName);
			modifiedDBs.put(dbName, node);
			return;
		}

		if (incrementalData.isDBRemoved(dbName)) {
			if (oldMetaData == null) {
				BaseParser.addParserError(parserErrors,
						"Database", dbName,
						databaseNodeLineNum,
						"Unable to remove the database definition. The database does not exist in the original definition set.");
				return;
			}

			try {
				oldMetaData.getDB(dbName);
			} catch (NoSuchElementException noSuchElemEx) {
				BaseParser.addParserError(parserErrors,
						"Database", dbName,
						databaseNodeLineNum,
						"Unable to remove the database definition. The database does not exist in the original definition set.");
				return;
			}
			if (copiedDBsWithoutParsing.containsKey(dbName)) {
				copiedDBsWithoutParsing.remove(dbName);
			}
			removedDBs.add(dbName);
			return;
		}

	}

	/**
	 * Events go first and priorities and the cycle check run last, since those two steps read the
	 * events and situations already placed in newMetaData.
	 */
	private void createNewDefinitionSet() {
		exportEventsToNewDefinitionSet();
		exportKeysToNewDefinitionSet();
		exportLifespansToNewDefinitionSet();
		exportSituationsToNewDefinitionSet();
		exportDatabaseToNewDefinitionSet();

		if (templateMgrMetadata != null) {
			templateMgrMetadata.clearModifiedTemplateRuleSetInstances();
		}

		setSituationsPriorities();
		checkSituationsForCycles();
	}

	/**
	 * In non-iterative runs every plain copy is re-parsed by name; in iterative runs the map of
	 * old situation objects is installed as the situations list as it stands. In both modes the
	 * queued and modified situations are then parsed, and the new template instances are
	 * instantiated last.
	 */
	private void exportSituationsToNewDefinitionSet() {
		SituationParser situationParser;
		String situationName;
		Iterator it;
		Node node;
		Map.Entry element;

		situationParser = new SituationParser(eep, oldMetaData, newMetaData,
				parserErrors, parserWarnings);
		situationParser.setIterativeParse(iterativeParsing);

		if (!iterativeParsing) {
			it = copiedSituationsWithoutParsing.keySet().iterator();
			while (it.hasNext()) {
				situationName = (String) it.next();
				situationParser.parseCopiedSituation(situationName);
			}
		} else {
			newMetaData.setSituationsList(copiedSituationsWithoutParsing);
		}

		it = copiedSituationsWithParsing.iterator();
		while (it.hasNext()) {
			situationName = (String) it.next();
			situationParser.parseCopiedSituation(situationName);
		}

		it = modifiedSituations.entrySet().iterator();
		while (it.hasNext()) {
			element = (Map.Entry) it.next();
			situationName = (String) element.getKey();
			node = (Node) element.getValue();
			situationParser.parse(node);
		}

		instantiateRuleSetSituations();
	}

	/**
	 * Each new template rule set instance produces its situations from the rule set's situation
	 * templates.
	 */
	private void instantiateRuleSetSituations() {
		if (templateMgrMetadata == null) {
			return;
		}

		LinkedList newTemplateRuleSetInstances = templateMgrMetadata
				.getNewInstances();
		ListIterator it = newTemplateRuleSetInstances.listIterator();
		TemplateRuleSetInstance templateRuleSetInstance;
		while (it.hasNext()) {
			templateRuleSetInstance = (TemplateRuleSetInstance) it.next();
			instantiateSituations(templateRuleSetInstance);
		}

	}

	/**
	 * Mirrors the situation export: all copies are re-parsed in non-iterative runs, while
	 * iterative runs install the old objects and parse only the queued and modified lifespans,
	 * then the new template instances.
	 */
	private void exportLifespansToNewDefinitionSet() {
		LifespanParser lifespanParser;
		String lifespanName;
		Iterator it;
		Node node;
		Map.Entry element;

		lifespanParser = new LifespanParser(eep, oldMetaData, newMetaData,
				parserErrors, parserWarnings);
		lifespanParser.setIterativeParse(iterativeParsing);
		
		if (!iterativeParsing) {
			it = copiedLifespansWithoutParsing.keySet().iterator();
			while (it.hasNext()) {
				lifespanName = (String) it.next();
				lifespanParser.parseCopiedLifespan(lifespanName);
			}
		} else {
			newMetaData.setLifespansList(copiedLifespansWithoutParsing);
		}

		it = copiedLifespansWithParsing.iterator();
		while (it.hasNext()) {
			lifespanName = (String) it.next();
			lifespanParser.parseCopiedLifespan(lifespanName);
		}

		it = modifiedLifespans.entrySet().iterator();
		while (it.hasNext()) {
			element = (Map.Entry) it.next();
			node = (Node) element.getValue();
			lifespanParser.parse(node);
		}

		instantiateRuleSetLifespans();
	}

	/**
	 * Each new template rule set instance produces its lifespans from the rule set's lifespan
	 * templates.
	 */
	private void instantiateRuleSetLifespans() {
		if (templateMgrMetadata == null) {
			return;
		}

		LinkedList newTemplateRuleSetInstances = templateMgrMetadata
				.getNewInstances();
		ListIterator it = newTemplateRuleSetInstances.listIterator();
		TemplateRuleSetInstance templateRuleSetInstance;
		while (it.hasNext()) {
			templateRuleSetInstance = (TemplateRuleSetInstance) it.next();
			instantiateLifespans(templateRuleSetInstance);
		}

	}

	/**
	 * In iterative runs the unchanged old events are installed and only modified events are built
	 * from their EventTypeData; otherwise an Event is built for every event type and its active
	 * attributes are marked. A name already in the new set gives an error rather than an
	 * exception.
	 */
	private void exportEventsToNewDefinitionSet() {
		if (newEventTypes == null) {
			return;
		}

		if (iterativeParsing) {
			newMetaData.setEventsList(copiedEventsWithoutParsing);
		}

		Iterator it;

		// Removed events are never built, since they are neither in modifiedEvents nor kept in the
		// copied map.
		if (iterativeParsing) {
			it = modifiedEvents.listIterator();
		} else {
			it = newEventTypes.keySet().iterator();
		}

		String eventName;
		EventTypeData eventTypeData;
		Event event;

		while (it.hasNext()) {
			eventName = (String) it.next();

			eventTypeData = (EventTypeData) newEventTypes.get(eventName);

			event = new Event(eventTypeData);

			try {
				newMetaData.addEvent(event);
			} catch (ElementExistException e) {
				BaseParser.addParserError(parserErrors,
						"Event", eventTypeData
								.getDesc(), "", "Event type "
								+ eventTypeData.getDesc()
								+ " definition already exists in the new definition set.");
			}

			if (!iterativeParsing) {
				setActiveAttributes(event, eventTypeData);
			}
		}
	}

	/**
	 * Non-iterative runs re-parse every plain copy, while iterative runs install the old keys and
	 * their event lists; the queued keys and then the modified nodes are parsed afterwards.
	 */
	private void exportKeysToNewDefinitionSet() {
		KeyParser keyParser;
		String keyName;
		Iterator it;
		Node keyNode;

		keyParser = new KeyParser(eep, oldMetaData, newMetaData, parserErrors,
				parserWarnings);
		keyParser.setIterativeParse(iterativeParsing);

		if (!iterativeParsing) {
			it = copiedKeysWithoutParsing.keySet().iterator();
			while (it.hasNext()) {
				keyName = (String) it.next();
				keyParser.parseCopiedKey(keyName);
				// Each name is removed from its collection once parsed, so both copy collections
				// are empty after this export.
				it.remove();
			}
		} else {
			newMetaData.setKeysList(copiedKeysWithoutParsing);
			newMetaData.setKeyEventsList(copiedKeyEvents);
		}

		it = copiedKeysWithParsing.iterator();
		while (it.hasNext()) {
			keyName = (String) it.next();
			keyParser.parseCopiedKey(keyName);
			it.remove();
		}

		Map.Entry entry;
		it = modifiedKeys.entrySet().iterator();
		while (it.hasNext()) {
			entry = (Map.Entry) it.next();
			keyNode = (Node) entry.getValue();
			keyParser.parse(keyNode);
		}
	}

	/**
	 * Old database objects are installed in every mode, followed by the queued and modified
	 * databases.
	 */
	private void exportDatabaseToNewDefinitionSet() {
		DatabaseParser databaseParser;
		String dbName;
		Iterator it;
		Node dbNode;

		databaseParser = new DatabaseParser(eep, oldMetaData, newMetaData,
				parserErrors, parserWarnings);

		newMetaData.setDatabasesList(copiedDBsWithoutParsing);

		// The old default database name is kept only when that database was carried over
		// unchanged; a modified or removed default has to be set again while its node is parsed.
		if ((oldMetaData != null)
				&& (copiedDBsWithoutParsing.containsKey(oldMetaData
						.getDefaultDBName()))) {
			newMetaData.setDefaultDBName(oldMetaData.getDefaultDBName());
		}

		it = copiedDBsWithParsing.iterator();
		while (it.hasNext()) {
			dbName = (String) it.next();
			databaseParser.parseCopiedDB(dbName);
		}

		it = modifiedDBs.values().iterator();
		while (it.hasNext()) {
			dbNode = (Node) it.next();
			databaseParser.parse(dbNode);
		}

		// When databases exist but none is the default, the error is filed under whichever name
		// comes first in the map's key order.
		if ((!newMetaData.getDatabasesList().isEmpty())
				&& (!newMetaData.hasDefaultDB())) {
			BaseParser.addParserError(parserErrors,
					"Database", (String) newMetaData
							.getDatabasesList().keySet().toArray()[0], "",
					"None of the user databases had been set as the default database.");
		}
	}

	/**
	 * Runs only in non-iterative runs. Each situation is a vertex, and an edge goes from a
	 * situation to a situation used as its operand when the operand's detection mode is not 1 and
	 * the two share an initiator or terminator event. Priorities follow the topological sort
	 * order, and vertices left over get the next numbers; for example, five situations with three
	 * sorted give 0, 1, 2 and then 3 and 4.
	 */
	void setSituationsPriorities() {

		if (iterativeParsing) {
			return;
		}

		Iterator situationIt = newMetaData.getSituationIterator();
		Iterator operandIt, vertIt;
		Situation operandSituation = null;
		Situation situation;
		String operandEventName;
		Event operandEvent;
		Operand operand;
		DependencyGraph dependencyGraph = new DependencyGraph();

		while (situationIt.hasNext()) {
			situation = (Situation) situationIt.next();
			dependencyGraph.addVertex(situation.toNode());
		}

		situationIt = newMetaData.getSituationIterator();
		while (situationIt.hasNext()) {
			situation = (Situation) situationIt.next();
			operandIt = situation.getOperandsItr();
			while (operandIt.hasNext()) {
				operand = (Operand) operandIt.next();
				operandEvent = (Event) operand.getEvent();
				if (operandEvent == null) {
					continue;
				}
				operandEventName = operandEvent.getDesc();
				// Operands that name a plain event rather than a situation add no edge.
				if (!newMetaData.hasSituation(operandEventName)) {
					continue;
				}
				try {
					operandSituation = (Situation) newMetaData
							.getSituation(operandEventName);
				} catch (NoSuchElementException e) {
					continue;
				}
				if (operandSituation.getDetectionMode() == 1) {
					continue;
				}
				if (hasCommonTerminator(situation, operandSituation)
						|| hasCommonInitiator(situation, operandSituation)) {
					dependencyGraph.addEdge(situation.toNode(),
							operandSituation.toNode());
				}
			}
		}
		ArrayList sortedVertexes = dependencyGraph.topologicalSort();
		int numOfSortedVertexes = sortedVertexes.size();
		DependencyGraph.VertexNode vertex;
		for (int i = 0; i < numOfSortedVertexes; i++) {
			vertex = (DependencyGraph.VertexNode) sortedVertexes.get(i);
			situation = (Situation) vertex.getValue();
			situation.setPriority(i);
		}
		// vertices left in the graph after sorting get the following priorities
		if (dependencyGraph.size() != 0) {
			int priority = numOfSortedVertexes;
			vertIt = dependencyGraph.getVerticesItr();
			while (vertIt.hasNext()) {
				vertex = (DependencyGraph.VertexNode) vertIt.next();
				situation = (Situation) vertex.getValue();
				situation.setPriority(priority);
				priority++;
			}

		}
	}

	/**
	 * True as soon as one initiator event of s1, matched by name, is also an initiator of s2; a
	 * situation without initiators shares none.
	 */
	private boolean hasCommonInitiator(Situation s1, Situation s2) {
		String initiatorEventName;
		Iterator it = s1.getMyInitiatorIterator();
		while (it.hasNext()) {
			Initiator initiator = (Initiator) it.next();
			Event initiatorEvent = (Event) initiator.getInitiatorEvent();
			initiatorEventName = initiatorEvent.getDesc();
			if (s2.hasInitiator(initiatorEventName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same test as hasCommonInitiator, applied to terminator events.
	 */
	private boolean hasCommonTerminator(Situation s1, Situation s2) {
		String terminatorEventName;
		Iterator it = s1.getMyTerminatorIterator();
		while (it.hasNext()) {
			AmitTerminator terminator = (AmitTerminator) it.next();
			Event terminatorEvent = (Event) terminator.getTerminatorEvent();
			terminatorEventName = terminatorEvent.getDesc();
			if (s2.hasTerminator(terminatorEventName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Makes one vertex per event name and adds edges from each situation to its operand, initiator
	 * and terminator events, and from each referenced event to the event that references it. If
	 * vertices remain after the sort, a single warning is added, filed under one unvisited vertex
	 * as a Situation when that name is a situation and as an Event otherwise. For example, a
	 * situation S with operand E plus an event S that references E gives the edges S to E and E to
	 * S.
	 */
	private void checkSituationsForCycles() {
		Iterator eventIter;
		DependencyGraph graph = new DependencyGraph();
		Iterator situationIt;
		Iterator operandIt, initiatorIt, terminatorIt;
		Initiator initiator;
		Event ev, initiatorEvent, terminatorEvent, operandEvent, event;
		String operandEventName = null, initiatorEventName, terminatorEventName;
		AmitTerminator terminator;

		eventIter = newMetaData.getEventIterator();
		while (eventIter.hasNext()) {
			ev = (Event) eventIter.next();
			graph.addVertex(new DependencyGraph.VertexNode(ev.getDesc()));
		}

		situationIt = newMetaData.getSituationIterator();
		Situation situation;
		while (situationIt.hasNext()) {
			situation = (Situation) situationIt.next();
			DependencyGraph.VertexNode sitVertex = new DependencyGraph.VertexNode(situation
					.getDesc());
			operandIt = situation.getOperandsItr();

			while (operandIt.hasNext()) {
				Operand operand = (Operand) operandIt.next();
				operandEvent = (Event) operand.getEvent();
				if (operandEvent == null) {
					continue;
				}
				operandEventName = operandEvent.getDesc();
				graph.addEdge(sitVertex, new DependencyGraph.VertexNode(
						operandEventName));
			}

			initiatorIt = situation.getMyInitiatorIterator();
			while (initiatorIt.hasNext()) {
				initiator = (Initiator) initiatorIt.next();
				initiatorEvent = (Event) initiator.getInitiatorEvent();
				initiatorEventName = initiatorEvent.getDesc();
				graph.addEdge(sitVertex, new DependencyGraph.VertexNode(
						initiatorEventName));
			}

			terminatorIt = situation.getMyTerminatorIterator();
			while (terminatorIt.hasNext()) {
				terminator = (AmitTerminator) terminatorIt.next();
				terminatorEvent = (Event) terminator.getTerminatorEvent();
				terminatorEventName = terminatorEvent.getDesc();
				graph.addEdge(sitVertex, new DependencyGraph.VertexNode(
						terminatorEventName));
			}

		}

		eventIter = newMetaData.getEventIterator();
		while (eventIter.hasNext()) {
			event = (Event) eventIter.next();
			DependencyGraph.VertexNode evVertex = new DependencyGraph.VertexNode(event
					.getDesc());
			Iterator refIt = event.getReferenceIterator();
			while (refIt.hasNext()) {
				String refEventName = (String) refIt.next();
				DependencyGraph.VertexNode refEventVertex = new DependencyGraph.VertexNode(
						refEventName);
				graph.addEdge(refEventVertex, evVertex);
			}
		}

		graph.topologicalSort();

		// The segment name is situationStaticCycles, which makes cleanSituationMessage drop this
		// warning at the start of the next iterative parse.
		if (graph.size() != 0) {
			String eventName = (String) ((DependencyGraph.VertexNode) graph
					.findUnvistedVertex()).getValue();
			String defType;
			if (newMetaData.hasSituation(eventName)) {
				defType = "Situation";
			} else {
				defType = "Event";
			}
			BaseParser
					.addParserWarning(
							parserWarnings,
							defType,
							eventName,
							"situationStaticCycles",
							"",
							"Situations static cycles detected : "
									+ graph.toString() + " ");
		}
	}

	/**
	 * For each reference of the event type, marks the attributes used in the reference condition.
	 * Then, for every attribute of the referenced type, it marks the same-named attribute of this
	 * event and the attributes used in that attribute's mapping expression, always recording this
	 * event's own name as the active user. The event named AmitEvent is skipped.
	 */
	private void setActiveAttributes(Event event, EventTypeData eventTypeData) {
		if (iterativeParsing) {
			return;
		}

		String eventName = event.getDesc();
		if (eventName.equals("AmitEvent")) {
			return;
		}

		ReferenceData referenceData;
		Iterator refIt = eventTypeData.getRefConItr();
		String refEventName, attrName;
		EventTypeData refEventData;
		Iterator attrIt;
		EepExpression refCondEepExpr, mappingEepExpr;
		while (refIt.hasNext()) {
			referenceData = (ReferenceData) refIt.next();
			refEventName = referenceData.getName();
			refCondEepExpr = referenceData.getCond();
			setActiveAttributesFromMapExpr(event, refCondEepExpr);

			refEventData = (EventTypeData) newEventTypes.get(refEventName);
			attrIt = refEventData.getAttributeNamesIterator();

			while (attrIt.hasNext()) {
				attrName = (String) attrIt.next();
				setActiveAttribute(event, attrName);
				mappingEepExpr = referenceData.getMappingExpr(attrName);
				if (mappingEepExpr == null) {
					continue;
				}
				setActiveAttributesFromMapExpr(event, mappingEepExpr);
			}
		}
	}

	/**
	 * A variable loses an "EventName." prefix only when the prefix equals this event's name,
	 * built-in names are skipped, and an index suffix is cut at the first "[". For example, for
	 * event Order, "Order.items[2]" becomes "items[2]" and then "items", while "Other.x" is looked
	 * up whole. Only names that exist as attributes of the event are marked.
	 */
	public static void setActiveAttributesFromMapExpr(Event event,
			EepExpression mappingEepExpr) {
		if (mappingEepExpr == null) {
			return;
		}
		Attribute attr = null;
		String[] eepExpressionVariables;
		String variable, attrName;
		String eventName = event.getDesc();

		eepExpressionVariables = mappingEepExpr.getExpressionVariables();
		int numOfVars = eepExpressionVariables.length;
		for (int i = 0; i < numOfVars; i++) {
			variable = eepExpressionVariables[i];
			int separatorIx = variable.indexOf(".");

			if ((separatorIx != -1)
					&& variable.substring(0, separatorIx).equals(eventName)) {
				attrName = variable.substring(separatorIx + 1);
			} else {
				attrName = variable;
			}

			if (Attribute.isBuiltIn(attrName)) {
				continue;
			}

			int openBracketIx = attrName
					.indexOf("[");
			if (openBracketIx != -1) {
				attrName = attrName.substring(0, openBracketIx);
			}

			if (event.hasAttribute(attrName)) {
				try {
					attr = (Attribute) event.getAttribute(attrName);
					attr.addActiveUser(eventName);
				} catch (NoSuchElementException e) {
					// An attribute reported present but then missing is only printed; processing
					// goes on with the next variable.
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The hasAttribute guard makes a name the event lacks a silent no-op; the catch block only
	 * logs the case where the lookup still fails.
	 */
	private void setActiveAttribute(Event event, String attrName) {
		String eventName = event.getDesc();
		Attribute attr;
		if (event.hasAttribute(attrName)) {
			try {
				attr = (Attribute) event.getAttribute(attrName);
				attr.addActiveUser(eventName);
			} catch (NoSuchElementException e) {
				e.printStackTrace();
				BaseParser.log(programLogger, errorHandler,
						4, this, "setActiveAttribute",
						"Attribute doesn't exist", e);
			}
		}
	}

	/**
	 * A fresh LifespanParser is used for each instance, and every lifespan template of the
	 * instance's rule set is parsed against that instance.
	 */
	private void instantiateLifespans(TemplateRuleSetInstance ruleSetInstance) {
		TemplateRuleSet templateRuleSet = ruleSetInstance
				.getTemplateRuleSet();
		LifespanParser lifespanParser = new LifespanParser(eep, oldMetaData,
				newMetaData, parserErrors, parserWarnings);

		Iterator it = templateRuleSet.getLifespanTemplatesIterator();
		LifespanTemplate lifespanTemplate;
		while (it.hasNext()) {
			lifespanTemplate = (LifespanTemplate) it.next();
			lifespanParser.parseInstance(lifespanTemplate, ruleSetInstance);
		}
	}

	/**
	 * A fresh SituationParser is used for each instance, and every situation template of the
	 * instance's rule set is parsed against that instance.
	 */
	private void instantiateSituations(TemplateRuleSetInstance ruleSetInstance) {
		TemplateRuleSet templateRuleSet = ruleSetInstance
				.getTemplateRuleSet();
		SituationParser situationParser = new SituationParser(eep, oldMetaData,
				newMetaData, parserErrors, parserWarnings);

		Iterator it = templateRuleSet.getSituationTemplatesIterator();
		SituationTemplate situationTemplate;
		while (it.hasNext()) {
			situationTemplate = (SituationTemplate) it.next();
			situationParser.parseInstance(situationTemplate, ruleSetInstance);
		}
	}

	/**
	 * Passes null template metadata, so every template step is skipped.
	 */
	public ParserReply parse(ParserReply oldParserReply, Document newDoc,
			EventParserReply eventParserReply, boolean iterativeParse,
			Document prevDoc, boolean removeDefs) {
		return parse(oldParserReply, newDoc, eventParserReply, null,
				iterativeParse, prevDoc, removeDefs);
	}

	/**
	 * With no document and no previous document, attribute mode records nothing, so only event
	 * changes and template instance changes alter the set.
	 */
	public ParserReply parseTemplateInstances(ParserReply oldSitMgrParserReply,
			EventParserReply eventParserReply,
			TemplateMgrMetaData templateMgrMetaData, boolean iterativeParse) {
		return parse(oldSitMgrParserReply, null, eventParserReply,
				templateMgrMetaData, iterativeParse, null, false);
	}

	
	/**
	 * Null until the first parse; afterwards it describes the changes found by the most recent
	 * call.
	 */
	public SitMgrIncrementalData getIncrementalData() {
		return this.incrementalData;
	}
}
