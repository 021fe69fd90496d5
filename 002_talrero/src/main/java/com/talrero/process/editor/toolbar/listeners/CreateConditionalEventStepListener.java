/*
 * Palette action that arms a creation tool for conditional events. Run wraps a
 * ConditionalEventStepFactory, built from the editor and the model factory, in a StepCreationTool
 * and makes it the active tool of the viewer's edit domain.
 */
package com.talrero.process.editor.toolbar.listeners;

import com.talrero.process.editor.ProcessEditorPaletteAction;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.figures.ConditionalEventStepFactory;
import com.talrero.process.editor.tools.StepCreationTool;

/**
 * Class used by palette that creates a Conditional Event
 */
public class CreateConditionalEventStepListener extends ProcessEditorPaletteAction
{

    public CreateConditionalEventStepListener()
    {
        super();

        // The tooltip and text are literal strings rather than lookups in the editor's Messages
        // bundle, so they are not localized.
        setToolTipText("Conditional Event");
        setText("Condition"); 
        setImageDescriptor(ProcessEditorPlugin.getDefault().getImageDescriptor("16.line.curved.png")); //$NON-NLS-1$
    }

    public void run()
    {
        StepCreationTool stepCreationTool = new StepCreationTool(
                new ConditionalEventStepFactory(getEditor(),getBpdFactory()), null, getViewer(), getEditor());
        viewer.getEditDomain().setActiveTool(stepCreationTool);
    }
}
