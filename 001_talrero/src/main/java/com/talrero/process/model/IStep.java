package com.talrero.process.model;

import com.softwareag.process.common.geometry.Dimension;
import com.softwareag.process.common.model.INode;
import com.talrero.process.model.visitor.ModelNodeVisitee;
import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowMap;
import com.wm.lang.flow.FlowRoot;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.Namespace;

import java.util.List;
import java.util.Map;

/**
 * Base type of every process step. It holds layout, identity, documentation, looping, extended
 * properties and the service mappings of the input and output pipelines.
 */
public interface IStep extends INode, ILayout, IUidAble, IGeneratedWrapper,
		IGuidAble, ModelNodeVisitee, IOutputProvider, IInputProvider 
{
	void setName(String name);
	String getName();
	/**
	 * Kept separate from getName, which need not be unique.
	 */
	String getUniqueName();
	boolean hasBreakpoint();
	void setBreakpoint(boolean breakpoint);
	Dimension getLabelSize();
	void setLabelSize(Dimension size);
	void setDescription(String description);
	String getDescription();
	void setFontStyle(IFontStyle fontStyle);
	IFontStyle getFontStyle();
	void setLogicalServer(String logicalServer);
	String getLogicalServer();
	void setStepLock(boolean locked);
	boolean getStepLock();

	List<IDocumentationProperty> getDocumentationProperties();
	void setDocumentationProperties(List<IDocumentationProperty> docProperties);
	void addDocumentationProperty(IDocumentationProperty docProperty);
	/**
	 * The argument identifies the caller. It is not a property value.
	 */
	void addDefaultDocumentationProperty(Object whoCalledThis);
	void removeDocumentationProperty(IDocumentationProperty docProperty);
	IDocumentationProperty getDocumentationPropertyByName(String propName); 
	/**
	 * Returns the known business KPIs.
	 */
	public List<IBusinessKPI> getBusinessKPIList();
	public void addBusinessKPI(IBusinessKPI kpi);
	/**
	 * Removes a business KPI from known collection.
	 * @param kpi
	 */
	public void removeBusinessKPI(IBusinessKPI kpi);
	
	/**
	 * adoptParent and setParentContainer both change the parent. Use adoptParent when the step is
	 * moved to a new container.
	 */
	public void adoptParent(IContainer newParent);
	public IContainer getParentContainer();
	// Recursively searches parent pointers to determine the
	// parent pool the step is placed in.
	public IPool getParentPool();
	void setParentContainer(IContainer parent);
	/**
	 * The ids are the keys of getBoundaryEvents.
	 */
	public List<String> getBoundaryEventIdList();
    public Map<String, IStep> getBoundaryEvents();
    public void addBoundaryEvent(IStep boundaryEvent);
    public void deleteBoundaryEvent(IStep boundaryEvent);
	
	
	/**
	 * The loop condition goes with getIsTestBefore, which decides whether it is checked before or
	 * after each iteration.
	 */
	void setLoopCondition(ICondition loopCondition);
	ICondition getLoopCondition();
	
	void setIsTestBefore(boolean testBefore);
	boolean getIsTestBefore();
	/**
	 * @param loopMax
	 */
	public void setLoopMaximum(int loopMax);
	/**
	 * The method name is spelled "Maximun". Callers must use this spelling to read the value set
	 * by setLoopMaximum.
	 */
	public int getLoopMaximun();
	/**
	 * Dynamic loop limit.
	 * This should contain the name of the field to access for the maximum loop
	 * count at runtime.
	 * @param field
	 */
	public void setLoopMaximumField(String field);
	public String getLoopMaximumField();
	
	/**
	 * getExtendedPropertiesMap stores values as strings, while getExtendedPropertyAsObject returns
	 * them untyped.
	 */
	String getExtendedProperty(String propName);
	Object getExtendedPropertyAsObject(String propName);
	void setExtendedProperty(String propName, String propValue);
	Map<String, String> getExtendedPropertiesMap();
	void setExtendedPropertiesMap(Map<String, String> extendedProperties);

	
	public String serializeToXml();
	
	// mutator for the service name which is assigned to this step
	public void setService(NSName serviceName);

	/**
	 * Used to set the service for this step because the user has selected a different service name for this step or the service
	 * has been changed.  This method is not to assign a service for the first time when a step is being deserialized.  This
	 * method should be used to apply changes on a current service already set into this step. 
	 * @param service IS NSService 
	 */
	public void setService(NSService service);
	/**
	 * Get the mapped input signature as a flow element.  By "mapped", this means the input pipeline for this step contains
	 * any mappings that may have been applied.  
	 * @return
	 */
	public FlowElement getInputMappedFlowElement();
	
	/**
	 * Get the mapped output signature as a flow element.  By "mapped", this means the output pipeline for this step contains
	 * any mappings that may have been applied.
	 * @return
	 */
	public FlowElement getOutputMappedFlowElement();
	
	public String getInputMapAsXML();
	public String getOutputMapAsXML();
	
	String getServiceInputNSRecord();
	void setServiceInputNSRecord(String nsRecord);

	String getServiceOutputNSRecord();
	void setServiceOutputNSRecord(String nsRecord);
	
	/**
	 * These setters supply the flow and signature state that the mapped input and output flow
	 * elements are built from.
	 */
	public void setFlowElement(FlowElement flowElement);
	
	public void setPrimarySignature(NSSignature nsSig);	

	public void setPrimaryNamespace(Namespace ns);
	
	public void setMappableRoot(FlowRoot root);
	
	public void setMappableSignature(NSSignature nsSig);
	
	public void setMappableNS(String aRecord);
	
	/**
	 * Sets the mapped variables
	 * @param mapped
	 */
	public void setInputMappedFlowElement(FlowMap mapped);
	/**
	 * Sets the mapped variables
	 * @param mapped
	 */
	public void setOutputMappedFlowElement(FlowMap mapped);
	
    /**
     * Flag that tells whether the step is being saved.
     */
    public boolean isSaving();

    public void setSaving(boolean saving);

    void setSelected(boolean selected);
    
    boolean isSelected();    	
  
}
