/*
 * Static helpers that copy model values (QName, Point, Dimension, colour, string maps) and lists
 * of model objects, returning null for null input. The list helpers build a new list and fill it
 * by casting each element to its concrete model class and calling that class's clone(). When a
 * clone fails, the exception is printed. The logical data item and data item wrapper lists then
 * hold null at that slot, while the other lists simply leave the element out. The swimlane helper
 * is an instance method that appends to a list the caller supplies instead of returning one.
 */
package com.talrero.process.model.impl;

import com.softwareag.process.common.geometry.Dimension;
import com.softwareag.process.common.geometry.Point;
import com.softwareag.process.common.model.Node;
import com.talrero.core.xml.IXmlColor;
import com.talrero.core.xml.XmlColor;
import com.talrero.process.model.IAnnotation;
import com.talrero.process.model.IAnnotationNode;
import com.talrero.process.model.IBusinessKPI;
import com.talrero.process.model.IDataItemWrapper;
import com.talrero.process.model.IDocumentationProperty;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.ISwimlane;
import com.talrero.process.model.ITransition;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * Provides deep cloning for all fields of the listed classes.<br/>
 * <br/>
 * You must use this class for cloning example so:<br/>
 * If you have object class A, you cannot simply assign it to object B, hope the value will change in B.<br/>
 * You must do it by <code>B = CloneUtil.clone(A);</code><br/>
 * <code>LinkedList</code> cannot be copied by just assigning the value, you must clone each item inside the list.<p/>
 */
public class CloneUtil {
  /**
   * Clone a QName
   */
  public static QName clone(QName q) {
    QName ret = null;
    
    if (q == null) return ret;
    
    String localPart = q.getLocalPart();
    String prefix = q.getPrefix();
    String namespaceURI = q.getNamespaceURI();
    
    // Uses the richest QName constructor whose parts are all non-null. For example, a namespace,
    // "a" and a prefix give the three-argument form. A null local part leaves ret null. QName
    // itself reports a missing prefix or namespace as an empty string, not null, so the first
    // branch is the usual one.
    if (localPart != null && prefix != null && namespaceURI != null) {
      ret = new QName(namespaceURI, localPart, prefix);
    } else if (namespaceURI != null && localPart != null) {
      ret = new QName(namespaceURI, localPart);
    } else if (localPart != null) {
      ret = new QName(localPart);
    }
    
    return ret;
  }
  
  /**
   * Clone a Point
   */
  public static Point clone(Point p) {
    Point ret = null;
    
    if (p == null) return null;
    
    // Only the x and y coordinates are copied into the new Point.
    ret = new Point();
    ret.x = p.x;
    ret.y = p.y;
    
    return ret;
  }
  
  /**
   * Clone a HashMap String->String
   */
  public static java.util.HashMap<String,String> clone(java.util.Map<String,String> map)
  {
    java.util.HashMap<String,String> ret = null;
    
    if (map == null) return ret;
    
    // Whatever Map type is passed in, the copy is always a HashMap. Keys and values are the same
    // String objects, which are immutable, so sharing them is harmless.
    ret = new java.util.HashMap<String, String>();
    
    java.util.Set<String> keys = map.keySet();
    
    if (keys == null) return ret;
    
    for (String key : keys)
    {
      ret.put(key, map.get(key));
    }
    
    return ret;
  }
  
  /**
   * Clone a list of logicalDataItems
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public static java.util.List<ILogicalDataItem> clone(java.util.List<ILogicalDataItem> list)
  {
    java.util.List<ILogicalDataItem> ret = null;
    
    if (list == null) return ret;
    
    ret = new java.util.ArrayList<ILogicalDataItem>();
    
    // The raw cast is unchecked, so an element that is not a LogicalDataItem throws
    // ClassCastException while the loop runs rather than here.
    for (LogicalDataItem item : (java.util.List<LogicalDataItem>) (java.util.List) list)
    {
      LogicalDataItem lItem = null;
      
      try
      {
        lItem = item.clone();
      }
      catch (CloneNotSupportedException e)
      {
        e.printStackTrace();
      }
      
      // A failed clone adds null, so the result keeps the input's size and element positions.
      ret.add(lItem);
    }
    
    return ret;
  }
  
  /**
   * Clone a DataItemWrapper list
   */
  public static java.util.ArrayList<IDataItemWrapper> cloneDataItemWrappers(java.util.List<IDataItemWrapper> list)
  {
    java.util.ArrayList<IDataItemWrapper> ret = null;
    
    if (list == null) return ret;
    
    ret = new java.util.ArrayList<IDataItemWrapper>();
    
    for (int i = 0; i < list.size(); i++)
    {
      // Every element must be a DataItemWrapper; any other IDataItemWrapper implementation throws
      // ClassCastException.
      DataItemWrapper d = (DataItemWrapper) list.get(i);
      DataItemWrapper n = null;
      
      try
      {
        n = d.clone();
      }
      catch (CloneNotSupportedException e)
      {
        e.printStackTrace();
      }
      
      // As with logical data items, a failed clone leaves null at index i.
      ret.add(n);
    }
    
    return ret;
  }
  
  /**
   * Clone a BusinessKPIList
   */
  static java.util.List<IBusinessKPI> cloneBusinessKPIList(java.util.List<IBusinessKPI> list)
  {
    java.util.List<IBusinessKPI> c = null;
    
    if (list == null) return c;
    
    java.util.Iterator<IBusinessKPI> itl = list.iterator();
    c = new java.util.LinkedList<IBusinessKPI>();
    
    while (itl.hasNext())
    {
      BusinessKPI e = (BusinessKPI) itl.next();
      
      try
      {
        // A failed clone skips the element, so the returned list can be shorter than the input.
        c.add(e.clone());
      }
      catch (CloneNotSupportedException ex)
      {
        ex.printStackTrace();
      }
      
    }
    
    return c;
  }
  
  /**
   * Clone a list of documentation properties
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  static java.util.List<IDocumentationProperty> cloneDocumentationPropeties(java.util.List<IDocumentationProperty> list)
  {
    java.util.List<IDocumentationProperty> c = null;
    
    if (list == null) return c;
    
    c = new java.util.LinkedList<IDocumentationProperty>();
    
    for (DocumentationProperty e : (java.util.List<DocumentationProperty>) (java.util.List) list)
    {
      try
      {
        // Failures are skipped here too, so three inputs with one failing clone give a two-element
        // list.
        c.add(e.clone());
      }
      catch (CloneNotSupportedException ex)
      {
        ex.printStackTrace();
      }
    }
    
    return c;
  }
  
  /**
   * Copies nothing; additional cloning for each class should be done in each of the classes.
   */
  public static void cloneNode(Node node, Node clone) {
    // Returns in every case; nothing is copied whatever the arguments.
    if ((node != null) && (clone != null)) {
      return;      
    }
  }
  
  public static IXmlColor cloneXmlColor(IXmlColor color) {
    if (null == color) {
      return null;
    }
    // Builds a new XmlColor from the R, G and B components alone.
    return new XmlColor(color.getR(), color.getG(), color.getB());
  }
  
  public static Dimension clone(Dimension dimension) {
    if (null == dimension) {
      return null;
    }
    
    // Only width and height are carried over.
    Dimension cloned = new Dimension();
    cloned.height = dimension.height;
    cloned.width = dimension.width;
    
    return cloned;
  }
  
  public static java.util.List<ITransition> cloneTransitions(java.util.List<ITransition> transitions) {
    if (null == transitions) {
      return null;
    }
    java.util.List<ITransition> list = new java.util.LinkedList<ITransition>();
    for(ITransition t : transitions) {
      try {
        // Each element must be a Transition; a failed clone is left out of the result.
        list.add((ITransition) ((Transition) t).clone());
      } catch (CloneNotSupportedException e) {
        e.printStackTrace();
      }
    }
    return list;
  }
  
  public static List<IAnnotation> cloneAnnotations(List<IAnnotation> annotations)
  {
    if (null == annotations) {
      return null;
    }

    List<IAnnotation> list = new ArrayList<IAnnotation>();
    for(IAnnotation a : annotations) {
      try {
        // Elements are cast to Annotation, and a failed clone is dropped.
        list.add(((Annotation) a).clone());
      } catch (CloneNotSupportedException e) {
        e.printStackTrace();
      }
    }
    
    return list;
  }
  
  public static List<IAnnotationNode> cloneAnnotationNodes(List<IAnnotationNode> annotationNodes)
  {
    if (null == annotationNodes) {
      return null;
    }

    List<IAnnotationNode> list = new ArrayList<IAnnotationNode>();
    for(IAnnotationNode an : annotationNodes) {
      try {
        // Elements are cast to AnnotationNode, and a failed clone is dropped.
        list.add(((AnnotationNode) an).clone());
      } catch (CloneNotSupportedException e) {
        e.printStackTrace();
      }
    }
    
    return list;
  }
  
  /**
   * A null or empty source returns at once and leaves clone untouched. Otherwise clone must be
   * non-null, and its existing entries are kept with the copies appended after them. Being
   * non-static, this method needs a CloneUtil instance.
   */
  public void clone(List<ISwimlane> list, List<ISwimlane> clone) {
    if ((list == null) || (list.size() == 0)) {
      return;
    }
    for (ISwimlane swimlane : list) {
      try {
          clone.add( (ISwimlane) ((Swimlane) swimlane).clone());
      } catch (final CloneNotSupportedException e) {
          e.printStackTrace();
      }
    }
  }
}
