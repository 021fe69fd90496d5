/*
 * Base workbench window action delegate that tracks the active editor: selectionChanged stores the
 * active page's editor in a package-visible field that subclasses read in run. The lifecycle
 * methods here do nothing, and the diagram field is only held through its getter and setter.
 */
package com.talrero.process.editor.actions;

import com.talrero.process.model.IBusinessProcessDiagram;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * Utility Action for Some Common Actions
 */
public class ProcessEditorAction implements IWorkbenchWindowActionDelegate {

	IEditorPart editor = null;
	IBusinessProcessDiagram  bpd = null;

	
	protected IEditorPart getActiveEditor() {
		IEditorPart editorPart = null;
		try {
		
			// Any failure along the workbench, window, page and editor chain is printed and yields
			// null instead of propagating.
			editorPart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		} catch (Throwable t){
			t.printStackTrace();
		}
		
		return editorPart;
	}
	
	public ProcessEditorAction(){
	 	
	}
	
	public void run(IAction action) {
		
	}

	public void selectionChanged(IAction action, ISelection selection) {
		IWorkbenchPage workbenchPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		
		// When no page is active, the editor stored earlier is kept.
		if(workbenchPage!=null)
			editor =  workbenchPage.getActiveEditor(); 
		
		return;
	}

	public void dispose() {

	}

	public void init(IWorkbenchWindow window) {

	}

	public IBusinessProcessDiagram getBpd() {
		return bpd;
	}

	public void setBpd(IBusinessProcessDiagram bpd) {
		this.bpd = bpd;
	}

	public IEditorPart getEditor() {
		return editor;
	}

	public void setEditor(IEditorPart editor) {		
		this.editor = editor;
	}
}
