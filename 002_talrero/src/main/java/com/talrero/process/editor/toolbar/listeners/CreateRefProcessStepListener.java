/*
 * Palette action that arms a creation tool for invoke steps that reference another process. It
 * uses the same InvokeStepFactory as CreateEmptyStepListener, but it fixes the type to REFPROCESS
 * instead of reading the defaultStepType preference.
 */
package com.talrero.process.editor.toolbar.listeners;

import com.talrero.process.editor.ProcessEditorPaletteAction;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.figures.InvokeStepFactory;
import com.talrero.process.editor.tools.StepCreationTool;
import com.talrero.process.model.IInvokeStep;

public class CreateRefProcessStepListener extends ProcessEditorPaletteAction
{
    public CreateRefProcessStepListener()
    {
        super();

        setToolTipText(com.talrero.process.editor.Messages.getString("ProcessEditor.ReferenceProcess"));
        setText(com.talrero.process.editor.Messages.getString("ProcessEditor.ReferenceProcess.tip")); 
        setImageDescriptor(ProcessEditorPlugin.getDefault().getImageDescriptor("palette_task_basic_26x16.png"));
    }

    public void run()
    {
        // The invoke type is the third factory argument; changing it here changes the kind of
        // invoke step that every placement from this entry creates.
        StepCreationTool stepCreationTool = new StepCreationTool(new InvokeStepFactory(getEditor(),
                getBpdFactory(), IInvokeStep.InvokeType.REFPROCESS), null, getViewer(), getEditor());
        viewer.getEditDomain().setActiveTool(stepCreationTool);            
    } // run

} // CreateRefProcessStepListener
