package com.talrero.process.editor;

import com.talrero.process.editor.actions.AutoLayoutAction;
import com.talrero.sc.eclipse.graph.ui.GraphEditorActionContributor;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.RetargetAction;

/**
 * Action bar contributor of the process editor; adds the auto layout action
 * and the cut, copy and paste actions.
 */
public class ProcessEditorActionBarContributor extends GraphEditorActionContributor{

	IEditorPart editor;
	IAction autoLayoutAction;
	IAction showInputsOutputsAction;
    IAction showNotesAction;
	IAction showStepTypeAction;
	    
	public void contributeToToolBar(IToolBarManager tbm) {

	    super.contributeToToolBar(tbm);

	    tbm.add(new Separator());

        //auto layout
	    autoLayoutAction = new AutoLayoutAction();
	    autoLayoutAction.setImageDescriptor(ProcessEditorPlugin.getDefault().getImageDescriptor("32.auto.layout.png"));
	    tbm.add(autoLayoutAction);
	    
	}
	
	/**
	 * The previous editor's transition colour is reset before switching. The cast assumes that
	 * editor is a ProcessEditor.
	 */
	public void setActiveEditor(IEditorPart targetEditor) {
		//tell the previous process editor to reset transition colour, that is the
		// indicator which shows the transition of which it is contained
		if(editor != null)
			((ProcessEditor)editor).getBusinessProcessDiagram().initTransitionColor();
		
		// Failures in the superclass switch are swallowed so the editor field and the auto layout
		// action are still updated.
		try{
			super.setActiveEditor(targetEditor);
		}catch(Exception e)
		{
			// ignored
		}
		

		// autoLayoutAction is created only in contributeToToolBar, which must therefore have run
		// before this method is called.
		editor = targetEditor;
		
	    ((AutoLayoutAction)autoLayoutAction).setActiveEditor( targetEditor );
	}
	
	
    /**
     * The copy, paste and cut retarget actions are registered before the superclass builds its own
     * actions.
     */
    protected void buildActions(){
    	
    	IWorkbenchWindow workbenchWindow = getPage().getWorkbenchWindow();  		
		addRetargetAction((RetargetAction) ActionFactory.COPY.create(workbenchWindow));
		addRetargetAction((RetargetAction) ActionFactory.PASTE.create(workbenchWindow));
		addRetargetAction((RetargetAction) ActionFactory.CUT.create(workbenchWindow));    	

    	super.buildActions();
    }
    
    /**
     * Add action to be supported by default in the editor.
     */
    protected void declareGlobalActionKeys() {
        // These ids match the retarget actions added in buildActions.
        addGlobalActionKey(ActionFactory.CUT.getId());
        addGlobalActionKey(ActionFactory.COPY.getId());
        addGlobalActionKey(ActionFactory.PASTE.getId());

        super.declareGlobalActionKeys();
    }
}
