/*
 * Palette action that arms a creation tool for notes. Run fetches the editor once, switches its
 * annotation display on, then wraps an AnnotationFactory in a StepCreationTool and activates it.
 */
package com.talrero.process.editor.toolbar.listeners;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.ProcessEditorPaletteAction;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.figures.AnnotationFactory;
import com.talrero.process.editor.tools.StepCreationTool;

public class CreateNoteListener extends ProcessEditorPaletteAction
{
    public CreateNoteListener()
    {
        super();

        setToolTipText(com.talrero.process.editor.Messages.getString("ProcessEditor.Annotation"));
        setText(com.talrero.process.editor.Messages.getString("ProcessEditor.Annotation.tip")); 
        setImageDescriptor(ProcessEditorPlugin.getDefault().getImageDescriptor("16.note.png"));
    }

    public void run() 
    {
        ProcessEditor editor = getEditor();
        // The editor's annotation display is turned on before the tool becomes active, and the
        // same editor reference is then handed to the tool.
        editor.showAnnotations();
        StepCreationTool stepCreationTool = new StepCreationTool(new AnnotationFactory(getBpdFactory()), null, getViewer(), editor);
        viewer.getEditDomain().setActiveTool(stepCreationTool);
    }
}
