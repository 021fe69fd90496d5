package com.talrero.process.editor;

import com.talrero.process.editor.figures.ContainerPart;
import com.talrero.process.editor.figures.ContainerStepPart;
import com.talrero.process.model.IBpdFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Provides home, back and "go into" navigation for drilling into container
 * steps shown in a graphical viewer.
 */
public class ContainerDrillDownAdapter implements ISelectionChangedListener {

	private GraphicalViewer canvasViewer;
	private DrillStack drillStack;
	private IBpdFactory factory;
	private ProcessEditor editor;
	
	private Action homeAction;
	private Action backAction;
	private Action forwardAction;
	
	ContainerPart containerPart;

	/**
	 * Creates a drill down adapter to associate with the given viewer.
	 * 
	 * @param canvasViewer
	 *            the viewer to manage drilling for
	 * @param factory
	 *            the process model factory
	 * @param editor
	 *            the owning process editor
	 */
	public ContainerDrillDownAdapter(GraphicalViewer canvasViewer, IBpdFactory factory,ProcessEditor editor) {
		this.drillStack = new DrillStack();
		this.canvasViewer = canvasViewer;
		this.factory = factory;
		this.editor = editor;
	}

	/**
	 * Adds the "Home", "Back" and "Go Into" actions to the given menu. The
	 * adapter is made the viewer's selection change listener so future
	 * selection changes will update the enablement of the actions.
	 * 
	 * @param manager
	 *            the manager to contribute into
	 */
	public void addNavigationActions(IMenuManager manager) {
		createActions();
		manager.add(homeAction);
		manager.add(backAction);
		manager.add(forwardAction);
		updateNavigationButtons();
	}

	/**
	 * Adds the "Home", "Back" and "Go Into" actions to the given tool bar. The
	 * adapter is made the viewer's selection change listener so future
	 * selection changes will update the enablement of the actions.
	 * 
	 * @param toolBar
	 *            the tool bar manager to contribute into
	 */
	public void addNavigationActions(IToolBarManager toolBar) {
		createActions();
		toolBar.add(homeAction);
		toolBar.add(backAction);
		toolBar.add(forwardAction);
		updateNavigationButtons();
	}

	
	
	/**
	 * Returns whether drilling is enabled for the given object.
	 * 
	 * @param element
	 *            the element being considered
	 * @return whether drilling is enabled for the given object
	 */
	public boolean canDrillInto(Object element) {
		
		if(element instanceof ContainerStepPart) {
			return true;
		} 
		
		return false;
	}

	/**
	 * Returns whether this adapter can recall a frame that was pushed onto the
	 * navigation stack.
	 * 
	 * @return whether this adapter can recall a frame that was pushed onto the
	 *         navigation stack
	 */
	public boolean canGoBack() {
		return drillStack.canGoBack();
	}

	/**
	 * Returns whether this adapter can return to the initial frame.
	 * 
	 * @return whether this adapter can return to the initial frame
	 */
	public boolean canGoHome() {
		return drillStack.canGoHome();
	}

	/**
	 * Returns whether this adapter can drill into the current selection.
	 * 
	 * @return whether this adapter can drill into the current selection
	 */
	public boolean canGoInto() {
		// Only a single selected ContainerStepPart enables Go Into. An empty or multiple selection
		// disables it.
		IStructuredSelection selection = (IStructuredSelection) canvasViewer
				.getSelection();
		if (selection != null && selection.size() == 1) {
			Object anElement = selection.getFirstElement();
			return canDrillInto(anElement);
		}
		return false;
	}
	

	/**
	 * Creates this manager's actions.
	 */
	private void createActions() {
		// Both addNavigationActions overloads call this method. The guard means the three actions
		// and the selection listener are created and registered only once, so a menu and a tool
		// bar share the same action instances.
		if (homeAction != null) {
			// actions already exist
			return;
		}

		ISharedImages images =
				PlatformUI.getWorkbench().getSharedImages();
		
		homeAction = new Action(Messages.getString("ContainerDrillDownAdapter.home")) { //$NON-NLS-1$
	        public void run() {
	            goHome();
	        }
	    };
	    homeAction.setToolTipText(Messages.getString("ContainerDrillDownAdapter.home")); //$NON-NLS-1$

	    homeAction.setImageDescriptor(images.getImageDescriptor(ISharedImages.IMG_ETOOL_HOME_NAV));
	    
	    backAction = new Action(Messages.getString("ContainerDrillDownAdapter.back")) { //$NON-NLS-1$
	        public void run() {
	            goBack();
	        }
	    };
	    backAction.setToolTipText(Messages.getString("ContainerDrillDownAdapter.back")); //$NON-NLS-1$

	    backAction.setImageDescriptor(images.getImageDescriptor(ISharedImages.IMG_TOOL_BACK));
		backAction.setDisabledImageDescriptor(images.getImageDescriptor(ISharedImages.IMG_TOOL_BACK_DISABLED));
			      
	    forwardAction = new Action(Messages.getString("ContainerDrillDownAdapter.goInto")) { //$NON-NLS-1$
	        public void run() {
	            goInto();
	        }
	    };
	    forwardAction.setToolTipText(Messages.getString("ContainerDrillDownAdapter.goInto")); //$NON-NLS-1$

	    forwardAction.setImageDescriptor(images.getImageDescriptor(ISharedImages.IMG_TOOL_FORWARD));
	    forwardAction.setDisabledImageDescriptor(images
				.getImageDescriptor(ISharedImages.IMG_TOOL_FORWARD_DISABLED));

		// Registering here ties action enablement to the viewer selection, because
		// selectionChanged calls updateNavigationButtons.
		if (canvasViewer != null) {
            canvasViewer.addSelectionChangedListener(this);            
        }

		updateNavigationButtons();
	}
	
	/**
	 * Returns to the previous container on the navigation stack.
	 */
	public void goBack() {
		// select same editParts in previous container...
		List selectedModels = getSelectedModels();
		// The selection and the current root model are captured before the canvas contents are
		// replaced, because the replacement creates new edit parts.
		EditPart currentEditPart = canvasViewer.getContents();
		Object currentInput = currentEditPart.getModel();
		
		// This is only valid while canGoBack() is true, since popping an empty Stack throws
		// EmptyStackException.
		Object oModel = drillStack.goBack();
		changeCanvasModel(oModel, currentEditPart);
		// With nothing selected, the container just left is selected in the restored view.
		// Otherwise the same models are selected again wherever they still have edit parts.
		if(selectedModels.isEmpty()) {
			selectAndRevealModel(currentInput);
		} else {
			selectAndRevealModels(selectedModels);
		}
		
		updateNavigationButtons();
				
	}
    private boolean showInputsOutputs = false;
	/**
	 * Changes and redraws the model of the canvasViewer; 
	 * @param oModel
	 * @param part
	 */
	protected void changeCanvasModel(Object oModel, EditPart part) {
		
		// The root ContainerPart is cached from the editor on the first call and is never cleared
		// here.
		if(containerPart == null) {
		  containerPart = (ContainerPart)editor.getRootEditPart().getContents();
		}
		
		// When drilling in, part is the container step being entered, and the new root edit part
		// is given that step's parent. When going back or home, part is the outgoing contents and
		// is deactivated before being replaced.
		if (part instanceof ContainerStepPart) {
			// The factory root is set before setContents creates the new edit parts. setRoot
			// ignores models that are not IContainerStep.
			editor.getPartFactory().setRoot(oModel);
			canvasViewer.setContents(oModel);
			canvasViewer.getRootEditPart().refresh();
			canvasViewer.getRootEditPart().setParent(part.getParent());
			// This cast assumes the entered model's edit part is a ContainerPart.
			EditPart ep = (EditPart)canvasViewer.getEditPartRegistry().get(oModel);
			((ContainerPart)ep).showInputsOutputs();
		} else {
		  part.deactivate();
		  part = null;
		    editor.getPartFactory().setRoot(oModel);
		    canvasViewer.setContents(oModel);
		    canvasViewer.getRootEditPart().refresh();
		   ((ContainerPart)canvasViewer.getRootEditPart().getContents()).showInputsOutputs();
		   ((ContainerPart)canvasViewer.getRootEditPart().getContents()).getContentPane().revalidate();
		}
	}

	
	protected void selectAndRevealModel(Object oModel) {
		// The selection is cleared first so that only the given model ends up selected. If the
		// model has no edit part in the new contents, the selection stays empty.
		canvasViewer.setSelection(StructuredSelection.EMPTY);

		EditPart editPart = (EditPart) canvasViewer.getEditPartRegistry().get(oModel);
			
		if(editPart != null) {
			canvasViewer.reveal(editPart);
			canvasViewer.select(editPart);
		}

	}
	
	protected void selectAndRevealModels(List models) {
		canvasViewer.setSelection(StructuredSelection.EMPTY);
        
        if(!models.isEmpty()) {
            List editParts = new ArrayList(); 
            Map registry = canvasViewer.getEditPartRegistry();
            // Models with no edit part in the current contents are skipped.
            for(int i=0; i<models.size(); i++) {
                EditPart editPart = (EditPart)registry.get(models.get(i));
                if(editPart != null) {
                    editParts.add(editPart);
                }
            }
            // Only the first edit part found is scrolled into view.
            if(!editParts.isEmpty()) {
                canvasViewer.reveal((EditPart)editParts.get(0));
            }
            
            canvasViewer.setSelection(new StructuredSelection(editParts));
        }
	}
	
	protected List getSelectedModels() {
        List selectedModels = new ArrayList();
        Iterator it = canvasViewer.getSelectedEditParts().iterator();
        while(it.hasNext()) {
            selectedModels.add(((EditPart)it.next()).getModel());
        }
        return selectedModels;
    }
	
	/**
	 * Returns to the root of the navigation stack and updates the view.
	 */
	public void goHome() {
		List selectedModels = getSelectedModels();
		EditPart currentEditPart = canvasViewer.getContents();
		Object currentInput = currentEditPart.getModel();
		
		// This returns the bottom frame, the model shown before the first drill in, and empties
		// the stack. It needs at least one frame, otherwise elementAt(0) throws
		// ArrayIndexOutOfBoundsException.
		Object oModel = drillStack.goHome();
		changeCanvasModel(oModel,currentEditPart);
		if(selectedModels.isEmpty()) {
			selectAndRevealModel(currentInput);
		} else {
			selectAndRevealModels(selectedModels);
		}
		
		
		updateNavigationButtons();
	}

	/**
	 * Drill into the current selection. If not possible, do nothing.
	 */
	public void goInto() {
		IStructuredSelection sel = ((IStructuredSelection) canvasViewer
				.getSelection());
		// An empty selection yields null, which canDrillInto rejects just like any element that is
		// not a ContainerStepPart.
		Object element = sel.getFirstElement();
		goInto((EditPart)element);
	   }
	
	public void goInto(EditPart newInput) {
		if(canDrillInto(newInput)) {
			
			EditPart oldInput = canvasViewer.getContents();
			Object oldModel = oldInput.getModel();
				// The current model is pushed before switching so that Back and Home can return to
				// it.
				drillStack.add(oldModel);
				
			Object oModel = newInput.getModel();
			// Exceptions from the switch and from the selection are printed and swallowed, so the
			// navigation buttons are still updated.
			try {
				changeCanvasModel(oModel, newInput);
			} catch (Exception e) {
				System.out.println("execption in changeCanvasModel e: " + e);
				e.printStackTrace(System.out);
			}
			
			try {
				selectAndRevealModel(oModel);	
			} catch (Exception e) {
				System.out.println("exception in select and revealModel: " + e);
				e.printStackTrace(System.out);
			}

			updateNavigationButtons();
		}
		
	}
	
	/**
	 * Resets the adapter's state by clearing the navigation history.
	 */
	public void reset() {
		// This clears only the history. The canvas keeps showing its current contents.
		drillStack.reset();
		updateNavigationButtons();
	}
	
	/**
	 * The selection has changed in the viewer. Update the enablement of the
	 * navigation actions.
	 */
	public void selectionChanged(SelectionChangedEvent event) {
		updateNavigationButtons();
	}	
	
	protected void updateNavigationButtons() {
		if (homeAction != null) {
			homeAction.setEnabled(canGoHome());
			backAction.setEnabled(canGoBack());
			forwardAction.setEnabled(canGoInto());
		}
	}
	
	/**
	 * This holds the models previously shown on the canvas. The bottom frame is home and the top
	 * frame is what Back returns to. Back and Home are both enabled exactly when the stack is
	 * non-empty.
	 */
	class DrillStack {

	    Stack fStack = null;

	    /**
	     * Create a new DrillStack.
	     */
	    public DrillStack() {
	        reset();
	    }
	    /**
	     *
	     * @param oModel the model frame to remember
	     * @return the remembered frame
	     */
	    public Object add(Object oModel) {
	        fStack.push(oModel);
	        return oModel;
	    }
	    /**
	     *
	     * @return <code>true</code> if there is something to go back to
	     */
	    public boolean canGoBack() {
	        if ((fStack.size() > 0)) {
	            return true;
	        }
	        return false;
	    }
	    /**
	     *
	     * @return <code>true</code> if there is something to go home to
	     */
	    public boolean canGoHome() {
	        if ((fStack.size() > 0)) {
	            return true;
	        }
	        return false;
	    }
	    /**
	     * Go back to the previous frame.
	     */
	    public Object goBack() {
	        return  fStack.pop();
	    }
	    /**
	     * Go back "home" - clear the stack and return the first frame of the
	     * stack.
	     * @return the first frame of the stack
	     */
	    public Object goHome() {
	        Object aFrame = fStack.elementAt(0);
	        reset();
	        return aFrame;
	    }
	    /**
	     * Clear the stack.
	     */
	    public void reset() {
	        fStack = new Stack();
	    }
	    /**
	     *
	     * @return the size of the stack
	     */
	    public int size() {
	        return fStack.size();
	    }

	    /**
	     *
	     * @return the frame at the top of the stack
	     */
	    public Object top() {
	        return fStack.peek();
	    }

	}
}
