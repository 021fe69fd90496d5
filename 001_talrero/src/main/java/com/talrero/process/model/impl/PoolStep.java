/*
 * Adapts a pool to the step API so a pool can sit in a process as a step, forwarding nearly every
 * container, annotation, layout and orientation call to the backing IPool. The pool is found
 * lazily: readXML keeps only the pool name, and the first getPool looks that name up in the
 * diagram reached through the parent container, creating a fresh Pool if none matches. Each pool
 * set on the step gets this step as a property change listener, and the step re-fires those events
 * to its own listeners. Service, mapping, boundary event and signature record members are empty
 * bodies or return null.
 */
package com.talrero.process.model.impl;

import com.softwareag.process.common.geometry.Dimension;
import com.softwareag.process.common.geometry.Point;
import com.softwareag.process.common.model.INode;
import com.talrero.core.xml.INCName;
import com.talrero.core.xml.IXMLSerializerInfo;
import com.talrero.core.xml.NCName;
import com.talrero.core.xml.XmlUtils;
import com.talrero.process.connection.is.IIntegrationServerClient;
import com.talrero.process.connection.is.IntegrationServerConnectionException;
import com.talrero.process.model.IAnnotation;
import com.talrero.process.model.IAnnotationFlow;
import com.talrero.process.model.IAnnotationNode;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IContainer;
import com.talrero.process.model.IDataItem;
import com.talrero.process.model.IInputOutput;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IPoolStep;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITransition;
import com.talrero.process.model.IUid;
import com.talrero.process.model.IUidGenerator;
import com.talrero.process.model.visitor.ModelNodeVisitor;
import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowMap;
import com.wm.lang.flow.FlowRoot;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.Namespace;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * The pool step.
 */
public class PoolStep extends AbstractStep implements IPoolStep, IContainer,
		IXmlTags, PropertyChangeListener {
	/**
	 * Backing pool that the delegating methods go through getPool to reach; null until setPool
	 * runs or getPool first resolves it.
	 */
	private IPool pool;
	/**
	 * Name read by readXML and used only for the diagram lookup in getPool; being transient, Java
	 * serialization does not write it.
	 */
	private transient String poolReferenceName;
	protected String poolName;
	
	/**
	 * In-memory selection flag; neither writeXML nor writeLayout writes it.
	 */
	private boolean selected = false;
	
	public PoolStep() {
	}
	
	public PoolStep(IPool pool) {
		setPool(pool);
	}
	
	/**
	 * Precondition: pool is non-null. Moving the listener from the old pool to the new one means a
	 * replaced pool stops feeding events to this step's listeners.
	 */
	public void setPool(IPool pool) {
		assert pool != null;
		if (this.pool != null)
			this.pool.removePropertyChangeListener(this);
		pool.addPropertyChangeListener(this);
		this.pool = pool;
	}
	
	public IPool getPool() {
		// Only the first call with no pool set does the lookup, and getBusinessProcessDiagram goes
		// through getParentContainer, so the step must have a parent container by then.
		if (pool == null) {
			IPool pool = getBusinessProcessDiagram().getPool(poolReferenceName);
			if (pool == null) {
				// create a phantom pool if none exists in diagram
				pool = new Pool();
				// At this point this.pool is still null, so getName returns the step's own name
				// rather than recursing into getPool.
				pool.setName(this.getName());
			}
			setPool(pool);
		}
		return pool;
	}
	
	/**
	 * Initializes the pool with the diagram and uid generator of the new
	 * container and registers it with the diagram.
	 * 
	 * @param container
	 *            container to be adopted
	 */
	public void adoptParent(IContainer container) {
		// With a null container only the base adoption runs; otherwise the pool, resolving it
		// first if needed, takes on the new container's diagram and uid generator and is added to
		// that diagram.
		super.adoptParent(container);
		if (container != null) {
			assert getPool() instanceof Pool;
			assert container instanceof IContainer;
			((Pool) getPool()).initialize(container
					.getBusinessProcessDiagram(), container.getUidGenerator());
			getBusinessProcessDiagram().addPool(getPool());
		}
	}

	public String getName() {
		// Once a pool is set its name wins: a step named "A" holding a pool named "B" reports "B";
		// before the pool is resolved the step's own name is returned.
		String name = super.getName();
		if (pool != null)
			name = getPool().getName();
		return name;
	}

	// Beginning of implementation of IContainer interface
	public void addTransition(ITransition transition) {
		getPool().addTransition(transition);
	}

	public void addVariable(IDataItem variable) {
		getPool().addVariable(variable);
	}

	public IBpdFactory getBpdFactory() {
		return getPool().getBpdFactory();
	}

	/**
	 * Unlike the other IContainer methods this goes to the parent container, not the pool, and
	 * getPool depends on it to find pools by name.
	 */
	public IBusinessProcessDiagram getBusinessProcessDiagram() {
		return getParentContainer().getBusinessProcessDiagram();
	}

	public Map<IUid,IStep> getMasterStepsMap() {
		return getPool().getMasterStepsMap();
	}

	public Map<IUid,ITransition> getMasterTransitionsMap() {
		return getPool().getMasterTransitionsMap();
	}

	public Map<IUid,IAnnotationNode> getMasterAnnotationNodesMap() {
		return getPool().getMasterAnnotationNodesMap();
	}

	public Map<IUid,IAnnotation> getMasterAnnotationsMap() {
		return getPool().getMasterAnnotationsMap();
	}

	public Map<IUid,IDataItem> getMasterVariablesMap() {
		return getPool().getMasterVariablesMap();
	}

	public IPool getParentPool() {
		return getPool().getParentPool();
	}

	public IUidGenerator getUidGenerator() {
		return getPool().getUidGenerator();
	}

	public IDataItem getVariable(IUid variableKey) {
		return getPool().getVariable(variableKey);
	}

	public boolean removeTransition(ITransition transition) {
		return getPool().removeTransition(transition);
	}

	public boolean removeVariable(IDataItem variable) {
		return getPool().removeVariable(variable);
	}

	public void addChild(INode child) {
		getPool().addChild(child);
	}

	public void addChild(INode node, int location) {
		getPool().addChild(node, location);
	}

	public List<INode> getChildren() {
		return getPool().getChildren();
	}

	public void removeChild(INode child) {
		getPool().removeChild(child);
	}

	public void removeAllChildren() {
		getPool().removeAllChildren();
	}

	/**
	 * The first element name that is tried.
	 * 
	 * @return the first element name that is to be tried for serializing an
	 *         element.
	 */
	public INCName getPreferredXmlElementName() {
		return new NCName("poolReference");
	}

	public void readXML(Element nodeElement, IXMLSerializerInfo serializerInfo) {
		super.readXML(nodeElement, serializerInfo);
		// only attribute that needs special processing is the pool name
		// It will be used to have the pool resolved later in getPool()
		String poolName = nodeElement.getAttribute("poolName");
		// Only the name is kept here; no lookup happens until getPool runs, so a diagram whose
		// pools are read later can still match it.
		this.poolReferenceName = poolName;
	}
	
	protected void readLayout(Element nodeElement) {
		// Position comes from the x and y attributes with 0 passed as the default, and the step
		// name from the label attribute.
		int x = XmlUtils.getIntAttribute(nodeElement, "x", 0);
		int y = XmlUtils.getIntAttribute(nodeElement, "y", 0);
		setLocation(new Point(x, y));
		setName(nodeElement.getAttribute("label"));
	}

	public void writeXML(Element nodeElement, IXMLSerializerInfo serializerInfo) {
		super.writeXML(nodeElement, serializerInfo);
		// write out the pool name as an attribute
		XmlUtils.addAttribute(nodeElement, "poolName", getPool().getPoolName());
	}
	
	protected void writeLayout(Element nodeElement, IXMLSerializerInfo serializerInfo) {
		// Each coordinate is written only when isValidAttribute accepts its string form, while
		// label is always written using getName, so a resolved pool's name is what gets saved.
		if(isValidAttribute(Integer.toString(getLocation().x))) {
			XmlUtils.addAttribute(nodeElement, "x", Integer.toString(getLocation().x));
		}
		if(isValidAttribute(Integer.toString(getLocation().y))) {
			XmlUtils.addAttribute(nodeElement, "y", Integer.toString(getLocation().y));
		}
		XmlUtils.addAttribute(nodeElement, "label", getName());
	}

	// implementation of PropertyChangeListener interface
	public void propertyChange(PropertyChangeEvent evt) {
		// Re-fires the pool's event unchanged, so listeners registered on this step see changes
		// made to the pool.
		listeners.firePropertyChange(evt);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		listeners.removePropertyChangeListener(listener);
	}

	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		listeners.firePropertyChange(propertyName, oldValue, newValue);
	}

	/**
	 * A flag used to designate an external pool or one that is part of the
	 * process.
	 * 
	 * @return true if the pool is external to the process, or false if is not.
	 */
	public boolean isExternal() {
		return (getPool().isExternal());
	}

	/**
	 * Set the external state of the pool.
	 * 
	 * @param external
	 *            a flag to specify an external pool or not.
	 */
	public void setIsExternal(boolean external) {
		getPool().setIsExternal(external);
	}

	public IPool.Orientation getOrientation() {
		return (getPool().getOrientation());
	}

	public void setOrientation(IPool.Orientation orientation) {
		getPool().setOrientation(orientation);
	}

	public List<ITransition> listTransitions() {
		return getPool().listTransitions();
	}

	public List<IAnnotationFlow> listAnnotationFlows() {
		return getPool().listAnnotationFlows();
	}

	public void addAnnotation(IAnnotation annotation) {
		getPool().addAnnotation(annotation);
	}

	public void removeAnnotation(IAnnotation annotation) {
		getPool().removeAnnotation(annotation);
	}

	public List<IAnnotation> listAnnotations() {
		return getPool().listAnnotations();
	}

	public void addAnnotationNode(IAnnotationNode annotationNode) {
		getPool().addAnnotationNode(annotationNode);
	}

	public void removeAnnotationNode(IAnnotationNode annotationNode) {
		getPool().removeAnnotationNode(annotationNode);
	}

	public List<IAnnotationNode> listAnnotationNodes() {
		return getPool().listAnnotationNodes();
	}

	public Dimension getSize() {
		return getPool().getSize();
	}

	public void setSize(Dimension dimension) {
		getPool().setSize(dimension);
	}

	public List<IStep> getContainerList() {
		return getPool().getContainerList();
	}
	

	public List<IStep> getPoolList() {
		return getPool().getPoolList();
	}
	
	public List<IStep> getStepList() {
		return getPool().getStepList();
	}
	
	public List<IStep> listSteps() {
		return getPool().listSteps();
	}
	
	public Map<IUid,List<IInputOutput>> getInputOutputMap() {
		return getPool().getInputOutputMap();
	}

	public String getExtendedProperty(String proeprtyName) {
		// Return the value of the extended property
		return super.getExtendedProperty(proeprtyName);
	}
	
	/**
	 * Returns null even when getExtendedProperty finds a value through the base class.
	 */
	public Object getExtendedPropertyAsObject(String proeprtyName) {
		// Not supported for pool steps
		return null;
	}
	
	public void setExtendedProperty(String proeprtyName, String proeprtyValue) {
		// Save the value of the extended property
		super.setExtendedProperty(proeprtyName, proeprtyValue);
	}
	
	/**
	 * Copies this step, cloning its pool if one is set.
	 */
	protected Object clone() throws CloneNotSupportedException {
		// Built with the no-argument constructor so the base copy goes into a PoolStep with no
		// pool; the pool reference name, pool name and name are then copied by hand.
		PoolStep clone = new PoolStep();
		super.clone(this, clone);
		clone.poolReferenceName = poolReferenceName;
		clone.poolName = poolName;
		clone.name = name;
		if(this.pool != null )
			clone.setPool(((com.talrero.process.model.impl.Pool)pool).clone());
		clone.poolName = poolName;
		// Calls getPool on both steps, so when this step had no pool yet each one is resolved or
		// created from the diagram first; the clone's pool then takes this step's resolved name.
		clone.getPool().setName(this.getPool().getName());
		return clone;
	}

	public void addAnnotationFlow(IAnnotationFlow annotationFlow) {
		getPool().addAnnotationFlow(annotationFlow);
	}

	public Map<IUid,IAnnotationFlow> getMasterAnnotationFlowsMap() {
		return getPool().getMasterAnnotationFlowsMap();
	}

	public boolean removeAnnotationFlow(IAnnotationFlow annotationFlow) {
		return getPool().removeAnnotationFlow(annotationFlow);
	}

	public void accept(ModelNodeVisitor visitor) {
		visitor.visit(this);
	}

	/**
	 * Returns null and the setter ignores its argument, while single properties go through
	 * getExtendedProperty and setExtendedProperty to the base class.
	 */
	public Map<String, String> getExtendedPropertiesMap() {
		return null;
	}
	
	public void setExtendedPropertiesMap(Map<String, String> extendedProperties) {
	}

	public List<String> getBoundaryEventIdList() {
		return null;
	}

	public Map<String, IStep> getBoundaryEvents() {
		return null;
	}

	public void addBoundaryEvent(IStep boundaryEvent) {
	}

	public void deleteBoundaryEvent(IStep boundaryEvent) {
	}

	/**
	 * The service and mapped flow element members from here down do nothing, and the getters
	 * return null.
	 */
	public void setService(NSName nsName) {
		// Do nothing
	}
	
	public void setService(NSService service) {
		// Do nothing		
	}

	public FlowElement getInputMappedFlowElement() {
		return null;
	}

	public FlowElement getOutputMappedFlowElement() {
		return null;
	}
	
	public String getInputMapAsXML() {
		return null;
	}
	
	public String getOutputMapAsXML() {
		return null;
	}

	public String getServiceInputNSRecord() {
		return null;
	}

	public void setServiceInputNSRecord(String inputNSRecordName) {
	}

	public String getServiceOutputNSRecord() {
		return null;
	}

	public void setServiceOutputNSRecord(String outputNSRecordName) {
	}

	public void setFlowElement(FlowElement newFlowElement) {
	}

	public void setPrimarySignature(NSSignature schemaSig) {
	}

	public void setPrimaryNamespace(Namespace schemaNamespace) {
	}

	public void setMappableRoot(FlowRoot mappableRoot) {
	}

	public void setMappableSignature(NSSignature signature) {
	}

	public void setMappableNS(String nsNameString) {
	}

	public void setInputMappedFlowElement(FlowMap inputMappedFlowElement) {
	}

	public void setOutputMappedFlowElement(FlowMap outputMappedFlowElement) {
	}

	/**
	 * Each signature record factory returns null without using the connection or the variable
	 * lists.
	 */
	public NSRecord createOutputNSSignatureRecordForStep(
			IIntegrationServerClient connection, String recordName,
			List<ILogicalDataItem> inputVariables, List<ILogicalDataItem> outputVariables)
			throws IntegrationServerConnectionException {
		return null;
	}

	public NSRecord createInputNSSignatureRecordForStep(
			IIntegrationServerClient connection, String recordName,
			List<ILogicalDataItem> inputVariables, List<ILogicalDataItem> outputVariables)
			throws IntegrationServerConnectionException {
		return null;
	}

	public NSRecord createOutputNSSignatureRecord(
			IIntegrationServerClient connection)
			throws IntegrationServerConnectionException {
		return null;
	}

	public NSRecord createInputNSSignatureRecord(
			IIntegrationServerClient connection)
			throws IntegrationServerConnectionException {
		return null;
	}
	
	
	public void setSelected(boolean selected) {
		// Set from outside; nothing in this class reads it apart from isSelected.
		this.selected = selected;
	}
	
	public boolean isSelected() {
		return this.selected;
	}
}
