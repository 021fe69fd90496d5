/*
 * Palette action that arms a creation tool for none events. Run wraps a NoneEventStepFactory,
 * built from the editor and the model factory, in a StepCreationTool and makes it the active tool
 * of the viewer's edit domain.
 */
package com.talrero.process.editor.toolbar.listeners;

import com.talrero.process.editor.ProcessEditorPaletteAction;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.figures.NoneEventStepFactory;
import com.talrero.process.editor.tools.StepCreationTool;

/**
 * Class used by palette that creates a None Event
 */
public class CreateNoneEventStepListener extends ProcessEditorPaletteAction
{

    public CreateNoneEventStepListener()
    {
        super();

        // These literal labels bypass the Messages bundle, unlike the localized entries.
        setToolTipText("None Event");
        setText("None"); 
        setImageDescriptor(ProcessEditorPlugin.getDefault().getImageDescriptor("palette_start_none_event_16x16.png")); //$NON-NLS-1$
    }

    public void run()
    {
        StepCreationTool stepCreationTool = new StepCreationTool(
                new NoneEventStepFactory(getEditor(),getBpdFactory()), null, getViewer(), getEditor());
        viewer.getEditDomain().setActiveTool(stepCreationTool);
    }
}
