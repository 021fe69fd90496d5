/*
 * Palette action that arms a creation tool for container steps. The constructor takes its tooltip
 * and text from the editor's Messages bundle and its icon from the plugin. Run wraps a
 * ContainerStepFactory, given the editor and the model factory, in a StepCreationTool.
 */
package com.talrero.process.editor.toolbar.listeners;

import com.talrero.process.editor.ProcessEditorPaletteAction;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.figures.ContainerStepFactory;
import com.talrero.process.editor.tools.StepCreationTool;

public class CreateContainerStepListener extends ProcessEditorPaletteAction
{
    public CreateContainerStepListener()
    {
        super();

        setToolTipText(com.talrero.process.editor.Messages.getString("ProcessEditor.Container"));
        setText(com.talrero.process.editor.Messages.getString("ProcessEditor.Container.tip")); 
        setImageDescriptor(ProcessEditorPlugin.getDefault().getImageDescriptor("palette_task_basic_26x16.png"));
    } // CreateContainerStepListener

    public void run()
    {
        StepCreationTool stepCreationTool = new StepCreationTool(new ContainerStepFactory(getEditor(),getBpdFactory()), null, getViewer(), getEditor());
        // Setting the active tool replaces whatever tool the edit domain had before, such as the
        // selection tool.
        viewer.getEditDomain().setActiveTool(stepCreationTool);        
    } // run

} // CreateContainerStepListener
