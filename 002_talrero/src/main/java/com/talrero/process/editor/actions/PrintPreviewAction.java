/*
 * Opens a print preview pane for the active process editor, using the editor field that the
 * inherited selectionChanged fills in; run does nothing when that editor is not a ProcessEditor.
 */
package com.talrero.process.editor.actions;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.print.PrintPreviewPane;

import org.eclipse.gef.GraphicalViewer;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Opens a print preview of the active process editor's viewer.
 */
public class PrintPreviewAction extends ProcessEditorAction {

	@Override
	public void run(IAction action) {
		if(!(editor instanceof ProcessEditor)) return;
		
		// The viewer comes from the editor's adapter, and its control's shell becomes the parent
		// of the preview, which is titled with the editor's title.
		GraphicalViewer viewer = editor.getAdapter(GraphicalViewer.class);
		PrintPreviewPane preview = new PrintPreviewPane(viewer.getControl().getShell(), editor.getTitle() , viewer);
		preview.open();
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
	}
	
	@Override
	public void dispose() {
	}

	@Override
	public void init(IWorkbenchWindow window) {
		super.init(window);
	}
}
