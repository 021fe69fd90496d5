package com.talrero.process.editor.commands;

import com.softwareag.is.core.servers.ServerConfigurationManager;
import com.softwareag.process.common.geometry.Point;
import com.softwareag.process.common.model.ILink;
import com.softwareag.process.common.model.INode;
import com.talrero.core.xml.XmlColor;
import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.figures.EventStepEditPart;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.IAnnotationFlow;
import com.talrero.process.model.IAnnotationFlowSource;
import com.talrero.process.model.IAnnotationFlowTarget;
import com.talrero.process.model.IContainer;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IJoin;
import com.talrero.process.model.IMessageFlow;
import com.talrero.process.model.IMessageFlowSource;
import com.talrero.process.model.IMessageFlowTarget;
import com.talrero.process.model.IPoolStep;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITransition;
import com.talrero.process.model.ITransitionSource;
import com.talrero.process.model.ITransitionTarget;
import com.talrero.process.model.IUid;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.RGB;

/**
 * Moves the selected steps into a newly created collapsed container step. Transitions and
 * annotation flows that cross the new boundary are deleted and recreated against the container.
 * Message flows touching the moved steps are deleted and not recreated.
 */
public class CollapseToSubprocessCommand extends Command {
	
	private IContainer parentContainer;
	private IContainerStep newParentContainer;
	private ProcessEditor editor;	
	private List<EditPart> selectedParts;
	private AbstractGraphicalEditPart[] parts;
	private Set<ITransition> transitions = new HashSet<ITransition>();
	private Set<IMessageFlow> messageFlows = new HashSet<IMessageFlow>();
	private Set<IAnnotationFlow> annotationFlows = new HashSet<IAnnotationFlow>();
	private List<Command> connectionDeleteCommands = new LinkedList<Command>();
	private List<Command> connectionAddCommands = new LinkedList<Command>();	
	private List<IStep[]> newTransitionsList = new LinkedList<IStep[]>();
	private Map<ITransitionTarget, IJoin> joinsMap = new HashMap<ITransitionTarget, IJoin>();
	private String errorMessage = null;
	
	public CollapseToSubprocessCommand(ProcessEditor editor) {
		super(Messages.getString("CollapseToSubprocessCommand.0")); //$NON-NLS-1$
		this.editor = editor;
		this.selectedParts = editor.getViewer().getSelectedEditParts();
		
		validateSelectedParts();
	}
	
	private void validateSelectedParts() {
		// remove boundary event edit parts -- if they are present in the selection
		
		List<AbstractGraphicalEditPart> selection = new LinkedList<AbstractGraphicalEditPart>();
		for ( Iterator<EditPart> i = selectedParts.iterator(); i.hasNext(); ) {
			EditPart ep = i.next();
			if ( ep instanceof AbstractStepPart ) {
				// filter out boundary event parts
				if ( ep instanceof EventStepEditPart &&
					 (((IEvent)ep.getModel()).getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING)
					 ||
					 ((IEvent)ep.getModel()).getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING)) ) {
					continue;
				}
				
				selection.add((AbstractGraphicalEditPart)ep);
			}
		}
		
		// Later loops index parts[0] and cast every model to IStep, so this array holds only step
		// parts with no boundary events. It may be empty, and primExecute then only shows the
		// warning.
		this.parts =
			selection.toArray(new AbstractGraphicalEditPart[selection.size()]);		
	}
	
	@Override public void execute() {
		primExecute();
	}
	
	public IContainer getParent() {
		return parentContainer;
	}
	
	public IContainer getNewParent() {
		return this.newParentContainer;
	}
	
	
	public void primExecute() {
		
		IPreferenceStore store = ProcessEditorPlugin.getDefault().getPreferenceStore();
		connectionDeleteCommands.clear();		
		connectionAddCommands.clear();
		
		String serverName = ServerConfigurationManager.getDefaultLogicalServer().getLogicalServer();
		
		if (parts != null && parts.length > 0) {				
			
			newParentContainer = editor.getBpdFactory().newContainerStep();
	        String defaultName = BpdUtil.uniqueDefaultName(editor.getBusinessProcessDiagram(), newParentContainer.getName());
	        newParentContainer.setName(defaultName);
	        newParentContainer.setLogicalServer(serverName);
	        RGB color = PreferenceConverter.getColor(store, "pref_container_color"); //$NON-NLS-1$
	        newParentContainer.setColor(new XmlColor(color.red, color.green, color.blue));
	        
	        // find a container node and set parent
	        INode node;
	        
	        // The last qualifying step wins. The selection is assumed to share one parent
	        // container, and only steps in that container are moved later.
	        for ( int i = 0; i < parts.length; i++ ) {
	        	node = (INode)parts[i].getModel();
	        	// place the "new" node into the same parent as the selected ones
	        	// (we know all acceptable parts have same containing parent)
	        	// don't consider events -- these are handled separately
	        	if ( (! (node instanceof IEvent )) ||
	        		 (!((IEvent)node).getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING) &&
	        		 !((IEvent)node).getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING))) {
	        		
	        		if ( node instanceof IStep ) {
	        			parentContainer = ((IStep)node).getParentContainer();	        			
	                }
	        	}
	        }
	        // Nothing in the model has been changed yet, so returning here leaves it untouched.
	        // The new container is created but never added.
	        if ( parentContainer == null ) {
	        	return;
	        }

	        
	        AbstractGraphicalEditPart part = parts[0];
	        // Seeds the minimum from the first part, which is then scanned again in the loop.
	        // Example: steps at (120,80) and (60,200) give minX=60 and minY=80.
	        minX = ((IStep)part.getModel()).getLocation().x;
			minY = ((IStep)part.getModel()).getLocation().y;
			int x = 0;
			int y = 0;
	        
	        for ( int i = 0; i < parts.length; i++ ) {
	        	part = parts[i];
	        	x = ((IStep)part.getModel()).getLocation().x;
	        	y = ((IStep)part.getModel()).getLocation().y;
	        	
	        	// add step and original location to maps
	        	originalStepLocation.put((INode)part.getModel(), ((INode)part.getModel()).getLocation().getCopy());
	        	   
	        	if (x < minX) {
	        		minX = x;
	        	}
	        	if (y < minY) {
	        		minY = y;
	        	}
	        } // for -- find min XY
	        
	        AbstractGraphicalEditPart selectedPart = null;
	        
	        Rectangle rect = null;
	        
	        // The container is added to the parent before any child moves. Later checks compare
	        // getParentContainer() with parentContainer, which now tells moved steps apart from
	        // steps that stayed.
	        parentContainer.addChild(newParentContainer);
	        
	        for ( int i = 0; i < parts.length; i++ ) {
	        	selectedPart = parts[i];
	        	
	        	// don't consider boundary event parts
	        	// (validateSelectedParts() already removes them from the selection)
	        	if ( selectedPart instanceof EventStepEditPart &&
	           		 (((IEvent)selectedPart.getModel()).getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING)
	           		 ||
	           		 ((IEvent)selectedPart.getModel()).getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING)) ) {
	        		
	        		continue;
	        	}	        		       
	        	
	        	// The new container's bounds are the union of the figures' client areas. Skipped
	        	// parts do not contribute.
	        	if ( rect == null ) {
	        		rect = selectedPart.getFigure().getClientArea();	        
	        	}
	        	else {
	        		rect.union(selectedPart.getFigure().getClientArea());
	        	}
	        		        	
	        	Object child = selectedPart.getModel();	        	
	        	if ( child instanceof IStep && 
        			 !(child instanceof IPoolStep) ) {
	        		IStep step = (IStep)child;
	        		
	        		// only move steps that belong to the selected parent container
	        		if ( step.getParentContainer() == this.parentContainer ) {
	        			parentContainer.removeChild((INode)child);
	        		}
	        		else {
	        			// we're done here
	        			continue;
	        		}
	        		
	        		// The sets deduplicate a connection that is reached from both of its ends when
	        		// both are selected.
	        		if ( child instanceof ITransitionTarget ) {
	        			transitions.addAll(((ITransitionTarget)child).getInboundTransitions());
	        		}	        		
	        		if ( child instanceof ITransitionSource ) {
	        			transitions.addAll(((ITransitionSource)child).getOutboundTransitions());
	        		}	        		
	        		if ( child instanceof IMessageFlowSource ) {
	        			messageFlows.addAll(((IMessageFlowSource)child).listOutgoingMessageFlows());
	        		}
	        		if ( child instanceof IMessageFlowTarget ) {
	        			messageFlows.addAll(((IMessageFlowTarget)child).listIncomingMessageFlows());
	        		}
	        		if ( child instanceof IAnnotationFlowSource ) {
	        			annotationFlows.addAll(((IAnnotationFlowSource)child).listOutgoingAnnotationFlows());
	        		}
	        		if ( child instanceof IAnnotationFlowTarget ) {
	        			annotationFlows.addAll(((IAnnotationFlowTarget)child).listIncomingAnnotationFlows());
	        		}
	        		
	        		newParentContainer.addChild((INode)child);
	        		
	        		// add any boundary events as children to the new container
	        		// also, delete from the current parent
			        if ( child instanceof IStep ) {
		        		
		        		// Boundary events travel with their host step. Only their outbound
		        		// transitions are collected, because they are not in parts.
		        		Map<String,IStep> boundaryEvents = ((IStep)child).getBoundaryEvents();
		        		if ( boundaryEvents != null ) {
			        		for ( IStep bndryEvent : boundaryEvents.values() ) {
			        			parentContainer.removeChild(bndryEvent);
			        			if ( bndryEvent instanceof ITransitionSource ) {
			        				transitions.addAll(((ITransitionSource)bndryEvent).getOutboundTransitions());
			        			}
			        			newParentContainer.addChild(bndryEvent);
			        		}
		        		}
		        	}
	        	}	        	
	        } // for 
	        
	        // save the original positions of the transitions so we can restore on an undo op
	        for ( ITransition trans : transitions ) {
	        	// Captured after the moves, but before any locations are changed below. undo
	        	// restores the endpoints of internal transitions from this map.
	        	originalTransitions.put(trans.getUid(), new TransitionEndpoints(trans));	            	
	        }        
	        
	       // After selected edit parts added as children of new subprocess container, compute new node
	       //   locations. Then fix transitions.
	       
	       for ( int i = 0; i < parts.length; i++ ) {
	        	selectedPart = parts[i];
	        	
	       	// don't consider boundary event parts
	        if ( selectedPart instanceof EventStepEditPart &&
		           		 (((IEvent)selectedPart.getModel()).getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING)
		           		 ||
		           		 ((IEvent)selectedPart.getModel()).getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING)) ) {
		        		
		        		continue;
		        	}	        		       
	        	
	        	x = ((IStep)selectedPart.getModel()).getLocation().x;
	        	y = ((IStep)selectedPart.getModel()).getLocation().y;
	        	// Rebases onto the container's origin with a margin. Example: minX=60,
	        	// stepOffset=25, x=120 gives 85. undo falls back to the inverse of this when no
	        	// saved location exists.
	        	org.eclipse.draw2d.geometry.Point newLoc = new org.eclipse.draw2d.geometry.Point(x - minX + stepOffset, y - minY + stepOffset );
	        	((IStep)selectedPart.getModel()).setLocation(new Point(newLoc.x,newLoc.y));
	        }
	        
	       int outTransCount = 0;
	       // The join is saved for every target before anything is deleted, so it can be restored
	       // after transitions are recreated or moved.
	       for ( ITransition transition : transitions ) {
	    	   // save the original join ...
	    	   joinsMap.put(transition.getTarget(), transition.getTarget().getJoin());
	    	   // outTransCount counts transitions that cross the boundary and end inside the
	    	   // container. With exactly one, its retry or timeout setting moves onto the
	    	   // container. With more, such types are downgraded to IF below.
	    	   if ( transition.calculateLeastCommonAncestor(transition.getSource(), transition.getTarget()) == null &&
	    	        transition.getTarget().getParentContainer() == this.parentContainer ) {
	    		   
	    		   outTransCount++;
	    	   }
	       }
	       
	       for ( ITransition transition : transitions ) {
	    	   	    	   	    	   
	    	   // A null least common ancestor is taken as a transition crossing the new container
	    	   // boundary. Any other transition is internal and moves with its steps.
	    	   if ( transition.calculateLeastCommonAncestor(transition.getSource(), transition.getTarget()) == null ) {
	    		   /*
	    		    * just start fresh -- delete old then create new above the fray
	    		    */
	    		   
	    		   DeleteTransitionCommand deleteTransitionCommand = new DeleteTransitionCommand();	        	
	    		   deleteTransitionCommand.setTransition(transition);
	           
	    		   connectionDeleteCommands.add(deleteTransitionCommand);
	    		   
	    		   TransitionCreateCommand createTransitionCommand = new TransitionCreateCommand();	    		   
	    		   
	    		   // Clone the transition so the original relations persist for undo
	    		   ITransition transClone = transition;
	    		   try {
	    			   // The clone is the transition that gets re-added, so the original keeps its
	    			   // endpoints for the delete command's undo. If cloning fails, the original
	    			   // itself is reused.
	    			   transClone = (ITransition)transition.getParentContainer().getBpdFactory().clone(transition);	    					
	    		   }
	    		   catch (CloneNotSupportedException except) {
	    			   // could not clone somehow; we'll just use the supplied transition
	    			   except.printStackTrace();
	    		   }
	    		   
	    		   createTransitionCommand.setConnection(transClone);
        	       
	    		   // need to determine what changed -- if the source of the transition was
	    		   //   part of the newly-created container, then target is now "new container"
	    		   //   with Left in-port; otherwise, source is now the "new container" with
	    		   //   right out-port
	    		   if ( transition.getSource().getParentContainer() == this.parentContainer ) {
	    			   // -- the *source* of the transition was moved into the new container: point
	    			   //    the "old" target to the created container                                                            
	    			   
	    			   // add new one going into the Target - we need to set the Source and SourceTerminal fields
	    			   createTransitionCommand.setSource(transition.getSource());
	    			   createTransitionCommand.setSourceTerminal(transition.getSourceTerminal());
	    			   // set target to the "new" container, with left in-port
	    			   createTransitionCommand.setTarget(newParentContainer);
            		   createTransitionCommand.setTargetTerminal(ILink.Terminal.LEFT);
            		   
            	   	   // set Join of newParentContainer to join type that was on the original transition
            		   ((ITransitionTarget)newParentContainer).setJoin(transition.getTarget().getJoin());	    			   
	    		   }
	    		   /*
	    		    * Separate test to see if the target was in the selection.
	    		    * Only create if source *OR* target is in the selection.
	    		    */
	    		   else if (transition.getTarget().getParentContainer() == this.parentContainer ) {
	    			   // -- the *target* of the transition was moved into the new container: point
	    			   //    the "old" source to the created container
	    			   	    			   
	    			   if ( outTransCount == 1 ) {
	    				   
	    				   ITransitionSource srcStep = transition.getSource();
	    				   // Assume that only 1 outbound transition. 
		    			   // Check to see if the transition had a Retry/Timeout. If so, set the
		    			   // Timeout or Retry value on the new container.
		    			   if ( transition.getType().equals(ITransition.TransitionType.RETRY) ) {
		    				   // srcStep is the outside source. Its retry or timeout value is
		    				   // copied onto the container, which now takes that step's place.
		    				   newParentContainer.setRetryValue(srcStep.getRetryValue());
		    			   }
		    			   else if (transition.getType().equals(ITransition.TransitionType.TIMEOUT)) {
		    				   newParentContainer.setTimeout(srcStep.getTimeout());
		    			   }
	    			   }
	    			   else if ( transClone.getType().equals(ITransition.TransitionType.RETRY) || 
	    					     transClone.getType().equals(ITransition.TransitionType.TIMEOUT)) {
	    				   
	    				   // Only the clone's type changes, so the original keeps its type for
	    				   // undo. The user is warned once per downgraded transition, with the
	    				   // warnings joined by newlines.
	    				   transClone.setType(ITransition.TransitionType.IF);
	    				   // warn that transition type had to be changed
	    				   if ( errorMessage != null ) {	    					   
	    					   errorMessage = errorMessage + "\n"; //$NON-NLS-1$ 
	    				   }	    				   
	    				   else {
	    					   errorMessage = ""; 	    					   //$NON-NLS-1$
	    				   }
	    				   errorMessage += Messages.getString("CollapseToSubprocessCommand.outputTransition.warningMessage", //$NON-NLS-1$
	    						   new Object[] { transition.getType(), transClone.getTarget().getName() });
	    			   }
	    			   // join type on the existing target is left unchanged
	            		   
	    			   createTransitionCommand.setTarget(transition.getTarget());
            		   createTransitionCommand.setTargetTerminal(transition.getTargetTerminal());
            		   
	    			   createTransitionCommand.setSource(newParentContainer);
            		   createTransitionCommand.setSourceTerminal(ILink.Terminal.RIGHT);
	    		   }

	    		   connectionAddCommands.add(createTransitionCommand);
	    	   }
	    	   else {
	    		   // remove from parent, but also add to the new parent
	    		   transition.getParentContainer().removeTransition(transition);
	    		   // Internal transitions are moved rather than recreated. Their join is restored
	    		   // because the moves above may have altered it.
	    		   newParentContainer.addTransition(transition);
	    		   // restore join on target
	    		   transition.getTarget().setJoin(joinsMap.get(transition.getTarget()));	    		   
	    	   }
	       } // for loop on transitions
	    		   	        		
	       
	       // annotations
	       for ( IAnnotationFlow annotationFlow : annotationFlows ) {
	    	   
	    	   if ( annotationFlow.calculateLeastCommonAncestor(annotationFlow.getSource(), annotationFlow.getTarget()) == null ) {
				   
	    		   DeleteAnnotationFlowCommand deleteAnnotationFlowCommand = new DeleteAnnotationFlowCommand();	        	
	    		   deleteAnnotationFlowCommand.setAnnotationFlow(annotationFlow);
	           
	    		   connectionDeleteCommands.add(deleteAnnotationFlowCommand);
	    		   
	    		   AnnotationFlowCreateCommand createAnnotationFlowCommand = new AnnotationFlowCreateCommand();	    		   
	    		   
	    		    // The original flow object is handed to the create command without cloning. If
	    		    // neither end is in the old parent, the command is added with no endpoints.
	    		    if ( annotationFlow.getSource().getParentContainer() == this.parentContainer ) {
	    			   createAnnotationFlowCommand.setAnnotationFlow(annotationFlow);
	    			  
	    			   createAnnotationFlowCommand.setSource(annotationFlow.getSource());
	    			   createAnnotationFlowCommand.setSourceTerminal(annotationFlow.getSourceTerminal());
	    			   
	    			 
	    			   createAnnotationFlowCommand.setTarget(newParentContainer);
	    			   createAnnotationFlowCommand.setTargetTerminal(ILink.Terminal.LEFT);
	    		   }
	    		   else if (annotationFlow.getTarget().getParentContainer() == this.parentContainer ) {
	    			   // -- the *target* of the annotation flow was moved into the new container: point
	    			   //    the "old" source to the created container
	    			   
	    			   createAnnotationFlowCommand.setAnnotationFlow(annotationFlow);
	            		   
	    			   createAnnotationFlowCommand.setTarget(annotationFlow.getTarget());
	    			   createAnnotationFlowCommand.setTargetTerminal(annotationFlow.getTargetTerminal());
	    			   
	    			   createAnnotationFlowCommand.setSource(newParentContainer);
            			createAnnotationFlowCommand.setSourceTerminal(ILink.Terminal.RIGHT);
	    		   }
	    		   connectionAddCommands.add(createAnnotationFlowCommand);
	    	   }	    	   
	       } // for		
	       
	       // message flows are deleted, not re-created
	        for ( IMessageFlow messageFlow : messageFlows ) {
	        	DeleteMessageFlowCommand deleteMessageFlowCommand = new DeleteMessageFlowCommand();	        	
	        	deleteMessageFlowCommand.setMessageFlow(messageFlow);
	           
	        	connectionDeleteCommands.add(deleteMessageFlowCommand);	        	
	        }	        	   	        		
	       
	       // delete all connection objects and re-add (if necessary)
	       for ( Command cmd : connectionDeleteCommands ) {
	    	   cmd.execute();
	       }
	       for ( Command cmd : connectionAddCommands ) {
	    	   // AnnotationFlowCreateCommand instances queued above are executed as they are;
	    	   // only transition create commands are checked for duplicates.
	    	   if ( !(cmd instanceof TransitionCreateCommand) ) {
	    		   cmd.execute();
	    		   continue;
	    	   }
	    	   TransitionCreateCommand createCmd = (TransitionCreateCommand)cmd;
	    	   
	    	   /*
	    	    * Click-dragging across multiple connections allows us to get
	    	    * duplicate connections from source step to target step to be
	    	    * added. Keep track of new trans we are adding. If a similar
	    	    * one already in current list of commands that we've executed, 
	    	    * skip. This could result in a later-dragged selection changing
	    	    * the join type, but that will be ok.
	    	    */
	    	   
	    	   if ( !transitionAlreadyAdded(createCmd.getSource(), createCmd.getTarget()) ) {
		    	   cmd.execute();	    	   
		    	   newTransitionsList.add(new IStep[] { createCmd.getSource(), createCmd.getTarget() });
		       
		    	   // Restores the saved join only when the target now has more than one inbound
		    	   // transition.
		    	   if ( joinsMap.get(createCmd.getTarget()) != null &&
		    		    createCmd.getTarget().getInboundTransitions().size() > 1 ) {
		    		   // restore the join type on multiple inbound transitions
		    		   createCmd.getTarget().setJoin(joinsMap.get(createCmd.getTarget()));	    		   
		    	   }
	    	   }
	       }
	        
	        if ( rect != null ) {
	        	// Grows the union rectangle by 50 in each dimension. Example: a 200x120 area
	        	// becomes 250x170, so it fits children that were shifted by stepOffset=25.
	        	rect.setSize(new Dimension(rect.getSize().width + containerSizeOffset, rect.getSize().height + containerSizeOffset)); 
	     
	        	newParentContainer.setLocation(new Point(rect.getTopLeft().x,rect.getTopLeft().y));
	        	newParentContainer.setSize(new com.softwareag.process.common.geometry.Dimension(rect.getSize().width,rect.getSize().height));
	        	
	        }
	        newParentContainer.setIsCollapsed(true);
		}
		
		showMessage();
	}
	
		
	
	private void showMessage() {
		if ( errorMessage != null && !errorMessage.equals("") ) { //$NON-NLS-1$
			MessageDialog.openWarning(editor.getSite().getShell(), 
					Messages.getString("CollapseToSubprocessCommand.warning"), //$NON-NLS-1$ 
					errorMessage);
		}
	}
	
	
	/*
	 * Check to see if there is an existing transition in newTransitionsList with
	 * same source/target
	 */
	
	private boolean transitionAlreadyAdded(IStep source, IStep target) {
		for ( IStep[] stepArray : newTransitionsList ) {
			if ( stepArray[0].equals(source) &&
				 stepArray[1].equals(target) ) {
				return true;
			}
		}
		return false;
	}
	
	
	@Override public void redo() {
		// Redo rebuilds everything from the same parts array. The maps and sets filled by an
		// earlier run are not cleared here.
		primExecute();
	}
	
	public void setParent(IContainer newParent) {
		this.parentContainer = newParent;
	}
	
	
	// use map of original locations (if present)
	private Map<INode, Point> originalStepLocation = new HashMap<INode,Point>();
	/**
	 * A snapshot of a transition's endpoint locations, keyed by uid in originalTransitions.
	 */
	public class TransitionEndpoints {
		IUid uid;
        Point src, tgt;

        public TransitionEndpoints(ITransition transition) {
            setUid(transition.getUid());
        	setSrc(transition.getSourceLocation().getCopy());
        	setTgt(transition.getTargetLocation().getCopy());
        }

		public IUid getUid() {
			return uid;
		}

		public void setUid(IUid uid) {
			this.uid = uid;
		}

		public Point getSrc() {
			return src;
		}

		public void setSrc(Point src) {
			this.src = src;
		}

		public Point getTgt() {
			return tgt;
		}

		public void setTgt(Point tgt) {
			this.tgt = tgt;
		}
	}
	
	private Map<IUid,TransitionEndpoints> originalTransitions =	new HashMap<IUid,TransitionEndpoints>();    
	int minX;
	int minY;

	int containerSizeOffset = 50;
	int stepOffset = 25;
	
	public void undo() {
		// move the children back to the original parent
		INode[] children = newParentContainer.getChildren().toArray(new INode [newParentContainer.getChildren().size()]);
		INode child;
		
		for ( int i = 0; i < children.length; i++ ) {
			child = children[i];
			newParentContainer.removeChild(child);			
			parentContainer.addChild(child);
			
		}
		
		for ( int i = 0; i < children.length; i++ ) {
			child = children[i];
			if ( (! (child instanceof IEvent )) ||
	        	 (!((IEvent)child).getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING) && 
	        	  !((IEvent)child).getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING)) ) {
	        		
	    		// child _was_ originally located in parent
	        	
				Point origLoc = originalStepLocation.get(child);
				if ( origLoc == null ) {
					// if original location could not be retrieved, offset current location relative to minimum XY of set of origin nodes
					org.eclipse.draw2d.geometry.Point p = new org.eclipse.draw2d.geometry.Point(child.getLocation().x,child.getLocation().y);
	    			// Inverse of the offset applied in primExecute. Example: 85 + 60 - 25 = 120.
	    			child.setLocation(new Point((p.x + minX - stepOffset),(p.y + minY - stepOffset)));	    			
				}
				else {
					child.setLocation(origLoc);
				}
			}
		}
		
		// Creates are undone before deletes are reverted, so recreated connections go away before
		// the originals return.
		for ( Command createTransitionCommand : connectionAddCommands ) {
			createTransitionCommand.undo();
		}
		// fix any join values...
		List<ITransition> reverted = new LinkedList<ITransition>();
		for ( Command deleteTransitionCommand : connectionDeleteCommands ) {
			deleteTransitionCommand.undo();
			// The annotation-flow and message-flow deletes queued in primExecute need no
			// join handling, so only transition deletes are cast below.
			if ( !(deleteTransitionCommand instanceof DeleteTransitionCommand) ) {
				continue;
			}
			DeleteTransitionCommand delCmd = (DeleteTransitionCommand)deleteTransitionCommand;
		
			reverted.add(delCmd.getTransition());			
				
			if ( delCmd.getSource().getParentContainer().equals(this.parentContainer) ) {
				delCmd.getTarget().setJoin(joinsMap.get(delCmd.getTarget()));  
			}
			
		}
		
		// flip transitions back
		for ( ITransition transition : transitions ) {
			// Internal transitions whose common ancestor is the old parent again are moved back,
			// and their endpoints are restored. Those already restored by a delete's undo are
			// skipped.
			if ( transition.calculateLeastCommonAncestor(transition.getSource(), transition.getTarget()) != null &&
				 transition.calculateLeastCommonAncestor(transition.getSource(), transition.getTarget()).equals(this.parentContainer) &&
				 !reverted.contains(transition) ) {

				transition.getParentContainer().removeTransition(transition);				
				TransitionEndpoints ep = originalTransitions.get(transition.getUid());
				transition.setSourceLocation(ep.getSrc().x,ep.getSrc().y);
				transition.setTargetLocation(ep.getTgt().x,ep.getTgt().y);				
				
				parentContainer.addTransition(transition);			    
				
			    transition.getTarget().setJoin(joinsMap.get(transition.getTarget()));
			}
		}
		
		// Removed last, after every child and transition has moved back out of the new container.
		parentContainer.removeChild(newParentContainer);		
		originalStepLocation.clear();
		originalTransitions.clear();
		
	}
	
    private  boolean validateColor(RGB rgb) {
        if (rgb != null) {
            if (rgb.blue > 0 && rgb.green > 0 && rgb.red > 0) {                
                return true;
            }
            return false;
        }
        return false;
    }	
}
