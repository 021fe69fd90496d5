/*
 * Palette action that arms a creation tool for terminate steps, shown with the terminate end event
 * icon. Run wraps a TerminateStepFactory, given the editor and the model factory, in a
 * StepCreationTool.
 */
package com.talrero.process.editor.toolbar.listeners;

import com.talrero.process.editor.ProcessEditorPaletteAction;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.figures.TerminateStepFactory;
import com.talrero.process.editor.tools.StepCreationTool;

public class CreateTerminateStepListener extends ProcessEditorPaletteAction
{
    public CreateTerminateStepListener()
    {
        super();

        setToolTipText(com.talrero.process.editor.Messages.getString("ProcessEditor.Terminate"));
        setText(com.talrero.process.editor.Messages.getString("ProcessEditor.Terminate.tip")); 
        setImageDescriptor(ProcessEditorPlugin.getDefault().getImageDescriptor("palette_end_terminate_event_16x16.png"));
    }

    public void run() 
    {
        StepCreationTool stepCreationTool = new StepCreationTool(new TerminateStepFactory(getEditor(), getBpdFactory()), null, getViewer(), getEditor());
        // Setting the tool on the edit domain is what makes the palette entry take effect;
        // building the tool alone changes nothing.
        viewer.getEditDomain().setActiveTool(stepCreationTool);
    }
}
