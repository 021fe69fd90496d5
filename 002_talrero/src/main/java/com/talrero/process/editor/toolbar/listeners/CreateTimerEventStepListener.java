/*
 * Palette action that arms a creation tool for timer events. Run wraps a TimerEventStepFactory,
 * built from the editor and the model factory, in a StepCreationTool and makes it the viewer's
 * active tool.
 */
package com.talrero.process.editor.toolbar.listeners;

import com.talrero.process.editor.ProcessEditorPaletteAction;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.figures.TimerEventStepFactory;
import com.talrero.process.editor.tools.StepCreationTool;

/**
 * Class used by palette that creates a Timer Event
 */
public class CreateTimerEventStepListener extends ProcessEditorPaletteAction
{

    public CreateTimerEventStepListener()
    {
        super();

        // The tooltip and text are fixed English literals rather than Messages lookups, so a
        // translation of the bundle does not reach them.
        setToolTipText("Timer Event");
        setText("Timer"); 
        setImageDescriptor(ProcessEditorPlugin.getDefault().getImageDescriptor("16.timer.event.png")); //$NON-NLS-1$
    }

    public void run()
    {
        StepCreationTool stepCreationTool = new StepCreationTool(
                new TimerEventStepFactory(getEditor(), getBpdFactory()), null, getViewer(), getEditor());
        viewer.getEditDomain().setActiveTool(stepCreationTool);
    }
}
