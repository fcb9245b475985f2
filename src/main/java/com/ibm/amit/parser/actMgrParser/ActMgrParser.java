package com.ibm.amit.parser.actMgrParser;

import com.ibm.amit.metadata.EventTypesMetadata;
import com.ibm.amit.metadata.Metadata;
import com.ibm.amit.metadata.actionManager.ActionManagerMetadata;
import com.ibm.amit.metadata.actionManager.ActionsRepository;
import com.ibm.amit.metadata.actionManager.EventActionsMapping;
import com.ibm.amit.metadata.templateManager.TemplateMgrMetaData;
import com.ibm.amit.parser.BaseParser;
import com.ibm.amit.parser.EventParserReply;
import com.ibm.amit.parser.Parser;
import com.ibm.amit.parser.ParserConstants;
import com.ibm.amit.parser.ParserReply;
import com.ibm.eep.Eep;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.apache.xerces.dom.NodeImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Action Manager Metadata Parser. <BR>
 * The Action Manager Metadata Parser is responsible for parsing the new DOM of the XML that defines the
 * Action Manager into a new Action Manager Metadata class.
 */
public class ActMgrParser extends Parser implements ParserConstants {

	/**
	 * All fields below are per-run state overwritten by each parse or removal call, so one
	 * instance must not run two calls at once.
	 */
	private Eep eep;
	/* The current definition set (if exists) and the new one. */
	private ActionManagerMetadata currMetaData;
	private ActionManagerMetadata newMetaData;
	/* The new Template Manager definition set and the new event types. */
	private TemplateMgrMetaData newTemplateMgrMetaData;
	private HashMap newEventTypes;
	/* The error list. Contains the errors found during the parsing phase and used at the end of it. */
	private LinkedList parserErrors;
	/* The warning list. Contains the warnings found during the parsing phase and used at the end of it. */
	private LinkedList parserWarnings;
	/* A HashSet containing the names of the existing Actions that are copied as they are to the newMetaData. */
	private HashSet copiedActions;
	/* A HashMap containing the names and definitions of the Actions that were directly modified in the new XML */
	private HashMap modifiedActions;
	/* A HashSet containing the names of the existing events actions that are copied as they are to the newMetaData */
	private HashSet copiedEventsActions;
	/* A HashMap containing the names and definitions of the Events Actions that were directly modified in the new XML */
	private HashMap modifiedEventsActions;
	/* A HashSet containing the names of the existing plug-ins that are copied as they are to the newMetaData */
	private HashSet copiedPlugIns;
	/* A HashMap containing the names and definitions of the plug-ins that were directly modified in the new XML */
	private HashMap modifiedPlugIns;
	/* The Event Parser reply */
	private EventParserReply eventParserReply;
	/* The Action Manager incremental data object, holding information for the incremental parsing approach */
	private ActMgrIncrementalData incrementalData = null;

	/**
	 * The constructor. <BR>
	 * Assigns the new Eep and inits the error list and the new Action Manager Metadata.
	 * 
	 * @param newEep
	 *            The referred Eep.
	 */
	public ActMgrParser(Eep newEep) {
		eep = newEep;
		parserErrors = new LinkedList();
		parserWarnings = new LinkedList();
		// parse and removeActMgrDefinitions replace these again, so these values only matter
		// before the first call.
		newMetaData = new ActionManagerMetadata();
	}

	/**
	 * Parsing of all the definitions related to the Action Manager. <BR>
	 * The parsing includes these stages: calculation of the incremental data, parsing the plug-ins metadata, parsing
	 * the actions metadata and parsing the events actions metadata. Finally, the new metadata will be set.
	 * This method should be called when various Metadata classes are related in the same XML file,
	 * as typically happens with the Template Manager.
	 * 
	 * @param currentMetaData
	 *            The current Action Manager Metadata, null if such does not exist.
	 * @param newDoc
	 *            The new DOM of the definition set.
	 * @param currEventParserReply
	 *            The current Eep Event Parser reply, used as a reference.
	 * @param templateMgrMetaData
	 *            A reference Template Manager Metadata, created as part of parsing the new XML.
	 * @param prevDoc
	 *            The previous DOM of the definition set, held from previous run (if such exists)
	 * @param removeDefs
	 *            True if the parser is invoked in 'remove' mode, in which case all the definitions appearing in
	 * 			  the 'newDoc' DOM are removed instead of being updated
	 * @return The new reply to return to the parsing framework or to the UI.
	 */
	public ParserReply parse(Metadata currentMetaData, Document newDoc, EventParserReply currEventParserReply,
			TemplateMgrMetaData templateMgrMetaData, Document prevDoc, boolean removeDefs) {
		// the reference to the event parser reply and template mgr metadata
		eventParserReply = currEventParserReply;
		// The five-argument overload does not assign this field, so the value set here is the one
		// exportActionsToNewDefinitionSet receives.
		newTemplateMgrMetaData = templateMgrMetaData;
		
		// invoking the parse() method with the common interface
		ParserReply parserReply = parse(currentMetaData, newDoc, currEventParserReply, prevDoc, removeDefs);
		return parserReply;
	}
	
	/**
	 * Parsing of all the definitions related to the Action Manager. <BR>
	 * The parsing includes these stages: calculation of the incremental data, parsing the plug-ins metadata, parsing
	 * the actions metadata and parsing the events actions metadata. Finally, the new metadata will be set.
	 * 
	 * @param currentMetaData
	 *            The current Action Manager Metadata, null if such does not exist.
	 * @param newDoc
	 *            The new DOM of the definition set.
	 * @param currEventParserReply
	 *            The current Eep Event Parser reply, used as a reference.
	 * @param prevDoc
	 *            The previous DOM of the definition set, held from previous run (if such exists)
	 * @param removeDefs
	 *            True if the parser is invoked in 'remove' mode, in which case all the definitions appearing in
	 * 			  the 'newDoc' DOM are removed instead of being updated
	 * @return The new reply to return to the parsing framework or to the UI.
	 */
	public ParserReply parse(Metadata currentMetaData, Document newDoc, EventParserReply currEventParserReply,
			Document prevDoc, boolean removeDefs) {
		boolean parserSuccess = false;
		// the reference to the event parser reply
		eventParserReply = currEventParserReply;

		// May be null when no definitions exist yet. The copied sets then start empty and only XML
		// entries contribute.
		currMetaData = (ActionManagerMetadata) currentMetaData;
		// newEventTypes is taken from the event parser reply and passed to EventActionsParser when
		// mappings are exported.
		newEventTypes = ((EventTypesMetadata) currEventParserReply.getMetaData()).getEventTypes();
		// initiate the error list, new Action Manager metadata
		parserErrors = new LinkedList();
		// Errors and warnings are reset on every call, so a reused instance does not report an
		// earlier run's problems.
		parserWarnings = new LinkedList();
		newMetaData = new ActionManagerMetadata();
		
		// calculate the incremental data
		calculateIncrementalData(newDoc, prevDoc, removeDefs);

		// initiate the plug-ins, actions and mapping parsing
		initPlugInsParsing(newDoc);
		// Each init step reads incrementalData, so calculateIncrementalData must have run first.
		// Each step also rebuilds its own copied set and modified map from scratch.
		initActionsParsing(newDoc);
		initEventsActionsParsing(newDoc);
		// create the new Action Manager metadata
		createNewMetaData();
		
		// check the parser status
		if (parserErrors.isEmpty()) {
			// Success depends on errors only; warnings never fail the parse.
			parserSuccess = true;
		}
		// create a parser reply, initiate and return it to caller
		ParserReply parserReply = new ParserReply(4, newMetaData, parserErrors, parserWarnings, parserSuccess);
		// The reply carries newMetaData even when errors were found, so callers must check the
		// success flag before using it.
		return parserReply;
	}
	
	/**
	 * Removal of all the action manager definitions that appear in the input set of names.
	 * 
	 * @param currentMetaData
	 *            The current Action Manager Metadata. Must not be null.
	 * @param currEventParserReply
	 *            The current Eep Event Parser reply, used as a reference.
	 * @param defNames
	 *            The names of the definitions to remove, as taken from the newMD table.
	 * @return The new reply to return to the parsing framework or to the UI.
	 */
	public ParserReply removeActMgrDefinitions(Metadata currentMetaData, EventParserReply currEventParserReply, LinkedList defNames) {
		// set the reference to a null, irrelevant Template Manager
		newTemplateMgrMetaData = null;
		// the reference to the event parser reply
		eventParserReply = currEventParserReply;
		boolean parserSuccess = false;

		// Must not be null here, since calcIncrementalDataForRemoveDefs reads the current names
		// from it.
		currMetaData = (ActionManagerMetadata) currentMetaData;
		newEventTypes = ((EventTypesMetadata) currEventParserReply.getMetaData()).getEventTypes();
		// initiate the error list, new Action Manager metadata
		parserErrors = new LinkedList();
		parserWarnings = new LinkedList();
		newMetaData = new ActionManagerMetadata();
		
		// calculate the incremental data
		calcIncrementalDataForRemoveDefs(defNames);

		// initiate the plug-ins, actions and mapping parsing, passing nulls as the XML nodes
		initPlugInsParsing(null);
		// With a null document each init method returns right after applying removals. Every other
		// current definition is copied unchanged.
		initActionsParsing(null);
		initEventsActionsParsing(null);
		// create the new Action Manager metadata
		createNewMetaData();
		
		// check the parser status
		if (parserErrors.isEmpty()) {
			parserSuccess = true;
		}
		// create a parser reply, initiate and return it to caller
		ParserReply parserReply = new ParserReply(4, newMetaData, parserErrors, parserWarnings, parserSuccess);
		return parserReply;
	}

	/**
	 * Calculates the action manager incremental data for the incremental parsing approach
	 * 
	 * @param newDoc
	 *            The new DOM of the definition set.
	 * @param prevDoc
	 *            The previous DOM of the definition set, or null of none was defined
	 * @param removeDefs
	 *            True for applying all the definitions as 'remove' ones
	 */
	private void calculateIncrementalData(Document newDoc, Document prevDoc, boolean removeDefs) {
		// create an action manager incremental data object
		incrementalData = new ActMgrIncrementalData();
		// With no previous document, mode 2 takes each entry's updateDefinition attribute at face
		// value. With one, mode 1 ignores that attribute and derives added, modified and removed
		// names from the difference between the two documents.
		if (prevDoc == null) {
			// previous version to compare with doesn't exist - use the new document to extract the
			// state of the plug-in elements
			incrementalData.setParsingModeUsed(2);
			calcIncrementalDataFromDoc(newDoc, removeDefs);
		}
		else {
			// previous version to compare with exists - go over the new DOM elements and compare each
			// of them with the previous DOM elements
			incrementalData.setParsingModeUsed(1);
			calcIncrementalDataByComparison(newDoc, prevDoc);
		}
	}

	/**
	 * Calculates the incremental data from the latest document, used when no previous document is available
	 * for incremental comparison
	 * 
	 * @param newDoc
	 *            The new XML document
	 * @param removeDefs
	 *            True for applying all the definitions as 'remove' ones
	 */
	private void calcIncrementalDataFromDoc(Document newDoc, boolean removeDefs) {
		NodeList elements;
		Node element;
		Node parentNode;
		Node node;
		String name;
    	String updateDefinition;
    	Node superParentNode;
    	
		// find all plugins nodes (should be a single one) and go over it
		elements = newDoc.getElementsByTagName("plugins");
		int numOfElements = elements.getLength();
		for (int i = 0; i < numOfElements; i++) {
			element = (Node) elements.item(i);
			
			// get the element's parent and super-parent
			parentNode = ((Element)element).getParentNode();
			// Only the grandparent is checked, so a plugins section is skipped when it sits
			// exactly two levels below a version element, matched case-insensitively. The cast
			// requires the parent to be an Element, so plugins must not be the document element.
			superParentNode = ((Element)parentNode).getParentNode();

			// check it isn't version's plugins
			if (!superParentNode.getNodeName().equalsIgnoreCase("version")) {
				// got a general plugins node - check all its plugin sub-nodes
				NodeList nodes = element.getChildNodes();
				int numOfNodes = nodes.getLength();
				for (int j=0; j<numOfNodes; j++) {
					node = (Node) nodes.item(j);
					if (node.getNodeName().equals("plugin")) {
						// get the plugin name and updateDefinition value
						name = BaseParser.getAttribute(node, "name");
			    		updateDefinition = BaseParser.getAttribute(node, "updateDefinition");
			    		// if in remove mode, apply the 'remove' update definition
			    		if (removeDefs) {
			    			updateDefinition = "remove";
			    		}
			    		// add the plugin to the appropriate incremental list based on its update definition
			    		if (updateDefinition.equals("add")) {
			    			incrementalData.addAddedPlugin(name);
			    		}
			    		else if (updateDefinition.equals("modify")) {
			    			incrementalData.addModifiedPlugin(name);
			    		}
			    		else if (updateDefinition.equals("remove")) {
			    			incrementalData.addRemovedPlugin(name);
			    		}
					}
				}
			}
		}
		
		// find all actions nodes (should be a single one) and go over it
		elements = newDoc.getElementsByTagName("actions");
		numOfElements = elements.getLength();
		for (int i = 0; i < numOfElements; i++) {
			element = (Node) elements.item(i);
			
			// get the element's parent and super-parent
			parentNode = ((Element)element).getParentNode();
			superParentNode = ((Element)parentNode).getParentNode();
			
			// check it isn't version's actions
			if (!superParentNode.getNodeName().equalsIgnoreCase("version")) {
				// got a general actions node - check all its action sub-nodes
				NodeList nodes = element.getChildNodes();
				int numOfNodes = nodes.getLength();
				for (int j=0; j<numOfNodes; j++) {
					node = (Node) nodes.item(j);
					if (node.getNodeName().equals("action")) {
						// get the action name and updateDefinition value
						name = BaseParser.getAttribute(node, "name");
			    		updateDefinition = BaseParser.getAttribute(node, "updateDefinition");
			    		// if in remove mode, apply the 'remove' update definition
			    		if (removeDefs) {
			    			updateDefinition = "remove";
			    		}
			    		// add the action to the appropriate incremental list based on its update definition
			    		if (updateDefinition.equals("add")) {
			    			incrementalData.addAddedAction(name);
			    		}
			    		else if (updateDefinition.equals("modify")) {
			    			incrementalData.addModifiedAction(name);
			    		}
			    		else if (updateDefinition.equals("remove")) {
			    			incrementalData.addRemovedAction(name);
			    		}
					}
				}
			}
		}
		
		// find all eventActions nodes (should be a single one) and go over it
		elements = newDoc.getElementsByTagName("eventActions");
		numOfElements = elements.getLength();
		for (int i = 0; i < numOfElements; i++) {
			element = (Node) elements.item(i);
			
			// get the element's parent and super-parent
			parentNode = ((Element)element).getParentNode();
			superParentNode = ((Element)parentNode).getParentNode();
			
			// check it isn't version specific eventActions
			if (!superParentNode.getNodeName().equalsIgnoreCase("version")) {
				// got a general eventActions node - check all its eventAction sub-nodes
				NodeList nodes = element.getChildNodes();
				int numOfNodes = nodes.getLength();
				for (int j=0; j<numOfNodes; j++) {
					node = (Node) nodes.item(j);
					if (node.getNodeName().equals("eventAction")) {
						// get the eventAction name and updateDefinition value
						name = BaseParser.getAttribute(node, "eventType");
			    		updateDefinition = BaseParser.getAttribute(node, "updateDefinition");
			    		// if in remove mode, apply the 'remove' update definition
			    		if (removeDefs) {
			    			updateDefinition = "remove";
			    		}
			    		// add the eventAction to the appropriate incremental list based on its update definition
			    		if (updateDefinition.equals("add")) {
			    			incrementalData.addAddedMapping(name);
			    		}
			    		else if (updateDefinition.equals("modify")) {
			    			incrementalData.addModifiedMapping(name);
			    		}
			    		else if (updateDefinition.equals("remove")) {
			    			incrementalData.addRemovedMapping(name);
			    		}
					}
				}
			}
		}
	}

	/**
	 * Calculates the incremental data by comparing the latest document with the new one
	 * 
	 * @param newDoc
	 *            The new XML document
	 * @param prevDoc
	 *            The previous XML document, held from previous run
	 */
	private void calcIncrementalDataByComparison(Document newDoc, Document prevDoc) {
		// get all of the previous doc plugins (map will be empty if no plugins are defined)
		HashMap prevPluginsNodes = BaseParser.getRelevantNodesMap(prevDoc, "plugins", "plugin", "name");
		// get all of the new doc plugins (map will be empty if no plugins are defined)
		HashMap newPluginsNodes = BaseParser.getRelevantNodesMap(newDoc, "plugins", "plugin", "name");
		Iterator newIter = newPluginsNodes.keySet().iterator();
		Iterator prevIter;
		Node prevPluginNode;
		Node newPluginNode;
		String name;
		while (newIter.hasNext()) {
			name = (String) newIter.next();
			// A name found in both documents is marked modified only when its nodes differ. An
			// unchanged name goes into no list, so it stays in the copied set and is taken from
			// the current metadata rather than parsed again. Example: prev {A, B}, new {B', C}
			// gives C added, B modified if B' differs from B, and A removed by the loop below.
			if (prevPluginsNodes.containsKey(name)) {
				prevPluginNode = (Node) prevPluginsNodes.get(name);
				newPluginNode = (Node) newPluginsNodes.get(name);
				// a plugin has changed only if it exists in both prevDoc and newdoc
				// but has different definition
				if (!BaseParser.areNodesEqual(prevPluginNode, newPluginNode)) {
					incrementalData.addModifiedPlugin(name);
				}
			}
			else {
				incrementalData.addAddedPlugin(name);
			}
		}
		// Removed means present in the previous document only. This loop is the only source of
		// removals in mode 1.
		prevIter = prevPluginsNodes.keySet().iterator();
		while (prevIter.hasNext()) {
			name = (String) prevIter.next();
			if (!newPluginsNodes.containsKey(name)) {
				incrementalData.addRemovedPlugin(name);
			}
		}

		// get all of the previous doc actions (map will be empty if no actions are defined)
		HashMap prevActionsNodes = BaseParser.getRelevantNodesMap(prevDoc, "actions", "action", "name");
		// get all of the new doc actions (map will be empty if no actions are defined)
		HashMap newActionsNodes = BaseParser.getRelevantNodesMap(newDoc, "actions", "action", "name");
		newIter = newActionsNodes.keySet().iterator();
		Node prevActionNode;
		Node newActionNode;
		while (newIter.hasNext()) {
			name = (String) newIter.next();
			if (prevActionsNodes.containsKey(name)) {
				prevActionNode = (Node) prevActionsNodes.get(name);
				newActionNode = (Node) newActionsNodes.get(name);
				// an action has changed only if it exists in both prevDoc and newdoc
				// but has different definition
				if (!BaseParser.areNodesEqual(prevActionNode, newActionNode)) {
					incrementalData.addModifiedAction(name);
				}
			}
			else {
				incrementalData.addAddedAction(name);
			}
		}
		prevIter = prevActionsNodes.keySet().iterator();
		while (prevIter.hasNext()) {
			name = (String) prevIter.next();
			if (!newActionsNodes.containsKey(name)) {
				incrementalData.addRemovedAction(name);
			}
		}
		
		// get all of the previous doc eventActions (map will be empty if no eventActions are defined)
		HashMap prevMappingsNodes = BaseParser.getRelevantNodesMap(prevDoc, "eventActions", "eventAction", "eventType");
		// get all of the new doc eventActions (map will be empty if no eventActions are defined)
		HashMap newMappingsNodes = BaseParser.getRelevantNodesMap(newDoc, "eventActions", "eventAction", "eventType");
		newIter = newMappingsNodes.keySet().iterator();
		Node prevMappingNode;
		Node newMappingNode;
		while (newIter.hasNext()) {
			name = (String) newIter.next();
			if (prevMappingsNodes.containsKey(name)) {
				prevMappingNode = (Node) prevMappingsNodes.get(name);
				newMappingNode = (Node) newMappingsNodes.get(name);
				// an eventAction has changed only if it exists in both prevDoc and newdoc
				// but has different definition
				if (!BaseParser.areNodesEqual(prevMappingNode, newMappingNode)) {
					incrementalData.addModifiedMapping(name);
				}
			}
			else {
				incrementalData.addAddedMapping(name);
			}
		}
		prevIter = prevMappingsNodes.keySet().iterator();
		while (prevIter.hasNext()) {
			name = (String) prevIter.next();
			if (!newMappingsNodes.containsKey(name)) {
				incrementalData.addRemovedMapping(name);
			}
		}
	}
	
	/**
	 * Calculates the incremental data for a removal of definitions
	 * 
	 * @param defNames
	 *            The names of the definitions to remove, as taken from the newMD table
	 */
	private void calcIncrementalDataForRemoveDefs(LinkedList defNames) {
		// create an action manager incremental data object
		incrementalData = new ActMgrIncrementalData();
		// Mode 1 is used so that the init methods drop removed names through handleRemoved*,
		// because no XML nodes exist in this path.
		incrementalData.setParsingModeUsed(1);
		
    	// currMetaData is dereferenced directly, so this path requires existing metadata.
    	Set oldPlugins = currMetaData.getPlugInsNames();
    	Set oldActions = currMetaData.getActionsMD().getActionsNames();
    	Set oldMappings = currMetaData.getActionMapping().getEventsNames();
    	// for each name of definition to remove, add it to the appropriate removed list based on
    	// its type
    	Iterator defsIter = defNames.iterator();
    	String name;
    	while (defsIter.hasNext()) {
    		name = (String) defsIter.next();
    		// Plug-in names are tried first, then actions, then mappings. A name present in more
    		// than one kind is removed only from the first match. A name found in none is ignored
    		// without an error.
    		if (oldPlugins.contains(name)) {
    			incrementalData.addRemovedPlugin(name);
    		}
    		else if (oldActions.contains(name)) {
    			incrementalData.addRemovedAction(name);
    		}
    		else if (oldMappings.contains(name)) {
    			incrementalData.addRemovedMapping(name);
    		}
    	}
	}
	
	/**
	 * Initiates the parsing of the PlugIn definitions. <BR>
	 * Creates a copy of the current definition set. <BR>
	 * Creates the HashMap to hold the modified PlugIns.
	 * Then, traverses through all of the PlugIns elements of the XML.
	 * In case of the add/modify modes, saves the PlugIn definitions to the new definitions set. <BR>
	 * In case of remove mode, removes the plug-in from the metadata.
	 * 
	 * @param newDoc
	 *            The new DOM of the definition set.
	 */
	private void initPlugInsParsing(Document newDoc) {
		// initiate the copy of the existing PlugIns, if a current definition set exists
		if (currMetaData != null) {
			// The key set is copied, so removing names from copiedPlugIns during this run does not
			// change currMetaData.
			copiedPlugIns = new HashSet(currMetaData.getPlugIns().keySet());
		}
		else {
			copiedPlugIns = new HashSet();
		}
		// create the modified PlugIns HashMap
		modifiedPlugIns = new HashMap();
		// in case of incremental mode, handle the plugins which are marked for 'remove' and exist in the
		// old metadata, by removing them from the new metadata
		if (incrementalData.getParsingModeUsed() == 1) {
			// Only mode 1 removes plug-ins here. A name removed by comparison is absent from
			// newDoc, so no XML node would ever reach updatePlugIns for it. In mode 2 removals
			// arrive as XML nodes and are checked in updatePlugIns instead.
			handleRemovedPlugins();
		}
		
		// if no XML document exists (remove command), return without parsing the XML
		if (newDoc == null) {
			return;
		}

		// find all plugins nodes (should be a single one) and go over it
		NodeList elements = newDoc.getElementsByTagName("plugins");
		int numOfElements = elements.getLength();
		for (int i = 0; i < numOfElements; i++) {
			Node element = (Node) elements.item(i);
			
			// get the element's parent and super-parent
			Node parentNode = ((Element)element).getParentNode();
			Node superParentNode = ((Element)parentNode).getParentNode();

			// check it isn't version's plugins
			if (!superParentNode.getNodeName().equalsIgnoreCase("version")) {
				// got a general plugins node - check all its plugin sub-nodes
				NodeList subNodes = element.getChildNodes();
				int numOfSubNodes = subNodes.getLength();
				for (int j=0; j<numOfSubNodes; j++) {
					Node node = (Node) subNodes.item(j);
					if (node.getNodeName().equals("plugin")) {
						updatePlugIns(node);
					}
				}
			}
		}
	}
	
	/**
	 * In case of the incremental mode, handles the (general) plugins which are marked for 'remove' and exist
	 * in the old metadata, by removing them from the new metadata.
	 */
	private void handleRemovedPlugins() {
		Iterator removedIter = incrementalData.getRemovedPlugins().iterator();
		while (removedIter.hasNext()) {
			String name = (String) removedIter.next();
			// A removed name that is not in the current set is skipped without an error in this
			// mode.
			if (copiedPlugIns.contains(name)) {
				copiedPlugIns.remove(name);
			}
		}
	}
	
	/**
	 * For node parameter, it initiates the appropriate mode (add/modify/remove). <BR>
	 * For add/modify - Saves the Node with the respective parameters to the new parameters set. <BR>
	 * For remove - error if PlugIn doesn't exist in old parameters set, otherwise just remove the copy of this plug-in
	 * 
	 * @param node
	 *            The plug-in definition XML document DOM node.
	 */
	private void updatePlugIns(Node node) {
		String plugInName = BaseParser.getAttribute(node, "name");
		// The line number comes from the "Line" user data on the Xerces node. It is used only to
		// locate errors, and the cast requires a Xerces DOM.
		String plugInNodeLineNum = (String) ((NodeImpl)node).getUserData("Line");
		// In mode 1 an unchanged plug-in that still appears in newDoc matches none of the lists.
		// It falls through, and its copied entry stays as it is.
		if (incrementalData.isAddedPlugin(plugInName) || incrementalData.isModifiedPlugin(plugInName)) {
			// add or modify plug-in - save it for parsing, remove its original copy from new metadata if exists
			copiedPlugIns.remove(plugInName);
			modifiedPlugIns.put(plugInName, node);
			return;
		}
		// In mode 2 this is where a 'remove' entry is validated against the current metadata. Mode
		// 1 never reaches it, because removed names are not in newDoc.
		if (incrementalData.isRemovedPlugin(plugInName)) {
			// the update definition is 'remove' - check that the plug-in exists in original named of plug-ins
			if (!currMetaData.hasPlugIn(plugInName)) {
				// The error is recorded and parsing goes on, so one bad removal does not stop the
				// other definitions. It does make the reply unsuccessful.
				BaseParser.addParserError(parserErrors, "Action", plugInName, plugInNodeLineNum,
							new StringBuffer("Unable to remove the PlugIn definition. The PlugIn ").append(plugInName)
									.append(" does not exist in the original definition set.").toString());
				return;
			}
			else {
				// existence is confirmed, drop its copy in order to remove it from final metadata
				if (copiedPlugIns.contains(plugInName)) {
					copiedPlugIns.remove(plugInName);
				}
				return;
			}
		}
	}

	/**
	 * Initiates the parsing of the Action definitions. <BR>
	 * Creates a copy of the current definition set. <BR>
	 * Creates the HashMap to hold the modified Actions.
	 * Then, traverses through all of the Action elements of the XML.
	 * In case of the add/modify modes, saves the Action definitions to the new definitions set. <BR>
	 * In case of remove mode, removes the action from the metadata.
	 * 
	 * @param newDoc
	 *            The new DOM of the definition set.
	 */
	private void initActionsParsing(Document newDoc) {
		// initiate the copy of the existing Actions, if a current definition set exists
		if (currMetaData != null) {
			Set currActionsNames = ((ActionsRepository)currMetaData.getActionsMD()).getActionsNames();
			copiedActions = new HashSet(currActionsNames);
		}
		else {
			copiedActions = new HashSet();
		}
		// create the modified Actions HashMap
		modifiedActions = new HashMap();
		// in case of incremental mode, handle the actions which are marked for 'remove' and exist in the
		// old metadata, by removing them from the new metadata
		if (incrementalData.getParsingModeUsed() == 1) {
			// Same rule as for plug-ins: in mode 1 a removed action has no node in newDoc, so it
			// must be dropped from the copied set here.
			handleRemovedActions();
		}
		
		// if no XML document exists (remove command), return without parsing the XML
		if (newDoc == null) {
			return;
		}

		// find all actions nodes (should be a single one) and go over it
		NodeList elements = newDoc.getElementsByTagName("actions");
		int numOfElements = elements.getLength();
		for (int i = 0; i < numOfElements; i++) {
			Node element = (Node) elements.item(i);
			
			// get the element's parent and super-parent
			Node parentNode = ((Element)element).getParentNode();
			Node superParentNode = ((Element)parentNode).getParentNode();

			// check it isn't version's actions
			if (!superParentNode.getNodeName().equalsIgnoreCase("version")) {
				// got a general actions node - check all its action sub-nodes
				NodeList subNodes = element.getChildNodes();
				int numOfSubNodes = subNodes.getLength();
				for (int j=0; j<numOfSubNodes; j++) {
					Node node = (Node) subNodes.item(j);
					if (node.getNodeName().equals("action")) {
						prepareActionParsing(node);
					}
				}
			}
		}
	}

	/**
	 * In case of the incremental mode, handles the (general) actions which are marked for 'remove' and exist
	 * in the old metadata, by removing them from the new metadata.
	 */
	private void handleRemovedActions() {
		Iterator removedIter = incrementalData.getRemovedActions().iterator();
		while (removedIter.hasNext()) {
			String name = (String) removedIter.next();
			if (copiedActions.contains(name)) {
				copiedActions.remove(name);
			}
		}
	}	

	/**
	 * For node parameter, it initiates the appropriate mode (add/modify/remove). <BR>
	 * For add/modify - Saves the Node with the respective parameters to the new parameters set. <BR>
	 * For remove - error if Action doesn't exist in old parameters set, otherwise just remove the copy of this action
	 * 
	 * @param node
	 *            The action definition XML document DOM node.
	 */
	private void prepareActionParsing(Node node) {
		String actionName = BaseParser.getAttribute(node, "name");
		String actionNodeLineNum = (String) ((NodeImpl)node).getUserData("Line");
		if (incrementalData.isAddedAction(actionName) || incrementalData.isModifiedAction(actionName)) {
			// add or modify action - save it for parsing, remove its original copy from new metadata if exists
			copiedActions.remove(actionName);
			modifiedActions.put(actionName, node);
			return;
		}
		if (incrementalData.isRemovedAction(actionName)) {
			// the update definition is 'remove' - check that the action exists in original named of actions
			try {
				((ActionsRepository)currMetaData.getActionsMD()).getAction(actionName);
			}
			catch (Exception ex) {
				BaseParser.addParserError(parserErrors, "Action", actionName, actionNodeLineNum,
							"Unable to remove the Action definition. The Action does not exist in the original definition set.");
				return;
			}
			// existence is confirmed, drop its copy in order to remove it from final metadata
			if (copiedActions.contains(actionName)) {
				copiedActions.remove(actionName);
			}
			return;
		}
	}
	
	/**
	 * Initiates the parsing of the Events Actions definitions. <BR>
	 * Creates a copy of the current definition set. <BR>
	 * Creates the HashMap to hold the modified Events Actions.
	 * Then, traverses through all of the Events Actions elements of the XML.
	 * In case of the add/modify modes, saves the Event Actions definitions to the new definitions set. <BR>
	 * In case of remove mode, removes the event action from the metadata.
	 * 
	 * @param newDoc
	 *            The new DOM of the definition set.
	 */
	private void initEventsActionsParsing(Document newDoc) {
		// initiate the copy of the existing Events Actions, if a current definition set exists
		if (currMetaData != null) {
			Set currEventsNames = ((EventActionsMapping)currMetaData.getActionMapping()).getEventsNames();
			copiedEventsActions = new HashSet(currEventsNames);
		}
		else {
			copiedEventsActions = new HashSet();
		}
		// create the modified Events Actions HashMap
		modifiedEventsActions = new HashMap();
		// in case of incremental mode, handle the event actions which are marked for 'remove' and exist in the
		// old metadata, by removing them from the new metadata
		if (incrementalData.getParsingModeUsed() == 1) {
			// Same rule as for plug-ins and actions, keyed by event type name.
			handleRemovedMappings();
		}
		
		// if no XML document exists (remove command), return without parsing the XML
		if (newDoc == null) {
			return;
		}

		// find all eventActions nodes (should be a single one) and go over it
		NodeList elements = newDoc.getElementsByTagName("eventActions");
		int numOfElements = elements.getLength();
		for (int i = 0; i < numOfElements; i++) {
			Node element = (Node) elements.item(i);
			
			// get the element's parent and super-parent
			Node parentNode = ((Element)element).getParentNode();
			Node superParentNode = ((Element)parentNode).getParentNode();

			// check it isn't version's eventActions
			if (!superParentNode.getNodeName().equalsIgnoreCase("version")) {
				// got a general eventActions node - check all its eventAction sub-nodes
				NodeList subNodes = element.getChildNodes();
				int numOfSubNodes = subNodes.getLength();
				for (int j=0; j<numOfSubNodes; j++) {
					Node node = (Node) subNodes.item(j);
					if (node.getNodeName().equals("eventAction")) {
						prepareEventActionsParsing(node);
					}
				}
			}
		}
	}

	/**
	 * In case of the incremental mode, handles the (general) mappings which are marked for 'remove' and exist
	 * in the old metadata, by removing them from the new metadata.
	 */
	private void handleRemovedMappings() {
		Iterator removedIter = incrementalData.getRemovedMappings().iterator();
		while (removedIter.hasNext()) {
			String name = (String) removedIter.next();
			if (copiedEventsActions.contains(name)) {
				copiedEventsActions.remove(name);
			}
		}
	}
	
	/**
	 * For node parameter, it initiates the appropriate mode (add/modify/remove). <BR>
	 * For add/modify - Saves the Node with the respective parameters to the new parameters set. <BR>
	 * For remove - error if Event doesn't exist in old parameters set, otherwise just remove the copy of this event
	 * 
	 * @param node
	 *            The eventActions XML document DOM node.
	 */
	private void prepareEventActionsParsing(Node node) {
		String eventName = BaseParser.getAttribute(node, "eventType");
		String eventActionNodeLineNum = (String) ((NodeImpl)node).getUserData("Line");
		if (incrementalData.isAddedMapping(eventName) || incrementalData.isModifiedMapping(eventName)) {
			// add or modify mapping - save it for parsing, remove its original copy from new metadata if exists
			copiedEventsActions.remove(eventName);
			modifiedEventsActions.put(eventName, node);
			return;
		}
		if (incrementalData.isRemovedMapping(eventName)) {
			// the update definition is 'remove' - check that the event action exists in original set of mappings
			if (!((EventActionsMapping)currMetaData.getActionMapping()).hasPerformActions(eventName)) {
				BaseParser.addParserError(parserErrors, "PlugIn", eventName, eventActionNodeLineNum,
						new StringBuffer("Unable to remove the eventAction definition. The eventAction definition")
							.append(" does not exist in the original definition set.").toString());
				return;
			}
			// existence is confirmed, drop its copy in order to remove it from final metadata
			if (copiedEventsActions.contains(eventName)) {
				copiedEventsActions.remove(eventName);
			}
			return;
		}
	}
	
	/**
	 * Creates a new set of metadata. <BR>
	 * Copies the unchanged parts of the existing metadata. <BR>
	 * Adds modified parts to the new metadata.
	 */
	private void createNewMetaData() {
		// All three exports write into the same newMetaData and share the error and warning lists.
		exportPlugInsToNewDefinitionSet();
		exportActionsToNewDefinitionSet();
		exportEventsActionsToNewDefinitionSet();
	}
	
	/**
	 * Copies or parses the new PlugIns into the new definition set.
	 */
	private void exportPlugInsToNewDefinitionSet() {
		// create the PlugIn parser
		PlugInParser plugInParser = new PlugInParser(eep, currMetaData, newMetaData, parserErrors, parserWarnings);
		// copy each of the unchanged PlugIns, by iterating over them
		Iterator it = copiedPlugIns.iterator();
		while (it.hasNext()) {
			String plugInName = (String) it.next();
			// Copied plug-ins are exported before modified ones. Each name is removed as it is
			// copied, so copiedPlugIns is empty afterwards while modifiedPlugIns keeps its nodes.
			plugInParser.parseCopiedPlugIn(plugInName);
			// remove the copied PlugIn
			it.remove();
		}
		// parse each of the modified Plug-Ins into the new definition set.
		it = modifiedPlugIns.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			Node plugInNode = (Node) entry.getValue();
			plugInParser.parse(plugInNode);
		}
	}
	
	/**
	 * Copies or parses the new Actions into the new definition set.
	 */
	private void exportActionsToNewDefinitionSet() {
		// create the Action Parser
		ActionParser actionParser = new ActionParser(eep, currMetaData, newMetaData, parserErrors, parserWarnings);
		// copy each of the unchanged Actions, by iterating over them
		Iterator it = copiedActions.iterator();
		while (it.hasNext()) {
			String actionName = (String) it.next();
			// newTemplateMgrMetaData is null when this runs from removeActMgrDefinitions.
			actionParser.parseCopiedAction(actionName, newTemplateMgrMetaData, eventParserReply);
			// remove the copied Action
			it.remove();
		}
		// parse each of the modified Actions into the new definition set.
		it = modifiedActions.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			Node actionNode = (Node) entry.getValue();
			actionParser.parse(actionNode, newTemplateMgrMetaData, eventParserReply);
		}
	}
	
	/**
	 * Copies or parses the new Events Actions into the new definition set.
	 */
	private void exportEventsActionsToNewDefinitionSet() {
		// create the Events Actions Parser
		EventActionsParser eventActionsParser = new EventActionsParser(eep, currMetaData, newMetaData,
				newEventTypes, parserErrors, parserWarnings);
		// copy each of the unchanged Events Actions, by iterating over them
		Iterator it = copiedEventsActions.iterator();
		while (it.hasNext()) {
			String eventName = (String) it.next();
			// Copied mappings are exported before parsed ones, and the copied set ends empty.
			eventActionsParser.parseCopiedEventActions(eventName);
			// remove the copied Event Actions
			it.remove();
		}
		// parse each of the modified Events Actions into the new definition set.
		it = modifiedEventsActions.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			Node eventActionsNode = (Node) entry.getValue();
			eventActionsParser.parse(eventActionsNode);
		}
	}

	/**
	 * Returns the incremental data of the latest parse or removal, or null if neither has run.
	 */
	public ActMgrIncrementalData getIncrementalData() {
		return incrementalData;
	}
}
