/*
 * Palette action that arms a creation tool for invoke steps whose invoke type comes from the
 * plugin preferences. Run asks getDefaultStepType for that type each time it fires, so a changed
 * preference applies to the next step created without rebuilding the action.
 */
package com.talrero.process.editor.toolbar.listeners;

import com.talrero.process.editor.ProcessEditorPaletteAction;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.figures.InvokeStepFactory;
import com.talrero.process.editor.tools.StepCreationTool;
import com.talrero.process.model.IInvokeStep;

public class CreateEmptyStepListener extends ProcessEditorPaletteAction
{
    public CreateEmptyStepListener()
    {
        super();

        setToolTipText(com.talrero.process.editor.Messages.getString("ProcessEditor.Invoke"));
        setText(com.talrero.process.editor.Messages.getString("ProcessEditor.Invoke.tip")); 
        setImageDescriptor(ProcessEditorPlugin.getDefault().getImageDescriptor("palette_task_basic_26x16.png"));
    } // CreateEmptyStepListener

    public void run()
    {
        StepCreationTool stepCreationTool = new StepCreationTool(new InvokeStepFactory(getEditor(),
                getBpdFactory(), getDefaultStepType()), null, getViewer(), getEditor());
        viewer.getEditDomain().setActiveTool(stepCreationTool);            
    } // run
    
    /**
     * Resolves the type in three tiers: the stored "defaultStepType" value, then the store's
     * default for that key when the stored value is null or blank, and EMPTY only if the value is
     * still null. For example, a stored "  " trims to length 0, so the default string is used
     * instead. A blank default still goes to fromString, because only null keeps EMPTY.
     */
    private IInvokeStep.InvokeType getDefaultStepType()
    {
        IInvokeStep.InvokeType invokeType = IInvokeStep.InvokeType.EMPTY;
        String defaultStepType = ProcessEditorPlugin.getDefault().getPreferenceStore().
                getString("defaultStepType");
        if (defaultStepType == null || defaultStepType.trim().length() == 0)
            defaultStepType = ProcessEditorPlugin.getDefault().getPreferenceStore().
                    getDefaultString("defaultStepType");
        if (defaultStepType != null)
            invokeType = IInvokeStep.InvokeType.fromString(defaultStepType);
        return invokeType;
    }
    
} // CreateEmptyStepListener
