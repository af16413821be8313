/*
 * Reads typed settings from the direct children of one DOM node: a child is found by
 * case-insensitive tag name, its text content is the raw value, and the int, float and boolean
 * readers parse that text. Each reader has one variant that takes an explicit root and one that
 * uses the node given to the constructor.
 */
package com.velbetia.core.projectfile;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlBackedSettings
{
  private Node m_xmlNode;
  
  protected XmlBackedSettings(Node xmlNode)
  {
    m_xmlNode = xmlNode;
  }
  
  protected Node getNodeForName(Node root, String name)
  {
    Node node = null;
    
    if (name != null)
    {
      NodeList nodes = root.getChildNodes();

      // The loop stops at the first match, so with duplicate child names the earliest one wins; a
      // null name skips the search and yields null.
      for (int idx = 0; (idx < nodes.getLength()) && (node == null); idx++)
      {
        Node current = nodes.item(idx);
        
        if (current.getNodeName().compareToIgnoreCase(name) == 0)
        {
          node = current;
        }
      }
    }
    
    return node;
  }
  
  protected Node getNodeForName(String name)
  {
    return getNodeForName(m_xmlNode, name);
  }
  
  protected String getString(Node root, String name)
  {
    Node node = getNodeForName(root, name);
    
    if (node != null)
    {
      return node.getTextContent();
    }
    
    return null;
  }

  protected String getString(String name)
  {
    return getString(m_xmlNode, name);
  }

  protected int getInt(Node root, String name) throws ProjectfileException
  {
    String nodeValue = getString(root, name);
    
    if (nodeValue != null)
    {
      // A missing child throws ProjectfileException, but text that does not parse throws
      // NumberFormatException from parseInt.
      return Integer.parseInt(nodeValue);
    }
    
    throw new ProjectfileException("Not a valid integral number.");
  }

  protected int getInt(String name) throws ProjectfileException
  {
    return getInt(m_xmlNode, name);
  }

  protected float getFloat(Node root, String name) throws ProjectfileException
  {
    String nodeValue = getString(root, name);
    
    if (nodeValue != null)
    {
      return Float.parseFloat(nodeValue);
    }
    
    throw new ProjectfileException("Not a valid floating point number.");
  }

  protected float getFloat(String name) throws ProjectfileException
  {
    return getFloat(m_xmlNode, name);
  }

  protected boolean getBoolean(Node root, String name) throws ProjectfileException
  {
    String nodeValue = getString(root, name);
    
    if (nodeValue != null)
    {
      // parseBoolean gives true only for "true" in any letter case, so "TRUE" reads true while
      // "yes" or "1" read false.
      return Boolean.parseBoolean(nodeValue);
    }
    
    throw new ProjectfileException("Not a boolean value.");
  }

  protected boolean getBoolean(String name) throws ProjectfileException
  {
    return getBoolean(m_xmlNode, name);
  }
}
