/*
 * Creates a message flow between steps that sit in different pools, and adds it to the business
 * process diagram. setSource must be called before canExecute, because it builds the set of
 * targets the source already sends flows to, and canExecute reads that set. canExecute allows only
 * valid pairs that are not duplicates. execute copies the configured ends, terminals and locations
 * onto the flow and checks validity again. It then applies the default line shape if none is set
 * and adds the flow to the source's diagram. undo removes the flow and clears its ends.
 */
package com.talrero.process.editor.commands;

import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IConnectionLine;
import com.talrero.process.model.IMessageFlow;
import com.talrero.process.model.IMessageFlowSource;
import com.talrero.process.model.IMessageFlowTarget;
import com.talrero.process.model.IStep;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;
import org.eclipse.jface.preference.IPreferenceStore;

public class MessageFlowCreateCommand extends Command {
	private IMessageFlow messageFlow;
	private IMessageFlowSource source;
	private IMessageFlowTarget target;
	private Object sourceTerminal;
	private Object targetTerminal;
	
	/**
	 * Targets of the source's existing outgoing flows, used so a second flow to the same target is
	 * refused.
	 */
	private Set<IStep> preexistingTargets;

	private Point srcLoc;

	private Point tgtLoc;

	public void setMessageFlow(IMessageFlow messageFlow) {
		this.messageFlow = messageFlow;
	}

	public IMessageFlow getMessageFlow() {
		return messageFlow;
	}

	@Override
	public boolean canExecute() {
		if(isValidMessageFlow(source, target) && !preexistingTargets.contains(target)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Example: a source in pool A and a target in pool B, neither inside a subprocess, gives true.
	 * The same pool, the same step, or either end inside a subprocess gives false. Objects that
	 * are not flow sources or targets also give false.
	 */
	public static boolean isValidMessageFlow(Object source, Object target) {
		if( source instanceof IMessageFlowSource && target instanceof IMessageFlowTarget &&
			(BpdUtil.isChildOfSubprocess((IStep)source) || BpdUtil.isChildOfSubprocess((IStep)target)) ) {
			return false;
		}
		if (source != target && source instanceof IMessageFlowSource
				&& target instanceof IMessageFlowTarget && 
			(((IMessageFlowSource)source).getParentContainer().getParentPool() !=
			((IMessageFlowTarget)target).getParentContainer().getParentPool()) ) {
			return true;
		}
		return false;
	}

	public void setSource(IMessageFlowSource source) {
		this.source = source;
		updateExistingConnectionTargets();
	}

	/**
	 *  Collects the targets of the source's existing outgoing message flows.
	 */
	private void updateExistingConnectionTargets() {
		// Rebuilt on every setSource, so the set always matches the current source.
		preexistingTargets = new HashSet<IStep>();
		for(IMessageFlow messageFlow: source.listOutgoingMessageFlows()) {
			preexistingTargets.add(messageFlow.getTarget());
		}		
	}		

	public IMessageFlowSource getSource() {
		return source;
	}

	public void setTarget(IMessageFlowTarget target) {
		this.target = target;
	}

	public void setSourceTerminal(Object object) {
		this.sourceTerminal = object;
	}

	public void setTargetTerminal(Object object) {
		this.targetTerminal = object;
	}

	public void setSourceLocation(Point srcLoc) {
		this.srcLoc = srcLoc;
	}

	public void setTargetLocation(Point tgtLoc) {
		this.tgtLoc = tgtLoc;
	}

	@Override
	public void execute() {
		// A null field keeps the flow's existing source and copies it back into the field, so
		// canExecute and undo see it.
		if ( this.source != null ) {
			messageFlow.setSource(this.source);
		} else {
			this.source = messageFlow.getSource();
		}
		if (sourceTerminal != null) {
			messageFlow.setSourceTerminal(sourceTerminal);
		}
		if (srcLoc != null) {
			messageFlow.setSourceLocation(srcLoc.x, srcLoc.y);
		}
		if ( this.target != null ) {
			messageFlow.setTarget(this.target);
		} else {
			this.target = messageFlow.getTarget();
		}
		if (targetTerminal != null) {
			messageFlow.setTargetTerminal(targetTerminal);
		}
		if (tgtLoc != null) {
			messageFlow.setTargetLocation(tgtLoc.x, tgtLoc.y);
		}
		
		// after setting the source and target, the command may become
		// invalid for execution, so we check again
		if(!canExecute())	return;

		if (messageFlow.getLineShape() == null) {
	    IPreferenceStore store = ProcessEditorPlugin.getDefault().getPreferenceStore();
	    // "false" maps to STRAIGHT and "true" to CURVE; any other value must be a LineShape
	    // constant name, or valueOf throws IllegalArgumentException.
	    String defaultShape = store.getString("pref_line_shape");
	    
	    if(defaultShape.equals("false")) {
	    	messageFlow.setLineShape(IConnectionLine.LineShape.STRAIGHT);
	    }
	    else if(defaultShape.equals("true")) {
	    	messageFlow.setLineShape(IConnectionLine.LineShape.CURVE);
	    }
	    else {
	    	messageFlow.setLineShape(IConnectionLine.LineShape.valueOf(defaultShape));
	    }
		}
		
		// The diagram is reached through the source's parent container, which undo also uses to
		// find it.
		IBusinessProcessDiagram bpd = source.getParentContainer().getBusinessProcessDiagram();
		bpd.addMessageFlow(messageFlow);
	}

	@Override
	public void undo() {
		// Reverse what execute() did: remove the flow and detach its ends.
		source.getParentContainer().getBusinessProcessDiagram().removeMessageFlow(messageFlow);
		messageFlow.setSource(null);
		messageFlow.setSourceTerminal(null);
		messageFlow.setTarget(null);
		messageFlow.setTargetTerminal(null);
		super.undo();
	}
}
