package com.talrero.process.editor.figures;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IInvokeStep;

/**
 * The factory class that is called by the Palette or when a BPD task step is dropped onto a process model canvas when the palette of a invoke step is dragged from the
 * BPD palette.
 */
public class TaskInvokeStepFactory extends InvokeStepFactory
{
    
    /**
     * The label is resolved once, when the class loads.
     */
    private static final String DEFAULT_TASK_LABEL = Messages.getString("TaskInvokeStepFactory.Task");
    
    /**
     * Constructs a new TaskInvokeStepFactory.
     * 
     * @param bpdFactory
     *            the {@link IBpdFactory} to use to create the object
     */
    public TaskInvokeStepFactory(IBpdFactory bpdFactory)
    {
        super(bpdFactory);
    }

    /**
     * Constructs a new TaskInvokeStepFactory.
     * 
     * @param editor
     *            the {@link ProcessEditor} to use
     * @param bpdFactory
     *            the factory to use
     */
    public TaskInvokeStepFactory(ProcessEditor editor, IBpdFactory bpdFactory)
    {
        super(editor, bpdFactory);
    }

    /**
     * Create and return a new task invoke step model object. 
     */
    public Object getNewObject()
    {
        // If the user is dragging a "TASK" step from the palette, first create an invoke step, then set its
        // "type to 'task'.
        IInvokeStep invokeStep = this.bpdFactory.newInvokeStep();

        // A known invoke id means the palette entry carries a full invoke target, so all fields
        // are preconfigured from it.
        if (invokeId != null)
        {
            invokeStep.preconfigure(this.label, IInvokeStep.InvokeType.TASK, this.invokeName, this.invokeId, this.invokeContainer, this.invokeLocation, this.logicalServer,
            		                this.inputMessageType, this.outputMessageType);
        }
        else
        {
            // make a unique default name
            String defaultName = BpdUtil.uniqueDefaultName(this.editor.getBusinessProcessDiagram(), DEFAULT_TASK_LABEL); 
            // With no target, the step gets a name unique within the diagram and empty invoke
            // fields; this path needs the editor constructor, because editor is dereferenced here.
            invokeStep.preconfigure(defaultName, IInvokeStep.InvokeType.TASK, "", "", "", "", "", null, null);// $NON-NLS-1$//$NON-NLS-2$
        }
       
        // An explicit logical server takes precedence; otherwise the editor utility assigns one.
        if (this.logicalServer != null)
        {
            invokeStep.setLogicalServer(this.logicalServer);
        }
        else
        {
            ProcessEditorUtils.setLogicalServer(invokeStep);
        }
        
        return invokeStep;
    }

}
