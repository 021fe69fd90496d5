/*
 * Creates a transition between two process steps as an undoable command. Callers set the
 * transition, its source and target, and optionally terminals and endpoint locations; setSource
 * also takes a snapshot of the targets the source already feeds. canExecute combines the
 * sequence-flow rules in isValidSequenceFlow with a ban on connecting the same source and target
 * twice. execute copies the set values onto the transition, or takes missing endpoints from it,
 * checks canExecute and picks a default line shape. It then adds the transition to the least
 * common ancestor of source and target, from which undo removes it.
 */
package com.talrero.process.editor.commands;

import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.model.IConnectionLine;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.INoneEventStep;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITransition;
import com.talrero.process.model.ITransitionSource;
import com.talrero.process.model.ITransitionTarget;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;

/**
 * Command to create a Transition.
 * 
 */
public class TransitionCreateCommand extends Command {

    /** Participants in the transition */
    private ITransition transition;
    private ITransitionSource source;
    private ITransitionTarget target;
    
    /**
     * Terminals are passed to the transition as given, and only when non-null.
     */
    private Object sourceTerminal;
    private Object targetTerminal;
    private Set<IStep> preexistingTargets;

    /**
     * Optional endpoint locations; execute passes their x and y to the transition only when set.
     */
    private Point srcLoc;
    private Point tgtLoc;

    public TransitionCreateCommand() {
        super();
    }
    
    /**
     * Set the connection/transition to be created.
     * 
     * @param transition The new transition
     */
    public void setConnection(ITransition transition) {
        this.transition = transition;
    }
    
    /**
     * Retrieve the connect being created.
     * 
     * @return The transition being created.
     */
    public ITransition getConnection() {
        return transition;
    }

    /**
     * Can execute if source/target are valid and the target is not already connected
     */
    public boolean canExecute() {
        // Reads preexistingTargets, which only setSource and clearPreexistingTargets create.
        if (!isValidSequenceFlow(source,target))
            return false;
        
        // Rejects a second transition from the same source to a target it already feeds.
        if (preexistingTargets.contains(target))
            return false;

        return true;
    }
    
    /**
     * Static so it works without a command instance; returns true only for distinct endpoints of
     * the right types in the same parent container that pass the event rules below, so null on
     * either side gives false.
     */
    public static boolean isValidSequenceFlow(Object source, Object target ) {
    	
    	if (source instanceof IEvent) {
    		// A boundary event may not connect to a step that lists this event's uid string among
    		// its boundary events.
    		if ( ((IEvent) source).getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING)
                	|| ((IEvent) source).getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING)) {
        		if (
        				target != null &&
        				((IStep)target).getBoundaryEvents() != null && 
        				((IStep)target).getBoundaryEvents().containsKey(((IStep)source).getUid().toString()) 
        		) {
        			return false;
        		}
        	}
    	}
    	// A none-event step may have inbound or outbound transitions but not both, unless it is an
    	// intermediate throw event; this check covers the source side and the next one the target
    	// side.
    	if ((source instanceof INoneEventStep) && ((INoneEventStep)source).getInboundTransitions().size() > 0 && !((INoneEventStep)source).getEventType().equals(IEvent.EventType.INTERMEDIATE_THROW)) {
        	return false;
        }
        
        if ((target instanceof INoneEventStep) && ((INoneEventStep)target).getOutboundTransitions().size() > 0 && !((INoneEventStep)target).getEventType().equals(IEvent.EventType.INTERMEDIATE_THROW)) {
        	return false;
        }
        
        // End events cannot start a transition.
        if (source instanceof IEvent) {
        	switch (((IEvent) source).getEventType()) {
	     	  case END:
	     		return false;
	        }
        }
        // Start and boundary events cannot receive one; an IInvokeStep is exempt even if it is
        // also an IEvent.
        if (target instanceof IEvent && !(target instanceof IInvokeStep)) {
        	switch (((IEvent) target).getEventType()) {
	      	  case START:
	      	  case INTERMEDIATE_BOUNDARY_INTERRUPTING:
	      	  case INTERMEDIATE_BOUNDARY_NONINTERRUPTING:
	      		return false;
	        }
        }
        
        if (source != target && source instanceof ITransitionSource && target instanceof ITransitionTarget) {
        	if ( ((ITransitionSource) source).getParentContainer() == ((ITransitionTarget)target).getParentContainer())
        		return true;
        }
        
        return false;
    }


    /**
     * Set the source endpoint for the transition.
     * 
     * @param source The source object.
     */
    public void setSource(ITransitionSource source) {
        this.source = source;
        
        updateExistingConnectionTargets();
    }
    
    /**
     * Rebuilt from the source's current outbound transitions each time setSource is called, so it
     * reflects the model at that call.
     */
    private void updateExistingConnectionTargets() {
        preexistingTargets = new HashSet<IStep>();

        for (ITransition transition : source.getOutboundTransitions())
        	preexistingTargets.add((IStep) transition.getTarget());
    }

    public ITransitionSource getSource() {
    	return this.source;
    }
    public ITransitionTarget getTarget() {
    	return this.target;
    }
    
    /**
     * Set the target of the transition
     * 
     * @param target The target object.
     */
    public void setTarget(ITransitionTarget target) {
        this.target = target;
    }

    /**
     * Set the source terminal.
     * 
     * @param object The terminal (on the source)
     */
    public void setSourceTerminal(Object object) {
        sourceTerminal = object;
    }

    /**
     * Set the target terminal.
     * 
     * @param object The terminal (on the target)
     */
    public void setTargetTerminal(Object object) {
        targetTerminal = object;
    }

    public void setSourceLocation(Point srcLoc) {
		this.srcLoc = srcLoc;
	}
    
    public void setTargetLocation(Point tgtLoc) {
    	this.tgtLoc = tgtLoc;
	}

	/**
     * Initialize the transition state.
     * 
     * @see org.eclipse.gef.commands.Command#execute()
     */
    public void execute() {
        // Set endpoints win; an unset one is read back from the transition so canExecute and undo
        // have both ends.
        if (source != null)
            transition.setSource(source);
        else
            source = transition.getSource();
        
        if (sourceTerminal != null)
            transition.setSourceTerminal(sourceTerminal);

        
        if (srcLoc != null)
            transition.setSourceLocation(srcLoc.x,srcLoc.y);
        
        if (target != null)
            transition.setTarget(target);
        else
            target = transition.getTarget();
        
        if (targetTerminal != null)
            transition.setTargetTerminal(targetTerminal);
        
        if (tgtLoc != null)
            transition.setTargetLocation(tgtLoc.x,tgtLoc.y);
        
        // Checked after the endpoints are applied; if it fails, the transition keeps them but is
        // added to no container.
        if (!canExecute())
            return;

        if (transition.getLineShape() == null) {
        	// The preference holds either a boolean string or a LineShape constant name: "false"
        	// maps to STRAIGHT, "true" to CURVE, and anything else goes through valueOf, which
        	// throws IllegalArgumentException for an unknown name.
        	String defaultShape = ProcessEditorPlugin.getDefault().getPreferenceStore().getString("pref_line_shape");
        	if (defaultShape.equals("false"))
        		transition.setLineShape(IConnectionLine.LineShape.STRAIGHT);
        	else if (defaultShape.equals("true"))
        		transition.setLineShape(IConnectionLine.LineShape.CURVE);
        	else 
        		transition.setLineShape(IConnectionLine.LineShape.valueOf(defaultShape));
        }
        
        // Add the new transition to the least common ancestor of source and target
        transition.calculateLeastCommonAncestor(source,target).addTransition(transition);
    }

    /**
     * Removes the transition from the ancestor computed from the same source and target that
     * execute used.
     */
    public void undo() {
        // Remove the transition from the least common ancestor of source and target
        transition.calculateLeastCommonAncestor(source,target).removeTransition(transition);
    }

    /**
     * Replaces the snapshot with an empty set, so canExecute stops rejecting targets the source
     * already feeds.
     */
    public void clearPreexistingTargets() {
        preexistingTargets =null;
        preexistingTargets = new HashSet<IStep>();
    }

}
