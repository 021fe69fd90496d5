/*
 * Keeps an in-memory list of documentation fields, each identified by a group and a name, and
 * persists the list as an XML document. Both add methods look up the group and name pair first, so
 * neither adds a pair that is already present. load hands an existing, readable file to the
 * inherited XmlFile loading, and readXML turns group elements into fields. writeXML emits one
 * element per editable group, with a property child for each field, and save writes through the
 * inherited XmlFile saving.
 */
package com.talrero.process.editor.preferences;

import com.talrero.core.xml.IXMLSerializable;
import com.talrero.core.xml.IXMLSerializerInfo;
import com.talrero.core.xml.XmlFile;
import com.talrero.core.xml.XmlUtils;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.model.IDocumentationField;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Registry for documentation fields.
 */
public class DocumentationRegistry extends XmlFile implements IXMLSerializable {

  /**
   * Namespace of the root and group elements; readXML skips group elements from any other
   * namespace.
   */
  String NAMESPACE = "http://www.talrero.com/bpm/2006/";
  String DOC_PROP = "globalDocumentationProperty";
  /**
   * Property elements sit inside group elements named after the enum constant, and NAME is the
   * attribute that holds the field name.
   */
  String PROPERTY = "property";
  String GROUP  = "group";
  String NAME = "name";
  
  /** Name of the documentation property file. */
  private static final String PROPERTY_FILENAME = "documentationProperty.xml"; //$NON-NLS-1$
  
  private String fileName;
  /**
   * Keeps insertion order, which listDocumentationForType and writeXML preserve.
   */
  private List<IDocumentationField> documentationList = new LinkedList<IDocumentationField>();
  
  public DocumentationRegistry(){
    // By default the file is documentationProperty.xml inside the plugin's state directory.
    fileName = ProcessEditorPlugin.getDefault().getStateLocation().toString() + File.separator + PROPERTY_FILENAME;
  }
  public DocumentationRegistry(String propertyFileName){
    fileName = propertyFileName;
  }

  // Returns the groups that can be edited; TASK, SERVICE and RULE are left out
  public Object [] listGroups() {
    List <IDocumentationField.DocumentationGroupEnum> grpList = new LinkedList <IDocumentationField.DocumentationGroupEnum> ();
    for (IDocumentationField.DocumentationGroupEnum grp : IDocumentationField.DocumentationGroupEnum.values())
      if ( grp != IDocumentationField.DocumentationGroupEnum.TASK && grp != IDocumentationField.DocumentationGroupEnum.SERVICE && grp != IDocumentationField.DocumentationGroupEnum.RULE )
          grpList.add(grp);
    // Groups appear in enum declaration order, and writeXML writes them in that order.
    return grpList.toArray();
  }
  
  public List<IDocumentationField> getAllFields() {
    // Returns the live list rather than a copy, so additions made by callers skip the duplicate
    // check of the add methods.
    return documentationList;
  }
  
  //Returns list of Documentation Properties that belong to the given group
  public Object [] listDocumentationForType(IDocumentationField.DocumentationGroupEnum type) {
    List<IDocumentationField>  docListOfType = new LinkedList<IDocumentationField>();
    for (ListIterator<IDocumentationField> list = documentationList.listIterator(); list.hasNext();) {
      IDocumentationField field = list.next();
      if (field.getParent().equals(type))
        docListOfType.add(field);
    }
    return docListOfType.toArray();
  }
  
  public void addFieldByGroupAndName (IDocumentationField.DocumentationGroupEnum type, String fieldName) {
    if (getFieldByGroupAndName(type, fieldName) == null)
      documentationList.add(new DocumentationField(type, fieldName));
  }
  
  public boolean addField (IDocumentationField fieldToAdd) {

    // Returns false and leaves the list unchanged when the group and name pair is already present.
    if (getFieldByGroupAndName(fieldToAdd.getParent(),fieldToAdd.getName()) == null) {
      documentationList.add(fieldToAdd);
      return true;
    } else
      return false;

  }
  
  public void removeFieldByGroupAndName (IDocumentationField.DocumentationGroupEnum type, String fieldName) {
    // When nothing matches, the lookup returns null and remove receives null, which leaves a list
    // without null entries unchanged.
    documentationList.remove(getFieldByGroupAndName(type, fieldName));
  }
  
  public void removeField (IDocumentationField fieldToRemove) {
    documentationList.remove(fieldToRemove);
  }

  public IDocumentationField getFieldByGroupAndName(IDocumentationField.DocumentationGroupEnum type, String name) {
    for (ListIterator<IDocumentationField> list = documentationList.listIterator(); list.hasNext();) {
      IDocumentationField field = list.next();
      // Compares the given name with the field's toString value and returns the first match in
      // list order.
      if (field.getParent().equals(type) && field.toString().equals(name))
        return field;
    }
    return null;
  }

  public void readXML(Element element, IXMLSerializerInfo loadInfo) {
    
    // For each enum constant, every child is scanned for an element with that local name in
    // NAMESPACE; for example, <BPMN_TASK><property name="Owner"/></BPMN_TASK> yields the field
    // (BPMN_TASK, "Owner").
    Object []  groups = IDocumentationField.DocumentationGroupEnum.values();
    for(int i = 0; i < groups.length; i++) {
      IDocumentationField.DocumentationGroupEnum groupEnum = (IDocumentationField.DocumentationGroupEnum) groups[i];
      NodeList children = element.getChildNodes();
      for (int j = 0, length = children.getLength(); j < length; ++j) {
        Node childNode = children.item(j);
        if (childNode.getNodeType() != Node.ELEMENT_NODE || 
            !NAMESPACE.equals(childNode.getNamespaceURI()) ||
            !groupEnum.name().equals(childNode.getLocalName())) {
          continue;
        }
        
        NodeList groupChildren = childNode.getChildNodes();          

        for(int k = 0; k < groupChildren.getLength(); k++) {
          Node groupChild = groupChildren.item(k);
          // Property children are matched by local name only, and text and comment nodes are
          // skipped.
          if (groupChild.getNodeType() != Node.ELEMENT_NODE || !PROPERTY.equals(groupChild.getLocalName())) {
            continue;
          }
          
          Element childEle = (Element) groupChild;

          // TASK, RULE and SERVICE entries are stored under BPMN_TASK
          if (   groupEnum.equals(IDocumentationField.DocumentationGroupEnum.TASK)
              || groupEnum.equals(IDocumentationField.DocumentationGroupEnum.RULE)
              || groupEnum.equals(IDocumentationField.DocumentationGroupEnum.SERVICE) )
            groupEnum = IDocumentationField.DocumentationGroupEnum.BPMN_TASK;

          // A repeated pair in the file is dropped here because adding checks group and name
          // first.
          addFieldByGroupAndName(groupEnum, childEle.getAttribute(NAME));
        }
      }
    }
  }
  
  public void writeXML(Element element, IXMLSerializerInfo saveInfo) {
    // Groups come from listGroups, so TASK, SERVICE and RULE are never written, while each
    // editable group gets an element even when it has no fields.
    Object []  groups = listGroups();
    for(int i = 0; i < groups.length; i++) {
      IDocumentationField.DocumentationGroupEnum groupEnum = (IDocumentationField.DocumentationGroupEnum) groups[i];
      Element groupElement = element.getOwnerDocument().createElementNS(NAMESPACE, groupEnum.name() );
      
      Object [] docPropArray = listDocumentationForType(groupEnum);

      for (int j = 0; j < docPropArray.length; j++) {
          Element propEle = groupElement.getOwnerDocument().createElementNS(NAMESPACE, PROPERTY );
          XmlUtils.addAttribute(propEle, NAME, docPropArray[j]);
          groupElement.appendChild(propEle);
      }
      
      element.appendChild(groupElement);
    }
  }

  @Override
  protected QName getXmlDocumentQName() {
    return new QName(NAMESPACE, DOC_PROP);
  }

  public void clear() {
    if (documentationList != null) {
      // Clearing before replacing also empties any list handed out earlier by getAllFields, which
      // is then no longer shared with the registry.
      documentationList.clear();
      documentationList = new LinkedList<IDocumentationField>();
    }
  }
  
  public void load() {
    try {
      File file = new File(fileName);
      // A missing or unreadable file is ignored and the current fields stay as they are; parse and
      // not-found errors are printed and not rethrown.
      if (file.exists() && file.canRead())
        super.load(fileName);
    } catch (XmlFileSerializationException e) {
      e.printStackTrace();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
  }
  
  public void save() {
    super.save(new File(fileName));
  }


  public File getPropertiesFile() {
    // Returns null only when the registry was built with a null file name.
    if (fileName != null)
      return new File(this.fileName);
    else
      return null;
  }
}
