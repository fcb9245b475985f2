package com.ibm.amit.parser.templateMgrParser;

import com.ibm.amit.exceptions.InvalidDataException;
import com.ibm.amit.exceptions.NoSuchElementException;
import com.ibm.amit.metadata.dispatcher.AbstractAttributeRestriction;
import com.ibm.amit.metadata.situationManager.SitMgrMetaData;
import com.ibm.amit.metadata.templateManager.LifespanTemplate;
import com.ibm.amit.metadata.templateManager.SituationTemplate;
import com.ibm.amit.metadata.templateManager.TemplateMgrMetaData;
import com.ibm.amit.metadata.templateManager.TemplateParam;
import com.ibm.amit.metadata.templateManager.TemplateRuleSet;
import com.ibm.amit.metadata.templateManager.TemplateRuleSetInstance;
import com.ibm.amit.parser.BaseParser;
import com.ibm.amit.parser.ParserConstants;
import com.ibm.amit.parser.eventParser.RestrictionParser;
import com.ibm.eep.Eep;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.xerces.dom.NodeImpl;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is responsible for parsing a TemplateRuleSet and all it's inner attributes: parameters,
 * lifespan templates, situation templates, and ruleSet instances.
 */
public class TemplateRuleSetParser extends TemplateBaseParser implements ParserConstants {

    private String ruleSetName;
    /**
     * Stays null until setModifiedInstances is called, and then no instance counts as modified.
     * The setter must be called before parse or parseCopiedTemplateRuleSet to have any effect.
     */
    private HashMap modifiedRuleSetInstances = null;

    /* Holds the removed instances of this ruleSet.
     * note that the key is the ruleSet name, and the values are Lists of instances names.
     */
    private HashMap removedRuleSetInstances;

    /**
     * This Set is handed to the situation template parsers, while the removedRuleSetInstances map
     * is only used for the instance checks in this class.
     */
    private Set removedInstancesNames;

    /**
     * The constructor.
     *
     * @param eep               eperServices instance.
     * @param sitMgrMetaDataObj reference to situation manager metadata.
     * @param oldMetaDataObj    reference to template manager old metadata.
     * @param newMetaDataObj    reference to template manager new metadata.
     * @param parserErrors      reference to errors repository.
     * @param parserWarnings    reference to warnings repository.
     */
    public TemplateRuleSetParser(Eep eep, SitMgrMetaData sitMgrMetaDataObj, TemplateMgrMetaData oldMetaDataObj, TemplateMgrMetaData newMetaDataObj, LinkedList parserErrors, LinkedList parserWarnings) {
        super(eep, sitMgrMetaDataObj, oldMetaDataObj, newMetaDataObj, parserErrors, parserWarnings);
    }

    /**
     * parses a ruleSet node.
     *
     * @param ruleSetNode a ruleSet Node.
     */
    public void parse(Node ruleSetNode) {
        // ruleSetName is the key used by isRemovedInstance and isModifiedInstance, so it has to be
        // set before any instance is looked up.
        ruleSetName = BaseParser.getAttribute(ruleSetNode, "name");
        templateRuleSet = new TemplateRuleSet(ruleSetName);

        LinkedList lifespanNodes = new LinkedList();
        LinkedList situationNodes = new LinkedList();

        NodeList childNodes = ruleSetNode.getChildNodes();
        int numOfNodes = childNodes.getLength();

        //Parameters are parsed as they are met; lifespans and situations are
        //collected first and parsed afterwards, lifespans before situations
        for (int i = 0; i < numOfNodes; i++) {
            Node node = childNodes.item(i);
            String nodeName = node.getNodeName();

            if (nodeName.equals("parameterType"))
                parseParameterNode(node);
            else if (nodeName.equals("lifespans"))
                collectLifespanNodes(node, lifespanNodes);
            else if (nodeName.equals("situations"))
                collectSituationNodes(node, situationNodes);
            else if (nodeName.equals("comment")) {
                String descriptionSentence = BaseParser.getAttribute(node, "commentText");
                templateRuleSet.setDescriptionSentence(descriptionSentence);
            }
        }

        parseLifespanTemplates(lifespanNodes);
        parseSituationTemplates(situationNodes);

        // A ruleSet with no old version of the same name has no instances to carry over, so only
        // its templates and parameters end up in the new metadata.
        if (oldMetaData.hasTemplateRuleSet(ruleSetName)) {
            try {
                TemplateRuleSet oldTemplateRuleSet = oldMetaData.getTemplateRuleSet(ruleSetName);
                parseTemplateRuleSetInstances(oldTemplateRuleSet, true);
            } catch (NoSuchElementException e) {
            }//cannot happen
        }

        // The ruleSet is added only after all its parts are parsed; the sub-parsers fill the same
        // templateRuleSet object meanwhile.
        newMetaData.addTemplateRuleSet(templateRuleSet);
    }

    /**
     * Must run after the parameters and templates of templateRuleSet are filled in, because each
     * copied instance is added to that ruleSet.
     */
    private void parseTemplateRuleSetInstances(TemplateRuleSet oldTemplateRuleSet, boolean isModifiedRuleSet) {
        TemplateInstanceParser templateInstanceParser = new TemplateInstanceParser(eep, sitMgrMetaData, oldMetaData, newMetaData, parserErrors, parserWarnings);

        Iterator it = oldTemplateRuleSet.getTemplateRuleSetInstances().values().iterator();

        while (it.hasNext()) {
            TemplateRuleSetInstance oldInstance = (TemplateRuleSetInstance) it.next();
            String instanceName = oldInstance.getInstanceName();

            // A removed instance is neither recorded as modified nor copied. When the whole
            // ruleSet is modified, every remaining old instance is recorded as a modified old
            // instance; when the ruleSet is only copied, just the instances listed as modified for
            // this ruleSet are.
            if (!isRemovedInstance(instanceName) && (isModifiedRuleSet || isModifiedInstance(instanceName)))
                newMetaData.addModifiedOldInstance(oldInstance);

            // Instances listed as modified are never copied here, so the new ruleSet gets copies
            // only of instances that were neither removed nor modified.
            if (!isRemovedInstance(instanceName) && !isModifiedInstance(instanceName))
                templateInstanceParser.parseCopiedTemplateInstance(oldInstance, templateRuleSet, isModifiedRuleSet);
        }
    }

    /**
     * removedRuleSetInstances maps a ruleSet name to a List of instance names. A null or empty
     * map, or no entry for this ruleSet, means nothing was removed.
     */
    private boolean isRemovedInstance(String instanceName) {

        if (removedRuleSetInstances == null || removedRuleSetInstances.isEmpty())
            return false;

        if (!removedRuleSetInstances.containsKey(ruleSetName))
            return false;

        List instanceNames = (List) removedRuleSetInstances.get(ruleSetName);
        if (instanceNames != null && instanceNames.contains(instanceName))
            return true;

        return false;
    }

    /**
     * Collects situation nodes into a linked list of situations.
     *
     * @param situationsNode a situations node.
     * @param situationNodes A linked list of situation node to collect the situation nodes into.
     */
    private void collectSituationNodes(Node situationsNode, LinkedList situationNodes) {
        NodeList childNodes = situationsNode.getChildNodes();
        int numOfNodes = childNodes.getLength();

        for (int i = 0; i < numOfNodes; i++) {
            Node node = childNodes.item(i);
            String nodeName = node.getNodeName();

            if (nodeName.equals("situation"))
                situationNodes.add(node);
        }
    }

    /**
     * Collects lifespan nodes into a linked list of lifespans.
     *
     * @param lifespansNode A lifespans node.
     * @param lifespanNodes A linked list of lifespan node to collect the lifespan nodes into.
     */
    private void collectLifespanNodes(Node lifespansNode, LinkedList lifespanNodes) {
        NodeList childNodes = lifespansNode.getChildNodes();
        int numOfNodes = childNodes.getLength();

        for (int i = 0; i < numOfNodes; i++) {
            Node node = childNodes.item(i);
            String nodeName = node.getNodeName();

            if (nodeName.equals("lifespan"))
                lifespanNodes.add(node);
        }
    }

    /**
     * Parses a parameter node. Creates a TemplateParam with all it's attributes and
     * adds it to the TemplateRuleSet.
     *
     * @param node A parameter node
     */
    private void parseParameterNode(Node node) {
        //This trick is for getting the node line number from the document (Xerces extention)
        String nodeLineNum = (String) ((NodeImpl) node).getUserData("Line");

        String paramName = BaseParser.getAttribute(node, "name");
        String paramTypeStr = BaseParser.getAttribute(node, "xsi:type");

        TemplateParam param = new TemplateParam(paramName);

        //trying to get type
        int paramType = -1;
        // If the type string is not recognised, paramType stays -1 and that value is also passed
        // to the restriction parser below.
        try {
            paramType = TemplateBaseParser.getParamTypeID(paramTypeStr);
            param.setType(paramType);
        } catch (InvalidDataException invDataEx) {
            BaseParser.addParserError(parserErrors, "TemplateRuleSet", ruleSetName, nodeLineNum, "Parameter " + paramName + " for ruleSet " + ruleSetName + " has illegal type " + paramTypeStr + " .");
            // The parameter is still added with type -1 after the error, so later references to it
            // are still resolved.
            param.setType(-1);
        }

        RestrictionParser restrictionParser = new RestrictionParser(parserErrors, parserWarnings);
        // The 0 and the context strings are passed as they are to RestrictionParser, which uses
        // the context to label its own errors and warnings.
        AbstractAttributeRestriction paramRestriction = restrictionParser.parse(node, paramType, 0, "TemplateRuleSet", ruleSetName, "Parameter " + paramName);

        param.setRestriction(paramRestriction);

        //Retriving the default value from the restriction
        if (paramRestriction != null)
            param.setDefaultValue(paramRestriction.getDefaultValue());

        String desc = BaseParser.getAttribute(node, "description");
        param.setDescription(desc);

        templateRuleSet.addParameter(param);
    }

    /**
     * Parses LifespanTemplate nodes and add them to the TemplateRuleSet.
     *
     * @param lifespanNodes A linked list of LifespanTemplate nodes.
     */
    private void parseLifespanTemplates(LinkedList lifespanNodes) {
        LifespanTemplateParser lifespanTemplateParser = new LifespanTemplateParser(eep, sitMgrMetaData, oldMetaData, newMetaData, parserErrors, parserWarnings, templateRuleSet);

        Iterator it = lifespanNodes.iterator();
        while (it.hasNext()) {
            Node node = (Node) it.next();
            lifespanTemplateParser.parse(node);
        }
    }

    /**
     * Parses StituationTemplate nodes and add them to the TemplateRuleSet.
     *
     * @param situationNodes A linked list of SituationTemplate nodes.
     */
    private void parseSituationTemplates(LinkedList situationNodes) {
        SituationTemplateParser situationTemplateParser = new SituationTemplateParser(eep, sitMgrMetaData, oldMetaData, newMetaData, parserErrors, parserWarnings, templateRuleSet);

        // Must be set before the first parse call so every situation template sees the removed
        // instance names.
        situationTemplateParser.setRemovedInstancesNames(removedInstancesNames);

        Iterator it = situationNodes.iterator();
        while (it.hasNext()) {
            Node node = (Node) it.next();
            situationTemplateParser.parse(node);
        }
    }

    /**
     * parses a copy of an old TemplateRuleSet and adds it toa the new data model.
     *
     * @param oldTemplateRuleSet A reference to an old TemplateRuleSet.
     */
    public void parseCopiedTemplateRuleSet(TemplateRuleSet oldTemplateRuleSet) {
        // Copy path for a ruleSet that is carried over unchanged. All parts are rebuilt into a new
        // TemplateRuleSet instead of reusing the old object.
        ruleSetName = oldTemplateRuleSet.getName();
        templateRuleSet = new TemplateRuleSet(ruleSetName);

        //Parse description sentence.
        String descriptionSentence = oldTemplateRuleSet.getDescriptionSentence();
        templateRuleSet.setDescriptionSentence(descriptionSentence);

        parseCopiedParameters(oldTemplateRuleSet);
        // The parameterized attributes set is taken straight from the old ruleSet, not rebuilt
        // from the copied parameters.
        templateRuleSet.setParameterizedAttributesSet(oldTemplateRuleSet.getParameterizedAttributesSet());
        // Lifespans are copied before situations, the same order parse uses.
        parseCopiedLifespanTemplates(oldTemplateRuleSet);
        parseCopiedSituationTemplates(oldTemplateRuleSet);

        // false here means only instances listed as modified are recorded as modified old
        // instances.
        parseTemplateRuleSetInstances(oldTemplateRuleSet, false);

        newMetaData.addTemplateRuleSet(templateRuleSet);
    }

    /**
     * parses the parameters of a copied ruleSet.
     *
     * @param oldTemplateRuleSet A reference to an old TemplateRuleSet.
     */
    private void parseCopiedParameters(TemplateRuleSet oldTemplateRuleSet) {
        HashMap parameters = oldTemplateRuleSet.getParameters();

        Iterator it = parameters.values().iterator();
        while (it.hasNext()) {
            TemplateParam param = (TemplateParam) it.next();
            parseCopiedParam(param);
        }
    }

    /**
     * parses a copy of an old parameter.
     *
     * @param oldParam A reference to an old template parameter.
     */
    private void parseCopiedParam(TemplateParam oldParam) {
        // A copied parameter has no DOM node, so its error carries an empty line number.
        String nodeLineNum = "";
        String paramName = oldParam.getName();

        TemplateParam newParam = new TemplateParam(paramName);
        int paramType = oldParam.getType();
        newParam.setDescription(oldParam.getDescription());

        //Checking the type.
        newParam.setType(paramType);
        // A parameter that had an illegal type in the old metadata keeps type -1, and the error is
        // reported again for the new metadata.
        if (paramType == -1) {
            BaseParser.addParserError(parserErrors, "TemplateRuleSet", ruleSetName, nodeLineNum, "Parameter " + paramName + " for ruleSet " + ruleSetName + " has illegal type.");
        }

        // Handle restrictions
        AbstractAttributeRestriction paramRestriction = oldParam.getRestriction();

        newParam.setRestriction(paramRestriction);

        //Retriving the default value from the restriction
        if (paramRestriction != null)
            newParam.setDefaultValue(paramRestriction.getDefaultValue());

        newParam.setDescription(oldParam.getDescription());
        templateRuleSet.addParameter(newParam);
    }

    /**
     * parses SituationTemplates of a copied TemplateRuleSet.
     *
     * @param oldTemplateRuleSet A reference to an old TemplateRuleSet.
     */
    private void parseCopiedSituationTemplates(TemplateRuleSet oldTemplateRuleSet) {
        SituationTemplateParser situationTemplateParser = new SituationTemplateParser(eep, sitMgrMetaData, oldMetaData, newMetaData, parserErrors, parserWarnings, templateRuleSet);

        // Removed instance names are passed on the copy path as well, before any situation
        // template is copied.
        situationTemplateParser.setRemovedInstancesNames(removedInstancesNames);

        Iterator it = oldTemplateRuleSet.getSituationTemplatesIterator();
        while (it.hasNext()) {
            SituationTemplate situationTemplate = (SituationTemplate) it.next();
            situationTemplateParser.parseCopiedSituationTemplate(situationTemplate);
        }
    }

    /**
     * Parses LifespanTemplates of a copied TemplateRuleSet.
     *
     * @param oldTemplateRuleSet A reference to an old TemplateRuleSet.
     */
    private void parseCopiedLifespanTemplates(TemplateRuleSet oldTemplateRuleSet) {
        LifespanTemplateParser lifespanTemplateParser = new LifespanTemplateParser(eep, sitMgrMetaData, oldMetaData, newMetaData, parserErrors, parserWarnings, templateRuleSet);

        Iterator it = oldTemplateRuleSet.getLifespanTemplatesIterator();
        while (it.hasNext()) {
            LifespanTemplate lifespanTemplate = (LifespanTemplate) it.next();
            lifespanTemplateParser.parseCopiedLifespanTemplate(lifespanTemplate);
        }
    }

    /**
     * Must be called before parse or parseCopiedTemplateRuleSet. The map is kept by reference, so
     * later changes to it are seen.
     */
    public void setModifiedInstances(HashMap modifiedInstancesMap) {
        modifiedRuleSetInstances = modifiedInstancesMap;
    }

    /**
     * Same lookup as isRemovedInstance, against the modified map. With no map set, every instance
     * counts as unmodified.
     */
    public boolean isModifiedInstance(String instanceName) {
        if (modifiedRuleSetInstances == null || modifiedRuleSetInstances.isEmpty())
            return false;

        if (!modifiedRuleSetInstances.containsKey(ruleSetName))
            return false;

        List instanceNames = (List) modifiedRuleSetInstances.get(ruleSetName);
        if (instanceNames != null && instanceNames.contains(instanceName))
            return true;

        return false;
    }

    /**
     * Keyed by ruleSet name, with a List of instance names as each value. It must be set before
     * instances are parsed.
     */
    public void setRemovedInstances(HashMap removedRuleSetInstances) {
        this.removedRuleSetInstances = removedRuleSetInstances;
    }

    public void setRemovedInstancesNames(Set removedInstancesNames) {
        this.removedInstancesNames = removedInstancesNames;
    }
}
