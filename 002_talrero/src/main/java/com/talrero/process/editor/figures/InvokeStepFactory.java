/*
 * Builds a new invoke step for the process editor from settings that callers store through the
 * setters before they call getNewObject. The configured type picks the factory method: a receive
 * step, a send step, or a plain invoke step. A non-null invokeId then decides between applying the
 * stored name, container, location and message types, or giving the step a default label made
 * unique within the editor's diagram. Data items, rule or call-activity sub-types, extended
 * properties and the logical server follow, each applied only when present. getNewObject itself
 * may write type and subType, and those values stay for later calls.
 */
package com.talrero.process.editor.figures;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.IInvokeStep.InvokeSubType;
import com.talrero.process.model.IInvokeStep.InvokeType;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.IWmBusinessRuleDataItem;

import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

public class InvokeStepFactory implements StepCreationFactory {
    public static final String DEFAULT_INVOKE_LABEL = Messages.getString("InvokeStepFactory.invoke"); 
    public static final String DEFAULT_CALL_ACTIVITY_LABEL = Messages.getString("InvokeStepFactory.callActivity"); 
    
    protected String label;
    protected InvokeType type;
    protected InvokeSubType subType;
    protected String invokeId;
    protected String invokeContainer;
    protected String invokeLocation;
    protected String invokeName;
    protected QName inputMessageType;
    protected QName outputMessageType;
    /**
     * When still null as getNewObject finishes, ProcessEditorUtils assigns the server instead.
     */
    protected String logicalServer = null;
    protected IBpdFactory bpdFactory;
    protected List<ILogicalDataItem> inputLogicalDataItems;
    protected List<ILogicalDataItem> outputLogicalDataItems;
    protected Map<String,String> extendedProperties = null;
    /**
     * Null when built through the one-argument constructor; default labels are then not made
     * unique.
     */
    protected ProcessEditor editor;
    
    /**
     * Applied only when type is RULE and subType is WMRULE.
     */
    public List<IWmBusinessRuleDataItem> wmBizRuleInputParameters;
    public List<IWmBusinessRuleDataItem> wmBizRuleOutputParameters;
    
    public InvokeStepFactory(ProcessEditor editor, IBpdFactory bpdFactory, InvokeType invokeType) {
        this.bpdFactory = bpdFactory;
        this.type = invokeType;
        this.editor = editor;
    }
    
    /**
     * Leaves type null, which getNewObject turns into ISSERVICE on the path without an id.
     */
    public InvokeStepFactory(IBpdFactory bpdFactory)
    {
    	this.bpdFactory = bpdFactory;
    }
    
    public InvokeStepFactory(ProcessEditor editor, IBpdFactory bpdFactory)
    {
    	this.bpdFactory = bpdFactory;
    	this.editor = editor;
    }

	@Override
	public IBpdFactory getBpdFactory() {
		return this.bpdFactory;
	}

	@Override
	public void setBpdFactory(IBpdFactory bpdFactory) {
		this.bpdFactory = bpdFactory;
	}
	
	public String getInvokeId()
	{
		return invokeId;
	}

	public void setLabel(String label) {
		this.label = label;
	}
	
	public void setType(InvokeType type) {
		this.type = type;
	}
	
	public InvokeType getType() {
		return type;
	}
	
	public void setSubType(InvokeSubType type) {
		this.subType = type;
	}
	
	public InvokeSubType getSubType() {
		return subType;
	}

	public void setInvokeId(String invokeId) {
		this.invokeId = invokeId;
	}
	
	public void setInvokeContainer(String invokeContainer) {
		this.invokeContainer = invokeContainer;
	}
	
	public void setInvokeLocation(String invokeLocation) {
		this.invokeLocation = invokeLocation;
	}
	
	public void setInvokeName(String invokeName) {
		this.invokeName = invokeName;
	}
	
	public void setInputMessageType(QName inputMessageType) {
		this.inputMessageType = inputMessageType;
	}
	
	public void setOutputMessageType(QName outputMessageType) {
		this.outputMessageType = outputMessageType;
	}
	
	public void setExtendedProperties(Map<String, String> extProperties) {
		this.extendedProperties = extProperties;
	}

	public Object getNewObject() {
	    IInvokeStep invokeStep;
	    
	    // Calling equals on the constant copes with a null type, which falls through to a plain
	    // invoke step.
	    if(InvokeType.RECEIVE.equals(type)) {
	    	invokeStep = getBpdFactory().newInvokeReceiveStep();
	    } else if(InvokeType.SEND.equals(type)) {
	    	invokeStep = getBpdFactory().newInvokeSendStep();
	    } else {
	    	invokeStep = bpdFactory.newInvokeStep();
	    }
	    
	    // An id marks a preselected target, so all stored details are passed; a null type is
	    // passed through unchanged here.
	    if (invokeId != null) {
	        invokeStep.preconfigure(label, type, invokeName, invokeId, 
	                invokeContainer, invokeLocation, logicalServer, inputMessageType, outputMessageType);
	    } else {
	        // Stored in the field, so later calls on this factory keep ISSERVICE.
	        if (type == null) {
	            type = InvokeType.ISSERVICE;
	        }
	        String defaultName = DEFAULT_INVOKE_LABEL;
	        // Without an editor a REFPROCESS step still gets the plain invoke label and no
	        // CALL_ACTIVITY sub-type.
	        if (editor != null) {
	        	if (type.equals(InvokeType.REFPROCESS))
	        	{
	        		defaultName = BpdUtil.uniqueDefaultName(editor.getBusinessProcessDiagram(), DEFAULT_CALL_ACTIVITY_LABEL); 
	        		subType = InvokeSubType.CALL_ACTIVITY;
	        	}
	        	else
	        		defaultName = BpdUtil.uniqueDefaultName(editor.getBusinessProcessDiagram(), DEFAULT_INVOKE_LABEL);
	        }
	        // A new step with no target gets empty strings for name, id, container, location and
	        // server, and no message types.
	        invokeStep.preconfigure(defaultName, type, "", "", "", "", "", null, null); 
	    }
	    
	    // Empty lists count as absent, but once either side has items both lists are passed, so
	    // the other may be null or empty.
	    if((inputLogicalDataItems != null && inputLogicalDataItems.size() > 0)
	    	|| (outputLogicalDataItems != null && outputLogicalDataItems.size() > 0)) {
	    	invokeStep.preconfigureLogicalDataItems(inputLogicalDataItems, outputLogicalDataItems);
	    }
	    
	    if (type == InvokeType.RULE) 
	    {
	    	// A null subType leaves whatever sub-type the new step already has.
	    	if(subType!= null)
	    		invokeStep.setInvokeSubType(subType);
	    	
	    	if(subType == InvokeSubType.WMRULE)
	    	{
	    		// Either parameter list may be null here if its setter was never called.
	    		invokeStep.preconfigureRuleParameters(wmBizRuleInputParameters, wmBizRuleOutputParameters);
	    	}
	    }
	    
	    // For a call activity this reapplies the CALL_ACTIVITY sub-type chosen above.
	    if(type == InvokeType.REFPROCESS)
	    {
	    	if(subType!= null)
	    		invokeStep.setInvokeSubType(subType);
	    }
	    
	    if(extendedProperties != null && !extendedProperties.isEmpty()) {
	    	invokeStep.preconfigureExtendedProperties(extendedProperties);
	    }
	    
	    // An explicit server wins; otherwise the editor utilities choose one for the step.
	    if (logicalServer != null) {
	    	invokeStep.setLogicalServer(logicalServer);
	    } else {
	    	ProcessEditorUtils.setLogicalServer(invokeStep);
	    }
	    
		return invokeStep;
	}

	public Object getObjectType() {
		return IInvokeStep.class;
	}
	
	public String getLabel() {
		return this.label;
	}
	
	public String getInvokeContainer() {
		return invokeContainer;
	}

	public String getInvokeLocation() {
		return invokeLocation;
	}

	public String getInvokeName() {
		return invokeName;
	}

	public QName getInputMessageType() {
		return inputMessageType;
	}

	public QName getOutputMessageType() {
		return outputMessageType;
	}

	public List<ILogicalDataItem> getInputLogicalDataItems() {
		return inputLogicalDataItems;
	}

	public void setInputLogicalDataItems(
			List<ILogicalDataItem> inputLogicalDataItems) {
		this.inputLogicalDataItems = inputLogicalDataItems;
	}

	public List<ILogicalDataItem> getOutputLogicalDataItems() {
		return outputLogicalDataItems;
	}

	public void setOutputLogicalDataItems(
			List<ILogicalDataItem> outputLogicalDataItems) {
		this.outputLogicalDataItems = outputLogicalDataItems;
	}
	
    public void setLogicalServer(String logicalServer) {
        this.logicalServer = logicalServer;
    }
    
    public String getLogicalServer(){
    	return logicalServer; 
    }
    
    public List<IWmBusinessRuleDataItem> getInputParameterList(){
    	return wmBizRuleInputParameters;
    }
    public void setInputParameterList(List<IWmBusinessRuleDataItem> wmBizRuleInputParameters){
    	this.wmBizRuleInputParameters = wmBizRuleInputParameters;
    }
    public List<IWmBusinessRuleDataItem> getOutputParameterList(){
    	return wmBizRuleOutputParameters;
    }
    public void setOutputParameterList(List<IWmBusinessRuleDataItem> wmBizrRuleOutputParameters){
    	this.wmBizRuleOutputParameters = wmBizrRuleOutputParameters;    	
    }
}
