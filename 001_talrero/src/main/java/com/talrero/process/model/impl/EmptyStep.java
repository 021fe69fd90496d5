/*
 * Acts as a step that carries no content of its own, so the step model can still hold and visit it
 * like any other step. Every extended-property, boundary-event, service and mapping member either
 * returns null or ignores its argument. The only state kept here is the selection flag; everything
 * else comes from TransitioningStep.
 */
package com.talrero.process.model.impl;

import com.talrero.core.xml.INCName;
import com.talrero.process.connection.is.IIntegrationServerClient;
import com.talrero.process.connection.is.IntegrationServerConnectionException;
import com.talrero.process.model.IEmptyStep;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.IStep;
import com.talrero.process.model.visitor.ModelNodeVisitor;
import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowMap;
import com.wm.lang.flow.FlowRoot;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.Namespace;

import java.util.List;
import java.util.Map;

public class EmptyStep extends TransitioningStep implements IEmptyStep {
    /**
     * The only field this class owns; it backs setSelected and isSelected.
     */
    private boolean selected = false;

	@Override
	public INCName getPreferredXmlElementName() {
		// Returns null instead of a name, so callers that build XML elements from this name must
		// handle the missing value.
		return null;
	}
	
	/**
	 * @see com.talrero.process.model.IStep#getExtendedProperty(java.lang.String)
	 */
	@Override
	public String getExtendedProperty(String name) {
    	// Always null because setExtendedProperty below discards its value, so nothing written can
    	// be read back.
    	return null;
	}
	
	/**
	 * @see com.talrero.process.model.IStep#getExtendedPropertyAsObject(java.lang.String)
	 */
	@Override
	public Object getExtendedPropertyAsObject(String name) {
		return null;
	}

	/**
	 * @see com.talrero.process.model.IStep#setExtendedProperty(java.lang.String, java.lang.String)
	 */
	@Override
	public void setExtendedProperty(String name, String value) {
	}

	/**
	 * @see com.talrero.process.model.IStep#accept(com.talrero.process.model.visitor.ModelNodeVisitor)
	 */
	@Override
	public void accept(ModelNodeVisitor visitor) {
        // Double dispatch: the visitor's overload for this concrete type is chosen, so visitors
        // can handle empty steps on their own.
        visitor.visit(this);
	}
	
	/**
	 * @see com.talrero.process.model.IStep#getExtendedPropertiesMap()
	 */
	public Map<String, String> getExtendedPropertiesMap() {
		// Returns null rather than an empty map, so callers iterating extended properties must
		// check for null first.
		return null;
	}

	/**
	 * @see com.talrero.process.model.IStep#setExtendedPropertiesMap(java.util.Map)
	 */
	public void setExtendedPropertiesMap(Map<String, String> extendedProps) {
	}

	/**
	 * @see com.talrero.process.model.IStep#getBoundaryEventIdList()
	 */
	public List<String> getBoundaryEventIdList() {
		// No boundary events are held; the add and delete methods below do nothing, so both
		// getters stay null.
		return null;
	}

	/**
	 * @see com.talrero.process.model.IStep#getBoundaryEvents()
	 */	
	public Map<String, IStep> getBoundaryEvents() {
		return null;
	}
	
	/**
	 * @see com.talrero.process.model.IStep#addBoundaryEvent(com.talrero.process.model.IStep)
	 */	
	public void addBoundaryEvent(IStep boundaryEvent) {
	}
	
	/**
	 * @see com.talrero.process.model.IStep#deleteBoundaryEvent(com.talrero.process.model.IStep)
	 */		
	public void deleteBoundaryEvent(IStep boundaryEvent) {
	}

	/**
	 * Both service setters ignore their argument, so an empty step never refers to a service.
	 */
	@Override
	public void setService(NSName service) {
	}

	@Override
	public void setService(NSService service) {
	}

	/**
	 * @see com.talrero.process.model.IStep#getInputMappedFlowElement()
	 */
	@Override
	public FlowElement getInputMappedFlowElement() {
		// No input or output mapping exists for this step; the mapping setters below are no-ops,
		// so these getters and the XML map getters always return null.
		return null;
	}

	/**
	 * @see com.talrero.process.model.IStep#getOutputMappedFlowElement()
	 */	
	@Override
	public FlowElement getOutputMappedFlowElement() {
		return null;
	}
	
	@Override
	public String getInputMapAsXML() {
		return null;
	}

	@Override
	public String getOutputMapAsXML() {
		return null;
	}

	@Override
	public String getServiceInputNSRecord() {
		return null;
	}

	@Override
	public void setServiceInputNSRecord(String serviceInputNSRecord) {
	}

	@Override
	public String getServiceOutputNSRecord() {
		return null;
	}

	@Override
	public void setServiceOutputNSRecord(String serviceOutputNSRecord) {
	}

	@Override
	public void setFlowElement(FlowElement flowElement) {
	}

	@Override
	public void setPrimarySignature(NSSignature primarySignature) {
	}

	@Override
	public void setPrimaryNamespace(Namespace primaryNamespace) {
	}

	@Override
	public void setMappableRoot(FlowRoot mappableRoot) {
	}

	@Override
	public void setMappableSignature(NSSignature mappableSignature) {
	}

	@Override
	public void setMappableNS(String mappableNS) {
	}

	@Override
	public void setInputMappedFlowElement(FlowMap inputMappedFlowElement) {
	}

	@Override
	public void setOutputMappedFlowElement(FlowMap outputMappedFlowElement) {
	}

	/**
	 * None of the four record builders contacts the server or builds a record; they return null
	 * without ever throwing the declared exception.
	 */
	@Override
	public NSRecord createOutputNSSignatureRecordForStep(
			IIntegrationServerClient server, String serviceName,
			List<ILogicalDataItem> inputArguments,
			List<ILogicalDataItem> outputArguments)
			throws IntegrationServerConnectionException {
		return null;
	}

	@Override
	public NSRecord createInputNSSignatureRecordForStep(
			IIntegrationServerClient server, String serviceName,
			List<ILogicalDataItem> inputArguments,
			List<ILogicalDataItem> outputArguments)
			throws IntegrationServerConnectionException {
		return null;
	}

	@Override
	public NSRecord createOutputNSSignatureRecord(
			IIntegrationServerClient server)
			throws IntegrationServerConnectionException {
		return null;
	}

	@Override
	public NSRecord createInputNSSignatureRecord(
			IIntegrationServerClient server)
			throws IntegrationServerConnectionException {
		return null;
	}

	/**
	 * Selection is the one property that is really stored and read back.
	 */
	@Override
	public void setSelected(boolean isSelected) {
		this.selected = isSelected;
	}

	@Override
	public boolean isSelected() {
		return this.selected;
	}

}
