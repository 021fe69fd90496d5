/*
 * Builds new gateway steps for the editor's creation tool. getNewObject asks the model factory for
 * a gateway step, stamps it with the configured gateway type, then sets its name and logical
 * server. The type defaults to COMPLEX, and the editor stays null when the one-argument
 * constructor is used. Naming reads the editor's diagram whenever the label preference is on, so
 * that path needs the three-argument constructor.
 */
package com.talrero.process.editor.figures;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IGatewayStep;
import com.talrero.process.model.ILogicalDataItem;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * Creates GatewayStep elements. Applies the default name.
 */
public class GatewayStepFactory implements StepCreationFactory {
    /**
     * Resolved once when the class loads; it is the initial value of label and the base passed to
     * BpdUtil.uniqueDefaultName.
     */
    private static final String DEFAULT_GATEWAY_LABEL = Messages.getString("GatewayStepFactory.Gateway"); //$NON-NLS-1$
    private String label = DEFAULT_GATEWAY_LABEL;
    private QName inputMessageType;
    private String logicalServer = null;
    private IBpdFactory bpdFactory;
    private ProcessEditor editor;
    protected List<ILogicalDataItem> outputLogicalDataItems;
    private IGatewayStep.GatewayType type = IGatewayStep.GatewayType.COMPLEX;
    
    public GatewayStepFactory(IBpdFactory modelFactory) {
    	this.bpdFactory = modelFactory;
    }
    
    public GatewayStepFactory(ProcessEditor p, IBpdFactory modelFactory, IGatewayStep.GatewayType type) {
        this.bpdFactory = modelFactory;
        this.editor = p;
        this.type =	type;        
    }
    
    public IBpdFactory getBpdFactory() {
        return this.bpdFactory;
    }
    
    public void setBpdFactory(IBpdFactory bpdFactory) {
        this.bpdFactory = bpdFactory;
    }
    
    /**
     * @see org.eclipse.gef.requests.CreationFactory#getNewObject()
     */
    public Object getNewObject() {
        IGatewayStep gatewayStep = this.bpdFactory.newGatewayStep();
        gatewayStep.setGatewayType(this.type);
        
        initProperties(gatewayStep);
        
        return gatewayStep;
    }
    
    public IGatewayStep.GatewayType getType() {
        return this.type;
    }
    /**
     * Initialize properties (name, etc.)
     * @param gatewayStep
     */
    private void initProperties(IGatewayStep gatewayStep) {
    	if ( gatewayStep == null ) {	
    		return ;
    	}
    	
    	// A name is set only while the preference is on. It is derived from the whole diagram of
    	// the editor, with the default label as its base; otherwise the step keeps whatever name
    	// the model factory gave it.
    	if( ProcessEditorUtils.getShowEventGatewayLabelPreference() ) {
    		String defaultName = BpdUtil.uniqueDefaultName(this.editor.getBusinessProcessDiagram(),
    				DEFAULT_GATEWAY_LABEL);
    		gatewayStep.setName(defaultName);
    	}
    	
		/* set the logical server */
    	ProcessEditorUtils.setLogicalServer(gatewayStep);
    }
    
    public Object getObjectType() {
    	return IGatewayStep.class;
    }

}
