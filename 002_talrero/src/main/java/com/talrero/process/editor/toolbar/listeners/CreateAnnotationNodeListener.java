/*
 * Palette action that arms a creation tool for annotation nodes. The constructor sets the tooltip,
 * text and icon, and run wraps an AnnotationNodeFactory in a StepCreationTool and makes it the
 * edit domain's active tool, so that tool handles the following mouse input.
 */
package com.talrero.process.editor.toolbar.listeners;

import com.talrero.process.editor.ProcessEditorPaletteAction;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.figures.AnnotationNodeFactory;
import com.talrero.process.editor.tools.StepCreationTool;

public class CreateAnnotationNodeListener extends ProcessEditorPaletteAction
{
    public CreateAnnotationNodeListener()
    {
        super();

        setToolTipText(com.talrero.process.editor.Messages.getString("ProcessEditor.AnnotationNode"));
        setText(com.talrero.process.editor.Messages.getString("ProcessEditor.AnnotationNode.tip")); 
        setImageDescriptor(ProcessEditorPlugin.getDefault().getImageDescriptor("16.annotation.png"));
    }

    public void run() 
    {
        // This factory receives only the model factory and not the editor, unlike most sibling
        // listeners.
        StepCreationTool stepCreationTool = new StepCreationTool(new AnnotationNodeFactory(getBpdFactory()), null, getViewer(), getEditor());
        viewer.getEditDomain().setActiveTool(stepCreationTool);
    }
}
