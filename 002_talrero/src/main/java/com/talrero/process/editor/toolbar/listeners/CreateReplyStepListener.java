/*
 * Palette action that arms a creation tool for reply steps. The constructor sets localized labels
 * and a reply icon, and run wraps a ReplyStepFactory in a StepCreationTool that becomes the active
 * tool.
 */
package com.talrero.process.editor.toolbar.listeners;

import com.talrero.process.editor.ProcessEditorPaletteAction;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.figures.ReplyStepFactory;
import com.talrero.process.editor.tools.StepCreationTool;

public class CreateReplyStepListener extends ProcessEditorPaletteAction
{
    public CreateReplyStepListener()
    {
        super();

        setToolTipText(com.talrero.process.editor.Messages.getString("ProcessEditor.Reply"));
        setText(com.talrero.process.editor.Messages.getString("ProcessEditor.Reply.test")); 
        setImageDescriptor(ProcessEditorPlugin.getDefault().getImageDescriptor("16.reply.png"));
    }

    public void run() 
    {
        // The editor and the model factory both go to the factory, and the editor also goes to the
        // tool.
        StepCreationTool stepCreationTool = new StepCreationTool(new ReplyStepFactory(getEditor(), getBpdFactory()), null, getViewer(), getEditor());
        viewer.getEditDomain().setActiveTool(stepCreationTool);
    }
}
