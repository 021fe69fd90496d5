package com.talrero.process.editor.actions;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.commands.CollapseToSubprocessCommand;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.jface.action.Action;

public class CollapseToSubprocessAction extends Action {
    /**
     * The Viewer from which the action is invoked.
     */
    EditPartViewer viewer;
    /**
     * With which editor is the action associated this will allow you to retrieve
     * the selection from the diagram.
     */
    ProcessEditor editor;

    public CollapseToSubprocessAction(ProcessEditor editor) {
      super(Messages.getString("CollapseToSubprocessAction.0")); //$NON-NLS-1$
      this.editor = editor;
    }

    /**
     * Collapses the selection of the editor into a sub-process.
     */
    public void run() {

      // The command receives the editor rather than a selection, so it works on whatever the
      // editor has selected when run.
      CollapseToSubprocessCommand command = new CollapseToSubprocessCommand(editor);

      // Execute the command through the command stack so that undo/redo works.
      editor.getViewer().getEditDomain().getCommandStack().execute(command);
    }
}
