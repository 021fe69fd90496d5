/*
 * Palette action that arms a creation tool for publish steps. The constructor sets localized
 * labels and an icon, and run wraps a PublishStepFactory in a StepCreationTool.
 */
package com.talrero.process.editor.toolbar.listeners;

import com.talrero.process.editor.ProcessEditorPaletteAction;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.figures.PublishStepFactory;
import com.talrero.process.editor.tools.StepCreationTool;

public class CreatePublishStepListener extends ProcessEditorPaletteAction
{
    public CreatePublishStepListener()
    {
        super();

        setToolTipText(com.talrero.process.editor.Messages.getString("ProcessEditor.Publish"));
        setText(com.talrero.process.editor.Messages.getString("ProcessEditor.Publish.tip")); 
        setImageDescriptor(ProcessEditorPlugin.getDefault().getImageDescriptor("16.publish.png"));
    } // CreatePublishStepListener

    public void run()
    {
        StepCreationTool stepCreationTool = new StepCreationTool(new PublishStepFactory(getEditor(), getBpdFactory()), null, getViewer(), getEditor());
        // A new tool is built on every run, so no creation state carries over from an earlier use
        // of this entry.
        viewer.getEditDomain().setActiveTool(stepCreationTool);        
    } // run
	
}
