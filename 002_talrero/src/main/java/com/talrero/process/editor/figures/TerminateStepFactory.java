/*
 * Builds terminate step model objects for the editor when a terminate step is created, through the
 * factory methods GEF calls, getNewObject and getObjectType. Each new step gets a unique default
 * name when the label preference is on, a logical server taken from an explicit setting or else
 * from the editor utilities, and fixed retry properties.
 */
package com.talrero.process.editor.figures;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.ITerminateStep;

/**
 * Factory class for terminate step objects.
 */
public class TerminateStepFactory implements StepCreationFactory
{

    /**
     * Resolved once when the class loads and used as the base for unique default names.
     */
    private static final String DEFAULT_TERMINATE_LABEL = Messages.getString("TerminateStepFactory.Terminate"); 
    private IBpdFactory bpdFactory;
    /**
     * Stays null with the one-argument constructor, yet getNewObject needs it when the label
     * preference is on.
     */
    private ProcessEditor editor;
    /**
     * Null means getNewObject falls back to ProcessEditorUtils to choose the server.
     */
    private String logicalServer = null;
    
    public TerminateStepFactory(IBpdFactory bpdFactory)
    {
        this.bpdFactory = bpdFactory;
    }

    public TerminateStepFactory(ProcessEditor editor, IBpdFactory bpdFactory)
    {
        this.bpdFactory = bpdFactory;
        this.editor = editor;
    }
    
    /**
     * @see StepCreationFactory#getBpdFactory()
     */
    public IBpdFactory getBpdFactory()
    {
        return this.bpdFactory;
    }

    /**
     * Sets the {@link #bpdFactory} for this factory.
     * 
     * @param bpdFactory
     *            an{@link com.talrero.process.model.IBpdFactory} that is
     *            needed in order to create objects.
     */
    public void setBpdFactory(IBpdFactory bpdFactory)
    {
        this.bpdFactory = bpdFactory;
    }

    /**
     * @see org.eclipse.gef.requests.CreationFactory#getNewObject()
     */
    public Object getNewObject()
    {
        ITerminateStep terminateStep = this.bpdFactory.newTerminateStep();
        
        if (ProcessEditorUtils.getShowEventGatewayLabelPreference())
        {
            // The name is made unique against the current diagram through the editor, so a second
            // terminate step gets a different name from the first.
            String defaultName = BpdUtil.uniqueDefaultName(this.editor.getBusinessProcessDiagram(), DEFAULT_TERMINATE_LABEL); 
            terminateStep.setName(defaultName);
        }
        

        if (this.logicalServer != null)
        {
            terminateStep.setLogicalServer(this.logicalServer);
        }
        else
        {
            ProcessEditorUtils.setLogicalServer(terminateStep);
        }
        
        // set extended properties
        terminateStep.setExtendedProperty("retries", "0");
        terminateStep.setExtendedProperty("retryInterval", "60000");
		 
        return terminateStep;
    }

    /**
     * @see org.eclipse.gef.requests.CreationFactory#getObjectType()
     */
    public Object getObjectType()
    {
        return ITerminateStep.class;
    }
    
	
	public void setLogicalServer(String ls)
	{
	    this.logicalServer=ls;
	
	}
    
}
