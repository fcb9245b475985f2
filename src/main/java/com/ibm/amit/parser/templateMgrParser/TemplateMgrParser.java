package com.ibm.amit.parser.templateMgrParser;

import com.ibm.amit.exceptions.NoSuchElementException;
import com.ibm.amit.metadata.situationManager.SitMgrMetaData;
import com.ibm.amit.metadata.templateManager.TemplateMgrDependencies;
import com.ibm.amit.metadata.templateManager.TemplateMgrMetaData;
import com.ibm.amit.metadata.templateManager.TemplateRuleSet;
import com.ibm.amit.metadata.templateManager.TemplateRuleSetInstance;
import com.ibm.amit.parser.BaseParser;
import com.ibm.amit.parser.ParserConstants;
import com.ibm.amit.parser.ParserReply;
import com.ibm.amit.utils.AmitModuleConstants;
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
 * Builds the new Template Manager meta data incrementally: rule sets and instances left unchanged
 * are carried over from the old meta data, and only added or modified definitions are parsed
 * again. All per-call state lives in fields and is rebuilt by each parse call, so one instance
 * must not run two parse calls at the same time.
 */
public class TemplateMgrParser implements AmitModuleConstants, ParserConstants {

	private Eep eep;

	/**
	 * Holds all the meta data required for parsing the new situation templates definition set.
	 */
	private SitMgrMetaData sitMgrMetaData;

	/**
	 * Holds the current (old) meta data of the Template Manager, that then will be modified by the parser.
	 */
	private TemplateMgrMetaData oldMetaData;

	/**
	 * The output meta data of the parser.
	 */
	private TemplateMgrMetaData newMetaData;

	private LinkedList parserErrors;
	private LinkedList parserWarnings;

	/**
	 * Map that holds all the ruleSet Definitions (DOM Nodes) that are to be parsed as new ruleSets. 
	 * the key in this map is the ruleset name, and the value is a DOM Node.
	 */
	private HashMap modifiedRuleSets;

	/**
	 * Map that holds all the ruleSet Definitions that are identical to their original definition,
	 * thus should be copied to the newMetaData. 
	 * The key in this map is the ruleset name, and the value is a TemplateRuleSet.
	 */
	private HashMap copiedRuleSets;

	/**
	 * Map that holds all the RuleSetInstances Definitions (DOM Nodes) that are to be parsed as new instances. 
	 * the key in this map is the ruleSet name, and the value is a linked list of DOM Nodes.
	 */
	private HashMap modifiedRuleSetInstances;

	/**
	 * Map that holds all the new or modified instances names. 
	 * the key in this map is the ruleSet name, and the value is a linked list of instances names.
	 */
	private HashMap modifiedInstanceNamesMap;

	/**
	 * Map that holds all removed RuleSetInstances Definitions that are to be removed from the old definition set.
	 * the key in this map is the ruleSet name, and the value is a linked list of instances Names.
	 *
	 */
	private HashMap removedRuleSetInstances;

	/**
	 * Set containing all names of the old instances that were removed from the old definition set.
	 */
	private Set removedInstancesNames;

	/**
	 * Holds the add, modify and remove information of the last parse call and stays null until
	 * parse is first called.
	 */
	private TemplateMgrParserIncrementalData incrementalData = null;

	/**
	 * Set containing all the situation (old and new) instances names.
	 */
	private Set sitInstancesNames;

	/**
	 * Set containing all the lifespan (old and new) instances names.
	 */
	private Set lifespanInstancesNames;

	/**
	 * Set containing all the names of the situation templates. 
	 * This set is first initialized with the situation templates names in the old meta data,
	 * then as modified rule sets are handled, their name is added accordingly.
	 */
	private Set situationTemplatesNames;

	/**
	 * Set containing all the names of the lifespan templates. 
	 * This set is first initialized with the lifespan templates names in the old meta data,
	 * then as modified rule sets are handled, their name is added accordingly.
	 */
	private Set lifespanTemplatesNames;

	/**
	 * newDependencies starts from oldDependencies and is then trimmed for every removed or
	 * re-parsed definition, so that the parsers below can fill it in again.
	 */
	private TemplateMgrDependencies oldDependencies;
	private TemplateMgrDependencies newDependencies;

	/**
	 * Creates the parser.
	 * 
	 * @param eep the EEP.
	 */
	public TemplateMgrParser(Eep eep) {
		this.eep = eep;
	}

	/**
	 * Parses the new situation templates definitions and returns a parser reply object, 
	 * containing either the new meta data and parsing status, or the errors and warnings if such exists. 
	 * @param oldParserReply the old parser reply containing the old meta data.
	 * @param newDoc the new situation templates definition set DOM document object.
	 * @param sitMgrParserReply the Situation Manager parser reply object containing the new meta data.
	 * @return a ParserReply object that contains the parsing status, and the new meta data or errors and warnings if such exist.
	 */
	public ParserReply parse(ParserReply oldParserReply, Document newDoc, ParserReply sitMgrParserReply, Document prevDoc, boolean removeDefs) {

		// When no reply is given, the field keeps the value from the previous parse call, or null
		// on the first call.
		if (sitMgrParserReply != null)
			sitMgrMetaData = (SitMgrMetaData) sitMgrParserReply.getMetaData();

		// Reset on every call, so that a null old reply means there is no old meta data at all.
		oldMetaData = null;
		if (oldParserReply != null)
			oldMetaData = (TemplateMgrMetaData)(oldParserReply.getMetaData());

		// Recreated on every call, because the reply takes these lists and the sub-parsers add to
		// them.
		parserErrors = new LinkedList();
		parserWarnings = new LinkedList();
		boolean parserSuccess = false;

		// calculate incremental data in order to know what 
		// definitions in the new XML were added, modified or removed.
		calculateIncrementalData(newDoc, prevDoc, removeDefs);

		// initialize the parsing process
		initParsing(newDoc);

		// creates all needed template-rule-set definitions.
		createNewDefinitionSet();

		// creates new instances, according to parsed new definitions.
		createNewRuleSetInstances();

		// Only errors decide success; warnings alone still give a successful reply.
		if (parserErrors.isEmpty())
			parserSuccess = true;

		ParserReply parserReply = new ParserReply(5, newMetaData, parserErrors, parserWarnings, parserSuccess);
		return parserReply;
	}

	/**
	 * This method initializes the parsing according to the current (old) meta data.
	 * @param newDoc the new template manager definition set.
	 */
	private void initParsing(Document newDoc){

		if (oldMetaData == null){
			oldDependencies = null;
			newDependencies = new TemplateMgrDependencies();
		}

		else {
			oldDependencies = oldMetaData.getTemplatesDependencies();
			if (oldDependencies != null)
				newDependencies = new TemplateMgrDependencies(oldDependencies);
			else
				newDependencies = new TemplateMgrDependencies();
		} 

		newMetaData = new TemplateMgrMetaData();
		newMetaData.setTemplatesDependencies(newDependencies);

		// The order of these steps matters: dependencies must be trimmed before the rule set step,
		// and the instance step reads the rule set maps and template name sets that the rule set
		// step builds.
		updateDepsForRemovedDefinitions();

		initTemplateRuleSetParsing(newDoc);

		initTemplateInstanceParsing(newDoc);
	}

	/**
	 * This method updates the dependencies of the template manager, in case objects were removed (event, key or lifespans)
	 * and then their names need to be removed from the quick access dependencies of the template manager.
	 */
	private void updateDepsForRemovedDefinitions(){
		// Without Situation Manager meta data there are no removed events, keys or lifespans to
		// take out of the dependencies.
		if (sitMgrMetaData == null)
			return;
		Iterator iter;
		iter = sitMgrMetaData.getRemovedEvents().iterator();
		while (iter.hasNext()){
			String evName = (String) iter.next();
			// A removed event is dropped both as the name of a dependent situation template entry
			// and as an event influencer.
			newDependencies.removeDependentSituationTemplate(evName);
			newDependencies.removeEventInfluencer(evName);
		}
		
		iter = sitMgrMetaData.getRemovedKeys().iterator();
		while (iter.hasNext()){
			String keyName = (String) iter.next();
			newDependencies.removeKeyInfluencer(keyName);
		}
		
		iter = sitMgrMetaData.getRemovedLifespans().iterator();
		while (iter.hasNext()){
			String lsName = (String) iter.next();
			newDependencies.removeLifespanInfluencer(lsName);
		}
	}
	
	/**
	 * This method distinct between the two types of incremental data calculation, and calls the appropriate one.
	 * @param newDoc the new template manager definition set.
	 * @param prevDoc the previous template manager definition set.
	 */
	private void calculateIncrementalData(Document newDoc, Document prevDoc, boolean removeDefs){
		incrementalData = new TemplateMgrParserIncrementalData();

		// if no previous definition set is given, the update marks in the new document are used.
		if (prevDoc == null){
			// Mode 2 (from document) reads the updateDefinition marks, and the removeDefs flag is
			// used only in this mode. Mode 1 (comparison) diffs the two documents and ignores
			// removeDefs.
			incrementalData.setParsingModeUsed(2);
			calcIncrementalDataFromDoc(newDoc, removeDefs);		
		}

		// if previous definition set is given, then a comparison is performed.
		else {
			incrementalData.setParsingModeUsed(1);
			calcIncrementalDataByComparison(newDoc, prevDoc);
		}
	}
	
	/**
	 * 	Calculates incremental data from a single document data (from-document parsing mode).
	 * @param newDoc the new template manager definition set.
	 */
	private void calcIncrementalDataFromDoc(Document newDoc, boolean removeDefs) {
		
		// create rule set level incremental data info
		NodeList nodesList = newDoc.getElementsByTagName("templates"); 
		int numOfElements = nodesList.getLength();
		for (int i = 0; i < numOfElements; i++) {
			Node element = nodesList.item(i);
			
			// consider only templates nodes which are not in versions container (currently supported)
			Node parentNode = ((Element)element).getParentNode();
			Node superParentNode = ((Element) parentNode).getParentNode();
			// Only templates whose grandparent is not a "version" element, compared
			// case-insensitively, are taken into account. The same filter appears in the other DOM
			// loops here, so changes must be made in all of them together.
			if (!superParentNode.getNodeName().equalsIgnoreCase("version")) {
				NodeList subNodes = element.getChildNodes();
				int numOfSubNodes = subNodes.getLength();
				for (int j = 0; j < numOfSubNodes; j++) {
					Node node = subNodes.item(j);
					if (node.getNodeName().equals("templateRuleSet")){
						String updateDefinition = BaseParser.getAttribute(node, "updateDefinition");
						// With removeDefs set, every rule set in the document is treated as
						// removed, whatever its mark says.
						if (removeDefs) updateDefinition = "remove"; 
						String ruleSetName = BaseParser.getAttribute(node, "name");
						// A value other than "add", "modify" or "remove" leaves the rule set out
						// of the incremental data, so it is neither parsed nor removed.
						if (updateDefinition.equals("add")){
							incrementalData.addAddedRuleSet(ruleSetName);
						}
						else if (updateDefinition.equals("modify")){
							incrementalData.addModifiedRuleSet(ruleSetName);
						}
						else if (updateDefinition.equals("remove")){
							incrementalData.addRemovedRuleSet(ruleSetName);
						}
					}
				}
			}
		}

		// create rule set instance level incremental data info.
		nodesList = newDoc.getElementsByTagName("templateInstances"); 
		numOfElements = nodesList.getLength();
		for (int i = 0; i < numOfElements; i++) {
			Node element = nodesList.item(i);
			
			// consider only templates nodes which are not in versions container (currently supported)
			Node parentNode = ((Element)element).getParentNode();
			Node superParentNode = ((Element) parentNode).getParentNode();
			if (!superParentNode.getNodeName().equalsIgnoreCase("version")) {
				NodeList subNodes = element.getChildNodes();
				int numOfSubNodes = subNodes.getLength();
				for (int j = 0; j < numOfSubNodes; j++) {
					Node node = subNodes.item(j);
					if (node.getNodeName().equals("templateInstance")){
						String updateDefinition = BaseParser.getAttribute(node, "updateDefinition");
						if (removeDefs) updateDefinition = "remove";
						String ruleSetName = BaseParser.getAttribute(node, "templateName");
						String instanceName = BaseParser.getAttribute(node, "name");
						if (updateDefinition.equals("add")){
							incrementalData.addAddedTemplateInstance(instanceName, ruleSetName);
						}
						else if (updateDefinition.equals("modify")){
							incrementalData.addModifiedTemplateInstance(instanceName, ruleSetName);
						}
						else if (updateDefinition.equals("remove")){
							// Instances are recorded by instance name together with template name,
							// so the same instance name under two templates gives two separate
							// entries.
							incrementalData.addRemovedTemplateInstance(instanceName, ruleSetName);
						}
					}
				}
			}
		}
	
	}
	
	/**
	 * Calculates incremental data by comparing two different Document objects, one of them the new one, and the other the old-previous.
	 * Incremental Parsing Mode: comparison mode.
	 * @param newDoc the new template manager definition set.
	 * @param prevDoc the previous template manager definition set.
	 */
	private void calcIncrementalDataByComparison(Document newDoc, Document prevDoc) {
	
		// create rule set level incremental date info
		HashMap prevRuleSetsNodes = BaseParser.getRelevantNodesMap(prevDoc, "templates", "templateRuleSet", "name");
		HashMap newRuleSetsNodes = BaseParser.getRelevantNodesMap(newDoc, "templates", "templateRuleSet", "name");
		Iterator newIter = newRuleSetsNodes.keySet().iterator();
		while (newIter.hasNext()){
			String name = (String) newIter.next();
			if (prevRuleSetsNodes.containsKey(name)){
				// A rule set found in both documents with equal nodes is not recorded at all. It
				// later stays in copiedRuleSets and is copied from the old meta data.
				if (!BaseParser.areNodesEqual((Node)prevRuleSetsNodes.get(name), (Node)newRuleSetsNodes.get(name))){
					incrementalData.addModifiedRuleSet(name);
				}
			}
			// not containing key in the prev map, mean that it the new rule set is a newly added one.
			else {
				incrementalData.addAddedRuleSet(name);
			}

		}
		Iterator prevIter = prevRuleSetsNodes.keySet().iterator();
		// all rule sets (keys) that are in the prev map, but no in the new map should be removed.
		while (prevIter.hasNext()){
			String name = (String) prevIter.next();
			if (!newRuleSetsNodes.containsKey(name)){
				incrementalData.addRemovedRuleSet(name);
			}
		}
		
		// create rule set instance level incremental date info. this is a double nested map.
		HashMap prevInstancesNodes = BaseParser.getRelevantNodesDoubleMap(prevDoc, "templateInstances", "templateInstance", "templateName", "name");
		HashMap newInstancesNodes = BaseParser.getRelevantNodesDoubleMap(newDoc, "templateInstances", "templateInstance", "templateName", "name");
		Iterator newTemplatesIter = newInstancesNodes.keySet().iterator();
		
		// iterate on all parent keys of the new Map
		while (newTemplatesIter.hasNext()){
			String templateName = (String)newTemplatesIter.next();
			
			// if the new template ruleset instance list appears in the old map
			if (prevInstancesNodes.containsKey(templateName)){
				HashMap prevInstancesForTemplate = (HashMap)prevInstancesNodes.get(templateName);
				HashMap newInstancesForTemplate = (HashMap)newInstancesNodes.get(templateName);
				
				Iterator newInstancesIter = newInstancesForTemplate.keySet().iterator();
				// iterate on all new instances names of the new map. 
				while (newInstancesIter.hasNext()){
					String instanceName = (String) newInstancesIter.next();
					
					// if the new instance name appears in the old object, then it has been only modified.
					if (prevInstancesForTemplate.containsKey(instanceName)){
						
						// if the nodes are not equal, then it has been modified.
						if (!BaseParser.areNodesEqual((Node)prevInstancesForTemplate.get(instanceName), (Node)newInstancesForTemplate.get(instanceName))){
							incrementalData.addModifiedTemplateInstance(instanceName, templateName);
						}
					}
					// not containing key in the prev map, mean that it the new instance is a newly added one.
					else {
						incrementalData.addAddedTemplateInstance(instanceName, templateName);
					}
				}
			}
			// when the new ruleset instance list isn't in the old map, all its entries are newly added.
			else {
				HashMap newInstancesForTemplate = (HashMap)newInstancesNodes.get(templateName);
				Iterator newInstancesIter = newInstancesForTemplate.keySet().iterator();
				while (newInstancesIter.hasNext()){
					String instanceName = (String) newInstancesIter.next();
					incrementalData.addAddedTemplateInstance(instanceName, templateName);
				}

			}
		}
		
		Iterator prevTemplatesIter = prevInstancesNodes.keySet().iterator();
		// all rule set instances lists (keys) that are in the prev map, but no in the new map should be removed.
		while (prevTemplatesIter.hasNext()){
			String templateName = (String) prevTemplatesIter.next();
			
			// if there is no map entry for this rule set instances list in the new map,
			// then all instances in the list are removed.
			if (!newInstancesNodes.containsKey(templateName)){
				HashMap prevInstancesForTemplate = (HashMap)prevInstancesNodes.get(templateName);
				Iterator prevInstancesIter = prevInstancesForTemplate.keySet().iterator();
				while (prevInstancesIter.hasNext()){
					String instanceName = (String)prevInstancesIter.next();
					incrementalData.addRemovedTemplateInstance(instanceName, templateName);
				}
			}
			// if there is a map entry for this rule set instances list in the new map,
			// then only specific instances in the list are removed.
			else {
				HashMap prevInstancesForTemplate = (HashMap)prevInstancesNodes.get(templateName);
				HashMap newInstancesForTemplate = (HashMap)newInstancesNodes.get(templateName);
				
				// iterate over the old instances names in order to check which of them should be removed,
				// i.e is not appearing in the new instances names map.
				Iterator prevInstancesIter = prevInstancesForTemplate.keySet().iterator();
				while (prevInstancesIter.hasNext()){
					String instanceName = (String)prevInstancesIter.next();
					if (!newInstancesForTemplate.containsKey(instanceName))
						incrementalData.addRemovedTemplateInstance(instanceName, templateName);
				}
			}
		}
	}
	
	/**
	 * This method creates all the new Template Rule Set Instances according to the instances definitions in the new XML.
	 * Handles both new instances for existing or new rule sets & modified instances of existing or new rule sets.
	 */
	private void createNewRuleSetInstances(){
		String ruleSetName;
		TemplateRuleSet ruleSet;
		TemplateInstanceParser templateInstanceParser;

		// Removals run before the added or modified instances are parsed, and they need the rule
		// sets already built in newMetaData, which is why this step follows
		// createNewDefinitionSet.
		handleRemovedInstances();

		templateInstanceParser = new TemplateInstanceParser(eep, sitMgrMetaData, oldMetaData, newMetaData, parserErrors, parserWarnings);

		// handle modified rule set instances.
		Iterator it = modifiedRuleSetInstances.entrySet().iterator();
		while (it.hasNext()){
			Map.Entry mapEntry = (Map.Entry)(it.next());
			// first get the rule set that the instances belong to.
			ruleSetName = (String)mapEntry.getKey();
			try {
				ruleSet = newMetaData.getTemplateRuleSet(ruleSetName);
			} catch (NoSuchElementException e) {
				// no template rule set with such a name - this should not happen, but if it happens, there is nothing to do.
				continue;
			}
			// get all the instances nodes to be parsed
			LinkedList instanceNodes = (LinkedList)mapEntry.getValue();
			// for each instance node, its creation or modification should be handled.
			Iterator nodesIt = instanceNodes.listIterator();
			while (nodesIt.hasNext()){
				Node node = (Node) nodesIt.next();
				templateInstanceParser.parse(node,ruleSet);
			}
		}
	}

	/**
	 * Handles the instances that were removed from the old definition set.
	 */
	private void handleRemovedInstances(){
		LinkedList instanceNames = new LinkedList();
		String ruleSetName;
		TemplateRuleSet ruleSet;
		TemplateRuleSet oldRuleSet;
		Map.Entry mapEntry;

		// handle instances that were removed from the old definition set.
		Iterator it = removedRuleSetInstances.entrySet().iterator();
		while (it.hasNext()){
			mapEntry = (Map.Entry)(it.next());
			ruleSetName = (String)mapEntry.getKey();
			// Stays null when the whole rule set is gone from the new meta data. In that case only
			// the removed-instance record below is made.
			ruleSet = null;
			try {
				ruleSet = newMetaData.getTemplateRuleSet(ruleSetName);
			} catch (NoSuchElementException e) {
				// no template rule set with such a name (because all the rule set was deleted)... 
			}
			oldRuleSet = null;
			try {
				oldRuleSet = oldMetaData.getTemplateRuleSet(ruleSetName);
			} catch (NoSuchElementException e) {
				// this should never happen..
				continue;
			}
			
			instanceNames = (LinkedList)mapEntry.getValue();
			Iterator listIt = instanceNames.listIterator();
			while (listIt.hasNext()){
				String instanceName = (String)listIt.next();
				TemplateRuleSetInstance instance = null;
				// if the ruleset exists (new) try to remove the instance from it.
				if (ruleSet != null)
					ruleSet.removeInstance(instanceName); 
				// get the removed instance from the old template rule set, if such exists
				// it will be added to the list of removed instances of the new meta data.
				if (oldRuleSet != null)
					instance = oldRuleSet.getTemplateRuleSetInstance(instanceName);
				// Only instances found in the old rule set are reported as removed in the new meta
				// data. Unknown names are dropped without an error.
				if (instance != null)
					newMetaData.addRemovedInstance(instance);
			}
		}
	}

	/**
	 * This method handles all the template rule set instances, initializes all the needed internal data structures.
	 * Instances to remove, lifespan instances, situations instances.
	 * 
	 * @param newDoc the given definition set DOM document object.
	 */
	private void initTemplateInstanceParsing(Document newDoc) {
		Node instanceElement;
		Node parentNode;
		Node superParentNode;
		Node node;
		String nodeName;
		int numOfElements;
		int numOfNodes;
		NodeList nodes;

		removedRuleSetInstances = new HashMap();
		removedInstancesNames = new HashSet();
		modifiedRuleSetInstances = new HashMap();
		modifiedInstanceNamesMap = new HashMap();

		// Both name sets start from the old meta data. They are then changed only for instances
		// that are removed, added or modified.
		if (oldMetaData != null){
			sitInstancesNames = new HashSet(oldMetaData
					.getSituationInstancesNames());
			lifespanInstancesNames = new HashSet(oldMetaData
					.getLifespanInstancesNames());
		} else {
			sitInstancesNames = new HashSet();
			lifespanInstancesNames = new HashSet();
		}

		// in comparison mode, removed instances are known from the incremental data.
		if (incrementalData.getParsingModeUsed() == 1){
			handleRemovedTemplateInstances();
		}

		nodes = newDoc.getElementsByTagName("templateInstances");
		// iterate over all "templatesInstances" nodes and prepare each instance
		// for parsing (according to information in the incremental data)
		numOfElements = nodes.getLength();
		for (int i = 0; i < numOfElements; i++) {
			instanceElement = nodes.item(i);
			
			// consider only templates nodes which are not in versions container (currently supported)
			parentNode = ((Element)instanceElement).getParentNode();
			superParentNode = ((Element) parentNode).getParentNode();
			if (!superParentNode.getNodeName().equalsIgnoreCase("version")) {
				NodeList instanceNodes = instanceElement.getChildNodes();
				numOfNodes = instanceNodes.getLength();
				for (int j = 0; j < numOfNodes; j++) {
					node = instanceNodes.item(j);
					nodeName = node.getNodeName();
					if (nodeName.equals("templateInstance")) {
						prepareTemplateInstanceParsing(node);
					}
				}
			}
		}

		// These are stored only after every instance node has been prepared, so they hold the
		// final name sets.
		newMetaData.setLifespanInstancesNames(lifespanInstancesNames);
		newMetaData.setSituationInstancesNames(sitInstancesNames);
	}
	
	private void handleRemovedTemplateInstances(){
		Iterator removedTemplatesIter = incrementalData.getRemovedTemplateInstances().keySet().iterator();
		while (removedTemplatesIter.hasNext()){
			String tempName = (String)removedTemplatesIter.next();
			// The values of the removed-instances map are HashSets of instance names keyed by
			// template name, and the cast depends on that.
			HashSet removedInstances = (HashSet)incrementalData.getRemovedTemplateInstances().get(tempName);
			Iterator removedInstancesIter = removedInstances.iterator();
			while(removedInstancesIter.hasNext()){
				String instName = (String)removedInstancesIter.next();
				addToMap(tempName, instName, removedRuleSetInstances);
				removedInstancesNames.add(instName);

				if (lifespanInstancesNames.contains(instName)) {
					lifespanInstancesNames.remove(instName);
					// A removed lifespan instance also loses its lifespan influencer entry in the
					// dependencies.
					newDependencies.removeLifespanInfluencer(instName);
				}
	
				if (sitInstancesNames.contains(instName))
					sitInstancesNames.remove(instName);
			}
		}
	}

	/**
	 * this method prepares the given instance node for parsing (as result of its addition, modification or removal, according to information in the incremental data)
	 * 
	 * @param node a DOM node object containing the given template instance.
	 */
	private void prepareTemplateInstanceParsing(Node node){
		String ruleSetName;
		String instanceName;
		String instanceNodeLineNum;

		ruleSetName = BaseParser.getAttribute(node, "templateName");
		instanceName = BaseParser.getAttribute(node, "name");
		// The cast requires the Xerces NodeImpl that holds the "Line" user data; the line number
		// is used only in error messages.
		instanceNodeLineNum = (String) ((NodeImpl) node).getUserData("Line");

		
		// A template that is neither being parsed nor copied does not exist in this document or in
		// the old meta data. An instance that is itself being removed is exempt from the check.
		// The code does not stop after this error, and the instance is still queued below.
		if (!modifiedRuleSets.containsKey(ruleSetName) && !copiedRuleSets.containsKey(ruleSetName)
				&& !incrementalData.isTemplateInstanceRemoved(instanceName, ruleSetName)) {
			// given template instance refers to a non existing rule-set (defined in this doc, or in previous docs)
			BaseParser.addParserError(parserErrors, "TemplateRuleSet", ruleSetName, instanceNodeLineNum,
					"templateRuleSet " + ruleSetName + " does not exist in the definition set.");
		}

		if (incrementalData.isTemplateInstanceAdded(instanceName, ruleSetName) || incrementalData.isTemplateInstanceModified(instanceName, ruleSetName)){
			// The node goes to the parse queue and its name goes to the name map, which
			// createNewDefinitionSet passes to the rule set parser.
			addToMap(ruleSetName, node, modifiedRuleSetInstances);
			addToMap(ruleSetName, instanceName, modifiedInstanceNamesMap);

			// update the lifespan / situation instances names sets.
			if (lifespanTemplatesNames.contains(ruleSetName)) {
				if (!lifespanInstancesNames.contains(instanceName)) {
					lifespanInstancesNames.add(instanceName);
					// An instance name that is new to the lifespan set has any existing lifespan
					// influencer entry under that name removed first.
					newDependencies.removeLifespanInfluencer(instanceName);
				}
			}
			if (situationTemplatesNames.contains(ruleSetName)) {
				if (!sitInstancesNames.contains(instanceName))
					sitInstancesNames.add(instanceName);
			}

		}

		// remove a given instance from an given ruleset
		else if (incrementalData.isTemplateInstanceRemoved(instanceName, ruleSetName)) {
			// when removing an instance of a ruleset that was just created or one that doesn't exist there's no point in continuing.
			try {
				// Only used as an existence check, since the lookup throws when the rule set is
				// not in the old meta data.
				oldMetaData.getTemplateRuleSet(ruleSetName);
			} catch (NoSuchElementException noSuchElemEx) {
				BaseParser.addParserError(parserErrors, "TemplateRuleSet", ruleSetName, instanceNodeLineNum, 
				"Unable to remove the ruleSet definition. The ruleSet does not exist in the original definition set.");
				return;
			}

			addToMap(ruleSetName, instanceName, removedRuleSetInstances);
			removedInstancesNames.add(instanceName);

			// update the lifespan / situation instances names sets.
			if (lifespanInstancesNames.contains(instanceName)) {
				lifespanInstancesNames.remove(instanceName);
				newDependencies.removeLifespanInfluencer(instanceName);
			}
			if (sitInstancesNames.contains(instanceName))
				sitInstancesNames.remove(instanceName);
		}
	}

	/**
	 * Adds the value to the corresponding linked list of values, in the given map, with the corresponding key. 
	 * If a linked list already exists for the key, the value is appended to the end of the existing list,
	 * otherwise a new linked list is created and then the value is added to it.
	 * 
	 * @param key the key of the entry for the selected list to add value to.
	 * @param value the value to be added to list.
	 * @param map the HashMap containing the linked lists.
	 */
	private void addToMap(String key, Object value, HashMap map){
		// A value that is added twice is appended twice, because the lists do not remove
		// duplicates.
		LinkedList nodes = null;

		if (map.containsKey(key)){
			// get the list of values processed earlier for this key
			nodes = (LinkedList) map.get(key);
		} else {
			// create a new list and store it under the key
			nodes = new LinkedList();
			map.put(key, nodes);
		}
		nodes.add(value);
	}

	/**
	 * This method creates all the new template rule set definitions according to the definition set in the new XML.
	 */
	private void createNewDefinitionSet(){
		TemplateRuleSetParser templateRuleSetParser;
		Map.Entry element = null;

		templateRuleSetParser = new TemplateRuleSetParser(eep, sitMgrMetaData, oldMetaData, newMetaData, parserErrors, parserWarnings);
		// These maps are filled during initParsing, which is why this method must run after it.
		templateRuleSetParser.setModifiedInstances(modifiedInstanceNamesMap);
		templateRuleSetParser.setRemovedInstances(removedRuleSetInstances);
		templateRuleSetParser.setRemovedInstancesNames(removedInstancesNames);
		TemplateRuleSet templateRuleSet;
		Node node;

		// first handle all the rule sets which were unchanged, thus should be copied from the old meta data object.
		Iterator it = copiedRuleSets.entrySet().iterator();

		while (it.hasNext()){
			element = (Map.Entry)(it.next());
			templateRuleSet = (TemplateRuleSet)element.getValue(); 
			templateRuleSetParser.parseCopiedTemplateRuleSet(templateRuleSet);
		}

		it = modifiedRuleSets.values().iterator(); 
		while (it.hasNext()) {
			node = (Node)it.next();
			templateRuleSetParser.parse(node);
		}
	}

	/**
	 * This method handles all the template rule sets, initialize all the needed internal data structures. 
	 * Modified rule sets, rule sets to remove, lifespan rule sets, situations rule sets.
	 * 
	 * @param newDoc the new definition set DOM document object.
	 */
	private void initTemplateRuleSetParsing(Document newDoc) {
		Node element;
		Node parentNode;
		Node superParentNode;
		Node node;
		String nodeName;
		int numOfElements;
		int numOfNodes;
		NodeList nodes;

		// initializing maps, sets and lists.
		modifiedRuleSets = new HashMap();

		if (oldMetaData != null){
			// copiedRuleSets starts as every old rule set, and names are taken out as they are
			// found to be added, modified or removed. Whatever is left is copied unchanged. In
			// from-document mode this also covers old rule sets that the document never mentions.
			copiedRuleSets = new HashMap(oldMetaData.getTemplateRuleSets());
			situationTemplatesNames = new HashSet(oldMetaData.getSituationTemplatesNames());
			lifespanTemplatesNames = new HashSet(oldMetaData.getLifespanTemplatesNames());			
		} else {
			copiedRuleSets = new HashMap();
			situationTemplatesNames = new HashSet();
			lifespanTemplatesNames = new HashSet();			
		}	

		// in comparison mode, removed rule sets are known from the incremental data.
		if (incrementalData.getParsingModeUsed() == 1){
			handleRemovedRuleSets();
		}

		nodes = newDoc.getElementsByTagName("templates");
		numOfElements = nodes.getLength();
		for (int i = 0; i < numOfElements; i++) {
			element = nodes.item(i);
			
			// consider only templates nodes which are not in versions container (currently supported)
			parentNode = ((Element)element).getParentNode();
			superParentNode = ((Element) parentNode).getParentNode();
			if (!superParentNode.getNodeName().equalsIgnoreCase("version")) {
				NodeList ruleSetNodes = element.getChildNodes();
				numOfNodes = ruleSetNodes.getLength();
				for (int j = 0; j < numOfNodes; j++) {
					node = ruleSetNodes.item(j);
					nodeName = node.getNodeName();
					if (nodeName.equals("templateRuleSet")) {
						prepareRuleSetParsing(node);
					}
				}
			}
		}
	}

	private void handleRemovedRuleSets(){
		Iterator removedIter = incrementalData.getRemovedRuleSets().iterator();
		while(removedIter.hasNext()){
			String name = (String)removedIter.next();
			// it may be an existing ruleset that was changed in this pass and now it was removed, then this is the case:
			if (copiedRuleSets.containsKey(name))
				copiedRuleSets.remove(name);

			// The lifespan and situation checks are independent, so a name found in both sets is
			// removed from both.
			if (lifespanTemplatesNames.contains(name)){
				// Lifespan Ruleset
				lifespanTemplatesNames.remove(name);
				newDependencies.removeDependentLifespanTemplate(name);
			}
			if (situationTemplatesNames.contains(name)){
				// Situation Ruleset
				situationTemplatesNames.remove(name);
				newDependencies.removeDependentSituationTemplate(name);
			}
		}
	}

	/**
	 * this method prepares the given rule set node for parsing (as result of its addition, modification or removal, according to information in the incremental data)
	 * 
	 * @param node a DOM node object containing the given template rule set.
	 */
	private void prepareRuleSetParsing(Node node){
		String ruleSetName;
		String ruleSetNodeLineNum;

		ruleSetName = BaseParser.getAttribute(node, "name");
		ruleSetNodeLineNum = (String) ((NodeImpl) node).getUserData("Line");


		if (incrementalData.isRuleSetAdded(ruleSetName) || incrementalData.isRuleSetModified(ruleSetName)){
			// Removing the name from copiedRuleSets before adding it to modifiedRuleSets keeps
			// each rule set in at most one of the two maps, so it is never both copied and parsed.
			copiedRuleSets.remove(ruleSetName);
			modifiedRuleSets.put(ruleSetName, node);

			// The situation check comes first, so a node that has both "situations" and
			// "lifespans" children is recorded only as a situation template.
			if (isSituationTemplate(node)) {
				situationTemplatesNames.add(ruleSetName);
				// Existing dependency entries for this template are removed because the template
				// will be parsed again.
				newDependencies.removeDependentSituationTemplate(ruleSetName);
			}

			else if (isLifespanTemplate(node)) {
				lifespanTemplatesNames.add(ruleSetName);
				newDependencies.removeDependentLifespanTemplate(ruleSetName);
			}
		}
		// remove a given templateRuleset
		else if (incrementalData.isRuleSetRemoved(ruleSetName)) {

			// when removing a ruleset that was just created or one that doesn't exist there's no point in continuing.
			try {
				// Only used as an existence check. A rule set that is not in the old meta data
				// cannot be removed, and this is reported as an error.
				oldMetaData.getTemplateRuleSet(ruleSetName);
			} catch (NoSuchElementException noSuchElemEx) {
				BaseParser.addParserError(parserErrors, "TemplateRuleSet", ruleSetName, ruleSetNodeLineNum, 
				"Unable to remove the ruleSet definition. The ruleSet does not exist in the original definition set.");
				return;
			}
			// it may be an existing ruleset that was changed in this pass and now it was removed, then this is the case:
			if (copiedRuleSets.containsKey(ruleSetName))
				copiedRuleSets.remove(ruleSetName);

			if (lifespanTemplatesNames.contains(ruleSetName)){
				// Lifespan Ruleset
				lifespanTemplatesNames.remove(ruleSetName);
				newDependencies.removeDependentLifespanTemplate(ruleSetName);
			}
			if (situationTemplatesNames.contains(ruleSetName)){
				// Situation Ruleset
				situationTemplatesNames.remove(ruleSetName);
				newDependencies.removeDependentSituationTemplate(ruleSetName);
			}
		}
	}

	/**
	 * This method checks if a given DOM node object contains a lifespan templates definition.
	 * This is done by searching a "lifespans" element in the node.
	 * 
	 * @param node the given DOM node object.
	 * @return true if the node contains a lifespan templates definition, false otherwise.
	 */
	private boolean isLifespanTemplate(Node node) {
		boolean isLifespan = false;

		// Only direct children are examined, so a "lifespans" element nested deeper does not
		// count.
		Node childNode = node.getFirstChild();

		while (childNode != null) {
			if (childNode.getNodeName().equals("lifespans")) {
				isLifespan = true;
				break;
			}
			childNode = childNode.getNextSibling();
		}

		return isLifespan;
	}

	/**
	 * This method checks if a given DOM node object contains a situation templates definition. 
	 * This is done by searching a "situations" element in the node. 
	 * 
	 * @param node the given DOM node object.
	 * @return true if the node contains a situation templates definition, false otherwise.
	 */
	private boolean isSituationTemplate(Node node) {
		boolean isSituation = false;

		// Only direct children are examined, so a "situations" element nested deeper does not
		// count.
		Node childNode = node.getFirstChild();

		while (childNode != null) {
			if (childNode.getNodeName().equals("situations")) {
				isSituation = true;
				break;
			}
			childNode = childNode.getNextSibling();
		}

		return isSituation;
	}

	/**
	 * Returns the data of the most recent parse call, or null if parse has not been called yet.
	 */
	public TemplateMgrParserIncrementalData getIncrementalData() {
		return incrementalData;
	}
}
