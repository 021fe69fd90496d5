/*
 * Removes an annotation flow from its parent container and puts it back on undo. setAnnotationFlow
 * must be called before execute. execute reads the flow's parent container and, only if it is
 * non-null, records the source, target and both terminals before removing the flow. undo restores
 * those four links and re-adds the flow to the same container. The public setters replace the
 * recorded values, so they change what undo restores.
 */
package com.talrero.process.editor.commands;

import com.talrero.process.model.IAnnotationFlow;
import com.talrero.process.model.IAnnotationFlowSource;
import com.talrero.process.model.IAnnotationFlowTarget;
import com.talrero.process.model.IContainer;

import org.eclipse.gef.commands.Command;

/**
 * Class used when removing annotation flow from an annotation flow container object.
 *
 */
public class DeleteAnnotationFlowCommand extends Command {
    
    private IAnnotationFlow annotationFlow;
    /**
     * Stays null when the flow had no parent at execute time, which turns undo into a no-op.
     */
    private IContainer annotationFlowParent;
    private IAnnotationFlowSource source;
    private IAnnotationFlowTarget target;
    private Object sourceTerminal;
    private Object targetTerminal;

    public void setAnnotationFlow(IAnnotationFlow annotationFlow){
        this.annotationFlow = annotationFlow;
    }

    public void execute() {
        this.annotationFlowParent = this.annotationFlow.getParentContainer();
        // A flow without a parent container is left untouched and nothing is recorded.
        if (this.annotationFlowParent != null ) {
            this.source = this.annotationFlow.getSource();
            this.target = this.annotationFlow.getTarget();
            this.sourceTerminal = this.annotationFlow.getSourceTerminal();
            this.targetTerminal = this.annotationFlow.getTargetTerminal();
            // Removal comes last, so every link is captured from the still-attached flow.
            this.annotationFlowParent.removeAnnotationFlow(this.annotationFlow);
        }
    }

    public void undo() {
        if (this.annotationFlowParent  != null ) {
        	// The links are set again before the flow is re-added, so the container gets the flow
        	// back with its recorded endpoints.
        	this.annotationFlow.setSource(this.source);
        	this.annotationFlow.setTarget(this.target);
        	this.annotationFlow.setSourceTerminal(this.sourceTerminal);
        	this.annotationFlow.setTargetTerminal(this.targetTerminal);
        	this.annotationFlowParent.addAnnotationFlow(this.annotationFlow);
        }
    }

    /**
     * @return Returns the IAnnotationFlowSource.
     */
    public IAnnotationFlowSource getSource() {
        return this.source;
    }

    /**
     * @param source The source to set.
     */
    public void setSource(IAnnotationFlowSource source) {
        // Overwrites the value captured by execute; undo applies whatever was set last.
        this.source = source;
    }

    /**
     * @return Returns the sourceTerminal.
     */
    public Object getSourceTerminal() {
        return this.sourceTerminal;
    }

    /**
     * @param sourceTerminal The sourceTerminal to set.
     */
    public void setSourceTerminal(Object sourceTerminal) {
        this.sourceTerminal = sourceTerminal;
    }

    /**
     * @return Returns the IAnnotationFlowTarget.
     */
    public IAnnotationFlowTarget getTarget() {
        return this.target;
    }

    /**
     * @param target The target to set.
     */
    public void setTarget(IAnnotationFlowTarget target) {
        this.target = target;
    }

    /**
     * @return Returns the targetTerminal.
     */
    public Object getTargetTerminal() {
        return this.targetTerminal;
    }

    /**
     * @param targetTerminal The targetTerminal to set.
     */
    public void setTargetTerminal(Object targetTerminal) {
        this.targetTerminal = targetTerminal;
    }
}
