/*
 * Null-object IStep that stands for "no step selected". Its toString gives the localized "none"
 * text, so anything that labels entries by toString shows that word. Getters return null, false, 0
 * or -1, and the void model methods have empty bodies, so nothing stored through them can be read
 * back. Only accept, setSaving and setSelected have effects: accept forwards to the visitor, and
 * the two setters store flags. Callers must check for null, because list, map, geometry and
 * service getters return null rather than empty values.
 */
package com.talrero.process.editor.properties.ui;

import com.softwareag.process.common.geometry.Dimension;
import com.softwareag.process.common.geometry.Point;
import com.softwareag.process.common.model.DefaultGuide;
import com.softwareag.process.common.model.ILink;
import com.talrero.core.xml.IXmlColor;
import com.talrero.process.connection.is.IIntegrationServerClient;
import com.talrero.process.connection.is.IntegrationServerConnectionException;
import com.talrero.process.model.IBusinessKPI;
import com.talrero.process.model.ICondition;
import com.talrero.process.model.IContainer;
import com.talrero.process.model.IDataItemWrapper;
import com.talrero.process.model.IDocumentationProperty;
import com.talrero.process.model.IFontStyle;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IStep;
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

import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Step implementation to be used when there is no actual step selected
 * 
 */

public class NoneSelectedStep implements IStep { 

	/**
	 * The localized "none" label is the only text this object offers, since getName, getUniqueName
	 * and getDescription all return null.
	 */
	@Override
	public String toString (){
		
		return Messages.getString("ProcessLevelHandlersPropertySection.none"); //$NON-NLS-1$
	}
	
	/**
	 * KPIs and documentation properties passed in are discarded, so the matching getters stay
	 * null.
	 */
	public void addBusinessKPI(IBusinessKPI item) {
							
	}

	public void addDefaultDocumentationProperty(Object object) {
				
	}

	public void addDocumentationProperty(IDocumentationProperty property) {
				
	}

	public void adoptParent(IContainer parent) {
				
	}

	/**
	 * Null rather than an empty list, so a caller that iterates must check first.
	 */
	public List<IBusinessKPI> getBusinessKPIList() {
		return null;
	}

	public String getDescription() {
		return null;
	}

	public List<IDocumentationProperty> getDocumentationProperties() {
		return null;
	}

	public IDocumentationProperty getDocumentationPropertyByName(String name) {
		return null;
	}

	public String getLogicalServer() {
		return null;
	}

	/**
	 * With no parent container or pool, any walk up the model hierarchy stops here.
	 */
	public IContainer getParentContainer() {
		return null;
	}

	public IPool getParentPool() {
		return null;
	}

	public String getToolTip() {
		return null;
	}

	public void removeBusinessKPI(IBusinessKPI item) {
					
	}

	public void removeDocumentationProperty(IDocumentationProperty property) {
					
	}

	public void setDescription(String description) {
					
	}

	public void setDocumentationProperties(List<IDocumentationProperty> list) {
					
	}

	public void setLogicalServer(String logicalServerName) {
					
	}

	public void setName(String name) {
					
	}

	public void setParentContainer(IContainer parent) {
					
	}

	/**
	 * The link is dropped, and getOutgoingTransitions still returns null afterwards.
	 */
	public void addOutboundTransition(ILink link) {
					
	}

	public DefaultGuide getHorizontalGuide() {
		return null;
	}

	/**
	 * Reports the step as unlocked, and setStepLock does not change that.
	 */
	public boolean getStepLock() {
		return false;
	}

	public String getName() {
		return null;
	}

	public String getUniqueName() {
		return null;
	}

	public List<ILink> getIncomingTransitions() {
		return null;
	}

	/**
	 * No location or size exists, so layout code must not assume geometry for this step.
	 */
	public Point getLocation() {
		return null;
	}

	public List<ILink> getOutgoingTransitions() {
		return null;
	}

	public Dimension getSize() {
		return null;
	}

	public DefaultGuide getVerticalGuide() {
		return null;
	}

	public void setHorizontalGuide(DefaultGuide guide) {
					
	}

	public void setLocation(Point location) {
					
	}

	public void setSize(Dimension size) {
					
	}

	public void setVerticalGuide(DefaultGuide guide) {
					
	}

	public void setStepLock(boolean boolValue) {
		
	}

	/**
	 * Listener registration is discarded, so no property events ever come from this object, and
	 * removal has nothing to undo.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		
	}

	public IXmlColor getColor() {
		return null;
	}

	public void setColor(IXmlColor color) {
		
	}

	/**
	 * No uid exists, and both setUid overloads ignore their argument.
	 */
	public IUid getUid() {
		return null;
	}

	public void setUid(IUidGenerator gen) {
		
	}

	public void setUid(IUid uid) {
		
	}

	public String getWrapperService() {
		return null;
	}

	public String getGeneratedWrapperService() {
		return null;
	}

	public String getWrapperServiceLocalPart() {
		return null;
	}

	public String getGeneratedWrapperServiceLocalPart() {
		return null;
	}

	public String getWrapperServiceNamespace() {
		return null;
	}

	public void setWrapperServiceLocalPart(String wrapperService) {
		
	}

	/**
	 * Every key yields null, whether read as a String or as an Object.
	 */
	public String getExtendedProperty(String key) {
		return null;
	}

	public Object getExtendedPropertyAsObject(String key) {
		return null;
	}

	public void setExtendedProperty(String key, String value) {
		
	}

	public void setFontFamily(String fontFamily) {
		
	}

	public String getFontFamily() {
		return null;
	}

	public void setFontSize(int size) {
		
	}

	/**
	 * Font size is -1 while the other numeric getters return 0, and setFontSize does not change
	 * it.
	 */
	public int getFontSize() {
		return -1;
	}

	public boolean isBoldFont() {
		return false;
	}

	public void setIsBoldFont(boolean bIsBold) {
		
	}

	public boolean isItalicFont() {
		return false;
	}

	public void setIsItalicFont(boolean bIsItalic) {
		
	}

	public IXmlColor getFontColor() {
		return null;
	}

	public void setFontColor(int red, int green, int blue) {
		
	}

	public IFontStyle getFontStyle() {
		return null;
	}

	public void setFontStyle(IFontStyle style) {
		
	}

	/**
	 * Returns null rather than any XML text.
	 */
	public String serializeToXml() {
		return null;
	}
	
	/**
	 * The visitor receives this placeholder itself, so a visitor reaching it must handle a step
	 * whose getters return null.
	 */
	public void accept(ModelNodeVisitor visitor) {
		visitor.visit(this);
	}

	public String getID() {
		return null;
	}

	public void setID(String id) {
		
	}

	public Map<String, String> getExtendedPropertiesMap() {
		return null;
	}

	public void setExtendedPropertiesMap(
			Map<String, String> extendedPropertiesMap) {
		
	}

	public List<String> getBoundaryEventIdList() {
		return null;
	}
	
	public Map<String, IStep> getBoundaryEvents() {
		return null;
	}

	/**
	 * Boundary events are neither stored nor removed, and the boundary-event getters stay null.
	 */
	public void addBoundaryEvent(IStep eventStep) {
		
	}

	public void deleteBoundaryEvent(IStep eventStep) {	
	}

	/**
	 * No loop condition exists; set and unset leave getLoopCondition at null.
	 */
	public ICondition getLoopCondition() {
		return null;
	}

	public void setLoopCondition(ICondition loopCondition) {	
	}

	public void unsetLoopCondition() {
	}

	public void setIsTestBefore(boolean isTestBefore) {
		
	}

	public boolean getIsTestBefore() {
		return false;
	}
	
	public void setLoopMaximum(int maximum) {
		
	}

	/**
	 * Loop maximum is always 0 and the maximum field is always null, whatever was set.
	 */
	public int getLoopMaximun() {
		return 0;
	}

	public void setLoopMaximumField(String maximumField) {
		
	}

	public String getLoopMaximumField() {
		return null;
	}

	public Dimension getLabelSize() {
		return null;
	}

	public void setLabelSize(Dimension labelSize) {
		
	}

	public void addOutputLogicalData(ILogicalDataItem dataItem) {
		
	}

	/**
	 * False because nothing was ever added that could be removed.
	 */
	public boolean removeOutputLogicalData(ILogicalDataItem dataItem) {
		return false;
	}

	public List<ILogicalDataItem> listOutputLogicalData() {
		return null;
	}

	public void setOutputLogicalDataList(List<ILogicalDataItem> list) {
		
	}

	public QName getOutputMessageType() {
		return null;
	}

	/**
	 * Message types are null and reported as not editable, so an editor should not offer changes
	 * for them.
	 */
	public boolean isOutputMessageTypeEditable() {
		return false;
	}

	public void setOutputMessageType(QName value) {
		
	}

	public List<IDataItemWrapper> getOutputLoggedFields() {
		return null;
	}

	public void setOutputLoggedFields(List<IDataItemWrapper> list) {
		
	}

	public void addInputLogicalData(ILogicalDataItem dataItem) {
		
	}

	public boolean removeInputLogicalData(ILogicalDataItem dataItem) {
		return false;
	}

	public List<ILogicalDataItem> listInputLogicalData() {
		return null;
	}

	public void setInputLogicalDataList(List<ILogicalDataItem> list) {
		
	}

	public QName getInputMessageType() {
		return null;
	}

	public void setInputMessageType(QName value) {
		
	}

	public boolean isInputMessageTypeEditable() {
		return false;
	}

	public List<IDataItemWrapper> getInputLoggedFields() {
		return null;
	}

	public void setInputLoggedFields(List<IDataItemWrapper> list) {
	}

	/**
	 * The service and mapping setters below discard all of their arguments.
	 */
	public void setService(NSName flowServiceReference) {
	}

	public void setService(NSService flowNSService) {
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

	public void setServiceInputNSRecord(String serviceInputNSRecord) {
	}

	public String getServiceOutputNSRecord() {
		return null;
	}

	public void setServiceOutputNSRecord(String serviceOutputNSRecord) {
	}

	public void setFlowElement(FlowElement flowElement) {
	}

	public void setPrimarySignature(NSSignature primarySignature) {
	}

	public void setPrimaryNamespace(Namespace mappableNamespace) {
	}

	public void setMappableRoot(FlowRoot flowRoot) {
	}

	public void setMappableSignature(NSSignature mappableSignature) {
	}

	public void setMappableNS(String mappableNS) {
	}

	public void setInputMappedFlowElement(FlowMap flowMapIn) {
	}

	public void setOutputMappedFlowElement(FlowMap flowMapOut) {
	}

	/**
	 * Every signature builder returns null without using the client, so none of them actually
	 * throws the declared exception.
	 */
	public NSRecord createInputNSSignatureRecordForStep(
			IIntegrationServerClient client,
			String recordName, 
			List<ILogicalDataItem> inputList,
			List<ILogicalDataItem> mappedInputList)
			throws IntegrationServerConnectionException {
		return null;
	}

	public NSRecord createOutputNSSignatureRecordForStep(
			IIntegrationServerClient client,
			String recordName, 
			List<ILogicalDataItem> outputList,
			List<ILogicalDataItem> mappedOutputList)
			throws IntegrationServerConnectionException {
		return null;
	}

	public NSRecord createInputNSSignatureRecord(
			IIntegrationServerClient client)
			throws IntegrationServerConnectionException {
		return null;
	}

	public NSRecord createOutputNSSignatureRecord(
			IIntegrationServerClient client)
			throws IntegrationServerConnectionException {
		return null;
	}

	/**
	 * Unlike the model setters, this flag is stored: isSaving returns the last value given to
	 * setSaving, and false before any call.
	 */
	private boolean saving = false;
	
	public boolean isSaving() {
		return saving;
	}

	public void setSaving(boolean saving) {
		this.saving = saving;
	}

	/**
	 * Stored in the same way as the saving flag, starting false.
	 */
	private boolean selected = false;
	
	public void setSelected(boolean selected) {
		this.selected = selected;		
	}
	
	public boolean isSelected() {
		return selected;
	}

	/**
	 * No breakpoint is ever reported, and setBreakpoint does not change that.
	 */
	public boolean hasBreakpoint() {
		return false;
	}

	public void setBreakpoint(boolean set) {
		
	}

}
