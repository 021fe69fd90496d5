package com.talrero.process.editor.actions;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.commands.ClonedModel;
import com.talrero.process.editor.commands.CommandUtil;
import com.talrero.process.editor.commands.CutCopyPasteManager;
import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.figures.ContainerPart;
import com.talrero.process.editor.figures.ContainerStepPart;
import com.talrero.process.editor.figures.PoolEditPart;
import com.talrero.process.editor.figures.SwimlanePart;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IContainer;

import java.util.List;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Pastes the models held by the CutCopyPasteManager into the target container.
 * 
 * The target container is taken from the current selection (container, pool,
 * swimlane or the parent of a selected step). When a step is being edited
 * directly, the paste goes to its cell editor instead.
 */
public class PasteAction extends SelectionAction {

	//Diagram of the editor the action was created for.
	private IBusinessProcessDiagram targetBpd = null;
	//Container the pasted objects are added to.
	private IContainer targetContainer = null;
	
	/**
	 * Step part found to have keyboard focus by the last isDirectEditing call; run casts it to
	 * AbstractStepPart only after that call returns true.
	 */
	private ProcessEditor processEditor = null;
	private EditPart focusEditPart = null;
	/**
	 * Shared singleton, so target diagram, editor and edit part set here are seen by every other
	 * user of the manager.
	 */
	private CutCopyPasteManager cutCopyPasteManager = CutCopyPasteManager.getInstance();
	
	//True when the target was selected directly on the canvas.
	private boolean explicitMouseLocation = false;
	
	
	public PasteAction(IWorkbenchPart part) {
		super(part);
		if(part instanceof ProcessEditor) {
			processEditor = (ProcessEditor)part;

			targetBpd = processEditor.getBusinessProcessDiagram();
			// Default target is the container holding the canvas pool, used until a selection
			// names another container.
			targetContainer = targetBpd.getCanvasPool().getParentContainer();
			
			cutCopyPasteManager.setTargetBpd(targetBpd);
			cutCopyPasteManager.setTargetProcessEditor(processEditor);
			// Clears the manager's new-step list so steps from an earlier paste are not counted as
			// added by this editor.
			cutCopyPasteManager.resetNewStepList();
		}
	}

	public PasteAction(ContainerPart editpart, IWorkbenchPart part) {
		super(part);
		if(part instanceof ProcessEditor) {
			processEditor = (ProcessEditor)part;

			targetBpd = processEditor.getBusinessProcessDiagram();
			targetBpd = ((ProcessEditor)part).getBusinessProcessDiagram();
			
			cutCopyPasteManager.setTargetBpd(targetBpd);
			cutCopyPasteManager.setTargetProcessEditor(processEditor);
			cutCopyPasteManager.resetNewStepList();
		}
		
		// Set even when part is not a ProcessEditor; in that case targetBpd and processEditor stay
		// null.
		targetContainer = (IContainer)editpart.getModel();
	}
	
	@Override
	protected void init() {
		setId ( ActionFactory.PASTE.getId() );
		setText( Messages.getString("PasteAction.title") );
		
		ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();
		setImageDescriptor (sharedImages.getImageDescriptor("IMG_TOOL_PASTE") );
		setDisabledImageDescriptor( sharedImages.getImageDescriptor("IMG_TOOL_PASTE_DISABLED") );
	}
	
	public IContainer getTargetContainer() {
		return targetContainer;
	}
	
	public void setTargetContainer(IContainer targetContainer) {
		this.targetContainer = targetContainer;
	}

	/**
	 * @see com.talrero.process.editor.commands.CutCopyPasteManager
	 */
	@Override
	protected boolean calculateEnabled() {
		// While a step is being edited the paste goes to its cell editor, so the action stays
		// enabled even with nothing copied.
		if( isDirectEditing() ) return true;

		List<ClonedModel> models = CutCopyPasteManager.getInstance().getSelections();
		// A null list and an empty list both disable the action.
		if(models == null) return false;
		if(models.size() == 0)
			return false;
		return true;
	}
	
	/**
	 * Builds the compound command that adds the given models to the target container.
	 * Returns null when there is nothing to paste.
	 */
	protected Command createPasteCommand(List<ClonedModel> models, boolean calculateOffsets) {
		// Null and empty input both yield null instead of an empty compound command.
		if(models == null) return null;
		if(models.size() == 0 ) return null;
		
		CompoundCommand compoundCmd = new CompoundCommand( Messages.getString("PasteAction.title") );
		CommandUtil cmdUtil = new CommandUtil();

		Point offset = null;
		
		if(calculateOffsets) {
			//Calculate the offsets before all other object handling takes place.
			offset = cmdUtil.calculateOffSet(processEditor, models);
		}
		
		
		//Build add commands for all objects
		for(int i=0;i<models.size(); i++) {
			Object selectedObject = models.get(i);
			// Null entries are skipped, but index 0 is still the only one that can set the primary
			// selection, so a null first entry leaves no primary.
			if(selectedObject == null) continue;
			
			//Set the first object as primary.
			if(i == 0) {
				// Safe cast only because the list is typed as ClonedModel; the primary is the
				// underlying model, not the clone wrapper.
				cmdUtil.setPrimarySelection(((ClonedModel)selectedObject).getModel());
			}
			
			cmdUtil.addCreateStep(processEditor, targetContainer, selectedObject, compoundCmd, offset, explicitMouseLocation);			
		}

		// Annotations are added after all steps so they follow the steps in the compound command's
		// order.
		cmdUtil.addCreateAnnotation(processEditor, targetContainer, compoundCmd, offset, explicitMouseLocation);
		cmdUtil.addCreateAnnotationNode(processEditor, targetContainer, compoundCmd, offset);

		return compoundCmd;
	}
	
	/**
	 * Pastes into the cell editor when a step is being edited directly; otherwise
	 * executes the paste command and then resets connections, message flows,
	 * boundary parents and annotation flows, validates joins and selects the added steps.
	 * @see com.talrero.process.editor.commands.CutCopyPasteManager
	 */
	public void run() {
		try {
			CutCopyPasteManager cutCopyPasteManager = CutCopyPasteManager.getInstance();
			cutCopyPasteManager.getTargetEditPart();
			cutCopyPasteManager.setTargetProcessEditor(processEditor);
			
			// Cast holds because isDirectEditing has just returned true, which requires
			// focusEditPart to be an AbstractStepPart.
			if( isDirectEditing() && ((AbstractStepPart)focusEditPart).getDirectEditManager()!=null ) {
				((AbstractStepPart)focusEditPart).getDirectEditManager().getCellEditor().performPaste();
				return;
			}
			
			CommandUtil commandUtil = new CommandUtil();
			// Offsets are calculated because this is a real paste, not a placement at a fixed
			// position.
			Command pasteCommand = createPasteCommand(CutCopyPasteManager.getInstance().getObjectsToBeCopied(), true);
			execute( pasteCommand );
			
			//REINITIALIZE THE CONNECTION DETAILS 
			//OTHERWISE THE POINTS RETURN AS ZERO
			commandUtil.resetConnections(targetBpd);
			commandUtil.resetMessageFlows(targetBpd);
			commandUtil.resetBoundaryParent();
			commandUtil.resetAnnotationFlows(targetBpd);
			
			commandUtil.validateJoins(targetBpd);
			commandUtil.selectAddedSteps();
			// Cleared after a paste so the next paste does not reuse a canvas target unless a new
			// selection sets it again.
			explicitMouseLocation = false;
		}
		finally{
			// Runs on every path, including the direct-edit return, so clone maps and new-step
			// lists never carry over to the next paste.
			resetSettings();
		}			
	}
	
	
	private boolean isDirectEditing(){
		CutCopyPasteManager ccpManager = CutCopyPasteManager.getInstance();
		ProcessEditor editor = ccpManager.getTargetProcessEditor();
		
		// Falls back to the workbench's active editor when the manager has no target editor.
		if( editor == null ) editor = getActiveEditor();
				
		if(editor != null) {
			GraphicalViewer viewer = editor.getViewer();
			if(viewer !=null)  
				focusEditPart = viewer.getFocusEditPart();
		}
		
		// Keeps the focus part from an earlier call if no viewer is found now.
		if(focusEditPart != null)
			if(focusEditPart instanceof AbstractStepPart) 
				if(((AbstractStepPart)focusEditPart).isDirectEditing())
					return true;
		
		return false;
	}
	
	private ProcessEditor getActiveEditor() {
		// Each step may yield null; any null returns null instead of throwing.
		IWorkbenchWindow window = ProcessEditorPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();
		if(window != null) {
			IWorkbenchPage page = window.getActivePage();
			if(page != null) {
				IEditorPart editorPart = page.getActiveEditor();
				if( editorPart != null ) {
					if(editorPart instanceof ProcessEditor)
						return ((ProcessEditor)editorPart);
				}
			}
		}
		return null;
	}
	
	private void resetSettings() {
		CutCopyPasteManager cutCopyPasteManager = CutCopyPasteManager.getInstance();
		cutCopyPasteManager.resetOrgToCloneMap();
		cutCopyPasteManager.resetNewSteps();
	}
	
	/**
	 * Whether the paste target was selected directly on the canvas.
	 */
	public boolean isDirectOnCanvas() {
		return explicitMouseLocation;
	}


	/**
	 * Sets whether the paste target was selected directly on the canvas.
	 */
	public void setDirectOnCanvas(boolean directOnCanvas) {
		this.explicitMouseLocation = directOnCanvas;
	}


	@Override
	protected void setSelection( ISelection selection ) {
		super.setSelection(selection);
		if ( selection instanceof StructuredSelection ) {
			StructuredSelection stSelection = (StructuredSelection)selection;
			Object obj = stSelection.getFirstElement();
			if(obj == null) {
				// An empty selection clears the manager's target edit part but keeps the current
				// target container.
				cutCopyPasteManager.setTargetEditPart(null);
				return;
			}
			
			if(obj instanceof EditPart) {
				cutCopyPasteManager.setTargetEditPart((EditPart)obj);
			}
			
			// Order matters: more specific part types are tested before ContainerPart and
			// AbstractStepPart, since a part may match several.
			if(obj instanceof ContainerStepPart) {
				targetContainer = (IContainer)((ContainerStepPart)obj).getModel();
				explicitMouseLocation = true;
			}else
				if(obj instanceof PoolEditPart) {
					targetContainer = ((PoolEditPart)obj).getPool();
					explicitMouseLocation = true;
				}else
					if(obj instanceof SwimlanePart) {							
						EditPart parent = ((SwimlanePart)obj).getParent();
						// A swimlane outside a pool leaves the target container unchanged.
						if(parent instanceof PoolEditPart) {
							targetContainer = ((PoolEditPart)parent).getPool();
							explicitMouseLocation = true;
						}
					}else
						if(obj instanceof ContainerPart) {
							targetContainer = (IContainer)((ContainerPart)obj).getModel();
							explicitMouseLocation = true;
						}else
							//Test if this is a derivative of abstract step part, then use the parent container
							if(obj instanceof AbstractStepPart) {
								targetContainer = (IContainer)((AbstractStepPart)obj).getParent().getModel();
								// A selected step gives its parent as target, but not as an
								// explicit canvas location.
								explicitMouseLocation = false;
							}
		}			
	}	
}
