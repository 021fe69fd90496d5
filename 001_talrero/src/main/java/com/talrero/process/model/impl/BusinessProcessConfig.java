package com.talrero.process.model.impl;

import com.talrero.core.xml.IXMLSerializable;
import com.talrero.core.xml.IXMLSerializerInfo;
import com.talrero.core.xml.XmlFile;
import com.talrero.core.xml.XmlUtils;
import com.talrero.process.model.BpdSerializationException;
import com.talrero.process.model.EDAEvents;
import com.talrero.process.model.EmptyFileBpdSerializationException;
import com.talrero.process.model.IBusinessProcessConfig;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IMilestone;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IPoolStep;
import com.talrero.process.model.IStage;
import com.talrero.process.model.IStep;
import com.talrero.process.model.IUid;
import com.talrero.process.model.IUidGenerator;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BusinessProcessConfig extends XmlFile implements IBusinessProcessConfig, IXmlTags, IXMLSerializable {

  private IBusinessProcessDiagram bpd;

  protected PropertyChangeSupport listeners = new PropertyChangeSupport(this);

  private boolean isOptimizeLocally = true;
  private boolean isExpressPipeline = true;
  private boolean isVolatileTransitions = true;
  private boolean isVolatileTracking = false;
  /**
   * The defaults below apply whenever the qualityOfService attributes are absent.
   */
  private int minimumLoggingLevel = 5;

  private boolean isEnableProcessInTarget = false;
  private boolean isEnableProcessForTrackingInTarget = false;
  private List<String> stepsEnabledForResubmitInTarget = new ArrayList<String>();

  private Set<IStage> stages = new HashSet<IStage>();

  private Map<String, String> extendedPropertiesMap = new HashMap<String, String> ();
  EDAEvents edaEvents = null;
  private static final String UTILITY_NS = "http://www.talrero.com/bpm/2006/";

  /**
   * The standard pair delimiter consisting of ##
   */
  private static final String DELIMITER = "##";
  /**
   * Separator between the step id, step name and flag of a resubmit entry.
   */
  private static final String COLON = ":";

  /**
   * Constructor
   *
   * @param bpd The owning businessProcessDiagram object.
   */
  public BusinessProcessConfig(IBusinessProcessDiagram bpd) {
    this.bpd = bpd;
  }

  @Override
  public IUidGenerator getUidGenerator() {
    return bpd.getUidGenerator();
  }

  /**
   * read xml
   *
   * @param element The XML element from which to read the config.
   */
  @Override
  public void readXML(Element element, IXMLSerializerInfo info) {
    // Only a root named exactly "businessProcessConfig" (no prefix) is read. Anything else leaves
    // the config unchanged.
    if (element.getNodeName().equals("businessProcessConfig")) {
      // Entries from every easeOfOperations element are gathered here and applied once after the
      // loop.
      ArrayList steps = new ArrayList();
      NodeList childNodes = element.getChildNodes();
      for (int i = 0, n = childNodes.getLength(); i < n; i++) {
        Node node = childNodes.item(i);
        // Children are recognised only by namespace plus local name. Elements in another
        // namespace, or with an unknown name, are ignored.
        if (node.getNodeType() == Node.ELEMENT_NODE && UTILITY_NS.equals(node.getNamespaceURI()) && "stages".equals(node.getLocalName())) {
          NodeList tmp = node.getChildNodes();
          for (int j = 0; j < tmp.getLength(); j++) {
            Node node2 = tmp.item(j);
            if (node2.getNodeType() == Node.ELEMENT_NODE && UTILITY_NS.equals(node2.getNamespaceURI()) && "stage".equals(node2.getLocalName())) {
              String name = ((Element) node2).getAttribute("name");
              // The stage is rebuilt from its name attribute, and its owner diagram is set before
              // readXML reads the rest.
              IStage stage = new Stage(name);
              stage.setBpd(this.bpd);
              stage.readXML((Element) node2, info);
              // addStage fires a "stage" change event for each stage read.
              this.addStage(stage);
            }
          }
        }
        else if (node.getNodeType() == Node.ELEMENT_NODE && UTILITY_NS.equals(node.getNamespaceURI()) && "qualityOfService".equals(node.getLocalName())) {
          Element subElement = (Element) node;
          // Each attribute's current value is the default, so a missing attribute leaves the field
          // unchanged. Each setter still fires a change event.
          setIsOptimizeLocally(XmlUtils.getBooleanAttribute(subElement, "optimizeLocally", this.isOptimizeLocally));
          setIsExpressPipeline(XmlUtils.getBooleanAttribute(subElement, "expressPipeline", this.isExpressPipeline));
          setIsVolatileTransitions(XmlUtils.getBooleanAttribute(subElement, "volatileTransition", this.isVolatileTransitions));
          setIsVolatileTracking(XmlUtils.getBooleanAttribute(subElement, "volatileTracking", this.isVolatileTracking));
          setMinimumLoggingLevel(XmlUtils.getIntAttribute(subElement, "minLogLevel", this.minimumLoggingLevel));
        }
        else if (node.getNodeType() == Node.ELEMENT_NODE && UTILITY_NS.equals(node.getNamespaceURI()) && "edaIntrinsics".equals(node.getLocalName())) {
          // This is called for its side effect, so that edaEvents is non-null for the reads below.
          getEDAEvents();  // creates the initial EDAEvents if it does not exist
          Element subElement = (Element) node;

          edaEvents.setProcess(XmlUtils.getBooleanAttribute(subElement, "processEvent", edaEvents.isProcess()));
          edaEvents.setProcessLog(XmlUtils.getBooleanAttribute(subElement, "processLogEvent", edaEvents.isProcessLog()));
          edaEvents.setProcessError(XmlUtils.getBooleanAttribute(subElement, "processErrorEvent", edaEvents.isProcessError()));
          edaEvents.setProcessLogCustomId(XmlUtils.getBooleanAttribute(subElement, "processLogCustomIdEvent", edaEvents.isProcessLogCustomId()));
          edaEvents.setStep(XmlUtils.getBooleanAttribute(subElement, "stepEvent", edaEvents.isStep()));
          edaEvents.setStepLoop(XmlUtils.getBooleanAttribute(subElement, "stepLoopEvent", edaEvents.isStepLoop()));
          edaEvents.setStepTransition(XmlUtils.getBooleanAttribute(subElement, "stepTransitionEvent", edaEvents.isStepTransition()));
          edaEvents.setStepError(XmlUtils.getBooleanAttribute(subElement, "stepErrorEvent", edaEvents.isStepError()));
        }
        else if (node.getNodeType() == Node.ELEMENT_NODE && UTILITY_NS.equals(node.getNamespaceURI()) && "easeOfOperations".equals(node.getLocalName())) {
          Element subElement = (Element) node;
          setIsEnableProcessInTarget(XmlUtils.getBooleanAttribute(subElement, "enableProcessInTarget", isEnableProcessInTarget));
          setIsEnableProcessForTrackingInTarget(XmlUtils.getBooleanAttribute(subElement, "enableProcessForTrackingInTarget", isEnableProcessForTrackingInTarget));
          String tmp = subElement.getAttribute("stepsEnabledForResubmitInTarget");
          // StringTokenizer treats each '#' as a delimiter and drops empty tokens. Because of
          // that, the trailing "##" written by writeXML produces no empty entry, and "a##b##"
          // reads back as [a, b]. It also means an entry that contains a '#' is split apart.
          StringTokenizer st = new StringTokenizer(tmp, DELIMITER);
          while (st.hasMoreTokens()) {
            steps.add(st.nextToken());
          }
        }
        else if (node.getNodeType() == Node.ELEMENT_NODE && UTILITY_NS.equals(node.getNamespaceURI()) && "extendedProperties".equals(node.getLocalName())) {
          NodeList nodes = node.getChildNodes();
          for (int j = 0; j < nodes.getLength(); j++) {
            Node next = nodes.item(j);
            if (next instanceof Element) {
              Element thisElm = (Element) next;
              if (next.getNodeType() == Node.ELEMENT_NODE && UTILITY_NS.equals(next.getNamespaceURI()) && "extendedProperty".equals(next.getLocalName())) {
                String name = thisElm.getAttribute("name");
                String value = thisElm.getAttribute("value");
                // Later entries with the same name overwrite earlier ones. Entries already in the
                // map are kept, not cleared.
                setExtendedProperty(name, value);
              }
            }
          }
        }
      }
      // This runs for every businessProcessConfig element, even one with no easeOfOperations
      // child, in which case the resubmit list is set to empty. It also fires a change event,
      // which can read the canvas pool through bpd.
      setStepsEnabledForResubmitInTarget(steps);
    }
  }

  /**
   * Writes this config to a DOM node.
   *
   * @param element The XML element to which to write the serialized document.
   */
  @Override
  public void writeXML(Element element, IXMLSerializerInfo info) {
    Set stages = this.getStages();
    if (stages != null) {
            Iterator i = stages.iterator();
            Element stagesElem = element.getOwnerDocument().createElementNS(UTILITY_NS, "stages");
            while (i.hasNext()) {
               IStage stage = (IStage) i.next();
               // Stages with a null or empty name are not written. The stages element itself is
               // always written, even when it is empty.
               if (stage.getName() != null && !stage.getName().equals("")) {
                  Element stageElem = stagesElem.getOwnerDocument().createElementNS(UTILITY_NS, "stage");
                  stage.writeXML(stageElem, info);
                  stagesElem.appendChild(stageElem);
               }
            }
            element.appendChild(stagesElem);
    }

    Element qosElem = element.getOwnerDocument().createElementNS(UTILITY_NS, "qualityOfService");
    XmlUtils.addAttribute(qosElem, "optimizeLocally", Boolean.toString(this.isOptimizeLocally()));
    XmlUtils.addAttribute(qosElem, "expressPipeline", Boolean.toString(this.isExpressPipeline()));
    XmlUtils.addAttribute(qosElem, "volatileTransition", Boolean.toString(this.isVolatileTransitions()));
    XmlUtils.addAttribute(qosElem, "volatileTracking", Boolean.toString(this.isVolatileTracking()));
    XmlUtils.addAttribute(qosElem, "minLogLevel", Integer.toString(this.getMinimumLoggingLevel()));
    element.appendChild(qosElem);
    
    Element edaElem = element.getOwnerDocument().createElementNS(UTILITY_NS, "edaIntrinsics");
    XmlUtils.addAttribute(edaElem, "processEvent", Boolean.toString(getEDAEvents().isProcess()));
    XmlUtils.addAttribute(edaElem, "processLogEvent", Boolean.toString(getEDAEvents().isProcessLog()));
    XmlUtils.addAttribute(edaElem, "processErrorEvent", Boolean.toString(getEDAEvents().isProcessError()));
    XmlUtils.addAttribute(edaElem, "processLogCustomIdEvent", Boolean.toString(getEDAEvents().isProcessLogCustomId()));
    XmlUtils.addAttribute(edaElem, "stepEvent", Boolean.toString(getEDAEvents().isStep()));
    XmlUtils.addAttribute(edaElem, "stepLoopEvent", Boolean.toString(getEDAEvents().isStepLoop()));
    XmlUtils.addAttribute(edaElem, "stepTransitionEvent", Boolean.toString(getEDAEvents().isStepTransition()));
    XmlUtils.addAttribute(edaElem, "stepErrorEvent", Boolean.toString(getEDAEvents().isStepError()));
    element.appendChild(edaElem);

    Element easeOfOpsElem = element.getOwnerDocument().createElementNS(UTILITY_NS, "easeOfOperations");
    XmlUtils.addAttribute(easeOfOpsElem, "enableProcessInTarget", Boolean.toString(this.isEnableProcessInTarget()));
    XmlUtils.addAttribute(easeOfOpsElem, "enableProcessForTrackingInTarget", Boolean.toString(this.isEnableProcessForTrackingInTarget()));

    StringBuffer sb = new StringBuffer();
    Iterator it = getStepsEnabledForResubmitInTarget().iterator();
    while (it.hasNext()) {
      String entry = (String) it.next();
      // Each entry is followed by "##", including the last one. For example, [x, y] is written as
      // "x##y##".
      sb.append(entry).append(DELIMITER);
    }
    XmlUtils.addAttribute(easeOfOpsElem, "stepsEnabledForResubmitInTarget", sb.toString());
    element.appendChild(easeOfOpsElem);
    
    // This is written last, so extendedProperties follows easeOfOperations in the output.
    writeExtendedProperties(element);
  }

  /**
   * Write extended properties to the document.
   */
  private void writeExtendedProperties(Element element) {
    Map<String, String> extProps = extendedPropertiesMap;
    Set set;
    
    if (extProps == null) {
      return;
    }

    set = extProps.keySet();
    // Nothing is written when there are no keys, so an empty map adds no extendedProperties
    // element.
    if (set == null || set.isEmpty()) {
      return;
    }

    Element extpropsElem = element.getOwnerDocument().createElementNS(UTILITY_NS, "extendedProperties");
    // The element is appended before its entries are filtered, so if every value is blank, an
    // empty extendedProperties element is still written.
    element.appendChild(extpropsElem);
    for (Iterator i = set.iterator(); i.hasNext();) {
      String key = (String) i.next();
      String val = extProps.get(key);
      // Null or blank values are skipped, so they are lost on a save and reload.
      if (val == null || val.trim().length() == 0) {
        continue;
      }
      Element extpropElem = extpropsElem.getOwnerDocument().createElementNS(UTILITY_NS, "extendedProperty");
      XmlUtils.addAttribute(extpropElem, "name", key);
      XmlUtils.addAttribute(extpropElem, "value", val);
      extpropsElem.appendChild(extpropElem);
    }
  }

  /**
   * Adds a listener to this config. The listeners will be notified of all the changes made to the
   * config.
   *
   * @param listener The listener to add.
   */
  @Override
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    listeners.addPropertyChangeListener(listener);
  }

  /**
   * Removes a listener from this config.
   *
   * @param listener The listener to remove.
   */
  @Override
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    listeners.removePropertyChangeListener(listener);
  }

  /**
   * Fires an event which indicates that a property of the config was modified.
   *
   * @param name The name of the property that was modified.
   * @param oldValue The old value of the property.
   * @param newValue The new value of the property.
   */
  protected void firePropertyChange(String name, Object oldValue, Object newValue) {
    listeners.firePropertyChange(name, oldValue, newValue);
  }

  /**
   * Returns the CurrentProject.
   *
   * @return The current Project.
   */
  @Override
  public String getCurrentProject() {
    return bpd.getCurrentProject();
  }

  /**
   * Returns the CurrentProjectPath.
   *
   * @return Returns the CurrentProjectPath.
   */
  @Override
  public String getCurrentProjectPath() {
    return bpd.getCurrentProjectPath();
  }

  /**
   * Gets the process name from the owning business process diagram.
   *
   * @return The process name.
   */
  @Override
  public String getProcessName() {
    return bpd.getProcessName();
  }

  /**
   * Gets the package name from the owning business process diagram.
   *
   * @return The package name.
   */
  @Override
  public String getPackageName() {
    return bpd.getPackageName();
  }

  /**
   * Gets the process version from the owning business process diagram.
   *
   * @return The process version.
   */
  @Override
  public String getProcessVersion() {
    return bpd.getProcessVersion();
  }

  /**
   * Gets the process description from the owning business process diagram.
   *
   * @return The process description.
   */
  @Override
  public String getProcessDescription() {
    return bpd.getProcessDescription();
  }

  /**
   * This method is used to obtain the name of the root element of the XML document representation
   * of this config.
   *
   * @return The root element.
   *
   * @see com.talrero.core.xml.XmlFile#getXmlDocumentQName()
   *
   */
  @Override
  protected QName getXmlDocumentQName() {
    return new QName(UTILITY_NS, "businessProcessConfig");
  }

  /**
   * Updates the business process config instance with data deserialized from the config file
   * belonging to the process file with the given path.
   *
   * @param filePath
   *          the path of the process file as a string
   * @throws FileNotFoundException
   *           thrown if the associated config file cannot be opened for reading.
   * @throws BpdSerializationException
   *           thrown if the model cannot be deserialized from the given file.
   *
   * @see #loadFromFilePath(String, IXMLSerializerInfo)
   */
  @Override
  public void loadFromFilePath(String filePath) throws BpdSerializationException, FileNotFoundException {
    loadFromFilePath(filePath, null);
  }

  /**
   * Updates the business process config instance with data using the given info deserialized from the
   * config file belonging to the process file with the given path.
   *
   * @param filePath
   *          the path of the process file as a string
   * @param info
   *          {@link IXMLSerializerInfo}
   *
   * @throws BpdSerializationException
   *           thrown if the model cannot be deserialized from the given file.
   */
  @Override
  public void loadFromFilePath(String filePath, IXMLSerializerInfo info) throws BpdSerializationException {
    try {
      super.load(this.getConfigFileNameFromProcessFileName(filePath), info);
    } catch (EmptyXmlFileException e) {
      throw new EmptyFileBpdSerializationException();
    } catch (XmlFileSerializationException e) {
      e.printStackTrace();
      throw new BpdSerializationException();
    } catch (FileNotFoundException e) {
      // a missing config file is tolerated
    }

  }

  private String getConfigFileNameFromProcessFileName(String inProcessFileName) {
    if (inProcessFileName != null && inProcessFileName.endsWith(".process")) {
      // The process name and the config name differ only in their suffix, ".process" (7
      // characters) versus "config". For example, "a/b/Order.process" becomes "a/b/Order.config".
      // Any name without the ".process" suffix, or a null name, raises a RuntimeException.
      return inProcessFileName.substring(0, inProcessFileName.length()-7) + "config";
    }
    throw new RuntimeException("invalid process file: "+inProcessFileName);
  }

  /**
   * Saves the business process config instance to the given file, or to the config file belonging
   * to it if the given file is not a config file.
   *
   * @throws BpdSerializationException
   *           if there is an error while serializing the config to an XML document.
   */
  @Override
  public void saveToFile(File file) throws BpdSerializationException {
    this.saveToFile(file, null);
  }

  /**
   * Saves the business process config instance to the given file, or to the config file belonging
   * to it if the given file is not a config file.
   *    <br><b>The incoming IXMLSerializerInfo</b> is passed on to the save.
   * @throws BpdSerializationException
   *           if there is an error while serializing the config to an XML document.
   */
  @Override
  public void saveToFile(File file, IXMLSerializerInfo xmlSerializerInfo) throws BpdSerializationException {
    // Any file whose name does not end in ".config" is treated as a process file and mapped to its
    // config file. If file is null, getAbsolutePath() is still called on it.
    if (file == null || ! file.getName().endsWith(".config")) {
      String configName = this.getConfigFileNameFromProcessFileName(file.getAbsolutePath());
      file = new File(configName);
    }
    
    super.save(file, xmlSerializerInfo);
  }

  /**
   * Gets whether or not to run in the local optimized mode.  When running in the local optimized
   * mode, the process model will be executed locally.
   *
   * @return true if this Process is to be executed in the "Local Optimized Mode", false otherwise.
   */
  @Override
  public boolean isOptimizeLocally() {
    return this.isOptimizeLocally;
  }

  /**
   * Set whether or not to run in the local optimized mode.  When running in the local optimized
   * mode, the process model will be executed locally.
   *
   * @param newValue  true if this Process is to be executed in the "Local Optimized Mode", false otherwise.
   */
  @Override
  public void setIsOptimizeLocally(boolean newValue) {
    boolean oldValue = this.isOptimizeLocally();
    this.isOptimizeLocally = newValue;
    this.firePropertyChange("isOptimizeLocally", oldValue, newValue);
  }

  /**
   * Gets the minimum logging level.
   *
   * @return The minimum logging level at which events will be logged.
   */
  @Override
  public int getMinimumLoggingLevel() {
    return this.minimumLoggingLevel;
  }

  /**
   * Gets whether or not to run in the Express Pipeline mode.
   *
   * @return true if this Process is to be executed in the "Express Pipeline Mode", false otherwise.
   */
  @Override
  public boolean isExpressPipeline() {
    return this.isExpressPipeline;
  }

  /**
   * Gets whether or not to use memory locking in transitions.
   *
   * @return true then use memory locking in transitions,
   *   false then to use reliable writes for transitions.
   */
  @Override
  public boolean isVolatileTransitions() {
    return this.isVolatileTransitions;
  }

  /**
   * Gets whether or not to use memory locking on process state data.
   *
   * @return true then use memory locking on process state data,
   *   false then to use reliable writes for process state data.
   */
  @Override
  public boolean isVolatileTracking() {
    return this.isVolatileTracking;
  }

  /**
   * Sets whether or not to run in the Express Pipeline mode.
   *
   * @param newValue  true if this Process is to be executed in the "Express Pipeline Mode", false otherwise.
   */
  @Override
  public void setIsExpressPipeline(boolean newValue) {
    boolean oldValue = this.isExpressPipeline();
    this.isExpressPipeline = newValue;
    this.firePropertyChange("isExpressPipeline", oldValue, newValue);
  }

  /**
   * Sets whether or not to use memory locking in transitions.
   *
   * @param newValue true then use memory locking in transitions,
   *   false then to use reliable writes for transitions.
   */
  @Override
  public void setIsVolatileTransitions(boolean newValue) {
    boolean oldValue = this.isVolatileTransitions();
    this.isVolatileTransitions = newValue;
    this.firePropertyChange("isVolatileTransitions", oldValue, newValue);
  }

  /**
  * Sets whether or not to use memory locking on process state data.
  *
  * @param newValue true then use memory locking on process state data,
  *   false then to use reliable writes for process state data.
  */
  @Override
  public void setIsVolatileTracking(boolean newValue) {
    boolean oldValue = this.isVolatileTracking();
    this.isVolatileTracking = newValue;
    this.firePropertyChange("isVolatileTracking", oldValue, newValue);
  }

  @Override
  public boolean isEnableProcessInTarget() {
    return this.isEnableProcessInTarget;
  }

  @Override
  public void setIsEnableProcessInTarget(boolean newValue) {
    boolean oldValue = this.isEnableProcessInTarget();
    this.isEnableProcessInTarget = newValue;
    this.firePropertyChange("isEnableProcessInTarget", oldValue, newValue);
  }

  @Override
  public boolean isEnableProcessForTrackingInTarget() {
    return this.isEnableProcessForTrackingInTarget;
  }

  @Override
  public void setIsEnableProcessForTrackingInTarget(boolean newValue) {
    boolean oldValue = this.isEnableProcessForTrackingInTarget();
    this.isEnableProcessForTrackingInTarget = newValue;
    this.firePropertyChange("isEnableProcessForTrackingInTarget", oldValue, newValue);
  }

  @Override
  public List<String> getStepsEnabledForResubmitInTarget() {
    return this.stepsEnabledForResubmitInTarget;
  }
  
  @Override
  public void setStepsEnabledForResubmitInTargetAsIs(List<String> inSteps) {
    // This clears the list currently held before replacing it. If inSteps is that same list, it
    // is kept as it is. Other holders of the old list also see it emptied. No property change is
    // fired here, unlike setStepsEnabledForResubmitInTarget.
    if (stepsEnabledForResubmitInTarget != null && stepsEnabledForResubmitInTarget != inSteps) {
      stepsEnabledForResubmitInTarget.clear();
    }
    this.stepsEnabledForResubmitInTarget = inSteps;
  }

  @Override
  public void setStepsEnabledForResubmitInTarget(List<String> inSteps) {
    List oldValue = new ArrayList(getStepsEnabledForResubmitInTarget());

    // When there were no previous entries, the old value sent to listeners is built as one
    // "uid:name:false" entry per canvas-pool step. Listeners then see every step moving from
    // disabled to whatever inSteps holds, instead of from an empty list.
    if (oldValue.size() <= 0) {
      // The return value is discarded; the call is made before the canvas pool is read.
      bpd.listPools();
      IStep step = null;
      // with no previous entries, the old value lists every canvas step as disabled
      for (Iterator i = this.bpd.getCanvasPool().getStepList().iterator(); i.hasNext(); ) {
        step = (IStep) i.next();
        StringBuilder sb = new StringBuilder(step.getUid().toString());
        sb.append(":");
        sb.append(step.getName());
        sb.append(":");
        sb.append(new Boolean(false).toString());
        oldValue.add(sb.toString());
      }
    }

    // The list is copied, so later changes to the caller's inSteps do not reach this config. The
    // event, however, carries inSteps itself as its new value.
    this.stepsEnabledForResubmitInTarget = new ArrayList(inSteps);
    this.firePropertyChange("stepsEnabledForResubmitInTarget", oldValue, inSteps);
  }

  /**
   * Replaces or adds the resubmit entry of the given step, written as
   * stepId:stepName:enabled flag.
   */
  @Override
  public void modifyStepEnabledForResubmitInTarget(String inStepId, String inStepName, boolean inEnableFlag) {
    boolean isFound = false;
    List newList = new ArrayList(getStepsEnabledForResubmitInTarget());
    String str = null;
    for (Iterator i = newList.iterator(); i.hasNext() && !isFound;) {
      str = (String) i.next();
      if (str.startsWith(inStepId + COLON)) {
        // Matching is by the id field at the start of each stored entry. Only the first match is
        // replaced. Removing from newList while iterating it is followed at once by the loop
        // exiting through isFound; the next hasNext() still runs on the modified list.
        isFound = true;
        newList.remove(str);
        newList.add(inStepId+":"+inStepName+":"+new Boolean(inEnableFlag).toString());
      }
    }

    if (!isFound) {
      newList.add(inStepId+":"+inStepName+":"+new Boolean(inEnableFlag).toString());
    }
    setStepsEnabledForResubmitInTarget(newList);
  }

  /**
   * Sets the minimum logging level.
   *
   * @param newValue The minimum logging level at which events will be logged.
   */
  @Override
  public void setMinimumLoggingLevel(int newValue) {
    int oldValue = this.getMinimumLoggingLevel();
    this.minimumLoggingLevel = newValue;
    this.firePropertyChange("minimumLoggingLevel", oldValue, newValue);
  }

  /**
   * Returns the stages defined in the Business Process.
   *
   * @exclude
   */
  @Override
  public Set<IStage> getStages() {
    return this.stages;
  }

  /**
   * Adds the stage associated with the Business Process.
   *
   * @param newTrackable  The stage to be added.
   */
  @Override
  public void addStage(IStage newTrackable) {
    if (newTrackable != null) {
      // The existing equal stage is removed first so that the new instance replaces it, because
      // HashSet.add keeps the old element when an equal one is already present.
      if(stages.contains(newTrackable)) {
          stages.remove(newTrackable);
      }
      stages.add(newTrackable);
      // The event always fires with a null old value, even when an equal stage was replaced.
      firePropertyChange("stage", null, newTrackable);
    }
  }

  /**
   * Removes the stage associated with the Business Process. This method removes the stage
   * from the model completely.
   *
   * @param trackable The stage to be removed.
   */
  @Override
  public void removeStage(IStage trackable) {
    if(trackable != null) {
      stages.remove(trackable);
      // The event fires even when the stage was not in the set.
      firePropertyChange("stage", trackable, null);
    }
  }

  /**
  * Returns a set of all milestones in this business process.
  * A milestone is defined to be the start
  * or end of a step or process.
  *
  * @see #getMilestone(String)
  */
  @Override
  public Set<IMilestone> getMilestones() {
    // milestones for the process start and end, then for the start and end
    // of every non-pool step in each non-external pool
    Set milestones = new HashSet();
    milestones.add(new Milestone(IMilestone.MilestoneType.PROCESS, null, IMilestone.MilestoneState.STARTED));
    milestones.add(new Milestone(IMilestone.MilestoneType.PROCESS, null, IMilestone.MilestoneState.COMPLETED));

    for (Iterator i = this.bpd.listPools().iterator(); i.hasNext();) {
      IPool pool = (IPool) i.next();
      if (!pool.isExternal()) {
        IStep childStep = null;
        Map stepMap = pool.getMasterStepsMap();
        for (Iterator j = stepMap.keySet().iterator(); j.hasNext();) {
          childStep = (IStep) stepMap.get(j.next());
          // Pool steps get no milestones, and steps in external pools are skipped.
          if (!(childStep instanceof IPoolStep)) {
            milestones.add(new Milestone(IMilestone.MilestoneType.STEP, childStep, IMilestone.MilestoneState.STARTED));
            milestones.add(new Milestone(IMilestone.MilestoneType.STEP, childStep, IMilestone.MilestoneState.COMPLETED));
          }
        }
      }
    }
    return milestones;
  }

  /**
  * Returns the milestone with the associated milestone id.
  * A milestone is defined to be the start
  * or end of a step or process.  Returns null if the milestone with the specified id
  * is not found in this business process.  A milestone id is obtained using
  * {@link com.talrero.process.model.IMilestone#getId()}.
  *
  * @param milestoneId the id of the milestone to find.
  * @see #getMilestones()
  */
  @Override
  public IMilestone getMilestone(String milestoneId) {
    return getMilestone(milestoneId, getMilestones());
  }

/**
* Returns the milestone with the associated milestone id.
* A milestone is defined to be the start or
* end of a step or process.
*
* @param milestoneId the id of the milestone to find.
* @param milestones  The set of milestones to search in.
*
* @see #getMilestones()
*
*/
  @Override
  public IMilestone getMilestone(String milestoneId, Set<IMilestone> milestones) {
    // This does a linear scan. getMilestone(String) rebuilds the full milestone set on every call.
    IMilestone trackPoint = null;
    Iterator i = milestones.iterator();
    while (i.hasNext()) {
      trackPoint = (IMilestone) i.next();
      // Each milestone's id must be non-null. A null milestoneId matches nothing, so the result is
      // null.
      if (trackPoint.getId().equals(milestoneId)) {
        return trackPoint;
      }
    }
    return null;
  }

  /**
  * Returns the processId.
  *
  * @return Returns the processId.
  */
  @Override
  public String getProcessId() {
    return this.bpd.getProcessId();
  }

  /**
  * Returns the ModelVersion.
  *
  * @return Returns the ModelVersion
  */
  @Override
  public String getModelVersion() {
    return this.bpd.getModelVersion();
  }

  /**
  * Returns the UID of the owning business process diagram.
  *
  * @return  Returns the UID of the owning business process diagram.
  */
  @Override
  public String getUID() {
    return this.bpd.getUID();
  }
  public String getID() {
    return this.bpd.getID();
  }

  @Override
  public String getExtendedProperty(String id) {
    return extendedPropertiesMap.get(id);
  }

  @Override
  public void setExtendedProperty(String id, String value) {
    extendedPropertiesMap.put(id, value);
  }

  @Override
  public Map<String, String> getExtendedProperties() {
    return extendedPropertiesMap;
  }

  @Override
  public void setExtendedProperties(Map<String, String> map) {
    // The map is held by reference, and a null map makes getExtendedProperty and
    // setExtendedProperty throw.
    extendedPropertiesMap = map;
  }

  @Override
  public EDAEvents getEDAEvents() {
    // The events object is created lazily, so this getter never returns null, even after
    // setEDAEvents(null).
    if (edaEvents == null)
      edaEvents = new EDAEvents();
    return edaEvents;
  }

  @Override
  public void setEDAEvents(EDAEvents newEDAEvents) {
    edaEvents = newEDAEvents;
  }

  @Override
  protected boolean elementMatchesExpectedRootQName(Element rootElement) {
    // any root element is accepted
    return true;
  }
}
