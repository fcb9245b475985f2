/*
 * Extends the Xerces DOM parser so that each element node it builds gets its start line number,
 * stored as a String user-data value under the key "Line".
 */
package com.ibm.amit.parser;

import org.apache.xerces.dom.NodeImpl;
import org.apache.xerces.parsers.DOMParser;
import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.NamespaceContext;
import org.apache.xerces.xni.QName;
import org.apache.xerces.xni.XMLAttributes;
import org.apache.xerces.xni.XMLLocator;
import org.apache.xerces.xni.XNIException;
import org.xml.sax.SAXException;

/**
 * A DOM parser that records the line number of each element as a String
 * user-data value under the key "Line".
 */
public class DOMLineParser extends DOMParser {

  private static final String CURRENT_ELEMENT_NODE = "http://apache.org/xml/properties/dom/current-element-node";

  /**
   * Set by startDocument and read for every element that follows; it is null before any document
   * starts.
   */
  private XMLLocator locator;
  private boolean lineProperty = true;

  public void startDocument(XMLLocator locator, String encoding, NamespaceContext namespaceContext, Augmentations augs) throws XNIException {
    this.locator = locator;
    super.startDocument(locator, encoding, namespaceContext, augs);
  }

  public void startElement(QName element, XMLAttributes attributes, Augmentations augs) throws XNIException {
    // The node must already exist, so super runs first. The line is then read from the locator
    // while the start tag is being reported.
    super.startElement(element, attributes, augs);
    try {
      NodeImpl node = (NodeImpl) getProperty(CURRENT_ELEMENT_NODE);
      if (node != null && locator != null) {
        node.setUserData("Line", String.valueOf(locator.getLineNumber()), null);
      }
    } catch (SAXException e) {
      // Once a lookup fails, the flag stays false for the rest of this parser's life, because
      // nothing sets it back.
      lineProperty = false;
    }
  }

  /**
   * After parsing, callers can check this to know whether the "Line" values were recorded.
   */
  public boolean linePropertyAvailable() {
    return lineProperty;
  }
}
