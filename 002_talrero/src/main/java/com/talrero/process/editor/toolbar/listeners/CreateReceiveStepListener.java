/*
 * Palette action that arms a creation tool for receive steps, shown with the message start event
 * icon. Run wraps a ReceiveStepFactory, given the editor and the model factory, in a
 * StepCreationTool.
 */
package com.talrero.process.editor.toolbar.listeners;

import com.talrero.process.editor.ProcessEditorPaletteAction;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.figures.ReceiveStepFactory;
import com.talrero.process.editor.tools.StepCreationTool;

public class CreateReceiveStepListener extends ProcessEditorPaletteAction
{
    public CreateReceiveStepListener()
    {
        super();

        setToolTipText(com.talrero.process.editor.Messages.getString("ProcessEditor.Receive"));
        setText(com.talrero.process.editor.Messages.getString("ProcessEditor.Receive.step")); 
        setImageDescriptor(ProcessEditorPlugin.getDefault().getImageDescriptor("palette_start_message_event_16x16.png"));
    }

    public void run() 
    {
        StepCreationTool stepCreationTool = new StepCreationTool(new ReceiveStepFactory(getEditor(), getBpdFactory()), null, getViewer(), getEditor());
        // Activating the tool hands the edit domain's mouse handling to it until another tool is
        // set.
        viewer.getEditDomain().setActiveTool(stepCreationTool);
    }
}
