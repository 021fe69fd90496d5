/*
 * Builds the right-click menu of a GEF process-diagram editor each time the menu is about to open.
 * Entries are chosen from the type of the first selected edit part, the size of the selection, and
 * properties of the model behind it, such as event type, invoke type and container type.
 * buildContextMenu does all the branching and hands repeated submenus (event flavor, gateway type,
 * step type, boundary events) to private helpers. Three predicates decide the entries that depend
 * on the whole selection: multiSelectedTransitions, isAllAbstractStepPart and
 * canExecuteCollapseToSubprocess. Most actions are built fresh on every call, while undo, redo,
 * delete and the paste settings come from the ActionRegistry given to the constructor.
 */
package com.talrero.process.editor;

import com.talrero.process.editor.actions.AddBoundaryEventAction;
import com.talrero.process.editor.actions.AddSwimlaneAction;
import com.talrero.process.editor.actions.ChangeEventFlavorAction;
import com.talrero.process.editor.actions.ChangeGatewayTypeAction;
import com.talrero.process.editor.actions.ChangeInvokeTypeAction;
import com.talrero.process.editor.actions.ChangeLineShapeAction;
import com.talrero.process.editor.actions.CollapseToSubprocessAction;
import com.talrero.process.editor.actions.ColorChooserDialogAction;
import com.talrero.process.editor.actions.CopyAction;
import com.talrero.process.editor.actions.CreateConnectionAction;
import com.talrero.process.editor.actions.CutAction;
import com.talrero.process.editor.actions.EfficientConnectionPathAction;
import com.talrero.process.editor.actions.IconsChooserDialogAction;
import com.talrero.process.editor.actions.LabelColorChooserDialogAction;
import com.talrero.process.editor.actions.LaunchBlazeAdvisorAction;
import com.talrero.process.editor.actions.LayoutStepsInSwimlanes;
import com.talrero.process.editor.actions.NewInvokeServiceAction;
import com.talrero.process.editor.actions.OpenFlowServiceEditorAction;
import com.talrero.process.editor.actions.OpenInvokeServiceEditorAction;
import com.talrero.process.editor.actions.OpenNewTaskWizardAction;
import com.talrero.process.editor.actions.OpenReferenceProcessAction;
import com.talrero.process.editor.actions.OpenTaskDesignerEditorAction;
import com.talrero.process.editor.actions.PasteAction;
import com.talrero.process.editor.actions.PoolSelectionAction;
import com.talrero.process.editor.actions.RenameStepAction;
import com.talrero.process.editor.actions.SetDefaultSizeAction;
import com.talrero.process.editor.actions.ShowPropertiesViewAction;
import com.talrero.process.editor.actions.SwimlaneMoveAction;
import com.talrero.process.editor.actions.UpdateTaskBusinessDataAction;
import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.figures.AnnotationNodePart;
import com.talrero.process.editor.figures.AnnotationPart;
import com.talrero.process.editor.figures.ContainerPart;
import com.talrero.process.editor.figures.ContainerStepPart;
import com.talrero.process.editor.figures.EventStepEditPart;
import com.talrero.process.editor.figures.GatewayStepEditPart;
import com.talrero.process.editor.figures.InvokeStepPart;
import com.talrero.process.editor.figures.PoolEditPart;
import com.talrero.process.editor.figures.PublishStepEditPart;
import com.talrero.process.editor.figures.ReceiveStepPart;
import com.talrero.process.editor.figures.ReplyStepPart;
import com.talrero.process.editor.figures.SignalEventStepEditPart;
import com.talrero.process.editor.figures.SwimlanePart;
import com.talrero.process.editor.figures.TransitionEditPart;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IConnectionLine;
import com.talrero.process.model.IContainer;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IContainerStep.ContainerType;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IEvent.EventFlavor;
import com.talrero.process.model.IEvent.EventType;
import com.talrero.process.model.IGatewayStep;
import com.talrero.process.model.IInvokeReceiveStep;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.IInvokeStep.InvokeSubType;
import com.talrero.process.model.IInvokeStep.InvokeType;
import com.talrero.process.model.IOrnamented;
import com.talrero.process.model.IPool.Orientation;
import com.talrero.process.model.IReceiveStep;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITransition;
import com.talrero.process.model.ITransitionSource;
import com.talrero.process.model.ITransitionTarget;
import com.talrero.sc.eclipse.graph.parts.FreeformLayoutPart;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.actions.ActionFactory;

public class ProcessEditorContextMenuProvider extends ContextMenuProvider {
	/**
	 * Shared registry, read only through getAction, for the undo, redo, delete and paste actions
	 * that the rest of the editor also uses.
	 */
	private ActionRegistry actionRegistry;
    /**
     * Viewer whose current selection drives every branch, and whose edit-part registry supplies
     * all transitions for the canvas-wide line-shape menu.
     */
    private EditPartViewer theViewer;
    /**
     * Factory passed on to the actions that create model objects: connections and swimlanes, plus
     * the rule launch action.
     */
    private IBpdFactory bpdFactory;
    /**
     * Owning editor, passed to most actions and used to reach the workbench for the new-service
     * actions.
     */
    private ProcessEditor processEditor;
    
    /**
     * Only the registry is null-checked, because every menu build dereferences it for undo, redo
     * and delete. The other arguments are stored as given.
     */
    public ProcessEditorContextMenuProvider(ProcessEditor processEditor, EditPartViewer viewer, ActionRegistry registry, IBpdFactory bpdFactory) {
        super(viewer);
        this.processEditor = processEditor;
        theViewer = viewer;
        this.bpdFactory = bpdFactory;
        if (registry == null) {
            throw new IllegalArgumentException();
        }
        actionRegistry = registry;
    }

    
    /**
     * The first selected element picks the main branch; a single selection adds rename, type,
     * boundary-event and editor entries. Blocks after the main branch look only at the first
     * element, so they also run for multi-selections. Edit entries go to GROUP_EDIT, view entries
     * to GROUP_VIEW and everything else to GROUP_ADD.
     */
    @Override
    public void buildContextMenu(IMenuManager menu) {
    	// The standard GEF groups must exist before any appendToGroup call, because JFace throws
    	// IllegalArgumentException when the named group is not found.
    	GEFActionConstants.addStandardActionGroups(menu);

    	// Cleared only when the selection is the sole swimlane of its pool, so the registry's
    	// delete action is left out.
    	boolean addDeleteMenu = true;
    	// Cast assumes the viewer always reports a StructuredSelection. An empty selection skips
    	// straight to the undo and redo entries at the end.
    	StructuredSelection selected = (StructuredSelection) theViewer.getSelection();
    	if ((!selected.isEmpty()) && (selected.size() > 0)) {
    		// add the collapse action to the menu
    		if (canExecuteCollapseToSubprocess(selected)) {
    			// Added before any type-specific entry, so when allowed the collapse action leads
    			// GROUP_ADD for any multi-selection of steps.
    			menu.appendToGroup(GEFActionConstants.GROUP_ADD,	new CollapseToSubprocessAction(processEditor));
    		}
    			// Only the first element decides the branch below. In a mixed selection the other
    			// elements matter only through the whole-selection predicates.
    			Object editPart = selected.getFirstElement();

    			if (editPart instanceof AbstractStepPart) {
    				AbstractStepPart stepPart = (AbstractStepPart)editPart;
    				// Everything up to the default-size check applies only when exactly one step
    				// is selected.
    				if (selected.size() == 1) {
    					// Boundary events, interrupting or not, get no rename entry; every other
    					// step does.
    					if ((editPart instanceof EventStepEditPart) 
    						&& (((IEvent)((AbstractStepPart)editPart).getModel()).getEventType().equals(EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING)
    						|| ((IEvent)((AbstractStepPart)editPart).getModel()).getEventType().equals(EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING))) {
    					} else {
    						menu.appendToGroup(GEFActionConstants.GROUP_ADD,	new RenameStepAction(stepPart));
    					}
    					// Connection creation, the container color, the gateway-type menu and the
    					// container map editors are offered only when the part reports itself as
    					// the primary selection.
    					if (stepPart.getSelected() == EditPart.SELECTED_PRIMARY) {
    						menu.appendToGroup(GEFActionConstants.GROUP_ADD,	new CreateConnectionAction(stepPart, bpdFactory));
    						// The color chooser is offered only while the container is expanded; a
    						// collapsed container gets none.
    						if (stepPart instanceof ContainerStepPart && !((ContainerStepPart)stepPart).isCollapsed()) 
    							menu.appendToGroup(GEFActionConstants.GROUP_ADD, new ColorChooserDialogAction(selected));    				
    						if (stepPart instanceof GatewayStepEditPart) {
    							addChangeGatewayTypeMenu(menu, (IGatewayStep)stepPart.getStepModel());
    						} 
    						if (stepPart instanceof ContainerStepPart) {
    							// The third argument selects the map the flow-service editor
    							// opens: "INPUTMAP", "OUTPUTMAP", or empty for the single-service
    							// entries further down.
    							menu.appendToGroup(GEFActionConstants.GROUP_ADD, new OpenFlowServiceEditorAction((EditPart)editPart, processEditor, "INPUTMAP"));
    							menu.appendToGroup(GEFActionConstants.GROUP_ADD, new OpenFlowServiceEditorAction((EditPart)editPart, processEditor, "OUTPUTMAP"));
    						}	
    					}
    					if (stepPart instanceof EventStepEditPart) {
    						IEvent eventStep = (IEvent)stepPart.getModel();
    						// Start, end and intermediate catch or throw events change flavor
    						// within their own type, so no parent is needed. Any other event type
    						// is handled as a boundary event attached to a parent step.
    						if (eventStep.getEventType().equals(EventType.START) || eventStep.getEventType().equals(EventType.END) || eventStep.getEventType().equals(EventType.INTERMEDIATE_CATCH) || eventStep.getEventType().equals(EventType.INTERMEDIATE_THROW)) {
    							addChangeEventFlavorMenu(menu, eventStep, null);
    						} else {
    							// A boundary event on a manual invoke gets no flavor menu. A
    							// parent that is neither an invoke nor a container also gives
    							// none.
    							IStep parentStep = ProcessEditorUtils.findBoundaryEventParent(eventStep);
    							if (parentStep instanceof IInvokeStep) {
    								if (!((IInvokeStep)parentStep).getInvokeType().equals(InvokeType.MANUAL)) {
    									addChangeEventFlavorMenu(menu, eventStep, ((IInvokeStep)parentStep));
    								}
    							} else if (parentStep instanceof IContainerStep) {
    								addChangeEventFlavorMenu(menu, eventStep, (IContainerStep)parentStep);    							
    							}			
    						}
    					}
    					// Which boundary events can be added depends on the host. A container of
    					// the legacy type allows only non-interrupting timer, error, message and
    					// signal events; other containers get the full menu from
    					// addBoundaryEventMenu.
    					if (stepPart instanceof ContainerStepPart) {
    						if (((IContainerStep)stepPart.getStepModel()).getContainerType() == ContainerType.LEGACY_WEBM_SUBPROCESS) {
    							IMenuManager implementAsSubmenu = new MenuManager(Messages.getString("ProcessEditorContextMenuProvider.title.addBoundaryEventMenu")); //$NON-NLS-1$
    							menu.appendToGroup(GEFActionConstants.GROUP_ADD, implementAsSubmenu);
    							implementAsSubmenu.removeAll();
    							IMenuManager timerMenu = new MenuManager(Messages.getString("ProcessEditorContextMenuProvider.timer")); //$NON-NLS-1$
    							IMenuManager errorMenu = new MenuManager(Messages.getString("ProcessEditorContextMenuProvider.error")); //$NON-NLS-1$
    							IMenuManager messageMenu = new MenuManager(Messages.getString("ProcessEditorContextMenuProvider.message")); //$NON-NLS-1$
    							IMenuManager signalMenu = new MenuManager(Messages.getString("ProcessEditorContextMenuProvider.signal")); //$NON-NLS-1$
    							timerMenu.add(new AddBoundaryEventAction(stepPart, EventFlavor.TIMER, EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING));
    							implementAsSubmenu.add(timerMenu);
    							errorMenu.add(new AddBoundaryEventAction(stepPart, EventFlavor.ERROR, EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING));
    							implementAsSubmenu.add(errorMenu);
    							messageMenu.add(new AddBoundaryEventAction(stepPart, EventFlavor.MESSAGE, EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING));
    							implementAsSubmenu.add(messageMenu);
    							signalMenu.add(new AddBoundaryEventAction(stepPart, EventFlavor.SIGNAL, EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING));
    							implementAsSubmenu.add(signalMenu);
    						} else {
    							addBoundaryEventMenu(menu, stepPart);
    						}
    					} else if (stepPart instanceof InvokeStepPart) {
    						IInvokeStep stepModel = (IInvokeStep)((InvokeStepPart)stepPart).getModel();
    						// Manual invokes get no boundary-event menu at all.
    						if (stepModel.getInvokeType() != InvokeType.MANUAL) {
    							// Reference-process and rule invokes: timer, message and signal
    							// are non-interrupting only, and error is interrupting only,
    							// giving four entries in four submenus.
    							if (stepModel.getInvokeType() == InvokeType.REFPROCESS || stepModel.getInvokeType() == InvokeType.RULE) {
    								IMenuManager implementAsSubmenu = new MenuManager(Messages.getString("ProcessEditorContextMenuProvider.title.addBoundaryEventMenu")); //$NON-NLS-1$
    								menu.appendToGroup(GEFActionConstants.GROUP_ADD, implementAsSubmenu);
    								implementAsSubmenu.removeAll();
    								IMenuManager timerMenu = new MenuManager(Messages.getString("ProcessEditorContextMenuProvider.timer")); //$NON-NLS-1$
    								IMenuManager errorMenu = new MenuManager(Messages.getString("ProcessEditorContextMenuProvider.error")); //$NON-NLS-1$
    								IMenuManager messageMenu = new MenuManager(Messages.getString("ProcessEditorContextMenuProvider.message")); //$NON-NLS-1$
    								IMenuManager signalMenu = new MenuManager(Messages.getString("ProcessEditorContextMenuProvider.signal")); //$NON-NLS-1$
    								timerMenu.add(new AddBoundaryEventAction(stepPart, EventFlavor.TIMER, EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING));
    								implementAsSubmenu.add(timerMenu);
    								errorMenu.add(new AddBoundaryEventAction(stepPart, EventFlavor.ERROR, EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING));
    								implementAsSubmenu.add(errorMenu);
    								messageMenu.add(new AddBoundaryEventAction(stepPart, EventFlavor.MESSAGE, EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING));
    								implementAsSubmenu.add(messageMenu);
    								signalMenu.add(new AddBoundaryEventAction(stepPart, EventFlavor.SIGNAL, EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING));
    								implementAsSubmenu.add(signalMenu);
    							} else if (stepModel.getInvokeType() == InvokeType.TASK || (stepModel.getInvokeType() == InvokeType.RECEIVE && ((IInvokeReceiveStep)stepModel).isStartStep())) {
    								IMenuManager implementAsSubmenu = new MenuManager(Messages.getString("ProcessEditorContextMenuProvider.title.addBoundaryEventMenu")); //$NON-NLS-1$
    								menu.appendToGroup(GEFActionConstants.GROUP_ADD, implementAsSubmenu);
    								implementAsSubmenu.removeAll();
    								IMenuManager errorMenu = new MenuManager(Messages.getString("ProcessEditorContextMenuProvider.error")); //$NON-NLS-1$
    								IMenuManager messageMenu = new MenuManager(Messages.getString("ProcessEditorContextMenuProvider.message")); //$NON-NLS-1$
    								IMenuManager signalMenu = new MenuManager(Messages.getString("ProcessEditorContextMenuProvider.signal")); //$NON-NLS-1$
    								errorMenu.add(new AddBoundaryEventAction(stepPart, EventFlavor.ERROR, EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING));
    								implementAsSubmenu.add(errorMenu);
    								messageMenu.add(new AddBoundaryEventAction(stepPart, EventFlavor.MESSAGE, EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING));
    								implementAsSubmenu.add(messageMenu);
    								signalMenu.add(new AddBoundaryEventAction(stepPart, EventFlavor.SIGNAL, EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING));
    								implementAsSubmenu.add(signalMenu);
    							} else if (stepModel.getInvokeType() == InvokeType.SEND || (stepModel.getInvokeType() == InvokeType.RECEIVE && ((IInvokeReceiveStep)stepModel).getEventType() == IEvent.EventType.INTERMEDIATE_CATCH)) {
    								IMenuManager implementAsSubmenu = new MenuManager(Messages.getString("ProcessEditorContextMenuProvider.title.addBoundaryEventMenu")); //$NON-NLS-1$
    								menu.appendToGroup(GEFActionConstants.GROUP_ADD, implementAsSubmenu);
    								IMenuManager timerMenu = new MenuManager(Messages.getString("ProcessEditorContextMenuProvider.timer")); //$NON-NLS-1$
    								IMenuManager errorMenu = new MenuManager(Messages.getString("ProcessEditorContextMenuProvider.error")); //$NON-NLS-1$
    								implementAsSubmenu.removeAll();
    								timerMenu.add(new AddBoundaryEventAction(stepPart, EventFlavor.TIMER, EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING));
    								timerMenu.add(new AddBoundaryEventAction(stepPart, EventFlavor.TIMER, EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING));
    								implementAsSubmenu.add(timerMenu);
    								errorMenu.add(new AddBoundaryEventAction(stepPart, EventFlavor.ERROR, EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING));
    								implementAsSubmenu.add(errorMenu);
    							} else {
    								// All remaining automated invoke types, including a receive
    								// that is neither a start step nor an intermediate catch, get
    								// the full boundary menu.
    								addBoundaryEventMenu(menu, stepPart);
    							}
    						}
    					}

    					Object model = stepPart.getModel();
    					// Only ornamented models that are not events reach the icon chooser; the
    					// negation in the first clause already rules out every event.
    					if ((model instanceof IOrnamented) && !(model instanceof IEvent)
    							&& (!(model instanceof IEvent) || (!((IEvent)model).getEventType().equals(EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING) 
    					    			&& !((IEvent)model).getEventType().equals(EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING)))) {    						
    						menu.appendToGroup(GEFActionConstants.GROUP_ADD, new IconsChooserDialogAction(stepPart, processEditor));
    					}

    					// Publish, reply and signal-event steps always get a single-service editor
    					// entry (empty map argument); a receive step gets one only when it
    					// requires a service.
    					if (stepPart instanceof PublishStepEditPart || stepPart instanceof ReplyStepPart) {
    						menu.appendToGroup(GEFActionConstants.GROUP_ADD, new OpenFlowServiceEditorAction((EditPart)editPart, processEditor, ""));
    					} else if (stepPart instanceof ReceiveStepPart) {
    						IReceiveStep receiveStep = (IReceiveStep)stepPart.getModel();
    						if (receiveStep.getIsServiceRequired()) {
    							menu.appendToGroup(GEFActionConstants.GROUP_ADD, new OpenFlowServiceEditorAction((EditPart)editPart, processEditor, ""));
    						}
    					} else if (stepPart instanceof SignalEventStepEditPart) {
    						menu.appendToGroup(GEFActionConstants.GROUP_ADD, new OpenFlowServiceEditorAction((EditPart)editPart, processEditor, ""));
    					}
    					
    					if (stepPart instanceof InvokeStepPart) {
    						IInvokeStep invokeStep = (IInvokeStep)stepPart.getModel();
    						// Every invoke except a reference process can be implemented anew
    						// (task wizard, two new-service kinds) and have its invoke type
    						// changed.
    						if (!invokeStep.getInvokeType().equals(InvokeType.REFPROCESS)) {
        						IMenuManager implementAsSubmenu = new MenuManager(Messages.getString("ProcessEditorContextMenuProvider.implementStepAs")); //$NON-NLS-1$
        						menu.appendToGroup(GEFActionConstants.GROUP_ADD, implementAsSubmenu);
        						implementAsSubmenu.removeAll();
        						implementAsSubmenu.add(new OpenNewTaskWizardAction(invokeStep, processEditor));
        						implementAsSubmenu.add(new NewInvokeServiceAction(processEditor.getSite().getWorkbenchWindow().getWorkbench(), invokeStep, InvokeType.ISSERVICE));
        						implementAsSubmenu.add(new NewInvokeServiceAction(processEditor.getSite().getWorkbenchWindow().getWorkbench(), invokeStep, InvokeType.WEBSERVICE));
        						addChangeStepTypeMenu(menu, invokeStep);
    						} 
    						// Task invokes that already carry a non-empty invoke id can refresh
    						// business data and open the task designer. Service invokes open their
    						// service editor instead.
    						if (invokeStep.getInvokeType().equals(InvokeType.TASK) && (invokeStep.getInvokeId() != null && !invokeStep.getInvokeId().equals(""))) { //$NON-NLS-1$
    	    					menu.appendToGroup(GEFActionConstants.GROUP_ADD, new UpdateTaskBusinessDataAction(stepPart));
    							menu.appendToGroup(GEFActionConstants.GROUP_ADD, new OpenTaskDesignerEditorAction(stepPart));    							
    						} else if (invokeStep.getInvokeType().equals(InvokeType.ISSERVICE)){
    							menu.appendToGroup(GEFActionConstants.GROUP_ADD, new OpenInvokeServiceEditorAction(stepPart));
    						}
    					}
    				}

    				// Runs for any selection size: default sizing is offered only when every
    				// selected element is a step part, even if the first element is the only one
    				// checked above.
    				if (isAllAbstractStepPart(selected)) {
    					menu.appendToGroup(GEFActionConstants.GROUP_ADD,	new SetDefaultSizeAction(selected));        				
    				}
    			} else if (editPart instanceof AnnotationPart) {
    				// Annotations get only the color chooser here, built on the whole selection
    				// rather than the first element.
    				menu.appendToGroup(GEFActionConstants.GROUP_ADD, new ColorChooserDialogAction(selected));    				
    			} else if (editPart instanceof AnnotationNodePart) {
    				menu.appendToGroup(GEFActionConstants.GROUP_ADD, new CreateConnectionAction((AnnotationNodePart)editPart, bpdFactory));
    			} else if (multiSelectedTransitions(selected)) {
    				// The cast per element holds because multiSelectedTransitions has just proved
    				// every element is a TransitionEditPart.
    				List<TransitionEditPart> editPartList = new LinkedList<TransitionEditPart>();
    				Iterator iter = selected.iterator();
    				while (iter.hasNext()) {
    					editPartList.add((TransitionEditPart)iter.next());
    				}
    				IMenuManager lineShapeSubmenu = new MenuManager(Messages.getString("ProcessEditorContextMenuProvider.lineShapeSubMenu")); //$NON-NLS-1$
    				menu.appendToGroup(GEFActionConstants.GROUP_ADD, lineShapeSubmenu);
    				lineShapeSubmenu.removeAll();
    				lineShapeSubmenu.add(new ChangeLineShapeAction(editPartList, IConnectionLine.LineShape.CURVE));
    				lineShapeSubmenu.add(new ChangeLineShapeAction(editPartList, IConnectionLine.LineShape.STRAIGHT));
    				lineShapeSubmenu.add(new ChangeLineShapeAction(editPartList, IConnectionLine.LineShape.BENDPOINT));
    				// Both the line-shape submenu and the path reset act on exactly the selected
    				// transitions, unlike the canvas-wide variant for containers.
    				menu.appendToGroup(GEFActionConstants.GROUP_ADD, new EfficientConnectionPathAction(editPartList));
    			} else if (editPart instanceof SwimlanePart) {
    				// A swimlane's parent part is cast to PoolEditPart throughout this branch, so
    				// a swimlane must always sit directly under a pool part.
    				menu.appendToGroup(GEFActionConstants.GROUP_ADD, new RenameStepAction((EditPart)editPart));

    				menu.appendToGroup(GEFActionConstants.GROUP_ADD, new PoolSelectionAction((PoolEditPart)((SwimlanePart)editPart).getParent(), Messages.getString("ProcessEditorContextMenuProvider.selectPool")));    				 //$NON-NLS-1$
    				//the context menu with set color dialog for the selected swim lane
    				menu.appendToGroup(GEFActionConstants.GROUP_ADD, new ColorChooserDialogAction(selected, Messages.getString("ProcessEditorContextMenuProvider.chooseSwimlaneColor"))); //$NON-NLS-1$
    				menu.appendToGroup(GEFActionConstants.GROUP_ADD, new LabelColorChooserDialogAction(selected, Messages.getString("ProcessEditorContextMenuProvider.4")));		 //$NON-NLS-1$
    				// The pool model's orientation chooses between the horizontal and vertical
    				// label pairs for the two add-swimlane actions, and later the move labels.
    				Orientation orientation = ((PoolEditPart)((SwimlanePart)editPart).getParent()).getPool().getPool().getOrientation();
    				if (orientation == Orientation.HORIZONTAL) {
    					//the add new horizontal swim lane actions for the selected swim lane
        				menu.appendToGroup(GEFActionConstants.GROUP_ADD, new AddSwimlaneAction((EditPart)editPart, bpdFactory, true, Messages.getString("ProcessEditorContextMenuProvider.9"))); //$NON-NLS-1$
        				menu.appendToGroup(GEFActionConstants.GROUP_ADD, new AddSwimlaneAction((EditPart)editPart, bpdFactory, false, Messages.getString("ProcessEditorContextMenuProvider.10"))); //$NON-NLS-1$    					
    				} else {
    					//the add new vertical swim lane actions for the selected swim lane
        				menu.appendToGroup(GEFActionConstants.GROUP_ADD, new AddSwimlaneAction((EditPart)editPart, bpdFactory, true, Messages.getString("ProcessEditorContextMenuProvider.11"))); //$NON-NLS-1$
        				menu.appendToGroup(GEFActionConstants.GROUP_ADD, new AddSwimlaneAction((EditPart)editPart, bpdFactory, false, Messages.getString("ProcessEditorContextMenuProvider.12"))); //$NON-NLS-1$
    				}
    				
    				
    				// if selected swim lane is the last one in the pool, don't allow deleting it.
    				int swimlaneNumber = ((PoolEditPart)((SwimlanePart)editPart).getParent()).getSwimlanesFigure().getChildren().size();
    				// A pool with one lane keeps that lane: the registry delete action is not
    				// added.
    				if (swimlaneNumber == 1) {
    					addDeleteMenu = false;
    				}
    				//add move up/down actions
    				if (swimlaneNumber > 1) {
    					// The index comes from the pool part and is compared with the figure's
    					// child count. Example with 3 lanes: index 0 offers only the move with
    					// flag true, index 2 only the move with flag false, and index 1 offers
    					// both.
    					int swimlaneIndex = ((PoolEditPart)((SwimlanePart)editPart).getParent()).getSwimlaneIndex((SwimlanePart)editPart); 
    					String moveUp = Messages.getString("ProcessEditorContextMenuProvider.moveUp"); //$NON-NLS-1$
    					String moveDown = Messages.getString("ProcessEditorContextMenuProvider.moveDown"); //$NON-NLS-1$
       					// Vertical pools reuse the same move actions with left and right labels in
       					// place of up and down.
       					if (orientation == Orientation.VERTICAL) {
    						moveUp = Messages.getString("ProcessEditorContextMenuProvider.moveLeft"); //$NON-NLS-1$
    						moveDown = Messages.getString("ProcessEditorContextMenuProvider.moveRight"); //$NON-NLS-1$
    					}
    					if (swimlaneIndex == 0) {
    						menu.appendToGroup(GEFActionConstants.GROUP_ADD, new SwimlaneMoveAction((EditPart)editPart, moveDown, swimlaneIndex, true));
    	    			} else if (swimlaneIndex == (swimlaneNumber - 1)) {
    						menu.appendToGroup(GEFActionConstants.GROUP_ADD, new SwimlaneMoveAction((EditPart)editPart, moveUp, swimlaneIndex, false));
    	    			} else {
    	    				menu.appendToGroup(GEFActionConstants.GROUP_ADD, new SwimlaneMoveAction((EditPart)editPart, moveDown, swimlaneIndex, true));
    	    				menu.appendToGroup(GEFActionConstants.GROUP_ADD, new SwimlaneMoveAction((EditPart)editPart, moveUp, swimlaneIndex, false));
    	    			}
    				}
    				// Layout is offered for the parent pool, so it acts on all its lanes rather
    				// than only the selected one.
    				menu.appendToGroup(GEFActionConstants.GROUP_ADD, new LayoutStepsInSwimlanes((PoolEditPart)((SwimlanePart)editPart).getParent()));
    			} else if (editPart instanceof PoolEditPart) {
    				// Pools can be renamed, given a new lane, recolored and laid out; there is no
    				// body color entry as there is for lanes.
    				menu.appendToGroup(GEFActionConstants.GROUP_ADD, new RenameStepAction((EditPart)editPart));
    				menu.appendToGroup(GEFActionConstants.GROUP_ADD, new AddSwimlaneAction((EditPart)editPart, bpdFactory, false, Messages.getString("ProcessEditorContextMenuProvider.13"))); //$NON-NLS-1$
    				menu.appendToGroup(GEFActionConstants.GROUP_ADD, new LabelColorChooserDialogAction(selected, Messages.getString("ProcessEditorContextMenuProvider.5")));		 //$NON-NLS-1$
    				menu.appendToGroup(GEFActionConstants.GROUP_ADD, new LayoutStepsInSwimlanes((PoolEditPart)editPart));
    			}

    			if (editPart instanceof AbstractStepPart) {
    				AbstractStepPart stepPart = (AbstractStepPart)editPart;
    				Object model = stepPart.getModel();
    				// Runs for any selection size whose first element is a rule invoke. compareTo
    				// equals zero here only for the same enum constant, so it acts as an equality
    				// test.
    				if (!(model instanceof SwimlanePart) && (model instanceof IInvokeStep)) {
    					IInvokeStep.InvokeType type = ((IInvokeStep) model).getInvokeType();
    					if (type.compareTo(InvokeType.RULE) == 0) {
    						menu.appendToGroup(GEFActionConstants.GROUP_ADD, new LaunchBlazeAdvisorAction(stepPart, bpdFactory, processEditor.getBusinessProcessDiagram()));
    					}
    				}
    			}    			
    			if (editPart instanceof InvokeStepPart) {
    				IInvokeStep stepModel = (IInvokeStep)((InvokeStepPart)editPart).getStepModel();
    				IInvokeStep.InvokeType type = stepModel.getInvokeType();
    				// Reference-process invokes can open the referenced process; this is
    				// independent of the map editors added just below.
    				if (type.equals(InvokeType.REFPROCESS)) {
        				menu.appendToGroup(GEFActionConstants.GROUP_ADD, new OpenReferenceProcessAction((InvokeStepPart)editPart));
    				}
        		}	    		

    			//add the OpenFlowServiceEditor action to ContextMenu
    			if (editPart instanceof InvokeStepPart) {
    				IInvokeStep stepModel = (IInvokeStep)((InvokeStepPart)editPart).getStepModel();
    				// Reference processes always expose both maps. Task and manual invokes fall to
    				// the final else branch; rules depend on their subtype; empty invokes get
    				// nothing.
    				if (stepModel.getInvokeType().equals(InvokeType.REFPROCESS)) {
    					menu.appendToGroup(GEFActionConstants.GROUP_ADD, new OpenFlowServiceEditorAction((EditPart)editPart, processEditor, "INPUTMAP"));        				
    					menu.appendToGroup(GEFActionConstants.GROUP_ADD, new OpenFlowServiceEditorAction((EditPart)editPart, processEditor, "OUTPUTMAP"));
    				} else if (!stepModel.getInvokeType().equals(InvokeType.TASK) && !stepModel.getInvokeType().equals(InvokeType.MANUAL)){
    					if (stepModel.getInvokeType().equals(InvokeType.RULE)) {
    						// One rule subtype needs a non-empty invoke id before its two maps are
    						// offered. The other subtype gets a single editor entry with no map
    						// argument.
    						if (stepModel.getInvokeSubType().equals(InvokeSubType.WMRULE)) {
    							if ((stepModel.getInvokeId() != null) && !stepModel.getInvokeId().equals("")) {    								 //$NON-NLS-1$
        							menu.appendToGroup(GEFActionConstants.GROUP_ADD, new OpenFlowServiceEditorAction((EditPart)editPart, processEditor, "INPUTMAP"));        				
        							menu.appendToGroup(GEFActionConstants.GROUP_ADD, new OpenFlowServiceEditorAction((EditPart)editPart, processEditor, "OUTPUTMAP"));
    							}
    						} else if (stepModel.getInvokeSubType().equals(InvokeSubType.BLAZERULE)) {
    							menu.appendToGroup(GEFActionConstants.GROUP_ADD, new OpenFlowServiceEditorAction((EditPart)editPart, processEditor, ""));    							 //$NON-NLS-1$
    						}
    					} else if (!stepModel.getInvokeType().equals(InvokeType.EMPTY)) {
    						menu.appendToGroup(GEFActionConstants.GROUP_ADD, new OpenFlowServiceEditorAction((EditPart)editPart, processEditor, ""));    						 //$NON-NLS-1$
    					} 
    				} else {
    					// Task and manual invokes show the map pair when the invoke id is
    					// non-empty, and the pair again when the task case is non-empty; each
    					// check uses null and empty string as "unset".
    					if ((stepModel.getInvokeId() != null) && !stepModel.getInvokeId().equals("")) {    						 //$NON-NLS-1$
    						menu.appendToGroup(GEFActionConstants.GROUP_ADD, new OpenFlowServiceEditorAction((EditPart)editPart, processEditor, "INPUTMAP"));	        				
    						menu.appendToGroup(GEFActionConstants.GROUP_ADD, new OpenFlowServiceEditorAction((EditPart)editPart, processEditor, "OUTPUTMAP"));
    					}
    					if ((stepModel.getTaskCase() != null) && !stepModel.getTaskCase().equals("")) {    						 //$NON-NLS-1$
    						menu.appendToGroup(GEFActionConstants.GROUP_ADD, new OpenFlowServiceEditorAction((EditPart)editPart, processEditor, "INPUTMAP"));        				
    						menu.appendToGroup(GEFActionConstants.GROUP_ADD, new OpenFlowServiceEditorAction((EditPart)editPart, processEditor, "OUTPUTMAP"));
    					}
    				}
    			}
    			
    			// Copy, cut and paste are left out only when the first element is a boundary
    			// event. Short-circuiting means the model cast happens only for event parts.
    			if (!(editPart instanceof EventStepEditPart) 
    					|| ((((IEvent)((AbstractStepPart)editPart).getModel()).getEventType().equals(EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING)
    					    	|| ((IEvent)((AbstractStepPart)editPart).getModel()).getEventType().equals(EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING)) == false)) {
					IAction copyAction = new CopyAction(processEditor);
					menu.appendToGroup(GEFActionConstants.GROUP_EDIT, copyAction);
					IAction cutAction = new CutAction(processEditor);
					menu.appendToGroup(GEFActionConstants.GROUP_EDIT, cutAction);
					PasteAction pasteAction = new PasteAction(processEditor);
					// Fresh PasteAction copies where to paste (direct on canvas, target container)
					// from the registered paste action, so the menu pastes where a keyboard paste
					// would. The cast assumes the registry holds a PasteAction.
					PasteAction pasteAction2 = (PasteAction)getAction(ActionFactory.PASTE.getId());
					pasteAction.setDirectOnCanvas(pasteAction2.isDirectOnCanvas());
					pasteAction.setTargetContainer(pasteAction2.getTargetContainer());
					menu.appendToGroup(GEFActionConstants.GROUP_EDIT, pasteAction);
				}

    		// Container parts get canvas-wide line-shape and path-reset entries. The transitions
    		// come from every TransitionEditPart in the viewer's registry, not from the selection.
    		if (editPart instanceof ContainerPart) {
    			List<TransitionEditPart> editPartList = new LinkedList<TransitionEditPart>();
    			for (Object obj : theViewer.getEditPartRegistry().values()) {
    				if (obj instanceof TransitionEditPart) {
    					editPartList.add((TransitionEditPart)obj);
    				}
    			}
				IMenuManager lineShapeSubmenu = new MenuManager(Messages.getString("ProcessEditorContextMenuProvider.allLineShapeSubMenu")); //$NON-NLS-1$
				menu.appendToGroup(GEFActionConstants.GROUP_ADD, lineShapeSubmenu);
				lineShapeSubmenu.add(new ChangeLineShapeAction(editPartList, IConnectionLine.LineShape.CURVE));
				lineShapeSubmenu.add(new ChangeLineShapeAction(editPartList, IConnectionLine.LineShape.STRAIGHT));
				lineShapeSubmenu.add(new ChangeLineShapeAction(editPartList, IConnectionLine.LineShape.BENDPOINT));
				Action resetPath = new EfficientConnectionPathAction(editPartList);
				// Same action class as the per-selection reset, retitled so the menu shows it
				// applies to all connections.
				resetPath.setText(Messages.getString("ProcessEditorContextMenuProvider.resetAllConnectionMenu")); //$NON-NLS-1$
				menu.appendToGroup(GEFActionConstants.GROUP_ADD, resetPath);
                
    		}
    	}

    	// single selection
    	if (selected.size() == 1) {
    		// Properties and bring-to-front appear for any single selection, including pools,
    		// swimlanes and transitions.
    		menu.appendToGroup(GEFActionConstants.GROUP_VIEW, new ShowPropertiesViewAction());
    		Object ep = selected.getFirstElement();
    		if (ep instanceof AbstractGraphicalEditPart) {
    			final AbstractGraphicalEditPart editPart = (AbstractGraphicalEditPart)ep;
    			// Anonymous action that supplies its label through getText instead of setText. run
    			// delegates to the parent when it is a free-form layout part or a container step,
    			// and otherwise does nothing.
    			menu.appendToGroup(GEFActionConstants.GROUP_VIEW, new Action() {
    				@Override
					public String getText() {
    					return Messages.getString("ProcessEditorContextMenuProvider.bringToFront"); //$NON-NLS-1$
    				}
    				@Override
					public void run() {
    					if (editPart.getParent() instanceof FreeformLayoutPart)  
    						((FreeformLayoutPart)editPart.getParent()).bringToFront(editPart);
    					else if (editPart.getParent() instanceof ContainerStepPart) 
    						((ContainerStepPart)editPart.getParent()).bringToFront(editPart);
    				}
    			});
    		}
    	}
    	
    	// Undo and redo are always appended, even for an empty selection, straight from the shared
    	// registry.
    	menu.appendToGroup(GEFActionConstants.GROUP_UNDO,	getAction(ActionFactory.UNDO.getId()));
    	menu.appendToGroup(GEFActionConstants.GROUP_UNDO,	getAction(ActionFactory.REDO.getId()));

    	if (addDeleteMenu) {
        	// Uses the registry's delete action, so its enablement follows the editor's own
        	// selection tracking.
        	menu.appendToGroup(GEFActionConstants.GROUP_EDIT,	getAction(ActionFactory.DELETE.getId()));
    	}
    }
      
  	/**
  	 * A null parent is expected for non-boundary events. The submenu is appended before the type
  	 * is checked, so an event type matching no branch leaves it empty.
  	 */
  	private void addChangeEventFlavorMenu(IMenuManager menu, IEvent eventStep, IStep parentStep) {
        if (menu == null || eventStep == null) return;

		IMenuManager implementAsSubmenu = new MenuManager(Messages.getString("ProcessEditorContextMenuProvider.8")); //$NON-NLS-1$
		menu.appendToGroup(GEFActionConstants.GROUP_ADD, implementAsSubmenu);
		
		// Start and intermediate events keep their current type and may switch between none,
		// message and signal. End events also allow error and terminate.
		if (eventStep.getEventType().equals(EventType.START) || eventStep.getEventType().equals(EventType.INTERMEDIATE_CATCH) || eventStep.getEventType().equals(EventType.INTERMEDIATE_THROW)) {
			implementAsSubmenu.add(new ChangeEventFlavorAction(eventStep, processEditor, EventFlavor.NONE, eventStep.getEventType()));
			implementAsSubmenu.add(new ChangeEventFlavorAction(eventStep, processEditor, EventFlavor.MESSAGE, eventStep.getEventType()));
			implementAsSubmenu.add(new ChangeEventFlavorAction(eventStep, processEditor, EventFlavor.SIGNAL, eventStep.getEventType()));
		} else if (eventStep.getEventType().equals(EventType.END)) {
			implementAsSubmenu.add(new ChangeEventFlavorAction(eventStep, processEditor, EventFlavor.NONE, EventType.END));
			implementAsSubmenu.add(new ChangeEventFlavorAction(eventStep, processEditor, EventFlavor.MESSAGE, EventType.END));
			implementAsSubmenu.add(new ChangeEventFlavorAction(eventStep, processEditor, EventFlavor.SIGNAL, EventType.END));
			implementAsSubmenu.add(new ChangeEventFlavorAction(eventStep, processEditor, EventFlavor.ERROR, EventType.END));
			implementAsSubmenu.add(new ChangeEventFlavorAction(eventStep, processEditor, EventFlavor.TERMINATE, EventType.END));
		} else if (eventStep.getEventType().equals(EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING) || eventStep.getEventType().equals(EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING)) {
			// These choices mirror the add-boundary menus built in buildContextMenu, so changing a
			// flavor cannot reach a combination that adding could not. A task parent offers no
			// timer, an interrupting error, and non-interrupting message and signal.
			if (parentStep instanceof IInvokeStep && (((IInvokeStep)parentStep).getInvokeType().equals(InvokeType.TASK))) {
				IMenuManager errorMenu = new MenuManager(Messages.getString("ProcessEditorContextMenuProvider.error")); //$NON-NLS-1$
				IMenuManager messageMenu = new MenuManager(Messages.getString("ProcessEditorContextMenuProvider.message")); //$NON-NLS-1$
				IMenuManager signalMenu = new MenuManager(Messages.getString("ProcessEditorContextMenuProvider.signal")); //$NON-NLS-1$
				errorMenu.add(new ChangeEventFlavorAction(eventStep, processEditor, EventFlavor.ERROR, EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING));
				implementAsSubmenu.add(errorMenu);
				messageMenu.add(new ChangeEventFlavorAction(eventStep, processEditor, EventFlavor.MESSAGE, EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING));
				implementAsSubmenu.add(messageMenu);
				signalMenu.add(new ChangeEventFlavorAction(eventStep, processEditor, EventFlavor.SIGNAL, EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING));
				implementAsSubmenu.add(signalMenu);
			} else if (parentStep instanceof IInvokeStep && (((IInvokeStep)parentStep).getInvokeType().equals(InvokeType.RULE) || ((IInvokeStep)parentStep).getInvokeType().equals(InvokeType.REFPROCESS))) {
				IMenuManager timerMenu = new MenuManager(Messages.getString("ProcessEditorContextMenuProvider.timer")); //$NON-NLS-1$
				IMenuManager errorMenu = new MenuManager(Messages.getString("ProcessEditorContextMenuProvider.error")); //$NON-NLS-1$
				IMenuManager messageMenu = new MenuManager(Messages.getString("ProcessEditorContextMenuProvider.message")); //$NON-NLS-1$
				IMenuManager signalMenu = new MenuManager(Messages.getString("ProcessEditorContextMenuProvider.signal")); //$NON-NLS-1$
				timerMenu.add(new ChangeEventFlavorAction(eventStep, processEditor, EventFlavor.TIMER, EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING));
				implementAsSubmenu.add(timerMenu);
				errorMenu.add(new ChangeEventFlavorAction(eventStep, processEditor, EventFlavor.ERROR, EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING));
				implementAsSubmenu.add(errorMenu);
				messageMenu.add(new ChangeEventFlavorAction(eventStep, processEditor, EventFlavor.MESSAGE, EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING));
				implementAsSubmenu.add(messageMenu);
				signalMenu.add(new ChangeEventFlavorAction(eventStep, processEditor, EventFlavor.SIGNAL, EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING));
				implementAsSubmenu.add(signalMenu);
			} else if (parentStep instanceof IContainerStep && (((IContainerStep)parentStep).getContainerType().equals(ContainerType.LEGACY_WEBM_SUBPROCESS))) {
				IMenuManager timerMenu = new MenuManager(Messages.getString("ProcessEditorContextMenuProvider.timer")); //$NON-NLS-1$
				IMenuManager errorMenu = new MenuManager(Messages.getString("ProcessEditorContextMenuProvider.error")); //$NON-NLS-1$
				IMenuManager messageMenu = new MenuManager(Messages.getString("ProcessEditorContextMenuProvider.message")); //$NON-NLS-1$
				IMenuManager signalMenu = new MenuManager(Messages.getString("ProcessEditorContextMenuProvider.signal")); //$NON-NLS-1$
				timerMenu.add(new ChangeEventFlavorAction(eventStep, processEditor, EventFlavor.TIMER, EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING));
				implementAsSubmenu.add(timerMenu);
				errorMenu.add(new ChangeEventFlavorAction(eventStep, processEditor, EventFlavor.ERROR, EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING));
				implementAsSubmenu.add(errorMenu);
				messageMenu.add(new ChangeEventFlavorAction(eventStep, processEditor, EventFlavor.MESSAGE, EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING));
				implementAsSubmenu.add(messageMenu);
				signalMenu.add(new ChangeEventFlavorAction(eventStep, processEditor, EventFlavor.SIGNAL, EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING));
				implementAsSubmenu.add(signalMenu);			
			} else {
				IMenuManager timerMenu = new MenuManager(Messages.getString("ProcessEditorContextMenuProvider.timer")); //$NON-NLS-1$
				IMenuManager errorMenu = new MenuManager(Messages.getString("ProcessEditorContextMenuProvider.error")); //$NON-NLS-1$
				IMenuManager messageMenu = new MenuManager(Messages.getString("ProcessEditorContextMenuProvider.message")); //$NON-NLS-1$
				IMenuManager signalMenu = new MenuManager(Messages.getString("ProcessEditorContextMenuProvider.signal")); //$NON-NLS-1$
				timerMenu.add(new ChangeEventFlavorAction(eventStep, processEditor, EventFlavor.TIMER, EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING));
				timerMenu.add(new ChangeEventFlavorAction(eventStep, processEditor, EventFlavor.TIMER, EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING));
				implementAsSubmenu.add(timerMenu);
				errorMenu.add(new ChangeEventFlavorAction(eventStep, processEditor, EventFlavor.ERROR, EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING));
				implementAsSubmenu.add(errorMenu);
				messageMenu.add(new ChangeEventFlavorAction(eventStep, processEditor, EventFlavor.MESSAGE, EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING));
				messageMenu.add(new ChangeEventFlavorAction(eventStep, processEditor, EventFlavor.MESSAGE, EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING));
				implementAsSubmenu.add(messageMenu);
				signalMenu.add(new ChangeEventFlavorAction(eventStep, processEditor, EventFlavor.SIGNAL, EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING));
				signalMenu.add(new ChangeEventFlavorAction(eventStep, processEditor, EventFlavor.SIGNAL, EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING));
				implementAsSubmenu.add(signalMenu);
			}
		}		
	}

	/**
	 * True only for a non-null, non-empty selection in which every element is a transition part.
	 * Example: two transitions and one step gives false as soon as the step is reached.
	 */
	private boolean multiSelectedTransitions(StructuredSelection selection) {
		boolean allTrans = true;
		if ((selection != null) && (!selection.isEmpty())) {
			Iterator iter = selection.iterator();
			while (iter.hasNext()) {
				Object selected = iter.next();
				if (!(selected instanceof TransitionEditPart)) {
					allTrans = false;
					break;
				}
			}
		} else {
			allTrans = false;
		}
		return allTrans;
	}
	/**
	 * Same pattern for step parts: null or empty gives false, and a single non-step element
	 * anywhere gives false.
	 */
	private boolean isAllAbstractStepPart(StructuredSelection selection) {
		boolean allSteps = true;
		if ((selection != null) && (!selection.isEmpty())) {
			Iterator iter = selection.iterator();
			while (iter.hasNext()) {
				Object selected = iter.next();
				if (!(selected instanceof AbstractStepPart)) {
					allSteps = false;
					break;
				}
			}
		} else {
			allSteps = false;
		}
		return allSteps;
	}
	
	/**
	 * One entry per GatewayType constant in declaration order, so a new constant appears in the
	 * menu without changes here.
	 */
	private void addChangeGatewayTypeMenu(IMenuManager menu, IGatewayStep gatewayStep) {
        if (menu == null || gatewayStep == null) return;

		IMenuManager implementAsSubmenu = new MenuManager(Messages.getString("ProcessEditorContextMenuProvider.gatewayType")); //$NON-NLS-1$
		menu.appendToGroup(GEFActionConstants.GROUP_ADD, implementAsSubmenu);
		implementAsSubmenu.removeAll();
		for (IGatewayStep.GatewayType gatewayType : IGatewayStep.GatewayType.values()) {
			implementAsSubmenu.add(new ChangeGatewayTypeAction(gatewayStep, processEditor, gatewayType));
		}
	}

	/**
	 * Offers exactly seven target types; reference process and web service are not among them.
	 */
	private void addChangeStepTypeMenu(IMenuManager menu, IInvokeStep invokeStep) {
        if (menu == null || invokeStep == null) return;

		IMenuManager implementAsSubmenu = new MenuManager(Messages.getString("ProcessEditorContextMenuProvider.changeStepType")); //$NON-NLS-1$
		menu.appendToGroup(GEFActionConstants.GROUP_ADD, implementAsSubmenu);
		implementAsSubmenu.removeAll();		
		implementAsSubmenu.add(new ChangeInvokeTypeAction(invokeStep, processEditor, InvokeType.EMPTY));
		implementAsSubmenu.add(new ChangeInvokeTypeAction(invokeStep, processEditor, InvokeType.ISSERVICE));
		implementAsSubmenu.add(new ChangeInvokeTypeAction(invokeStep, processEditor, InvokeType.TASK));
		implementAsSubmenu.add(new ChangeInvokeTypeAction(invokeStep, processEditor, InvokeType.MANUAL));
		implementAsSubmenu.add(new ChangeInvokeTypeAction(invokeStep, processEditor, InvokeType.RULE));
		implementAsSubmenu.add(new ChangeInvokeTypeAction(invokeStep, processEditor, InvokeType.RECEIVE));
		implementAsSubmenu.add(new ChangeInvokeTypeAction(invokeStep, processEditor, InvokeType.SEND));
	}

	/**
	 * Full boundary-event choice for hosts with no special rule: timer, message and signal in both
	 * variants, and error only as interrupting.
	 */
	private void addBoundaryEventMenu(IMenuManager menu, AbstractStepPart stepPart) {
        if (menu == null || stepPart == null) return;

		IMenuManager implementAsSubmenu = new MenuManager(Messages.getString("ProcessEditorContextMenuProvider.title.addBoundaryEventMenu")); //$NON-NLS-1$
		menu.appendToGroup(GEFActionConstants.GROUP_ADD, implementAsSubmenu);
		IMenuManager timerMenu = new MenuManager(Messages.getString("ProcessEditorContextMenuProvider.timer")); //$NON-NLS-1$
		IMenuManager errorMenu = new MenuManager(Messages.getString("ProcessEditorContextMenuProvider.error")); //$NON-NLS-1$
		IMenuManager messageMenu = new MenuManager(Messages.getString("ProcessEditorContextMenuProvider.message")); //$NON-NLS-1$
		IMenuManager signalMenu = new MenuManager(Messages.getString("ProcessEditorContextMenuProvider.signal")); //$NON-NLS-1$
		implementAsSubmenu.removeAll();
		timerMenu.add(new AddBoundaryEventAction(stepPart, EventFlavor.TIMER, EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING));
		timerMenu.add(new AddBoundaryEventAction(stepPart, EventFlavor.TIMER, EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING));
		implementAsSubmenu.add(timerMenu);
		errorMenu.add(new AddBoundaryEventAction(stepPart, EventFlavor.ERROR, EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING));
		implementAsSubmenu.add(errorMenu);
		messageMenu.add(new AddBoundaryEventAction(stepPart, EventFlavor.MESSAGE, EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING));
		messageMenu.add(new AddBoundaryEventAction(stepPart, EventFlavor.MESSAGE, EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING));
		implementAsSubmenu.add(messageMenu);
		signalMenu.add(new AddBoundaryEventAction(stepPart, EventFlavor.SIGNAL, EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING));
		signalMenu.add(new AddBoundaryEventAction(stepPart, EventFlavor.SIGNAL, EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING));
		implementAsSubmenu.add(signalMenu);
	}
	
	
    /**
     * Looks up shared editor actions by their workbench id in the registry passed to the
     * constructor.
     */
    private IAction getAction(String actionId) {
        return actionRegistry.getAction(actionId);
    }
    
    /**
     * Allows collapse only when all selected parts are steps with the same parent container, none
     * is a receive step, and the selection is not a lone container or boundary event. Every
     * outbound target of a selected invoke's boundary events must also be selected. Example:
     * invoke A whose timer event links to step C; selecting A and B gives false, while selecting
     * A, B and C gives true.
     */
    public boolean canExecuteCollapseToSubprocess(StructuredSelection selected) {
		// Also covers null and empty selections, which isAllAbstractStepPart reports as false.
		if (!isAllAbstractStepPart(selected)) return false;
		
		if (selected != null && selected.size() > 0) {
			if (selected.size() == 1 && ((selected.getFirstElement() instanceof ContainerStepPart) || ((selected.getFirstElement() instanceof EventStepEditPart) && (((IEvent)((EventStepEditPart)selected.getFirstElement()).getModel()).getEventType().equals(EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING)
			    	|| ((IEvent)((EventStepEditPart)selected.getFirstElement()).getModel()).getEventType().equals(EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING))))) {
				return false;
			}
			
			Iterator iter = selected.iterator();
			// The first element's parent container is the reference that every other step is
			// compared with.
			IContainer parent = ((IStep)((AbstractStepPart) selected.getFirstElement()).getModel()).getParentContainer();
			List<ITransitionTarget> eventTargets = new LinkedList<ITransitionTarget>();
			while (iter.hasNext()) {
				Object part = iter.next();
				if (part instanceof AbstractStepPart) {
					// don't allow receive step in CollapseToSubprocess
					if (part instanceof ReceiveStepPart) {
						return false;
					}
					if (part instanceof InvokeStepPart) {
						IInvokeStep invokeStep = (IInvokeStep)((InvokeStepPart)part).getModel();
						// Gathers the targets of every outbound transition from each boundary
						// event of a selected invoke, so links leaving the collapsed group can be
						// detected.
						for (IStep event : invokeStep.getBoundaryEvents().values()) {
							if (event instanceof ITransitionSource) {
								for (ITransition link : ((ITransitionSource)event).getOutboundTransitions()) {
									eventTargets.add(link.getTarget());
								}
							}
						}
					}
					IContainer pc = ((IStep)((AbstractStepPart) part).getModel()).getParentContainer();
					// Steps from different containers cannot be collapsed together; the first
					// mismatch ends the check.
					if (parent.equals(pc) == false) {
						return false;
					}
				}
			}
			// Second pass: each collected target is searched for among the selected step models by
			// equals. One target outside the selection blocks the collapse.
			for (ITransitionTarget tgtStep : eventTargets) {
				boolean found = false;
				iter = selected.iterator();
				while (iter.hasNext()) {
					Object part = iter.next();
					if (part instanceof AbstractStepPart) {
						if (((AbstractStepPart)part).getStepModel().equals(tgtStep)) {
							found = true;
							break;
						}
					}
				}
				if (!found) {
					return false;
				}
			}
		}
		return true;
	}
    
}
