/*
 * Toolbar action that runs automatic layout over the active process diagram. setActiveEditor
 * stores the editor, and run casts it to ProcessEditor, so setActiveEditor must first be called
 * with a process editor. run then targets the diagram's canvas pool with an AutoLayoutCommand
 * executed on the editor's command stack.
 */
package com.talrero.process.editor.actions;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.commands.AutoLayoutCommand;
import com.talrero.process.model.IBusinessProcessDiagram;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorPart;

public class AutoLayoutAction extends Action {
	IEditorPart editor;

	public AutoLayoutAction() {
		setText(Messages.getString("AutoLayoutAction.title")); //$NON-NLS-1$
		setToolTipText(Messages.getString("AutoLayoutAction.tooltip")); //$NON-NLS-1$
		setId("AUTOLAYOUTACTION"); //$NON-NLS-1$
	}

	public void run() {
		AutoLayoutCommand c = new AutoLayoutCommand((ProcessEditor) editor);
		IBusinessProcessDiagram file = ((ProcessEditor) editor).getBusinessProcessDiagram();
		c.setParent(file.getCanvasPool());
		((ProcessEditor) editor).getViewer().getEditDomain().getCommandStack().execute(c);
	}

	/**
	 * Returns the localized title directly rather than any value stored by setText.
	 */
	public String getText() {
		return Messages.getString("AutoLayoutAction.title"); //$NON-NLS-1$
	}

	public String getToolTipText() {
		return Messages.getString("AutoLayoutAction.tooltip"); //$NON-NLS-1$
	}

	public String getId() {
		return "AUTOLAYOUTACTION"; //$NON-NLS-1$
	}

	public void setActiveEditor(IEditorPart targetEditor) {
		editor = targetEditor;
	}
}
