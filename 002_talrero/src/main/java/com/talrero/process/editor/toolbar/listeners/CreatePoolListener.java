/*
 * Palette action that arms a creation tool for pools. The constructor sets a localized tooltip and
 * text plus a pool icon. Run wraps a PoolFactory, given the editor and the model factory, in a
 * StepCreationTool.
 */
package com.talrero.process.editor.toolbar.listeners;

import com.talrero.process.editor.ProcessEditorPaletteAction;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.figures.PoolFactory;
import com.talrero.process.editor.tools.StepCreationTool;

public class CreatePoolListener extends ProcessEditorPaletteAction
{
    public CreatePoolListener()
    {
        super();

        setToolTipText(com.talrero.process.editor.Messages.getString("ProcessEditor.pool"));
        setText(com.talrero.process.editor.Messages.getString("ProcessEditor.pool.tip")); 
        setImageDescriptor(ProcessEditorPlugin.getDefault().getImageDescriptor("16.pool.png"));
    }

    public void run() 
    {
        StepCreationTool stepCreationTool = new StepCreationTool(new PoolFactory(getEditor(), getBpdFactory()), null, getViewer(), getEditor());
        // The new tool replaces the edit domain's current tool and handles the next clicks in the
        // diagram.
        viewer.getEditDomain().setActiveTool(stepCreationTool);
    }
}
