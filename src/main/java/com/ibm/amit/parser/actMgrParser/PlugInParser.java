package com.ibm.amit.parser.actMgrParser;

import com.ibm.amit.metadata.actionManager.ActionManagerMetadata;
import com.ibm.amit.metadata.actionManager.PlugInMetadata;
import com.ibm.amit.parser.BaseParser;
import com.ibm.amit.parser.ParserConstants;
import com.ibm.eep.Eep;

import java.util.LinkedList;
import java.util.Map;

import org.apache.xerces.dom.NodeImpl;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** PlugInParser parses an plugIn definition.
 * Sits on top of a plugIn XML definition Node.
 * Translates XML input into PlugIn metadata storage object.
 * Delivers meanwhile all the data structures that are affected by
 * an action metadata definition.
 */

public class PlugInParser extends BaseParser implements ParserConstants
  {
  // META.
  private Eep eep;
  private ActionManagerMetadata currMetaData;
  private ActionManagerMetadata newMetaData;
  private LinkedList parserErrors;
  private LinkedList parserWarnings;
  /**
   * Shared by parse and parsePropertyDefaultValue. Each call to parsePropertyDefaultValue
   * overwrites it.
   */
  private String nodeLineNum;

  // CLASS INITIALIZERS

  public PlugInParser()
    {
    }
  public PlugInParser(Eep eep,
                      ActionManagerMetadata currMetaDataObj,
                      ActionManagerMetadata newMetaDataObj,
                      LinkedList parserErrors,
                      LinkedList parserWarnings)
    {
    this.eep = eep;
    this.currMetaData = currMetaDataObj;
    this.newMetaData = newMetaDataObj;
    this.parserErrors = parserErrors;
    this.parserWarnings = parserWarnings;
    }

  public void parse(Node plugInNode)
    {
    String plugInName = getAttribute(plugInNode, "name");
    PlugInMetadata plugIn = new PlugInMetadata(plugInName);
    String className = getAttribute(plugInNode, "className");
    String location = getAttribute(plugInNode, "location");
    String propertiesFilePath = getAttribute(plugInNode, "propertiesFilePath");
    Node plugInSubNode = null;
    String plugInSubNodeName = null;
    nodeLineNum = (String) ((NodeImpl)plugInNode).getUserData("Line");

    // add ClassName and properties to PlugIn
    plugIn.setClassName(className);
    plugIn.setPlugInLocation(location);
    plugIn.setPropertiesFilePath(propertiesFilePath);
    // The class name identifies the PlugIn and is mandatory. It may already be held only by a
    // PlugIn of the same name, which lets a PlugIn be redefined.
    if ((className != null) && (!className.equals(""))) //NLS-NO_NLS
      {
	// validate classname (if classname already exists)
	if (newMetaData.hasPlugInWithClassName(className) && 
	  !(newMetaData.getPlugInByClassName(className).getPlugInName().equals(plugInName)))
	  {
	  addParserError(parserErrors, "PlugIn", plugInName, nodeLineNum,
		"PlugIn identifier "+className+" already in use in the new definition set. "); // NLS - NO_NLS
	  }
      } else {
      addParserError(parserErrors, "PlugIn", plugInName, nodeLineNum, "PlugIn identifier is required. "); // NLS - NO_NLS
      }
    // Only "property" children fill the table. Other nodes are ignored.
    NodeList plugInSubNodes = plugInNode.getChildNodes();
    int numOfNodes = plugInSubNodes.getLength();
    for (int i=0; i<numOfNodes; i++)
      {
      plugInSubNode = plugInSubNodes.item(i);
      plugInSubNodeName = plugInSubNode.getNodeName();

      // build property default values table
      if (plugInSubNodeName.equals("property"))
        parsePropertyDefaultValue(plugInSubNode, plugIn);
      }
    // Checked only after the loop, because the table is filled there. A properties file and a
    // property table are mutually exclusive.
    if ((propertiesFilePath != null) && (!plugIn.getProperties().isEmpty()))
      {
        addParserError(parserErrors, "PlugIn", plugInName, nodeLineNum, "PlugIn definition can not use both - properties file and property values table. "); // NLS - NO_NLS
      }
    // add the new plugIn to the repository
    newMetaData.addPlugIn(plugIn);
    }

  private void parsePropertyDefaultValue(Node propertyNode, PlugInMetadata plugIn)
    {
    String propertyName = getAttribute(propertyNode, "name");
    String propertyType = getAttribute(propertyNode, "xsi:type");
    String propertyValue = null;
    plugIn.getPlugInName();
    // Because this overwrites nodeLineNum, the properties check in parse reports the line of the
    // last property element.
    nodeLineNum = (String) ((NodeImpl)propertyNode).getUserData("Line");

    // Get the property value, according the xsi:type
    if (propertyType.equals("simpleAttribute")) // NLS - NO_NLS
      {
      // Any other xsi:type stores the property name with a null value.
      propertyValue = getAttribute(propertyNode, "value");
      }
    // add this default property (and it's value) to the action plugIn
    plugIn.setProperty(propertyName, propertyValue);
    }

  
  // Copy PlugIn Rules
  public void parseCopiedPlugIn(String plugInName)
    {
    // check if exists in the current definition set
    if(!currMetaData.hasPlugIn(plugInName))
      return;

    // Reached only for PlugIns present in the current set. Absent names are skipped without an
    // error.
    nodeLineNum = ""; // NLS - NO_NLS

    // Get the copied action plugIn
    PlugInMetadata oldPlugIn = currMetaData.getPlugIn(plugInName);

    // Create a new PlugInMetadata Object
    PlugInMetadata newPlugIn = new PlugInMetadata(plugInName);

    String className = oldPlugIn.getClassName();
    String location = oldPlugIn.getPlugInLocation();
    String propertiesFilePath = oldPlugIn.getPropertiesFilePath();
    Map properties = oldPlugIn.getProperties();
    
    // add ClassName and properties to PlugIn
    newPlugIn.setClassName(className);
    newPlugIn.setPlugInLocation(location);
    newPlugIn.setPropertiesFilePath(propertiesFilePath);
    newPlugIn.setProperties(properties);

    // Unlike parse, any PlugIn already holding this class name is reported, whatever its name.
    if ((className != null) && (!className.equals(""))) //NLS-NO_NLS
      {
	// validate classname (if classname already exists)
	if (newMetaData.hasPlugInWithClassName(className)) {
	  addParserError(parserErrors, "PlugIn", plugInName, nodeLineNum,
		"PlugIn identifier "+className+" already in use in the new definition set. "); // NLS - NO_NLS
	  }
      } else {
      addParserError(parserErrors, "PlugIn", plugInName, nodeLineNum, "PlugIn identifier is required. "); // NLS - NO_NLS
      }
    if ((propertiesFilePath != null) && (!properties.isEmpty()))
      {
        addParserError(parserErrors, "PlugIn", plugInName, nodeLineNum, "PlugIn definition can not use both - properties file and properties table. "); // NLS - NO_NLS
      }
    // Add the new plugin.
    newMetaData.addPlugIn(newPlugIn);
    }
  }
