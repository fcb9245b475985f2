/*
 * Records, for one incremental parse, which template rule sets and which template instances were
 * added, modified or removed. Rule sets are tracked as name sets; instances are tracked per
 * template name in maps to sets of instance names, with each inner set created on first use. Query
 * methods answer by name, and getters hand out the underlying collections.
 */
package com.ibm.amit.parser.templateMgrParser;

import com.ibm.amit.parser.BaseIncrementalData;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Holds incremental data over template managed objects.
 */
public class TemplateMgrParserIncrementalData extends BaseIncrementalData
{

/**
 * Each rule-set set holds names; the same name may appear in more than one of the three sets,
 * since nothing here checks across them.
 */
private HashSet addedRuleSets = new HashSet();

private HashSet modifiedRuleSets = new HashSet();

private HashSet removedRuleSets = new HashSet();

// Template Name -> HashSet<TemplateRuleSetInstanceName>
private HashMap addedTemplateInstances = new HashMap();

/**
 * Same layout as the added map: template name to a HashSet of instance names.
 */
private HashMap modifiedTemplateInstances = new HashMap();

private HashMap removedTemplateInstances = new HashMap();

/**
 * Getters return the live fields, so a caller's changes alter this object's state.
 */
public HashSet getAddedRuleSets()
{
    return addedRuleSets;
}

public HashMap getAddedTemplateInstances()
{
    return addedTemplateInstances;
}

public HashSet getModifiedRuleSets()
{
    return modifiedRuleSets;
}

public HashMap getModifiedTemplateInstances()
{
    return modifiedTemplateInstances;
}

public HashSet getRemovedRuleSets()
{
    return removedRuleSets;
}

public HashMap getRemovedTemplateInstances()
{
    return removedTemplateInstances;
}

public boolean isRuleSetAdded(String name)
{
    return addedRuleSets.contains(name);
}

public boolean isRuleSetModified(String name)
{
    return modifiedRuleSets.contains(name);
}

public boolean isRuleSetRemoved(String name)
{
    return removedRuleSets.contains(name);
}

/**
 * A template with no entry yet returns false instead of failing on a null set.
 */
public boolean isTemplateInstanceAdded(String name, String templateName)
{
    if (!addedTemplateInstances.containsKey(templateName))
        return false;
    return ((HashSet) addedTemplateInstances.get(templateName)).contains(name);
}

public boolean isTemplateInstanceModified(String name, String templateName)
{
    if (!modifiedTemplateInstances.containsKey(templateName))
        return false;
    return ((HashSet) modifiedTemplateInstances.get(templateName)).contains(name);
}

public boolean isTemplateInstanceRemoved(String name, String templateName)
{
    if (!removedTemplateInstances.containsKey(templateName))
        return false;
    return ((HashSet) removedTemplateInstances.get(templateName)).contains(name);
}

public void addAddedRuleSet(String name)
{
    addedRuleSets.add(name);

}

public void addModifiedRuleSet(String name)
{
    modifiedRuleSets.add(name);
}

public void addRemovedRuleSet(String name)
{
    removedRuleSets.add(name);
}

/**
 * Creates the inner set on first use for a template; adding a name twice leaves one entry.
 */
public void addAddedTemplateInstance(String name, String templateName)
{
    if (!addedTemplateInstances.containsKey(templateName))
        addedTemplateInstances.put(templateName, new HashSet());
    ((HashSet) addedTemplateInstances.get(templateName)).add(name);

}

public void addModifiedTemplateInstance(String name, String templateName)
{
    if (!modifiedTemplateInstances.containsKey(templateName))
        modifiedTemplateInstances.put(templateName, new HashSet());
    ((HashSet) modifiedTemplateInstances.get(templateName)).add(name);
}

public void addRemovedTemplateInstance(String name, String templateName)
{
    if (!removedTemplateInstances.containsKey(templateName))
        removedTemplateInstances.put(templateName, new HashSet());
    ((HashSet) removedTemplateInstances.get(templateName)).add(name);
}

}
