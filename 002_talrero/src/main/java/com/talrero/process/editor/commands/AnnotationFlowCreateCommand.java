package com.talrero.process.editor.commands;

import com.talrero.process.model.IAnnotationFlow;
import com.talrero.process.model.IAnnotationFlowSource;
import com.talrero.process.model.IAnnotationFlowTarget;
import com.talrero.process.model.IAnnotationNode;
import com.talrero.process.model.IConnectionLine;
import com.talrero.process.model.IStep;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;

/**
 * A command to create a new annotation flow connecting source and target
 */
public class AnnotationFlowCreateCommand extends Command {

    private IAnnotationFlow  annotationFlow;

    private IAnnotationFlowSource source;
    private IAnnotationFlowTarget target;

    private Object           sourceTerminal;

    private Object           targetTerminal;

    /**
     * Targets already reached by an outgoing annotation flow of the source. A second annotation flow between the same
     * source and target is not allowed.
     */
    private Set<IStep>       preexistingTargets;
    private Point srcLoc;
    private Point tgtLoc;

    /**
     * @param messageFlow
     */
    public void setAnnotationFlow(IAnnotationFlow messageFlow) {
        annotationFlow = messageFlow;
    }

    public IAnnotationFlow getAnnotationFlow() {
        return annotationFlow;
    }

    /**
     * Annotation flows should be enabled based various criteria.
     */
    @Override
    public boolean canExecute() {
        // Only enabled when the pair passes isValidAnnotationFlow and the source has no annotation
        // flow to this target yet. Throws if setSource was never called, since preexistingTargets
        // is only built there.
        if (isValidAnnotationFlow(source, target)) {
            if (!preexistingTargets.contains(target)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rejects a self-loop, a pair that is not source and target type, a pair where neither end is
     * an annotation node, and ends whose containers sit in different pools.
     */
    public static boolean isValidAnnotationFlow(Object source, Object target) {
        if (source == target) {
            return false;
        }
        if (!(source instanceof IAnnotationFlowSource) || !(target instanceof IAnnotationFlowTarget)) {
            return false;
        }
        if (!(source instanceof IAnnotationNode) && !(target instanceof IAnnotationNode)) {
            return false;
        }
        // Make sure they are within the same Pool
        if (((IAnnotationFlowSource) source).getParentContainer().getParentPool() != ((IAnnotationFlowTarget) target)
                .getParentContainer().getParentPool()) {
            return false;
        }
        return true;
    }

    public void setSource(IAnnotationFlowSource theSource) {
        source = theSource;
        updateExistingConnectionTargets();
    }

    /**
     * Walks the list of outgoing annotation flows from the source and stores away the target step for each one.
     */
    private void updateExistingConnectionTargets() {
        // Rebuilt from scratch on every setSource, so changing the source drops the targets
        // recorded for the previous one.
        preexistingTargets = new HashSet<IStep>();
        for (IAnnotationFlow flow : source.listOutgoingAnnotationFlows()) {
            preexistingTargets.add(flow.getTarget());
        }
    }

    public IAnnotationFlowSource getSource() {
        return source;
    }

    public void setTarget(IAnnotationFlowTarget theTarget) {
        target = theTarget;
    }

    public void setSourceTerminal(Object terminal) {
        sourceTerminal = terminal;
    }

    public void setTargetTerminal(Object terminal) {
        targetTerminal = terminal;
    }

    public void setSourceLocation(Point loc) {
        this.srcLoc = loc;
    }

    public void setTargetLocation(Point loc) {
        this.tgtLoc = loc;
    }

    @Override
    public void execute() {

        // Without a set source/target, take them from the flow itself
        if (source != null) {
            annotationFlow.setSource(source);
        } else {
            source = annotationFlow.getSource();
        }
        if (sourceTerminal != null) {
            annotationFlow.setSourceTerminal(sourceTerminal);
        }
        if (srcLoc != null) {
            annotationFlow.setSourceLocation(srcLoc.x, srcLoc.y);
        }

        if (target != null) {
            annotationFlow.setTarget(target);
        } else {
            target = annotationFlow.getTarget();
        }
        if (targetTerminal != null) {
            annotationFlow.setTargetTerminal(targetTerminal);
        }
        if (tgtLoc != null) {
            annotationFlow.setTargetLocation(tgtLoc.x, tgtLoc.y);
        }

        // Checked after the fields are filled from the flow, so a command built only with
        // setAnnotationFlow is judged on the flow's own ends.
        if (!canExecute()) {
            return;
        }

        // Apply a default style/shape to the new connection if it
        // doesn't yet have one
        if (annotationFlow.getLineShape() == null) {
            annotationFlow.setLineShape(IConnectionLine.LineShape.STRAIGHT);
        }

        // The flow is owned by the least common ancestor of both ends, and undo must compute the
        // same ancestor to remove it.
        annotationFlow.calculateLeastCommonAncestor(source, target).addAnnotationFlow(annotationFlow);
    }

    @Override
    public void undo() {
        // the flow is removed from the least common ancestor it was added to
        annotationFlow.calculateLeastCommonAncestor(source, target).removeAnnotationFlow(annotationFlow);
    }
}
