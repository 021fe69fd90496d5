/*
 * Holds an in-memory business process model (its pools, message flows, logical data items, KPIs,
 * documentation properties and process-level flags) and converts it to and from XML. readXML walks
 * the children of a businessProcessDiagram element and builds pools, message flows and the other
 * parts. It then picks the canvas pool by name, attaches each message flow to its endpoints, fills
 * the managed input and output lists and makes sure the default ProcessData item exists. writeXML
 * writes the process format, or a BPMN-shaped tree when the serializer info asks for BPMN, and
 * writes the process format instead if the BPMN path throws. Most setters report changes through
 * one shared PropertyChangeSupport, and the error, cancel and timeout handler steps are kept on an
 * internal pool found through BpdUtil.
 */
package com.talrero.process.model.impl;

import com.softwareag.g11n.text.PunycodeCoder;
import com.talrero.core.util.StringUtils;
import com.talrero.core.xml.IXMLSerializable;
import com.talrero.core.xml.IXMLSerializerInfo;
import com.talrero.core.xml.IXmlColor;
import com.talrero.core.xml.XMLSerializerInfo;
import com.talrero.core.xml.XmlFile;
import com.talrero.core.xml.XmlUtils;
import com.talrero.process.connection.is.IIntegrationServerClient;
import com.talrero.process.connection.is.IntegrationServerConnectionException;
import com.talrero.process.model.BpdSerializationException;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.EmptyFileBpdSerializationException;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IBusinessKPI;
import com.talrero.process.model.IBusinessProcessConfig;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IDataItem;
import com.talrero.process.model.IDataItemListener;
import com.talrero.process.model.IDataItemWrapper;
import com.talrero.process.model.IDocumentationField;
import com.talrero.process.model.IDocumentationProperty;
import com.talrero.process.model.IKPIDimension;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.ILogicalDataItemListener;
import com.talrero.process.model.IMessageFlow;
import com.talrero.process.model.IMessageFlowSource;
import com.talrero.process.model.IMessageFlowTarget;
import com.talrero.process.model.IMilestone;
import com.talrero.process.model.IModelerConstants;
import com.talrero.process.model.IMwsProcessModelInfo;
import com.talrero.process.model.IPool;
import com.talrero.process.model.ISourceRepositoryInformation;
import com.talrero.process.model.IStage;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITimeout;
import com.talrero.process.model.ITnDocWrapper;
import com.talrero.process.model.ITransition;
import com.talrero.process.model.IUidGenerator;
import com.talrero.process.model.visitor.ModelNodeVisitor;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.UUID;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <em>Child cache:</em>
 * pools
 * <br><br>
 * XML Related Methods:<br>
 * readXML()<br>
 * writeXML()<br>
 */
public class BusinessProcessDiagram extends XmlFile implements IBusinessProcessDiagram, IXmlTags, IXMLSerializable,
		ILogicalDataItemListener, IModelerConstants, IDataItemListener {

	/**
	 * Saves the transition's colour before overwriting it, but only if it is non-null and nothing
	 * is saved for that transition yet, so initTransitionColor can restore it. Later calls keep
	 * the first saved colour. Example: a transition starts red and is set to blue and then green;
	 * the stash still holds red.
	 */
	public void setTransitionColor(ITransition transition, IXmlColor color) {
		IXmlColor c = transition.getColor();
		if (c != null && !transitionColorStash.containsKey(transition)) {
			transitionColorStash.put(transition, c);
		}
		transition.setColor(color);
	}

	/**
	 * Puts every stashed transition back to its saved colour. The stash is not cleared afterwards,
	 * so a later setTransitionColor on the same transition still keeps the earlier saved colour.
	 */
	public void initTransitionColor() {
		for (ITransition tran : transitionColorStash.keySet()) {
			IXmlColor c = transitionColorStash.get(tran);
			if (c != null) {
				tran.setColor(c);
			}
		}
	}

	/**
	 * Builds a new internal Pool bound to this diagram and its UID generator and registers it in
	 * the pool set. getCanvasPool calls this lazily, so code that reads the canvas pool before one
	 * is loaded or set gets this fresh empty pool.
	 */
	protected void initCanvasPool() {
		canvasPool = new Pool();
		canvasPool.initialize(this, getUidGenerator());
		canvasPool.setIsExternal(false);
		addPool(canvasPool);
	}

	/**
	 * For mocking in test cases
	 */
	public IUidGenerator getUidGenerator() {
		return uidGenerator;
	}

	/**
	 * A replacement generator applies to pools created later and to message flows that get a new
	 * UID during writeAsProcess.
	 */
	public void setUidGenerator(IUidGenerator uidGenerator) {
		this.uidGenerator = uidGenerator;
	}

	/**
	 * Does nothing unless the element's node name is exactly businessProcessDiagram. Children are
	 * matched by namespace URI and local name, so elements in any other namespace are skipped. The
	 * order of the later steps matters: the canvas pool can only be chosen after every pool
	 * element is read, and message flows are attached to steps only once those pools exist.
	 */
	public void readXML(Element e, IXMLSerializerInfo si) {
		List<ILogicalDataItem> inputs = null;
		List<ILogicalDataItem> outputs = null;
		String timeoutHandlerStepName = null;

		if (e.getNodeName().equals("businessProcessDiagram")) { //$NON-NLS-1$
			setProcessName(e.getAttribute("name")); //$NON-NLS-1$
			// uID is copied straight from the attribute, even when it is empty. id gets a random
			// UUID instead when DOM getAttribute returns an empty string for a missing or blank
			// Id.
			setUID(e.getAttribute("Id")); //$NON-NLS-1$
			if (e.getAttribute("Id") != null && !e.getAttribute("Id").equals("")) { //$NON-NLS-1$
				setID(e.getAttribute("Id")); //$NON-NLS-1$
			} else {
				setID(UUID.randomUUID().toString());
			}

			// Adds the three default system KPIs before any systemKPIs child is read, so those
			// children can update the descriptions of matching names instead of adding duplicates.
			defaultSystemLevelKPIs();
			// DOM getAttribute gives an empty string for a missing attribute; getProcessVersion
			// later turns an empty runtime version into "1".
			modelVersion = e.getAttribute("version"); //$NON-NLS-1$
			processVersion = e.getAttribute("runtimeVersion"); //$NON-NLS-1$
			// creator is overwritten only when the attribute is present, so a value set before
			// reading survives a file that lacks it.
			if (e.hasAttribute("creator")) { //$NON-NLS-1$
				creator = e.getAttribute("creator"); //$NON-NLS-1$
			}

			processDescription = e.getAttribute("description"); //$NON-NLS-1$
			setPackageName(e.getAttribute("packageName")); //$NON-NLS-1$
			setBAMProcessKey(e.getAttribute("bamProcessKey")); //$NON-NLS-1$

			// focalRole keeps its localized default unless the attribute node exists.
			if (e.getAttributeNode("focalRole") != null) { //$NON-NLS-1$
				setFocalRole(e.getAttribute("focalRole")); //$NON-NLS-1$
			}
			// A missing boolean attribute falls back to the literal default given in each call;
			// for example, generateEDAEvents defaults to true and rnSync to false.
			setIsRNSynchronous(XmlUtils.getBooleanAttribute(e, "rnSync", false)); //$NON-NLS-1$
			setIsGenerateEDAEventTypes(XmlUtils.getBooleanAttribute(e, "generateEDAEvents", true)); //$NON-NLS-1$
			setIsGenerateUnSynchJoinDeadPath(XmlUtils.getBooleanAttribute(e,
					"unSynchJoinDeadPath", false)); //$NON-NLS-1$
			setProcessCategory(e.getAttribute("processCategory")); //$NON-NLS-1$
			setTransitionTextSetting(e.getAttribute("transitionLabelPref")); //$NON-NLS-1$
			setBPMNStyle(XmlUtils.getBooleanAttribute(e, "bpmnStyle", false)); //$NON-NLS-1$
			setFailProcessOnStepFailure(XmlUtils.getBooleanAttribute(e, "failProcessOnStepFailure", //$NON-NLS-1$
					false));

			// Inputs and outputs are collected here and copied into the managed lists only after
			// every child has been read.
			inputs = new LinkedList<ILogicalDataItem>();
			outputs = new LinkedList<ILogicalDataItem>();
			// Step entries from easeOfOperations are gathered here and applied once after the
			// loop.
			List<String> listOfStepUIDsEnabledForResubmit = new ArrayList<String>();
			NodeList children = e.getChildNodes();
			for (int i = 0, m = children.getLength(); i < m; i++) {
				Node child = children.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE
						&& "http://www.talrero.com/bpm/2006/".equals(child.getNamespaceURI())
						&& "input".equals(child.getLocalName())) {
					// The name is looked up among the logical data items read so far. An input
					// element that comes before its logicalDataItem resolves to null and is
					// dropped.
					ILogicalDataItem input = getLogicalDataItem(QName.valueOf(((Element) child)
							.getAttribute("name")));
					if (input != null) {
						inputs.add(input);
					}

				} else if (child.getNodeType() == Node.ELEMENT_NODE
						&& "http://www.talrero.com/bpm/2006/".equals(child.getNamespaceURI())
						&& "output".equals(child.getLocalName())) {
					ILogicalDataItem output = getLogicalDataItem(QName.valueOf(((Element) child)
							.getAttribute("name")));
					if (output != null) {
						outputs.add(output);
					}

				} else if (child.getNodeType() == Node.ELEMENT_NODE
						&& "http://www.talrero.com/bpm/2006/".equals(child.getNamespaceURI())
						&& "pool".equals(child.getLocalName())) {
					Element poolE = (Element) child;
					// Each pool is initialized with this diagram and the UID generator before it
					// reads its own element, so whatever it creates while reading can use them.
					Pool pool = new Pool();
					pool.initialize(this, getUidGenerator());
					pool.readXML(poolE, si);
					addPool(pool);
				} else if (child.getNodeType() == Node.ELEMENT_NODE
						&& "http://www.talrero.com/bpm/2006/".equals(child.getNamespaceURI())
						&& "kpiDimensions".equals(child.getLocalName())) {

					NodeList kpiDimensionChildNodes = child.getChildNodes();

					// Only kpiDimension children in the model namespace are read, and only their
					// name attribute is kept.
					for (int j = 0; j < kpiDimensionChildNodes.getLength(); j++) {
						Node dimension = kpiDimensionChildNodes.item(j);
						if (dimension.getNodeType() == Node.ELEMENT_NODE
								&& "http://www.talrero.com/bpm/2006/".equals(dimension.getNamespaceURI())
								&& "kpiDimension".equals(dimension.getLocalName())) {
							String dimensionName = ((Element) dimension).getAttribute("name");
							IKPIDimension kpiDimension = new KPIDimension();
							kpiDimension.setName(dimensionName);
							getKPIDimensions().add(kpiDimension);
						}
					}
				} else if (child.getNodeType() == Node.ELEMENT_NODE
						&& "http://www.talrero.com/bpm/2006/".equals(child.getNamespaceURI())
						&& "systemKPIs".equals(child.getLocalName())) {

					NodeList list = child.getChildNodes();

					for (int j = 0; j < list.getLength(); j++) {
						Node child1 = list.item(j);
						if (child1.getNodeType() == Node.ELEMENT_NODE
								&& "http://www.talrero.com/bpm/2006/".equals(child1.getNamespaceURI())
								&& "systemKPI".equals(child1.getLocalName())) {

							boolean foundSystemLevelKPI = false;
							String systemKPIName = ((Element) child1).getAttribute("name");
							String systemKPIDescription = ((Element) child1).getAttribute("description");

							// Compares the name with every current system KPI; each match gets the
							// file's description, and a name with no match becomes an extra
							// system-level KPI made by the factory.
							for (ListIterator iter = getSystemLevelKPIList().listIterator(); iter.hasNext();) {
								IBusinessKPI businessKPI = (IBusinessKPI) iter.next();
								if (businessKPI.getName().equals(systemKPIName)) {
									businessKPI.setDescription(systemKPIDescription);
									foundSystemLevelKPI = true;
								}
							}
							if (foundSystemLevelKPI == false) {
								// if we didn't find this kpi in the default kpi list,
								// let's add it as custom system kpi
								IBusinessKPI systemKPI = getBpdFactory().newBusinessKPI();
								systemKPI.setName(systemKPIName);
								systemKPI.setDescription(systemKPIDescription);
								systemKPI.setIsSystemLevel(true);
								getSystemLevelKPIList().add(systemKPI);
							}
						}
					}

				} else if (child.getNodeType() == Node.ELEMENT_NODE
						&& "http://www.talrero.com/bpm/2006/".equals(child.getNamespaceURI())
						&& "documentation".equals(child.getLocalName())) {

					NodeList list = child.getChildNodes();

					for (int j = 0; j < list.getLength(); j++) {
						Node child1 = list.item(j);
						if (child1.getNodeType() == Node.ELEMENT_NODE
								&& "http://www.talrero.com/bpm/2006/".equals(child1.getNamespaceURI())
								&& "property".equals(child1.getLocalName())) {
							// Properties are appended without the name check that
							// addDocumentationProperty applies, so duplicate names in the file are
							// all kept.
							IDocumentationProperty docProp = new DocumentationProperty();
							docProp.readXML((Element) child1, si);
							documentationList.add(docProp);
						}
					}

				} else if (child.getNodeType() == Node.ELEMENT_NODE
						&& "http://www.talrero.com/bpm/2006/".equals(child.getNamespaceURI())
						&& "logicalDataItem".equals(child.getLocalName())) {
					// Goes through addLogicalDataItem, so an item equal to one already present is
					// not added a second time.
					this.readXmlLogicalDataItem((Element) child);
				} else if (child.getNodeType() == Node.ELEMENT_NODE
						&& "http://www.talrero.com/bpm/2006/".equals(child.getNamespaceURI())
						&& "qualityOfService".equals(child.getLocalName())) {
					Element qos = (Element) child;
					// Each quality-of-service flag falls back to its current field value when its
					// attribute is missing, so the field initializers act as defaults:
					// optimizeLocally true, expressPipeline true, volatileTransition true,
					// volatileTracking false, minLogLevel 5.
					setIsOptimizeLocally(XmlUtils.getBooleanAttribute(qos, "optimizeLocally",
							isOptimizeLocally));
					setIsExpressPipeline(XmlUtils.getBooleanAttribute(qos, "expressPipeline", this.isExpressPipeline));
					setIsVolatileTransitions(XmlUtils.getBooleanAttribute(qos, "volatileTransition",
							this.isVolatileTransitions));
					setIsVolatileTracking(XmlUtils.getBooleanAttribute(qos, "volatileTracking",
							this.isVolatileTracking));
					setMinimumLoggingLevel(XmlUtils.getIntAttribute(qos, "minLogLevel",
							this.minimumLoggingLevel));
				} else if (child.getNodeType() == Node.ELEMENT_NODE
						&& "http://www.talrero.com/bpm/2006/".equals(child.getNamespaceURI())
						&& "edaIntrinsics".equals(child.getLocalName())) {
					// A missing attribute keeps the current value, which starts as false for both
					// intrinsic event flags.
					Element eia = (Element) child;
					setIsEnableEDAIntrinsicProcessEvent(XmlUtils.getBooleanAttribute(eia, "processEvent",
							this.isEnableEDAIntrinsicProcessEvent()));
					setIsEnableEDAIntrinsicStepEvent(XmlUtils.getBooleanAttribute(eia, "stepEvent",
							this.isEnableEDAIntrinsicStepEvent()));
				} else if (child.getNodeType() == Node.ELEMENT_NODE
						&& "http://www.talrero.com/bpm/2006/".equals(child.getNamespaceURI())
						&& "easeOfOperations".equals(child.getLocalName())) {
					Element eos = (Element) child;
					setIsEnableProcessInTarget(XmlUtils.getBooleanAttribute(eos, "enableProcessInTarget",
							this.isEnableProcessInTarget));
					setIsEnableProcessForTrackingInTarget(XmlUtils.getBooleanAttribute(eos,
							"enableProcessForTrackingInTarget", this.isEnableProcessForTrackingInTarget));
					// StringTokenizer treats each character of "##" as a delimiter and skips empty
					// tokens, so "a##b" yields a and b, and "a#b" does too. A missing attribute
					// gives an empty string and adds nothing.
					String enabledSteps = eos.getAttribute("stepsEnabledForResubmitInTarget");
					StringTokenizer tokens = new StringTokenizer(enabledSteps, "##"); //$NON-NLS-1$
					while (tokens.hasMoreTokens()) {
						listOfStepUIDsEnabledForResubmit.add(tokens.nextToken());
					}
				} else if (child.getNodeType() == Node.ELEMENT_NODE
						&& "http://www.talrero.com/bpm/2006/".equals(child.getNamespaceURI())
						&& "messageFlow".equals(child.getLocalName())) {
					Element messageFlowE = (Element) child;
					// The flow gets its diagram before readXML and is then indexed by its UID
					// value. A later flow with the same UID replaces the earlier one in
					// messageFlowsMap, which writeAsProcess uses to spot the duplicate on save.
					MessageFlow mf = new MessageFlow();
					mf.setBusinessProcessDiagram(this);
					mf.readXML(messageFlowE, si);
					messageFlows.add(mf);
					messageFlowsMap.put(mf.getUid().getValue(), mf);

				} else if (child.getNodeType() == Node.ELEMENT_NODE
						&& "http://www.talrero.com/bpm/2006/".equals(child.getNamespaceURI())
						&& "timeout".equals(child.getLocalName())) {
					Element timeoutE = (Element) child;
					// Reads into the timeout object that getTimeout creates lazily, not into a new
					// one.
					getTimeout().readXML(timeoutE, si);

				} else if (child.getNodeType() == Node.ELEMENT_NODE
						&& "http://www.talrero.com/bpm/2006/".equals(child.getNamespaceURI())
						&& "tnDocs".equals(child.getLocalName())) {
					NodeList tnDocs = child.getChildNodes();
					for (int j = 0; j < tnDocs.getLength(); j++) {
						Node tnDocN = tnDocs.item(j);
						if (tnDocN.getNodeType() == Node.ELEMENT_NODE
								&& "http://www.talrero.com/bpm/2006/".equals(tnDocN.getNamespaceURI())
								&& "tnBizDoc".equals(tnDocN.getLocalName())) {
							// Wrappers whose map key is null or empty are read but not cached.
							ITnDocWrapper tdw = getBpdFactory().newTnDocWrapper();
							tdw.readXML((Element) tnDocN, si);
							String key = tdw.getMapKey();
							if (StringUtils.neitherNullNorEmpty(key)) {
								tnDocsMap.put(key, tdw);
							}
						}
					}
				} else if (child.getNodeType() == Node.ELEMENT_NODE
						&& "http://www.talrero.com/bpm/2006/".equals(child.getNamespaceURI())
						&& "MWSInfo".equals(child.getLocalName())) {

					MwsProcessModelInfo pmInfo = new MwsProcessModelInfo();
					Element mwsInfo = (Element) child;
					pmInfo.setCheckedInCheckOutUser(mwsInfo.getAttribute("mwsUser"));

					// Any mwsState text other than the names of CHECKED_IN or CHECKED_OUT,
					// including an empty string, maps to NONE.
					ISourceRepositoryInformation.State state = ISourceRepositoryInformation.State.NONE;
					String s = mwsInfo.getAttribute("mwsState");
					if (ISourceRepositoryInformation.State.CHECKED_IN.toString().equals(s)) {
						state = ISourceRepositoryInformation.State.CHECKED_IN;
					} else if (ISourceRepositoryInformation.State.CHECKED_OUT.toString().equals(s)) {
						state = ISourceRepositoryInformation.State.CHECKED_OUT;
					}
					pmInfo.setCurrentState(state);

					pmInfo.setMwsURI(mwsInfo.getAttribute("mwsURI"));
					pmInfo.setProcessModelURI(mwsInfo.getAttribute("mwsProcessModelURI"));
					pmInfo.setProcessModelURL(mwsInfo.getAttribute("mwsProcessModelURL"));
					setMwsProcessModelInfo(pmInfo);
				} else if (child.getNodeType() == Node.ELEMENT_NODE
						&& "http://www.talrero.com/bpm/2006/".equals(child.getNamespaceURI())
						&& "extendedProperties".equals(child.getLocalName())) {
					NodeList nl = child.getChildNodes();
					for (int ii = 0; ii < nl.getLength(); ii++) {
						Node n = nl.item(ii);
						// Text nodes such as whitespace are skipped. Properties are stored by
						// name, so a repeated name keeps its last value.
						if (n instanceof Element) {
							Element extendedPropertyE = (Element) n;
							if (n.getNodeType() == Node.ELEMENT_NODE
									&& "http://www.talrero.com/bpm/2006/".equals(n.getNamespaceURI())
									&& "extendedProperty".equals(n.getLocalName())) {
								setExtendedProperty(extendedPropertyE.getAttribute("name"),
										extendedPropertyE.getAttribute("value"));
							}
						}

					}
				}
			}

			// We should always have a canvas pool
			IPool pool = getPool(e.getAttribute("canvasPool"));
			// The canvas pool is looked up by the canvasPool attribute among the pools just read.
			// When none matches, only a console message is printed and the field keeps its old
			// value, so a later getCanvasPool may create an extra empty pool.
			if (pool != null) {
				setCanvasPool(pool);
			} else {
				// TODO: Add error message
				System.out.println("LOAD ERROR:  Canvas pool not found"); //$NON-NLS-1$
			}

			// Must run after the pools are in place, because setStepsEnabledForResubmitInTarget
			// reads the canvas pool's steps when the previous list is empty.
			setStepsEnabledForResubmitInTarget(listOfStepUIDsEnabledForResubmit);
			if (timeoutHandlerStepName != null) {
				loadTimeoutHandlerStep(timeoutHandlerStepName);
			}

			// Runs after all pools and their steps exist, so each flow's source and target can be
			// found; a flow missing either end is removed.
			setMessageFlowsOnSteps();
			for (ILogicalDataItem cda : inputs) {
				inputLogicalData.add(cda);
			}
			for (ILogicalDataItem cda : outputs) {
				outputLogicalData.add(cda);
			}

			// Runs last, so a ProcessData item declared in the file is found and not duplicated.
			this.loadDefaultLogicalDataItem();
		}
	}

	/**
	 * Searches for the QName ProcessNamespace/ProcessData. Only when it is absent does it create
	 * one of type pub.prt/ProcessData through the factory, with display name ProcessData, and add
	 * it, which fires a logicalDataItem event.
	 */
	public void loadDefaultLogicalDataItem() {
		ILogicalDataItem defaultLogicalDataItem = null;
		QName defaultQName = new QName("ProcessNamespace", "ProcessData");
		List<ILogicalDataItem> items = this.listLogicalDataItems();
		for (ILogicalDataItem i : items) {
			if (i.getQName().equals(defaultQName)) {
				defaultLogicalDataItem = i;
				break;
			}
		}
		if (defaultLogicalDataItem == null) {
			QName type = new QName("pub.prt", "ProcessData");
			defaultLogicalDataItem = getBpdFactory().newLogicalDataItem();
			defaultLogicalDataItem.setQName(defaultQName);
			defaultLogicalDataItem.setType(type);
			defaultLogicalDataItem.setDisplayName("ProcessData");
			addLogicalDataItem(defaultLogicalDataItem);
		}

	}

	/**
	 * Writes the same field as setCategory, but fires no event; only readXML calls it.
	 */
	private void setProcessCategory(String category) {
		this.category = category;

	}

	/**
	 * Same field as getCategory; writeAsProcess uses it for the processCategory attribute.
	 */
	private String getProcessCategory() {
		return category;

	}

	/**
	 * Fires transitionTextPref with the old and new text. PropertyChangeSupport drops the event
	 * when both are equal and non-null; the same holds for every setter here that fires an event.
	 */
	public void setTransitionTextSetting(String transitionTextPref) {
		String old = this.transitionTextPref;
		this.transitionTextPref = transitionTextPref;
		firePropertyChange("transitionTextPref", old, transitionTextPref); //$NON-NLS-1$
	}

	public String getTransitionTextSetting() {
		return transitionTextPref;
	}

	/**
	 * Finds a step in the canvas pool's master step map by UID string. If none matches, the
	 * handler step is left unchanged.
	 */
	private void loadTimeoutHandlerStep(String uid) {
		for (IStep s : getCanvasPool().getMasterStepsMap().values()) {
			if (uid.equals(s.getUid().toString())) {
				setTimeoutHandlerStep(s);
				break;
			}
		}
	}

	/**
	 * Attaches each loaded message flow to its source and target step; flows missing either end are removed.
	 */
	private void setMessageFlowsOnSteps() {

		// Flows are collected and removed after the loop because removing them from the set during
		// the loop would throw ConcurrentModificationException.
		List<IMessageFlow> toBeDeleted = new LinkedList<IMessageFlow>();
		for (IMessageFlow mf : getMessageFlows()) {

			IMessageFlowSource source = mf.getSource();
			IMessageFlowTarget target = mf.getTarget();

			if (source != null && target != null) {
				source.addOutgoingMessageFlow(mf);
				target.addIncomingMessageFlow(mf);
			} else {
				// this message flow does *not* have a valid source and target,
				// so it can't be used
				toBeDeleted.add(mf);
			}
		}

		for (IMessageFlow mf : toBeDeleted) {
			removeMessageFlow(mf);
		}

	}

	/**
	 * The cast means only a Pool instance can become the canvas pool; any other IPool throws
	 * ClassCastException here.
	 */
	private void setCanvasPool(IPool pool) {
		this.canvasPool = (Pool) pool;
	}

	/**
	 * Any exception on the BPMN path is swallowed and the process format is written instead. A
	 * null si also ends up on this path, since getSerializationType throws before the type check.
	 */
	public void writeXML(Element e, IXMLSerializerInfo si) {

		try {
			if (si.getSerializationType().equals(IXMLSerializerInfo.XMLSchema.BPMN)) {
				writeAsBPMN(e, si);
				return;
			}
		} catch (Exception ee) {
			// fall back to writing as process model
		}
		writeAsProcess(e, si);

	}

	/**
	 * Writes the Id attribute, then appends a process element and a BPMNDiagram element, then lets
	 * each pool write itself directly into e rather than into a child element of its own.
	 */
	private void writeAsBPMN(Element e, IXMLSerializerInfo si) {

		XmlUtils.addAttribute(e, "Id", getID()); //$NON-NLS-1$

		Element p = e.getOwnerDocument().createElementNS("http://www.trisotech.com/definitions/_1275486223307", //$NON-NLS-1$
				"process"); //$NON-NLS-1$
		e.appendChild(p);
		// isExecutable mirrors the enable-process-in-target flag.
		XmlUtils.addAttribute(p, "isExecutable", isEnableProcessInTarget); //$NON-NLS-1$

		Element d = e.getOwnerDocument().createElementNS("http://www.omg.org/spec/BPMN/20100524/DI", "BPMNDiagram"); //$NON-NLS-1$ //$NON-NLS-2$
		e.appendChild(d);
		XmlUtils.addAttribute(d, "documentation", ""); //$NON-NLS-1$ //$NON-NLS-2$
		XmlUtils.addAttribute(d, "id", getID());//$NON-NLS-1$
		XmlUtils.addAttribute(d, "name", getProcessName());//$NON-NLS-1$
		XmlUtils.addAttribute(d, "resolution", "BPMNDiagram resolution"); //$NON-NLS-1$ //$NON-NLS-2$

		// listPools makes sure the canvas pool exists and returns a copy, so even a new diagram
		// writes one pool.
		Set<IPool> pools = listPools();
		for (IPool pool : pools) {
			((Pool) pool).writeXML(e, si);
		}

	}

	/**
	 * Writes the root attributes, then the child elements in a fixed order: kpiDimensions,
	 * systemKPIs, logical data items, timeout, inputs, outputs, pools, documentation, message
	 * flows, tnDocs, MWSInfo and extendedProperties.
	 */
	private void writeAsProcess(Element e, IXMLSerializerInfo si) {
		XmlUtils.addAttribute(e, "name", getProcessName());
		XmlUtils.addAttribute(e, "Id", getID());
		// useCurrentModelVersion starts as true, so the running tool's version is written unless
		// setUseCurrentModelVersion(false) asks to keep the version read from the file.
		if (useCurrentModelVersion) {
			XmlUtils.addAttribute(e, "version", Version.getVersion());
		} else {
			XmlUtils.addAttribute(e, "version", modelVersion);
		}
		XmlUtils.addAttributeIfNonNull(e, "creator", getCreator());
		XmlUtils.addAttribute(e, "build", Version.getBuild());
		// getCanvasPool creates a canvas pool when none exists, so this call does not fail on a
		// diagram that never loaded one.
		XmlUtils.addAttribute(e, "canvasPool", getCanvasPool().getPoolName());
		XmlUtils.addAttribute(e, "runtimeVersion", getProcessVersion());
		XmlUtils.addAttribute(e, "description", getProcessDescription());

		// packageName is left out when it is empty or equals the Punycode-encoded current project,
		// which is the value getPackageName derives for a project name that fails validation.
		if (StringUtils.neitherNullNorEmpty(getPackageName()) && !getPackageName().equals(encodedCurrentProject())) {
			XmlUtils.addAttribute(e, "packageName", getPackageName());
		}
		if (StringUtils.neitherNullNorEmpty(getBAMProcessKey())) {
			XmlUtils.addAttribute(e, "bamProcessKey", getBAMProcessKey());
		}
		XmlUtils.addAttribute(e, "focalRole", getFocalRole());
		XmlUtils.addAttribute(e, "rnSync", getIsRNSynchronous());
		XmlUtils.addAttribute(e, "generateEDAEvents", getIsGenerateEDAEventTypes());
		XmlUtils.addAttribute(e, "unSynchJoinDeadPath",
				getIsGenerateUnSynchJoinDeadPath());
		XmlUtils.addAttribute(e, "failProcessOnStepFailure", isFailProcessOnStepFailure());

		XmlUtils.addAttribute(e, "processCategory", getProcessCategory());
		XmlUtils.addAttribute(e, "transitionLabelPref", getTransitionTextSetting());
		XmlUtils.addAttribute(e, "bpmnStyle", useBPMNStyle());

		List<IKPIDimension> kpiDimensionsList = getKPIDimensions();
		// The kpiDimensions element is added even when it has no children; dimensions with a null
		// or empty name are skipped.
		if (kpiDimensionsList != null) {
			ListIterator iter = kpiDimensionsList.listIterator();
			Element kpiDimensionsElement = e.getOwnerDocument().createElementNS("http://www.talrero.com/bpm/2006/",
					"kpiDimensions");
			for (; iter.hasNext();) {
				IKPIDimension kpiDimension = (IKPIDimension) iter.next();

				if (kpiDimension.getName() != null && !kpiDimension.getName().equals("")) { //$NON-NLS-1$ 
					Element kpiDimensionElement = kpiDimensionsElement.getOwnerDocument().createElementNS(
							"http://www.talrero.com/bpm/2006/", "kpiDimension");
					kpiDimension.writeXML(kpiDimensionElement, si);
					kpiDimensionsElement.appendChild(kpiDimensionElement);
				}

			}
			e.appendChild(kpiDimensionsElement);
		}

		// systemKPIs is written every time, and getSystemLevelKPIList first adds the three
		// defaults if the list is empty.
		Element systemKPIsElement = e.getOwnerDocument().createElementNS("http://www.talrero.com/bpm/2006/",
				"systemKPIs");
		for (ListIterator iter = getSystemLevelKPIList().listIterator(); iter.hasNext();) {
			IBusinessKPI systemKPI = (IBusinessKPI) iter.next();
			Element systemKPIElem = systemKPIsElement.getOwnerDocument().createElementNS(
					"http://www.talrero.com/bpm/2006/", "systemKPI");
			systemKPI.writeXML(systemKPIElem, si);
			systemKPIsElement.appendChild(systemKPIElem);
		}
		e.appendChild(systemKPIsElement);

		Iterator it = listLogicalDataItems().iterator();
		while (it.hasNext()) {
			// Each item writes itself into its own logicalDataItem element; the cast requires
			// every item to be a LogicalDataItem.
			Element logicalDataItem = e.getOwnerDocument().createElementNS("http://www.talrero.com/bpm/2006/",
					"logicalDataItem");
			((LogicalDataItem) it.next()).writeXML(logicalDataItem);
			e.appendChild(logicalDataItem);
		}

		// getTimeout creates a processTimeout when none is set, so this branch writes a timeout
		// element unless a subclass returns null.
		if (getTimeout() != null) {
			Element timeoutElement = e.getOwnerDocument().createElementNS("http://www.talrero.com/bpm/2006/",
					"timeout");
			getTimeout().writeXML(timeoutElement, si);
			e.appendChild(timeoutElement);
		}

		// Inputs and outputs are written by QName only. They come after the logical data items in
		// the document, so on reading they are looked up among items already loaded.
		for (ILogicalDataItem input : listInputLogicalData()) {
			Element inputElement = e.getOwnerDocument().createElementNS("http://www.talrero.com/bpm/2006/",
					"input");
			XmlUtils.addAttribute(inputElement, "name", input.getQName());
			e.appendChild(inputElement);
		}

		for (ILogicalDataItem output : listOutputLogicalData()) {
			Element outputElement = e.getOwnerDocument().createElementNS("http://www.talrero.com/bpm/2006/",
					"output");
			XmlUtils.addAttribute(outputElement, "name", output.getQName());
			e.appendChild(outputElement);
		}

		for (Iterator iter = listPools().iterator(); iter.hasNext();) {
			Element poolElement = e.getOwnerDocument().createElementNS("http://www.talrero.com/bpm/2006/", "pool");
			((Pool) iter.next()).writeXML(poolElement, si);
			e.appendChild(poolElement);
		}

		List<IDocumentationProperty> docsList = getDocumentationProperties();
		// Properties with a null or empty value are left out, but the documentation element itself
		// is still appended.
		if (docsList != null) {
			ListIterator iter = docsList.listIterator();
			Element docsElement = e.getOwnerDocument().createElementNS("http://www.talrero.com/bpm/2006/",
					"documentation");

			for (; iter.hasNext();) {
				IDocumentationProperty docProp = (IDocumentationProperty) iter.next();

				if (docProp.getValue() != null && !docProp.getValue().equals("")) { //$NON-NLS-1$ 
					Element docPropElement = docsElement.getOwnerDocument().createElementNS(
							"http://www.talrero.com/bpm/2006/", "property");
					docProp.writeXML(docPropElement, si);
					docsElement.appendChild(docPropElement);
				}

			}
			e.appendChild(docsElement);
		}

		// Before writing, a flow whose UID maps to a different flow in messageFlowsMap gets a new
		// UID from the generator. Example: two flows are read with UID u1; the map holds the later
		// one, so the other one is written with a new UID.
		for (IMessageFlow mf : messageFlows) {

			IMessageFlow mf2 = messageFlowsMap.get(mf.getUid().getValue());
			if (mf2 != null && !mf2.equals(mf)) {
				mf.setUid(uidGenerator);
			}

			Element messageFlow = e.getOwnerDocument().createElementNS("http://www.talrero.com/bpm/2006/",
					"messageFlow");
			((MessageFlow) mf).writeXML(messageFlow, si);
			e.appendChild(messageFlow);
		}

		// The tnDoc cache is copied into a list. The tnDocs element is written only when the cache
		// has entries, and wrappers with a null or empty id are skipped.
		List<ITnDocWrapper> tnDocsList = new LinkedList<ITnDocWrapper>();
		for (ITnDocWrapper tdw : getCachedTnDocs().values()) {
			tnDocsList.add(tdw);
		}

		if (tnDocsList.size() > 0) {
			ListIterator iter = tnDocsList.listIterator();
			Element tnDocsElement = e.getOwnerDocument().createElementNS("http://www.talrero.com/bpm/2006/",
					"tnDocs");

			for (; iter.hasNext();) {
				ITnDocWrapper tdw = (ITnDocWrapper) iter.next();
				if (StringUtils.neitherNullNorEmpty(tdw.getId())) {
					Element tnDocElement = tnDocsElement.getOwnerDocument()
							.createElementNS("http://www.talrero.com/bpm/2006/", "tnBizDoc");
					tdw.writeXML(tnDocElement, si);
					tnDocsElement.appendChild(tnDocElement);
				}
			}
			e.appendChild(tnDocsElement);
		}

		writeMwsProcessModelInfo(e);

		writeExtendedProperties(e);
	}

	/**
	 * Writes nothing for a null or empty map. Once any key exists the container element is
	 * appended, and entries whose value is null or only whitespace are skipped inside it.
	 */
	private void writeExtendedProperties(Element e) {
		if (extendedPropertiesMap == null)
			return;
		Set<String> keySet = extendedPropertiesMap.keySet();
		if (keySet == null || keySet.isEmpty())
			return;

		Element extendedPropertiesElement = e.getOwnerDocument().createElementNS(
				"http://www.talrero.com/bpm/2006/", "extendedProperties");
		e.appendChild(extendedPropertiesElement);
		for (Iterator it = keySet.iterator(); it.hasNext();) {
			String key = (String) it.next();
			String value = extendedPropertiesMap.get(key);
			if (value != null && value.trim().length() != 0) {

				Element epElement = extendedPropertiesElement.getOwnerDocument().createElementNS(
						"http://www.talrero.com/bpm/2006/", "extendedProperty");
				XmlUtils.addAttribute(epElement, "name", key);
				XmlUtils.addAttribute(epElement, "value", value);

				extendedPropertiesElement.appendChild(epElement);
			}
		}
	}

	/**
	 * MWSInfo is written only after readXML, setMwsProcessModelInfo or getMwsProcessModelInfo has
	 * set the info object.
	 */
	private void writeMwsProcessModelInfo(Element e) {
		if (mwsProcessModelInfo == null) {
			return;
		}
		Element mwsElement = e.getOwnerDocument().createElementNS("http://www.talrero.com/bpm/2006/", "MWSInfo");

		XmlUtils.addAttribute(mwsElement, "mwsUser", mwsProcessModelInfo.getCheckedInCheckoutUser());
		XmlUtils.addAttribute(mwsElement, "mwsState", mwsProcessModelInfo.getCurrentState().toString());
		XmlUtils.addAttribute(mwsElement, "mwsURI", mwsProcessModelInfo.getMwsURI());
		XmlUtils.addAttribute(mwsElement, "mwsProcessModelURI", mwsProcessModelInfo.getProcessModelURI());
		XmlUtils.addAttribute(mwsElement, "mwsProcessModelURL", mwsProcessModelInfo.getProcessModelURL());

		e.appendChild(mwsElement);
	}

	// implement interface

	@Override
	public Map<String, Object> getCachedServerDocs() {
		// Returns the live map, so changes made by callers affect this cache directly.
		return serverDocsMap;
	}

	@Override
	public void addServerDocToCache(String serverDocName, Object object) {
		serverDocsMap.put(serverDocName, object);
	}

	@Override
	public IBpdFactory getBpdFactory() {
		return bpdFactory;
	}

	/**
	 * Registered listeners receive every firePropertyChange made by this class.
	 */
	public void addPropertyChangeListener(PropertyChangeListener l) {
		listeners.addPropertyChangeListener(l);
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
		listeners.removePropertyChangeListener(l);
	}

	protected void firePropertyChange(String propertyName, Object old, Object newValue) {
		listeners.firePropertyChange(propertyName, old, newValue);
	}

	@Override
	public String getCurrentProject() {
		return currentProject;
	}

	@Override
	public void setCurrentProject(String currentProject) {
		this.currentProject = currentProject;
	}

	@Override
	public String getCurrentProjectPath() {
		return currentProjectPath;
	}

	@Override
	public void setCurrentProjectPath(String currentProjectPath) {
		this.currentProjectPath = currentProjectPath;
	}

	/**
	 * Lazily creates the canvas pool. This is why listPools, setStepsEnabledForResubmitInTarget
	 * and writeAsProcess can rely on it not being null.
	 */
	@Override
	public IPool getCanvasPool() {
		if (canvasPool == null) {
			initCanvasPool();
		}
		return canvasPool;
	}

	@Override
	public String getProcessName() {
		return processName;
	}

	@Override
	public void setProcessName(String value) {
		String old = processName;
		processName = value;
		firePropertyChange("modelName", old, value);
	}

	/**
	 * When no package name is set, derives one from the current project: the plain project name if
	 * NSName.validateWord returns null for it, otherwise its Punycode-encoded form. The derived
	 * value is stored in the field without firing an event. With no current project, the null or
	 * empty value is returned as it is.
	 */
	@Override
	public String getPackageName() {

		if (packageName == null || packageName.equals("")) { //$NON-NLS-1$
			if (getCurrentProject() != null) {
				if (NSName.validateWord(getCurrentProject()) == null) {
					packageName = getCurrentProject();
					return packageName;
				}
				packageName = encodedCurrentProject();
			}
		}
		return packageName;
	}

	/**
	 * Encodes the project name with Punycode in Java mode. Returns null when no project is set,
	 * and prints the stack trace and returns the unencoded name on a ParseException.
	 */
	private String encodedCurrentProject() {
		if (getCurrentProject() == null) {
			return null;
		}
		PunycodeCoder projectP = new PunycodeCoder();
		projectP.setJavaMode(true);
		try {
			return projectP.encode(getCurrentProject());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return getCurrentProject();
	}

	@Override
	public void setPackageName(String value) {
		String old = packageName;
		packageName = value;
		firePropertyChange("packageName", old, packageName); //$NON-NLS-1$
	}

	@Override
	public String getProcessVersion() {
		// An unset or empty runtime version reads as "1" and is stored in the field, so the first
		// call changes state.
		if (processVersion == null || processVersion.equals("")) { //$NON-NLS-1$
			processVersion = "1"; //$NON-NLS-1$
		}
		return processVersion;
	}

	@Override
	public void setProcessVersion(String value) {
		// The old value comes from the getter, so an unset version is reported to listeners as
		// "1".
		String old = getProcessVersion();
		processVersion = value;
		firePropertyChange("modelVersion", old, processVersion); //$NON-NLS-1$
	}

	@Override
	public void setCreator(String creator) {
		this.creator = creator;
	}

	@Override
	public String getCreator() {
		return this.creator;
	}

	@Override
	public String getProcessDescription() {
		return processDescription;
	}

	@Override
	public void setProcessDescription(String value) {
		String old = getProcessDescription();
		processDescription = value;
		firePropertyChange("modelDescription", old, processDescription); //$NON-NLS-1$
	}

	@Override
	public List<IDocumentationProperty> getDocumentationProperties() {
		return documentationList;
	}

	@Override
	public void setDocumentationProperties(List<IDocumentationProperty> value) {
		documentationList = value;
	}

	@Override
	public void addDocumentationProperty(IDocumentationProperty docProp) {
		// Adds the property only if no existing property has the same name, and fires an event
		// only then. getName is called on every existing property, so none may have a null name.
		if (getDocumentationPropertyByName(docProp.getName()) == null) {
			documentationList.add(docProp);
			firePropertyChange("documentationProperty", null, docProp); //$NON-NLS-1$
		}
	}

	@Override
	public void addDefaultDocumentationProperty(Object objectType) {
		IDocumentationField field = (IDocumentationField) objectType;

		IDocumentationProperty docProp = this.getPropertyByDefaultField(field);

		if (docProp == null) {
			docProp = new DocumentationProperty();
			documentationList.add(docProp);
		}
		docProp.setDefaultField(field);
		docProp.setDefault(true);

	}

	private IDocumentationProperty getPropertyByDefaultField(IDocumentationField defaultField) {
		if (documentationList != null && documentationList.size() > 0) {
			ListIterator iter = documentationList.listIterator();
			for (; iter.hasNext();) {
				IDocumentationProperty docProp = (IDocumentationProperty) iter.next();
				// && binds tighter than ||, so this matches a property whose non-null default
				// field equals the given one, or one whose name equals the field's name.
				if (docProp.getDefaultField() != null && docProp.getDefaultField().equals(defaultField)
						|| docProp.getName().equals(defaultField.getName())) {
					return docProp;
				}
			}
		}
		return null;
	}

	@Override
	public void removeDocumentationProperty(IDocumentationProperty docProp) {
		// The removal event fires even when the property was not in the list.
		if (documentationList != null) {
			documentationList.remove(docProp);
			firePropertyChange("documentationProperty", docProp, null); //$NON-NLS-1$
		}
	}

	@Override
	public IDocumentationProperty getDocumentationPropertyByName(String propName) {
		if (documentationList != null && documentationList.size() > 0) {
			ListIterator iter = documentationList.listIterator();
			for (; iter.hasNext();) {
				IDocumentationProperty docProp = (IDocumentationProperty) iter.next();
				if (docProp.getName().equals(propName)) {
					return docProp;
				}
			}
		}
		return null;
	}

	@Override
	public void addPool(IPool pool) {
		// Pools are kept in a HashSet, so adding the same pool twice has no effect.
		pools.add(pool);
	}

	@Override
	public boolean deletePool(IPool pool) {
		return pools.remove(pool);
	}

	@Override
	public Set<IPool> listPools() {
		getCanvasPool();
		// Makes sure the canvas pool exists, then returns a copy; changes to the returned set do
		// not add or remove pools.
		return new HashSet<IPool>(pools);
	}

	@Override
	public IPool getPool(String name) {
		if (name == null) {
			return null;
		}

		IPool match = null;
		// Keeps the last matching pool seen, so with duplicate names the result depends on HashSet
		// iteration order.
		for (IPool pool : pools) {
			if (name.equals(pool.getPoolName())) {
				match = pool;
			}
		}
		return match;
	}

	private void setQNameElement(String namespace, String localTag) {
		this.QNameNS = namespace;
		this.QNameVariable = localTag;
	}

	/**
	 * Supplies the root element QName to XmlFile; saveAsBPMN swaps it for the duration of one
	 * save.
	 */
	protected QName getXmlDocumentQName() {
		return new QName(QNameNS, QNameVariable);
	}

	public void loadFromFilePath(String absolutePath) throws BpdSerializationException, FileNotFoundException {
		this.loadFromFilePath(absolutePath, null);
	}

	/**
	 * Loads through XmlFile, records the directory part of the path up to and including the last
	 * '/', then loads the companion business process config. A path with no '/' gives an empty
	 * directory. An empty file becomes EmptyFileBpdSerializationException and other XML failures
	 * become BpdSerializationException.
	 */
	public void loadFromFilePath(String absolutePath, IXMLSerializerInfo si) throws BpdSerializationException,
			FileNotFoundException {
		try {
			super.load(absolutePath, si);
			this.currentProjectPath = absolutePath.substring(0, absolutePath.lastIndexOf("/") + 1); //$NON-NLS-1$
			bpc.loadFromFilePath(absolutePath, si);
		} catch (EmptyXmlFileException e) {
			throw new EmptyFileBpdSerializationException();
		} catch (XmlFileSerializationException e) {
			throw new BpdSerializationException();
		}
	}

	/**
	 * Switches the root QName to a BPMN definitions element for this save only; the finally block
	 * restores the process QName even when save throws. The business process config is not saved
	 * on this path.
	 */
	public void saveAsBPMN(File file) throws BpdSerializationException {
		IXMLSerializerInfo si = new XMLSerializerInfo();
		si.setSerializationType(IXMLSerializerInfo.XMLSchema.BPMN);
		setQNameElement("http://www.trisotech.com/definitions/_1275486223307", "definitions"); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			super.save(file, si);
		} finally {
			setQNameElement("http://www.talrero.com/bpm/2006/", "businessProcessDiagram"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public void saveToFile(File file) throws BpdSerializationException {
		this.saveToFile(file, null);
	}

	/**
	 * Saves the diagram first and then the config; if the diagram save throws, the config is not
	 * written.
	 */
	public void saveToFile(File file, IXMLSerializerInfo si) throws BpdSerializationException {
		super.save(file, si);
		bpc.saveToFile(file, si);
	}

	/**
	 * initialize binds the flow to this diagram first. Source and target must both be non-null, or
	 * a NullPointerException is thrown before the flow joins the set. Unlike readXML, this does
	 * not put the flow in messageFlowsMap.
	 */
	public void addMessageFlow(IMessageFlow messageFlow) {
		messageFlow.initialize(this);
		// Add to parent, attach source, and attach target.
		messageFlow.getSource().addOutgoingMessageFlow(messageFlow);
		messageFlow.getTarget().addIncomingMessageFlow(messageFlow);
		messageFlows.add(messageFlow);
		firePropertyChange("Children", null, messageFlow);
	}

	public Set<IMessageFlow> getMessageFlows() {
		return messageFlows;
	}

	/**
	 * Detaches the flow from whichever endpoints it still has and unbinds it with
	 * initialize(null). Returns false and fires nothing for a flow that is not in the set.
	 */
	public boolean removeMessageFlow(IMessageFlow messageFlow) {
		if (messageFlows.contains(messageFlow)) {
			messageFlows.remove(messageFlow);
			if (messageFlow.getSource() != null) {
				messageFlow.getSource().removeOutgoingMessageFlow(messageFlow);
			}
			if (messageFlow.getTarget() != null) {
				messageFlow.getTarget().removeIncomingMessageFlow(messageFlow);
			}
			messageFlow.initialize(null);
			firePropertyChange("Children", messageFlow, null);
			return true;
		}
		return false;
	}

	@Override
	public IStep getErrorHandlerStep() {
		// Handler steps are kept on an internal pool chosen by BpdUtil; the diagram itself only
		// fires the change events.
		return BpdUtil.getAnInternalPool(this).getErrorHandlerStep();
	}

	@Override
	public void setErrorHandlerStep(IStep newStep) {
		IStep old = getErrorHandlerStep();
		BpdUtil.getAnInternalPool(this).setErrorHandlerStep(newStep);
		firePropertyChange("errorHandlerStep", old, newStep);
	}

	@Override
	public IStep getCancelHandlerStep() {
		return BpdUtil.getAnInternalPool(this).getCancelHandlerStep();
	}

	@Override
	public void setCancelHandlerStep(IStep newStep) {
		IStep old = getCancelHandlerStep();
		BpdUtil.getAnInternalPool(this).setCancelHandlerStep(newStep);
		firePropertyChange("cancelHandlerStep", old, newStep);
	}

	@Override
	public ILogicalDataItem getLogicalDataItem(QName refId) {
		// The assert runs only when assertions are enabled. Otherwise a null refId throws
		// NullPointerException at equals once at least one item exists, and returns null when
		// there are none.
		assert refId != null : "Can't have a null id!";
		ILogicalDataItem r = null;
		for (ILogicalDataItem i : listLogicalDataItems()) {
			if (refId.equals(i.getQName())) {
				r = i;
				break;
			}
		}
		return r;
	}

	@Override
	public List<ILogicalDataItem> listLogicalDataItems() {
		// Returns a copy, so callers can loop over it while items are added or deleted.
		return new LinkedList<ILogicalDataItem>(logicalDataItems);
	}

	/**
	 * First deletes every current item missing from value, then adds each item of value.
	 * addLogicalDataItem skips items already present, so only new ones fire events, and existing
	 * items keep their positions.
	 */
	@Override
	public void setLogicalDataItems(List<ILogicalDataItem> value) {
		// get the current items
		for (ILogicalDataItem item : listLogicalDataItems()) {
			if (!value.contains(item)) {
				// no longer included, delete
				deleteLogicalDataItem(item);
			}
		}
		for (ILogicalDataItem item : value) {
			addLogicalDataItem(item);
		}
	}

	@Override
	public boolean addLogicalDataItem(ILogicalDataItem dataItem) {
		boolean added = false;
		// Returns false without an event when an equal item is already present. A new item joins
		// the list and has its parent set to this diagram, which requires it to be a
		// LogicalDataItem.
		for (ILogicalDataItem f : listLogicalDataItems()) {
			if (f.equals(dataItem)) {
				return added;
			}
		}
		if (!logicalDataItems.contains(dataItem)) {
			logicalDataItems.add(dataItem);
			((LogicalDataItem) dataItem).setParent(this);
			firePropertyChange("logicalDataItem", null, dataItem); //$NON-NLS-1$
			added = true;
		}
		return added;
	}

	@Override
	public boolean deleteLogicalDataItem(ILogicalDataItem dataItem) {
		// Fires an event only when something was removed. Input and output lists that refer to the
		// item are not changed here.
		boolean r = logicalDataItems.remove(dataItem);
		if (r) {
			firePropertyChange("logicalDataItem", dataItem, null); //$NON-NLS-1$
		}
		return r;
	}

	private void readXmlLogicalDataItem(Element e) {
		LogicalDataItem item = new LogicalDataItem();
		item.readXML(e);
		this.addLogicalDataItem(item);
	}

	public boolean isOptimizeLocally() {
		return isOptimizeLocally;
	}

	@Override
	public void setIsOptimizeLocally(boolean isOptimizeLocally) {
		// The old value is read before assignment so the event carries both values; the same
		// pattern is used by the other flag setters.
		boolean old = isOptimizeLocally();
		this.isOptimizeLocally = isOptimizeLocally;
		firePropertyChange("isOptimizeLocally", old, isOptimizeLocally); //$NON-NLS-1$
	}

	@Override
	public int getMinimumLoggingLevel() {
		return minimumLoggingLevel;
	}

	@Override
	public boolean isExpressPipeline() {
		return isExpressPipeline;
	}

	@Override
	public boolean isVolatileTransitions() {
		return isVolatileTransitions;
	}

	@Override
	public boolean isVolatileTracking() {
		return isVolatileTracking;
	}

	@Override
	public void setIsExpressPipeline(boolean isExpressPipeline) {
		boolean old = isExpressPipeline();
		this.isExpressPipeline = isExpressPipeline;
		firePropertyChange("isExpressPipeline", old, isExpressPipeline); //$NON-NLS-1$
	}

	@Override
	public void setIsVolatileTransitions(boolean isVolatileTransitions) {
		boolean old = isVolatileTransitions();
		this.isVolatileTransitions = isVolatileTransitions;
		firePropertyChange("isVolatileTransitions", old, isVolatileTransitions); //$NON-NLS-1$
	}

	@Override
	public void setIsVolatileTracking(boolean isVolatileTracking) {
		boolean old = isVolatileTracking();
		this.isVolatileTracking = isVolatileTracking;
		firePropertyChange("isVolatileTracking", old, isVolatileTracking); //$NON-NLS-1$
	}

	@Override
	public boolean isEnableProcessInTarget() {
		return isEnableProcessInTarget;
	}

	@Override
	public void setIsEnableProcessInTarget(boolean isEnableProcessInTarget) {
		boolean old = isEnableProcessInTarget();
		this.isEnableProcessInTarget = isEnableProcessInTarget;
		firePropertyChange("isEnableProcessInTarget", old, isEnableProcessInTarget); //$NON-NLS-1$
	}

	@Override
	public boolean isEnableProcessForTrackingInTarget() {
		return isEnableProcessForTrackingInTarget;
	}

	@Override
	public void setIsEnableProcessForTrackingInTarget(boolean isEnableProcessForTrackingInTarget) {
		boolean old = isEnableProcessForTrackingInTarget();
		this.isEnableProcessForTrackingInTarget = isEnableProcessForTrackingInTarget;
		firePropertyChange("isEnableProcessForTrackingInTarget", old, isEnableProcessForTrackingInTarget); //$NON-NLS-1$
	}

	@Override
	public List<String> getStepsEnabledForResubmitInTarget() {
		return stepsEnabledForResubmitInTarget;
	}

	@Override
	public void setStepsEnabledForResubmitInTarget(List<String> value) {
		// Entries have the form uid:name:flag. When the previous list is empty, the old value sent
		// with the event is built from the canvas pool's steps, each marked false, for example
		// "u1:Approve:false". The new list is copied, so later changes to value do not reach the
		// field.
		List<String> old = new ArrayList<String>(getStepsEnabledForResubmitInTarget());
		List<String> stepNames = new ArrayList<String>();
		if (old.size() <= 0) {
			// Makes sure the canvas pool exists before its steps are read.
			listPools();
			String stepUid = null, stepName = null;
			for (IStep s : getCanvasPool().getStepList()) {
				stepUid = s.getUid().toString();
				stepName = s.getName();
				stepNames.add(stepUid + ":" + stepName + ":" + false);
			}
			old = new ArrayList<String>(stepNames);
		}
		stepsEnabledForResubmitInTarget = new ArrayList<String>(value);
		firePropertyChange("stepsEnabledForResubmitInTarget", old, value); //$NON-NLS-1$
	}

	@Override
	public void modifyStepEnabledForResubmitInTarget(String stepUid, String stepName, boolean enable) {

		// Replaces the first entry whose text contains stepUid with a new uid:name:flag entry at
		// the end of the list, or appends one when no entry contains it. The loop condition checks
		// endFound, so next() is not called again after the list changes. Example: with
		// ["u1:A:false"], calling with u1, A and true gives ["u1:A:true"].
		boolean endFound = false;
		List<String> steps = new ArrayList<String>(getStepsEnabledForResubmitInTarget());
		for (Iterator it = steps.iterator(); it.hasNext() && endFound == false;) {
			String t = (String) it.next();
			if (t.indexOf(stepUid) != -1) {
				endFound = true;

				steps.remove(t);
				t = stepUid + ":" + stepName + ":" + new Boolean(enable).toString();
				steps.add(t);
			}
		}
		if (endFound == false) {
			steps.add(stepUid + ":" + stepName + ":" + new Boolean(enable).toString());
		}

		setStepsEnabledForResubmitInTarget(steps);

	}

	@Override
	public void setMinimumLoggingLevel(int minimumLoggingLevel) {
		int old = getMinimumLoggingLevel();
		this.minimumLoggingLevel = minimumLoggingLevel;
		firePropertyChange("minimumLoggingLevel", old, minimumLoggingLevel); //$NON-NLS-1$
	}

	@Override
	public IStep getTimeoutHandlerStep() {
		return BpdUtil.getAnInternalPool(this).getTimeoutHandlerStep();
	}

	@Override
	public void setTimeoutHandlerStep(IStep newStep) {
		IStep old = getTimeoutHandlerStep();
		BpdUtil.getAnInternalPool(this).setTimeoutHandlerStep(newStep);
		firePropertyChange("timeoutHandlerStep", old, newStep);

	}

	@Override
	public ITimeout getTimeout() {
		// Lazily creates a timeout named processTimeout, so this getter returns the same object
		// until setTimeout replaces it.
		if (timeout == null) {
			timeout = new Timeout("processTimeout");
		}
		return timeout;
	}

	@Override
	public void setTimeout(ITimeout timeout) {
		this.timeout = timeout;
	}

	@Override
	public String getFocalRole() {
		return focalRole;
	}

	@Override
	public void setFocalRole(String focalRole) {
		String old = getFocalRole();
		this.focalRole = focalRole;
		firePropertyChange("focalRole", old, this.focalRole); //$NON-NLS-1$
	}

	@Override
	public boolean getIsRNSynchronous() {
		return this.rnSync;
	}

	@Override
	public void setIsRNSynchronous(boolean rnSynch) {
		boolean old = getIsRNSynchronous();
		this.rnSync = rnSynch;
		firePropertyChange("rnSync", old, this.rnSync); //$NON-NLS-1$
	}

	@Override
	public void cacheTnDoc(String key, ITnDocWrapper tdwrapper) {
		// Creates the map when it is null. The event's old value is the entry being replaced under
		// that key, or null.
		Object oldValue = null;
		if (tnDocsMap == null) {
			tnDocsMap = new HashMap<String, ITnDocWrapper>();
		} else {
			oldValue = tnDocsMap.get(key);
		}
		tnDocsMap.put(key, tdwrapper);
		firePropertyChange("cacheTnDoc", oldValue, tdwrapper); //$NON-NLS-1$
	}

	@Override
	public Map<String, ITnDocWrapper> getCachedTnDocs() {
		return tnDocsMap;
	}

	@Override
	public List<IKPIDimension> getKPIDimensions() {
		return this.kpiDimensions;
	}

	@Override
	public void addKPIDimension(IKPIDimension kpiDimension) {
		if (kpiDimension != null) {
			getKPIDimensions().add(kpiDimension);
			firePropertyChange("kpiDimension", null, kpiDimension); //$NON-NLS-1$
		}

	}

	@Override
	public void removeKPIDimension(IKPIDimension kpiDimension) {
		if (kpiDimension != null) {
			getKPIDimensions().remove(kpiDimension);
			firePropertyChange("kpiDimension", kpiDimension, null); //$NON-NLS-1$
		}

	}

	@Override
	public List<IBusinessKPI> getSystemLevelKPIList() {
		// An empty list is refilled with the three defaults, so this getter never returns an empty
		// list.
		if (systemLevelKPIs.isEmpty()) {
			defaultSystemLevelKPIs();
		}
		return this.systemLevelKPIs;
	}

	/**
	 * Appends three system-level KPIs named from localized messages for volume, cycle time and
	 * error count. It appends rather than replaces, so the list grows with every call.
	 */
	public void defaultSystemLevelKPIs() {
		/* By default we'll add 3 system level KPIs */

		IBusinessKPI volKPI = getBpdFactory().newBusinessKPI();
		volKPI.setName(Messages.getString("BusinessProcessDiagram.systemLevelKPI.Volume")); //$NON-NLS-1$
		volKPI.setIsSystemLevel(true);
		systemLevelKPIs.add(volKPI);

		IBusinessKPI cycleTimeKPI = getBpdFactory().newBusinessKPI();
		cycleTimeKPI.setName(Messages.getString("BusinessProcessDiagram.systemLevelKPI.CycleTime")); //$NON-NLS-1$
		cycleTimeKPI.setIsSystemLevel(true);
		systemLevelKPIs.add(cycleTimeKPI);

		IBusinessKPI errorCountKPI = getBpdFactory().newBusinessKPI();
		errorCountKPI.setName(Messages.getString("BusinessProcessDiagram.systemLevelKPI.ErrorCount")); //$NON-NLS-1$
		errorCountKPI.setIsSystemLevel(true);
		systemLevelKPIs.add(errorCountKPI);
	}

	/**
	 * Milestones and stages are not stored on the diagram; these methods only fire events for
	 * non-null values.
	 */
	@Override
	public void addMilestone(IMilestone milestone) {
		if (milestone != null) {
			firePropertyChange("milestone", null, milestone); //$NON-NLS-1$
		}

	}

	@Override
	public void removeMilestone(IMilestone milestone) {
		if (milestone != null) {
			firePropertyChange("milestone", milestone, null); //$NON-NLS-1$
		}

	}

	@Override
	public void addStage(IStage stage) {
		if (stage != null) {
			firePropertyChange("stage", null, stage); //$NON-NLS-1$
		}

	}

	@Override
	public void removeStage(IStage stage) {
		if (stage != null) {
			firePropertyChange("stage", stage, null); //$NON-NLS-1$
		}

	}

	@Override
	public String getProcessId() {
		return processId;
	}

	@Override
	public void setProcessId(String processId) {
		this.processId = processId;
	}

	/**
	 * Accepts any root element; readXML checks the node name itself.
	 */
	@Override
	protected boolean elementMatchesExpectedRootQName(Element e) {
		return true;
	}

	public String getBAMProcessKey() {
		return bamProcessKey;
	}

	public void setBAMProcessKey(String bamProcessKey) {
		this.bamProcessKey = bamProcessKey;
	}

	@Override
	public String getCategory() {
		return category;
	}

	@Override
	public void setCategory(String category) {
		this.category = category;
	}

	@Override
	@Deprecated
	public void loadXmlInputStream(InputStream xmlISStream) throws XmlFileSerializationException {
		// Reads with a fresh default serializer info. Unlike loadFromFilePath, it records no
		// project path and loads no business process config.
		super.deserialize(xmlISStream, new XMLSerializerInfo());
	}

	@Override
	@Deprecated
	public void writeXmlOutputStream(OutputStream xmlOSStream) throws XmlFileSerializationException {
		super.serialize(xmlOSStream, new XMLSerializerInfo());
	}

	/**
	 * Creates empty info on first access; after that, writeAsProcess also writes an MWSInfo
	 * element.
	 */
	public IMwsProcessModelInfo getMwsProcessModelInfo() {
		if (mwsProcessModelInfo == null) {
			mwsProcessModelInfo = new MwsProcessModelInfo();
		}
		return mwsProcessModelInfo;
	}

	public void setMwsProcessModelInfo(IMwsProcessModelInfo mwsInfo) {
		this.mwsProcessModelInfo = mwsInfo;
	}

	public String getModelVersion() {
		return modelVersion;
	}

	public void setModelVersion(String modelVersion) {
		this.modelVersion = modelVersion;
	}

	public boolean isUseCurrentModeLVersion() {
		return useCurrentModelVersion;
	}

	public void setUseCurrentModelVersion(boolean b) {
		this.useCurrentModelVersion = b;
	}

	@Override
	public void accept(ModelNodeVisitor visitor) {
		visitor.visit(this);
	}

	/**
	 * uID and id are separate fields. readXML sets both from the Id attribute, but only id gets a
	 * generated UUID when the attribute is empty.
	 */
	public String getUID() {
		return uID;
	}

	public void setUID(String id) {
		this.uID = id;

	}

	@Override
	public String getID() {
		return id;
	}

	@Override
	public void setID(String id) {
		this.id = id;

	}

	@Override
	public String getExtendedProperty(String key) {
		return extendedPropertiesMap.get(key);
	}

	/**
	 * Writes into whatever map setExtendedProperties last set, since that setter replaces the map
	 * by reference.
	 */
	@Override
	public void setExtendedProperty(String key, String value) {
		extendedPropertiesMap.put(key, value);
	}

	@Override
	public Map<String, String> getExtendedProperties() {
		return extendedPropertiesMap;
	}

	@Override
	public void setExtendedProperties(Map<String, String> map) {
		this.extendedPropertiesMap = map;
	}

	@Override
	public List<IDataItemWrapper> getInputLoggedFields() {
		return inputLoggedFields;
	}

	@Override
	public void setInputLoggedFields(List<IDataItemWrapper> inputLoggedFields) {
		// The cast requires an ArrayList; any other List type throws ClassCastException. No event
		// is fired, unlike setOutputLoggedFields.
		this.inputLoggedFields = (ArrayList<IDataItemWrapper>) inputLoggedFields;
	}

	public ManagedDataItemList getInputLogicalData() {
		return inputLogicalData;
	}

	public void setInputLogicalData(ManagedDataItemList inputLogicalData) {
		this.inputLogicalData = inputLogicalData;
	}

	@Override
	public boolean isInputMessageTypeEditable() {
		return true;
	}

	@Override
	public List<ILogicalDataItem> listInputLogicalData() {
		return inputLogicalData.listDataItems();
	}

	@Override
	public void setInputLogicalDataList(List<ILogicalDataItem> value) {
		// The old list is taken before setList, so listeners receive the lists from before and
		// after the change.
		List<ILogicalDataItem> old = inputLogicalData.listDataItems();
		inputLogicalData.setList(value);
		firePropertyChange("logicalDataItem", old, value);
	}

	@Override
	public void logicalDataItemDeleted(ILogicalDataItem logicalDataItem) {
		inputLogicalData.remove(logicalDataItem);
		firePropertyChange("logicalDataItem", logicalDataItem, null); //$NON-NLS-1$
	}

	@Override
	public void logicalDataItemTypeChanged(ILogicalDataItem nameItem, QName oldValue, QName newValue) {
		firePropertyChange("logicalDataItemType", oldValue, newValue); //$NON-NLS-1$

	}

	public void logicalDataItemDimensionChanged(ILogicalDataItem dataItem, short oldValue, short newValue) {
		firePropertyChange("logicalDataItemDimension", oldValue, newValue);
	}

	@Override
	public void addInputLogicalData(ILogicalDataItem dataItem) {
		inputLogicalData.add(dataItem);
		firePropertyChange("bpdInputlogicalDataItem", null, dataItem); //$NON-NLS-1$
	}

	/**
	 * Finds the logged-field wrappers for the item first and removes them afterwards, so the list
	 * is not changed while the loop runs over it. Then it drops the item from the input list. The
	 * event fires whether or not the item was present.
	 */
	@Override
	public boolean removeInputLogicalData(ILogicalDataItem dataItem) {

		List<IDataItemWrapper> toDelete = new LinkedList<IDataItemWrapper>();
		for (IDataItemWrapper wrapper : getInputLoggedFields()) {
			if (wrapper.getDataItem().equals(dataItem)) {
				toDelete.add(wrapper);
			}
		}
		for (IDataItemWrapper wrapper : toDelete) {
			getInputLoggedFields().remove(wrapper);
		}

		boolean r = inputLogicalData.remove(dataItem);
		firePropertyChange("bpdInputlogicalDataItem", dataItem, null); //$NON-NLS-1$
		return r;
	}

	@Override
	public QName getInputMessageType() {
		// No input message type is kept for this model, and the matching setter ignores its
		// argument.
		return null;
	}

	@Override
	public void setInputMessageType(QName value) {
	}

	@Override
	public void addOutputLogicalData(ILogicalDataItem dataItem) {
		outputLogicalData.add(dataItem);
		firePropertyChange("logicalDataItem", null, dataItem); //$NON-NLS-1$
	}

	@Override
	public boolean removeOutputLogicalData(ILogicalDataItem dataItem) {
		// Same two-pass removal as for inputs, applied to the output logged fields and the output
		// list.
		List<IDataItemWrapper> toDelete = new LinkedList<IDataItemWrapper>();
		for (IDataItemWrapper wrapper : getOutputLoggedFields()) {
			if (wrapper.getDataItem().equals(dataItem)) {
				toDelete.add(wrapper);
			}
		}
		for (IDataItemWrapper wrapper : toDelete) {
			getOutputLoggedFields().remove(wrapper);
		}

		boolean r = outputLogicalData.remove(dataItem);
		firePropertyChange("logicalDataItem", dataItem, null); //$NON-NLS-1$
		return r;
	}

	@Override
	public List<ILogicalDataItem> listOutputLogicalData() {
		return outputLogicalData.listDataItems();
	}

	@Override
	public void setOutputLogicalDataList(List<ILogicalDataItem> value) {
		List<ILogicalDataItem> old = outputLogicalData.listDataItems();
		outputLogicalData.setList(value);
		firePropertyChange("logicalDataItem", old, value);
	}

	@Override
	public QName getOutputMessageType() {
		return null;
	}

	@Override
	public void setOutputMessageType(QName value) {
	}

	@Override
	public boolean isOutputMessageTypeEditable() {
		return false;
	}

	@Override
	public List<IDataItemWrapper> getOutputLoggedFields() {
		return outputLoggedFields;
	}

	@Override
	public void setOutputLoggedFields(List<IDataItemWrapper> outputLoggedFields) {
		// Replaces the list by reference after a cast that requires an ArrayList, and fires
		// loggedFields with the old and new lists.
		ArrayList<IDataItemWrapper> old = this.outputLoggedFields;
		this.outputLoggedFields = (ArrayList<IDataItemWrapper>) outputLoggedFields;
		firePropertyChange("loggedFields", old, outputLoggedFields); //$NON-NLS-1$

	}

	/**
	 * Returns null rather than an empty set.
	 */
	@Override
	public Set<IDataItem> getDataItemInterests() {
		return null;
	}

	/**
	 * Only input items count as interests; output items are not included.
	 */
	@Override
	public Set<ILogicalDataItem> getLogicalDataItemInterests() {
		Set<ILogicalDataItem> interests = new HashSet<ILogicalDataItem>();
		interests.addAll(listInputLogicalData());
		return interests;
	}

	@Override
	public void dataItemDeleted(IDataItem dataItem) {
	}

	@Override
	public void dataItemTypeChanged(IDataItem dataItem, QName oldQName, QName newQName) {
	}

	public boolean getIsGenerateUnSynchJoinDeadPath() {
		return true;
	}

	public void setIsGenerateUnSynchJoinDeadPath(boolean deadPath) {
		boolean old = getIsGenerateUnSynchJoinDeadPath();
		this.generateUnsyncJNDeadPath = deadPath;
		firePropertyChange("unSynchJoinDeadPath", old, this.generateUnsyncJNDeadPath); //$NON-NLS-1$
	}

	public boolean useBPMNStyle() {
		return this.useBPMNStyle;
	}

	public void setBPMNStyle(boolean bpmnStyle) {
		// Fires bpmnStyle with the old and new style flag.
		boolean old = useBPMNStyle();
		useBPMNStyle = bpmnStyle;

		firePropertyChange("bpmnStyle", old, useBPMNStyle); //$NON-NLS-1$
	}

	@Override
	public void setIsEnableEDAIntrinsicProcessEvent(boolean isEnableEDAIntrinsicProcessEvent) {
		boolean old = isEnableEDAIntrinsicProcessEvent();
		this.isEnableEDAIntrinsicProcessEvent = isEnableEDAIntrinsicProcessEvent;
		firePropertyChange("isEnableEDAIntrinsicProcessEvent", old, this.isEnableEDAIntrinsicProcessEvent); //$NON-NLS-1$

	}

	@Override
	public void setIsEnableEDAIntrinsicStepEvent(boolean isEnableEDAIntrinsicStepEvent) {
		boolean old = isEnableEDAIntrinsicStepEvent();
		this.isEnableEDAIntrinsicStepEvent = isEnableEDAIntrinsicStepEvent;
		firePropertyChange("isEnableEDAIntrinsicStepEvent", old, this.isEnableEDAIntrinsicStepEvent); //$NON-NLS-1$

	}

	@Override
	public boolean isEnableEDAIntrinsicProcessEvent() {
		return isEnableEDAIntrinsicProcessEvent;
	}

	@Override
	public boolean isEnableEDAIntrinsicStepEvent() {
		return isEnableEDAIntrinsicStepEvent;
	}

	@Override
	public IBusinessProcessConfig getBusinessProcessConfig() {
		return bpc;
	}

	@Override
	public boolean isFailProcessOnStepFailure() {
		return isFailProcessOnStepFailure;
	}

	public void setFailProcessOnStepFailure(boolean failProcess) {
		boolean oldValue = this.isFailProcessOnStepFailure;
		this.isFailProcessOnStepFailure = failProcess;
		firePropertyChange("failProcessOnStepFailure", oldValue, this.isFailProcessOnStepFailure);
	}

	// stubs without effect for this model
	@Override
	public void setLogicalServer(String logicalServer) {

	}

	@Override
	public String getLogicalServer() {

		return null;
	}

	@Override
	public void setConnectable(boolean connectable) {

	}

	@Override
	public boolean getConnectable() {
		// Reads the static flag shared by all diagrams; setConnectable does not change it.
		return BusinessProcessDiagram.connectable;
	}

	@Override
	public void setDeleting(boolean deleting) {
	}

	@Override
	public boolean getDeleting() {
		// Reads the static deleting flag, which setDeleting leaves untouched.
		return deleting;
	}

	@Override
	public String getRuntimeType() {
		// Fixed runtime type string for this kind of model.
		return "PE";
	}

	@Override
	public NSRecord createInputNSSignatureRecord(IIntegrationServerClient isClient) throws IntegrationServerConnectionException {

		// This model builds no namespace signature records; each of these methods returns null.
		return null;
	}

	@Override
	public NSRecord createOutputNSSignatureRecord(IIntegrationServerClient isClient) throws IntegrationServerConnectionException {

		return null;
	}

	@Override
	public NSRecord createInputNSSignatureRecordForStep(IIntegrationServerClient isClient, String stepId, List<ILogicalDataItem> userItems,
			List<ILogicalDataItem> systemItems) throws IntegrationServerConnectionException {

		return null;
	}

	@Override
	public NSRecord createOutputNSSignatureRecordForStep(IIntegrationServerClient isClient, String stepId, List<ILogicalDataItem> userItems,
			List<ILogicalDataItem> outputs) throws IntegrationServerConnectionException {

		return null;
	}

	/**
	 * Status-change service names are not stored: each getter returns an empty string and each
	 * setter ignores its argument.
	 */
	public String getServiceNameForAStatusChangeToRunning() {
		return "";
	}

	public void setServiceNameForAStatusChangeToRunning(String serviceName) {

	}

	public String getServiceNameForAStatusChangeToNeedsAttention() {
		return "";
	}

	public void setServiceNameForAStatusChangeToNeedsAttention(String serviceName) {

	}

	public String getServiceNameForAStatusChangeToSuspended() {
		return "";
	}

	public void setServiceNameForAStatusChangeToSuspended(String serviceName) {

	}

	public String getServiceNameForAStatusChangeToResumed() {
		return "";
	}

	public void setServiceNameForAStatusChangeToResumed(String serviceName) {

	}

	public String getServiceNameForAStatusChangeToCompleted() {
		return "";
	}

	public void setServiceNameForAStatusChangeToCompleted(String serviceName) {

	}

	public String getServiceNameForAStatusChangeToInterrupted() {
		return "";
	}

	public void setServiceNameForAStatusChangeToInterrupted(String serviceName) {

	}

	public String getServiceNameForAStatusChangeToCancelled() {
		return "";
	}

	public void setServiceNameForAStatusChangeToCancelled(String serviceName) {

	}

	public String getServiceNameForAStatusChangeToTerminated() {
		return "";
	}

	public void setServiceNameForAStatusChangeToTerminated(String serviceName) {

	}

	public String getServiceNameForAStepFailureException() {
		return "";
	}

	public void setServiceNameForAStepFailureException(String serviceName) {

	}

	public String getServiceNameForACorrelationFailureException() {
		return "";
	}

	public void setServiceNameForACorrelationFailureException(String serviceName) {

	}

	/**
	 * Stored in isGenerateEDAAssets. The event uses that name, while the XML attribute is
	 * generateEDAEvents.
	 */
	public boolean getIsGenerateEDAEventTypes() {
		return isGenerateEDAAssets;
	}

	public void setIsGenerateEDAEventTypes(boolean isGenerateEDAEvents) {
		boolean old = getIsGenerateEDAEventTypes();
		this.isGenerateEDAAssets = isGenerateEDAEvents;
		firePropertyChange("isGenerateEDAAssets", old, isGenerateEDAEvents); //$NON-NLS-1$
	}

	protected transient String currentProject;
	protected transient String currentProjectPath;
	protected Pool canvasPool;
	/**
	 * Default generator; tests can swap it through setUidGenerator.
	 */
	protected IUidGenerator uidGenerator = new UidGenerator();
	protected IBpdFactory bpdFactory = new BpdFactory();
	/**
	 * Every pool read or created is kept here, including the canvas pool.
	 */
	private Set<IPool> pools = new HashSet<IPool>();
	private String processVersion;
	private String modelVersion;
	/**
	 * A boxed Boolean, unboxed when writeAsProcess tests it.
	 */
	private Boolean useCurrentModelVersion = true;
	private String processDescription;
	protected Set<IMessageFlow> messageFlows = new HashSet<IMessageFlow>();
	/**
	 * Filled only for flows read from XML; writeAsProcess uses it to detect duplicate UIDs.
	 */
	protected Map<String, IMessageFlow> messageFlowsMap = new HashMap<String, IMessageFlow>();
	protected PropertyChangeSupport listeners = new PropertyChangeSupport(this);
	private List<IDocumentationProperty> documentationList = new LinkedList<IDocumentationProperty>();
	transient Map<String, Object> serverDocsMap = new HashMap<String, Object>();
	/**
	 * Keyed by each wrapper's map key; filled by readXML and cacheTnDoc.
	 */
	transient Map<String, ITnDocWrapper> tnDocsMap = new HashMap<String, ITnDocWrapper>();
	private boolean isOptimizeLocally = true;
	private boolean isExpressPipeline = true;
	private boolean isVolatileTransitions = true;
	private boolean isVolatileTracking = false;
	/**
	 * Default used when a qualityOfService element lacks minLogLevel.
	 */
	private int minimumLoggingLevel = 5;
	private boolean isEnableProcessInTarget = false;
	private boolean isEnableProcessForTrackingInTarget = false;
	private boolean isGenerateEDAAssets = true;
	/**
	 * Entries are uid:name:flag strings.
	 */
	private List<String> stepsEnabledForResubmitInTarget = new ArrayList<String>();
	private List<ILogicalDataItem> logicalDataItems = new LinkedList<ILogicalDataItem>();
	private String packageName;
	private String processName;
	private ITimeout timeout;
	private List<IKPIDimension> kpiDimensions = new LinkedList<IKPIDimension>();
	private List<IBusinessKPI> systemLevelKPIs = new LinkedList<IBusinessKPI>();
	private String creator;
	/**
	 * Holds each transition's colour from before its first setTransitionColor call.
	 */
	private HashMap<ITransition, IXmlColor> transitionColorStash = new HashMap<ITransition, IXmlColor>();
	private String bamProcessKey = null;
	private String category = null;
	private IMwsProcessModelInfo mwsProcessModelInfo = null;
	private String uID = null; // DIFFERENT FROM ID!!
	private String transitionTextPref = "expression";
	private Map<String, String> extendedPropertiesMap = new HashMap<String, String>();
	/**
	 * Together with QNameNS, names the root element; saveAsBPMN swaps both during a BPMN save and
	 * restores them afterwards.
	 */
	private String QNameVariable = "businessProcessDiagram";
	private String QNameNS = "http://www.talrero.com/bpm/2006/";
	private boolean useBPMNStyle = false;

	private boolean isEnableEDAIntrinsicProcessEvent;
	private boolean isEnableEDAIntrinsicStepEvent;

	/**
	 * Loaded and saved alongside the diagram by loadFromFilePath and saveToFile.
	 */
	private IBusinessProcessConfig bpc = new BusinessProcessConfig(this);
	private boolean isFailProcessOnStepFailure = false;

	private transient String processId;

	/**
	 * Localized default, replaced only when the file has a focalRole attribute.
	 */
	private String focalRole = Messages.getString("BusinessProcessDiagram.focalRole.defaultValue");
	private boolean rnSync = false;

	private String id;

	private boolean generateUnsyncJNDeadPath;
	private static final String COLON = ":";

	private ArrayList<IDataItemWrapper> inputLoggedFields = new ArrayList<IDataItemWrapper>();
	/**
	 * Each managed list is built with a reference to this diagram.
	 */
	private ManagedDataItemList inputLogicalData = new ManagedDataItemList(this);

	protected ManagedDataItemList outputLogicalData = new ManagedDataItemList(this);

	private ArrayList<IDataItemWrapper> outputLoggedFields = new ArrayList<IDataItemWrapper>();

	static boolean connectable = false;

	static boolean deleting = false;

}
