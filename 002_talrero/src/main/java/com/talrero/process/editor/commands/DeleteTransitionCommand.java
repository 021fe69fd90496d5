/*
 * Removes a transition from its parent container as an undoable editor command, and puts it back
 * on undo. setTransition must be called before execute. execute records the parent, source, target
 * and both terminals, then removes the transition. undo writes those recorded values back onto the
 * transition and re-adds it to the same parent.
 */
package com.talrero.process.editor.commands;

import com.talrero.process.model.IContainer;
import com.talrero.process.model.ITransition;
import com.talrero.process.model.ITransitionSource;
import com.talrero.process.model.ITransitionTarget;

import org.eclipse.gef.commands.Command;

public class DeleteTransitionCommand extends Command {
    /**
     * Set through setTransition before execute runs; execute and undo both dereference it.
     */
    private ITransition transition;
    /**
     * Filled by execute; a null parent means nothing was removed, so undo also does nothing.
     */
    private IContainer transitionParent;
    private ITransitionSource source;
    private ITransitionTarget target;
    private Object sourceTerminal;
    private Object targetTerminal;

    public void setTransition(ITransition transition) {
        this.transition = transition;
    }

    @Override
    public void execute() {
        transitionParent = transition.getParentContainer();
        // A transition with no parent container is left alone, and the endpoint fields keep
        // whatever they held before.
        if (transitionParent != null) {
            // The ends and terminals are read before removeTransition so that undo can reapply the
            // same values.
            source = transition.getSource();
            target = transition.getTarget();
            sourceTerminal = transition.getSourceTerminal();
            targetTerminal = transition.getTargetTerminal();
            transitionParent.removeTransition(transition);
        }
    }

    @Override
    public void undo() {
        if (transitionParent != null) {
            // The ends are restored before addTransition so the transition is connected again when
            // it re-enters its container.
            transition.setSource(source);
            transition.setTarget(target);
            transition.setSourceTerminal(sourceTerminal);
            transition.setTargetTerminal(targetTerminal);
            transitionParent.addTransition(transition);
        }
    }

    public ITransition getTransition() {
        return transition;
    }

	/**
	 * @return the source
	 */
	public ITransitionSource getSource() {
		return source;
	}

	/**
	 * @param source the source to set
	 */
	public void setSource(ITransitionSource source) {
		// Any value set here before execute is replaced when execute re-reads the source from the
		// transition.
		this.source = source;
	}
	
	/**
	 * @return the source terminal
	 */
	public Object getSourceTerminal() {
		return sourceTerminal;
	}

	/**
	 * @param sourceTerminal the source terminal to set
	 */
	public void setSourceTerminal(Object sourceTerminal) {
		this.sourceTerminal = sourceTerminal;
	}
	
	/**
	 * @return the target
	 */
	public ITransitionTarget getTarget() {
		return target;
	}

	/**
	 * @param target the target to set
	 */
	public void setTarget(ITransitionTarget target) {
		this.target = target;
	}
	
	/**
	 * @return the target terminal
	 */
	public Object getTargetTerminal() {
		return targetTerminal;
	}

	/**
	 * @param targetTerminal the target terminal to set
	 */
	public void setTargetTerminal(Object targetTerminal) {
		// As with the other setters, a value set between execute and undo changes what undo
		// restores.
		this.targetTerminal = targetTerminal;
	}
}
